/*
 * Builds and draws the client's title menu. init lays out a centred column of GlassButtons under
 * the logo, a sky toggle at the top right, an optional skin figure with a wardrobe button to the
 * right, and wraps the latest changelog lines into news for the left gap. extractRenderState draws
 * the logo, the news and the name plate on top, each faded in by Anim relative to introSince, and
 * then lets super draw the widgets. The sky toggle calls rebuildWidgets, which lays everything out
 * again but keeps introSince, so the entry animation does not replay.
 */
package de.welrovel.client.crime.gui.glass;

import de.welrovel.client.cosmetic.CustomSkins;
import de.welrovel.client.crime.CrimeConfig;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.ChangelogScreen;
import de.welrovel.client.crime.gui.GalleryScreen;
import de.welrovel.client.crime.gui.Screens;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.gui.anim.Anim;
import de.welrovel.client.crime.module.Modules;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.SharedConstants;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerSkinWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.SafetyScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Glass title screen: the menu in the middle, the latest release notes to its left and the wardrobe
 * figure to its right, under the CrimeClient logo. An entry animation fades the parts in.
 */
public class GlassTitleScreen extends Screen
{

    private static final int BUTTON_W = 200;
    private static final int BUTTON_H = 20;
    private static final int GAP = 4;

    /**
     * Filled by init and drawn line by line, 10 pixels apart; left empty when the left gap is
     * narrower than 100, which also hides the heading.
     */
    private final List<FormattedCharSequence> news = new ArrayList<>();
    private int logoY;
    private int newsW;
    private int figureX;
    private int figureY;
    private int figureW;
    private int figureH;
    private boolean showFigure;
    /**
     * Long.MIN_VALUE marks an intro that has not started; it stays so if Anim.off() is true at the
     * first init.
     */
    private long introSince = Long.MIN_VALUE;

    public GlassTitleScreen()
    {
        super(Component.literal("CrimeClient"));
    }

