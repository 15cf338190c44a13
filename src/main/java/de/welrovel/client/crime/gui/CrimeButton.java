/*
 * Draws a menu button whose label is translated on each draw, with a hover fade and an optional
 * staggered fade-in. extractContents uses the appear() timing to skip, draw plainly, or draw with
 * alpha and a slide offset. drawButton moves the hover value forward by real elapsed time and
 * paints either the glass style or the themed panel, then a label trimmed to fit. primary changes
 * the colors, and a press runs the supplied action.
 */
package de.welrovel.client.crime.gui;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.anim.Anim;
import de.welrovel.client.crime.gui.glass.GlassStyle;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/** Einheitlicher Menü-Button mit Akzentfarbe beim Hovern. */
public class CrimeButton extends AbstractButton {
  private final String label;
  private final Runnable action;
  private final boolean primary;
  /**
   * Hover blend from 0 to 1, eased each frame instead of switching at once.
   */
  private float hover;
  /**
   * Nano time of the last draw; 0 means no frame yet, so the first step uses dt 0.
   */
  private long lastNanos;

  /** Startzeit und Verzögerung (ms) des Einblendens. */
  private long appearSince = Long.MIN_VALUE;

  private float appearDelay;

  public CrimeButton(
      int x, int y, int w, int h, String label, boolean primary, Runnable action) {
    super(x, y, w, h, Component.literal(label));
    this.label = label;
    this.action = action;
    this.primary = primary;
  }

  @Override
  public void onPress(InputWithModifiers input) {
    action.run();
  }

  /** Einblenden starten, gestaffelt über die Verzögerung (ms). Fluent. */
  public CrimeButton appear(long since, float delayMs) {
    // Passing a shared start time with rising delays staggers a row of buttons.
    this.appearSince = since;
    this.appearDelay = delayMs;
    return this;
  }

  @Override
  protected void extractContents(
      GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
    float in = Anim.appear(appearSince, appearDelay, 260f);
    // Nothing is drawn before the fade starts; at 1 or more, the alpha and pose work is skipped.
    if (in <= 0f) return;
    if (in >= 1f) {
      drawButton(g);
      return;
    }
    float old = Anim.pushAlpha(in);
    g.pose().pushMatrix();
    // The button slides up from 6 px below while it fades in.
    g.pose().translate(0, (1f - in) * 6f);
    // finally restores the pose and alpha even if drawing throws, so later widgets are not shifted
    // or faded.
    try {
      drawButton(g);
    } finally {
      g.pose().popMatrix();
      Anim.restoreAlpha(old);
    }
  }

  private void drawButton(GuiGraphicsExtractor g) {
    long now = System.nanoTime();
    // Capped at 0.1 s so a long pause does not jump the hover in one step.
    float dt = lastNanos == 0 ? 0f : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
    lastNanos = now;
    // Disabled buttons fade their hover back to 0.
    hover = Theme.approach(hover, (isHoveredOrFocused() && active) ? 1f : 0f, 14f, dt);
    int x = getX();
    int y = getY();
    int w = getWidth();
    int h = getHeight();

    if (Screens.glass()) {
      GlassStyle.button(
          g, x, y, w, h, hover, primary, active);
      Font f = Minecraft.getInstance().font;
      String label = fit(f, Lang.tr(this.label), w - 4);
      g.text(
          f,
          label,
          x + (w - f.width(label)) / 2,
          y + (h - 8) / 2,
          active ? 0xFFF2F2F5 : 0xFF6A6A72,
          false);
      return;
    }

    int base = primary ? Theme.mix(0xD0141217, Theme.accent(0xD0), 0.55f) : 0xC8141217;
    Theme.round(
        g, x, y, w, h, Theme.mix(base, primary ? Theme.accent(0xF0) : 0xE0262229, hover));
    Theme.frame(g, x, y, w, h, Theme.mix(0x30FFFFFF, Theme.accent(0xFF), hover));
    // Akzentlinie unten, wächst mit dem Hover.
    int bar = Math.round((w - 8) * (0.15f + 0.85f * hover));
    if (!primary) {
      g.fill(
          x + (w - bar) / 2,
          y + h - 2,
          x + (w + bar) / 2,
          y + h - 1,
          Theme.accent((int) (0x50 + 0xAF * hover)));
    }
    String text = Lang.tr(label);
    // Keeps the message used for narration in step with the translated label, replacing it only
    // when the text changes.
    if (!text.equals(getMessage().getString())) setMessage(Component.literal(text));
    int color = active ? 0xFFF2F0F5 : 0xFF8E8A96;
    // Light accent colors get dark text on primary buttons so the label stays readable.
    if (active && primary && Theme.isLight(Theme.accent())) color = 0xFF16141A;
    Font font = Minecraft.getInstance().font;
    String shown = fit(font, text, w - 4);
    g.text(
        font,
        shown,
        x + (w - font.width(shown)) / 2,
        y + (h - 8) / 2,
        color,
        Theme.isLight(color));
  }

  private static String fit(Font font, String text, int room) {
    if (font.width(text) <= room) {
      return text;
    }
    // Cuts the text to the room left after the ellipsis width, then appends the ellipsis.
    return font.plainSubstrByWidth(text, room - font.width("…")) + "…";
  }

  @Override
  protected void updateWidgetNarration(NarrationElementOutput out) {
    defaultButtonNarrationText(out);
  }
}
