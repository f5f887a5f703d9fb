package fr.talvaza.minecraft.gacha.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;

/**
 * Sound cues of the summon, played at the altar, and the card flips of the reveal. Vanilla sounds
 * are taken by id, so no constant name is needed.
 */
@Environment(EnvType.CLIENT)
public final class InvocationSounds {
    private static final class_3414 SUMMON_START = class_3414.method_47908(class_2960.method_60656("block.beacon.activate"));
    private static final class_3414 STORM_THUNDER = class_3414.method_47908(class_2960.method_60656("entity.lightning_bolt.thunder"));
    private static final class_3414 REVEAL = class_3414.method_47908(class_2960.method_60656("ui.toast.challenge_complete"));
    private static final class_3414 CARD_FLIP = class_3414.method_47908(class_2960.method_60656("item.book.page_turn"));
    private static final class_3414 CHIME = class_3414.method_47908(class_2960.method_60656("block.note_block.chime"));

    private InvocationSounds() {
    }

    /**
     * Called on every tick of a summon. Each cue has its own tick: the start at age 0, thunder every
     * 20 ticks while a divine storm throws its sparks (ages 71 to 131), the reveal at REVEAL_TICK.
     */
    public static void tick(class_310 client, class_2338 pos, int age, String rarity) {
        if (age == 0) {
            playAt(client, pos, SUMMON_START, class_3419.field_15245, 1.0F);
        } else if (age == InvocationAltarEffects.REVEAL_TICK) {
            playAt(client, pos, REVEAL, class_3419.field_15245, 1.0F);
        } else if ("divine".equalsIgnoreCase(rarity) && age > 70 && age < InvocationAltarEffects.REVEAL_TICK && age % 20 == 0) {
            playAt(client, pos, STORM_THUNDER, class_3419.field_15252, 0.8F);
        }
    }

    /**
     * The flip rises by 0.1 in pitch per rarity rank; legendary and above add a chime.
     */
    public static void playCardFlip(class_310 client, String rarity) {
        int rank = TalvazaMinecraftGachaClient.rarityRank(rarity);
        float pitch = 1.0F + rank * 0.1F;
        client.method_1483().method_4873(class_1109.method_4758(CARD_FLIP, pitch));
        if (rank >= 3) {
            client.method_1483().method_4873(class_1109.method_4758(CHIME, pitch));
        }
    }

    private static void playAt(class_310 client, class_2338 pos, class_3414 sound, class_3419 category, float pitch) {
        // Not attenuated by distance: the summon is watched from far away.
        client.field_1687.method_8486(pos.method_10263() + 0.5D, pos.method_10264() + 0.5D, pos.method_10260() + 0.5D, sound, category, 4.0F, pitch, false);
    }
}
