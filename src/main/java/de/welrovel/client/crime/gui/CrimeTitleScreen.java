/*
 * Builds the client's main menu and decides when it replaces the standard one. replace() takes a
 * screen about to be shown and returns the custom title, the vanilla TitleScreen or the screen
 * unchanged, depending on the customTitle module and the glass style setting. init() centres the
 * logo and a 200 px column of CrimeButtons and starts their staggered appearance.
 * extractBackground and extractRenderState then paint the backdrop, rising embers, the fading logo
 * and a NEW badge on top of the widgets. openedAt and buttonsSince are set only once, so a later
 * init (for example on resize) does not restart the animations.
 */
package de.welrovel.client.crime.gui;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.anim.Anim;
import de.welrovel.client.crime.gui.glass.GlassTitleScreen;
import de.welrovel.client.crime.module.Modules;

import net.minecraft.SharedConstants;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlainTextButton;
import net.minecraft.client.gui.screens.CreditsAndAttributionScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.multiplayer.SafetyScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/** Das Hauptmenue im Raben-Stil: Rabe und schwebende Glut hinter dem Logo, darunter die eigenen Buttons. */
public class CrimeTitleScreen extends Screen {

    private static final Component COPYRIGHT = Component.translatable("title.credits");
    private static final int EMBERS = 80;
    private static final int BUTTON_H = 20, SPACING = 24;

    /**
     * Zero means the screen has not been initialised yet. Once set, it is the time base in
     * milliseconds for the logo fade, the pulse and the embers.
     */
    private long openedAt;
    /**
     * Long.MIN_VALUE marks the button animation as not started. It stays there while Anim.off() is
     * true.
     */
    private long buttonsSince = Long.MIN_VALUE;
    private int logoW, logoH, logoY;
    private CrimeButton changelog;
    // Im GameTest-Modus bleibt das Standard-Menue stehen, ausser replaceInTests ist gesetzt.
    private static final boolean GAMETEST = System.getProperty("fabric.client.gametest") != null;
    /** Erzwingt den Ersatz des Hauptmenues auch im GameTest-Modus. */
    public static boolean replaceInTests;

    public CrimeTitleScreen() {
        super(Component.literal("CrimeClient"));
    }

    /** Ersetzt das Standard-Hauptmenue – je nach Modus im Glas- oder Klassik-Stil. */
    public static Screen replace(Screen screen) {
        // Null screens pass through unchanged. In GameTest mode every screen does too, unless
        // replaceInTests is set.
        if (screen == null || (GAMETEST && !replaceInTests)) return screen;
        boolean custom = Modules.customTitle != null && Modules.customTitle.enabled();
        // The exact class is compared, so subclasses of TitleScreen are never swapped out.
        if (screen.getClass() == TitleScreen.class) return custom ? Screens.title() : screen;
        if (screen instanceof CrimeTitleScreen || screen instanceof GlassTitleScreen) {
            // Eigene Hauptmenues nur im Stil des Toggles halten; wird das Modul abgeschaltet,
            // faellt das Menue auf das Minecraft-Eigene zurueck.
            if (!custom) return new TitleScreen();
            // A custom title in the wrong style is rebuilt. For example, a CrimeTitleScreen while
            // Screens.glass() is true is replaced by Screens.title().
            if (screen instanceof GlassTitleScreen != Screens.glass())
                return Screens.title();
        }
        // Any other screen, including a custom title whose style already matches, is returned as
        // is.
        return screen;
    }

