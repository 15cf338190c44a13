/*
 * Lets the player choose an image, preview it and upload it as their own cape, then wear or take
 * off that cape. Button actions, the file picker and the upload callback all change the same
 * fields: pending holds the prepared image bytes, pendingTexture holds its preview, and status
 * holds the message line. The busy flag keeps a second picker or upload from starting. Work that
 * finishes on the picker thread or in the upload future is handed back through Minecraft.execute,
 * so these fields are only changed on the client thread. FilePicker starts a platform tool as a
 * separate process and reads the chosen path from its output.
 */
package de.welrovel.client.gui;

import de.welrovel.client.CosmeticsConfig;
import de.welrovel.client.cosmetic.CustomCapes;
import de.welrovel.client.cosmetic.Slot;
import de.welrovel.client.crime.Lang;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;

/**
 * Upload an own cape: pick an image or drop it on the window, preview it, upload it.
 * Once uploaded, it is set as the worn cape. Drawn and clicked by hand.
 *
 * The file picker blocks until it is closed, so it runs on its own thread and hands the
 * chosen path back to the render thread.
 */
public class CustomCapeScreen extends Screen {

    /**
     * Size of the centered panel; init and extractRenderState both work out the panel's top-left
     * corner from it, so the buttons and the drawing stay aligned.
     */
    private static final int W = 320, H = 200;

    /**
     * One hand-drawn button, 20 pixels high; a primary button is drawn in the accent color and
     * looks disabled while nothing is prepared.
     */
    private record Action(String label, int x, int y, int w, boolean primary, Runnable run) {}

    private final Screen parent;
    private final List<Action> actions = new ArrayList<>();
    /**
     * Image bytes returned by CustomCapes.prepare; non-null means a preview is waiting to be
     * uploaded. They are cleared after a successful upload or a failed load.
     */
    private byte[] pending;
    private Identifier pendingTexture;
    private String status = "";
    private int statusColor = 0xFFA49DC4;
    /** A file picker or an upload is running, so neither is started twice. */
    private boolean busy;

    public CustomCapeScreen(Screen parent) {
        super(Component.literal("Eigener Umhang"));
        this.parent = parent;
    }

    /** Opens with a file that was dropped on the game window. */
    public CustomCapeScreen(Screen parent, Path file) {
        this(parent);
        // Loading in the constructor only sets fields; the buttons are built later, in init.
        load(file);
    }

    @Override
    protected void init() {
        // init runs again on every resize and on every rebuildWidgets call, so the old buttons are
        // dropped first.
        actions.clear();
        int x = (width - W) / 2, y = (height - H) / 2;
        // With W = 320, the right column starts 96 pixels in and is 216 wide; each of the two
        // buttons in a row is (216 - 4) / 2 = 106 wide, with a 4-pixel gap.
        int rx = x + 96, rw = W - 104;
        int by = y + H - 50;
        int half = (rw - 4) / 2;

        actions.add(new Action(Lang.tr("Bild wählen …"), rx, by, half, false, this::pick));
        actions.add(new Action(Lang.tr("Hochladen"), rx + half + 4, by, half, true, this::upload));

        // The label is read once here, so after the worn state changes a rebuildWidgets call is
        // needed to switch between Anlegen and Ablegen.
        boolean worn = "custom_cape".equals(CosmeticsConfig.selection().get(Slot.CAPE));
        actions.add(new Action(Lang.tr(worn ? "Ablegen" : "Anlegen"),
            rx, by + 24, half, false, this::toggleWorn));
        actions.add(new Action(Lang.tr("Zurück"), rx + half + 4, by + 24, half, false, this::onClose));
    }

