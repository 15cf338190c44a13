/*
 * Draws styled player nametags in two phases. First, extract runs per player and turns style, rank
 * glyph, track status, symbol item and per-letter motion into a Data record stored under KEY.
 * Later, submit reads that Data and queues plates, text, the status chip, seekbar, equalizer and
 * spinning symbol to the SubmitNodeCollector. Layout uses a pose scaled by 0.025 with Y flipped,
 * so negative text units point up. The running top value records the highest drawn row, and the
 * symbol is placed above it.
 */
package de.welrovel.client.crime.social;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.module.Modules;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.RenderStateDataKey;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

import org.joml.Matrix4f;
import org.jspecify.annotations.Nullable;

/**
 * Styled in-world player nametags: plate styles, per-letter movement, a "now playing"
 * status chip with equalizer and progress bar, and a floating symbol item above the tag.
 * The data is extracted into the render state and drawn later in {@link #submit}.
 */
public final class NametagRenderer {

    /**
     * One code point of the name with its x offset from the name start and its advance width, in
     * font units. A null move draws the glyph static; otherwise submit reads move as x/y offset,
     * rotation degrees, x/y scale and horizontal shear, in indices 0 to 5.
     */
    public record Glyph(FormattedCharSequence text, float x, float width, float @Nullable [] move) {}

    /**
     * A progress of -1 means no seekbar, an outline of 0 means no outline, and null glyphs means
     * the name is drawn as one piece.
     */
    public record Data(
            @Nullable Component status,
            boolean playing,
            float progress,
            String elapsed,
            String total,
            Component name,
            boolean styled,
            int outline,
            int plate,
            int accent,
            boolean lit,
            boolean throughWalls,
            float bob,
            @Nullable ItemStackRenderState symbol,
            float spin,
            @Nullable List<Glyph> glyphs,
            float chroma) {}

    public static final RenderStateDataKey<Data> KEY = RenderStateDataKey.create(() -> "welrovel:nametag");
    public static final RenderStateDataKey<Boolean> CHECKED =
            RenderStateDataKey.create(() -> "welrovel:nametag_checked");

    private static final int GREEN = 0xFF1ED760;
    private static final float STATUS_SCALE = 0.72F;
    private static final float NAME_SCALE = 1.12F;
    /** Title / artist colors of a paused track. */
    public static final int PAUSED_TITLE = 0xB4B4BE;
    public static final int PAUSED_ARTIST = 0x8E8A96;
    /**
     * Built on the first symbol call; index 0 is EMPTY, so style symbol 0 means no item.
     */
    private static ItemStack[] symbols;

    private NametagRenderer() {}

    public static ItemStack symbol(int i) {
        if (symbols == null) {
            symbols = new ItemStack[] {
                ItemStack.EMPTY, new ItemStack(Items.GOLDEN_HELMET), new ItemStack(Items.NETHER_STAR),
                new ItemStack(Items.DIAMOND), new ItemStack(Items.TOTEM_OF_UNDYING), new ItemStack(Items.HEART_OF_THE_SEA)
            };
        }
        // Any index of 0 or below, or past the array end, yields EMPTY rather than throwing.
        return i > 0 && i < symbols.length ? symbols[i] : ItemStack.EMPTY;
    }

