/*
 * Shows a panel with a rotatable figure preview on the left, a strip of slot and emote tabs along
 * the top, and a searchable, scrollable grid of cards for the active tab's cosmetics or emotes.
 * init computes the panel geometry, rebuilds the search box and action buttons, and lays out the
 * cards. extractRenderState draws everything, refreshes previewRect and pushes the hovered
 * cosmetic to CosmeticsState as a live preview. The mouse handlers hit-test with the same geometry
 * formulas that rendering uses, so the two must change together. The static yaw, pitch, zoom and
 * tab persist across instances and can be set from outside through setPreview.
 */
package de.welrovel.client.gui;

import de.welrovel.client.CosmeticsConfig;
import de.welrovel.client.CosmeticsState;
import de.welrovel.client.cosmetic.Cosmetic;
import de.welrovel.client.cosmetic.Cosmetics;
import de.welrovel.client.cosmetic.CustomCapes;
import de.welrovel.client.cosmetic.Slot;
import de.welrovel.client.cosmetic.Store;
import de.welrovel.client.crime.CrimeConfig;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.feature.Notify;
import de.welrovel.client.crime.gui.Theme;
import de.welrovel.client.crime.gui.anim.Animated;
import de.welrovel.client.crime.gui.anim.ScreenMotion;
import de.welrovel.client.crime.module.Modules;
import de.welrovel.client.emote.Emote;
import de.welrovel.client.render.Icons;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The main cosmetics screen: a drag-to-rotate preview on the left, tab icons
 * along the top and a searchable grid of cosmetics or emotes on the right.
 */
public class CosmeticsScreen extends Screen implements Animated {

	/**
	 * Rows are spaced CARD_H + 4 = 32 px apart in both layout and hit-testing.
	 */
	private static final int CARD_H = 28;
	/**
	 * Tab buttons are TAB px square and step TAB + 2 = 26 px apart.
	 */
	private static final int TAB = 24;
	/**
	 * Action labels are compared against this constant to pick colours, so the Shop button must
	 * keep this exact text.
	 */
	private static final String SHOP = "◆ Shop";

	/**
	 * x is an absolute screen coordinate, but y is an offset inside the scrolled content below
	 * gridY + 2; layoutCards always sets exactly one of cosmetic or emote.
	 */
	private record Card(int x, int y, int w, Cosmetic cosmetic, Emote emote) {}
	/**
	 * Every action button is 20 px tall in both render and click handling.
	 */
	private record Action(String label, int x, int y, int w, Runnable run) {}

	/**
	 * Rebuilt by layoutCards; its order defines the indices that cardCenter accepts.
	 */
	private final List<Card> cards = new ArrayList<>();
	private final List<Action> actions = new ArrayList<>();
	private EditBox search;
	/**
	 * Kept outside the EditBox, because init recreates the box on every resize and refills it from
	 * this value.
	 */
	private String query = "";
	/**
	 * Grid scroll offset in pixels, held in [0, maxScroll()] by mouseScrolled and reset to 0 when
	 * the query or tab changes.
	 */
	private float scroll;
	/**
	 * Total height of all card rows, rows × 32.
	 */
	private int contentHeight;

	/**
	 * Panel rectangle, recomputed in init.
	 */
	private int px;
	private int py;
	private int pw;
	private int ph;
	/**
	 * Card grid rectangle, recomputed in init.
	 */
	private int gridX;
	private int gridY;
	private int gridW;
	private int gridH;

	/**
	 * Written on every render; it stays null until the first frame, so armorButton and skinButton
	 * may only be used after a render.
	 */
	private int[] previewRect;
	/**
	 * Static, so the drag rotation survives closing and reopening and is shared with setPreview.
	 */
	private static float yaw;
	private static float pitch;
	private static float zoom = 1f;
	/**
	 * Eases toward zoom each frame; it starts at the current zoom so opening the screen shows no
	 * zoom jump.
	 */
	private float zoomShown = zoom;
	/**
	 * Set by a press inside the preview and cleared by any release.
	 */
	private boolean draggingPreview;
	private final ScreenMotion motion = new ScreenMotion();

