/*
 * Carries a player's collection to the client as one JSON string. The string is not parsed here.
 * The screen reads "cards" and "append" after the client receives it. The entry point registers
 * CODEC under ID for server-to-client play.
 */
package fr.talvaza.minecraft.gacha.network;

import fr.talvaza.minecraft.gacha.TalvazaMinecraftGacha;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server to client: the player's cards as JSON, {"cards": [rows], "append": true|false}.
 */
public record CollectionPayload(String json) implements class_8710 {
    public static final class_8710.class_9154<CollectionPayload> ID = new class_8710.class_9154<>(class_2960.method_60655(TalvazaMinecraftGacha.MOD_ID, "collection"));
    /**
     * The codec pairs write with the buffer constructor, so both must handle the same single
     * string.
     */
    public static final class_9139<class_9129, CollectionPayload> CODEC = class_9139.method_56438(CollectionPayload::write, CollectionPayload::new);

    private CollectionPayload(class_9129 buf) {
        this(buf.method_19772());
    }

    private void write(class_9129 buf) {
        buf.method_10814(json);
    }

    @Override
    public class_8710.class_9154<CollectionPayload> method_56479() {
        return ID;
    }
}
