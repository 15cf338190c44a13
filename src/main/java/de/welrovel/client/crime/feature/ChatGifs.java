package de.welrovel.client.crime.feature;

import com.mojang.blaze3d.platform.NativeImage;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.module.Modules;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.FormattedCharSink;
import net.minecraft.util.Mth;

import org.w3c.dom.Node;

/**
 * GIFs in the chat. A chat message with a link to a GIF (Tenor, Giphy,
 * Imgur or any direct .gif link) has the link removed from its text, and
 * the image is shown instead in extra chat lines below it. The number of
 * rows follows {@code chatGifRows}.
 *
 * Downloading and decoding happen on a background thread, so a slow host
 * cannot freeze the game. Frames are scaled to the row height and thinned
 * out so that one GIF stays within {@link #PIXEL_BUDGET} pixels. The ten
 * most recently used GIFs stay in memory.
 */
public final class ChatGifs {
    private ChatGifs() {}

    public record Slot(Gif gif, int row, int rows) implements FormattedCharSequence {
        @Override
        public boolean accept(FormattedCharSink sink) {
            // Emits no characters, so the line has no text and visiting goes on.
            return true; // the image is drawn by draw()
        }
    }

    /** A decoded animation, as long as it stays in the cache. */
    public static final class Gif {
        final String url;
        final int rows;
        volatile boolean failed; // loading failed; the next request tries again
        volatile boolean evicted; // removed from the cache; no texture is created for it any more
        volatile int[][] frames; // one ABGR pixel block per kept frame
        volatile int[] ends;     // cumulative end time of every kept frame in ms
        int texW, texH;
        Identifier id;
        DynamicTexture texture;
        int shown = -1;

        Gif(String url, int rows) {
            this.url = url;
            this.rows = rows;
        }
    }

    /** At any one time no more than this many GIFs stay in memory. */
    private static final int CACHE = 10;

    private static final Pattern URL = Pattern.compile("https?://[^\\s<>\"]+", Pattern.CASE_INSENSITIVE);
    /** The page a user shares, never the file itself. */
    private static final Pattern GIPHY_PAGE = Pattern.compile(
        "https?://(?:www\\.)?giphy\\.com/(?:gifs|stickers)/(?:[^/?#]*-)?([A-Za-z0-9]+)/?(?:[?#].*)?");
    private static final int MAX_BYTES = 12 << 20;
    /** Texture pixels per chat row. */
    private static final int ROW_PX = 18;
    /** Upper bound for the pixels of all kept frames of one GIF. */
    private static final int PIXEL_BUDGET = 3_000_000;

