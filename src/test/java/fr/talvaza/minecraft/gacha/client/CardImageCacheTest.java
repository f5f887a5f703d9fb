/*
 * Drives the picture cache against a local HTTP server that serves files from a temporary folder.
 * The first test downloads a 200x100 red picture and checks that it is fitted into a 96x136
 * texture with transparent bands. It also checks that no second download or registration happens.
 * The second test fetches a missing file, then creates it, checking that the failure is logged
 * once and the request is retried. await is shared with the renderer test.
 */
package fr.talvaza.minecraft.gacha.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpServer;

import host.GameHost;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CardImageCacheTest {
    @Test
    void fetchesFitsAndRegistersThePicture(@TempDir Path folder) throws Exception {
        writePicture(folder.resolve("wide.png"));
        HttpServer server = GameHost.servePictures(folder, 0);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/wide.png";
            // The texture count before the call, used below to see that exactly one texture is
            // added.
            int registered = class_310.method_1551().method_1531().textures.size();
            // A get after the download ends but before the client's tasks run starts no second one.
            assertNull(CardImageCache.get(url, 96, 136));
            // Gives the download time to end while the client's tasks, which would register the
            // texture, are not run.
            Thread.sleep(1000L);
            // Still null: the picture is fetched but not yet registered, and this call must not
            // start a second download.
            assertNull(CardImageCache.get(url, 96, 136));
            Thread.sleep(1000L);
            class_1011 image = class_310.method_1551().method_1531().textures.get(await(url)).method_4525();
            // One texture more, despite three gets, means the picture was registered once.
            assertEquals(registered + 1, class_310.method_1551().method_1531().textures.size());

            // 200x100 scaled by 0.48 gives 96x48, centred from row 44 to row 91.
            assertEquals(96, image.method_4307());
            assertEquals(136, image.method_4323());
            // Row 43 is above the scaled picture, so it is left transparent.
            assertEquals(0, image.method_4315(48, 43));
            assertEquals(0xFF0000FF, image.method_4315(0, 44));
            assertEquals(0xFF0000FF, image.method_4315(95, 91));
            assertEquals(0, image.method_4315(48, 92));
            // A blank URL gives null at once.
            assertNull(CardImageCache.get(" ", 96, 136));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void aFailedDownloadIsLoggedOnceAndTriedAgainLater(@TempDir Path folder) throws Exception {
        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Auto-flush makes every logged line reach the buffer before the assertion reads it.
        System.setErr(new PrintStream(log, true));
        HttpServer server = GameHost.servePictures(folder, 0);
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/late.png";
            // About a second of repeated gets while the file is missing, each returning null and
            // none logging again.
            for (int call = 0; call < 20; call++) {
                assertNull(CardImageCache.get(url, 96, 136));
                Thread.sleep(50L);
            }
            // The file now exists, so a later get must try again and succeed.
            writePicture(folder.resolve("late.png"));
            await(url);

            // The whole stderr output is one line for the 404, however many gets were made.
            assertEquals("Talvaza Gacha image load failed for " + url + ": HTTP 404" + System.lineSeparator(), log.toString());
        } finally {
            server.stop(0);
            // Restores stderr even when an assertion fails.
            System.setErr(stderr);
        }
    }

    /** A 200x100 opaque red picture. */
    private static void writePicture(Path file) throws Exception {
        BufferedImage picture = new BufferedImage(200, 100, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 200; x++) {
                picture.setRGB(x, y, 0xFFFF0000);
            }
        }
        ImageIO.write(picture, "png", file.toFile());
    }

    /** Calls get, running the client's tasks between calls, until the texture is registered. */
    static class_2960 await(String url) throws InterruptedException {
        class_2960 id = CardImageCache.get(url, 96, 136);
        // At most 100 rounds of 50 ms, about five seconds. Returns null if the texture never
        // appears.
        for (int wait = 0; wait < 100 && id == null; wait++) {
            Thread.sleep(50L);
            class_310.method_1551().runTasks();
            id = CardImageCache.get(url, 96, 136);
        }
        return id;
    }
}
