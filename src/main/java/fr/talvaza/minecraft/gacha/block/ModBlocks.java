package fr.talvaza.minecraft.gacha.block;

import fr.talvaza.minecraft.gacha.TalvazaMinecraftGacha;

import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

/**
 * The invocation altar. The client only recognises it: the halo and the summon effects are drawn
 * around it.
 */
public final class ModBlocks {
    public static final class_2248 CARD_INVOCATION_ALTAR = new class_2248(class_4970.class_2251.method_9637());

    private ModBlocks() {
    }

    public static void register() {
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60655(TalvazaMinecraftGacha.MOD_ID, "card_invocation_altar"), CARD_INVOCATION_ALTAR);
    }
}