	@Override
	public ScreenMotion motion() { return motion; }
	/** Icons for the armor and skin buttons, created lazily on first render. */
	private ItemStack armorIcon;
	private ItemStack skinIcon;
	/** Persisted across close/open so the last tab sticks. */
	private static Slot tab = Slot.WINGS;
	/** Cached skin lookup for the menu figure, created on first use. */
	private static Supplier<PlayerSkin> menuSkin;

	public CosmeticsScreen() {
		super(Component.literal("WelroVel"));
	}

	/**
	 * Runs on open and on every resize, which is why the action list is cleared and the search box
	 * is rebuilt. Example for a 1000×500 window: pw = min(984, 440) = 440, ph = min(484, 260) =
	 * 260, px = 280, py = 120.
	 */
	@Override
	protected void init() {
		this.pw = Math.min(this.width - 16, 440);
		this.ph = Math.min(this.height - 16, 260);
		this.px = (this.width - this.pw) / 2;
		this.py = (this.height - this.ph) / 2;

		// The preview takes a third of the panel, but never less than 100 px. With pw 440 that is
		// 146, so gridX = px + 160 and gridW = 440 − 8 − 160 = 272.
		int previewW = Math.max(100, this.pw / 3);
		this.gridX = this.px + previewW + 14;
		this.gridW = this.px + this.pw - 8 - this.gridX;
		// The grid sits under the title row and the search field and ends 34 px above the panel
		// bottom, which leaves room for the button row at ph − 26.
		this.gridY = this.py + 32 + 22;
		this.gridH = this.py + this.ph - 34 - this.gridY;

		// Unbordered because FiguraUI.textField draws the frame during render.
		this.search = new EditBox(this.font, this.gridX + 6, this.py + 38, this.gridW - 12, 12, Component.literal("Suchen"));
		this.search.setBordered(false);
		this.search.setHint(Component.literal(Lang.tr("Suchen …")).withColor(0xFFA49DC4));
		this.search.setValue(this.query);
		// Each edit resets scroll before relayout, so the offset can never exceed the new,
		// possibly smaller, maxScroll.
		this.search.setResponder(text -> {
			this.query = text;
			this.scroll = 0;
			layoutCards();
		});
		addRenderableWidget(this.search);

		this.actions.clear();
		int by = this.py + this.ph - 26;
		int shopW = this.font.width(SHOP) + 14;
		int doneW = this.font.width(Lang.tr("Fertig")) + 16;
		// The two equal buttons share what remains after Shop, Done and three 4 px gaps. With
		// gridW 272, shopW 50 and doneW 46, bw = (272 − 50 − 46 − 12) / 2 = 82.
		int bw = (this.gridW - shopW - doneW - 12) / 2;
		// On the emotes tab (tab == null) this button does nothing.
		actions.add(new Action(Lang.tr("Ablegen"), gridX, by, bw, () -> { if (tab != null) CosmeticsConfig.set(tab, null); }));
		actions.add(new Action(Lang.tr("Alles ablegen"), gridX + bw + 4, by, bw, () -> {
			for (Slot s : Slot.values()) CosmeticsConfig.set(s, null);
		}));
		actions.add(new Action(SHOP, gridX + 2 * (bw + 4), by, shopW,
				() -> this.minecraft.gui.setScreen(new ShopScreen(this))));
		// Done's width runs to the grid's right edge, so any leftover from the integer division
		// lands on it.
		actions.add(new Action(Lang.tr("Fertig"), gridX + 2 * (bw + 4) + shopW + 4, by,
				gridX + this.gridW - (gridX + 2 * (bw + 4) + shopW + 4), this::onClose));

		layoutCards();
	}

	/**
	 * Filters by a case-insensitive substring match of the trimmed query and places cards
	 * row-major. With 2 columns, card i = 3 goes to column 1 and row 1: x = gridX + 2 + cw + 4, y
	 * = 32.
	 */
	private void layoutCards() {
		this.cards.clear();
		// Two columns only when the grid is at least 250 px wide.
		int cols = this.gridW >= 250 ? 2 : 1;
		// Subtracts a 4 px margin plus a 4 px gap per extra column; gridW 272 gives (272 − 4 − 4)
		// / 2 = 132.
		int cw = (this.gridW - 4 - (cols - 1) * 4) / cols;
		String q = this.query.toLowerCase(Locale.ROOT).trim();
		int i = 0;
		if (tab == null) {
			for (Emote e : Emote.all()) {
				if (!q.isEmpty() && !e.label.toLowerCase(Locale.ROOT).contains(q)) continue;
				this.cards.add(new Card(this.gridX + 2 + (i % cols) * (cw + 4), (i / cols) * (CARD_H + 4), cw, null, e));
				i++;
			}
		} else {
			for (Cosmetic c : Cosmetics.bySlot(tab)) {
				if (!q.isEmpty() && !c.name().toLowerCase(Locale.ROOT).contains(q)) continue;
				this.cards.add(new Card(this.gridX + 2 + (i % cols) * (cw + 4), (i / cols) * (CARD_H + 4), cw, c, null));
				i++;
			}
		}
		// Ceiling division, so 5 cards in 2 columns make 3 rows and a height of 96.
		this.contentHeight = ((i + cols - 1) / cols) * (CARD_H + 4);
	}

