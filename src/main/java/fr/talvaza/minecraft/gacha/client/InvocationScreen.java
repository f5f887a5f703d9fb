/*
 * Shows, centred down the middle of the screen, the altar state that one invocation payload
 * carries. The constructor copies the position and both flags and reads the optional message once,
 * so each payload gets its own screen rather than updating an open one. Rendering starts a quarter
 * of the way down. It draws the heading, the coordinates and the structure line on every frame,
 * then adds a line for the summon and one for the message only when they apply.
 */
package fr.talvaza.minecraft.gacha.client;

import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * The altar's state, as the server reports it: position, whether the structure around it is
 * complete, whether a summon is under way, and the payload's message when it has one.
 */
@Environment(EnvType.CLIENT)
public final class InvocationScreen extends class_437 {
    private static final int LINE_HEIGHT = 14;

    private final class_2338 pos;
    private final boolean structureValid;
    private final boolean summoning;
    /**
     * Empty when the payload has no "message".
     */
    private final String message;

    public InvocationScreen(class_2338 pos, boolean structureValid, boolean summoning, JsonObject json) {
        super(class_2561.method_43470("Invocation Altar"));
        this.pos = pos;
        this.structureValid = structureValid;
        this.summoning = summoning;
        // A missing key gives an empty string, which is what render tests to leave the last line
        // out.
        this.message = CardRevealOverlay.getString(json, "message", "");
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // Starts a quarter of the way down: on a 240-high screen the heading sits at y 60.
        int y = field_22790 / 4;
        drawCentered(context, field_22785.getString(), y, 0xFFFFFFFF);
        // Two line heights leave a blank line between the heading and the coordinates.
        y += LINE_HEIGHT * 2;
        drawCentered(context, "Altar at " + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260(), y, 0xFF94A3B8);
        y += LINE_HEIGHT;
        if (structureValid) {
            drawCentered(context, "Structure complete", y, 0xFF22C55E);
        } else {
            drawCentered(context, "Structure incomplete", y, 0xFFEF4444);
        }
        // The summon and message lines advance y only when drawn, so a message moves up when there
        // is no summon.
        if (summoning) {
            y += LINE_HEIGHT;
            drawCentered(context, "Summon in progress...", y, 0xFFF59E0B);
        }
        if (!message.isEmpty()) {
            y += LINE_HEIGHT;
            drawCentered(context, message, y, 0xFFFFFFFF);
        }
    }

    private void drawCentered(class_332 context, String text, int y, int color) {
        // Halves the free width: text 100 wide on a 320-wide screen starts at x 110.
        context.method_27535(field_22793, class_2561.method_43470(text), (field_22789 - field_22793.method_1727(text)) / 2, y, color);
    }
}
