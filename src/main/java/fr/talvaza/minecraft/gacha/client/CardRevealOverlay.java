/*
 * Shows drawn cards as bars that slide in at the top right of the HUD one after another, stay,
 * then fade out. start parses a payload's results into a pending queue; renderHud, registered on
 * HudRenderCallback by initialize, moves one card at a time from that queue into activeEntries,
 * then ages, places and draws every active bar. Every timing counts renderHud calls rather than
 * wall time, so the speed follows the frame rate. parseRows and several formatting helpers are
 * package-visible.
 */
package fr.talvaza.minecraft.gacha.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@Environment(EnvType.CLIENT)
public final class CardRevealOverlay {
    /**
     * Counted in renderHud calls, like the three durations below.
     */
    private static final int STAGGER_TICKS = 32; // delay between consecutive cards
    private static final int SLIDE_IN_TICKS = 14;
    /**
     * A bar lives 14 + 260 + 30 = 304 frames in all and is removed on the frame its age reaches
     * 305.
     */
    private static final int DISPLAY_TICKS = 260;
    private static final int FADE_OUT_TICKS = 30;
    private static final int CARD_BAR_WIDTH = 210;
    private static final int CARD_BAR_HEIGHT = 34;
    private static final int CARD_GAP = 4;
    private static final int MARGIN_RIGHT = 8;
    /**
     * Bars stack downward from y = 50, one every 34 + 4 = 38 pixels, with their right edge 8
     * pixels from the screen edge once fully in.
     */
    private static final int MARGIN_TOP = 50;

    /**
     * Bars on screen in arrival order; list position alone sets each bar's row, so when the top
     * bar expires the others move up on the same frame.
     */
    private static final List<LootEntry> activeEntries = new ArrayList<>();
    private static int staggerCounter;
    /**
     * Null whenever no card is waiting to enter; pendingIndex is the next card in it to show.
     */
    private static List<LootCard> pendingCards;
    private static int pendingIndex;
    private static int tickCounter;

    private CardRevealOverlay() {
    }

    public static void initialize() {
        HudRenderCallback.EVENT.register(CardRevealOverlay::renderHud);
    }

    /**
     * Replaces any queue still waiting, even with an empty result, which leaves pendingCards null;
     * bars already on screen stay, and new ones stack below them.
     */
    public static void start(JsonObject payload) {
        pendingCards = parseRows(payload, "results");
        if (pendingCards.isEmpty()) {
            pendingCards = null;
            return;
        }
        pendingIndex = 0;
        staggerCounter = 0;
        tickCounter = 0;
    }

    /**
     * Reads the rows of the payload's key array, each {"card": {...}, "printNumber": n}; items that
     * are not objects are skipped. Also used by the collection screen.
     */
    static List<LootCard> parseRows(JsonObject payload, String key) {
        List<LootCard> cards = new ArrayList<>();
        JsonArray results = payload.has(key) && payload.get(key).isJsonArray()
            ? payload.getAsJsonArray(key)
            : new JsonArray();
        for (JsonElement item : results) {
            if (!item.isJsonObject()) {
                continue;
            }
            JsonObject row = item.getAsJsonObject();
            JsonObject card = row.has("card") && row.get("card").isJsonObject() ? row.getAsJsonObject("card") : new JsonObject();
            // Uses "characterName", else "name", else "Carte Talvaza".
            String characterName = getString(card, "characterName", getString(card, "name", "Carte Talvaza"));
            String version = getString(card, "version", "FRG1");
            int collectionNumber = getInt(card, "collectionNumber");
            int edition = getInt(card, "edition", 1);
            cards.add(new LootCard(
                characterName, 
                getString(card, "animeTitle", ""), 
                getString(card, "rarity", "common"), 
                getInt(row, "printNumber"),
                version,
                collectionNumber,
                edition
            ));
        }
        return cards;
    }

    /**
     * True while cards still wait to enter or any bar is still on screen.
     */
    public static boolean isActive() {
        return (pendingCards != null && pendingIndex < pendingCards.size()) || !activeEntries.isEmpty();
    }

    /**
     * Always returns false, so a caller can never end or skip the reveal early.
     */
    public static boolean advance() {
        // No manual skip
        return false;
    }

