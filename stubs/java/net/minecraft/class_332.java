// Stand-in for Minecraft's DrawContext (class_332): keeps the texts and fills drawn with it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<Drawn> texts = new ArrayList<>();
    public final List<int[]> fills = new ArrayList<>();

    /**
     * Only records the fill and draws nothing, unlike Minecraft, which draws it.
     */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        fills.add(new int[] {x1, y1, x2, y2, color});
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        texts.add(new Drawn(text.getString(), x, y, color));
        return x + textRenderer.method_1727(text.getString());
    }

    public record Drawn(String text, int x, int y, int color) {
    }
}
