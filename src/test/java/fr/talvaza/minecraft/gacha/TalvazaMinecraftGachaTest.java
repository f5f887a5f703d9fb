/*
 * Starts the game host once and checks the shared setup that both entry points leave behind. The
 * registries must hold the card item, the altar block and both payload codecs. The client must
 * have the card renderer and exactly one listener on each hook it uses. The second test
 * round-trips each payload through its codec on a fresh buffer.
 */
package fr.talvaza.minecraft.gacha;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fr.talvaza.minecraft.gacha.block.ModBlocks;
import fr.talvaza.minecraft.gacha.client.GachaCardItemRenderer;
import fr.talvaza.minecraft.gacha.item.ModItems;
import fr.talvaza.minecraft.gacha.network.CollectionPayload;
import fr.talvaza.minecraft.gacha.network.InvocationPayload;

import host.GameHost;

import java.io.InputStreamReader;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9129;

import org.junit.jupiter.api.Test;

class TalvazaMinecraftGachaTest {
    @Test
    void entrypointsRegisterWhatTheClientRuns() throws Exception {
        // The host runs the entry points and returns the mod id it loaded, which the lookups below
        // reuse.
        String modId = GameHost.start();

        assertEquals(TalvazaMinecraftGacha.MOD_ID, modId);
        assertSame(ModItems.GACHA_CARD, class_7923.field_41178.method_10223(class_2960.method_60655(modId, "gacha_card")));
        assertSame(ModBlocks.CARD_INVOCATION_ALTAR, class_7923.field_41175.method_10223(class_2960.method_60655(modId, "card_invocation_altar")));
        // The registry is keyed by the id inside each payload's ID, and must hand back the very
        // codec the payload declares.
        assertSame(CollectionPayload.CODEC, PayloadTypeRegistryImpl.PLAY_S2C.get(CollectionPayload.ID.comp_2242()).comp_2244());
        assertSame(InvocationPayload.CODEC, PayloadTypeRegistryImpl.PLAY_S2C.get(InvocationPayload.ID.comp_2242()).comp_2244());
        assertInstanceOf(GachaCardItemRenderer.class, BuiltinItemRendererRegistry.INSTANCE.get(ModItems.GACHA_CARD));
        // Exactly one listener each on the end of the client tick, world rendering after entities
        // and the HUD, so no hook is registered twice.
        assertEquals(List.of(1, 1, 1), List.of(ClientTickEvents.END_CLIENT_TICK.listeners.size(),
            WorldRenderEvents.AFTER_ENTITIES.listeners.size(), HudRenderCallback.EVENT.listeners.size()));
        // The client receives these two payloads and nothing else.
        assertEquals(Set.of(CollectionPayload.ID.comp_2242(), InvocationPayload.ID.comp_2242()), ClientPlayNetworking.RECEIVERS.keySet());

        // The game hands the card's drawing to the registered renderer only for a builtin/entity model.
        JsonObject model = new Gson().fromJson(new InputStreamReader(getClass().getResourceAsStream("/assets/" + modId + "/models/item/gacha_card.json")), JsonObject.class);
        assertEquals("minecraft:builtin/entity", model.get("parent").getAsString());
    }

    @Test
    void codecsWriteAndReadEveryField() {
        // A negative coordinate and two different flag values make a field read out of order fail
        // the equality.
        InvocationPayload invocation = new InvocationPayload(new class_2338(-3, 70, 12), false, true, "{\"results\":[]}");
        class_9129 buf = new class_9129();
        InvocationPayload.CODEC.encode(buf, invocation);
        // Record equality compares every component, so this checks all four fields.
        assertEquals(invocation, InvocationPayload.CODEC.decode(buf));

        CollectionPayload collection = new CollectionPayload("{\"cards\":[],\"append\":true}");
        buf = new class_9129();
        CollectionPayload.CODEC.encode(buf, collection);
        assertEquals(collection, CollectionPayload.CODEC.decode(buf));
    }
}
