/*
 * Delivers collection payloads and reads the texts the screen draws. The first test checks that a
 * payload opens the screen, "append" true adds rows to the same screen and "append" false replaces
 * them. The second fills 30 rows to check how the wheel scrolls and where it stops. Each test
 * starts with no screen open, so the first payload always opens a new one.
 */
package fr.talvaza.minecraft.gacha.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.talvaza.minecraft.gacha.network.CollectionPayload;

import host.GameHost;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GachaCollectionScreenTest {
    @BeforeEach
    void closeScreen() throws Exception {
        GameHost.start();
        // With no screen open, the first payload must open a new collection screen.
        class_310.method_1551().method_1507(null);
    }

    @Test
    void collectionPayloadsOpenAppendToAndReplaceTheScreen() {
        // No "append" key: this payload opens the screen.
        receive("{\"cards\": [" + row("Alpha", "legendary") + ", " + row("Beta", "rare") + "]}");
        class_437 screen = class_310.method_1551().field_1755;
        assertInstanceOf(GachaCollectionScreen.class, screen);
        class_332 drawn = GameHost.renderScreen();
        // Texts 0 and 1 are the heading and the count. Each row draws name, title, rarity and
        // print, then the edition before the code.
        assertEquals(List.of("Alpha", "Saga", "Legendary", "#4", "E2", "FRG1-000012"), texts(drawn).subList(2, 8));
        // The first row's rarity sits at x 248 and at the list top, y 24, in the legendary colour.
        assertTrue(drawn.texts.contains(new class_332.Drawn("Legendary", 248, 24, 0xFFF59E0B)));
        assertEquals("Beta", texts(drawn).get(8));

        // Append keeps the same screen and adds Gamma after the rows already shown.
        receive("{\"append\": true, \"cards\": [" + row("Gamma", "epic") + "]}");
        assertSame(screen, class_310.method_1551().field_1755);
        assertEquals(List.of("Alpha", "Beta", "Gamma"), names(GameHost.renderScreen()));

        // Append false keeps the screen but leaves only Delta.
        receive("{\"append\": false, \"cards\": [" + row("Delta", "common") + "]}");
        assertSame(screen, class_310.method_1551().field_1755);
        assertEquals(List.of("Delta"), names(GameHost.renderScreen()));
    }

    @Test
    void theWheelScrollsRowsThatOverflow() {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            rows.append(i == 0 ? "" : ", ").append(row("Card " + i, "rare"));
        }
        receive("{\"cards\": [" + rows + "]}");
        class_437 screen = class_310.method_1551().field_1755;

        // 17 rows fit between the top of the list and the bottom of a 240 high screen.
        assertEquals(17, names(GameHost.renderScreen()).size());
        // Wheel up at the top is clamped at row 0.
        screen.method_25401(0, 0, 0, 1);
        assertEquals("Card 0", names(GameHost.renderScreen()).get(0));
        for (int step = 0; step < 20; step++) {
            // Twenty steps down stop at 30 - 17 = 13, so the last row is Card 29 at the bottom.
            screen.method_25401(0, 0, 0, -1);
        }
        List<String> names = names(GameHost.renderScreen());
        assertEquals(List.of("Card 13", "Card 29"), List.of(names.get(0), names.get(16)));
    }

    private static void receive(String json) {
        GameHost.deliver(new CollectionPayload(json));
        // One tick lets the client act on the delivered payload before the screen is checked.
        GameHost.tick();
    }

    private static String row(String name, String rarity) {
        return "{\"card\": {\"characterName\": \"" + name + "\", \"animeTitle\": \"Saga\", \"rarity\": \"" + rarity
            + "\", \"version\": \"FRG1\", \"collectionNumber\": 12, \"edition\": 2}, \"printNumber\": 4}";
    }

    private static List<String> texts(class_332 drawn) {
        return drawn.texts.stream().map(class_332.Drawn::text).toList();
    }

    /** The texts drawn at the left margin below the title: one card name a row. */
    private static List<String> names(class_332 drawn) {
        // x 8 is the left margin and y 24 the list top, which leaves out the heading drawn at y 8.
        return drawn.texts.stream().filter(text -> text.x() == 8 && text.y() >= 24).map(class_332.Drawn::text).toList();
    }
}
