/*
 * A full screen listing everyone on the current server, followed by offline friends, each with a
 * face, a styled name, the current song, a friend heart and a Spotify link button. init rebuilds
 * the rows and the three bottom buttons, and it runs again after each button press through
 * rebuildWidgets. extractRenderState slides the list in during the first 220 ms and eases the
 * displayed scroll toward the target. mouseClicked walks the rows with the same displayed scroll
 * to find which heart or Spotify button was hit. mouseScrolled only moves the target, which is
 * clamped while rendering.
 */
package de.welrovel.client.crime.gui;

import de.welrovel.client.crime.CrimeConfig;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.anim.Animated;
import de.welrovel.client.crime.gui.anim.ScreenMotion;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.crime.social.NametagStyle;
import de.welrovel.client.crime.social.Social;
import de.welrovel.client.crime.social.Spotify;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.PlayerSkin;

import org.jspecify.annotations.Nullable;

/** Lists the players on the server plus offline friends, each with their nametag and current
 *  Spotify song. */
public class PlayersScreen extends Screen implements Animated {
    /**
     * Each row card is ROW_H - 4 = 26 px tall, leaving a 4 px gap.
     */
    private static final int ROW_H = 30;
    private static final int PANEL_W = 340;

    /**
     * The screen returned to on close; it may be null.
     */
    private final @Nullable Screen parent;
    /**
     * The skin is null for offline friends, which get a plain square instead of a face.
     */
    private record Row(UUID id, String name, @Nullable PlayerSkin skin, boolean online) {
    }
    private final List<Row> rows = new ArrayList<>();
    /**
     * scroll is the target offset and scrollShown the eased value actually drawn and hit-tested.
     */
    private float scroll;
    private float scrollShown;
    /**
     * Start time of the slide-in animation.
     */
    private final long opened = Util.getMillis();
    private final ScreenMotion motion = new ScreenMotion();

    @Override
    public ScreenMotion motion() {
        return motion;
    }
    @Override
    public boolean ghostBackground() {
        return false;
    }

    public PlayersScreen(@Nullable Screen parent) {
        super(Component.literal(de.welrovel.client.crime.Lang.tr("Spieler & Freunde")));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init runs again on every rebuildWidgets and resize, so the list is cleared to avoid
        // duplicates.
        rows.clear();
        if (minecraft.getConnection() != null) {
            for (PlayerInfo info : minecraft.getConnection().getOnlinePlayers()) {
                rows.add(new Row(info.getProfile().id(), info.getProfile().name(), info.getSkin(), true));
            }
        }
        // Own entry first, then friends, then by name; offline friends are appended after
        rows.sort(Comparator.<Row, Boolean>comparing(r -> !isMe(r.id())).thenComparing(r -> !Social.isFriend(r.id()))
                .thenComparing(r -> r.name().toLowerCase()));
        for (Map.Entry<UUID, String> f : Social.friends().entrySet()) {
            // Friends already online are skipped, so each id appears only once.
            if (rows.stream().noneMatch(r -> r.id().equals(f.getKey()))) {
                rows.add(new Row(f.getKey(), f.getValue(), null, false));
            }
        }
        int px = panelX();
        int bottom = height - 26;
        // Each toggle saves the config and rebuilds, so the button labels show the new state.
        addRenderableWidget(new CrimeButton(px, bottom, 146, 18, visibilityLabel(), false, () -> {
            Modules.spotifyVisibility.cycle(1);
            CrimeConfig.save();
            rebuildWidgets();
        }));
        addRenderableWidget(new CrimeButton(px + 150, bottom, 96, 18, spotifyLabel(), false, () -> {
            Modules.spotify.setEnabled(!Modules.spotify.enabled());
            CrimeConfig.save();
            rebuildWidgets();
        }));
        addRenderableWidget(new CrimeButton(px + PANEL_W - 90, bottom, 90, 18, "Fertig", true, this::onClose));
    }

    private String visibilityLabel() {
        return Lang.tr("Sichtbar f\u00fcr") + ": " + Modules.spotifyVisibility.label();
    }
    private String spotifyLabel() {
        return "Spotify: " + Lang.tr(Modules.spotify.enabled() ? "An" : "Aus");
    }

