/*
 * Sets up the client side: registers the card item renderer, starts the altar effects and the
 * reveal overlay, and installs receivers for the two server payloads. Each receiver parses the
 * payload's JSON string in the networking callback, then does all screen work inside
 * context.client().execute. A collection payload updates an open GachaCollectionScreen or opens a
 * new one; an invocation payload either clears the screen and plays the summon with the best
 * rarity drawn, or opens an InvocationScreen.
 */
package fr.talvaza.minecraft.gacha.client;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import fr.talvaza.minecraft.gacha.item.ModItems;
import fr.talvaza.minecraft.gacha.network.CollectionPayload;
import fr.talvaza.minecraft.gacha.network.InvocationPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class TalvazaMinecraftGachaClient implements ClientModInitializer {
    /**
     * Shared by both receivers, which only parse payload strings into JsonObject with it.
     */
    private static final Gson GSON = new Gson();

    @Override
    public void onInitializeClient() {
        BuiltinItemRendererRegistry.INSTANCE.register(ModItems.GACHA_CARD, new GachaCardItemRenderer());
        InvocationAltarEffects.initialize();
        CardRevealOverlay.initialize();
        ClientPlayNetworking.registerGlobalReceiver(CollectionPayload.ID, (payload, context) -> {
            // Parsed before execute, so malformed JSON throws here and no screen task is queued.
            JsonObject json = GSON.fromJson(payload.json(), JsonObject.class);
            context.client().execute(() -> {
                class_437 currentScreen = context.client().field_1755;
                // An open collection screen is reused instead of replaced; "append" true adds the
                // new rows to it, any other value or its absence replaces its content.
                if (currentScreen instanceof GachaCollectionScreen screen) {
                    // Check if this is an append operation
                    if (json.has("append") && json.get("append").getAsBoolean()) {
                        screen.appendPayload(json);
                    } else {
                        screen.replacePayload(json);
                    }
                } else {
                    context.client().method_1507(new GachaCollectionScreen(json));
                }
            });
        });
        ClientPlayNetworking.registerGlobalReceiver(InvocationPayload.ID, (payload, context) -> {
            JsonObject json = GSON.fromJson(payload.json(), JsonObject.class);
            context.client().execute(() -> {
                if (payload.summoning()) {
                    // The current screen is cleared with null before the summon plays, while the
                    // other branch passes a new InvocationScreen to the same call.
                    context.client().method_1507(null);
                    InvocationAltarEffects.playSummon(payload.pos(), bestRarity(json), json);
                } else {
                    // In this branch summoning is false, so InvocationScreen always receives false
                    // for it.
                    context.client().method_1507(new InvocationScreen(payload.pos(), payload.structureValid(), payload.summoning(), json));
                }
            });
        });
    }

    /**
     * Picks the highest-ranked rarity in results, keeping the first on ties and its original
     * spelling; ["rare", "Epic", "epic"] gives "Epic", and rank-0 values such as unknown names
     * never replace the "common" start.
     */
    private static String bestRarity(JsonObject payload) {
        if (!payload.has("results") || !payload.get("results").isJsonArray()) return "common";
        String best = "common";
        int bestRank = 0;
        for (var item : payload.getAsJsonArray("results")) {
            if (!item.isJsonObject()) continue;
            JsonObject row = item.getAsJsonObject();
            JsonObject card = row.has("card") && row.get("card").isJsonObject() ? row.getAsJsonObject("card") : new JsonObject();
            String rarity = card.has("rarity") && !card.get("rarity").isJsonNull() ? card.get("rarity").getAsString() : "common";
            int rank = rarityRank(rarity);
            if (rank > bestRank) { best = rarity; bestRank = rank; }
        }
        return best;
    }

    /**
     * Case-insensitive ranks in the same order as the overlay's colors; any unrecognised value
     * ranks 0, the same as common.
     */
    static int rarityRank(String rarity) {
        return switch (rarity.toLowerCase()) {
            case "rare" -> 1;
            case "epic" -> 2;
            case "legendary" -> 3;
            case "mythic" -> 4;
            case "secret" -> 5;
            case "divine" -> 6;
            default -> 0;
        };
    }
}