    /**
     * Called once per HUD frame; it both advances the animation state and draws, so drawing and
     * timing stay in step.
     */
    private static void renderHud(class_332 context, class_9779 renderTickCounter) {
        class_310 client = class_310.method_1551();
        int screenWidth = client.method_22683().method_4486();

        tickCounter++;

        // Introduce next card from pending queue with stagger delay
        if (pendingCards != null && pendingIndex < pendingCards.size()) {
            staggerCounter++;
            // pendingIndex == 0 lets the first card enter on the first frame after start, and each
            // later card waits 32 frames; three cards enter on frames 1, 33 and 65.
            if (staggerCounter >= STAGGER_TICKS || pendingIndex == 0) {
                LootCard card = pendingCards.get(pendingIndex);
                activeEntries.add(new LootEntry(card, 0));
                InvocationSounds.playCardFlip(client, card.rarity);
                pendingIndex++;
                staggerCounter = 0;
            }
        } else if (pendingCards != null && pendingIndex >= pendingCards.size()) {
            pendingCards = null;
        }

        if (activeEntries.isEmpty()) {
            return;
        }

        int y = MARGIN_TOP;

        Iterator<LootEntry> it = activeEntries.iterator();
        while (it.hasNext()) {
            LootEntry entry = it.next();
            // Incremented before it is checked, so a bar is first drawn at age 1.
            entry.age++;

            int totalLife = SLIDE_IN_TICKS + DISPLAY_TICKS + FADE_OUT_TICKS;
            if (entry.age > totalLife) {
                it.remove();
                continue;
            }

            // Animation progresses
            float slideProgress = Math.min(1.0f, (float) entry.age / SLIDE_IN_TICKS);
            // Fading starts once age passes 274: age 275 gives 1/30 and age 304 gives 30/30, alpha
            // 0, which renderCardBar then skips.
            float fadeProgress = entry.age > (SLIDE_IN_TICKS + DISPLAY_TICKS)
                ? (float) (entry.age - SLIDE_IN_TICKS - DISPLAY_TICKS) / FADE_OUT_TICKS
                : 0f;

            float slideEased = easeOutCubic(slideProgress);
            float alpha = 1.0f - fadeProgress;

            // The bar slides left from the right margin; at age 7 slideProgress is 0.5, the eased
            // value 0.875 and the visible width (int) 183.75 = 183, so barX = screenWidth - 8 -
            // 183.
            int barX = screenWidth - MARGIN_RIGHT - (int) (CARD_BAR_WIDTH * slideEased);

            renderCardBar(context, client, entry.card, barX, y, alpha);
            // Every bar still alive takes a row, including fading ones, so a row is freed only
            // when its bar is removed.
            y += CARD_BAR_HEIGHT + CARD_GAP;
        }
    }