    /** Opens the native file picker on a thread of its own: it blocks until it is closed. */
    private void pick() {
        if (busy) return;
        busy = true;
        setStatus(Lang.tr("Dateiauswahl ist offen …"), 0xFFA49DC4);
        // pickImage blocks until the tool's process ends, so it runs here and not on the client
        // thread.
        Thread thread = new Thread(() -> {
            Path file = FilePicker.pickImage(Lang.tr("Umhang-Bild wählen"));
            Minecraft.getInstance().execute(() -> {
                busy = false;
                // A null result with a picker available means the dialog was cancelled, and the
                // status is cleared. Without a picker, the status points to drag and drop.
                if (file != null) load(file);
                else setStatus(FilePicker.available()
                    ? "" : Lang.tr("Zieh das Bild einfach in dieses Fenster."), 0xFFA49DC4);
            });
        }, "CrimeClient file picker");
        // A daemon thread does not keep the JVM alive if the game quits while the dialog is still
        // open.
        thread.setDaemon(true);
        thread.start();
    }

    /** Reads the image and shows the preview, or writes the reason into the status line. */
    private void load(Path file) {
        try {
            // If prepare or preview throws, both fields are reset in the catch below. This way a
            // preview is never shown for bytes that failed, and old bytes are never uploaded.
            pending = CustomCapes.prepare(file);
            pendingTexture = CustomCapes.preview(pending);
            setStatus(Lang.tr("Vorschau: %s", file.getFileName().toString()), 0xFFF1EEFF);
        } catch (Exception e) {
            pending = null;
            pendingTexture = null;
            setStatus(Lang.tr("Bild konnte nicht gelesen werden"), 0xFFFF6A6A);
        }
    }

    /** Uploads the prepared image; on success it becomes the own cape and is worn. */
    private void upload() {
        // An upload that is already running returns without changing the status; a missing image
        // shows a warning instead.
        if (busy || pending == null) {
            if (pending == null) setStatus(Lang.tr("Wähle zuerst ein Bild."), 0xFFFFC23D);
            return;
        }
        busy = true;
        setStatus(Lang.tr("Wird hochgeladen …"), 0xFFA49DC4);
        // The callback is sent back to the client thread before it touches the screen's fields or
        // the config.
        CustomCapes.upload(pending).whenComplete((hash, error) -> Minecraft.getInstance().execute(() -> {
            busy = false;
            if (error != null) {
                // Errors from a completed future often arrive wrapped, so the cause's message is
                // shown when there is one. String.valueOf turns a null message into the text null
                // and avoids an exception.
                Throwable cause = error.getCause() != null ? error.getCause() : error;
                setStatus(Lang.tr("Fehlgeschlagen") + ": "
                    + Lang.tr(String.valueOf(cause.getMessage())), 0xFFFF6A6A);
                return;
            }
            CustomCapes.setOwn(hash);
            CosmeticsConfig.set(Slot.CAPE, "custom_cape");
            pending = null;
            pendingTexture = null;
            setStatus(Lang.tr("Hochgeladen! Alle mit CrimeClient sehen jetzt deinen Umhang."), 0xFF5BE37D);
            // Rebuilds the buttons so the wear button reads Ablegen now that the custom cape is
            // selected.
            rebuildWidgets();
        }));
    }

    private void toggleWorn() {
        boolean worn = "custom_cape".equals(CosmeticsConfig.selection().get(Slot.CAPE));
        // The custom cape can only be put on after an upload has produced an own hash; taking it
        // off is always allowed.
        if (!worn && CustomCapes.ownHash() == null) {
            setStatus(Lang.tr("Lade zuerst ein Bild hoch."), 0xFFFFC23D);
            return;
        }
        CosmeticsConfig.set(Slot.CAPE, worn ? null : "custom_cape");
        rebuildWidgets();
    }

    private void setStatus(String text, int color) {
        status = text;
        statusColor = color;
    }