    public static void extract(
            AbstractClientPlayer player, AvatarRenderState state, float partialTicks, boolean local) {
        // Cleared first, so every early return below leaves no Data from an earlier frame on this
        // reused state.
        state.setData(KEY, null);
        state.setData(CHECKED, Boolean.TRUE);
        Minecraft mc = Minecraft.getInstance();
        UUID id = player.getUUID();
        if (local) {
            // your own nametag only in third person (in first person you see yourself).
            boolean show = Modules.nametag != null
                    && Modules.nametag.enabled()
                    && Modules.nametagOwn.get()
                    && !mc.options.getCameraType().isFirstPerson()
                    && !mc.gui.hud.isHidden()
                    && !player.isInvisible();
            if (!show) return;
            // The engine leaves the local player's nameTag empty, so the display name and the
            // name-tag attachment point are filled in here.
            if (state.nameTag == null) {
                state.nameTag = player.getDisplayName();
                state.nameTagAttachment = player.getAttachments()
                        .getNullable(EntityAttachment.NAME_TAG, 0, player.getYRot(partialTicks));
            }
        }
        // Without an engine tag or attachment point there is nothing to anchor to, so the tag
        // stays unstyled.
        if (state.nameTag == null || state.nameTagAttachment == null) return;
        NametagStyle style = Social.styleFor(id);
        var track = Social.trackFor(id);
        boolean styled = style.changesTag();
        char rank = RankIcons.glyph(id);
        // With no style change, no track and no rank glyph, the vanilla tag is left as it is.
        if (!styled && track.isEmpty() && rank == 0) return;
        // Wraps every hour, so the seconds value stays within 0 to 3600, where a float still
        // resolves sub-millisecond steps; for example, 3,600,500 ms gives 0.5.
        float time = (Util.getMillis() % 3_600_000L) / 1000.0F;

        Component name = styled
                ? PlayerTeam.formatNameForTeam(player.getTeam(), style.name(player.getName().getString(), time))
                : state.nameTag;
        if (rank != 0) {
            // The rank icon and a space go in front of the styled or engine name.
            name = Component.empty()
                    .append(RankIcons.icon(rank))
                    .append(Component.literal(" "))
                    .append(name);
        }
        List<Glyph> glyphs = null;
        if (styled && style.movesLetters()) {
            // per-glyph widths come from the FONT (full advance), not the 3D pixel
            // bounds. Icon-font glyphs (icons, rank badges) stay static — a shear
            // on a box glyph just turns it into a parallelogram.
            List<Glyph> list = new ArrayList<>();
            // Single-element arrays, because the lambda below can only capture effectively final
            // locals.
            float[] x = {0.0F};
            int[] letter = {0};
            Font font = mc.font;
            // One Glyph per code point in visual order. The letter counter advances only for
            // non-icon glyphs, so letterAt indices count movable letters only.
            name.getVisualOrderText().accept((index, st, codePoint) -> {
                FormattedCharSequence one = FormattedCharSequence.codepoint(codePoint, st);
                float w = font.width(one);
                boolean icon = NametagStyle.ICON_FONT.equals(st.getFont())
                        || RankIcons.FONT.equals(st.getFont());
                list.add(new Glyph(
                        one,
                        x[0],
                        w,
                        icon ? null : style.letterAt(letter[0]++, time)));
                // Positions accumulate from advances; for example, widths 6 and 4 put the glyphs
                // at x 0 and 6.
                x[0] += w;
                return true;
            });
            glyphs = list;
        }
        float chroma = styled ? style.chromaSplit(time) : 0.0F;
        Component status = null;
        // The status line is the play or pause icon, then the title, then an artist suffix only
        // when an artist is present, colored by playing state.
        if (!track.isEmpty()) {
            int title = track.playing() ? 0xE6E6EC : PAUSED_TITLE;
            int artist = track.playing() ? 0xA0A0AA : PAUSED_ARTIST;
            MutableComponent s = Component.empty()
                    .append(NametagStyle.icon(
                            track.playing() ? NametagStyle.MUSIC : NametagStyle.PAUSE));
            s.append(Component.literal(" " + track.title()).withColor(title));
            if (!track.artist().isEmpty()) {
                s.append(Component.literal(" – " + track.artist()).withColor(artist));
            }
            status = s;
        }
        ItemStackRenderState symbol = null;
        if (style.symbol() > 0) {
            symbol = new ItemStackRenderState();
            mc.getItemModelResolver()
                    .updateForNonLiving(symbol, symbol(style.symbol()), ItemDisplayContext.FIXED, player);
            if (symbol.isEmpty()) symbol = null; // missing asset → skip instead of the missing-model cube
        }
        int glow = style.glowColor();
        // Glow gives an opaque outline at 42% of the glow color's brightness; otherwise 0 means no
        // outline.
        int outline = style.glow() ? 0xFF000000 | darker(glow, 0.42F) : 0;
        // effect 13: pulsing glow outline
        if (styled && style.effect() == NametagStyle.PULSE_GLOW) {
            // The pulse effect replaces that fixed factor with one that moves over the pulse
            // cycle.
            outline = 0xFF000000 | darker(glow, pulseGlow(style.glowPulse(time)));
        }
        // A style color of 0 falls back to the theme accent; otherwise the accent is the opaque
        // glow color.
        int accent = style.color() == 0 ? Theme.accent() : 0xFF000000 | glow;
        // Bob swings ±0.04 blocks, following ageInTicks.
        float bob = style.bob() ? Mth.sin(state.ageInTicks * 0.08F) * 0.04F : 0.0F;
        // The see-through copies are turned off for a discrete state even when the module is on.
        boolean walls = Modules.nametagThroughWalls != null && Modules.nametagThroughWalls.get() && !state.isDiscrete;
        float progress = -1.0F;
        String elapsed = "";
        String total = "";
        if (!track.isEmpty() && track.hasProgress() && (Modules.spotifyProgress == null || Modules.spotifyProgress.get())) {
            int pos = track.position();
            // For example, position 30 of length 120 gives 0.25; submit clamps it to 0..1 before
            // drawing.
            progress = (float) pos / track.length();
            elapsed = Spotify.Track.time(pos);
            total = Spotify.Track.time(track.length());
        }
        state.setData(
                KEY,
                new Data(
                        status,
                        track.playing(),
                        progress,
                        elapsed,
                        total,
                        name,
                        styled,
                        outline,
                        styled ? style.plate() : 0,
                        accent,
                        style.lit(),
                        walls,
                        bob,
                        symbol,
                        state.ageInTicks * 3.2F,
                        glyphs,
                        chroma));
    }

