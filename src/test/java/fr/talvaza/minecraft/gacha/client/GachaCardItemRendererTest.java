/*
 * Draws card stacks through the game host and counts the vertices sent to each render layer. A
 * card with no picture uses only the white texture. The counts change with the display mode and
 * the rarity. A card with a picture URL gains a picture layer once CardImageCacheTest.await has
 * downloaded and registered the texture.
 */
package fr.talvaza.minecraft.gacha.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import host.GameHost;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_811;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GachaCardItemRendererTest {
    @BeforeAll
    static void start() throws Exception {
        GameHost.start();
    }

    @Test
    void drawsBorderAndPanelThenBackGlowAndPictureWhereTheyBelong() throws Exception {
        // The white texture's layer, where every shape but the picture is drawn.
        class_1921 white = class_1921.method_23580(CardImageCache.whiteTexture());
        class_1799 rare = GameHost.cardStack("", "rare");
        // A rare card with no picture draws 8 white vertices.
        assertEquals(Map.of(white, 8), GameHost.drawStack(rare, class_811.field_4317).vertices);
        assertEquals(Map.of(white, 8), GameHost.drawStack(rare, class_811.field_4319).vertices);
        // The field_4318 mode adds 12 more white vertices to the same card.
        assertEquals(Map.of(white, 8 + 12), GameHost.drawStack(rare, class_811.field_4318).vertices);
        // An upper-case DIVINE adds 8 white vertices in the mode where rare adds none.
        assertEquals(Map.of(white, 8 + 8), GameHost.drawStack(GameHost.cardStack("", "DIVINE"), class_811.field_4317).vertices);

        HttpServer server = GameHost.servePictures(Path.of("stubs/sample"), 0);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/card.png";
            class_1799 pictured = GameHost.cardStack(url, "epic");
            // Before the download ends, the pictured card draws no picture vertices.
            assertEquals(Map.of(white, 8), GameHost.drawStack(pictured, class_811.field_4317).vertices);
            class_2960 picture = CardImageCacheTest.await(url);
            assertTrue(class_310.method_1551().method_1531().textures.containsKey(picture));
            // Once registered, the picture adds 4 vertices in its own layer.
            assertEquals(Map.of(white, 8, class_1921.method_23580(picture), 4), GameHost.drawStack(pictured, class_811.field_4317).vertices);
        } finally {
            server.stop(0);
        }
    }
}
