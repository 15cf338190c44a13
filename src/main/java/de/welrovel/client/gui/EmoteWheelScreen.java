package de.welrovel.client.gui;

import de.welrovel.client.CosmeticsState;
import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.emote.Emote;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Emote wheel: hold the key, point toward an emote, release or click to play. The game keeps
 * running while it is open.
 */
public class EmoteWheelScreen extends Screen {

    /**
     * Eight emotes per page, icons 41 px from the center, and a 19 px dead zone for "none".
     */
    private static final int SLOTS = 8;
    private static final int DISTANCE = 41;
    private static final int DEADZONE = 19;

    /** The page persists across open and close, so it returns where it was left. */
    private static int page;

    private int hovered = -1;

    public EmoteWheelScreen() {
        super(Component.literal("Emotes"));
    }

    private static int pages() {
        // Ceiling division with a minimum of 1, so floorMod below never divides by zero. Nine
        // emotes give two pages.
        return Math.max(1, (Emote.all().size() + SLOTS - 1) / SLOTS);
    }

    private List<Emote> pageEmotes() {
        List<Emote> all = Emote.all();
        // This wraps scrolling past either end, including -1 to the last page, and a catalog that
        // shrank after a reload.
        page = Math.floorMod(page, pages());
        return all.subList(page * SLOTS, Math.min(all.size(), (page + 1) * SLOTS));
    }

    /**
     * Angle of slot {@code i} out of {@code count} in radians, 0 is right, positive turns down
     * on the screen. The first half of the slots is spread over the right half circle from top
     * to bottom, the rest over the left half circle from bottom to top, so two emotes land at
     * 0 (right) and PI (left).
     */
    private static float angle(int i, int count) {
        // With five emotes, the right side gets three at -60°, 0° and 60°, and the left gets two
        // at 135° and 225°.
        int right = (count + 1) / 2;
        int left = count - right;
        if (i < right) {
            return (-90.0F + (i + 0.5F) * 180.0F / right) * (float) (Math.PI / 180);
        }
        return (90.0F + (i - right + 0.5F) * 180.0F / left) * (float) (Math.PI / 180);
    }

    /** Which slot the point at the mouse falls into, or -1 near the center. */
    private int slotAt(double mx, double my, int count) {
        double dx = mx - width / 2.0;
        double dy = my - height / 2.0;
        // Comparing squared distances avoids a square root.
        if (count == 0 || dx * dx + dy * dy < DEADZONE * DEADZONE) return -1;

        int right = (count + 1) / 2;
        int left = count - right;
        double deg = Math.toDegrees(Math.atan2(dy, dx));
        // With a single emote, left is 0 and every direction maps to slot 0.
        if (dx >= 0.0 || left == 0) {
            // The right half, top to bottom (the zero point is pointing to the right)
            int i = (int) ((deg + 90.0) / 180.0 * right);
            return Mth.clamp(i, 0, right - 1);
        }
        // The left half, bottom to top: the part with the left slots
        double fromBottom = deg > 0 ? deg - 90.0 : deg + 270.0;
        return right + Mth.clamp((int) (fromBottom / 180.0 * left), 0, left - 1);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        g.fillGradient(0, 0, width, height, 0x30000000, 0x70000000);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        List<Emote> emotes = pageEmotes();
        int count = emotes.size();
        int cx = width / 2, cy = height / 2;
        hovered = slotAt(mouseX, mouseY, count);

        // The wheel is two tinted halves of the action wheel texture, the left one rotated.
        int base = 0xFF2C2840;
        g.blit(RenderPipelines.GUI_TEXTURED, FiguraUI.ACTION_WHEEL,
            cx, cy - 64, 0, 0, 64, 128, 64, 128, 256, 256, base);
        g.pose().pushMatrix();
        g.pose().translate(cx, cy);
        // Rotating 180° about the center mirrors the right half into the left half.
        g.pose().rotate((float) Math.PI);
        g.blit(RenderPipelines.GUI_TEXTURED, FiguraUI.ACTION_WHEEL,
            0, -64, 0, 0, 64, 128, 64, 128, 256, 256, base);
        g.pose().popMatrix();

        for (int i = 0; i < count; i++) {
            Emote e = emotes.get(i);
            float ang = angle(i, count);
            int x = cx + Math.round(Mth.cos(ang) * DISTANCE);
            int y = cy + Math.round(Mth.sin(ang) * DISTANCE);
            if (i == hovered) {
                FiguraUI.outlineFill(g, x - 12, y - 12, 24, 24, e.color);
                FiguraUI.outline(g, x - 12, y - 12, 24, 24, 0xFFFFFFFF);
            }
            g.item(e.icon(), x - 8, y - 8);
        }

        // Hovered emote name and current page
        String label = hovered >= 0 ? emotes.get(hovered).label : "Emotes";
        int w = font.width(label) + 10;
        FiguraUI.sliced(g, FiguraUI.TOOLTIP, cx - w / 2, cy + 70, w, 14, 0, 0, 16, 16, 16, 16, 4, -1);
        g.centeredText(font, label, cx, cy + 73, hovered >= 0 ? emotes.get(hovered).color : 0xFFF1EEFF);

        String hint = Lang.tr("Loslassen oder klicken zum Abspielen");
        if (pages() > 1) {
            hint = Lang.tr("Seite") + " " + (page + 1) + "/" + pages()
                + "  ·  " + Lang.tr("Mausrad blättert") + "  ·  " + hint;
        }
        g.centeredText(font, hint, cx, cy - 80, 0xFFA49DC4);

        super.extractRenderState(g, mouseX, mouseY, a);
    }

    private void run() {
        List<Emote> emotes = pageEmotes();
        // hovered comes from the last frame and may lie past a shorter page.
        if (hovered >= 0 && hovered < emotes.size()) {
            CosmeticsState.playOwnEmote(emotes.get(hovered));
        }
        // The wheel closes even when nothing was chosen, for example on release in the dead zone.
        onClose();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 1) {
            // The slot is recomputed from the click position rather than taken from the last
            // frame.
            hovered = slotAt(event.x(), event.y(), pageEmotes().size());
            run();
            return true;
        }
        if (event.button() == 3) {
            onClose();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyReleased(KeyEvent event) {
        if (WelroVelClient.emoteKey().matches(event)) {
            run();
            return true;
        }
        return super.keyReleased(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Scrolling up goes back a page, and pageEmotes wraps the value. Returning true keeps the
        // scroll from going any further.
        if (scrollY != 0) page += scrollY > 0 ? -1 : 1;
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