    @Override
    protected void init()
    {
        int bx = this.width / 2 - BUTTON_W / 2;
        int block = 158;
        // Centres a 158-pixel block and lifts it by 24, but never above 10: height 360 gives
        // (360-158)/2-24 = 77, and height 200 gives -3, so 10.
        this.logoY = Math.max(10, (this.height - block) / 2 - 24);
        int y = this.logoY + 50;

        this.addRenderableWidget(new GlassButton(bx, y, BUTTON_W, BUTTON_H, "Einzelspieler", -1,
                () -> this.minecraft.gui.setScreen(new SelectWorldScreen(this))));
        y += BUTTON_H + GAP;
        GlassButton multi = this.addRenderableWidget(new GlassButton(bx, y, BUTTON_W, BUTTON_H, "Mehrspieler", -1,
                () -> this.minecraft.gui.setScreen(this.minecraft.options.skipMultiplayerWarning
                        ? new JoinMultiplayerScreen(this) : new SafetyScreen(this))));
        multi.active = this.minecraft.allowsMultiplayer();
        y += BUTTON_H + GAP;
        this.addRenderableWidget(new GlassButton(bx, y, BUTTON_W, BUTTON_H, "CrimeClient", -1,
                () -> this.minecraft.gui.setScreen(Screens.menu(this))));
        // Resolved once per init; its nullness picks the label, while a click builds a fresh Mod
        // Menu screen instead of reusing this one.
        Screen mods = this.modMenu();
        y += BUTTON_H + GAP;
        this.addRenderableWidget(new GlassButton(bx, y, BUTTON_W, BUTTON_H, mods != null ? "Mods" : "Galerie", -1,
                () -> this.minecraft.gui.setScreen(mods != null ? this.modMenu() : new GalleryScreen(this))));

        // Each half button is 96 wide and the right one starts at bx+104, leaving an 8-pixel gap;
        // GAP*3 sets this row apart from the column above.
        int half = BUTTON_W / 2 - GAP;
        y += BUTTON_H + GAP * 3;
        this.addRenderableWidget(new GlassButton(bx, y, half, BUTTON_H, "Optionen", -1,
                () -> this.minecraft.gui.setScreen(new OptionsScreen(this, this.minecraft.options))));
        this.addRenderableWidget(new GlassButton(bx + BUTTON_W - half, y, half, BUTTON_H, "Beenden", -1,
                this.minecraft::stop));

        // Top-right toggle between the coloured and the mono background sky.
        String sky = Lang.tr("Himmel") + ": " + Lang.tr(GlassBackground.colorSky() ? "Farbe" : "Mono");
        // Sized to its translated label plus 16 pixels of padding and kept 8 pixels from the right
        // edge.
        int sw = this.font.width(sky) + 16;
        this.addRenderableWidget(new GlassButton(this.width - sw - 8, 6, sw, 14, sky, -1, () ->
        {
            Modules.glassSky.cycle(1);
            CrimeConfig.save();
            // Saving first and then rebuilding makes the label show the new sky choice.
            this.rebuildWidgets();
        }));

        // The figure stands in the gap right of the menu, centered in it.
        int room = this.width / 2 - BUTTON_W / 2 - GAP * 4;
        this.figureW = 60;
        this.figureH = Math.min(110, this.height / 3);
        // room is the space right of the menu minus 16: at width 640 it is 320-100-16 = 204, so
        // figureX = 320+100+8+(204-60)/2 = 500.
        this.figureX = this.width / 2 + BUTTON_W / 2 + GAP * 2 + (room - this.figureW) / 2;
        this.figureY = this.logoY + 64;
        // At width 400 room is only 84, so neither the figure nor its wardrobe button is added.
        this.showFigure = this.minecraft.getUser() != null && room >= 90;
        if (this.showFigure)
        {
            // The lookup is made once per init; the widget's supplier runs CustomSkins.apply over
            // it each time the widget asks for a skin.
            Supplier<PlayerSkin> base =
                    this.minecraft.getSkinManager().createLookup(this.minecraft.getGameProfile(), false);
            PlayerSkinWidget figure = new PlayerSkinWidget(this.figureW, this.figureH,
                    this.minecraft.getEntityModels(), () -> CustomSkins.apply(
                    this.minecraft.getUser().getProfileId(), base.get()));
            figure.setPosition(this.figureX, this.figureY);
            this.addRenderableWidget(figure);

            // The button is 40 wider than the figure but shrinks to room-8 when that space is
            // smaller.
            int ww = Math.min(this.figureW + 40, room - GAP * 2);
            this.addRenderableWidget(new GlassButton(this.figureX + this.figureW / 2 - ww / 2,
                    this.figureY + this.figureH + GAP * 2, ww, BUTTON_H - 2, "Wardrobe", -1,
                    () -> this.minecraft.gui.setScreen(Screens.cosmetics(this))));
        }

        // Set only on the first init, so later rebuilds keep the original start time.
        if (this.introSince == Long.MIN_VALUE && !Anim.off())
        {
            this.introSince = Anim.nanos();
        }

        // The buttons rise with a quick stagger.
        int i = 0;
        // children() follows the order of adding, so each GlassButton starts 40 later than the one
        // before it, from 160; the skin widget is not counted.
        for (GuiEventListener child : this.children())
        {
            if (child instanceof GlassButton b)
            {
                b.appear(this.introSince, 160 + 40 * i++);
            }
        }

        // The latest release notes in the gap left of the menu, as many lines as fit.
        this.news.clear();
        // At width 640 this is min(150, 190) = 150.
        this.newsW = Math.min(150, this.width / 2 - BUTTON_W / 2 - 30);
        if (this.newsW < 100)
        {
            return;
        }
        // Matches the render side, where the first note line sits at logoY+56+39; lines counts the
        // 10-pixel rows left above a 24-pixel bottom margin.
        int body = this.logoY + 56 + 39;
        int lines = (this.height - 24 - body) / 10;
        for (String line : ChangelogScreen.latestLines())
        {
            List<FormattedCharSequence> parts = this.font.split(Component.literal("• " + line), this.newsW);
            // A note is only added whole, so the first one whose wrapped lines don't all fit ends
            // the list.
            if (this.news.size() + parts.size() > lines)
            {
                break;
            }
            this.news.addAll(parts);
        }
    }

