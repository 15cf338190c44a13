/*
 * Shows the version history from a changelog.json resource that is read once, and records in a
 * small config file whether the installed version's notes were opened. entries() parses the
 * resource lazily into a static list. All instances share it, as do latestVersion and latestLines.
 * unseen() caches a comparison between the stored text and Theme.VERSION. init marks the installed
 * version as seen, flattens the entries into wrapped Line records and adds up their height.
 * extractRenderState then draws those lines inside a scissor box, with an eased scroll offset and
 * a scrollbar sized by proportion.
 */
package de.welrovel.client.crime.gui;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.welrovel.client.WelroVelClient;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.anim.Animated;
import de.welrovel.client.crime.gui.anim.ScreenMotion;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;

/** Zeigt die Versionshistorie. */
public class ChangelogScreen extends Screen implements Animated {

  /**
   * Holds the last version whose changelog was opened; init writes it and unseen() reads it.
   */
  private static final Path SEEN_FILE =
      FabricLoader.getInstance().getConfigDir().resolve("crimeclient-changelog.txt");

  private static final int PANEL_W = 320;
  private static final int TOP = 34;
  private static final int BOTTOM = 34;

  /**
   * One version entry with German and English bullet lists; either list may be empty.
   */
  private record Entry(String version, List<String> de, List<String> en) {}

  /**
   * One wrapped display line. header marks a version line, and bullet marks the first wrapped line
   * of an item, which gets a dot.
   */
  private record Line(FormattedCharSequence text, int x, int color, boolean header, boolean bullet) {}

  /**
   * Static and lazily filled; null until entries() first runs.
   */
  private static List<Entry> entries;

  private final Screen parent;
  private final List<Line> lines = new ArrayList<>();
  /**
   * Target scroll offset in pixels; shown eases toward it and is the value actually drawn.
   */
  private float scroll;
  private float shown;
  /**
   * Total text height in pixels, including header gaps and bottom padding; maxScroll uses it.
   */
  private int contentH;
  private final ScreenMotion motion = new ScreenMotion();

  @Override
  public ScreenMotion motion() {
    return motion;
  }

  public ChangelogScreen(Screen parent) {
    super(Component.literal("Changelog"));
    this.parent = parent;
  }

  /**
   * Cached result; null until unseen() first runs, and init sets it to false.
   */
  private static Boolean unseen;

  /**
   * Ob der Changelog der installierten Version noch nicht angesehen wurde. Lässt sich der
   * gespeicherte Stand nicht lesen, gilt er als gesehen.
   */
  public static boolean unseen() {
    if (unseen == null) {
      try {
        // True when the file is missing or its trimmed content differs from Theme.VERSION.
        unseen = !Files.exists(SEEN_FILE)
            || !Files.readString(SEEN_FILE, StandardCharsets.UTF_8).trim().equals(Theme.VERSION);
      } catch (Exception e) {
        unseen = false;
      }
    }
    return unseen;
  }

  private static List<Entry> entries() {
    if (entries == null) {
      // The list is assigned before reading, so a missing or broken resource leaves it empty and
      // the read is not tried again.
      entries = new ArrayList<>();
      try (InputStream in =
          ChangelogScreen.class.getResourceAsStream(
              "/assets/welrovel/crimeclient/changelog.json")) {
        if (in != null) {
          for (JsonElement e :
              JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                  .getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            // A missing or malformed field throws and ends the loop; entries added before the
            // error stay.
            entries.add(new Entry(o.get("version").getAsString(), strings(o, "de"), strings(o, "en")));
          }
        }
      } catch (Exception e) {
        WelroVelClient.LOGGER.warn("Could not read the changelog", e);
      }
    }
    return entries;
  }

  /** Versionsnummer des neuesten Eintrags. */
  public static String latestVersion() {
    // The first array element counts as newest; with no entries the installed version is returned.
    return entries().isEmpty() ? Theme.VERSION : entries().getFirst().version();
  }

  /** Stichpunkte des neuesten Eintrags (Sprache gewählt), ohne Versionszeile. */
  public static List<String> latestLines() {
    if (entries().isEmpty()) return List.of();
    Entry e = entries().getFirst();
    // English is used only when it is selected and that list has items; otherwise German.
    return Lang.english() && !e.en().isEmpty() ? e.en() : e.de();
  }

  private static List<String> strings(JsonObject o, String key) {
    List<String> out = new ArrayList<>();
    if (o.has(key)) {
      o.getAsJsonArray(key).forEach(s -> out.add(s.getAsString()));
    }
    return out;
  }

