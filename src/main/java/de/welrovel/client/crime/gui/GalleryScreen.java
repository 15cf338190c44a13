/*
 * Lists PNG screenshots and AVI clips from the game directory, newest first, and shows them as a
 * thumbnail grid, a clip list or a single full-size image view. Drawing the grid requests
 * thumbnails lazily. A two-thread pool decodes and downsamples each PNG, then hands the result to
 * the client thread, which registers it as a texture and records it in the shared maps. The
 * generation counter ties each async result to the moment it was requested, so results that arrive
 * after the view changed or the screen was removed are closed instead of registered. The open
 * index switches init, input handling and rendering between the grid and the full view.
 */
package de.welrovel.client.crime.gui;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.NativeImage;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.feature.Notify;
import de.welrovel.client.crime.gui.anim.Animated;
import de.welrovel.client.crime.gui.anim.ScreenMotion;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Items;

/**
 * Screenshot and clip gallery: thumbnails decoded off-thread, basic image actions.
 * Thumbnails are resampled from the on-disk PNGs with {@link NativeImage}.
 */
public class GalleryScreen extends Screen implements Animated {
    /**
     * TOP and BOTTOM bound the scissored, scrollable band; maxScroll, mouseClicked and the row
     * culling in drawGrid all use the same margins.
     */
    private static final int TOP = 40;
    private static final int BOTTOM = 34;
    /**
     * Caps both the downsampled thumbnail width and the per-column cell width, which is THUMB_W
     * plus GAP, so 200 px.
     */
    private static final int THUMB_W = 192;
    private static final int GAP = 8;

