/*
 * Shows every skin file that CustomSkins.list() returns as a scrollable grid of cards and previews
 * the selected one as a flat layout of its front faces, or the live player when nothing is
 * selected. scan() reads each file, registers one preview texture per path in loaded and fills
 * entries; select() copies the entry's arm width into slim and rebuilds the widgets so the toggle
 * label follows. wear() captures slim before the asynchronous upload and applies the result on the
 * client thread, with busy blocking a second upload meanwhile. removed() releases every registered
 * texture and empties entries, so the next init() scans again.
 */
package de.welrovel.client.gui;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.NativeImage;

import de.welrovel.client.cosmetic.CustomSkins;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.CrimeButton;
import de.welrovel.client.crime.gui.MenuStyle;
import de.welrovel.client.crime.gui.Theme;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The skin wardrobe: your Mojang skin with the classic/slim toggle, plus every
 * PNG in the skins folder. Click to preview, equip to upload. Skins you drop
 * onto the window land in that folder, so it doubles as a drag target.
 */
public class SkinScreen extends Screen {

    /**
     * One card: the source file, its registered preview texture and the arm width
     * CustomSkins.looksSlim reported at scan time.
     */
    private record Entry(Path file, Identifier texture, boolean slim) {}

    private final Screen parent;

    /**
     * Card i sits at row i / columns(), column i % columns(); selected indexes into this list.
     */
    private final List<Entry> entries = new ArrayList<>();
    /** Registered textures, by file: dropping a file must invalidate its id. */
    private final Map<Path, Identifier> loaded = new HashMap<>();
    /**
     * -1 means nothing selected; the preview then shows the live player instead.
     */
    private int selected = -1;
    /**
     * Arm width used for the large preview and stored with an upload; select() overwrites it, the
     * toggle button flips it.
     */
    private boolean slim;
    /**
     * True from the start of an upload until its completion callback runs.
     */
    private boolean busy;

    /**
     * Drawn at the bottom only while non-empty.
     */
    private String status = "";
    private int statusColor = 0xFF8E8A96;

    // Only the skin grid scrolls; the preview and the buttons stay put
    private float scroll;