  @Override
  protected void init() {
    // Opening the screen counts as seen for this session even if writing the file fails.
    unseen = false;
    try {
      Files.writeString(SEEN_FILE, Theme.VERSION, StandardCharsets.UTF_8);
    } catch (Exception e) {
      WelroVelClient.LOGGER.warn("Could not save the changelog state", e);
    }
    int pw = panelW();
    int px = (width - pw) / 2;
    lines.clear();
    for (Entry entry : entries()) {
      boolean current = entry.version().equals(Theme.VERSION);
      String head =
          "Version " + entry.version() + (current ? "  ·  " + Lang.tr("installiert") : "");
      lines.add(
          new Line(Component.literal(head).getVisualOrderText(), px + 12,
              current ? Theme.accent() : 0xFFF2F0F5, true, false));
      List<String> items = Lang.english() && !entry.en().isEmpty() ? entry.en() : entry.de();
      for (String item : items) {
        // Wrapping at pw-40 leaves room for the 26 px indent and the right margin.
        List<FormattedCharSequence> wrapped = font.split(Component.literal(item), pw - 40);
        for (int i = 0; i < wrapped.size(); i++) {
          lines.add(new Line(wrapped.get(i), px + 26, 0xFF8E8A96, false, i == 0));
        }
      }
    }
    contentH = 0;
    for (Line line : lines) {
      // This must match the drawing loop, where each line takes 11 px and each header after the
      // first adds 6+5 more, so 22. For example, two entries with a header and two lines each give
      // 11+22+22+22 = 77, plus 8 padding = 85.
      contentH += line.header() && contentH > 0 ? 22 : 11;
    }
    contentH += 8;
    // Keeps an earlier offset valid after a resize shrinks the content.
    scroll = Mth.clamp(scroll, 0, maxScroll());
    addRenderableWidget(new CrimeButton(width / 2 - 60, height - BOTTOM + 8, 120, 20, "Zurück", false, this::onClose));
  }

  private int panelW() {
    return Math.min(PANEL_W, width - 24);
  }

  private int maxScroll() {
    // The visible height is height-TOP-BOTTOM; with height 240 that is 172, and contentH 300
    // allows 128 px of scrolling.
    return Math.max(0, contentH - (height - TOP - BOTTOM));
  }

  @Override
  public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
    // Each wheel step moves 22 px; a positive scrollY moves the content back toward the top.
    scroll = Mth.clamp(scroll - (float) scrollY * 22f, 0, maxScroll());
    return true;
  }

  @Override
  public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
    MenuStyle.background(g, 0, 0, width, height);
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
    // Moves 35% of the remaining distance each frame and snaps once within half a pixel, so the
    // motion settles.
    shown += (scroll - shown) * 0.35f;
    if (Math.abs(scroll - shown) < 0.5f) shown = scroll;
    int pw = panelW();
    int px = (width - pw) / 2;
    g.centeredText(font, "Changelog", width / 2, 12, 0xFFF2F0F5);
    g.fill(width / 2 - 24, 23, width / 2 + 24, 24, Theme.accent(0xC0));
    // The panel is drawn more opaque while a world is loaded.
    Theme.round(g, px, TOP - 4, pw, height - TOP - BOTTOM + 4, minecraft.level != null ? 0xF2141217 : 0xB0141217);
    Theme.frame(g, px, TOP - 4, pw, height - TOP - BOTTOM + 4, 0x30FFFFFF);
    g.enableScissor(px, TOP - 3, px + pw, height - BOTTOM - 1);
    int y = TOP + 4 - Math.round(shown);
    boolean first = true;
    for (Line line : lines) {
      if (line.header()) {
        // Each later header gets a gap and a separator line, matching the 22 px counted in init.
        if (!first) {
          y += 6;
          g.fill(px + 10, y - 4, px + pw - 10, y - 3, 0x20FFFFFF);
          y += 5;
        }
        first = false;
        g.fill(px + 6, y - 1, px + 8, y + 8, line.color());
        g.text(font, line.text(), line.x(), y, line.color(), false);
      } else {
        if (line.bullet()) {
          g.fill(line.x() - 7, y + 3, line.x() - 4, y + 6, Theme.accentAt(px + y, 0xD0));
        }
        g.text(font, line.text(), line.x(), y, line.color(), false);
      }
      y += 11;
    }
    g.disableScissor();
    int max = maxScroll();
    if (max > 0) {
      int trackH = height - TOP - BOTTOM - 4;
      // Bar length matches the visible share, with a minimum of 16. For example, trackH 168 and
      // max 128 give 168*168/296 = 95.
      int barH = Math.max(16, trackH * trackH / (trackH + max));
      // Maps shown from 0..max onto the track range left after subtracting the bar.
      int barY = TOP - 2 + Math.round((trackH - barH) * shown / max);
      Theme.round(g, px + pw - 4, barY, 2, barH, Theme.accent(0xA0));
    }
    super.extractRenderState(g, mouseX, mouseY, a);
  }

  @Override
  public void onClose() {
    minecraft.gui.setScreen(parent);
  }
}