    /** Submit the HUD above a player's nametag; the scoreboard score line stays at the
     *  engine position, everything we own goes ABOVE it. The plate hugs a text-up pose:
     *  flip Y, scale 0.025, origin at the name center. */
    public static void submit(
            EntityRenderState state, Data d, PoseStack pose, SubmitNodeCollector out, CameraRenderState camera, int offset) {
        Vec3 at = state.nameTagAttachment;
        if (at == null) return;
        Font font = Minecraft.getInstance().font;
        // A lit style swaps the entity's light coordinates for a fixed packed light value.
        int light = d.lit() ? 0x00F000F0 : state.lightCoords;
        pose.pushPose();
        // The score line keeps the engine's position, and everything after it is raised by one
        // line height.
        if (state.scoreText != null) {
            out.submitNameTag(pose, at, offset, state.scoreText, !state.isDiscrete, state.lightCoords, camera);
            pose.translate(0.0F, 0.25875F, 0.0F);
        }
        // The origin sits half a block above the name-tag attachment, plus the bob.
        pose.translate(at.x, at.y + 0.5 + d.bob(), at.z);
        pose.pushPose();
        pose.rotate(camera.orientation);
        // The negative Y scale makes text, which grows downward, appear upright in the world.
        pose.scale(0.025F, -0.025F, 0.025F);
        float nameScale = d.styled() ? NAME_SCALE : 1.0F;
        pose.pushPose();
        pose.scale(nameScale, nameScale, 1.0F);
        float w = font.width(d.name());
        // Centers the name, so a width of 40 spans x from -20 to 20 around the origin.
        float x = -w / 2.0F;
        float y = offset;
        plate(
                out,
                pose,
                d.plate(),
                x - 3,
                y - 2,
                x + w + 2,
                y + 10,
                d.accent(),
                light,
                d.throughWalls());
        if (d.chroma() > 0.0F) {
            // chromatic shift: offset red/cyan copies of the name, the plain name draws on top
            FormattedCharSequence red = tinted(d.name(), 0xFF3050);
            FormattedCharSequence cyan = tinted(d.name(), 0x30F0FF);
            // The tinted copies omit icon glyphs, so they start later by the icon width to line up
            // with the plain letters.
            float lead = w - font.width(red); // width of the icon glyphs left out of the copies
            // The red copy shifts left and the cyan copy right by chroma font units, both at
            // partial alpha.
            text(out, pose, red, x + lead - d.chroma(), y, light, 0xA0FFFFFF, 0, false);
            text(out, pose, cyan, x + lead + d.chroma(), y, light, 0xA0FFFFFF, 0, false);
        }
        if (d.glyphs() == null) {
            text(out, pose, d.name(), x, y, light, -1, d.outline(), d.throughWalls());
        } else {
            for (Glyph g : d.glyphs()) {
                float[] m = g.move();
                if (m == null) {
                    text(out, pose, g.text(), x + g.x(), y, light, -1, d.outline(), d.throughWalls());
                    continue;
                }
                pose.pushPose();
                // Moves to the glyph's center plus its motion offset. Drawing at -width/2, -4 then
                // makes rotation, shear and scale pivot about that center.
                pose.translate(x + g.x() + g.width() / 2.0F + m[0], y + 4.0F + m[1], 0.0F);
                if (m[2] != 0.0F) pose.rotate(Axis.ZP.rotationDegrees(m[2]));
                // Setting m10 adds m[5] times y to x, which shears the glyph horizontally.
                if (m[5] != 0.0F) pose.last().pose().mul(new Matrix4f().m10(m[5]));
                pose.scale(m[3], m[4], 1.0F);
                text(out, pose, g.text(), -g.width() / 2.0F, -4.0F, light, -1, d.outline(), d.throughWalls());
                pose.popPose();
            }
        }
        pose.popPose();
        // The plate's top edge, converted out of the name scale; for example, offset 0 on a styled
        // tag gives -2 × 1.12 = -2.24.
        float top = (y - 2.0F) * nameScale;
        if (d.status() != null) {
            boolean eq = d.playing() && Modules.spotifyEqualizer != null && Modules.spotifyEqualizer.get();
            float sw = font.width(d.status());
            boolean bar = d.progress() >= 0.0F;
            // The chip is as wide as the status text plus 8 for the equalizer, and at least 96
            // when the seekbar is shown.
            float total = Math.max(sw + (eq ? 8 : 0), bar ? 96.0F : 0.0F);
            // two-row chip when the progress bar rides along
            float rowH = bar ? 22.0F : 12.0F;
            pose.pushPose();
            // Places the chip above the current top by its scaled row height plus a gap of 2.
            pose.translate(0.0F, top - 2.0F - rowH * STATUS_SCALE, 0.0F);
            pose.scale(STATUS_SCALE, STATUS_SCALE, 1.0F);
            float sx = -total / 2.0F;
            // Type 3 stays hidden; otherwise the chip uses at least type 1, so an unstyled tag's 0
            // still gets a rounded plate.
            plate(
                    out,
                    pose,
                    d.plate() == 3 ? 3 : Math.max(d.plate(), 1),
                    sx - 3,
                    -1,
                    sx + total + 3,
                    rowH - 2,
                    GREEN,
                    light,
                    d.throughWalls());
            text(out, pose, d.status(), sx, 0.0F, light, -1, 0, d.throughWalls());
            if (eq) equalizer(out, pose, sx + sw + 3, 8.0F, light);
            if (bar) progress(out, pose, font, d, sx, sx + total, 11.0F, light);
            pose.popPose();
            // Raises top past the chip, so the symbol clears it too.
            top -= 2.0F + rowH * STATUS_SCALE;
        }
        pose.popPose();
        if (d.symbol() != null) {
            pose.pushPose();
            // sits above the plate, the status chip and any live engine score line
            pose.translate(0.0F, -top * 0.025F + 0.38F, 0.0F);
            pose.rotate(Axis.YP.rotationDegrees(d.spin()));
            pose.scale(0.8F, 0.8F, 0.8F);
            d.symbol().submit(pose, out, d.lit() ? 0x00F000F0 : state.lightCoords, OverlayTexture.NO_OVERLAY, 0);
            pose.popPose();
        }
        pose.popPose();
    }