    private static void renderCardBar(class_332 context, class_310 client, LootCard card, int x, int y, float alpha) {
        // Nearly transparent bars are not drawn at all, which also covers the last fade frame.
        if (alpha <= 0.01f) return;
        // The background tops out at alpha 200, so it stays slightly see-through, while the text
        // reaches full 255.
        int bgAlpha = (int) (alpha * 200);
        int textAlpha = (int) (alpha * 255);
        int rarityColor = colorForRarity(card.rarity);
        int rarityWithAlpha = withAlpha(rarityColor, textAlpha);

        // Card background
        context.method_25294(x, y, x + CARD_BAR_WIDTH, y + CARD_BAR_HEIGHT, withAlpha(0xFF0A0D14, bgAlpha));

        // Left rarity strip (colored accent)
        context.method_25294(x, y, x + 4, y + CARD_BAR_HEIGHT, rarityWithAlpha);

        // Glow effect for high rarities
        if (isHighRarity(card.rarity) && alpha > 0.5f) {
            // A sine wave on the system clock gives a pulse from 0 to 1 that repeats about every
            // 1.9 seconds, making glow alpha range from 15 to 40 times the bar's alpha.
            double pulse = (Math.sin(System.currentTimeMillis() / 300.0) + 1.0) * 0.5;
            int glowAlpha = (int) (alpha * (15 + pulse * 25));
            context.method_25294(x + 4, y, x + CARD_BAR_WIDTH, y + CARD_BAR_HEIGHT, withAlpha(rarityColor, glowAlpha));
        }

        // Top border
        context.method_25294(x, y, x + CARD_BAR_WIDTH, y + 1, withAlpha(0xFF1E293B, bgAlpha));
        // Bottom border
        context.method_25294(x, y + CARD_BAR_HEIGHT - 1, x + CARD_BAR_WIDTH, y + CARD_BAR_HEIGHT, withAlpha(0xFF1E293B, bgAlpha));

        // Name (left side)
        String name = trimStr(card.characterName, 22);
        context.method_27535(client.field_1772, class_2561.method_43470(name), x + 10, y + 5, withAlpha(0xFFFFFFFF, textAlpha));

        // Anime title · rarity #print number (below name)
        String rarityLabel = card.rarityLabel();
        String info = trimStr(card.animeTitle, 12);
        // The separator is added only when there is a title, so an empty title shows just rarity
        // and print number.
        if (!info.isEmpty()) info = info + " · ";
        info = info + rarityLabel + " #" + card.printNumber;
        context.method_27535(client.field_1772, class_2561.method_43470(info), x + 10, y + 18, withAlpha(0xFF94A3B8, textAlpha));

        // Right side: code + edition badge
        String code = card.code();
        // Measuring the text lets it be right-aligned 8 pixels inside the bar's right edge; the
        // edition label below is placed the same way.
        int codeWidth = client.field_1772.method_1727(code);
        context.method_27535(client.field_1772, class_2561.method_43470(code), x + CARD_BAR_WIDTH - codeWidth - 8, y + 5, withAlpha(0xFF64748B, textAlpha));

        String edition = card.editionLabel();
        int edWidth = client.field_1772.method_1727(edition);
        context.method_27535(client.field_1772, class_2561.method_43470(edition), x + CARD_BAR_WIDTH - edWidth - 8, y + 18, withAlpha(0xFF475569, textAlpha));
    }

    private static float easeOutCubic(float t) {
        float f = 1.0f - t;
        return 1.0f - f * f * f;
    }

    /**
     * Matches in lower case so any capitalisation works; any other value, including "common", gets
     * the default color.
     */
    static int colorForRarity(String rarity) {
        return switch (rarity.toLowerCase()) {
            case "rare" -> 0xFF3B82F6;
            case "epic" -> 0xFFA855F7;
            case "legendary" -> 0xFFF59E0B;
            case "mythic" -> 0xFFEF4444;
            case "secret" -> 0xFFE5E7EB;
            case "divine" -> 0xFFFFD84D;
            default -> 0xFF78716C; // Common
        };
    }

    private static boolean isHighRarity(String rarity) {
        return switch (rarity.toLowerCase()) {
            case "legendary", "mythic", "secret", "divine" -> true;
            default -> false;
        };
    }

    /**
     * Keeps the color's low 24 bits and replaces its top byte with the alpha clamped to 0 to 255.
     */
    private static int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * A cut string keeps maxLength - 1 characters and adds "...", so 22 gives 21 characters plus
     * the dots, 24 in all.
     */
    static String trimStr(String value, int maxLength) {
        return value.length() <= maxLength ? value : value.substring(0, maxLength - 1) + "...";
    }

    private static int getInt(JsonObject object, String key) {
        return getInt(object, key, 0);
    }

    /**
     * A JSON null counts the same as a missing key and gives the fallback.
     */
    private static int getInt(JsonObject object, String key, int fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsInt() : fallback;
    }

    static String getString(JsonObject object, String key, String fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : fallback;
    }

    @Environment(EnvType.CLIENT)
    private static class LootEntry {
        final LootCard card;
        int age;

        LootEntry(LootCard card, int age) {
            this.card = card;
            this.age = age;
        }
    }

    @Environment(EnvType.CLIENT)
    record LootCard(String characterName, String animeTitle, String rarity, int printNumber, String version, int collectionNumber, int edition) {
        /**
         * Upper-cases only the first character, so "epic" becomes "Epic"; an empty rarity makes
         * substring throw.
         */
        String rarityLabel() {
            return rarity.substring(0, 1).toUpperCase() + rarity.substring(1);
        }

        // The version, a dash and the collection number padded to six digits, e.g. FRG1-000123.
        String code() {
            // A negative number prints as 000000, and a number above six digits prints in full.
            return version + "-" + String.format("%06d", Math.max(0, collectionNumber));
        }

        String editionLabel() {
            return "E" + edition;
        }
    }
}