    /**
     * One daemon thread: downloads run one after another and never keep the game process alive.
     */
    private static final ExecutorService LOADER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "CrimeClient GIF loader");
        t.setDaemon(true);
        return t;
    });

    /** Access order: the least recently used comes first and goes first. */
    private static final Map<String, Gif> GIFS = new LinkedHashMap<>(16, 0.75f, true);
    /**
     * Only changed in prepare on the render thread.
     */
    private static int textures;

    /**
     * The URL that hideLink removed from the message currently being added
     * to the chat, consumed when the slots are added.
     */
    private static String pending;
    /**
     * Remembers which URL was removed from which message, so the slots can
     * be added again when the line list is rebuilt from messages whose
     * content no longer contains the link.
     */
    private static final Map<GuiMessage, String> HIDDEN = Collections.synchronizedMap(new WeakHashMap<>());

    /** The first URL of a chat message that points at an image. */
    public static String find(String text) {
        Matcher m = URL.matcher(text);
        while (m.find()) {
            String url = resolve(m.group());
            if (url != null) return url;
        }
        return null;
    }

    /** Maps a chat link to a URL that delivers a GIF, or {@code null}. */
    static String resolve(String url) {
        // "…/a.gif)." becomes "…/a.gif".
        url = url.replaceAll("[.,!?)]+$", "");
        Matcher giphy = GIPHY_PAGE.matcher(url);
        if (giphy.matches())
            // A Giphy page link maps to the GIF file of that id.
            return "https://media.giphy.com/media/" + giphy.group(1) + "/giphy.gif";

        URI uri;
        try {
            uri = URI.create(url);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (!web(uri)) return null;
        String path = uri.getPath() == null ? "" : uri.getPath().toLowerCase(Locale.ROOT);
        // Not null here, because web() checked the host.
        String host = uri.getHost().toLowerCase(Locale.ROOT);

        // The GIF decoder cannot read webp or gifv; request the GIF variant instead.
        if (host.endsWith("giphy.com") && path.endsWith(".webp"))
            return url.replaceFirst("(?i)\\.webp", ".gif");
        if (host.endsWith("imgur.com") && path.endsWith(".gifv"))
            return url.replaceFirst("(?i)\\.gifv", ".gif");
        if ((host.equals("tenor.com") || host.equals("www.tenor.com")) && path.startsWith("/view/") && !path.endsWith(".gif"))
            return "https://tenor.com" + uri.getPath() + ".gif";

        return path.endsWith(".gif") ? url : null;
    }

    /** Only http(s) URLs with a host. */
    public static boolean web(URI uri) {
        return uri.getHost() != null
            && ("https".equalsIgnoreCase(uri.getScheme()) || "http".equalsIgnoreCase(uri.getScheme()));
    }

    /**
     * {@link #web} alone is not enough: the host could resolve to the
     * loopback interface or the local network. A loader thread must never
     * connect to the player's own computer or to their local network.
     */
    public static boolean publicAddress(URI uri) {
        if (!web(uri)) return false;
        try {
            InetAddress[] all = InetAddress.getAllByName(uri.getHost());
            for (InetAddress a : all) {
                byte[] b = a.getAddress();
                // Matches IPv6 addresses whose first byte is 0xFC or 0xFD.
                boolean uniqueLocal = b.length == 16 && (b[0] & 0xFE) == 0xFC; // fc00::/7
                boolean sharedNat = b.length == 4 && (b[0] & 0xFF) == 100
                    && (b[1] & 0xC0) == 64; // 100.64.0.0/10
                if (a.isAnyLocalAddress() || a.isLoopbackAddress() || a.isLinkLocalAddress() || a.isSiteLocalAddress()
                    || a.isMulticastAddress() || uniqueLocal || sharedNat) return false;
            }
            // A host with no addresses is refused.
            return all.length > 0;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * Removes the first GIF link together with one adjacent space from a
     * chat message and remembers its URL, so that addSlots can add the
     * image lines for this message.
     */
    public static Component hideLink(Component contents) {
        // Reset on every call, so a URL from an earlier message can never attach to this one.
        pending = null;
        if (Modules.chatGifs == null || !Modules.chatGifs.enabled()) return contents;

        String text = contents.getString();
        Matcher m = URL.matcher(text);
        while (m.find()) {
            String url = resolve(m.group());
            if (url == null) continue;

            // These are the bounds of the raw match, so punctuation that resolve trimmed is cut
            // from the text too.
            int from = m.start();
            int to = m.end();
            // Takes one trailing space if present, otherwise all whitespace before the link. "see
            // URL now" becomes "see now", and "see URL" becomes "see".
            if (to < text.length() && text.charAt(to) == ' ') to++;
            else while (from > 0 && Character.isWhitespace(text.charAt(from - 1))) from--;

            pending = url;
            return cut(contents, from, to);
        }
        return contents;
    }

    /** The message without the characters {@code [from,to)}, styles intact. */
    static Component cut(Component contents, int from, int to) {
        MutableComponent out = Component.empty();
        int[] pos = {0};
        contents.visit((style, piece) -> {
            // Offsets count characters of getString(), which is the same text visit walks piece by
            // piece.
            int start = pos[0];
            int end = start + piece.length();
            pos[0] = end;
            StringBuilder kept = new StringBuilder();
            // The part of this piece before the cut, empty if the piece starts at or after from.
            if (from > start) kept.append(piece, 0, Math.min(piece.length(), from - start));
            // The part after the cut, starting at piece offset max(0, to - start).
            if (end > to) kept.append(piece, Math.max(0, to - start), piece.length());
            if (!kept.isEmpty()) out.append(Component.literal(kept.toString()).withStyle(style));
            // Empty keeps visit going through every piece.
            return Optional.empty();
        }, Style.EMPTY);
        return out;
    }

    public static void messageDone() {
        pending = null; // the message provided no slots (or was not addable)
    }

    /**
     * Adds the GIF slots of the message to the line list and returns the
     * number of slots added.
     */
    public static int addSlots(GuiMessage message, List<GuiMessage.Line> lines, int perPage) {
        if (Modules.chatGifs == null || !Modules.chatGifs.enabled()) return 0;
        String url = pending;
        if (url != null) {
            pending = null;
            HIDDEN.put(message, url);
        } else url = HIDDEN.get(message);
        // Covers messages whose link was never hidden, for example ones added while the module was
        // off.
        if (url == null) url = find(message.content().getString());
        if (url == null) return 0;

        // Leaves room for at least one text line. Example: 5 configured rows with perPage 4 give
        // 3, and perPage 1 still gives 1.
        int rows = Math.max(1, Math.min(Modules.chatGifRows.getInt(), perPage - 1));
        Gif gif = request(url, rows);
        for (int row = 0; row < rows; row++) {
            // addFirst pushes earlier rows up, so row 0 ends up highest and the last row sits at
            // index 0. Only the last row closes the entry.
            lines.addFirst(new GuiMessage.Line(message, new Slot(gif, row, rows), row == rows - 1));
        }
        // Keep the line list at no more than 100 entries.
        while (lines.size() > 100) lines.removeLast();
        return rows;
    }

    /** Returns the decoded animation, loading it in the background the first time. */
    private static synchronized Gif request(String url, int rows) {
        // The row count is part of the key, so the same URL shown at a different height is decoded
        // again at that size.
        String key = url + "#" + rows; // the strip has as many rows as the room
        Gif gif = GIFS.get(key);
        // A failed entry is replaced below, so each new request retries the load.
        if (gif != null && !gif.failed) return gif;
        final Gif fresh = new Gif(url, rows);
        GIFS.put(key, fresh);

        // More than this many: the least recently shown is removed, and
        // its texture with it.
        while (GIFS.size() > CACHE) {
            var it = GIFS.values().iterator();
            Gif old = it.next();
            it.remove();
            old.evicted = true;
            // Texture release is posted to the main thread, because this method can run off it.
            Minecraft.getInstance().execute(() -> release(old));
        }

        LOADER.execute(() -> {
            try {
                decode(fresh, download(url));
            } catch (Exception | LinkageError e) { // a broken GIF must never take down the chat
                WelroVelClient.LOGGER.info("Could not load chat GIF {}: {}", url, e.toString());
                fresh.failed = true;
            }
        });
        return fresh;
    }

    /** Runs on the render/main thread: is the texture allocated and the frame current? */
    private static boolean prepare(Gif gif) {
        int[][] frames = gif.frames;
        if (frames == null || gif.evicted) return false; // still loading, or no longer cached
        if (gif.texture == null) {
            // The texture can only be sized once decode has set texW and texH, which frames being
            // non-null guarantees.
            gif.texture = new DynamicTexture(() -> "CrimeClient chat GIF", gif.texW, gif.texH, true);
            // The counter only grows, so a released id is never reused for a new GIF.
            gif.id = Identifier.fromNamespaceAndPath("welrovel", "chat_gif/" + (textures++));
            Minecraft.getInstance().getTextureManager().register(gif.id, gif.texture);
            // -1 never equals a frame index, so the first pass always uploads.
            gif.shown = -1; // a texture is born empty
        }

        // Which frame, as a function of absolute time rather than elapsed
        // render ticks: fast and slow machines see the same animation.
        int[] ends = gif.ends;
        // Position inside one loop of the animation. With ends [100, 200, 350], t = 250 selects
        // frame 2. Max(1, ...) avoids modulo by zero.
        long t = System.currentTimeMillis() % Math.max(1, ends[ends.length - 1]);
        int frame = 0;
        while (frame < ends.length - 1 && t >= ends[frame]) frame++;
        if (frame != gif.shown) {
            int[] px = frames[frame];
            NativeImage image = gif.texture.getPixels();
            int i = 0;
            for (int y = 0; y < gif.texH; y++)
                for (int x = 0; x < gif.texW; x++) image.setPixelABGR(x, y, px[i++]);
            gif.texture.upload();
            gif.shown = frame;
        }
        return true;
    }

    /** Releases the texture from the manager; runs on the render / main thread. */
    private static void release(Gif gif) {
        if (gif.id != null) {
            Minecraft.getInstance().getTextureManager().release(gif.id);
            gif.id = null;
            gif.texture = null;
        }
    }

    /**
     * Draws the GIF slots of the visible chat lines: each slot shows one
     * row of the texture, or a placeholder text while the GIF is loading
     * or after it failed.
     */
    public static void draw(GuiGraphicsExtractor g, List<GuiMessage.Line> lines, int scroll, int perPage,
                            double chatScale, int maxWidth, int ticks, boolean focused) {
        if (lines.isEmpty()) return;
        Minecraft mc = Minecraft.getInstance();

        final float scale = (float) chatScale;
        // Measured in scaled units, 40 GUI pixels above the screen bottom.
        final int chatBottom = Mth.floor((g.guiHeight() - 40) / scale);
        final double spacing = mc.options.chatLineSpacing().get();
        // Spacing 0 gives 9 px and spacing 0.5 gives 13 px, since 13.5 is truncated.
        final int entryHeight = (int) (9.0 * (spacing + 1.0));
        final float textOpacity = mc.options.chatOpacity().get().floatValue() * 0.9F + 0.1F;

        g.pose().pushMatrix();
        g.pose().scale(scale, scale);
        g.pose().translate(4.0f, 0.0f);

        // Visits at most perPage lines starting at the scroll offset. A scroll larger than the
        // list size makes the loop empty.
        for (int i = Math.min(lines.size() - scroll, perPage) - 1; i >= 0; i--) {
            GuiMessage.Line line = lines.get(i + scroll);
            if (!(line.content() instanceof Slot slot)) continue;

            float alpha = focused ? 1.0f : fade(ticks - line.addedTime());
            if (alpha <= 1.0e-5f) continue;
            // The alpha byte shifted into the top of the colour below. A value of 0 draws
            // invisibly.
            int a = Math.round(alpha * textOpacity * 255.0f);

            // Index 0 is the bottom line, and each higher index moves up one entry.
            int top = chatBottom - i * entryHeight - entryHeight; // the line's text area
            Gif gif = slot.gif();
            if (!prepare(gif)) {
                // Placeholder text in the first row while loading or after a failure.
                if (slot.row() == 0) {
                    String text = Lang.tr(gif.failed ? "GIF konnte nicht geladen werden" : "GIF wird geladen…");
                    g.text(mc.font, text, 0, top + 1, (a << 24) | 0x9A9AA6);
                }
                continue;
            }

            // Width from the body height and the aspect ratio, never wider
            // than the lines.
            int height = slot.rows() * entryHeight;
            // Example: 3 rows of 9 px give height 27. A 108x54 texture then gives width 54.
            int width = Math.min(maxWidth, Math.round((float) (height * gif.texW) / gif.texH));
            // Top from the line's text area, not from its spacing band.
            int y0 = top;
            int y1 = top + entryHeight;
            // Each slot samples one ROW_PX band of the texture, at v = row * 18, and stretches it
            // to one chat line. Together the slots show the whole strip.
            g.blit(RenderPipelines.GUI_TEXTURED, gif.id, 0, y0, 0.0f, slot.row() * ROW_PX, width, y1 - y0,
                gif.texW, ROW_PX, gif.texW, gif.texH, (a << 24) | 0xFFFFFF);
        }

        g.pose().popMatrix();
    }

    private static float fade(int age) {
        // Ages up to 180 ticks give 1, age 190 gives 0.5² = 0.25, and 200 or more gives 0.
        double t = Mth.clamp((1.0 - age / 200.0) * 10.0, 0.0, 1.0);
        return (float) (t * t);
    }

    // --- creating the frames --------------------------------------------------

    /**
     * Decodes the GIF, composites its frames on a canvas and stores the
     * scaled frames in ABGR order together with their end times.
     */
    private static void decode(Gif gif, byte[] data) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(data))) {
            // The stream is not forward-only, so getNumImages(true) can scan to the end and
            // read(i) can still go back to frame 0.
            reader.setInput(in, false);
            // At most 1000 frames are read.
            int count = Math.min(reader.getNumImages(true), 1000);
            if (count <= 0) throw new IllegalStateException("no frames");

            // The logical screen size: some GIFs never mention it, and then
            // the first frame is all there is.
            int width = 0;
            int height = 0;
            // Uses the standard ImageIO GIF stream metadata tree. A reader without stream metadata
            // leaves width and height at 0.
            IIOMetadataNode stream = reader.getStreamMetadata() == null ? null
                : (IIOMetadataNode) reader.getStreamMetadata().getAsTree("javax_imageio_gif_stream_1.0");
            Node screen = child(stream, "LogicalScreenDescriptor");
            if (screen != null) {
                width = intAttr(screen, "logicalScreenWidth", 0);
                height = intAttr(screen, "logicalScreenHeight", 0);
            }
            if (width <= 0 || height <= 0) {
                width = reader.getWidth(0);
                height = reader.getHeight(0);
            }
            // Guard against decompression bombs.
            if (width > 2048 || height > 2048)
                throw new IllegalStateException("GIF too big: " + width + "x" + height);

            // The texture is as high as the slot rows, its width follows the
            // aspect ratio; only every step-th frame is kept to stay within
            // the pixel budget.
            int texH = gif.rows * ROW_PX;
            // Example: 3 rows give texH 54, and a 400x200 GIF gives texW round(54*400/200) = 108.
            // The width is clamped to 8..162, so extreme aspect ratios are squeezed.
            int texW = Mth.clamp(Math.round((float) (texH * width) / height), 8, texH * 3);
            // Example: 3_000_000 / (108*54 = 5832) = 514 frames fit the budget. A single frame
            // larger than the budget still keeps 1.
            int keep = Math.max(1, PIXEL_BUDGET / (texW * texH));
            // Ceiling division. With 1000 frames and keep 514, step is 2, so every second frame is
            // kept.
            int step = (count + keep - 1) / keep;

            // Frames are composited at logical screen size because later frames can be partial
            // patches placed at an offset.
            BufferedImage canvas = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D cg = canvas.createGraphics();
            BufferedImage scaled = new BufferedImage(texW, texH, BufferedImage.TYPE_INT_ARGB);
            Graphics2D sg = scaled.createGraphics();
            sg.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            // Src overwrites every pixel of the previous scaled frame, transparent ones included.
            // SrcOver would leave ghosts of earlier frames.
            sg.setComposite(AlphaComposite.Src);

            List<int[]> frames = new ArrayList<>();
            List<Integer> ends = new ArrayList<>();
            int time = 0;
            for (int i = 0; i < count; i++) {
                final BufferedImage img;
                final IIOMetadataNode meta;
                try {
                    if (reader.getWidth(i) > 2048 || reader.getHeight(i) > 2048)
                        throw new IllegalStateException("GIF frame too big");
                    img = reader.read(i); // a broken frame ends the animation
                    meta = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                } catch (Exception | LinkageError e) {
                    if (frames.isEmpty()) throw e; // without a first frame there is no GIF at all
                    break;
                }
                Node desc = child(meta, "ImageDescriptor");
                Node control = child(meta, "GraphicControlExtension");
                int x = desc == null ? 0 : intAttr(desc, "imageLeftPosition", 0);
                int y = desc == null ? 0 : intAttr(desc, "imageTopPosition", 0);
                int delay = control == null ? 10 : intAttr(control, "delayTime", 10); // 1/100 s
                String disposal = control == null ? "none"
                    : control.getAttributes().getNamedItem("disposalMethod").getNodeValue();

                // restoreToPrevious: the canvas is saved before the frame and
                // restored after it.
                BufferedImage before = "restoreToPrevious".equals(disposal) ? copy(canvas) : null;
                cg.setComposite(AlphaComposite.SrcOver);
                cg.drawImage(img, x, y, null);
                // Delay 5 gives 50 ms. Delay 0 or 1 gives 100 ms, so a zero-delay GIF cannot spin
                // at render speed.
                time += (delay <= 1 ? 10 : delay) * 10; // delays of 0 or 1 count as 100 ms

                // Frame 0 always has i % step == 0, so ends is never empty after the first pass.
                boolean keepFrame = i % step == 0 || i == count - 1; // the last frame is always scaled
                if (!keepFrame && !ends.isEmpty()) {
                    // A skipped frame only stretches the previous frame.
                    ends.set(ends.size() - 1, time);
                } else {
                    sg.drawImage(canvas, 0, 0, texW, texH, null);
                    int[] argb = scaled.getRGB(0, 0, texW, texH, null, 0, texW);
                    for (int p = 0; p < argb.length; p++) { // ARGB -> the texture's ABGR
                        int c = argb[p];
                        // Swaps the red and blue bytes and keeps alpha and green. For example
                        // 0x80112233 becomes 0x80332211.
                        argb[p] = (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
                    }

                    if (i % step == 0) {
                        frames.add(argb);
                        ends.add(time);
                    } else {
                        // The last frame lands here when count - 1 is not a multiple of step. Its
                        // time then only extends the previously kept frame.
                        ends.set(ends.size() - 1, time); // the previous frame lasts until here
                    }
                }

                // Disposal runs after the frame was scaled, so the scaled frame still shows it.
                // Only the next frame sees the cleared or restored canvas.
                if ("restoreToBackgroundColor".equals(disposal)) {
                    cg.setComposite(AlphaComposite.Clear);
                    cg.fillRect(x, y, img.getWidth(), img.getHeight());
                } else if (before != null) {
                    cg.setComposite(AlphaComposite.Src);
                    cg.drawImage(before, 0, 0, null);
                }
            }
            cg.dispose();
            sg.dispose();

            // frames is assigned last, so readers only see a complete result.
            gif.texW = texW;
            gif.texH = texH;
            gif.ends = ends.stream().mapToInt(Integer::intValue).toArray();
            gif.frames = frames.toArray(new int[0][]);
        } finally {
            reader.dispose();
        }
    }

    private static BufferedImage copy(BufferedImage src) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.setComposite(AlphaComposite.Src);
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return out;
    }

    private static Node child(Node node, String name) {
        if (node == null) return null;
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
            if (name.equals(n.getNodeName())) return n;
        return null;
    }

    private static int intAttr(Node node, String name, int fallback) {
        Node a = node.getAttributes().getNamedItem(name);
        try {
            return a == null ? fallback : Integer.parseInt(a.getNodeValue());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // --- loading ---------------------------------------------------------------

    private static byte[] download(String url) throws Exception {
        HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8))
            .followRedirects(HttpClient.Redirect.NEVER) // every hop is checked
            .build();
        URI uri = URI.create(url);
        // At most four requests. A fourth redirect fails with "too many redirects".
        for (int hop = 0; hop < 4; hop++) {
            if (!publicAddress(uri)) throw new IllegalStateException("not a public address: " + uri.getHost());
            HttpRequest req = HttpRequest.newBuilder(uri)
                .header("User-Agent", "ExampleUser/CrimeClient (welrovel)")
                .header("Accept", "image/gif")
                .timeout(Duration.ofSeconds(20))
                .GET()
                .build();
            HttpResponse<InputStream> res = http.send(req, HttpResponse.BodyHandlers.ofInputStream());
            int code = res.statusCode();
            if (code >= 300 && code < 400) {
                res.body().close(); // the body of a redirect is not read
                // A relative Location is resolved against the current URI. A missing header
                // throws.
                uri = uri.resolve(res.headers().firstValue("Location").orElseThrow());
                continue;
            }
            if (code != 200) {
                res.body().close();
                throw new IllegalStateException("HTTP " + code);
            }
            try (InputStream in = res.body()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[65536];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    // The limit is 12 << 20 = 12,582,912 bytes. It is checked after each chunk, so
                    // up to one 64 KiB buffer more is held before failing.
                    if (out.size() > MAX_BYTES) throw new IllegalStateException("GIF too large");
                }
                return out.toByteArray();
            }
        }
        throw new IllegalStateException("too many redirects");
    }

    // --- test support ------------------------------------------------------------

    /** Whether a GIF for this URL is in the cache and fully decoded. */
    public static synchronized boolean loaded(String url) {
        // Matches by URL alone, ignoring the row count in the key.
        for (Gif gif : GIFS.values()) if (gif.url.equals(url) && gif.frames != null) return true;
        return false;
    }

    /** For gametests: decodes a local GIF and stores it under the URL. */
    public static void injectForTest(String url, byte[] data) throws Exception {
        // The key matches the one request builds only when addSlots does not clamp the row count.
        int rows = Modules.chatGifRows.getInt();
        Gif gif = new Gif(url, rows);
        decode(gif, data);
        synchronized (ChatGifs.class) {
            GIFS.put(url + "#" + rows, gif);
        }
    }
}