    private static void text(
            SubmitNodeCollector out, PoseStack pose, Component text, float x, float y, int light, int color, int outline, boolean walls) {
        text(out, pose, text.getVisualOrderText(), x, y, light, color, outline, walls);
    }

    /** Recolored copy of the text for the chromatic shift; icon-font glyphs are left
     *  out, the plain copy draws them. */
    private static FormattedCharSequence tinted(Component text, int rgb) {
        FormattedCharSequence seq = text.getVisualOrderText();
        // Icon glyphs return true, which skips them but keeps iterating; other glyphs are
        // recolored and the sink's result passes through.
        return sink -> seq.accept((index, style, codePoint) ->
                NametagStyle.ICON_FONT.equals(style.getFont())
                                || RankIcons.FONT.equals(style.getFont())
                        || sink.accept(index, style.withColor(rgb), codePoint));
    }

    private static void text(
            SubmitNodeCollector out, PoseStack pose, FormattedCharSequence seq, float x, float y, int light, int color, int outline, boolean walls) {
        // The see-through copy goes first, then the polygon-offset copy with the real color and
        // outline.
        if (walls) {
            // faint copy that stays visible through walls
            out.submitText(pose, x, y, seq, false, Font.DisplayMode.SEE_THROUGH, light, 0x70FFFFFF, 0, 0);
        }
        out.submitText(pose, x, y, seq, false, Font.DisplayMode.POLYGON_OFFSET, light, color, 0, outline);
    }