    @Override
    protected void init() {
        if (openedAt == 0) openedAt = System.currentTimeMillis();
        // The logo keeps 20 px margins on each side and is capped at 300 px. A width of 400 gives
        // 300, and a width of 250 gives 210.
        logoW = Math.min(width - 40, 300);
        // The height follows the texture's aspect ratio, using integer division.
        logoH = logoW * Theme.LOGO_H / Theme.LOGO_W;
        // Logo + Buttons mittig, das Logo mindestens 8 px vom oberen Rand.
        int block = logoH + 14 + 6 * SPACING;
        // The block is the logo, a 14 px gap and six button spacings. With a height of 300 and a
        // block of 250, logoY = 25 - 8 = 17. Smaller screens are clamped to 8.
        logoY = Math.max(8, (height - block) / 2 - 8);
        int x = width / 2 - 200 / 2;
        int y = logoY + logoH + 14;

        addRenderableWidget(new CrimeButton(x, y, 200, BUTTON_H, "Einzelspieler", false,
                () -> minecraft.gui.setScreen(new SelectWorldScreen(this))));
        y += SPACING;
        CrimeButton multi = addRenderableWidget(new CrimeButton(x, y, 200, BUTTON_H, "Mehrspieler", true,
                () -> minecraft.gui.setScreen(minecraft.options.skipMultiplayerWarning
                        ? new JoinMultiplayerScreen(this) : new SafetyScreen(this))));
        // Multiplayer stays visible but disabled when the client disallows it.
        multi.active = minecraft.allowsMultiplayer();
        y += SPACING;
        // Each paired row splits 200 px into 98 + 4 gap + 98.
        int half = (200 - 4) / 2;
        addRenderableWidget(new CrimeButton(x, y, half, BUTTON_H, "Cosmetics", false,
                () -> minecraft.gui.setScreen(Screens.cosmetics(this))));
        addRenderableWidget(new CrimeButton(x + half + 4, y, 200 - half - 4, BUTTON_H, "CrimeClient", false,
                () -> minecraft.gui.setScreen(Screens.menu(this))));
        y += SPACING;
        // Kept in a field so extractRenderState can place the NEW badge over it.
        changelog = addRenderableWidget(new CrimeButton(x, y, half, BUTTON_H, "Changelog", false,
                () -> minecraft.gui.setScreen(new ChangelogScreen(this))));
        addRenderableWidget(new CrimeButton(x + half + 4, y, 200 - half - 4, BUTTON_H, "Galerie", false,
                () -> minecraft.gui.setScreen(new GalleryScreen(this))));
        y += SPACING;
        addRenderableWidget(new CrimeButton(x, y, half, BUTTON_H, "Optionen", false,
                () -> minecraft.gui.setScreen(new OptionsScreen(this, minecraft.options))));
        addRenderableWidget(new CrimeButton(x + half + 4, y, 200 - half - 4, BUTTON_H, "Beenden", false, minecraft::stop));

        // Copyright wie im Vanilla-Menue – fuehrt zu Mojangs Credits-Screen.
        int cw = font.width(COPYRIGHT);
        addRenderableWidget(new PlainTextButton(width - cw - 3, height - 11, cw, 10, COPYRIGHT,
                b -> minecraft.gui.setScreen(new CreditsAndAttributionScreen(this)), font));

        // Only the first init records a start time. After a resize the buttons keep their original
        // schedule instead of replaying.
        if (buttonsSince == Long.MIN_VALUE && !Anim.off()) buttonsSince = Anim.nanos();
        int i = 0;
        for (var c : children()) {
            if (c instanceof CrimeButton b) b.appear(buttonsSince, 180 + 40 * i++);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        g.fillGradient(0, 0, width, height, 0xFF07070A, 0xFF120A0E);
        // Der Rabe schwebt rechts hinter den Buttons.
        int rh = height * 5 / 4;
        // The width is derived from the raven texture's aspect ratio.
        int rw = rh * Theme.TITLE_RAVEN_W / Theme.TITLE_RAVEN_H;
        // The raven is anchored so that a third of its width hangs past the right edge. It is
        // lifted by height/12 above vertical centre.
        g.blit(RenderPipelines.GUI_TEXTURED, Theme.TITLE_RAVEN, width - rw * 2 / 3,
                (height - rh) / 2 - height / 12, 0, 0, rw, rh, Theme.TITLE_RAVEN_W, Theme.TITLE_RAVEN_H, Theme.TITLE_RAVEN_W, Theme.TITLE_RAVEN_H, Theme.accent(34));
        // Weicher Lagerfeuer-Schein am unteren Bildrand.
        int gw = width * 3 / 2, gh = height * 4 / 5;
        // The glow is 1.5 times the screen width, centred horizontally, and fills the bottom four
        // fifths.
        g.blit(RenderPipelines.GUI_TEXTURED, Theme.TITLE_GLOW, (width - gw) / 2, height - gh,
                0, 0, gw, gh, Theme.TITLE_GLOW_W, Theme.TITLE_GLOW_H, Theme.TITLE_GLOW_W, Theme.TITLE_GLOW_H, Theme.accent(96));
        // The top third is darkened, fading to transparent.
        g.fillGradient(0, 0, width, height / 3, 0x60000000, 0);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        // Seconds since the first init. The value keeps growing across re-inits.
        float t = (System.currentTimeMillis() - openedAt) / 1000f;
        embers(g, t);

        // Das Logo blendet weich ein und gleitet dabei 10 px herab; darunter warmes Pulsieren.
        float e = Mth.clamp(t / 0.6f, 0f, 1f);
        // Quadratic ease-out: at t = 0.3 s, e = 0.5, which becomes 0.75.
        e = 1 - (1 - e) * (1 - e);
        int alpha = Math.round(255 * e);
        int lx = width / 2 - logoW / 2;
        // The offset starts at -10 px and reaches 0 when e = 1.
        int ly = logoY + Math.round((1 - e) * -10);
        // Oscillates between 0 and 1 with a period of about 3.9 s.
        float pulse = 0.5f + 0.5f * Mth.sin(t * 1.6f);
        // Warmer Lagerfeuer-Schimmer hinter dem Logo, darueber das Logo selbst.
        g.fillGradient(lx + logoW / 6, ly + logoH / 2, lx + logoW * 5 / 6, ly + logoH + 6,
                0, Theme.accent((int) (alpha * (0.10f + 0.08f * pulse))));
        g.blit(RenderPipelines.GUI_TEXTURED, Theme.LOGO, lx, ly, 0, 0, logoW, logoH,
                Theme.LOGO_W, Theme.LOGO_H, Theme.LOGO_W, Theme.LOGO_H, (alpha << 24) | 0xFFFFFF);

        String sub = "Minecraft " + SharedConstants.getCurrentVersion().name() + "  ·  "
                + Lang.tr("Cosmetics & Client-Mods");
        // The subtitle alpha is scaled to at most 170 and kept at least 4.
        g.centeredText(font, sub, width / 2, ly + logoH + 1, Math.max(4, alpha * 170 / 255) << 24 | 0x8e8a96);
        g.text(font, "CrimeClient " + Theme.VERSION, 3, height - 11, 0xFF8E8A96, true);

        // Widgets are drawn after the logo and before the badge, so the badge sits on top of the
        // Changelog button.
        super.extractRenderState(g, mouseX, mouseY, partial);
        // NEU-Plakette ueber dem Changelog-Button, bis das Update gesehen wurde.
        if (changelog != null && ChangelogScreen.unseen()) {
            String text = Lang.tr("NEU");
            int tw = font.width(text) + 6;
            // The badge sticks out 3 px past the button's right edge and 5 px above it.
            int bx = changelog.getX() + changelog.getWidth() - tw + 3, by = changelog.getY() - 5;
            float flash = 0.75f + 0.25f * Mth.sin(t * 3);
            Theme.round(g, bx, by, tw, 11, Theme.accent((int) (255 * flash)));
            // Dark or white text is chosen according to how light the accent colour is.
            g.text(font, text, bx + 3, by + 2, Theme.isLight(Theme.accent()) ? 0xFF16141A : 0xFFFFFFFF, false);
        }
    }

    /** Langsam steigende Funken. */
    private void embers(GuiGraphicsExtractor g, float t) {
        // Each ember is fixed by hashing three consecutive ints, so positions are deterministic
        // for a given t. y wraps within a span of height + 20, moving upward from height + 10.
        for (int i = 0; i < EMBERS; i++) {
            float seed = hash(i * 3 + 1), speed = 6 + hash(i * 3 + 2) * 18, phase = hash(i * 3 + 3);
            float span = height + 20;
            float y = height + 10 - ((t * speed + seed * span) % span);
            float x = phase * width + Mth.sin(t * (0.4f + seed) + i) * 6;
            // life is 1 at the bottom and falls towards 0 as the ember rises, so embers fade out
            // near the top.
            float life = 1 - (height + 10 - y) / span;
            int a = Mth.clamp((int) (life * (90 + 120 * hash(i * 3 + 2))), 0, 255);
            // The same hash that sets the speed also makes about a quarter of the embers 2 px in
            // size.
            int size = hash(i * 3 + 2) > .75f ? 2 : 1;
            // A 1 px halo at a fifth of the alpha is drawn before the core.
            g.fill((int) x - 1, (int) y - 1, (int) x + size + 1, (int) y + size + 1, Theme.accent(a / 5));
            g.fill((int) x, (int) y, (int) x + size, (int) y + size, Theme.accent(a));
        }
    }

    private static float hash(int n) {
        n = (n << 13) ^ n;
        // Java int overflow wraps during the multiplications. The mask clears the sign bit, and
        // dividing by 2^31 maps the result into [0, 1).
        return ((n * (n * n * 15731 + 789221) + 1376312589) & 0x7fffffff) / 2147483648f;
    }

    /**
     * Escape does not close the main menu.
     */
    @Override
    public boolean shouldCloseOnEsc() { return false; }

    @Override
    public boolean isPauseScreen() { return false; }
}
