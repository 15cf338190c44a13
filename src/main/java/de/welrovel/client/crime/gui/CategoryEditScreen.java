/*
 * Builds a screen that shows each category from CategoryLayout.ordered() as one row with its icon,
 * a text box for a custom name, and up and down buttons. Typing in a box renames the category
 * right away. The arrow buttons and the reset button change CategoryLayout, save CrimeConfig and
 * rebuild the widgets, so init runs again and recreates the rows in the new order. Rendering reads
 * the same ordered list and takes box i for row i, so boxes must match ordered(). Closing saves
 * and returns to the parent screen.
 */
package de.welrovel.client.crime.gui;

import de.welrovel.client.crime.CrimeConfig;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.anim.Animated;
import de.welrovel.client.crime.gui.anim.ScreenMotion;
import de.welrovel.client.crime.module.Category;
import de.welrovel.client.crime.module.CategoryLayout;
import de.welrovel.client.render.Icons;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** Reihenfolge (▲▼) und Anzeigenamen der Kategorie-Tabs; wirkt in allen Menüs. */
public class CategoryEditScreen extends Screen implements Animated {

  /**
   * Upper bound for the panel width; init shrinks it to leave 12 px on each side in narrow
   * windows.
   */
  private static final int PANEL_W = 260;
  private static final int TOP = 34;
  private static final int BUTTON = 18;

  private final Screen parent;
  /**
   * Kept in the order of CategoryLayout.ordered(), because extractRenderState finds each row's box
   * by its index.
   */
  private final List<EditBox> boxes = new ArrayList<>();
  private int px;
  private int pw;
  private int row;
  private final ScreenMotion motion = new ScreenMotion();

  @Override
  public ScreenMotion motion() {
    return motion;
  }

  public CategoryEditScreen(Screen parent) {
    super(Component.literal("Kategorien"));
    this.parent = parent;
  }

  @Override
  protected void init() {
    pw = Math.min(PANEL_W, width - 24);
    px = (width - pw) / 2;
    List<Category> cats = CategoryLayout.ordered();
    // The height between the title and the bottom buttons is split across the categories and
    // clamped to 20..22 px. For example, height 300 with 10 categories gives (300-26-16-34-10)/10
    // = 21. ordered() must not be empty here, since its size is the divisor.
    row =
        Math.max(
            20,
            Math.min(
                22, (height - 26 - 16 - TOP - 10) / cats.size()));
    // rebuildWidgets runs init again, so the old boxes are cleared first; otherwise index i would
    // point at boxes from an earlier order.
    boxes.clear();
    for (int i = 0; i < cats.size(); i++) {
      Category c = cats.get(i);
      int y = rowY(i);
      // The box starts after the 36 px icon column and stops before the two arrow buttons and
      // their margin.
      EditBox box =
          new EditBox(font, px + 36, y + 5, pw - 36 - 40 - 14, 10, Component.literal(c.label));
      box.setBordered(false);
      box.setMaxLength(16);
      box.setHint(Component.literal(Lang.tr(c.label)).withColor(0xFF8E8A96));
      box.setValue(CategoryLayout.customName(c));
      // Each edit renames the category at once; the config is saved later, in onClose.
      box.setResponder(text -> CategoryLayout.rename(c, text));
      addRenderableWidget(box);
      boxes.add(box);
      CrimeButton up =
          new CrimeButton(px + pw - 8 - BUTTON * 2 - 2, y, BUTTON, BUTTON, "\u25B2", false, () -> move(c, -1));
      // The first row cannot move up and the last row cannot move down.
      up.active = i > 0;
      addRenderableWidget(up);
      CrimeButton down =
          new CrimeButton(px + pw - 8 - BUTTON, y, BUTTON, BUTTON, "\u25BC", false, () -> move(c, 1));
      down.active = i < cats.size() - 1;
      addRenderableWidget(down);
    }
    int bw = Math.min(120, (width - 30) / 2);
    addRenderableWidget(
        new CrimeButton(
            width / 2 - bw - 3, height - 26, bw, 20, "Zurücksetzen", false, () -> {
              CategoryLayout.reset();
              CrimeConfig.save();
              // The rebuild makes every box read its name again after the reset.
              rebuildWidgets();
            }));
    addRenderableWidget(
        new CrimeButton(width / 2 + 3, height - 26, bw, 20, "Fertig", true, this::onClose));
  }

  private int rowY(int i) {
    // For example, row 2 with row height 21 gives 34+6+42 = 82.
    return TOP + 6 + i * row;
  }

  private void move(Category c, int delta) {
    CategoryLayout.move(c, delta);
    CrimeConfig.save();
    // A rebuild is needed because the row positions and the arrow enable states depend on the new
    // order.
    rebuildWidgets();
  }

  @Override
  public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
    MenuStyle.background(g, 0, 0, width, height);
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
    List<Category> cats = CategoryLayout.ordered();
    // The panel covers every row plus 12 px of padding.
    int ph = 12 + cats.size() * row;
    g.centeredText(font, Lang.tr("Kategorien"), width / 2, 12, 0xFFF2F0F5);
    g.fill(width / 2 - 24, 23, width / 2 + 24, 24, Theme.accent(0xC0));
    Theme.round(g, px, TOP - 4, pw, ph, 0xB0141217);
    Theme.frame(g, px, TOP - 4, pw, ph, 0x30FFFFFF);
    for (int i = 0; i < cats.size(); i++) {
      int y = rowY(i);
      ItemStack icon = Icons.of(cats.get(i).icon);
      if (!icon.isEmpty()) {
        g.item(icon, px + 10, y + 1);
      }
      EditBox box = boxes.get(i);
      // The frame is drawn 5 px around the borderless box, and it takes the accent color while the
      // box has focus.
      int bx = box.getX() - 5;
      int bw = box.getWidth() + 10;
      Theme.round(g, bx, y, bw, 18, 0x60000000);
      Theme.frame(g, bx, y, bw, 18, box.isFocused() ? Theme.accentAt(bx + y, 0xC0) : 0xFF2E2A33);
    }
    String hint = Lang.tr("Reihenfolge und Namen gelten in allen Menüs.");
    int hy = TOP - 4 + ph + 5;
    // The hint is drawn only if it stays clear of the bottom buttons at height-26.
    if (hy + 8 < height - 28) {
      g.centeredText(font, hint, width / 2, hy, 0xFF8E8A96);
    }
    super.extractRenderState(g, mouseX, mouseY, a);
  }

  @Override
  public void onClose() {
    // Saving here also stores renames, which the responder does not save.
    CrimeConfig.save();
    minecraft.gui.setScreen(parent);
  }
}
