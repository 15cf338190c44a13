package de.welrovel.client.crime.module;

import de.welrovel.client.crime.CrimeConfig;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.Theme;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * A {@link HudModule} whose contents are a list of label/value lines, drawn
 * in two aligned columns inside the shared panel style.
 */
public class TextHud extends HudModule {
    private static final int PAD_X = 4;
    private static final int PAD_Y = 3;
    private static final int LINE = 10;

    /** Fills the line buffer. Called once per GUI tick, preview change or config revision. */
    public interface Lines {
        void collect(Minecraft mc, boolean preview, List<String[]> out);
    }

    private final Lines lines;
    private final List<String[]> buffer = new ArrayList<>();
    /**
     * With these sentinels the first refresh always runs.
     */
    private int cachedTick = Integer.MIN_VALUE;
    // Config revision, so a language switch refreshes the lines before the next tick.
    private int cachedRevision = -1;
    private boolean cachedPreview;
    private int labelW;
    private int valueW;

    public TextHud(String id, String name, String description,
                   boolean defaultEnabled, float anchorX, float anchorY,
                   int offsetX, int offsetY, Lines lines) {
        this(id, name, description, Category.HUD, defaultEnabled, anchorX, anchorY, offsetX, offsetY, lines);
    }

    /** For panels living outside the HUD category. */
    public TextHud(String id, String name, String description, Category category,
                   boolean defaultEnabled, float anchorX, float anchorY,
                   int offsetX, int offsetY, Lines lines) {
        super(id, name, description, category, defaultEnabled, anchorX, anchorY, offsetX, offsetY);
        this.lines = lines;
    }

    private void refresh(Minecraft mc, boolean preview) {
        int tick = mc.gui.hud.getGuiTicks();
        // The cache key is GUI tick, preview flag and config revision. A change in any of them
        // rebuilds the lines.
        if (tick == cachedTick
                && preview == cachedPreview
                && cachedRevision == CrimeConfig.revision()) {
            return;
        }
        cachedTick = tick;
        cachedPreview = preview;
        cachedRevision = CrimeConfig.revision();
        buffer.clear();
        lines.collect(mc, preview, buffer);
        labelW = 0;
        valueW = 0;
        // Translate once per refresh, not once per frame; the widths are
        // measured on the translated strings.
        for (String[] l : buffer) {
            // Entries are overwritten in place, so collect must supply fresh, untranslated arrays
            // of at least two strings each time.
            l[0] = Lang.tr(l[0]);
            l[1] = Lang.tr(l[1]);
            labelW = Math.max(labelW, mc.font.width(l[0]));
            valueW = Math.max(valueW, mc.font.width(l[1]));
        }
    }

    @Override
    protected void draw(GuiGraphicsExtractor g, Minecraft mc, boolean preview) {
        refresh(mc, preview);
        // A zero size leaves no area for layout or hit testing when there is nothing to show.
        if (buffer.isEmpty()) {
            width = 0;
            height = 0;
            return;
        }

        Font font = mc.font;
        // Without any label text, the values start right after the padding.
        int gap = labelW > 0 ? 4 : 0;
        width = PAD_X * 2 + labelW + gap + valueW;
        // The last line drops its trailing pixel. Example: 2 lines give 6 + 20 - 1 = 25.
        height = PAD_Y * 2 + buffer.size() * LINE - 1;
        Theme.hudBox(g, 0, 0, width, height);

        int y = PAD_Y + 1;
        for (String[] l : buffer) {
            Theme.hudText(g, font, l[0], PAD_X, y, Theme.hudAccent(PAD_X, y));
            Theme.hudText(g, font, l[1], PAD_X + labelW + gap, y, Theme.TEXT);
            y += LINE;
        }
    }
}