	/**
	 * Content height plus 4 px of padding minus the visible height, floored at 0. contentHeight 96
	 * with gridH 172 gives 0, which means no scrolling.
	 */
	private float maxScroll() {
		return Math.max(0, this.contentHeight - this.gridH + 4);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		FiguraUI.background(g, this.width, this.height, FiguraUI.backgroundTime());
	}

	/**
	 * The tooltip is collected while drawing and set last; when several regions are hovered, the
	 * last one checked wins.
	 */
	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		FiguraUI.panel(g, this.px, this.py, this.pw, this.ph, 0xFF5B5280);
		g.text(this.font, "✦ CrimeClient Cosmetics", this.px + 10, this.py + 10, 0xFFF1EEFF);

		// Tab icons along the top.
		int tx = this.px + this.pw - 8 - (Slot.values().length + 1) * (TAB + 2);
		Component tooltip = null;
		for (int i = 0; i <= Slot.values().length; i++) {
			Slot s = i < Slot.values().length ? Slot.values()[i] : null;
			int x = tx + i * (TAB + 2);
			// The emotes tab counts as active when tab is null.
			boolean active = s == tab;
			boolean hover = FiguraUI.inside(mouseX, mouseY, x, this.py + 5, TAB, TAB);
			FiguraUI.button(g, x, this.py + 5, TAB, TAB, hover ? 2 : 1,
					active ? 0xFF8E7CF0 : 0xFF8A84A8);
			ItemStack icon = tabIcon(s);
			// Without an icon, the first letter of the translated label is drawn instead.
			if (icon.isEmpty()) {
				g.centeredText(this.font, Lang.tr(s == null ? "Emotes" : s.label).substring(0, 1),
						x + TAB / 2, this.py + 13, 0xFFF1EEFF);
			} else {
				g.item(icon, x + 4, this.py + 9);
			}
			if (hover) tooltip = Component.literal(Lang.tr(s == null ? "Emotes" : s.label));
		}

