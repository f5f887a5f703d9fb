/*
 * Turns image URLs into registered textures at a requested size, without blocking the caller. get
 * builds a key from the URL and size, returns the id stored for it in CACHE, and otherwise marks
 * the key in LOADING and starts load asynchronously, returning null until a later call finds the
 * id. load downloads and decodes the body, scales it with resizeContain, and hands registration to
 * class_310.method_1551().execute, whose task fills CACHE and clears LOADING. whiteTexture
 * separately registers a one-pixel image once and reuses its id.
 */
package fr.talvaza.minecraft.gacha.client;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class CardImageCache {
    /**
     * Shared by every load; this caps only connecting at 5 seconds, while each request sets its
     * own 20-second limit.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .build();
    /**
     * Keyed by URL plus size, so one URL asked for at two sizes becomes two textures; entries are
     * written only inside the task handed to execute in load and never removed.
     */
    private static final Map<String, class_2960> CACHE = new HashMap<>();
    // Shared with the async loader threads
    private static final Map<String, Boolean> LOADING = new ConcurrentHashMap<>();
    /**
     * Holds "URL -> message" strings already printed, so a repeated failure prints once, while a
     * new message for the same URL prints again.
     */
    private static final Set<String> LOGGED_FAILURES = ConcurrentHashMap.newKeySet();
    /**
     * Null until the first whiteTexture call, then the id that call registered.
     */
    private static class_2960 whiteTexture;

    private CardImageCache() {
    }

    /**
     * Returns null for a null or blank URL, on the first request and while loading, so callers
     * must ask again on later frames; for URL u at 64 by 96 the key is u#64x96.
     */
    public static class_2960 get(String imageUrl, int targetWidth, int targetHeight) {
        if (imageUrl == null || imageUrl.isBlank()) {
            return null;
        }
        String key = imageUrl + "#" + targetWidth + "x" + targetHeight;
        class_2960 cached = CACHE.get(key);
        // While the key is in LOADING, cached is null, so null is returned and no second download
        // starts; after a failed load the key is neither cached nor loading, so the next call
        // downloads it again.
        if (cached != null || LOADING.containsKey(key)) {
            return cached;
        }
        // Marked before the async task starts, so the task's own removal of the key can never come
        // before this put.
        LOADING.put(key, true);
        CompletableFuture.runAsync(() -> load(key, imageUrl, targetWidth, targetHeight));
        return null;
    }

    public static class_2960 whiteTexture() {
        if (whiteTexture != null) {
            return whiteTexture;
        }

        // A 1 by 1 image whose only pixel gets 0xFFFFFFFF, registered under "talvaza_card_white";
        // the id is kept in whiteTexture, so later calls return it without registering again.
        class_1011 image = new class_1011(1, 1, true);
        image.method_4305(0, 0, 0xFFFFFFFF);
        class_1043 texture = new class_1043(image);
        whiteTexture = class_310.method_1551().method_1531().method_4617("talvaza_card_white", texture);
        return whiteTexture;
    }

    /**
     * Runs on the thread chosen by CompletableFuture.runAsync; queued records whether the
     * registration task was handed over, which decides who removes the key from LOADING.
     */
    private static void load(String key, String imageUrl, int targetWidth, int targetHeight) {
        boolean queued = false;
        try {
            HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(imageUrl))
                .timeout(Duration.ofSeconds(20))
                .header("Accept", "image/png,image/jpeg,*/*")
                .header("User-Agent", "TalvazaMinecraftGacha/0.1.0")
                .header("ngrok-skip-browser-warning", "true")
                .GET()
                .build();
            HttpResponse<InputStream> response = HTTP.send(request, HttpResponse.BodyHandlers.ofInputStream());
            // Any status outside 200 to 299 is logged, the unread body is closed and nothing is
            // cached; finally then clears LOADING.
            if (response.statusCode() < 200 || response.statusCode() >= 300) {
                logFailure(imageUrl, "HTTP " + response.statusCode());
                response.body().close();
                return;
            }
            class_1011 image;
            // The body is closed once decoded, or when decoding fails.
            try (InputStream body = response.body()) {
                image = class_1011.method_4309(body);
            }
            // Only the resized copy goes into the texture, so the decoded original is closed right
            // after resizing.
            class_1011 resized = resizeContain(image, targetWidth, targetHeight);
            image.close();
            class_1043 texture = new class_1043(resized);
            class_310.method_1551().execute(() -> {
                // The same name string is passed for every card; what is cached under the key is
                // the id that method_4617 returns.
                class_2960 id = class_310.method_1551().method_1531().method_4617("talvaza_card", texture);
                CACHE.put(key, id);
                // Cleared only once the key is cached, so a get before this task starts no second
                // download.
                LOADING.remove(key);
            });
            queued = true;
        } catch (Exception exception) {
            logFailure(imageUrl, exception.getClass().getSimpleName() + ": " + exception.getMessage());
        } finally {
            // On failure, so a later get can request this key again; a queued texture clears it in
            // its task.
            if (!queued) {
                LOADING.remove(key);
            }
        }
    }

    private static void logFailure(String imageUrl, String message) {
        String key = imageUrl + " -> " + message;
        if (LOGGED_FAILURES.add(key)) {
            System.err.println("Talvaza Gacha image load failed for " + imageUrl + ": " + message);
        }
    }

    /**
     * Fits the source inside targetWidth by targetHeight keeping its aspect ratio and centres it,
     * leaving the rest of the new image as created; for 200 by 100 into 64 by 64, scale =
     * min(0.32, 0.64) = 0.32, the drawn area is 64 by 32, offsetX is 0 and offsetY is 16.
     */
    private static class_1011 resizeContain(class_1011 source, int targetWidth, int targetHeight) {
        class_1011 target = new class_1011(targetWidth, targetHeight, true);
        int sourceWidth = source.method_4307();
        int sourceHeight = source.method_4323();
        double scale = Math.min(targetWidth / (double) sourceWidth, targetHeight / (double) sourceHeight);
        int drawWidth = Math.max(1, (int) Math.round(sourceWidth * scale));
        int drawHeight = Math.max(1, (int) Math.round(sourceHeight * scale));
        int offsetX = (targetWidth - drawWidth) / 2;
        int offsetY = (targetHeight - drawHeight) / 2;

        for (int y = 0; y < drawHeight; y++) {
            // Maps the centre of each output pixel back into source coordinates and blends the
            // four surrounding source pixels; with scale 0.32, y = 0 gives 0.5 / 0.32 - 0.5 =
            // 1.0625, so rows 1 and 2 are mixed with weight 0.0625.
            double sourceY = ((y + 0.5) / scale) - 0.5;
            int y0 = clamp((int) Math.floor(sourceY), 0, sourceHeight - 1);
            // On the last source row y0 + 1 is clamped back to y0, so the blend repeats the edge
            // pixel instead of reading outside the image.
            int y1 = clamp(y0 + 1, 0, sourceHeight - 1);
            double yWeight = sourceY - Math.floor(sourceY);
            for (int x = 0; x < drawWidth; x++) {
                double sourceX = ((x + 0.5) / scale) - 0.5;
                int x0 = clamp((int) Math.floor(sourceX), 0, sourceWidth - 1);
                int x1 = clamp(x0 + 1, 0, sourceWidth - 1);
                double xWeight = sourceX - Math.floor(sourceX);
                int top = mixColor(source.method_4315(x0, y0), source.method_4315(x1, y0), xWeight);
                int bottom = mixColor(source.method_4315(x0, y1), source.method_4315(x1, y1), xWeight);
                target.method_4305(offsetX + x, offsetY + y, mixColor(top, bottom, yWeight));
            }
        }
        return target;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Interpolates each of the four 8-bit lanes of the packed int on its own, alpha lane included,
     * and repacks them in the same positions they were read from.
     */
    private static int mixColor(int left, int right, double weight) {
        int a = mix((left >>> 24) & 0xFF, (right >>> 24) & 0xFF, weight);
        int b = mix((left >>> 16) & 0xFF, (right >>> 16) & 0xFF, weight);
        int g = mix((left >>> 8) & 0xFF, (right >>> 8) & 0xFF, weight);
        int r = mix(left & 0xFF, right & 0xFF, weight);
        return a << 24 | b << 16 | g << 8 | r;
    }

    private static int mix(int left, int right, double weight) {
        // Linear blend rounded to the nearest integer and kept within 0 to 255; between 10 and 20
        // at weight 0.5 this gives 15.
        return clamp((int) Math.round(left + (right - left) * weight), 0, 255);
    }
}
