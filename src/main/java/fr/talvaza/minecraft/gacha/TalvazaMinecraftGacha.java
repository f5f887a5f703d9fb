package fr.talvaza.minecraft.gacha;

import fr.talvaza.minecraft.gacha.block.ModBlocks;
import fr.talvaza.minecraft.gacha.item.ModItems;
import fr.talvaza.minecraft.gacha.network.CollectionPayload;
import fr.talvaza.minecraft.gacha.network.InvocationPayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * Main entry point: registers the card item, the altar block and the two server-to-client
 * payloads. It runs before the client entry point, which registers the receivers for them.
 */
public final class TalvazaMinecraftGacha implements ModInitializer {
    public static final String MOD_ID = "talvaza_minecraft_gacha";

    @Override
    public void onInitialize() {
        ModItems.register();
        ModBlocks.register();
        PayloadTypeRegistry.playS2C().register(CollectionPayload.ID, CollectionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(InvocationPayload.ID, InvocationPayload.CODEC);
    }
}