    private int panelX() {
        return (width - PANEL_W) / 2;
    }
    private boolean isMe(UUID id) {
        return minecraft.player != null && minecraft.player.getUUID().equals(id);
    }
    private int listTop() {
        return 46;
    }
    private int listBottom() {
        return height - 32;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        int px = panelX();
        // in runs from 0 to 1 over 220 ms, and ease is a cubic ease-out. At 110 ms, in 0.5 gives
        // ease 0.875, so the rows sit 1.5 px below their final place.
        float in = Mth.clamp((Util.getMillis() - opened) / 220f, 0f, 1f);
        float ease = 1f - (1f - in) * (1f - in) * (1f - in);
        int top = listTop();
        int bottom = listBottom();
        // Panel: shadow layers, card, frame and the accent line on top
        Theme.round(g, px - 8, top - 34 + 4, PANEL_W + 16, bottom - top + 44, 0x30000000);
        Theme.round(g, px - 8, top - 34 + 2, PANEL_W + 16, bottom - top + 42, 0x40000000);
        Theme.round(g, px - 8, top - 34, PANEL_W + 16, bottom - top + 40, 0xD0141217);
        Theme.frame(g, px - 8, top - 34, PANEL_W + 16, bottom - top + 40, 0x22FFFFFF);
        g.fill(px - 6, top - 34, px + PANEL_W + 6, top - 33, de.welrovel.client.crime.gui.Theme.accentAt(px));
        g.text(font, de.welrovel.client.crime.Lang.tr("Spieler & Freunde"), px, top - 26, 0xFFF2F0F5, false);
        String hint = Lang.tr("Herz = Freund, Freunde sehen deinen Song bei \u201eNur Freunde\u201c");
        // The hint is cut to the panel width.
        g.text(font, font.plainSubstrByWidth(hint, PANEL_W), px, top - 14, 0xFF8E8A96, false);

        // The rate grows with the frame fraction a, so the displayed scroll closes on the target
        // each frame.
        scrollShown = Theme.approach(scrollShown, scroll, 14f, a / 20f + 0.016f);
        // For example, 10 rows are 300 px; with a list 222 px tall the maximum is 78.
        int maxScroll = Math.max(0, rows.size() * ROW_H - (bottom - top));
        // The target is clamped after the approach step, so an overshoot from scrolling snaps back
        // on the next frame.
        scroll = Mth.clamp(scroll, 0, maxScroll);
        // The scissor clips rows to the list area.
        g.enableScissor(px - 4, top, px + PANEL_W + 4, bottom);
        int y = top - Math.round(scrollShown) + Math.round((1f - ease) * 12f);
        long now = Util.getMillis();
        for (Row r : rows) {
            // Only rows that overlap the visible area are drawn.
            if (y + ROW_H >= top && y <= bottom) {
                row(g, r, px, y, mouseX, mouseY, now);
            }
            y += ROW_H;
        }
        if (rows.isEmpty()) {
            g.centeredText(font, de.welrovel.client.crime.Lang.tr("Niemand online"), width / 2, top + 20, 0xFF8E8A96);
        }
        g.disableScissor();
        // Buttons are drawn after the scissor is lifted, on top of the panel.
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    private void row(GuiGraphicsExtractor g, Row r, int px, int y, int mouseX, int mouseY, long now) {
        // A row counts as hovered only while the mouse is inside the list area, so clipped parts
        // of a row don't light up.
        boolean hover = Theme.inside(mouseX, mouseY, px, y, PANEL_W, ROW_H - 4) && mouseY >= listTop() && mouseY < listBottom();
        Theme.round(g, px, y, PANEL_W, ROW_H - 4, hover ? 0xFF27232B : 0xFF1C191F);
        if (hover) {
            Theme.frame(g, px, y, PANEL_W, ROW_H - 4, Theme.accentAt(px + y, 0x90));
        }
        if (r.skin() != null) {
            PlayerFaceExtractor.extractRenderState(g, r.skin(), px + 5, y + 5, 16);
        } else {
            Theme.round(g, px + 5, y + 5, 16, 16, 0xFF2A2630);
        }
        // Name in the player's nametag style, plain if they have none
        NametagStyle style = Social.styleFor(r.id());
        Component name = style.changesTag()
                ? style.name(r.name(), now / 1000f)
                : Component.literal(r.name());
        MutableComponent line = Component.empty().append(name);
        if (isMe(r.id())) {
            line.append(Component.literal("  " + de.welrovel.client.crime.Lang.tr("(du)")).withColor(0x8E8A96));
        } else if (!r.online()) {
            line.append(Component.literal("  " + de.welrovel.client.crime.Lang.tr("offline")).withColor(0x8E8A96));
        }
        int textX = px + 27;
        int buttonsW = 92;
        g.text(font, line, textX, y + 4, r.online() ? 0xFFF2F0F5 : 0xFF8E8A96, false);

        Spotify.Track track = Social.trackFor(r.id());
        if (!track.isEmpty()) {
            int color = track.playing() ? 0xB4B4BE : 0x6E6E78;
            String text = " " + track.title() + (track.artist().isEmpty() ? "" : " – " + track.artist());
            MutableComponent song = Component.empty()
                    .append(NametagStyle.icon(track.playing() ? NametagStyle.MUSIC : NametagStyle.PAUSE))
                    .append(Component.literal(text).withColor(color));
            String plain = song.getString();
            // Space left beside the buttons: 340 - 27 - 92 - 4 = 217 px.
            int room = PANEL_W - 27 - buttonsW - 4;
            Component shown = font.width(song) <= room
                    ? song
                    : Component.empty()
                        .append(NametagStyle.icon(track.playing() ? NametagStyle.MUSIC : NametagStyle.PAUSE))
                        .append(Component.literal(font.plainSubstrByWidth(plain.substring(1), room - 12) + "\u2026")
                                .withColor(color));
            g.text(font, shown, textX, y + 15, 0xFFFFFFFF, false);
        } else if (r.online()) {
            g.text(font, de.welrovel.client.crime.Lang.tr("kein Song"), textX, y + 15, 0xFF8E8A96, false);
        }

        //Friend toggle, yourself excluded
        int bx = px + PANEL_W - 26;
        if (!isMe(r.id())) {
            boolean friend = Social.isFriend(r.id());
            boolean hh = Theme.inside(mouseX, mouseY, bx, y + 4, 20, 18);
            Theme.round(g, bx, y + 4, 20, 18, hh ? 0xFF3A2430 : 0xFF241F28);
            g.centeredText(font, friend ? "\u2665" : "\u2661", bx + 10, y + 9, friend ? 0xFFFF4F7A : 0xFF8E8A96);
        }
        // Spotify button, opens the track link
        if (!track.isEmpty()) {
            // The Spotify button spans px+248 to px+310, just left of the heart at px+314.
            int sx = px + PANEL_W - 92;
            boolean sh = Theme.inside(mouseX, mouseY, sx, y + 4, 62, 18);
            Theme.round(g, sx, y + 4, 62, 18, sh ? 0xFF1ED760 : 0xFF17361F);
            g.centeredText(font, "Spotify", sx + 31, y + 9, sh ? 0xFF0B1A10 : 0xFF1ED760);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        double mx = event.x();
        double my = event.y();
        // Clicks outside the list are ignored, so rows hidden by the scissor cannot be hit.
        if (my < listTop() || my >= listBottom()) {
            return false;
        }
        int px = panelX();
        // Uses the same displayed scroll as rendering, so once the slide-in has finished the hit
        // areas line up with the drawn rows.
        int y = listTop() - Math.round(scrollShown);
        for (Row r : rows) {
            if (my >= y && my < y + ROW_H) {
                // The heart's hit box matches its drawn rectangle. The local player's own row has
                // no heart.
                if (!isMe(r.id()) && Theme.inside(mx, my, px + PANEL_W - 26, y + 4, 20, 18)) {
                    Social.toggleFriend(r.id(), r.name());
                    return true;
                }
                Spotify.Track track = Social.trackFor(r.id());
                if (!track.isEmpty() && Theme.inside(mx, my, px + PANEL_W - 92, y + 4, 62, 18)) {
                    // Opens the link through a confirmation screen that returns to this one.
                    ConfirmLinkScreen.confirmLinkNow(this, track.link(), true);
                    return true;
                }
                // A click elsewhere in a row does nothing and is not consumed.
                return false;
            }
            y += ROW_H;
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Each wheel notch moves 30 px, one row, and scrolling up lowers the offset. The range is
        // enforced during rendering.
        scroll -= (float) scrollY * 30f;
        return true;
    }

    @Override
    public void onClose() {
        // Saves the config once more before returning to the parent screen.
        CrimeConfig.save();
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