    public SkinScreen(Screen parent) {
        super(Component.literal("Skin"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // init() runs again on every rebuildWidgets() and resize, so this check keeps those from
        // rescanning; entries is empty on first open and after removed().
        if (entries.isEmpty()) {
            scan();
        }

        // The button row is 400 px wide and centered: 92+4+92+4+92+4+52+4+56 = 400.
        int bx = width / 2 - 200;
        int y = height - 26;
        // The label is fixed when the button is built, which is why the toggle calls
        // rebuildWidgets().
        addRenderableWidget(new CrimeButton(bx, y, 92, 20,
                slim ? "Arme: Schmal" : "Arme: Klassisch", false, () -> {
            slim = !slim;
            rebuildWidgets();
        }));
        addRenderableWidget(new CrimeButton(bx + 96, y, 92, 20, "Anziehen",
                true, this::wear));
        addRenderableWidget(new CrimeButton(bx + 192, y, 92, 20, "Original-Skin",
                false, () -> {
            CustomSkins.setOwn(null);
            setStatus(Lang.tr("Du trägst wieder deinen Mojang-Skin."),
                    0xFF5BE37D);
        }));
        addRenderableWidget(new CrimeButton(bx + 288, y, 52, 20, "Ordner",
                false, () -> {
            // A failure to create the folder is ignored and opening is still attempted.
            try {
                Files.createDirectories(CustomSkins.DIR);
            } catch (IOException ignored) {}
            Blaze3D.openPath(CustomSkins.DIR);
        }));
        addRenderableWidget(new CrimeButton(bx + 344, y, 56, 20, "Zurück",
                false, this::onClose));
    }

    private void scan() {
        entries.clear();
        for (Path p : CustomSkins.list()) {
            // Paths already in loaded reuse their texture; only new paths are read and registered.
            Identifier id = loaded.get(p);
            if (id == null) {
                try {
                    NativeImage image = NativeImage.read(CustomSkins.prepare(p));
                    // The id comes from the path's hash in hex, e.g. a hash of 255 gives
                    // "skin_preview/ff".
                    id = Identifier.fromNamespaceAndPath("welrovel",
                            "skin_preview/" + Integer.toHexString(p.hashCode()));
                    minecraft.getTextureManager().register(id,
                            new DynamicTexture(() -> "CrimeClient skin preview", image));
                    loaded.put(p, id);
                } catch (IOException ignored) {
                    // Nothing is cached for a failed file, so the next scan tries it again.
                    continue;  // unreadable or not a skin: leave it out
                }
            }
            entries.add(new Entry(p, id, CustomSkins.looksSlim(p)));
        }
    }

    private void select(int i) {
        // Taking the entry's arm width makes the preview match the file; a later toggle overrides
        // it until the next select.
        selected = i;
        slim = entries.get(i).slim();
        rebuildWidgets();
    }

    private void wear() {
        if (busy) {
            return;
        }
        // wear() needs a selected card; the upload always uses the selected file, never the Mojang
        // skin.
        if (selected < 0) {
            setStatus(Lang.tr("Wähle zuerst einen Skin."), 0xFFFFC23D);
            return;
        }
        byte[] png;
        try {
            // The file is prepared again here so a file changed or removed since scanning is
            // caught before uploading.
            png = CustomSkins.prepare(entries.get(selected).file());
        } catch (IOException e) {
            setStatus(Lang.tr("Kein Skin (64x64 oder 64x32 PNG)"),
                    0xFFFF6A6A);
            return;
        }
        busy = true;
        // Captured now, so toggling the arms while the upload runs does not change what is stored.
        boolean arms = slim;
        setStatus(Lang.tr("Wird hochgeladen …"), 0xFF8E8A96);

        CustomSkins.upload(png).whenComplete((hash, error) ->
                Minecraft.getInstance().execute(() -> {
                    busy = false;
                    if (error != null) {
                        // The future may deliver the error wrapped; the inner cause's message is
                        // shown when there is one, and String.valueOf prints a null message as
                        // "null".
                        Throwable cause = error.getCause() != null
                                ? error.getCause() : error;
                        setStatus(Lang.tr("Fehlgeschlagen") + ": "
                                + Lang.tr(String.valueOf(cause.getMessage())),
                                0xFFFF6A6A);
                        return;
                    }
                    // Only a successful upload records the returned hash together with the
                    // captured arm width.
                    CustomSkins.setOwn(new CustomSkins.Choice(hash, arms));
                    setStatus(Lang.tr("Angezogen! Alle mit CrimeClient sehen jetzt deinen Skin."),
                            0xFF5BE37D);
                }));
    }

    private void setStatus(String text, int color) {
        status = text;
        statusColor = color;
    }

    /** Skins dropped onto the window: copy the first PNG into the folder and preview it. */
    @Override
    public void onFilesDrop(List<Path> files) {
        // Only the first .png is handled: the return at the end of the body leaves after it
        // whether it succeeded or failed; other files are skipped.
        for (Path file : files) {
            if (!file.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".png")) {
                continue;
            }
            try {
                // prepare throws for anything that is not a skin before anything is copied, so
                // rejected files never reach the folder.
                CustomSkins.prepare(file);  // not a skin: keep the folder clean
                Files.createDirectories(CustomSkins.DIR);
                // Copy, leaving the original in place
                Path target = CustomSkins.DIR.resolve(file.getFileName());
                // A skin with the same file name in the folder is overwritten.
                Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
                // Without this, scan() would reuse the cached texture of the overwritten file and
                // show the old preview.
                loaded.remove(target);  // the same name may already have a texture
                scan();
                // If the copied file does not come back from the scan, nothing gets selected.
                for (int i = 0; i < entries.size(); i++) {
                    if (entries.get(i).file().equals(target)) {
                        select(i);
                    }
                }
                setStatus(Lang.tr("Skin hinzugefügt"), 0xFF5BE37D);
            } catch (IOException e) {
                setStatus(Lang.tr("Kein Skin (64x64 oder 64x32 PNG)"),
                        0xFFFF6A6A);
            }
            return;
        }
    }

    private static final int CARD_W = 52;
    private static final int CARD_H = 84;
    private static final int GAP = 6;

    /**
     * The preview panel spans 12 to 12+pw, so the grid starts 12 px after it.
     */
    private int gridX() {
        return previewW() + 24;
    }

    private int previewW() {
        // A quarter of the width, at least 90; width 480 gives 120.
        return Math.max(90, width / 4);
    }

    private int columns() {
        // One GAP is added back because the last card has no gap after it; width 480 gives gridX
        // 144 and (480-144-12+6)/58 = 5 columns.
        return Math.max(1, (width - gridX() - 12 + GAP) / (CARD_W + GAP));
    }

    private int maxScroll() {
        int rows = (entries.size() + columns() - 1) / columns();
        // Visible grid height is height-80 (40 px top and bottom); 12 entries in 5 columns make 3
        // rows of 90 = 270, so height 300 allows 270-220 = 50 px of scroll.
        return Math.max(0, rows * (CARD_H + GAP) - (height - 40 - 40));
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        // Each wheel notch moves 20 px; scrolling up (positive scrollY) lowers scroll, clamped to
        // 0..maxScroll().
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (float) scrollY * 20));
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;  // the buttons get first claim
        }
        int cols = columns();
        double x = event.x();
        // floor keeps clicks left of the grid negative: 10 px left gives -10/58 = -0.17, floor -1,
        // while a plain cast would give column 0.
        int col = (int) Math.floor((x - gridX()) / (CARD_W + GAP));
        // Cells include the gap, so a click in the gap after a card still selects that card.
        int row = (int) Math.floor((event.y() - 40 + scroll) / (CARD_H + GAP));
        // The 40..height-40 band matches the hover test, so clicks on clipped card parts are
        // ignored.
        if (event.y() < 40 || event.y() >= height - 40 || col < 0 || col >= cols || row < 0) {
            return false;
        }
        int i = row * cols + col;
        // Catches cells past the end of a partly filled last row.
        if (i >= entries.size()) {
            return false;
        }
        select(i);
        return true;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        MenuStyle.background(g, 0, 0, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g,
                                   int mouseX, int mouseY, float a) {
        g.centeredText(font, Lang.tr("Skin wechseln"), width / 2, 10, 0xFFF2F0F5);
        g.fill(width / 2 - 24, 21, width / 2 + 24, 22, Theme.accent(0xC0));

        int pw = previewW();
        Theme.round(g, 12, 40, pw, height - 80, 0xB0141217);

        if (selected >= 0) {
            Entry e = entries.get(selected);
            // The flat figure is 16x32 skin pixels; pw 120 and height 300 give min(6, 5) = 5,
            // never below 2.
            int s = Math.max(2, Math.min((pw - 16) / 16, (height - 110) / 32));
            int fx = 12 + (pw - 16 * s) / 2;
            drawFlat(g, e.texture(), slim, fx, 50, s);
            // The name sits 6 px below the figure, which ends at 50+32*s.
            g.centeredText(font, font.plainSubstrByWidth(name(e.file()), pw - 8),
                    12 + pw / 2, 56 + 32 * s, 0xFFF2F0F5);
        } else if (minecraft.player != null) {
            // The real, live player in their own skin
            drawPlayer(g, 14, 44, 10 + pw, height - 44,
                    Math.min(pw / 2, (height - 90) / 3), minecraft.player);
            g.centeredText(font, Lang.tr(CustomSkins.own() != null
                            ? "Dein CrimeClient-Skin" : "Dein Mojang-Skin"),
                    12 + pw / 2, height - 54, 0xFF8E8A96);
        }

        int gx = gridX();
        int cols = columns();
        // Cards scrolled past the top or bottom are clipped to this band.
        g.enableScissor(gx - 2, 38, width, height - 38);
        if (entries.isEmpty()) {
            int cx = (gx + width) / 2;
            g.centeredText(font, Lang.tr("Noch keine Skins."), cx, 60, 0xFFF2F0F5);
            g.centeredText(font, Lang.tr("Zieh eine Skin-PNG in dieses Fenster"), cx, 74, 0xFF8E8A96);
            g.centeredText(font, Lang.tr("oder leg sie in den Ordner (Knopf \u201eOrdner\u201c)."), cx, 86, 0xFF8E8A96);
        }
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            int x = gx + i % cols * (CARD_W + GAP);
            int y = 40 + i / cols * (CARD_H + GAP) - Math.round(scroll);
            // Cards wholly outside the visible band are not drawn at all.
            if (y + CARD_H < 38 || y > height - 38) {
                continue;
            }
            // The band check stops clipped, invisible card parts from showing hover.
            boolean hover = mouseX >= x && mouseX < x + CARD_W && mouseY >= y && mouseY < y + CARD_H
                    && mouseY >= 40 && mouseY < height - 40;
            int border = i == selected ? Theme.accent(0xFF) : hover ? Theme.accent(0x90) : 0x30FFFFFF;
            // The border is drawn one pixel larger behind the card so it shows as a frame.
            Theme.round(g, x - 1, y - 1, CARD_W + 2, CARD_H + 2, border);
            Theme.round(g, x, y, CARD_W, CARD_H, 0xE0141217);
            // At scale 2 the figure is 32 px wide, centered with (52-32)/2 = 10 px each side.
            drawFlat(g, e.texture(), e.slim(), x + (CARD_W - 32) / 2, y + 4, 2);
            g.centeredText(font, font.plainSubstrByWidth(name(e.file()), CARD_W - 4),
                    x + CARD_W / 2, y + CARD_H - 11, hover ? 0xFFF2F0F5 : 0xFF8E8A96);
        }
        g.disableScissor();

        if (!status.isEmpty()) {
            g.centeredText(font, status, width / 2, height - 38, statusColor);
        }
        // Widgets are drawn last so the buttons sit above the grid and status.
        super.extractRenderState(g, mouseX, mouseY, a);
    }

    private static String name(java.nio.file.Path p) {
        // Strips a trailing .png in any case: "Steve.PNG" becomes "Steve".
        return p.getFileName().toString().replaceAll("(?i)\\.png$", "");
    }

    /** The skin's front faces laid out flat: head, torso, arms and legs. */
    private static void drawFlat(GuiGraphicsExtractor g, Identifier tex, boolean slim, int x, int y, int s) {
        int aw = slim ? 3 : 4;  // classic arms are 4 px wide, slim 3
        // {dx, dy, w, h, baseU, baseV, overlayU, overlayV} in skin pixels
        int[][] parts = {
                {4, 0, 8, 8, 8, 8, 40, 8},          // head
                {4, 8, 8, 12, 20, 20, 20, 36},       // torso
                {4 - aw, 8, aw, 12, 44, 20, 44, 36}, // arm
                {12, 8, aw, 12, 36, 52, 52, 52},     // other arm
                {4, 20, 4, 12, 4, 20, 4, 36},        // leg
                {8, 20, 4, 12, 20, 52, 4, 52},       // other leg
        };
        // The overlay is drawn second so it covers the base; the sheet is always addressed as
        // 64x64.
        for (int layer = 0; layer < 2; layer++) {  // base layer, then the overlay
            for (int[] p : parts) {
                int u = layer == 0 ? p[4] : p[6];
                int v = layer == 0 ? p[5] : p[7];
                // Each part is stretched from its w×h skin region to w*s×h*s screen pixels.
                g.blit(RenderPipelines.GUI_TEXTURED, tex, x + p[0] * s, y + p[1] * s, u, v,
                        p[2] * s, p[3] * s, p[2], p[3], 64, 64, 0xFFFFFFFF);
            }
        }
    }

    /**
     * Draws the given entity, turned around and without name tag or shadow,
     * inside the box.
     */
    private static void drawPlayer(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1,
                                   int size, LivingEntity entity) {
        EntityRenderer<? super LivingEntity, ?> renderer = Minecraft.getInstance()
                .getEntityRenderDispatcher().getRenderer(entity);
        EntityRenderState state = renderer.createRenderState(entity, 1.0F);
        // Shadow, outline, name tag and score are removed so only the figure is drawn.
        state.shadowPieces.clear();
        state.outlineColor = 0;
        state.nameTag = null;
        state.scoreText = null;
        if (state instanceof LivingEntityRenderState living) {
            living.bodyRot = 200.0F;  // turned half around: the front of the skin
            living.yRot = 0.0F;
            living.xRot = 0.0F;
            // Undo the entity's scale so the figure is drawn at size 1
            living.boundingBoxWidth /= living.scale;
            living.boundingBoxHeight /= living.scale;
            living.scale = 1.0F;
        }
        // A half turn about Z; the second, empty quaternion passes no extra rotation.
        Quaternionf rotation = new Quaternionf().rotateZ(Mth.PI);
        // Lifts the figure by half its box height plus 0.0625, using the unscaled height set
        // above.
        Vector3f translation = new Vector3f(0, state.boundingBoxHeight / 2f + 0.0625f, 0);
        g.entity(state, size, translation, rotation, new Quaternionf(), x0, y0, x1, y1);
    }

    @Override
    public void removed() {
        // Releases every texture scan() registered; clearing entries makes the next init() rescan,
        // and resetting selected keeps it from pointing into the empty list.
        for (Identifier id : loaded.values()) {
            minecraft.getTextureManager().release(id);
        }
        loaded.clear();
        entries.clear();
        selected = -1;
        super.removed();
    }

    @Override
    public void onClose() {
        // Returns to the screen that opened this one.
        minecraft.gui.setScreen(parent);
    }
}
