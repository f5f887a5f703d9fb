/*
 * Drives the client-side visuals of a summon at an altar block. A tick listener spawns particles
 * and advances each running summon, and a world-render listener draws large translucent geometry
 * for the same summons. playSummon puts an ActiveSummon keyed by position into a shared concurrent
 * map. tick ages each entry by one per client tick, calls CardRevealOverlay.start once when age
 * reaches REVEAL_TICK and a payload exists, and drops the entry after SUMMON_DURATION_TICKS.
 * render reads the same map every frame, turns age into fade, opening and animation time, and
 * hands off to drawing helpers that all end in quad.
 */
package fr.talvaza.minecraft.gacha.client;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;

import fr.talvaza.minecraft.gacha.block.ModBlocks;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class InvocationAltarEffects {
    /**
     * Last age that still gets ticked: an entry is removed on the first tick its age exceeds 150,
     * and at age 151 the render fade has already reached zero.
     */
    private static final int SUMMON_DURATION_TICKS = 150;
    /**
     * Age at which the reveal overlay starts and the render fade-out begins; it is also the end of
     * the divine spark window in spawnSummonParticles.
     */
    static final int REVEAL_TICK = 132;
    /**
     * Counts only client ticks where a world and player exist; its parity limits the idle-halo
     * scan to every other such tick.
     */
    private static int ticks;
    /**
     * Holds one running summon per position, so a second playSummon with the same key replaces the
     * entry and restarts it from age 0. Entries are replaced rather than changed because
     * ActiveSummon is an immutable record.
     */
    private static final Map<class_2338, ActiveSummon> ACTIVE_SUMMONS = new ConcurrentHashMap<>();

    private InvocationAltarEffects() {
    }

    /**
     * Registers tick to run at the end of each client tick and render to run after entities; until
     * this is called, no halo, particles, reveal or geometry appears.
     */
    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(InvocationAltarEffects::tick);
        WorldRenderEvents.AFTER_ENTITIES.register(InvocationAltarEffects::render);
    }

    /**
     * Starts a summon with no result payload, so tickSummons never takes the reveal branch for it.
     */
    public static void playSummon(class_2338 pos, String rarity) {
        playSummon(pos, rarity, null);
    }

    /**
     * Colour and particle scale are fixed here from the rarity and never re-read later. Both
     * lookups lower-case the rarity, so a null rarity throws before anything is stored.
     */
    public static void playSummon(class_2338 pos, String rarity, JsonObject resultPayload) {
        ACTIVE_SUMMONS.put(pos, new ActiveSummon(0, colorForRarity(rarity), scaleForRarity(rarity), rarity, resultPayload, false));
    }

    /**
     * Returns before doing anything, including ageing summons, while the world or player is
     * missing, so running summons pause rather than expire in that state.
     */
    private static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) {
            return;
        }

        ticks++;
        // Every second counted tick, scans a box 17 wide, 7 tall and 17 deep around the player
        // (2023 positions) and draws a halo over each altar block found.
        if (ticks % 2 == 0) {
            class_2338 playerPos = client.field_1724.method_24515();
            int radius = 8;
            for (class_2338 pos : class_2338.method_10097(playerPos.method_10069(-radius, -3, -radius), playerPos.method_10069(radius, 3, radius))) {
                if (client.field_1687.method_8320(pos).method_27852(ModBlocks.CARD_INVOCATION_ALTAR)) {
                    spawnIdleHalo(client, pos);
                }
            }
        }

        // Summons advance on every tick that passes the null check, whatever the halo throttle
        // does.
        tickSummons(client);
    }

    /**
     * Draws a flat ring of 20 gold particles just above the altar, turning and breathing over a
     * 4000 ms wall-clock cycle, so every altar stays in step whatever the tick rate.
     */
    private static void spawnIdleHalo(class_310 client, class_2338 pos) {
        double time = (System.currentTimeMillis() % 4000L) / 4000.0D;
        double phase = time * Math.PI * 2.0D;
        double y = pos.method_10264() + 0.08D;
        Vector3f color = new Vector3f(1.0F, 0.82F, 0.18F);
        class_2390 particle = new class_2390(color, 0.55F);

        int points = 20;
        // Radius swings between 0.795 and 0.845 once per cycle, and the start angle advances by
        // 0.3 of the phase, so one full turn of the ring takes about 3.3 cycles.
        double radius = 0.82D + Math.sin(phase) * 0.025D;
        for (int i = 0; i < points; i++) {
            double angle = phase * 0.3D + Math.PI * 2.0D * i / points;
            double x = pos.method_10263() + 0.5D + Math.cos(angle) * radius;
            double z = pos.method_10260() + 0.5D + Math.sin(angle) * radius;
            client.field_1687.method_8406(particle, x, y, z, 0.0D, 0.001D, 0.0D);
        }
    }

    /**
     * Ages every summon by one, plays its sound and particles for the current age, and fires the
     * card reveal at most once per summon.
     */
    private static void tickSummons(class_310 client) {
        Iterator<Map.Entry<class_2338, ActiveSummon>> iterator = ACTIVE_SUMMONS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<class_2338, ActiveSummon> entry = iterator.next();
            ActiveSummon summon = entry.getValue();

            // Age 151 is the first one dropped, so ages 0 through 150 each get one sound and
            // particle pass.
            if (summon.age > SUMMON_DURATION_TICKS) {
                iterator.remove();
                continue;
            }

            // Sound and particles receive the age from before the increment, so the first pass
            // sees age 0.
            InvocationSounds.tick(client, entry.getKey(), summon.age, summon.rarity);
            spawnSummonParticles(client, entry.getKey(), summon);

            // The reveal fires on the first tick with age at least 132 and a payload. The new
            // record carries revealed = true so later ticks skip this branch, and continue stops
            // the ordinary update from overwriting that flag.
            if (!summon.revealed && summon.age >= REVEAL_TICK && summon.resultPayload != null) {
                CardRevealOverlay.start(summon.resultPayload);
                entry.setValue(new ActiveSummon(summon.age + 1, summon.color, summon.scale, summon.rarity, summon.resultPayload, true));
                continue;
            }

            // Stores the same record with age raised by one; setValue on a ConcurrentHashMap entry
            // writes through to ACTIVE_SUMMONS.
            entry.setValue(new ActiveSummon(summon.age + 1, summon.color, summon.scale, summon.rarity, summon.resultPayload, summon.revealed));
        }
    }

    /**
     * Emits the timed particle layers of one summon. Each layer is gated by its own age window and
     * modulus, so the phases overlap instead of running in sequence.
     */
    private static void spawnSummonParticles(class_310 client, class_2338 pos, ActiveSummon summon) {
        double cx = pos.method_10263() + 0.5D;
        double cz = pos.method_10260() + 0.5D;
        class_2390 particle = new class_2390(summon.color, summon.scale);
        class_2390 fine = new class_2390(summon.color, summon.scale * 0.65F);
        boolean divine = isDivine(summon.rarity);

        // Rising pillar: from age 6 on even ages, nine particles are spaced over a height that
        // grows linearly to 62 by age 48 and then stays there. At age 24 the height is 31, so
        // particles sit about 3.4 apart, starting one block above pos.
        if (summon.age > 5 && summon.age % 2 == 0) {
            double height = Math.min(1.0D, summon.age / 48.0D) * 62.0D;
            for (int i = 0; i < 9; i++) {
                double y = pos.method_10264() + 1.0D + height * i / 9.0D;
                client.field_1687.method_8406(particle, cx, y, cz, 0.0D, 0.06D, 0.0D);
            }
        }

        // Spiral from age 16 to 129 on every third age: six particles on a circle whose radius
        // swings between 2.2 and 5.8 and whose height climbs 0.28 per age, so at age 60 they sit
        // 19.8 above pos. Their horizontal motion points slightly inward.
        if (summon.age > 15 && summon.age < 130 && summon.age % 3 == 0) {
            double spiralPhase = summon.age * 0.25D;
            double spiralR = 4.0D + Math.sin(summon.age * 0.06D) * 1.8D;
            for (int i = 0; i < 6; i++) {
                double angle = spiralPhase + Math.PI * 2.0D * i / 6.0D;
                double y = pos.method_10264() + 3.0D + summon.age * 0.28D;
                client.field_1687.method_8406(fine, cx + Math.cos(angle) * spiralR, y, cz + Math.sin(angle) * spiralR,
                        -Math.cos(angle) * 0.01D, 0.02D, -Math.sin(angle) * 0.01D);
            }
        }

        // Falling rain from age 61 to 124 on even ages. r runs from minRadius to minRadius +
        // maxRadius, so divine covers 8 to 60 with 13 drops per pass and other rarities cover 12
        // to 40 with 5 drops.
        if (summon.age > 60 && summon.age < 125 && summon.age % 2 == 0) {
            int count = divine ? 13 : 5;
            double minRadius = divine ? 8.0D : 12.0D;
            double maxRadius = divine ? 52.0D : 28.0D;
            double fallY = divine ? 82.0D : 66.0D;
            double speed = divine ? -0.48D : -0.34D;
            for (int i = 0; i < count; i++) {
                double angle = Math.random() * Math.PI * 2.0D;
                double r = minRadius + Math.random() * maxRadius;
                client.field_1687.method_8406(fine, cx + Math.cos(angle) * r, pos.method_10264() + fallY, cz + Math.sin(angle) * r,
                        0.0D, speed, 0.0D);
            }
        }

        // Divine-only sparks between ages 71 and 131 on every third age: 18 per pass, alternating
        // white and gold, scattered up to 51 out and 8 to 70 up, drifting inward and upward.
        if (divine && summon.age > 70 && summon.age < REVEAL_TICK && summon.age % 3 == 0) {
            class_2390 whiteSpark = new class_2390(new Vector3f(1.0F, 0.98F, 0.82F), 1.25F);
            class_2390 goldSpark = new class_2390(new Vector3f(1.0F, 0.78F, 0.12F), 1.05F);
            for (int i = 0; i < 18; i++) {
                double angle = Math.random() * Math.PI * 2.0D;
                double r = 5.0D + Math.random() * 46.0D;
                double y = pos.method_10264() + 8.0D + Math.random() * 62.0D;
                class_2390 spark = i % 2 == 0 ? whiteSpark : goldSpark;
                client.field_1687.method_8406(spark, cx + Math.cos(angle) * r, y, cz + Math.sin(angle) * r,
                        -Math.cos(angle) * 0.05D, 0.02D + Math.random() * 0.04D, -Math.sin(angle) * 0.05D);
            }
        }

        // Ground burst during the first 40 ages, every fourth age: one particle over each of eight
        // positions derived from center, jittered by up to 0.15 on each horizontal axis.
        if (summon.age < 40 && summon.age % 4 == 0) {
            class_2338 center = pos.method_10074();
            class_2338[] blocks = {
                    center.method_10095(), center.method_10072(), center.method_10078(), center.method_10067(),
                    center.method_10095().method_10078(), center.method_10095().method_10067(),
                    center.method_10072().method_10078(), center.method_10072().method_10067()
            };
            for (class_2338 bp : blocks) {
                client.field_1687.method_8406(fine, bp.method_10263() + 0.5D + (Math.random() - 0.5D) * 0.3D,
                        bp.method_10264() + 1.0D, bp.method_10260() + 0.5D + (Math.random() - 0.5D) * 0.3D, 0.0D, 0.05D, 0.0D);
            }
        }
    }

    /**
     * Draws all summons each frame. It returns early when nothing is running or the context lacks
     * a matrix stack or buffer source, since every helper needs both.
     */
    private static void render(WorldRenderContext context) {
        if (ACTIVE_SUMMONS.isEmpty() || context.matrixStack() == null || context.consumers() == null) {
            return;
        }

        class_4587 matrices = context.matrixStack();
        class_4597 consumers = context.consumers();
        // renderSummon subtracts this camera position from each block position, so all geometry is
        // built relative to the camera.
        class_243 camera = context.camera().method_19326();

        // Blending is switched on once before the loop; every colour below carries a fade-scaled
        // alpha.
        RenderSystem.enableBlend();
        for (Map.Entry<class_2338, ActiveSummon> entry : ACTIVE_SUMMONS.entrySet()) {
            renderSummon(context, matrices, consumers, camera, entry.getKey(), entry.getValue());
        }
    }

    private static void renderSummon(WorldRenderContext context, class_4587 matrices, class_4597 consumers,
                                     class_243 camera, class_2338 pos, ActiveSummon summon) {
        // progress runs from 0 to 1 over the summon's life. appear reaches 1 by age 50, and after
        // REVEAL_TICK vanish falls from 1 to 0 over the last 18 ages; for example, age 141 gives
        // 9/18 = 0.5.
        float progress = summon.age / (float) SUMMON_DURATION_TICKS;
        float appear = clamp(progress * 3.0F);
        float vanish = summon.age > REVEAL_TICK
                ? clamp((SUMMON_DURATION_TICKS - summon.age) / 18.0F)
                : 1.0F;
        float alpha = appear * vanish;

        // Frames that would be nearly invisible draw nothing, which also covers age 151 before the
        // entry is removed.
        if (alpha <= 0.01F) {
            return;
        }

        // Horizontal centre of the block and its base height, expressed relative to the camera.
        double cx = pos.method_10263() + 0.5D - camera.field_1352;
        double cy = pos.method_10264() - camera.field_1351;
        double cz = pos.method_10260() + 0.5D - camera.field_1350;

        class_4588 vc = consumers.getBuffer(class_1921.method_23593());
        class_4587.class_4665 entry = matrices.method_23760();
        // Five shades of the rarity colour at falling opacity. hotColor is 1.5 times brighter with
        // each channel capped at 1, so rare (0.20, 0.52, 1.00) becomes (0.30, 0.78, 1.00).
        int hotColor = rgba(brighten(summon.color, 1.5F), alpha);
        int color = rgba(summon.color, alpha * 0.85F);
        int softColor = rgba(summon.color, alpha * 0.50F);
        int hazeColor = rgba(summon.color, alpha * 0.28F);
        int faintColor = rgba(summon.color, alpha * 0.16F);
        boolean divine = isDivine(summon.rarity);
        // The divine colours get zero alpha for other rarities, and they are only passed on when
        // divine is true.
        int divineWhite = rgba(new Vector3f(1.0F, 0.98F, 0.82F), divine ? alpha * 0.95F : 0.0F);
        int divineGold = rgba(new Vector3f(1.0F, 0.76F, 0.08F), divine ? alpha * 0.75F : 0.0F);
        // Animation clock: the tick counter value plus age, divided by 20, so each age step moves
        // time by 0.05 and every rotation below scales from it.
        double time = (context.tickCounter().method_60637(true) + summon.age) / 20.0D;

        // open grows from 0.30 to 1 by progress 0.4 (age 60). At age 30, 2.5 × 0.2 = 0.5 gives
        // open 0.65 and a base radius of about 14.3 before pulse, which wobbles by ±4% with time.
        double open = 0.30D + clamp(progress * 2.5F) * 0.70D;
        double pulse = 1.0D + Math.sin(time * 3.0D) * 0.04D;
        double bottomCenterY = cy + 10.0D;

        // ── Base magic circle ───────────────────────────────────────────────────
        double bottomRadius = 22.0D * open * pulse;
        // The first band lies just above the block, while the rest of the base circle sits 10
        // higher at bottomCenterY; opposite rotation signs make neighbouring bands turn against
        // each other.
        drawRingBand(vc, entry, cx, cy + 0.15D, cz, bottomRadius * 0.9D, bottomRadius * 0.9D + 0.8D, time * 0.8D, softColor, 128);
        drawRingBand(vc, entry, cx, bottomCenterY, cz, bottomRadius - 0.7D, bottomRadius + 0.7D, -time * 0.5D, hotColor, 160);
        drawRingBand(vc, entry, cx, bottomCenterY + 0.1D, cz, bottomRadius * 0.55D, bottomRadius * 0.55D + 0.5D, time * 1.2D, color, 128);
        drawRingBand(vc, entry, cx, bottomCenterY + 0.18D, cz, bottomRadius * 0.30D, bottomRadius * 0.30D + 0.35D, -time * 1.8D, softColor, 80);
        drawStarBand(vc, entry, cx, bottomCenterY + 0.15D, cz, bottomRadius * 0.82D, 0.8D, -time * 0.4D, softColor);
        drawStarBand(vc, entry, cx, bottomCenterY + 0.20D, cz, bottomRadius * 0.48D, 0.5D, time * 0.7D, hotColor);
        drawRuneBlocks(vc, entry, cx, bottomCenterY + 0.25D, cz, bottomRadius * 0.90D, time * 0.6D, 1.4D, 0.45D, color);

        // Tilted rings give the circle volume instead of a flat disc.
        drawTiltedRing(vc, entry, cx, bottomCenterY, cz, bottomRadius * 0.95D, 0.5D, Math.toRadians(35.0D), 0.0D, time * 0.35D, hotColor, 160);
        // Each pair tilts by the same angle about X and then about Z, so the two rings of a pair
        // cross each other as shells around the base circle.
        drawTiltedRing(vc, entry, cx, bottomCenterY, cz, bottomRadius * 0.95D, 0.5D, 0.0D, Math.toRadians(35.0D), -time * 0.28D, color, 160);
        drawTiltedRing(vc, entry, cx, bottomCenterY, cz, bottomRadius * 0.88D, 0.4D, Math.toRadians(55.0D), 0.0D, time * 0.50D, softColor, 128);
        drawTiltedRing(vc, entry, cx, bottomCenterY, cz, bottomRadius * 0.88D, 0.4D, 0.0D, Math.toRadians(55.0D), -time * 0.42D, softColor, 128);
        drawTiltedRing(vc, entry, cx, bottomCenterY, cz, bottomRadius * 0.78D, 0.3D, Math.toRadians(75.0D), Math.toRadians(20.0D), time * 0.60D, hazeColor, 96);
        drawTiltedRing(vc, entry, cx, bottomCenterY, cz, bottomRadius * 0.78D, 0.3D, Math.toRadians(20.0D), Math.toRadians(75.0D), -time * 0.55D, hazeColor, 96);

        // ── Ceiling halo / barrier field ───────────────────────────────────────
        double topY = cy + 72.0D + Math.sin(time * 0.6D) * 0.8D;
        // The ceiling layer floats about 72 above the block, bobbing by ±0.8, with a radius of up
        // to 62 that opens with the same open factor.
        double topRadius = 62.0D * open * pulse;
        drawRingBand(vc, entry, cx, topY, cz, topRadius - 1.5D, topRadius + 1.5D, time * 0.2D, hotColor, 256);
        drawRingBand(vc, entry, cx, topY + 0.18D, cz, topRadius * 0.75D, topRadius * 0.75D + 1.0D, -time * 0.35D, color, 224);
        drawRingBand(vc, entry, cx, topY + 0.35D, cz, topRadius * 0.48D, topRadius * 0.48D + 0.7D, time * 0.7D, hazeColor, 192);
        drawRingBand(vc, entry, cx, topY + 0.50D, cz, topRadius * 0.25D, topRadius * 0.25D + 0.45D, -time * 1.1D, softColor, 128);
        drawStarBand(vc, entry, cx, topY + 0.22D, cz, topRadius * 0.88D, 1.0D, -time * 0.3D, softColor);
        drawStarBand(vc, entry, cx, topY + 0.38D, cz, topRadius * 0.58D, 0.7D, time * 0.5D, hotColor);
        drawStarBand(vc, entry, cx, topY + 0.50D, cz, topRadius * 0.32D, 0.45D, -time * 0.8D, color);
        drawRuneBlocks(vc, entry, cx, topY + 0.55D, cz, topRadius * 0.92D, time * 0.4D, 2.5D, 0.7D, hotColor);

        // Upper tilted shells.
        drawTiltedRing(vc, entry, cx, topY, cz, topRadius * 0.70D, 0.5D, Math.toRadians(20.0D), 0.0D, time * 0.25D, hazeColor, 192);
        drawTiltedRing(vc, entry, cx, topY, cz, topRadius * 0.70D, 0.5D, 0.0D, Math.toRadians(20.0D), -time * 0.20D, hazeColor, 192);

        // ── Mid-air 3D runes and sigils ───────────────────────────────────────
        double midY = cy + 39.0D + Math.sin(time * 1.0D) * 0.55D;
        // The middle layer is scaled by open only, not by pulse, so it lacks the breathing wobble
        // of the floor and ceiling layers.
        double midRadius = 36.0D * open;
        drawRingBand(vc, entry, cx, midY, cz, midRadius - 0.8D, midRadius + 0.8D, -time * 0.6D, color, 192);
        drawRingBand(vc, entry, cx, midY + 0.14D, cz, midRadius * 0.60D, midRadius * 0.60D + 0.55D, time * 0.9D, hotColor, 160);
        drawRingBand(vc, entry, cx, midY + 0.28D, cz, midRadius * 0.35D, midRadius * 0.35D + 0.4D, -time * 1.3D, softColor, 96);
        drawStarBand(vc, entry, cx, midY + 0.20D, cz, midRadius * 0.85D, 0.6D, time * 0.7D, color);
        drawRuneBlocks(vc, entry, cx, midY + 0.35D, cz, midRadius * 0.80D, -time * 0.9D, 1.2D, 0.4D, color);
        drawTiltedRing(vc, entry, cx, midY, cz, midRadius * 0.85D, 0.4D, Math.toRadians(30.0D), 0.0D, time * 0.4D, hazeColor, 128);
        drawTiltedRing(vc, entry, cx, midY, cz, midRadius * 0.85D, 0.4D, 0.0D, Math.toRadians(30.0D), -time * 0.35D, hazeColor, 128);

        // Vertical light cores, each drawn on two crossed axes.
        drawCentralColumn(vc, entry, cx, cy + 0.5D, cz, cy + 76.0D, 1.9D + open * 1.55D, softColor);
        // Two columns: a wide soft one reaching 76 up and a narrow bright one reaching 68, both
        // widening as open grows.
        drawCentralColumn(vc, entry, cx, cy + 1.0D, cz, cy + 68.0D, 0.65D + open * 0.55D, hotColor);

        // Suspended 3D surfaces between the floor and ceiling.
        drawSkyCurtains(vc, entry, cx, bottomCenterY + 3.0D, cz, topY, topRadius * 0.70D, time, faintColor);
        // Curtains span from 3 above the base circle up to the ceiling height, at 70% of the
        // ceiling radius; blades hang from just above the middle layer; sigils circle 46 above the
        // block.
        drawFallingBlades(vc, entry, cx, midY + 1.5D, cz, topRadius * 0.80D, time, hazeColor);
        drawFloatingSigils(vc, entry, cx, cy + 46.0D, cz, time, softColor);

        if (divine) {
            // Divine summons add the storm last, in the same buffer as the shared layers.
            drawDivineStorm(vc, entry, cx, cy, cz, time, progress, divineWhite, divineGold, hotColor);
        }
    }

    /**
     * Builds a band from segments quads on a flat circle that is tilted about X by tiltX and then
     * about Z by tiltZ; rotation only shifts where the segments start, which animates the band.
     */
    private static void drawTiltedRing(class_4588 consumer, class_4587.class_4665 entry, double cx, double cy, double cz,
                                       double radius, double bandWidth, double tiltX, double tiltZ, double rotation,
                                       int color, int segments) {
        double cosX = Math.cos(tiltX);
        double sinX = Math.sin(tiltX);
        double cosZ = Math.cos(tiltZ);
        double sinZ = Math.sin(tiltZ);
        for (int i = 0; i < segments; i++) {
            double a0 = rotation + Math.PI * 2.0D * i / segments;
            double a1 = rotation + Math.PI * 2.0D * (i + 1) / segments;
            double innerR = radius;
            double outerR = radius + bandWidth;
            double[] p1 = tiltPoint(cx, cy, cz, innerR, a0, cosX, sinX, cosZ, sinZ);
            double[] p2 = tiltPoint(cx, cy, cz, innerR, a1, cosX, sinX, cosZ, sinZ);
            double[] p3 = tiltPoint(cx, cy, cz, outerR, a1, cosX, sinX, cosZ, sinZ);
            double[] p4 = tiltPoint(cx, cy, cz, outerR, a0, cosX, sinX, cosZ, sinZ);
            quad(consumer, entry, p1[0], p1[1], p1[2], p2[0], p2[1], p2[2], p3[0], p3[1], p3[2], p4[0], p4[1], p4[2], color);
        }
    }

    /**
     * Places a point on a horizontal circle of the given radius, then rotates it about the X axis
     * and then the Z axis using the precomputed sines and cosines. The Z rotation leaves z
     * unchanged, so the result uses lz2.
     */
    private static double[] tiltPoint(double cx, double cy, double cz, double radius, double angle, double cosX, double sinX, double cosZ, double sinZ) {
        double lx = Math.cos(angle) * radius;
        double ly = 0.0D;
        double lz = Math.sin(angle) * radius;

        // Rotate around the X axis, then around the Z axis.
        double ly2 = ly * cosX - lz * sinX;
        double lz2 = ly * sinX + lz * cosX;
        double lx3 = lx * cosZ - ly2 * sinZ;
        double ly3 = lx * sinZ + ly2 * cosZ;

        return new double[]{cx + lx3, cy + ly3, cz + lz2};
    }

    /**
     * Flat horizontal ring at height cy, made of segments quads between innerRadius and
     * outerRadius. More segments give a smoother edge at a higher vertex cost, since each quad
     * emits eight vertices.
     */
    private static void drawRingBand(class_4588 consumer, class_4587.class_4665 entry, double cx, double cy, double cz,
                                     double innerRadius, double outerRadius, double rotation, int color, int segments) {
        for (int i = 0; i < segments; i++) {
            double a0 = rotation + Math.PI * 2.0D * i / segments;
            double a1 = rotation + Math.PI * 2.0D * (i + 1) / segments;

            quad(consumer, entry,
                    cx + Math.cos(a0) * innerRadius, cy, cz + Math.sin(a0) * innerRadius,
                    cx + Math.cos(a1) * innerRadius, cy, cz + Math.sin(a1) * innerRadius,
                    cx + Math.cos(a1) * outerRadius, cy, cz + Math.sin(a1) * outerRadius,
                    cx + Math.cos(a0) * outerRadius, cy, cz + Math.sin(a0) * outerRadius,
                    color);
        }
    }

    /**
     * Hexagram: each of the six points joins the point two steps on, so strips 0-2, 2-4, 4-0 and
     * 1-3, 3-5, 5-1 form two overlapping triangles.
     */
    private static void drawStarBand(class_4588 consumer, class_4587.class_4665 entry, double cx, double cy, double cz,
                                     double radius, double width, double rotation, int color) {
        int points = 6;
        for (int i = 0; i < points; i++) {
            double a = rotation + Math.PI * 2.0D * i / points;
            double b = rotation + Math.PI * 2.0D * ((i + 2) % points) / points;
            drawFlatStrip(consumer, entry,
                    cx + Math.cos(a) * radius, cy, cz + Math.sin(a) * radius,
                    cx + Math.cos(b) * radius, cy, cz + Math.sin(b) * radius,
                    width, color);
        }
    }

    /**
     * Spaces rune marks evenly around a circle; each mark is a tangent bar plus a second strip at
     * its midpoint.
     */
    private static void drawRuneBlocks(class_4588 consumer, class_4587.class_4665 entry, double cx, double cy, double cz,
                                       double radius, double rotation, double length, double width, int color) {
        // The mark count grows with circumference but never drops below 12; a radius of 19.8 gives
        // round(23.76) = 24 marks.
        int count = Math.max(12, (int) Math.round(radius * 1.2D));
        for (int i = 0; i < count; i++) {
            double angle = rotation + Math.PI * 2.0D * i / count;
            double x = cx + Math.cos(angle) * radius;
            double z = cz + Math.sin(angle) * radius;
            double tangent = angle + Math.PI / 2.0D;

            drawFlatStrip(consumer, entry,
                    x - Math.cos(tangent) * length, cy, z - Math.sin(tangent) * length,
                    x + Math.cos(tangent) * length, cy, z + Math.sin(tangent) * length,
                    width, color);

            drawFlatStrip(consumer, entry,
                    x, cy, z,
                    x + Math.cos(angle) * 0.01D, cy, z + Math.sin(angle) * 0.01D,
                    width * 1.45D, color);
        }
    }

    /**
     * Ten small sigils, each a ring band plus a star, evenly spaced on a fixed radius-36 circle
     * that turns slowly. Each one bobs by ±3.5 with its index as a phase offset, so they move out
     * of step.
     */
    private static void drawFloatingSigils(class_4588 consumer, class_4587.class_4665 entry, double cx, double cy, double cz,
                                           double time, int color) {
        for (int i = 0; i < 10; i++) {
            double angle = time * 0.18D + Math.PI * 2.0D * i / 10.0D;
            double x = cx + Math.cos(angle) * 36.0D;
            double z = cz + Math.sin(angle) * 36.0D;
            double y = cy + Math.sin(time * 1.1D + i) * 3.5D;
            drawRingBand(consumer, entry, x, y, z, 3.2D, 4.0D, -time * 1.4D + i, color, 64);
            drawStarBand(consumer, entry, x, y + 0.1D, z, 2.8D, 0.22D, time * 1.9D + i, color);
        }
    }

    /**
     * Two vertical quads cross at right angles through the centre, one with z fixed and one with x
     * fixed, each 2 × width wide, so the column has width from any horizontal direction.
     */
    private static void drawCentralColumn(class_4588 consumer, class_4587.class_4665 entry, double cx, double bottomY,
                                          double cz, double topY, double width, int color) {
        quad(consumer, entry,
                cx - width, bottomY, cz,
                cx + width, bottomY, cz,
                cx + width, topY, cz,
                cx - width, topY, cz,
                color);
        quad(consumer, entry,
                cx, bottomY, cz - width,
                cx, bottomY, cz + width,
                cx, topY, cz + width,
                cx, topY, cz - width,
                color);
    }

    /**
     * Sixteen narrow vertical panels, each 0.035 radians wide, on a circle that turns with time.
     * wave lifts one bottom corner and lowers the other by up to 1.5, so the lower edges ripple
     * while the tops stay level at topY.
     */
    private static void drawSkyCurtains(class_4588 consumer, class_4587.class_4665 entry, double cx, double bottomY,
                                        double cz, double topY, double radius, double time, int color) {
        for (int i = 0; i < 16; i++) {
            double angle = time * 0.14D + Math.PI * 2.0D * i / 16.0D;
            double next = angle + 0.035D;
            double x1 = cx + Math.cos(angle) * radius;
            double z1 = cz + Math.sin(angle) * radius;
            double x2 = cx + Math.cos(next) * radius;
            double z2 = cz + Math.sin(next) * radius;
            double wave = Math.sin(time * 1.8D + i) * 1.5D;
            quad(consumer, entry,
                    x1, bottomY + wave, z1,
                    x2, bottomY - wave, z2,
                    x2, topY, z2,
                    x1, topY, z1,
                    color);
        }
    }

    /**
     * Sixteen slanted strips tangent to a counter-rotating circle. Each runs from the start
     * height, offset by sin(i) × 3, down to 14 below cy, with a half-length of 4.5 ± 1.2 along the
     * tangent.
     */
    private static void drawFallingBlades(class_4588 consumer, class_4587.class_4665 entry, double cx, double cy,
                                          double cz, double radius, double time, int color) {
        for (int i = 0; i < 16; i++) {
            double angle = -time * 0.28D + Math.PI * 2.0D * i / 16.0D;
            double x = cx + Math.cos(angle) * radius;
            double z = cz + Math.sin(angle) * radius;
            double tangent = angle + Math.PI / 2.0D;
            double length = 4.5D + Math.sin(time * 2.0D + i) * 1.2D;
            drawFlatStrip(consumer, entry,
                    x - Math.cos(tangent) * length, cy + Math.sin(i) * 3.0D, z - Math.sin(tangent) * length,
                    x + Math.cos(tangent) * length, cy - 14.0D, z + Math.sin(tangent) * length,
                    0.45D, color);
        }
    }

    /**
     * Divine overlay: two storm rings near the top, ten long and seven short lightning bolts aimed
     * at the altar, and a pale wide column around a bright core.
     */
    private static void drawDivineStorm(class_4588 consumer, class_4587.class_4665 entry, double cx, double cy, double cz,
                                        double time, float progress, int whiteColor, int goldColor, int coreColor) {
        // The storm opens faster than the shared layers and reaches full size at progress 0.5 (age
        // 75); its radius starts at 19.6 and grows to 56.
        double stormOpen = 0.35D + clamp(progress * 2.0F) * 0.65D;
        double topY = cy + 83.0D;
        double bottomY = cy + 4.0D;
        double radius = 56.0D * stormOpen;

        // Top storm rings and lightning bolts falling towards the altar.
        drawRingBand(consumer, entry, cx, topY + 1.0D + Math.sin(time * 2.0D) * 0.5D, cz, radius * 0.58D, radius * 0.58D + 1.3D, -time * 1.55D, whiteColor, 192);
        drawRingBand(consumer, entry, cx, topY - 2.0D, cz, radius * 0.82D, radius * 0.82D + 1.0D, time * 1.25D, goldColor, 224);

        for (int i = 0; i < 10; i++) {
            double angle = time * 0.55D + Math.PI * 2.0D * i / 10.0D;
            // Start radius cycles through 0.22, 0.40, 0.58 and 0.76 of the storm radius and end
            // radius through 3, 4.5 and 6. Segment count cycles from 7 to 10, and colours and
            // widths alternate between white and gold.
            double startRadius = radius * (0.22D + (i % 4) * 0.18D);
            double endRadius = 3.0D + (i % 3) * 1.5D;
            double x1 = cx + Math.cos(angle) * startRadius;
            double z1 = cz + Math.sin(angle) * startRadius;
            double x2 = cx + Math.cos(angle + 0.25D) * endRadius;
            double z2 = cz + Math.sin(angle + 0.25D) * endRadius;
            int color = i % 2 == 0 ? whiteColor : goldColor;
            double width = i % 2 == 0 ? 0.72D : 0.48D;
            // Each bolt starts 1.6 lower and ends 0.35 higher than the one before it, and its seed
            // is offset by 4.13 per index, so bolts get different jitter.
            drawLightningBolt(consumer, entry, x1, topY - i * 1.6D, z1, x2, bottomY + i * 0.35D, z2, 7 + (i % 4), width, time + i * 4.13D, color);
        }

        // Shorter gold bolts in the middle of the column.
        for (int i = 0; i < 7; i++) {
            // Seven shorter gold bolts turning the other way, from 54 down to 18 above the block,
            // each ending 0.90 radians further round at 18% of the storm radius.
            double angle = -time * 0.9D + Math.PI * 2.0D * i / 7.0D;
            double x1 = cx + Math.cos(angle) * radius * 0.65D;
            double z1 = cz + Math.sin(angle) * radius * 0.65D;
            double x2 = cx + Math.cos(angle + 0.90D) * radius * 0.18D;
            double z2 = cz + Math.sin(angle + 0.90D) * radius * 0.18D;
            drawLightningBolt(consumer, entry, x1, cy + 54.0D, z1, x2, cy + 18.0D, z2, 6, 0.36D, time * 1.7D + i, goldColor);
        }

        // The wide column uses its own fixed translucent yellow at alpha 0.18, so it does not fade
        // with the summon; the core column uses the fading hotColor.
        drawCentralColumn(consumer, entry, cx, cy + 0.2D, cz, cy + 86.0D, 3.2D, rgba(new Vector3f(1.0F, 0.95F, 0.45F), 0.18F));
        drawCentralColumn(consumer, entry, cx, cy + 0.6D, cz, cy + 74.0D, 1.05D, coreColor);
    }

    /**
     * Draws a jagged bolt as connected strips from the first point toward the second. Each vertex
     * is recomputed from seed, so equal inputs give the same shape, and the shape changes only as
     * seed changes.
     */
    private static void drawLightningBolt(class_4588 consumer, class_4587.class_4665 entry,
                                          double x1, double y1, double z1,
                                          double x2, double y2, double z2,
                                          int segments, double width, double seed, int color) {
        double previousX = x1;
        double previousY = y1;
        double previousZ = z1;
        double dirX = x2 - x1;
        double dirZ = z2 - z1;
        double length = Math.sqrt(dirX * dirX + dirZ * dirZ);
        // The sideways direction is the horizontal perpendicular of the bolt; a bolt with almost
        // no horizontal extent falls back to the x axis instead of dividing by zero.
        double sideX = length <= 0.0001D ? 1.0D : -dirZ / length;
        double sideZ = length <= 0.0001D ? 0.0D : dirX / length;

        for (int i = 1; i <= segments; i++) {
            double p = (double) i / segments;
            // Deterministic jitter in [-1, 1], computed from the seed and segment index.
            double jitter = Math.sin(seed * 12.9898D + i * 78.233D) * Math.cos(seed * 4.771D + i * 19.19D);
            // Sideways spread peaks at 5.2 mid-bolt and falls to 1.04 at both ends; for example, p
            // = 0.25 gives (1 − 0.4) × 5.2 = 3.12. The last vertex can therefore sit up to 1.04
            // sideways, and up to 1.7 vertically, from the target point.
            double spread = (1.0D - Math.abs(p - 0.5D) * 1.6D) * 5.2D;
            double currentX = x1 + (x2 - x1) * p + sideX * jitter * spread;
            double currentY = y1 + (y2 - y1) * p + Math.sin(seed + i * 1.7D) * 1.7D;
            double currentZ = z1 + (z2 - z1) * p + sideZ * jitter * spread;

            // Each segment is drawn twice: once as a coloured strip and once as a narrower core
            // with colour -1, which packs to all four channels at 255 in rgba's layout.
            drawFlatStrip(consumer, entry, previousX, previousY, previousZ, currentX, currentY, currentZ, width, color);
            drawFlatStrip(consumer, entry, previousX, previousY, previousZ, currentX, currentY, currentZ, width * 0.35D, -1);

            // Every second vertex grows a branch that drops 3 to 5 below it and leans sideways by
            // up to 5 in the jitter's direction.
            if (i % 2 == 0) {
                double branchX = currentX + sideX * jitter * 5.0D;
                double branchY = currentY - 3.0D - Math.abs(jitter) * 2.0D;
                double branchZ = currentZ + sideZ * jitter * 5.0D;
                drawFlatStrip(consumer, entry, currentX, currentY, currentZ, branchX, branchY, branchZ, width * 0.45D, color);
            }

            previousX = currentX;
            previousY = currentY;
            previousZ = currentZ;
        }
    }

    /**
     * Flat ribbon between two points, with half-width measured horizontally. The ends may sit at
     * different heights (y and y2), so the ribbon can slope.
     */
    private static void drawFlatStrip(class_4588 consumer, class_4587.class_4665 entry, double x1, double y, double z1,
                                      double x2, double y2, double z2, double width, int color) {
        double dx = x2 - x1;
        double dz = z2 - z1;
        double length = Math.sqrt(dx * dx + dz * dz);
        // Ends that coincide horizontally have no direction to offset along, so this draws a
        // square of side 2 × width centred on the first point at height y.
        if (length <= 0.0001D) {
            quad(consumer, entry, x1 - width, y, z1 - width, x1 + width, y, z1 - width, x1 + width, y, z1 + width, x1 - width, y, z1 + width, color);
            return;
        }

        // Horizontal normal scaled to width; each end is pushed both ways along it to make the
        // four corners.
        double nx = -dz / length * width;
        double nz = dx / length * width;
        quad(consumer, entry,
                x1 + nx, y, z1 + nz,
                x2 + nx, y2, z2 + nz,
                x2 - nx, y2, z2 - nz,
                x1 - nx, y, z1 - nz,
                color);
    }

    /**
     * Every shape in this class ends here: the four corners are emitted with the matrix of entry
     * and one packed colour.
     */
    private static void quad(class_4588 consumer, class_4587.class_4665 entry,
                             double x1, double y1, double z1,
                             double x2, double y2, double z2,
                             double x3, double y3, double z3,
                             double x4, double y4, double z4,
                             int color) {
        Matrix4f matrix = entry.method_23761();

        // Emitted in both windings so the quad is visible from either side.
        consumer.method_22918(matrix, (float) x1, (float) y1, (float) z1).method_39415(color);
        consumer.method_22918(matrix, (float) x2, (float) y2, (float) z2).method_39415(color);
        consumer.method_22918(matrix, (float) x3, (float) y3, (float) z3).method_39415(color);
        consumer.method_22918(matrix, (float) x4, (float) y4, (float) z4).method_39415(color);
        consumer.method_22918(matrix, (float) x4, (float) y4, (float) z4).method_39415(color);
        consumer.method_22918(matrix, (float) x3, (float) y3, (float) z3).method_39415(color);
        consumer.method_22918(matrix, (float) x2, (float) y2, (float) z2).method_39415(color);
        consumer.method_22918(matrix, (float) x1, (float) y1, (float) z1).method_39415(color);
    }

    /**
     * Clamps each channel, then packs the 0 to 1 floats as alpha, red, green and blue bytes from
     * high to low; alpha 0.5 becomes round(127.5) = 128, which is top byte 0x80.
     */
    private static int rgba(Vector3f color, float alpha) {
        int a = Math.round(clamp(alpha) * 255.0F);
        int r = Math.round(clamp(color.x) * 255.0F);
        int g = Math.round(clamp(color.y) * 255.0F);
        int b = Math.round(clamp(color.z) * 255.0F);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static Vector3f brighten(Vector3f color, float amount) {
        return new Vector3f(clamp(color.x * amount), clamp(color.y * amount), clamp(color.z * amount));
    }

    /**
     * Matching ignores case, and any rarity not listed gets grey.
     */
    private static Vector3f colorForRarity(String rarity) {
        return switch (rarity.toLowerCase()) {
            case "rare" -> new Vector3f(0.20F, 0.52F, 1.00F);
            case "epic" -> new Vector3f(0.68F, 0.33F, 0.97F);
            case "legendary" -> new Vector3f(1.00F, 0.62F, 0.04F);
            case "mythic" -> new Vector3f(0.94F, 0.18F, 0.24F);
            case "secret" -> new Vector3f(0.90F, 0.92F, 0.96F);
            case "divine" -> new Vector3f(1.00F, 0.94F, 0.48F);
            default -> new Vector3f(0.62F, 0.64F, 0.68F);
        };
    }

    /**
     * Unlike the two switch lookups, this comparison returns false for null instead of throwing.
     */
    private static boolean isDivine(String rarity) {
        return "divine".equalsIgnoreCase(rarity);
    }

    /**
     * Only four rarities get particles larger than the default 0.85; any other rarity, rare and
     * epic included, uses the default.
     */
    private static float scaleForRarity(String rarity) {
        return switch (rarity.toLowerCase()) {
            case "legendary" -> 1.05F;
            case "mythic", "secret" -> 1.18F;
            case "divine" -> 1.35F;
            default -> 0.85F;
        };
    }

    /**
     * Snapshot of one summon: age in ticks since playSummon, the cached colour and particle scale,
     * the rarity used for sound and divine checks, the optional reveal payload, and whether the
     * reveal has fired.
     */
    @Environment(EnvType.CLIENT)
    private record ActiveSummon(int age, Vector3f color, float scale, String rarity, JsonObject resultPayload, boolean revealed) {
    }
}