    /** Mod Menu's mod list, if it's installed - reached through reflection so we never link against it. */
    private Screen modMenu()
    {
        if (!FabricLoader.getInstance().isModLoaded("modmenu"))
        {
            return null;
        }
        try
        {
            return (Screen) Class.forName("com.terraformersmc.modmenu.gui.ModsScreen")
                    .getConstructor(Screen.class).newInstance(this);
        }
        catch (ReflectiveOperationException | LinkageError e)
        {
            // Any failure to find or build the class leaves the button as Galerie.
            return null;
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a)
    {
        GlassBackground.draw(g, this.width, this.height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a)
    {
        // The logo: the icon, then the scaled name over a shadow.
        String name = "CrimeClient";
        // Scales the name so that name plus 14 fits within width-80, capped at 4.
        float scale = Math.min(4.0f, (this.width - 80) / (float) (this.font.width(name) + 14));
        float textW = this.font.width(name) * scale;
        int iconSize = Math.round(9.0f * scale);
        float total = iconSize + 6 + textW;
        float lx = this.width / 2.0f - total / 2.0f;

        float title = Anim.appear(this.introSince, 0, 420);
        float old = Anim.pushAlpha(title);
        // While title rises from 0 to 1 the logo slides down from 8 pixels above logoY to logoY.
        int ly = this.logoY + Math.round((1 - title) * -8);
        g.blit(RenderPipelines.GUI_TEXTURED, Theme.ICON, Math.round(lx), ly + 4, 0, 0, iconSize, iconSize, 128, 128, 128, 128, -1);
        g.pose().pushMatrix();
        // Centres the 8*scale-high text against the icon, beside it after a 6-pixel gap.
        g.pose().translate(lx + iconSize + 6, ly + 4 + (iconSize - 8 * scale) / 2.0f);
        g.pose().scale(scale, scale);
        // The translucent shadow goes first, one scaled pixel down and right, so the light text
        // covers it.
        g.text(this.font, name, 1, 1, 0x50000000, false);
        g.text(this.font, name, 0, 0, 0xFFF4F4F6, false);
        g.pose().popMatrix();

        // Release notes: heading, version, the "New" marker, then the lines.
        Anim.restoreAlpha(old);
        old = Anim.pushAlpha(Anim.appear(this.introSince, 380, 320));
        if (!this.news.isEmpty())
        {
            // Right-aligns the notes 20 pixels short of the menu but keeps them at least 10 from
            // the left edge.
            int nx = Math.max(10, this.width / 2 - BUTTON_W / 2 - GAP * 5 - this.newsW);
            int ny = this.logoY + 56;
            g.text(this.font, Lang.tr("Was ist neu"), nx, ny, 0xFF9A9AA2, false);
            g.text(this.font, "Version " + ChangelogScreen.latestVersion(), nx, ny + 11, 0xFFEDEDF0, false);
            g.text(this.font, Lang.tr("Neu"), nx, ny + 28, 0xFF9A9AA2, false);
            int y = ny + 39;
            for (FormattedCharSequence line : this.news)
            {
                g.text(this.font, line, nx, y, 0xFFC8C8CE, false);
                y += 10;
            }
        }

        // The wardrobe figure, with a small username plate floating above it.
        if (this.showFigure)
        {
            String user = this.minecraft.getUser().getName();
            String badge = "• " + Theme.VERSION;
            // The plate holds the name, the version badge and 20 pixels of padding and separator
            // room, centred over the figure.
            int pw = this.font.width(user) + this.font.width(badge) + 20;
            int px = this.figureX + this.figureW / 2 - pw / 2;
            int py = this.figureY - 18;
            GlassStyle.rounded(g, px, py, pw, 13, 6, 0xA0101014);
            GlassStyle.outline(g, px, py, pw, 13, 6, 0x50FFFFFF);
            g.text(this.font, user, px + 6, py + 3, 0xFFEDEDF0, false);
            // A one-pixel divider drawn 4 pixels after the name, with the badge starting 4 pixels
            // after it.
            int sx = px + 10 + this.font.width(user);
            g.fill(sx - 1, py + 2, sx, py + 11, 0x40FFFFFF);
            g.text(this.font, badge, sx + 4, py + 3, 0xFF9A9AA2, false);
        }
        // Restored before the footer so the version line is drawn without the fade.
        Anim.restoreAlpha(old);

        // Client and game version, bottom-left.
        String bottom = "CrimeClient " + Theme.VERSION + "  Minecraft " + SharedConstants.getCurrentVersion().name();
        g.text(this.font, bottom, 6, this.height - 12, 0xFF6A6A72, false);
        // Widgets are drawn last, over the logo and the notes.
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override
    public boolean shouldCloseOnEsc()
    {
        // Escape never closes the title screen.
        return false;
    }
}