    /**
     * Static, so every GalleryScreen instance shares these two daemon threads, and pending decodes
     * do not keep the JVM alive.
     */
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "CrimeClient gallery");
        t.setDaemon(true);
        return t;
    });

    /** Remembered across opens. */
    private static boolean clipsTab;

    private final Screen parent;

    /**
     * Texture id plus pixel size; blitFit needs the size for aspect-correct scaling, and the
     * record serves for both thumbnails and the full image.
     */
    private record Thumb(Identifier id, int w, int h) {}

    /** Newest first. */
    private final List<Path> shots = new ArrayList<>();
    /** Newest first; these are .avi files opened with the system handler. */
    private final List<Path> clips = new ArrayList<>();
    /**
     * thumbs, loading and textures are changed only on the client thread: from rendering, input,
     * or callbacks posted with minecraft.execute; the worker threads only decode.
     */
    private final Map<Path, Thumb> thumbs = new HashMap<>();
    /**
     * drawGrid calls requestThumb every frame for a cell without a thumbnail, so this set stops a
     * second decode of the same path while one is pending.
     */
    private final Set<Path> loading = new HashSet<>();
    /**
     * Every id registered with the texture manager goes in here so that removed can release them
     * all.
     */
    private final Set<Identifier> textures = new HashSet<>();
    /**
     * Bumped by loadFull and removed; a loader result whose captured value no longer matches is
     * dropped on arrival.
     */
    private int generation;

    /**
     * scroll is the target offset; shown eases toward it and is what drawing and hit-testing
     * actually use.
     */
    private float scroll;
    private float shown;
    /** Shot index shown in the full view, or -1 for the grid. */
    private int open = -1;
    /**
     * full is the texture of the opened shot; fullImage keeps its pixels for copy and stays null
     * until loading finishes.
     */
    private Thumb full;
    private NativeImage fullImage;
    private final ScreenMotion motion = new ScreenMotion();

    @Override
    public ScreenMotion motion() {
        return motion;
    }

    @Override
    public boolean ghostContent() {
        return false;
    }

    public GalleryScreen(Screen parent) {
        super(Component.literal("Galerie"));
        this.parent = parent;
    }

    public static Path screenshotDir() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("screenshots");
    }

    public static Path clipDir() {
        return Minecraft.getInstance().gameDirectory.toPath().resolve("clips");
    }

    @Override
    protected void init() {
        // init runs again on every rebuildWidgets and resize, so the folders are scanned only
        // while both lists are empty, normally on the first open.
        if (shots.isEmpty() && clips.isEmpty()) {
            scan();
        }
        int cx = width / 2;
        // Full view: previous, copy, open folder, delete, back-to-grid and next buttons along the
        // bottom edge.
        if (open >= 0) {
            int y = height - 26;
            addRenderableWidget(new CrimeButton(cx - 196, y, 24, 20, "◀", false, () -> step(-1)));
            addRenderableWidget(new CrimeButton(cx - 168, y, 84, 20, "Kopieren", true, this::copy));
            addRenderableWidget(new CrimeButton(cx - 80, y, 84, 20, "Ordner öffnen", false,
                    () -> Blaze3D.openPath(screenshotDir())));
            addRenderableWidget(new CrimeButton(cx + 8, y, 76, 20, "Löschen", false, this::delete));
            addRenderableWidget(new CrimeButton(cx + 88, y, 80, 20, "Übersicht", false, this::closeView));
            addRenderableWidget(new CrimeButton(cx + 172, y, 24, 20, "▶", false, () -> step(1)));
            return;
        }
        addRenderableWidget(new CrimeButton(cx - 102, 16, 100, 16,
                Lang.tr("Screenshots") + " (" + shots.size() + ")", !clipsTab, () -> tab(false)));
        addRenderableWidget(new CrimeButton(cx + 2, 16, 100, 16,
                Lang.tr("Clips") + " (" + clips.size() + ")", clipsTab, () -> tab(true)));
        addRenderableWidget(new CrimeButton(cx - 124, height - 26, 120, 20, "Ordner öffnen", false,
                () -> Blaze3D.openPath(dirFor(clipsTab ? clipDir() : screenshotDir()))));
        addRenderableWidget(new CrimeButton(cx + 4, height - 26, 120, 20, "Zurück", false, this::onClose));
        // maxScroll depends on width and height, so a resize can leave scroll past the new end;
        // clamping here corrects it.
        scroll = Mth.clamp(scroll, 0, maxScroll());
    }

    /**
     * Creates the folder so openPath has something to open; a creation failure is ignored and the
     * path is still returned.
     */
    private static Path dirFor(Path dir) {
        try {
            Files.createDirectories(dir);
        } catch (IOException ignored) {}
        return dir;
    }

    /**
     * Switching tabs resets both scroll and its eased copy so the new list starts at the top
     * without animating.
     */
    private void tab(boolean toClips) {
        clipsTab = toClips;
        shown = 0;
        scroll = 0;
        rebuildWidgets();
    }

    private void scan() {
        shots.clear();
        clips.clear();
        shots.addAll(files(screenshotDir(), ".png"));
        clips.addAll(files(clipDir(), ".avi"));
    }

    private static List<Path> files(Path dir, String ext) {
        List<Path> out = new ArrayList<>();
        // A missing directory makes Files.list throw; the IOException is swallowed and an empty
        // list results.
        try (Stream<Path> s = Files.list(dir)) {
            // The name is lower-cased before the suffix test, so FOO.PNG matches the ".png"
            // extension too.
            s.filter(p -> p.getFileName().toString().toLowerCase().endsWith(ext) && Files.isRegularFile(p))
                    .forEach(out::add);
        } catch (IOException ignored) {}
        out.sort(Comparator.comparing(GalleryScreen::modified).reversed());
        return out;
    }

    /**
     * An unreadable timestamp becomes 0, which sorts the file last in the newest-first order.
     */
    private static long modified(Path p) {
        try {
            return Files.getLastModifiedTime(p).toMillis();
        } catch (IOException e) {
            return 0L;
        }
    }

    private int columns() {
        // Each column is budgeted at 152 px; at width 854 this gives (830 + 8) / 152 = 5 columns,
        // and never fewer than 1.
        return Math.max(1, (width - 24 + GAP) / 152);
    }

    private int cellW() {
        int c = columns();
        // Width at 854: min(830, 5 * 200) = 830, minus 4 gaps of 8 = 798, divided by 5 = 159 px.
        return (Math.min(width - 24, c * (THUMB_W + GAP)) - (c - 1) * GAP) / c;
    }

    private int cellH() {
        // A 16:9 image area plus a 12 px caption strip: 159 * 9 / 16 + 12 = 101.
        return cellW() * 9 / 16 + 12;
    }

    private int gridX() {
        int c = columns();
        // Centers the grid: at width 854, (854 - (5 * 159 + 32)) / 2 = 13.
        return (width - (c * cellW() + (c - 1) * GAP)) / 2;
    }

    private int contentH() {
        // Each clip row is 20 px tall with a 2 px gap, matching the step in drawClips and the
        // division in mouseClicked.
        if (clipsTab) return clips.size() * 22;
        int rows = (shots.size() + columns() - 1) / columns();
        return rows * (cellH() + GAP);
    }

    private int maxScroll() {
        return Math.max(0, contentH() - (height - TOP - BOTTOM));
    }

    private void requestThumb(Path p) {
        // loading.add returns false when the path is already pending, which ends the call as well.
        if (thumbs.containsKey(p) || !loading.add(p)) return;
        // Captured so the callback can tell whether loadFull or removed ran while this decode was
        // in flight.
        int gen = generation;
        LOADER.execute(() -> {
            NativeImage small = null;
            try (InputStream in = Files.newInputStream(p);
                 NativeImage src = NativeImage.read(in)) {
                int sw = src.getWidth();
                int sh = src.getHeight();
                int tw = Math.min(THUMB_W, sw);
                // Scales height by the same ratio: a 1920 x 1080 shot gives tw 192 and th 1080 *
                // 192 / 1920 = 108.
                int th = Math.max(1, sh * tw / sw);
                small = new NativeImage(tw, th, false);
                for (int y = 0; y < th; y++) {
                    for (int x = 0; x < tw; x++) {
                        // Each target pixel averages the source block it covers; for 1920 to 192
                        // that block is 10 x 10 starting at x * 10.
                        small.setPixel(x, y, average(src, x * sw / tw, y * sh / th, Math.max(1, sw / tw), Math.max(1, sh / th)));
                    }
                }
            } catch (Exception e) {
                WelroVelClient.LOGGER.warn("Could not read screenshot {}", p, e);
            }
            NativeImage done = small;
            minecraft.execute(() -> {
                // Stale or failed results are closed and the path leaves loading, so the next
                // frame can request it again.
                if (gen != generation || done == null) {
                    if (done != null) done.close();
                    loading.remove(p);
                    return;
                }
                /* The generation suffix keeps ids from earlier loads apart. */
                Identifier id = Identifier.fromNamespaceAndPath("welrovel",
                        "gallery/" + Integer.toHexString(p.hashCode()) + "_" + gen);
                // The DynamicTexture takes the downsampled image; thumbs then records its size for
                // blitFit.
                minecraft.getTextureManager().register(id, new DynamicTexture(
                        () -> "CrimeClient gallery " + p.getFileName(), done));
                textures.add(id);
                thumbs.put(p, new Thumb(id, done.getWidth(), done.getHeight()));
                loading.remove(p);
            });
        });
    }

    /** Box filter over a sparse grid of samples inside the source block. */
    private static int average(NativeImage src, int x0, int y0, int bw, int bh) {
        int r = 0, g = 0, b = 0, n = 0;
        // Samples about every third pixel of the block: a 10 px block uses step 3, reading offsets
        // 0, 3, 6 and 9, so 16 samples per 10 x 10 block.
        int sx = Math.max(1, bw / 3);
        int sy = Math.max(1, bh / 3);
        for (int y = y0; y < Math.min(src.getHeight(), y0 + bh); y += sy) {
            for (int x = x0; x < Math.min(src.getWidth(), x0 + bw); x += sx) {
                int c = src.getPixel(x, y);
                r += c >> 16 & 0xFF;
                g += c >> 8 & 0xFF;
                b += c & 0xFF;
                n++;
            }
        }
        n = Math.max(1, n);
        // Division binds before the shift, so each channel average is placed at its byte; alpha is
        // forced opaque whatever the source held.
        return 0xFF000000 | (r / n << 16) | (g / n << 8) | (b / n);
    }

    private void openView(int index) {
        open = index;
        loadFull();
        rebuildWidgets();
    }

    private void closeView() {
        open = -1;
        dropFull();
        rebuildWidgets();
    }

    private void step(int d) {
        if (shots.isEmpty()) return;
        // Wraps in both directions: from index 0 with d = -1 and 5 shots, floorMod gives 4.
        open = Math.floorMod(open + d, shots.size());
        loadFull();
    }

    private void loadFull() {
        dropFull();
        Path p = shots.get(open);
        // Incrementing here also invalidates thumbnail decodes still in flight; their paths leave
        // loading on arrival and are requested again later.
        int gen = ++generation;
        LOADER.execute(() -> {
            try (InputStream in = Files.newInputStream(p)) {
                NativeImage image = NativeImage.read(in);
                minecraft.execute(() -> {
                    // Also drops the image when the view was closed back to the grid before
                    // decoding finished.
                    if (gen != generation || open < 0) {
                        image.close();
                        return;
                    }
                    Identifier id = Identifier.fromNamespaceAndPath("welrovel", "gallery/full_" + gen);
                    minecraft.getTextureManager().register(id,
                            new DynamicTexture(() -> "CrimeClient gallery full", image));
                    textures.add(id);
                    full = new Thumb(id, image.getWidth(), image.getHeight());
                    fullImage = image;
                });
            } catch (Exception e) {
                WelroVelClient.LOGGER.warn("Could not read screenshot {}", p, e);
            }
        });
    }

    private void dropFull() {
        if (full != null) {
            // Releases the previous full texture right away, so only one full-size image is
            // registered at a time.
            minecraft.getTextureManager().release(full.id());
            textures.remove(full.id());
        }
        full = null;
        fullImage = null;
    }

    private void copy() {
        if (open < 0) return;
        // Copies pixels only once the full image has loaded; until then, or if the image copy
        // fails, the file path goes to the clipboard.
        if (fullImage != null && ImageClipboard.copy(fullImage)) {
            Notify.show(Lang.tr("Kopiert"), Lang.tr("Bild in der Zwischenablage"), Items.PAINTING, 0);
        } else {
            minecraft.keyboardHandler.setClipboard(shots.get(open).toAbsolutePath().toString());
            Notify.show(Lang.tr("Kopiert"), Lang.tr("Dateipfad in der Zwischenablage"), Items.PAINTING, 0);
        }
    }

    private void delete() {
        if (open < 0) return;
        Path p = shots.get(open);
        try {
            /* Move into .papierkorb instead of deleting. */
            Path bin = screenshotDir().resolve(".papierkorb");
            Files.createDirectories(bin);
            // A shot with the same name already in .papierkorb is overwritten; on failure nothing
            // in the lists changes.
            Files.move(p, bin.resolve(p.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            WelroVelClient.LOGGER.warn("Could not move screenshot {}", p, e);
            return;
        }
        Thumb t = thumbs.remove(p);
        if (t != null) {
            minecraft.getTextureManager().release(t.id());
            textures.remove(t.id());
        }
        // After removal the same index points at the next older shot; clamping handles deleting
        // the last one.
        shots.remove(open);
        Notify.show(Lang.tr("Gelöscht"), Lang.tr("Liegt im Ordner .papierkorb"), Items.LAVA_BUCKET, 0xFFFF5555);
        if (shots.isEmpty()) {
            closeView();
        } else {
            open = Math.min(open, shots.size() - 1);
            loadFull();
        }
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (open >= 0) {
            // In the full view these four key codes map to close, delete, next and previous; any
            // other key falls through to the default handling.
            switch (event.key()) {
                case 41 -> { closeView(); return true; }
                case 76 -> { delete(); return true; }
                case 79 -> { step(1); return true; }
                case 80 -> { step(-1); return true; }
                default -> {}
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (open >= 0) {
            // Scrolling up goes to the previous (newer) shot, down to the next.
            step(scrollY > 0 ? -1 : 1);
            return true;
        }
        // 30 px per wheel notch, clamped to the scrollable range.
        scroll = Mth.clamp(scroll - (float) scrollY * 30, 0, maxScroll());
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Buttons take the click first; clicks in the header, the footer or the full view are not
        // treated as grid hits.
        if (super.mouseClicked(event, doubleClick)) return true;
        if (open >= 0 || event.y() < TOP || event.y() > height - BOTTOM) {
            return false;
        }
        // Must match the top used in drawGrid and drawClips, including the eased offset, or clicks
        // would hit the wrong cell.
        int top = TOP + 4 - Math.round(shown);
        if (clipsTab) {
            int i = (int) Math.floor((event.y() - top) / 22.0);
            if (i >= 0 && i < clips.size()) {
                Blaze3D.openPath(clips.get(i));
                return true;
            }
            return false;
        }
        int cw = cellW();
        int ch = cellH();
        int cols = columns();
        int gx = gridX();
        // Floor division by the cell pitch gives the column; the following check rejects clicks in
        // the gap to the right of a cell.
        int col = (int) Math.floor((event.x() - gx) / (cw + GAP));
        int row = (int) Math.floor((event.y() - top) / (ch + GAP));
        if (col < 0 || col >= cols || row < 0 || event.x() - gx - col * (cw + GAP) >= cw) {
            return false;
        }
        int i = row * cols + col;
        // A click in an empty slot of the last row gives an index past the list and is ignored.
        if (i < shots.size()) {
            openView(i);
            return true;
        }
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        MenuStyle.background(g, 0, 0, width, height);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        if (open >= 0) {
            drawView(g);
            super.extractRenderState(g, mouseX, mouseY, partialTick);
            return;
        }
        // Moves shown 35% of the way to scroll each frame and snaps once it is within half a
        // pixel.
        shown += (scroll - shown) * 0.35f;
        if (Math.abs(scroll - shown) < 0.5f) shown = scroll;
        g.centeredText(font, Lang.tr("Galerie"), width / 2, 4, 0xFFF2F0F5);
        // Clips grid and list to the band between the header and the footer buttons.
        g.enableScissor(0, TOP, width, height - BOTTOM);
        if (clipsTab) {
            drawClips(g, mouseX, mouseY);
        } else {
            drawGrid(g, mouseX, mouseY);
        }
        g.disableScissor();
        super.extractRenderState(g, mouseX, mouseY, partialTick);
    }

    private void drawGrid(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (shots.isEmpty()) {
            g.centeredText(font, Lang.tr("Noch keine Screenshots (F2)"), width / 2, TOP + 20, 0xFF8E8A96);
            return;
        }
        int cw = cellW();
        int ch = cellH();
        int cols = columns();
        int gx = gridX();
        int top = TOP + 4 - Math.round(shown);
        for (int i = 0; i < shots.size(); i++) {
            int x = gx + i % cols * (cw + GAP);
            int y = top + i / cols * (ch + GAP);
            // Cells wholly outside the visible band are skipped, so their thumbnails are not
            // requested until scrolled into view.
            if (y + ch < TOP || y > height - BOTTOM) continue;
            Path p = shots.get(i);
            boolean hover = mouseX >= x && mouseX < x + cw && mouseY >= y && mouseY < y + ch
                    && mouseY >= TOP && mouseY < height - BOTTOM;
            int ih = ch - 12;
            Theme.round(g, x - 1, y - 1, cw + 2, ch + 2, hover ? Theme.accent(0xC0) : 0x40FFFFFF);
            g.fill(x, y, x + cw, y + ih, 0xFF101014);
            Thumb t = thumbs.get(p);
            if (t == null) {
                requestThumb(p);
                g.centeredText(font, "…", x + cw / 2, y + ih / 2 - 4, 0xFF8E8A96);
            } else {
                blitFit(g, t, x, y, cw, ih);
            }
            g.fill(x, y + ih, x + cw, y + ch, 0xD0141217);
            // The extension is stripped and the name trimmed to fit the cell width minus padding.
            String name = font.plainSubstrByWidth(p.getFileName().toString().replace(".png", ""), cw - 6);
            g.text(font, name, x + 3, y + ih + 2, hover ? 0xFFF2F0F5 : 0xFF8E8A96, false);
        }
    }

    private void drawClips(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (clips.isEmpty()) {
            g.centeredText(font, Lang.tr("Noch keine Clips (Modul „Replay-Clips“, Taste F8)"),
                    width / 2, TOP + 20, 0xFF8E8A96);
            return;
        }
        int w = Math.min(360, width - 24);
        int x = (width - w) / 2;
        int y = TOP + 4 - Math.round(shown);
        // Formats the modification time in the default time zone.
        SimpleDateFormat fmt = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        for (Path p : clips) {
            boolean hover = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + 20;
            Theme.round(g, x, y, w, 20, hover ? 0xC0242030 : 0xA0141217);
            g.fill(x + 4, y + 6, x + 6, y + 14, Theme.accentAt(x + y, 0xFF));
            g.text(font, fmt.format(new Date(modified(p))), x + 12, y + 6, 0xFFF2F0F5, false);
            String size;
            try {
                // Size in mebibytes (1048576 bytes); an unreadable size leaves the field blank.
                size = String.format("%.1f MB", Files.size(p) / 1048576.0);
            } catch (IOException e) {
                size = "";
            }
            g.text(font, size, x + w - 8 - font.width(size), y + 6, 0xFF8E8A96, false);
            y += 22;
        }
    }

    private void drawView(GuiGraphicsExtractor g) {
        Path p = shots.get(open);
        g.centeredText(font, p.getFileName().toString() + "  ·  " + (open + 1) + " / " + shots.size(),
                width / 2, 10, 0xFFF2F0F5);
        int x = 12;
        int y = TOP - 16;
        int w = width - 24;
        // The image area fills from just below the title to the footer, with 12 px side margins.
        int h = height - y - BOTTOM;
        if (full != null) {
            blitFit(g, full, x, y, w, h);
        } else {
            // While the full image loads, the thumbnail is stretched into the area as a
            // placeholder under the loading text.
            Thumb t = thumbs.get(p);
            if (t != null) {
                blitFit(g, t, x, y, w, h);
            }
            g.centeredText(font, Lang.tr("Wird geladen…"), width / 2, y + h / 2, 0xFF8E8A96);
        }
    }

    private static void blitFit(GuiGraphicsExtractor g, Thumb t, int x, int y, int w, int h) {
        // Scales to fit inside the box and centers it: a 192 x 108 thumb in 159 x 89 gives s =
        // min(0.828, 0.824), drawn 158 x 89.
        float s = Math.min(w / (float) t.w(), h / (float) t.h());
        int dw = Math.max(1, Math.round(t.w() * s));
        int dh = Math.max(1, Math.round(t.h() * s));
        g.blit(RenderPipelines.GUI_TEXTURED, t.id(), x + (w - dw) / 2, y + (h - dh) / 2,
                0, 0, dw, dh, t.w(), t.h(), t.w(), t.h(), 0xFFFFFFFF);
    }

    @Override
    public void removed() {
        // Bumping generation first makes every callback still pending discard its image instead of
        // registering a texture nobody would release.
        generation++;
        for (Identifier id : textures) {
            minecraft.getTextureManager().release(id);
        }
        textures.clear();
        thumbs.clear();
        loading.clear();
        full = null;
        fullImage = null;
        super.removed();
    }

    @Override
    public void onClose() {
        // Closing from the full view returns to the grid; only a close from the grid goes back to
        // the parent screen.
        if (open >= 0) {
            closeView();
            return;
        }
        minecraft.gui.setScreen(parent);
    }
}
