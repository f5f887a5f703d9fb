/*
 * Renders a card-shaped item from two strings read off the stack: an image URL and a rarity name.
 * render picks a set of nested rectangles (outer border, inner panel, image area) and a transform
 * for the current mode. It then emits flat quads into a white-textured buffer, coloured by rarity,
 * plus one textured quad carrying the card image. Layers are kept apart by small z offsets, and
 * back faces are drawn in only one mode. A "divine" rarity adds two translucent halo quads whose
 * colours pulse with the system clock.
 */
package fr.talvaza.minecraft.gacha.client;

import fr.talvaza.minecraft.gacha.component.ModComponents;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class GachaCardItemRenderer implements BuiltinItemRendererRegistry.DynamicItemRenderer {
    @Override
    public void render(class_1799 stack, class_811 modeType, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay) {
        // Either string may be null; the colour helpers then fall back to their grey defaults, and
        // isDivine returns false.
        String imageUrl = ModComponents.getString(stack, "TalvazaCardImageUrl");
        String rarity = ModComponents.getString(stack, "TalvazaRarity");

        // If no texture id comes back, the image quad is skipped further down, and the card shows
        // only its border and dark inner panel.
        class_2960 textureId = CardImageCache.get(imageUrl, 96, 136);
        class_2960 whiteTexture = CardImageCache.whiteTexture();

        // Paired with method_22909 at the end of render; every transform in the branches below is
        // issued between these two calls.
        matrices.method_22903();

        // Default boxes are centred on the origin: outer 1.0 by 1.36, inner 0.92 by 1.28, image
        // 0.86 by 1.2, leaving a 0.04 border band and a 0.03 gap. The field_4318 and field_4319
        // branches change only the transform, so these sizes stay in effect for them.
        float borderOuterX0 = -0.500f;
        float borderOuterY0 = -0.680f;
        float borderOuterX1 = 0.500f;
        float borderOuterY1 = 0.680f;

        float borderInnerX0 = -0.460f;
        float borderInnerY0 = -0.640f;
        float borderInnerX1 = 0.460f;
        float borderInnerY1 = 0.640f;

        float imageX0 = -0.430f;
        float imageY0 = -0.600f;
        float imageX1 = 0.430f;
        float imageY1 = 0.600f;

        // True only for field_4318, the branch that applies two rotations; every other mode draws
        // front faces only.
        boolean renderBack = modeType == class_811.field_4318;

        // The x and y scales differ, so the boxes below are sized in the scaled space. For
        // example, outer width 1.0 becomes 0.46 and outer height 1.2 becomes 0.672.
        if (modeType == class_811.field_4317) {
            matrices.method_46416(0.500f, 0.500f, 0.0f);
            matrices.method_22905(0.460f, 0.560f, 1.0f);

            borderOuterX0 = -0.500f;
            borderOuterY0 = -0.600f;
            borderOuterX1 = 0.500f;
            borderOuterY1 = 0.600f;

            borderInnerX0 = -0.460f;
            borderInnerY0 = -0.560f;
            borderInnerX1 = 0.460f;
            borderInnerY1 = 0.560f;

            imageX0 = -0.420f;
            imageY0 = -0.520f;
            imageX1 = 0.420f;
            imageY1 = 0.520f;
        } else if (modeType == class_811.field_4318) {
            matrices.method_46416(0.500f, 0.300f, 0.500f);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0f));
            matrices.method_22907(class_7833.field_40718.rotationDegrees(180.0f));
            matrices.method_22905(0.360f, 0.500f, 1.0f);
        } else if (modeType == class_811.field_4319) {
            matrices.method_46416(0.500f, 0.500f, 0.460f);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(180.0f));
            matrices.method_22905(0.360f, 0.500f, 1.0f);
        } else {
            // Fallback for every mode not matched above, with slightly smaller boxes. The outer
            // 0.96 by 1.32 becomes 0.3264 by 0.6072 after the 0.34 and 0.46 scale.
            matrices.method_46416(0.500f, 0.500f, 0.0f);
            matrices.method_22905(0.340f, 0.460f, 1.0f);

            borderOuterX0 = -0.480f;
            borderOuterY0 = -0.660f;
            borderOuterX1 = 0.480f;
            borderOuterY1 = 0.660f;

            borderInnerX0 = -0.450f;
            borderInnerY0 = -0.630f;
            borderInnerX1 = 0.450f;
            borderInnerY1 = 0.630f;

            imageX0 = -0.420f;
            imageY0 = -0.590f;
            imageX1 = 0.420f;
            imageY1 = 0.590f;
        }

        // Read only after the branch transforms, so every vertex below is placed in the
        // transformed space.
        Matrix4f matrix = matrices.method_23760().method_23761();
        int rarityColor = colorForRarity(rarity);

        // All solid-colour quads share this one buffer; their colour comes only from the vertex
        // colour over the white texture.
        class_4588 whiteConsumer = vertexConsumers.getBuffer(class_1921.method_23580(whiteTexture));

        // Back layers sit at negative z, moving from -0.018 to -0.014, and mirror the front stack:
        // rarity border, darker rarity tint, then a near-black image area.
        if (renderBack) {
            quadBack(whiteConsumer, matrix, light, overlay, borderOuterX0, borderOuterY0, borderOuterX1, borderOuterY1, -0.018f, rarityColor);
            quadBack(whiteConsumer, matrix, light, overlay, borderInnerX0, borderInnerY0, borderInnerX1, borderInnerY1, -0.016f, backColorForRarity(rarity));
            quadBack(whiteConsumer, matrix, light, overlay, imageX0, imageY0, imageX1, imageY1, -0.014f, 0xFF111827);
        }

        // Two halo quads grow the outer border by 0.1 and 0.05 on each side, with alpha 45 and 85
        // of 255. Both sit behind the border (z -0.010 and -0.005), so only their rims show, the
        // wider one fainter.
        if (isDivine(rarity)) {
            int glow = divineGlowColor();
            quad(whiteConsumer, matrix, light, overlay, borderOuterX0 - 0.100f, borderOuterY0 - 0.100f, borderOuterX1 + 0.100f, borderOuterY1 + 0.100f, -0.010f, withAlpha(glow, 45));
            quad(whiteConsumer, matrix, light, overlay, borderOuterX0 - 0.050f, borderOuterY0 - 0.050f, borderOuterX1 + 0.050f, borderOuterY1 + 0.050f, -0.005f, withAlpha(glow, 85));
        }

        // Front layers rise in z: border at 0, inner panel at 0.006, image at 0.012, so each later
        // layer sits just in front of the one it overlaps.
        quad(whiteConsumer, matrix, light, overlay, borderOuterX0, borderOuterY0, borderOuterX1, borderOuterY1, 0.000f, rarityColor);
        quad(whiteConsumer, matrix, light, overlay, borderInnerX0, borderInnerY0, borderInnerX1, borderInnerY1, 0.006f, 0xFF080B12);

        if (textureId != null) {
            class_4588 textureConsumer = vertexConsumers.getBuffer(class_1921.method_23580(textureId));
            quad(textureConsumer, matrix, light, overlay, imageX0, imageY0, imageX1, imageY1, 0.012f, 0xFFFFFFFF);
        }

        matrices.method_22909();
    }

    /**
     * Unpacks ARGB into 0..255 channels; for example, 0xFF3b82f6 gives a 255, r 59, g 130, b 246.
     */
    private static void quad(class_4588 consumer, Matrix4f matrix, int light, int overlay, float x0, float y0, float x1, float y1, float z, int argb) {
        int a = (argb >>> 24) & 255;
        int r = (argb >>> 16) & 255;
        int g = (argb >>> 8) & 255;
        int b = argb & 255;

        // Vertices go x0,y1 then x1,y1, x1,y0, x0,y0, each with normal (0,0,1). The float pair per
        // vertex runs 0..1 across the quad, with (0,0) at the x0,y1 corner.
        consumer.method_22918(matrix, x0, y1, z)
                .method_1336(r, g, b, a)
                .method_22913(0.0f, 0.0f)
                .method_22922(overlay)
                .method_60803(light)
                .method_22914(0.0f, 0.0f, 1.0f);

        consumer.method_22918(matrix, x1, y1, z)
                .method_1336(r, g, b, a)
                .method_22913(1.0f, 0.0f)
                .method_22922(overlay)
                .method_60803(light)
                .method_22914(0.0f, 0.0f, 1.0f);

        consumer.method_22918(matrix, x1, y0, z)
                .method_1336(r, g, b, a)
                .method_22913(1.0f, 1.0f)
                .method_22922(overlay)
                .method_60803(light)
                .method_22914(0.0f, 0.0f, 1.0f);

        consumer.method_22918(matrix, x0, y0, z)
                .method_1336(r, g, b, a)
                .method_22913(0.0f, 1.0f)
                .method_22922(overlay)
                .method_60803(light)
                .method_22914(0.0f, 0.0f, 1.0f);
    }

    // Reverse winding with a backward normal so the quad is visible from behind.
    private static void quadBack(class_4588 consumer, Matrix4f matrix, int light, int overlay, float x0, float y0, float x1, float y1, float z, int argb) {
        int a = (argb >>> 24) & 255;
        int r = (argb >>> 16) & 255;
        int g = (argb >>> 8) & 255;
        int b = argb & 255;

        // Each corner keeps the same float pair as in quad, for example (0,1) at x0,y0, so only
        // the vertex order and normal change.
        consumer.method_22918(matrix, x0, y0, z)
                .method_1336(r, g, b, a)
                .method_22913(0.0f, 1.0f)
                .method_22922(overlay)
                .method_60803(light)
                .method_22914(0.0f, 0.0f, -1.0f);

        consumer.method_22918(matrix, x1, y0, z)
                .method_1336(r, g, b, a)
                .method_22913(1.0f, 1.0f)
                .method_22922(overlay)
                .method_60803(light)
                .method_22914(0.0f, 0.0f, -1.0f);

        consumer.method_22918(matrix, x1, y1, z)
                .method_1336(r, g, b, a)
                .method_22913(1.0f, 0.0f)
                .method_22922(overlay)
                .method_60803(light)
                .method_22914(0.0f, 0.0f, -1.0f);

        consumer.method_22918(matrix, x0, y1, z)
                .method_1336(r, g, b, a)
                .method_22913(0.0f, 0.0f)
                .method_22922(overlay)
                .method_60803(light)
                .method_22914(0.0f, 0.0f, -1.0f);
    }

    /**
     * Matching is case-insensitive through toLowerCase. Null and unknown names share the grey
     * default. The divine entry is recomputed from the clock on every call, not stored.
     */
    private static int colorForRarity(String rarity) {
        if (rarity == null) {
            return 0xFF78716C;
        }

        return switch (rarity.toLowerCase()) {
            case "rare" -> 0xFF3b82f6;
            case "epic" -> 0xFFa855f7;
            case "legendary" -> 0xFFf59e0b;
            case "mythic" -> 0xFFef4444;
            case "secret" -> 0xFFE5E7EB;
            case "divine" -> divineColor();
            default -> 0xFF78716C;
        };
    }

    /**
     * Darker tints, used only for the inner panel on the back face.
     */
    private static int backColorForRarity(String rarity) {
        if (rarity == null) {
            return 0xFF1F2937;
        }

        return switch (rarity.toLowerCase()) {
            case "rare" -> 0xFF10264F;
            case "epic" -> 0xFF32124F;
            case "legendary" -> 0xFF4A3008;
            case "mythic" -> 0xFF4A1010;
            case "secret" -> 0xFF374151;
            case "divine" -> 0xFF4A3B08;
            default -> 0xFF1F2937;
        };
    }

    private static boolean isDivine(String rarity) {
        // equalsIgnoreCase returns false for a null argument, so a missing rarity never gets the
        // halo.
        return "divine".equalsIgnoreCase(rarity);
    }

    private static int divineColor() {
        // The sine of milliseconds / 360 is shifted into 0..1, giving one cycle about every 2262
        // ms. At pulse 0.5, green 216→240 gives 228 and blue 77→163 gives 120.
        double pulse = (Math.sin(System.currentTimeMillis() / 360.0) + 1.0) * 0.5;
        return blend(0xFFFFD84D, 0xFFFFF0A3, pulse);
    }

    private static int divineGlowColor() {
        // The divisor 260 gives a cycle of about 1634 ms, so the halo pulses out of step with the
        // border colour.
        double pulse = (Math.sin(System.currentTimeMillis() / 260.0) + 1.0) * 0.5;
        return blend(0xFFFFC400, 0xFFFFF2A8, pulse);
    }

    private static int withAlpha(int color, int alpha) {
        // Replaces the alpha byte and keeps the RGB bytes; alpha must stay within 0..255. For
        // example, 45 becomes 0x2D in the top byte.
        return (alpha << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Each channel is interpolated on its own: pulse 0 returns from, and pulse 1 returns to.
     */
    private static int blend(int from, int to, double pulse) {
        int a = mix((from >>> 24) & 255, (to >>> 24) & 255, pulse);
        int r = mix((from >>> 16) & 255, (to >>> 16) & 255, pulse);
        int g = mix((from >>> 8) & 255, (to >>> 8) & 255, pulse);
        int b = mix(from & 255, to & 255, pulse);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int mix(int from, int to, double pulse) {
        // Rounds, then clamps so that a pulse outside 0..1 cannot spill into a neighbouring
        // channel's bits. For example, from 0 to 255 at pulse 1.2 gives 306, clamped to 255.
        return Math.max(0, Math.min(255, (int) Math.round(from + ((to - from) * pulse))));
    }
}
