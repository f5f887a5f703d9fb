/*
 * Checks the altar effects through the game host. The first test counts ring particles around the
 * altars near the player. The second follows one summon from the state screen to the reveal,
 * checking the dust colour and size, the sounds and the world shapes. It then runs a summon with
 * an unknown rarity, which falls back to common. Each summon drains the overlay before the next
 * starts, so the second one's reveal is not shared with the first.
 */
package fr.talvaza.minecraft.gacha.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talvaza.minecraft.gacha.network.InvocationPayload;

import host.GameHost;

import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2390;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InvocationAltarEffectsTest {
    private static final class_2338 PLAYER = new class_2338(0, 64, 0);
    /**
     * Three blocks east of the player, within reach, unlike the two other altars below.
     */
    private static final class_2338 ALTAR = new class_2338(3, 64, 0);

    @BeforeAll
    static void start() throws Exception {
        GameHost.start();
    }

    @Test
    void everyOtherTickRingsEachAltarWithinReach() {
        // One altar in reach, one 10 blocks away and one 4 blocks up.
        class_638 world = GameHost.joinWorld(PLAYER, ALTAR, new class_2338(10, 64, 0), new class_2338(0, 68, 0));

        // Two ticks give one ring: 20 particles, all at the near altar.
        GameHost.tick();
        GameHost.tick();

        assertEquals(20, world.particles.size());
        for (class_638.Particle particle : world.particles) {
            // Each particle lies 0.82 from the altar's centre, 3.5 and 0.5, just above its top at
            // 64.08.
            assertEquals(0.82D, Math.hypot(particle.x() - 3.5D, particle.z() - 0.5D), 0.03D);
            assertEquals(64.08D, particle.y(), 1.0E-9D);
        }
        GameHost.tick();
        GameHost.tick();
        // Two more ticks add a second ring, and the particles add up to 40.
        assertEquals(40, world.particles.size());
    }

    @Test
    void summonClosesTheScreenAndPlaysTheBestRarityUntilTheReveal() {
        class_638 world = GameHost.joinWorld(PLAYER);
        // A payload with no summon opens the state screen.
        GameHost.deliver(new InvocationPayload(ALTAR, true, false, "{}"));
        GameHost.tick();
        assertInstanceOf(InvocationScreen.class, class_310.method_1551().field_1755);

        // Of rare, Divine and mythic the summon plays Divine, matched whatever its case.
        GameHost.deliver(new InvocationPayload(ALTAR, true, true, "{\"results\": ["
            + "{\"card\": {\"rarity\": \"rare\"}}, {\"card\": {\"rarity\": \"Divine\"}}, {\"card\": {\"rarity\": \"mythic\"}}]}"));
        GameHost.tick();
        // The summon closes the state screen and plays only the start sound at age 0.
        assertNull(class_310.method_1551().field_1755);
        assertEquals(List.of("minecraft:block.beacon.activate"), sounds(world));
        // The summon's dust takes the divine colour and size.
        class_2390 dust = (class_2390) world.particles.get(0).effect();
        assertEquals(new Vector3f(1.00F, 0.94F, 0.48F), dust.color);
        // Divine dust is 1.35 times the base size of 0.65.
        assertEquals(1.35F * 0.65F, dust.scale, 1.0E-6F);
        // During the summon the world pass draws shapes around the altar.
        assertTrue(GameHost.renderWorld().vertices.values().stream().mapToInt(Integer::intValue).sum() > 0);

        for (int age = 1; age < InvocationAltarEffects.REVEAL_TICK; age++) {
            GameHost.tick();
        }
        // Ages 1 to REVEAL_TICK - 1 pass without a reveal; the next tick, at REVEAL_TICK, starts
        // it.
        assertFalse(CardRevealOverlay.isActive());
        GameHost.tick();
        assertTrue(CardRevealOverlay.isActive());
        for (int age = InvocationAltarEffects.REVEAL_TICK + 1; age <= 160; age++) {
            GameHost.tick();
        }
        // Divine adds thunder at ages 80, 100 and 120, before the reveal sound.
        assertEquals(List.of("minecraft:block.beacon.activate", "minecraft:entity.lightning_bolt.thunder", "minecraft:entity.lightning_bolt.thunder",
            "minecraft:entity.lightning_bolt.thunder", "minecraft:ui.toast.challenge_complete"), sounds(world));
        // By age 160 the world pass draws nothing more.
        assertTrue(GameHost.renderWorld().vertices.isEmpty());
        // Draws HUD frames until the overlay ends, so the next summon starts without one.
        while (CardRevealOverlay.isActive()) {
            GameHost.renderHud();
        }

        // An unknown rarity counts as common: grey dust, no storm.
        world = GameHost.joinWorld(PLAYER);
        GameHost.deliver(new InvocationPayload(ALTAR, true, true, "{\"results\": [{\"card\": {\"rarity\": \"shiny\"}}]}"));
        for (int age = 0; age <= 160; age++) {
            GameHost.tick();
        }
        // The unknown rarity gets grey dust and no thunder between the start and reveal sounds.
        assertEquals(new Vector3f(0.62F, 0.64F, 0.68F), ((class_2390) world.particles.get(0).effect()).color);
        assertEquals(List.of("minecraft:block.beacon.activate", "minecraft:ui.toast.challenge_complete"), sounds(world));
        while (CardRevealOverlay.isActive()) {
            GameHost.renderHud();
        }
    }

    private static List<String> sounds(class_638 world) {
        return world.sounds.stream().map(sound -> sound.sound().toString()).toList();
    }
}