    private static void plate(
            SubmitNodeCollector out, PoseStack pose, int type, float x0, float y0, float x1, float y1, int accent, int light, boolean walls) {
        // Type 3 means no plate at all.
        if (type == 3) return;
        pose.pushPose();
        pose.translate(0.0F, 0.0F, -0.35F); // behind the text
        if (walls) {
            out.submitTextBackground(
                    pose, x0 + 1, y0, x1 - 1, y1, 0x30000000, Font.DisplayMode.SEE_THROUGH, light);
        }
        Font.DisplayMode mode = Font.DisplayMode.NORMAL; // depth-tested with the world
        // Type 0 is a flat box; other types get a rounded body with a shadow offset by 0.8 and 1.
        // Type 2 adds a light top edge and a bottom strip in the accent color, whose alpha is
        // forced to B0.
        if (type == 0) {
            out.submitTextBackground(pose, x0 + 1, y0 + 1, x1, y1 - 1, 0x40000000, mode, light);
        } else {
            pose.pushPose();
            pose.translate(0.0F, 0.0F, -0.1F); // behind the body: peeks out as the shadow
            rounded(out, pose, x0 + 0.8F, y0 + 1, x1 + 0.8F, y1 + 1, 0x26000000, light);
            pose.popPose();
            int body = type == 2 ? 0x6A101016 : 0x70000000;
            rounded(out, pose, x0, y0, x1, y1, body, light);
            if (type == 2) {
                pose.translate(0.0F, 0.0F, 0.05F); // edges in front of the body
                out.submitTextBackground(
                        pose, x0 + 1.5F, y0 + 0.3F, x1 - 1.5F, y0 + 0.9F, 0x2EFFFFFF, mode, light);
                out.submitTextBackground(
                        pose, x0 + 2.0F, y1 - 0.9F, x1 - 2.0F, y1 - 0.3F, (accent & 0x00FFFFFF) | 0xB0000000, mode, light);
            }
        }
        pose.popPose();
    }