		// Live preview block on the left.
		int prevX = this.px + 8;
		int prevY = this.py + 32;
		int prevW = this.gridX - 6 - prevX;
		int prevH = this.py + this.ph - 8 - prevY;
		FiguraUI.panel(g, prevX, prevY, prevW, prevH, 0xFF2E2944);
		var mc = net.minecraft.client.Minecraft.getInstance();
		// Refreshed every frame so the click handlers use the current layout.
		this.previewRect = new int[] { prevX, prevY, prevW, prevH };
		// With no player, a hand-built figure is drawn; otherwise the real player is. size uses
		// zoomShown before easing, and easing closes 25% of the gap per frame (1 toward 2 goes
		// 1.25, 1.4375, …). In the example, min(73, 73) × 1 gives 73.
		if (mc.player == null) {
			int size = Math.round(Math.min(prevW / 2, prevH / 3) * this.zoomShown);
			this.zoomShown += (zoom - this.zoomShown) * 0.25f;
			drawMenuFigure(g, prevX + 2, prevY + 4, prevX + prevW - 2, prevY + prevH - 16, size,
					mouseX, mouseY, yaw, pitch, this.draggingPreview);
		}
		if (mc.player != null) {
			int size = Math.round(Math.min(prevW / 2, prevH / 3) * this.zoomShown);
			this.zoomShown += (zoom - this.zoomShown) * 0.25f;
			drawPreview(g, prevX + 2, prevY + 4, prevX + prevW - 2, prevY + prevH - 16, size, mouseX, mouseY, mc.player);
			if (!this.draggingPreview && FiguraUI.inside(mouseX, mouseY, prevX, prevY, prevW, prevH)) {
				g.centeredText(this.font, Lang.tr("Ziehen: drehen · Mausrad: zoomen"), prevX + prevW / 2, prevY + prevH - 26, 0xFFA49DC4);
			}
			// Hide-armor toggle plus skin swap in the preview's top-left corner.
			int[] ab = armorButton();
			boolean overArmor = FiguraUI.inside(mouseX, mouseY, ab[0], ab[1], ab[2], ab[3]);
			boolean hidden = Modules.hideArmor.enabled();
			FiguraUI.button(g, ab[0], ab[1], ab[2], ab[3], overArmor ? 2 : 1,
					hidden ? Theme.accent() : 0xFF6F6890);
			if (this.armorIcon == null) this.armorIcon = new ItemStack(Items.DIAMOND_CHESTPLATE);
			g.item(this.armorIcon, ab[0] + 3, ab[1] + 3);
			if (hidden) {
				// Draws a red diagonal strike over the 16×16 icon from 2×2 squares stepped one
				// pixel at a time.
				for (int i = 0; i < 16; i++) {
					g.fill(ab[0] + 3 + i, ab[1] + 3 + i, ab[0] + 5 + i, ab[1] + 5 + i, 0xFFFF4A5E);
				}
			}
			if (overArmor) tooltip = Component.literal(Lang.tr(hidden ? "Rüstung ausgeblendet (klicken zum Zeigen)"
					: "Rüstung sichtbar (klicken zum Ausblenden)"));

			int[] sb = skinButton();
			boolean overSkin = FiguraUI.inside(mouseX, mouseY, sb[0], sb[1], sb[2], sb[3]);
			FiguraUI.button(g, sb[0], sb[1], sb[2], sb[3], overSkin ? 2 : 1,
					0xFF6F6890);
			if (this.skinIcon == null) this.skinIcon = new ItemStack(Items.PLAYER_HEAD);
			g.item(this.skinIcon, sb[0] + 3, sb[1] + 3);
			if (overSkin) tooltip = Component.literal(Lang.tr("Skin wechseln"));
		}
		String worn = wornSummary();
		g.centeredText(this.font, worn, prevX + prevW / 2, prevY + prevH - 12, 0xFFA49DC4);

		// Search + grid.
		FiguraUI.textField(g, this.gridX, this.py + 34, this.gridW, 16, this.search.isFocused());
		Cosmetic hovered = null;
		boolean hoveringGrid = FiguraUI.inside(mouseX, mouseY, this.gridX, this.gridY, this.gridW, this.gridH);
		// Null on the emotes tab, so no card shows as selected there.
		String current = tab == null ? null : CosmeticsConfig.selection().get(tab);
		// The scissor clips partly scrolled cards to the grid area.
		g.enableScissor(this.gridX, this.gridY, this.gridX + this.gridW, this.gridY + this.gridH);
		for (Card c : this.cards) {
			// Converts the content offset to a screen y by subtracting the scroll, truncated to
			// int; cardCenter and mouseClicked use the same formula.
			int y = this.gridY + 2 + c.y() - (int) this.scroll;
			if (y + CARD_H < this.gridY || y > this.gridY + this.gridH) continue;
			// Requiring the pointer inside the grid stops clipped card parts from registering a
			// hover.
			boolean hover = hoveringGrid && FiguraUI.inside(mouseX, mouseY, c.x(), y, c.w(), CARD_H);
			int accent = c.cosmetic() != null ? c.cosmetic().accent() : c.emote().color;
			boolean selected = c.cosmetic() != null && c.cosmetic().id().equals(current);
			FiguraUI.button(g, c.x(), y, c.w(), CARD_H, hover ? 2 : 1,
					selected ? FiguraUI.shade(accent, 0.75f) : 0xFF6F6890);
			g.fill(c.x() + 3, y + 4, c.x() + 5, y + CARD_H - 4, accent);
			ItemStack icon = c.cosmetic() != null ? c.cosmetic().iconStack() : c.emote().icon();
			if (icon.isEmpty()) {
				g.fill(c.x() + 11, y + 8, c.x() + 23, y + 20, FiguraUI.shade(accent, 0.75f));
				g.fill(c.x() + 13, y + 10, c.x() + 21, y + 18, accent);
			} else {
				g.item(icon, c.x() + 9, y + 6);
			}
			String label = c.cosmetic() != null ? c.cosmetic().name() : c.emote().label;
			g.text(this.font, this.font.plainSubstrByWidth(label, c.w() - 34), c.x() + 30, y + 6, 0xFFF1EEFF);
			// The "custom_cape" id gets an upload caption here, and clicking it opens the cape
			// screen.
			boolean upload = c.cosmetic() != null && c.cosmetic().id().equals("custom_cape");
			boolean locked = c.cosmetic() != null && !selected && Store.locked(c.cosmetic().id());
			// Caption priority: price when locked, then the upload caption, then worn or try-on
			// for cosmetics; for emotes, a duration of Integer.MAX_VALUE means looping.
			String sub = locked ? "◆ " + Store.price(c.cosmetic().id()) + " Shards"
					: upload && !selected
					? Lang.tr(CustomCapes.ownHash() == null ? "Bild hochladen" : "Ändern oder anlegen")
					: c.cosmetic() != null ? Lang.tr(selected ? "Angelegt" : (hover ? "Anprobieren" : ""))
					: Lang.tr(c.emote().duration == Integer.MAX_VALUE ? "Schleife" : "Einmal");
			g.text(this.font, sub, c.x() + 30, y + 16, selected ? 0xFF9BF59B : locked ? 0xFFBFE2FF : 0xFFA49DC4);
			if (selected) FiguraUI.outline(g, c.x(), y, c.w(), CARD_H, accent);
			if (hover && c.cosmetic() != null) hovered = c.cosmetic();
		}
		if (this.cards.isEmpty()) {
			g.centeredText(this.font, Lang.tr(this.query.isEmpty() ? "Noch nichts in dieser Kategorie." : "Nichts gefunden."),
					this.gridX + this.gridW / 2, this.gridY + 20, 0xFFA49DC4);
		}
		g.disableScissor();

