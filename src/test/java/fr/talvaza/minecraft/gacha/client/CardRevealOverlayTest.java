/*
 * Plays a whole summon through the game host, then draws HUD frames to check the reveal overlay.
 * In the first test three cards come in as bars one after another, each flipping with a page-turn
 * sound. Missing fields fall back to defaults. The second test shows that empty results start no
 * overlay. summon clears the recorded sounds first, so cardFlips counts only the current summon.
 */
package fr.talvaza.minecraft.gacha.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talvaza.minecraft.gacha.network.InvocationPayload;

import host.GameHost;

import java.util.List;

import net.minecraft.class_1109;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CardRevealOverlayTest {
    /**
     * Three blocks from the player that joinWorld places at 0, 64, 0.
     */
    private static final class_2338 ALTAR = new class_2338(3, 64, 0);

    @BeforeAll
    static void start() throws Exception {
        GameHost.start();
    }

    @Test
    void barsEnterOneAfterAnotherThenLeave() {
        summon("[{\"card\": {\"characterName\": \"Levi\", \"animeTitle\": \"Attack on Titan\", \"rarity\": \"rare\", \"version\": \"FRG1\", "
            + "\"collectionNumber\": 123, \"edition\": 2}, \"printNumber\": 12}, "
            + "{\"card\": {\"name\": \"Rem\", \"rarity\": \"legendary\"}, \"printNumber\": 7}, {\"card\": {}}]");

        // Frame 1 shows only the first bar: title cut to 14 characters, version plus a six-digit
        // collection number, then "E" and the edition.
        assertEquals(List.of("Levi", "Attack on T... · Rare #12", "FRG1-000123", "E2"), hudFrames(1));
        assertEquals(1, cardFlips());
        // Still one bar after 31 more frames, so the second enters 32 frames after the first.
        assertEquals(4, hudFrames(31).size());
        // The second card takes its name from "name". With no version, number or edition it shows
        // FRG1-000000 and E1.
        assertEquals(List.of("Levi", "Attack on T... · Rare #12", "FRG1-000123", "E2", "Rem", "Legendary #7", "FRG1-000000", "E1"), hudFrames(1));
        assertEquals(2, cardFlips());
        List<String> texts = hudFrames(32);
        // An empty card falls back to "Carte Talvaza", Common and print #0.
        assertEquals(List.of("Carte Talvaza", "Common #0", "FRG1-000000", "E1"), texts.subList(8, 12));
        assertEquals(3, cardFlips());

        // Each bar lives 305 frames, counting the one it enters on: the third, faded out by frame
        // 65 + 303, leaves at frame 65 + 304.
        assertEquals(4, hudFrames(302).size());
        // Frame 65 + 303 draws nothing, yet the overlay stays active for one more frame.
        assertEquals(List.of(), hudFrames(1));
        assertTrue(CardRevealOverlay.isActive());
        hudFrames(1);
        assertFalse(CardRevealOverlay.isActive());
        // No flip is played as bars fade or leave.
        assertEquals(3, cardFlips());
    }

    @Test
    void emptyResultsStartNoOverlay() {
        // With no cards there is nothing to reveal, so no bar or overlay appears.
        summon("[]");

        assertFalse(CardRevealOverlay.isActive());
        assertEquals(List.of(), hudFrames(1));
    }

    /** Plays a whole summon with these results; the reveal waits for the HUD frames. */
    private static void summon(String results) {
        // Clears the sounds so cardFlips counts only this summon.
        class_310.method_1551().method_1483().played.clear();
        GameHost.joinWorld(new class_2338(0, 64, 0));
        GameHost.deliver(new InvocationPayload(ALTAR, true, true, "{\"results\": " + results + "}"));
        // Ticks for ages 0 to 151 carry the summon past its reveal, so the overlay is waiting on
        // HUD frames.
        for (int tick = 0; tick <= 151; tick++) {
            GameHost.tick();
        }
    }

    /** Draws that many HUD frames; returns the texts of the last one. */
    private static List<String> hudFrames(int frames) {
        class_332 context = null;
        for (int frame = 0; frame < frames; frame++) {
            context = GameHost.renderHud();
        }
        // Only the last frame's texts are returned.
        return context.texts.stream().map(class_332.Drawn::text).toList();
    }

    private static long cardFlips() {
        // Counts the page-turn sound that each card flip plays.
        return class_310.method_1551().method_1483().played.stream()
            .filter(sound -> ((class_1109) sound).sound.toString().equals("minecraft:item.book.page_turn")).count();
    }
}