    /** Plate with cut corners, built from three text backgrounds: the body and the two side insets. */
    private static void rounded(
            SubmitNodeCollector out, PoseStack pose, float x0, float y0, float x1, float y1, int color, int light) {
        Font.DisplayMode mode = Font.DisplayMode.NORMAL;
        // The body is inset by 1 at each side and the side strips by 1 at top and bottom, so each
        // corner loses a 1-unit square.
        out.submitTextBackground(pose, x0 + 1, y0, x1 - 1, y1, color, mode, light);
        out.submitTextBackground(pose, x0, y0 + 1, x0 + 1, y1 - 1, color, mode, light);
        out.submitTextBackground(pose, x1 - 1, y0 + 1, x1, y1 - 1, color, mode, light);
    }

    /** Seekbar row: elapsed/total labels at the ends, bar + round knob between them. */
    private static void progress(
            SubmitNodeCollector out, PoseStack pose, Font font, Data d, float x0, float x1, float y, int light) {
        int timeColor = d.playing() ? 0xFFB3B3B3 : 0xFF8E8A96;
        text(out, pose, Component.literal(d.elapsed()), x0, y, light, timeColor, 0, d.throughWalls());
        float tw = font.width(d.total());
        text(out, pose, Component.literal(d.total()), x1 - tw, y, light, timeColor, 0, d.throughWalls());
        // The bar spans the gap between the two time labels, leaving 4 units on each side.
        float bx0 = x0 + font.width(d.elapsed()) + 4.0F;
        float bx1 = x1 - tw - 4.0F;
        float cy = y + 3.5F;
        // For example, bx0 10, bx1 70 and progress 0.25 put the fill edge and knob at 25.
        float fill = bx0 + (bx1 - bx0) * Mth.clamp(d.progress(), 0.0F, 1.0F);
        Font.DisplayMode mode = Font.DisplayMode.POLYGON_OFFSET; // in front of the plate
        out.submitTextBackground(pose, bx0, cy - 0.7F, bx1, cy + 0.7F, 0x45FFFFFF, mode, light); // bar track
        out.submitTextBackground(
                pose, bx0, cy - 0.7F, fill, cy + 0.7F, d.playing() ? GREEN : 0xFF8A8A92, mode, light);
        // round knob from two crossed quads
        out.submitTextBackground(pose, fill - 1.2F, cy - 1.8F, fill + 1.2F, cy + 1.8F, -1, mode, light);
        out.submitTextBackground(pose, fill - 1.8F, cy - 1.2F, fill + 1.8F, cy + 1.2F, -1, mode, light);
    }

    /** Three green micro-bars whose heights wobble over time. */
    private static void equalizer(SubmitNodeCollector out, PoseStack pose, float x, float bottom, int light) {
        // Wraps every 100 seconds to keep the float small.
        float t = (Util.getMillis() % 100_000L) / 1000.0F;
        for (int i = 0; i < 3; i++) {
            // Each bar swings between 2 and 7 units high, with its own frequency and phase so the
            // three move independently.
            float h = 2.0F + 5.0F * Math.abs(Mth.sin(t * (5.2F + i * 1.7F) + i * 1.3F));
            float bx = x + i * 2.0F;
            out.submitTextBackground(
                    pose, bx, bottom - h, bx + 1.3F, bottom, GREEN, Font.DisplayMode.POLYGON_OFFSET, light);
        }
    }

    /** Outline brightness factor breathing over the pulse cycle —
     *  0.25 at the trough, 0.70 at the crest. */
    public static float pulseGlow(float pulse) {
        return 0.25F + 0.45F * pulse;
    }

    /** Scale-dark an RGB color by a factor for the glow outline. */
    private static int darker(int rgb, float k) {
        // Each channel is scaled and rounded, and alpha is dropped, so callers OR in opaque alpha;
        // for example, 0x80 × 0.42 = 53.76 rounds to 54.
        int r = Math.round(((rgb >> 16) & 0xFF) * k);
        int g = Math.round(((rgb >> 8) & 0xFF) * k);
        int b = Math.round((rgb & 0xFF) * k);
        return (r << 16) | (g << 8) | b;
    }
}
