package fr.talvaza.minecraft.gacha.item;

import fr.talvaza.minecraft.gacha.TalvazaMinecraftGacha;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * The card item. Its model has the builtin/entity parent, so the game hands its drawing to the
 * renderer the client registers.
 */
public final class ModItems {
    public static final class_1792 GACHA_CARD = new class_1792(new class_1792.class_1793());

    private ModItems() {
    }

    public static void register() {
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(TalvazaMinecraftGacha.MOD_ID, "gacha_card"), GACHA_CARD);
    }
}
