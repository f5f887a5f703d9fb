package fr.talvaza.minecraft.gacha.client;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Lists the cards of a collection payload, one line each: name, anime title, rarity in its colour,
 * print number, then code and edition on the right. Rows are parsed as the reveal overlay parses
 * its results. The mouse wheel scrolls the rows that do not fit.
 */
@Environment(EnvType.CLIENT)
public final class GachaCollectionScreen extends class_437 {
    private static final int LIST_TOP = 24;
    private static final int ROW_HEIGHT = 12;
    private static final int MARGIN = 8;

    private final List<CardRevealOverlay.LootCard> cards = new ArrayList<>();
    /**
     * Index of the first row shown.
     */
    private int scroll;

    public GachaCollectionScreen(JsonObject payload) {
        super(class_2561.method_43470("Collection"));
        appendPayload(payload);
    }

    /**
     * Adds the payload's cards after those already shown.
     */
    public void appendPayload(JsonObject payload) {
        cards.addAll(CardRevealOverlay.parseRows(payload, "cards"));
    }

    /**
     * Shows only the payload's cards, from the top.
     */
    public void replacePayload(JsonObject payload) {
        cards.clear();
        scroll = 0;
        appendPayload(payload);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27535(field_22793, field_22785, MARGIN, MARGIN, 0xFFFFFFFF);
        String count = cards.size() + " cards";
        context.method_27535(field_22793, class_2561.method_43470(count), field_22789 - MARGIN - field_22793.method_1727(count), MARGIN, 0xFF94A3B8);

        int end = Math.min(cards.size(), scroll + visibleRows());
        for (int i = scroll; i < end; i++) {
            CardRevealOverlay.LootCard card = cards.get(i);
            int y = LIST_TOP + (i - scroll) * ROW_HEIGHT;
            context.method_27535(field_22793, class_2561.method_43470(CardRevealOverlay.trimStr(card.characterName(), 20)), MARGIN, y, 0xFFFFFFFF);
            context.method_27535(field_22793, class_2561.method_43470(CardRevealOverlay.trimStr(card.animeTitle(), 14)), 146, y, 0xFF94A3B8);
            context.method_27535(field_22793, class_2561.method_43470(card.rarityLabel()), 248, y, CardRevealOverlay.colorForRarity(card.rarity()));
            context.method_27535(field_22793, class_2561.method_43470("#" + card.printNumber()), 308, y, 0xFF94A3B8);

            // Right side: code, then the edition against the edge.
            String edition = card.editionLabel();
            int editionX = field_22789 - MARGIN - field_22793.method_1727(edition);
            context.method_27535(field_22793, class_2561.method_43470(edition), editionX, y, 0xFF475569);
            String code = card.code();
            context.method_27535(field_22793, class_2561.method_43470(code), editionX - 6 - field_22793.method_1727(code), y, 0xFF64748B);
        }
    }

    /**
     * One row per wheel step; the last row stops at the bottom of the screen.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int maxScroll = Math.max(0, cards.size() - visibleRows());
        scroll = Math.max(0, Math.min(maxScroll, scroll - (int) Math.signum(verticalAmount)));
        return true;
    }

    private int visibleRows() {
        return Math.max(1, (field_22790 - LIST_TOP - MARGIN) / ROW_HEIGHT);
    }
}
