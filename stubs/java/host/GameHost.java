// Host example: a stand-in for the game and for Fabric Loader that plays their part for this mod
// and no more. It calls the entrypoints named in fabric.mod.json, delivers the payloads of a session
// file, runs client ticks, world frames and HUD frames, draws card stacks, and prints what the
// client did. It also serves the session file's folder over HTTP on 127.0.0.1, standing in for the
// card pictures' server.
package host;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import fr.talvaza.minecraft.gacha.network.CollectionPayload;
import fr.talvaza.minecraft.gacha.network.InvocationPayload;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.impl.networking.PayloadTypeRegistryImpl;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.class_811;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.class_9779;

public final class GameHost {
    private static final Gson GSON = new Gson();
    private static final class_310 CLIENT = class_310.method_1551();
    private static final class_9779 TICK_COUNTER = ignoreFreeze -> 0.5F;
    /** The game's light for full brightness and the overlay of an undamaged item. */
    private static final int FULL_LIGHT = 0xF000F0;
    private static final int NO_OVERLAY = 10 << 16;
    /** The yarn names of class_811's constants, in order. */
    private static final String[] MODE_NAMES = {"GUI", "GROUND", "FIXED"};
    private static String modId;

    private GameHost() {
    }

    /** Reads fabric.mod.json and calls its main, then its client entrypoints, as Fabric does; once. */
    public static synchronized String start() throws IOException, ReflectiveOperationException {
        if (modId == null) {
            JsonObject mod;
            try (Reader reader = new InputStreamReader(Objects.requireNonNull(GameHost.class.getResourceAsStream("/fabric.mod.json")), StandardCharsets.UTF_8)) {
                mod = GSON.fromJson(reader, JsonObject.class);
            }
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            for (JsonElement name : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
            }
            for (JsonElement name : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
            modId = mod.get("id").getAsString();
        }
        return modId;
    }

    /** Joins a new world with the player at playerPos and the mod's altar block at each altar position. */
    public static class_638 joinWorld(class_2338 playerPos, class_2338... altars) {
        class_638 world = new class_638();
        for (class_2338 altar : altars) {
            world.method_8501(altar, class_7923.field_41175.method_10223(class_2960.method_60655(modId, "card_invocation_altar")).method_9564());
        }
        CLIENT.field_1687 = world;
        CLIENT.field_1724 = new class_746(playerPos);
        return world;
    }

    /** As the network does: encoded and decoded with the codec registered for its type, then handed to its receiver. */
    @SuppressWarnings("unchecked")
    public static void deliver(class_8710 payload) {
        class_2960 id = payload.method_56479().comp_2242();
        class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) PayloadTypeRegistryImpl.PLAY_S2C.get(id).comp_2244();
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        ClientPlayNetworking.PlayPayloadHandler<class_8710> receiver = (ClientPlayNetworking.PlayPayloadHandler<class_8710>) ClientPlayNetworking.RECEIVERS.get(id);
        receiver.receive(codec.decode(buf), () -> CLIENT);
    }

    /** Runs the client tasks queued so far, then one client tick. */
    public static void tick() {
        CLIENT.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(CLIENT);
    }