		// Thumb height is gridH² / (contentHeight + 4), at least 16, placed by scroll / maxScroll.
		// With gridH 172 and contentHeight 320, the thumb is 91 px tall, and at half scroll barY =
		// gridY + 40.
		if (maxScroll() > 0) {
			int barH = Math.max(16, this.gridH * this.gridH / (this.contentHeight + 4));
			int barY = this.gridY + (int) ((this.gridH - barH) * (this.scroll / maxScroll()));
			g.fill(this.gridX + this.gridW + 2, this.gridY, this.gridX + this.gridW + 5, this.gridY + this.gridH, 0x40000000);
			g.fill(this.gridX + this.gridW + 2, barY, this.gridX + this.gridW + 5, barY + barH, 0xFF8E7CF0);
		}

		// Preview the hovered cosmetic on the player.
		if (tab != null) CosmeticsState.setPreview(hovered == null ? null : tab, hovered == null ? null : hovered.id());

		// Button colours are chosen by comparing labels with the translated Done text and with
		// SHOP.
		for (Action act : this.actions) {
			boolean hover = FiguraUI.inside(mouseX, mouseY, act.x(), act.y(), act.w(), 20);
			int color = act.label().equals(Lang.tr("Fertig")) ? 0xFF8E7CF0
					: act.label().equals(SHOP) ? 0xFF4F8FC0 : 0xFF8A84A8;
			FiguraUI.button(g, act.x(), act.y(), act.w(), 20, hover ? 2 : 1, color);
			g.centeredText(this.font, this.font.plainSubstrByWidth(act.label(), act.w() - 4),
					act.x() + act.w() / 2, act.y() + 6, act.label().equals(SHOP) ? 0xFFBFE2FF : 0xFFF1EEFF);
		}