    @Override
    public void onFilesDrop(List<Path> files) {
        // The first file with an image extension is loaded.
        for (Path file : files) {
            // The check is case-insensitive, so photo.PNG matches as well. Locale.ROOT keeps
            // lowercasing from depending on the user's locale.
            String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
            if (name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
                || name.endsWith(".gif") || name.endsWith(".bmp")) {
                load(file);
                return;
            }
        }
        // Reached when no dropped file has a known image extension, and also when the list is
        // empty.
        setStatus(Lang.tr("Bild konnte nicht gelesen werden"), 0xFFFF6A6A);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        FiguraUI.background(g, width, height, FiguraUI.backgroundTime());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        int x = (width - W) / 2, y = (height - H) / 2;
        FiguraUI.panel(g, x, y, W, H, 0xFF5B5280);
        g.text(font, "✦ " + Lang.tr("Eigener Umhang"), x + 10, y + 10, 0xFFF1EEFF);

        // Preview: the front face of the cape texture.
        int cx = x + 10, cy = y + 28, cw = 75, ch = 120;
        FiguraUI.panel(g, cx - 2, cy - 2, cw + 4, ch + 4, 0xFF2E2944);
        Identifier texture = pendingTexture != null
            ? pendingTexture : CustomCapes.texture(CustomCapes.ownHash());
        if (texture != null) {
            // The UV fractions select texels 1 to 11 across and 1 to 17 down of a 64 by 32 layout.
            // That 10 by 16 area is drawn at 75 by 120, a scale of 7.5.
            g.blit(texture, cx, cy, cx + cw, cy + ch,
                1.0F / 64, 11.0F / 64, 2.0F / 64, 17.0F / 32);
        } else {
            g.centeredText(font, Lang.tr("Kein Bild"), cx + cw / 2, cy + ch / 2 - 4, 0xFFA49DC4);
        }
        String tag = pendingTexture != null ? Lang.tr("Vorschau")
            : (CustomCapes.ownHash() != null ? Lang.tr("Hochgeladen") : "");
        g.centeredText(font, tag, cx + cw / 2, cy + ch + 6,
            pendingTexture != null ? 0xFFFFC23D : 0xFF9BF59B);

        int rx = x + 96, rw = W - 104;
        int ty = y + 28;
        // Each paragraph is wrapped to the column width at 10 pixels per line, with 4 extra pixels
        // between paragraphs, and the status follows right below.
        for (String line : new String[]{
            Lang.tr("Wähle ein Bild oder zieh es in dieses Fenster."),
            Lang.tr("Normale Bilder (PNG, JPG) werden auf die Umhang-Form zugeschnitten."),
            Lang.tr("Fertige Umhang-Texturen (64×32, 128×64 …) werden direkt übernommen.")
        }) {
            for (FormattedCharSequence part : font.split(Component.literal(line), rw)) {
                g.text(font, part, rx, ty, 0xFFA49DC4);
                ty += 10;
            }
            ty += 4;
        }
        if (!status.isEmpty()) {
            for (FormattedCharSequence part : font.split(Component.literal(status), rw)) {
                g.text(font, part, rx, ty, statusColor);
                ty += 10;
            }
        }

        for (Action act : actions) {
            boolean hover = FiguraUI.inside(mouseX, mouseY, act.x(), act.y(), act.w(), 20);
            // Disabled only changes how a button is drawn: clicks still reach the handlers, and
            // pick and upload check busy themselves.
            boolean disabled = busy || (act.primary() && pending == null);
            FiguraUI.button(g, act.x(), act.y(), act.w(), 20,
                hover && !disabled ? 2 : 1, act.primary() ? 0xFF8E7CF0 : 0xFF8A84A8);
            String label = font.plainSubstrByWidth(act.label(), act.w() - 6);
            g.centeredText(font, label, act.x() + act.w() / 2, act.y() + 6,
                disabled ? 0xFFA49DC4 : 0xFFF1EEFF);
        }

        super.extractRenderState(g, mouseX, mouseY, a);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only button 1 triggers a button here; the first button under the pointer runs, and every
        // other case falls through to the default handling.
        if (event.button() == 1) {
            for (Action act : actions) {
                if (FiguraUI.inside(event.x(), event.y(), act.x(), act.y(), act.w(), 20)) {
                    act.run().run();
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** The center of an action button. */
    public int[] actionCenter(int i) {
        // Indices follow the order of init: 0 is pick, 1 upload, 2 wear or take off, 3 back.
        // Before init the list is empty and get throws.
        Action a = actions.get(i);
        return new int[]{a.x() + a.w() / 2, a.y() + 10};
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    // ------------------------------------------------------------------
    // Native image picker
    // ------------------------------------------------------------------

    /**
     * Opens a native "pick an image" dialog through an external tool: PowerShell on Windows,
     * osascript on macOS, and zenity on Linux; where none of them is available, drag and drop
     * on the window remains.
     */
    static final class FilePicker {

        /**
         * Read once when the class loads; an empty string fits no branch, which leaves zenity as
         * the only option.
         */
        private static final String OS = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

        private FilePicker() {}

        /** Whether a picker tool is available on this system. */
        static boolean available() {
            // On Linux only the fixed path is checked, but pickImage then starts plain zenity
            // through the PATH.
            return OS.contains("win") || OS.contains("mac") || Files.isExecutable(Path.of("/usr/bin/zenity"));
        }

        /** Opens the picker and returns the chosen file, or {@code null} for abort, error, or no tool. */
        static Path pickImage(String title) {
            try {
                List<String> command;
                if (OS.contains("win")) {
                    // The title sits inside a single-quoted PowerShell string, so single quotes
                    // are doubled. UTF-8 console output matches how Java decodes the path below.
                    String script = "[Console]::OutputEncoding=[Text.Encoding]::UTF8;"
                        + "Add-Type -AssemblyName System.Windows.Forms;"
                        + "$f=New-Object System.Windows.Forms.Form -Property @{TopMost=$true};"
                        + "$d=New-Object System.Windows.Forms.OpenFileDialog;"
                        + "$d.Title='" + title.replace("'", "''") + "';"
                        + "$d.Filter='Bilder|*.png;*.jpg;*.jpeg;*.gif;*.bmp';"
                        + "if($d.ShowDialog($f) -eq 'OK'){[Console]::Out.Write($d.FileName)}";
                    // PowerShell's -EncodedCommand expects Base64 of UTF-16LE text, which also
                    // spares the script any command-line quoting.
                    String encoded = Base64.getEncoder().encodeToString(
                        script.getBytes(StandardCharsets.UTF_16LE));
                    // -STA is used because WinForms dialogs need a single-threaded apartment; the
                    // hidden TopMost form serves as the owner so the dialog shows above the game.
                    command = List.of("powershell", "-NoProfile", "-NonInteractive", "-STA",
                        "-WindowStyle", "Hidden", "-EncodedCommand", encoded);
                } else if (OS.contains("mac")) {
                    // Double quotes are removed from the title because it sits inside an
                    // AppleScript string literal.
                    command = List.of("osascript", "-e",
                        "POSIX path of (choose file of type {\"public.image\"} with prompt \""
                            + title.replace("\"", "") + "\")");
                } else if (available()) {
                    // Arguments go straight to the process without a shell, so the title needs no
                    // escaping.
                    command = List.of("zenity", "--file-selection", "--title=" + title,
                        "--file-filter=*.png *.jpg *.jpeg *.gif *.bmp");
                } else {
                    return null;
                }

                Process process = new ProcessBuilder(command).redirectErrorStream(false).start();
                // Standard output is read until the tool exits and closes it. trim removes the
                // trailing newline that the tools print after the path.
                String out = new String(process.getInputStream().readAllBytes(),
                    StandardCharsets.UTF_8).trim();
                process.waitFor();
                // Empty output means the dialog was cancelled; a path that is not an existing
                // regular file is treated the same way.
                if (out.isEmpty()) return null;
                Path path = Path.of(out);
                return Files.isRegularFile(path) ? path : null;
            } catch (Exception e) {
                return null;
            }
        }
    }
}
