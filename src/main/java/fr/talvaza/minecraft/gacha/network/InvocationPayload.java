/*
 * Carries an altar's position, its two flags and a JSON string from server to client. CODEC writes
 * and reads the four fields in one fixed order. The entry point registers it under ID for
 * server-to-client play.
 */
package fr.talvaza.minecraft.gacha.network;

import fr.talvaza.minecraft.gacha.TalvazaMinecraftGacha;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server to client: an altar's state. When summoning, json holds the pulled cards as
 * {"results": [rows]}; it may also hold a "message" string.
 */
public record InvocationPayload(class_2338 pos, boolean structureValid, boolean summoning, String json) implements class_8710 {
    public static final class_8710.class_9154<InvocationPayload> ID = new class_8710.class_9154<>(class_2960.method_60655(TalvazaMinecraftGacha.MOD_ID, "invocation"));
    public static final class_9139<class_9129, InvocationPayload> CODEC = class_9139.method_56438(InvocationPayload::write, InvocationPayload::new);

    private InvocationPayload(class_9129 buf) {
        // Reads in the order write uses: position, structure flag, summon flag, JSON. Swapping
        // either side would put one flag's value in the other.
        this(buf.method_10811(), buf.readBoolean(), buf.readBoolean(), buf.method_19772());
    }

    private void write(class_9129 buf) {
        buf.method_10807(pos);
        buf.method_52964(structureValid);
        buf.method_52964(summoning);
        buf.method_10814(json);
    }

    @Override
    public class_8710.class_9154<InvocationPayload> method_56479() {
        return ID;
    }
}