		// super draws registered widgets such as the search box after the custom panel.
		super.extractRenderState(g, mouseX, mouseY, partialTick);
		if (tooltip != null) g.setTooltipForNextFrame(this.font, tooltip, mouseX, mouseY);
	}

	private String wornSummary() {
		// Counts every entry in the persisted selection map.
		int n = CosmeticsConfig.selection().size();
		// Singular and plural texts are chosen by count.
		return n == 0 ? Lang.tr("Nichts angelegt") : n == 1 ? Lang.tr("1 Teil angelegt") : Lang.tr("%s Teile angelegt", n);
	}

	/** Item icon for a tab; the emotes tab uses a note block. */
	private static ItemStack tabIcon(Slot slot) {
		return Icons.of(slot == null ? "minecraft:note_block" : slot.icon);
	}

	/** Screen position of a tab icon's center by index. */
	public int[] tabCenter(int i) {
		// Repeats the tab-strip formula from render and mouseClicked; index Slot.values().length
		// is the emotes tab.
		int tx = this.px + this.pw - 8 - (Slot.values().length + 1) * (TAB + 2);
		return new int[] { tx + i * (TAB + 2) + TAB / 2, this.py + 5 + TAB / 2 };
	}

	/** Screen center of a grid card by index. */
	public int[] cardCenter(int i) {
		// List.get throws for an index outside the current card list.
		Card c = this.cards.get(i);
		return new int[] { c.x() + c.w() / 2, this.gridY + 2 + c.y() - (int) this.scroll + CARD_H / 2 };
	}

	/**
	 * First hit wins, in this order: a reset with button 3 over the preview; then, for button 1,
	 * tabs, actions, skin and armor buttons, preview drag, and finally cards. The skin and armor
	 * buttons lie inside the preview rect, so they must be tested before overPreview starts a
	 * drag.
	 */
	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		double mx = event.x();
		double my = event.y();
		// Resets the orientation and zoom; zoomShown then eases back to 1 over the next frames.
		if (event.button() == 3 && overPreview(mx, my)) {
			yaw = 0;
			pitch = 0;
			zoom = 1f;
			return true;
		}
		if (event.button() == 1) {
			int tx = this.px + this.pw - 8 - (Slot.values().length + 1) * (TAB + 2);
			for (int i = 0; i <= Slot.values().length; i++) {
				int x = tx + i * (TAB + 2);
				if (FiguraUI.inside(mx, my, x, this.py + 5, TAB, TAB)) {
					// The last index selects the emotes tab, stored as null.
					tab = i < Slot.values().length ? Slot.values()[i] : null;
					this.scroll = 0;
					// Clear any hover preview left over from the previous tab.
					CosmeticsState.setPreview(null, null);
					layoutCards();
					return true;
				}
			}
			for (Action act : this.actions) {
				if (FiguraUI.inside(mx, my, act.x(), act.y(), act.w(), 20)) {
					act.run().run();
					return true;
				}
			}
			// Needs a previewRect from an earlier render and a player, the same condition under
			// which the buttons are drawn.
			if (this.previewRect != null && net.minecraft.client.Minecraft.getInstance().player != null) {
				int[] sb = skinButton();
				if (FiguraUI.inside(mx, my, sb[0], sb[1], sb[2], sb[3])) {
					this.minecraft.gui.setScreen(new SkinScreen(this));
					return true;
				}
				int[] ab = armorButton();
				if (FiguraUI.inside(mx, my, ab[0], ab[1], ab[2], ab[3])) {
					// Toggle the hide-armor module and persist it.
					Modules.hideArmor.setEnabled(!Modules.hideArmor.enabled());
					CrimeConfig.save();
					return true;
				}
			}
			if (overPreview(mx, my)) {
				this.draggingPreview = true;
				return true;
			}
			// Only clicks inside the visible grid reach cards, so cards scrolled under the clip
			// edges cannot be hit.
			if (FiguraUI.inside(mx, my, this.gridX, this.gridY, this.gridW, this.gridH)) {
				for (Card c : this.cards) {
					int y = this.gridY + 2 + c.y() - (int) this.scroll;
					if (FiguraUI.inside(mx, my, c.x(), y, c.w(), CARD_H)) {
						if (c.emote() != null) {
							CosmeticsState.playOwnEmote(c.emote());
						} else if (c.cosmetic().id().equals("custom_cape")) {
							this.minecraft.gui.setScreen(new CustomCapeScreen(this));
						} else {
							// Clicking the worn cosmetic takes it off. A locked one only shows a
							// notice and leaves the selection unchanged, and the worn one is never
							// blocked by its lock.
							boolean selected = c.cosmetic().id().equals(CosmeticsConfig.selection().get(tab));
							if (!selected && Store.locked(c.cosmetic().id())) {
								Notify.show(
										Lang.tr("Gesperrt"),
										Lang.tr("Im Store für %s Shards", Store.price(c.cosmetic().id())),
										c.cosmetic().iconStack(), 0xFFBFE2FF);
								return true;
							}
							CosmeticsConfig.set(tab, selected ? null : c.cosmetic().id());
						}
						return true;
					}
				}
			}
		}
		// Other buttons and clicks that hit nothing fall through to the widgets.
		return super.mouseClicked(event, doubleClick);
	}

	private void drawPreview(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int size,
		int mouseX, int mouseY, net.minecraft.world.entity.LivingEntity entity) {
		drawFigure(g, x0, y0, x1, y1, size, mouseX, mouseY, entity, yaw, pitch, this.draggingPreview);
	}

	/**
	 * Draws a living entity as a preview figure. Builds its render state and
	 * submits it through the normal entity path via
	 * {@code GuiGraphicsExtractor.entity()}; the mouse position turns the head
	 * toward the cursor.
	 */
	public static void drawFigure(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int size,
		int mouseX, int mouseY, net.minecraft.world.entity.LivingEntity entity, float yaw, float pitch, boolean draggingPreview) {
		// The render state is built at partial tick 1f from the live entity.
		var renderer = net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity);
		net.minecraft.client.renderer.entity.state.EntityRenderState state =
				renderer.createRenderState(entity, 1f);
		submitFigure(g, state, x0, y0, x1, y1, size, mouseX, mouseY, yaw, pitch, draggingPreview);
	}

	/**
	 * Draws the local player's figure without a backing entity, e.g. when no
	 * world is loaded. The avatar render state is filled by hand.
	 */
	public static void drawMenuFigure(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int size,
		int mouseX, int mouseY, float yaw, float pitch, boolean draggingPreview) {
		// Produces the same result as drawFigure without an entity, so it works without a world.
		var mc = net.minecraft.client.Minecraft.getInstance();
		// The skin lookup is created once and reused.
		if (menuSkin == null) menuSkin = mc.getSkinManager().createLookup(mc.getGameProfile(), false);
		UUID id = mc.getUser().getProfileId();
		net.minecraft.client.renderer.entity.state.AvatarRenderState state =
				new net.minecraft.client.renderer.entity.state.AvatarRenderState();
		state.entityType = net.minecraft.world.entity.EntityTypes.PLAYER;
		// Local player's skin; CosmeticsState.extract applies any custom skin.
		state.skin = menuSkin.get();
		// Show all skin layers.
		state.showRightSleeve = true;
		state.showLeftSleeve = true;
		state.showJacket = true;
		state.showHat = true;
		state.showCape = true;
		state.showRightPants = true;
		state.showLeftPants = true;
		// Wall-clock time at 50 ms per tick, wrapped hourly, keeps ageInTicks below 72,000.
		state.ageInTicks = (System.currentTimeMillis() % 3_600_000L) / 50f;
		// Full-bright light coordinates, so the figure is lit independently of any world.
		state.lightCoords = 0xF000F0;
		// Values normally taken from the entity; set by hand since there is none.
		state.boundingBoxWidth = 0.6f;
		state.boundingBoxHeight = 1.8f;
		state.eyeHeight = 1.62f;
		state.scale = 1f;
		state.ageScale = 1f;
		state.pose = net.minecraft.world.entity.Pose.STANDING;
		// Attach the local player's cosmetics, custom skin and cape by hand.
		CosmeticsState.extract(state, id, true, false);
		submitFigure(g, state, x0, y0, x1, y1, size, mouseX, mouseY, yaw, pitch, draggingPreview);
	}

	/**
	 * Both figure paths end here, so every preview gets the same orientation, cleanup and scaling.
	 */
	private static void submitFigure(GuiGraphicsExtractor g,
			net.minecraft.client.renderer.entity.state.EntityRenderState state,
			int x0, int y0, int x1, int y1, int size,
			int mouseX, int mouseY, float yaw, float pitch, boolean draggingPreview) {
		float centerX = (x0 + x1) / 2f;
		float centerY = (y0 + y1) / 2f;
		// The head follows the cursor through atan of its offset / 40. A cursor 40 px left of
		// centre gives atan(1) ≈ 0.785, or about 15.7° after the ×20 below; the value approaches
		// 31.4° far away.
		float look = (float) Math.atan((centerX - mouseX) / 40f);
		float lookY = (float) Math.atan((centerY - mouseY) / 40f);
		// Flip around Z to face the screen, then apply the pitch tilt around X.
		org.joml.Quaternionf rotation = new org.joml.Quaternionf().rotateZ((float) Math.PI);
		org.joml.Quaternionf tilt = new org.joml.Quaternionf().rotateX(pitch * ((float) Math.PI / 180f));
		rotation.mul(tilt);
		// Shadows, outline, name tag and score are removed so none of them appear in the GUI.
		state.shadowPieces.clear();
		state.outlineColor = 0;
		state.nameTag = null;
		state.scoreText = null;
		// Only living states get body and head orientation.
		if (state instanceof net.minecraft.client.renderer.entity.state.LivingEntityRenderState ls) {
			// 180° turns the body toward the viewer, and the drag yaw is added on top.
			ls.bodyRot = 180f + yaw;
			// The head stays straight while the preview is dragged.
			ls.yRot = draggingPreview ? 0f : look * 20f;
			ls.xRot = ls.pose == net.minecraft.world.entity.Pose.FALL_FLYING || draggingPreview ? 0f : -lookY * 20f;
			// Normalize the scale to 1 so only the size argument controls the figure.
			ls.boundingBoxWidth /= ls.scale;
			ls.boundingBoxHeight /= ls.scale;
			ls.scale = 1f;
		}
		// The lift is half the box height plus 1/16 block, so a 1.8-tall figure is raised by
		// 0.9625.
		org.joml.Vector3f translation = new org.joml.Vector3f(0f, state.boundingBoxHeight / 2f + 0.0625f, 0f);
		// The figure is drawn inside the given rectangle x0, y0 to x1, y1.
		g.entity(state, size, translation, rotation, tilt, x0, y0, x1, y1);
	}

	/** Sets the shared preview orientation and zoom. */
	public static void setPreview(float newYaw, float newPitch, float newZoom) {
		// Values are stored as given, without the clamps that mouseDragged and mouseScrolled
		// apply.
		yaw = newYaw;
		pitch = newPitch;
		zoom = newZoom;
	}

	private int[] armorButton() {
		// A 22×22 button 4 px inside the preview's top-left corner; its icon is drawn 3 px inset.
		return new int[] { this.previewRect[0] + 4, this.previewRect[1] + 4, 22, 22 };
	}

	private int[] skinButton() {
		// Sits 26 px below the armor button, with the same size.
		return new int[] { this.previewRect[0] + 4, this.previewRect[1] + 30, 22, 22 };
	}

	private boolean overPreview(double mx, double my) {
		// Returns false before the first render, while previewRect is still null.
		return this.previewRect != null && FiguraUI.inside(mx, my, this.previewRect[0], this.previewRect[1], this.previewRect[2], this.previewRect[3]);
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		if (this.draggingPreview) {
			// 10 px of horizontal drag adds 16° of yaw, and % keeps it within ±360. 10 px downward
			// lowers pitch by 9°, clamped to ±35°.
			yaw = (yaw + (float) dx * 1.6f) % 360f;
			pitch = Mth.clamp(pitch - (float) dy * 0.9f, -35f, 35f);
			return true;
		}
		return super.mouseDragged(event, dx, dy);
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// Releasing any button ends a preview drag.
		this.draggingPreview = false;
		return super.mouseReleased(event);
	}

	@Override
	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		// Over the preview, each notch zooms by 0.15 within [0.6, 2.4]. Elsewhere it scrolls the
		// grid 16 px per notch within [0, maxScroll()], and the event is always consumed.
		if (overPreview(x, y)) {
			zoom = Mth.clamp(zoom + (float) scrollY * 0.15f, 0.6f, 2.4f);
			return true;
		}
		this.scroll = Math.max(0, Math.min(maxScroll(), this.scroll - (float) scrollY * 16));
		return true;
	}

	@Override
	public void onFilesDrop(List<Path> files) {
		// Only the first dropped file is passed to the cape screen; the rest are ignored.
		if (!files.isEmpty()) this.minecraft.gui.setScreen(new CustomCapeScreen(this, files.getFirst()));
	}

	@Override
	public void removed() {
		// Clear the hover preview when leaving the screen.
		CosmeticsState.setPreview(null, null);
		super.removed();
	}

	@Override
	public boolean isPauseScreen() {
		// The game keeps running while this screen is open.
		return false;
	}
}