    /** One world frame seen from the player's eyes; returns the vertices emitted per layer. */
    public static class_4597.class_4598 renderWorld() {
        class_4597.class_4598 consumers = new class_4597.class_4598();
        class_4587 matrices = new class_4587();
        class_2338 feet = CLIENT.field_1724.method_24515();
        class_4184 camera = new class_4184(new class_243(feet.method_10263() + 0.5D, feet.method_10264() + 1.62D, feet.method_10260() + 0.5D));
        WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext() {
            @Override
            public class_4587 matrixStack() {
                return matrices;
            }

            @Override
            public class_9779 tickCounter() {
                return TICK_COUNTER;
            }

            @Override
            public class_4184 camera() {
                return camera;
            }

            @Override
            public class_4597 consumers() {
                return consumers;
            }
        });
        return consumers;
    }

    public static class_332 renderHud() {
        class_332 context = new class_332();
        HudRenderCallback.EVENT.invoker().onHudRender(context, TICK_COUNTER);
        return context;
    }

    /** Draws the open screen; null when none is open. */
    public static class_332 renderScreen() {
        if (CLIENT.field_1755 == null) {
            return null;
        }
        class_332 context = new class_332();
        CLIENT.field_1755.method_25394(context, 0, 0, TICK_COUNTER.method_60637(false));
        return context;
    }

    /** A card stack of the mod's item with the given custom data. */
    public static class_1799 cardStack(String imageUrl, String rarity) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("TalvazaCardImageUrl", imageUrl);
        nbt.method_10582("TalvazaRarity", rarity);
        class_1799 stack = new class_1799(class_7923.field_41178.method_10223(class_2960.method_60655(modId, "gacha_card")));
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        return stack;
    }

    /** Draws the stack with the renderer registered for the mod's item; returns the vertices per layer. */
    public static class_4597.class_4598 drawStack(class_1799 stack, class_811 mode) {
        class_4597.class_4598 consumers = new class_4597.class_4598();
        BuiltinItemRendererRegistry.INSTANCE.get(class_7923.field_41178.method_10223(class_2960.method_60655(modId, "gacha_card")))
            .render(stack, mode, new class_4587(), consumers, FULL_LIGHT, NO_OVERLAY);
        return consumers;
    }

    public static void main(String[] args) throws Exception {
        Path sessionFile = Path.of(args[0]).toAbsolutePath();
        JsonObject session = GSON.fromJson(Files.readString(sessionFile), JsonObject.class);
        HttpServer pictures = servePictures(sessionFile.getParent(), session.get("port").getAsInt());
        try {
            System.out.println("started " + start() + " from fabric.mod.json; payload types " + ClientPlayNetworking.RECEIVERS.keySet() + " have receivers");
            List<class_2338> altars = new ArrayList<>();
            session.getAsJsonArray("altars").forEach(altar -> altars.add(pos(altar)));
            joinWorld(pos(session.get("player")), altars.toArray(class_2338[]::new));
            System.out.println("world joined: player at " + session.get("player") + ", altars at " + session.get("altars"));

            List<class_1799> stacks = new ArrayList<>();
            for (JsonElement element : session.getAsJsonArray("stacks")) {
                JsonObject data = element.getAsJsonObject();
                stacks.add(cardStack(data.get("TalvazaCardImageUrl").getAsString(), data.get("TalvazaRarity").getAsString()));
            }
            drawStacks(session, stacks);

            for (JsonElement element : session.getAsJsonArray("payloads")) {
                play(element.getAsJsonObject());
            }

            // The pictures load in the background: frames go on until every stack shows one, for 3 s at most.
            long deadline = System.currentTimeMillis() + 3000L;
            while (System.currentTimeMillis() < deadline && !stacks.stream().allMatch(stack -> drawStack(stack, class_811.field_4317).vertices.size() > 1)) {
                CLIENT.runTasks();
                Thread.sleep(100L);
            }
            CLIENT.method_1531().textures.forEach((id, texture) -> System.out.println("texture registered: " + id + " "
                + texture.method_4525().method_4307() + "x" + texture.method_4525().method_4323()));
            drawStacks(session, stacks);
            // That drawing tried the failed pictures again: let those downloads finish before the server stops.
            Thread.sleep(500L);
        } finally {
            pictures.stop(0);
        }
    }

    /** Serves the folder's files on 127.0.0.1 at port (0 picks a free one); 404 for any other path. */
    public static HttpServer servePictures(Path folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    private static void drawStacks(JsonObject session, List<class_1799> stacks) {
        for (int i = 0; i < stacks.size(); i++) {
            for (class_811 mode : class_811.values()) {
                System.out.println("stack " + session.getAsJsonArray("stacks").get(i) + " " + MODE_NAMES[mode.ordinal()] + ": " + drawStack(stacks.get(i), mode).vertices);
            }
        }
    }

    /** Delivers one payload of the session, then runs its ticks, each with a world frame and a HUD frame. */
    private static void play(JsonObject step) {
        String json = step.get("json").toString();
        class_8710 payload = step.get("type").getAsString().equals("collection")
            ? new CollectionPayload(json)
            : new InvocationPayload(pos(step.get("pos")), step.get("structureValid").getAsBoolean(), step.get("summoning").getAsBoolean(), json);
        System.out.println("payload " + payload.method_56479().comp_2242() + ": " + step);
        deliver(payload);

        class_638 world = CLIENT.field_1687;
        List<class_1113> played = CLIENT.method_1483().played;
        int worldSounds = world.sounds.size();
        int sounds = played.size();
        int particles = world.particles.size();
        class_437 screen = CLIENT.field_1755;
        List<String> hud = List.of();
        int ticks = step.get("ticks").getAsInt();
        for (int tick = 0; tick < ticks; tick++) {
            tick();
            class_4597.class_4598 frame = renderWorld();
            List<String> texts = renderHud().texts.stream().map(class_332.Drawn::text).toList();
            if (CLIENT.field_1755 != screen) {
                screen = CLIENT.field_1755;
                System.out.println("tick " + tick + ": screen " + (screen == null ? "closed" : screen.getClass().getSimpleName() + " opened"));
            }
            for (; worldSounds < world.sounds.size(); worldSounds++) {
                class_638.Sound sound = world.sounds.get(worldSounds);
                System.out.println("tick " + tick + ": sound " + sound.sound() + " at " + sound.x() + ", " + sound.y() + ", " + sound.z());
            }
            for (; sounds < played.size(); sounds++) {
                class_1109 sound = (class_1109) played.get(sounds);
                System.out.println("tick " + tick + ": sound " + sound.sound + " pitch " + sound.pitch);
            }
            if (!texts.equals(hud)) {
                hud = texts;
                System.out.println("tick " + tick + ": HUD " + texts);
            }
            if (tick % 30 == 0 || tick == ticks - 1) {
                System.out.println("tick " + tick + ": " + (world.particles.size() - particles) + " particles so far, world frame " + frame.vertices);
            }
        }
        class_332 drawn = renderScreen();
        if (drawn != null) {
            System.out.println(screen.getClass().getSimpleName() + " draws " + drawn.texts.stream().map(class_332.Drawn::text).toList());
        }
    }

    private static class_2338 pos(JsonElement element) {
        JsonArray xyz = element.getAsJsonArray();
        return new class_2338(xyz.get(0).getAsInt(), xyz.get(1).getAsInt(), xyz.get(2).getAsInt());
    }
}
