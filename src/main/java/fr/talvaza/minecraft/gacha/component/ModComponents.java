package fr.talvaza.minecraft.gacha.component;

import net.minecraft.class_1799;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * Reads the card data the server writes into a stack's custom data.
 */
public final class ModComponents {
    private ModComponents() {
    }

    /**
     * Returns the string under key, or an empty string when the stack has no custom data or the key
     * is missing.
     */
    public static String getString(class_1799 stack, String key) {
        return stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57463().method_10558(key);
    }
}
