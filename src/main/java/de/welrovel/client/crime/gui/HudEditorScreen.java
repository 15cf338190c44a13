package de.welrovel.client.crime.gui;

import de.welrovel.client.crime.CrimeConfig;
import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.anim.Anim;
import de.welrovel.client.crime.gui.anim.Animated;
import de.welrovel.client.crime.gui.anim.ScreenMotion;
import de.welrovel.client.crime.module.HudLayout;
import de.welrovel.client.crime.module.HudModule;
import de.welrovel.client.crime.module.Modules;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;


/**
 * Editor mode for the HUD. Enabled modules are dragged around the screen, snap onto
 * the centre lines and the screen edges, and scale with the mouse wheel.
 */
public class HudEditorScreen extends Screen implements Animated {

	/** How close the drag has to get to a guide before it snaps in. */
	private static final int SNAP = 5;

	/** Keep a little space between the drag and the screen edges. */
	private static final int MARGIN = 2;

	/** Open/close motion of the screen. */
	private final ScreenMotion motion = new ScreenMotion();

	@Override
	public ScreenMotion motion() {
		return motion;
	}

	/** The screen the editor was opened from. */
	private final Screen parent;

	/** The module being dragged. */
	private HudModule dragging;

	/**
	 * These hold the cursor's offset from the module's top-left corner at press time, so the
	 * module does not jump under the cursor when a drag starts.
	 */
	private double grabX;
	private double grabY;

	/** Whether the active drag is snapped onto the centre lines. */
	private boolean guideX;
	private boolean guideY;

	/** Render-position springs per module. */
	private final Map<HudModule, Anim.Spring[]> follow = new IdentityHashMap<>();

	/** Fades for the guide lines and the hover outlines. */
	private final Anim.Tracks fades = new Anim.Tracks();

	private static final Object GUIDE_X = new Object();
	private static final Object GUIDE_Y = new Object();

	public HudEditorScreen(Screen parent) {
		super(Component.literal("HUD bearbeiten"));
		this.parent = parent;
	}

	@Override
	protected void init() {
		// The buttons sit just below the centre; the hint box hangs above them.
		final int bw = Math.min(96, (this.width - 160) / 3);
		int cx = this.width / 2;
		int cy = this.height / 2 + 6;
		addRenderableWidget(new CrimeButton(cx - bw - bw / 2 - 4, cy, bw, 18, "Module", false,
				() -> this.minecraft.gui.setScreen(Screens.menu(this))));
		// The reset is saved right away and is not undone by leaving the editor.
		addRenderableWidget(new CrimeButton(cx - bw / 2, cy, bw, 18, "Zurücksetzen", false, () -> {
			for (HudModule m : Modules.hud())
				m.resetLayout();
			CrimeConfig.save();
		}));
		addRenderableWidget(new CrimeButton(cx + bw / 2 + 4, cy, bw, 18, "Fertig", true, this::onClose));
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		// No blur behind the editor: the modules have to be seen against the game itself.
		g.fill(0, 0, this.width, this.height, 0x50000000);

		// A faint grid instead of the blur.
		for (int x = 0; x < this.width; x += 16)
			g.fill(x, 0, x + 1, this.height, 0x0CFFFFFF);
		for (int y = 0; y < this.height; y += 16)
			g.fill(0, y, this.width, y + 1, 0x0CFFFFFF);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		// The centre lines fade in while a drag is snapped onto them.
		int gx = Math.round(fades.get(GUIDE_X, dragging != null && guideX, 20f) * 176);
		if (gx > 0)
			g.fill(this.width / 2, 0, this.width / 2 + 1, this.height, Theme.accent(gx));
		int gy = Math.round(fades.get(GUIDE_Y, dragging != null && guideY, 20f) * 176);
		if (gy > 0)
			g.fill(0, this.height / 2, this.width, this.height / 2 + 1, Theme.accent(gy));

		HudLayout.apply(this.minecraft, this.width, this.height);

		// While dragging, the outline stays on the dragged module even if the cursor slips off it.
		HudModule hovered = dragging != null ? dragging : at(mouseX, mouseY);

		for (HudModule m : Modules.hud()) {
			if (!m.enabled())
				continue;
			int x = m.screenX(this.width), y = m.screenY(this.height);
			// The 8 px minimum keeps tiny or empty modules grabbable. at() uses the same minimum,
			// so the two must stay in sync.
			int w = Math.max(8, m.scaledWidth()), h = Math.max(8, m.scaledHeight());

			// The render offset springs toward the real position, so moves and snaps ease in.
			Anim.Spring[] pos = follow.computeIfAbsent(m, k -> new Anim.Spring[]{
					new Anim.Spring(x, 700f, 0.20f), new Anim.Spring(y, 700f, 0.20f)});
			// dx and dy are offsets from the true position. Drawing uses the eased position, while
			// hit testing in at() uses the true one.
			float dx = pos[0].update(x) - x;
			float dy = pos[1].update(y) - y;

			m.render(g, this.minecraft, true, 1f, dx, dy);

			// Outline around the module, tinted with the accent while hovered or dragged.
			float hover = fades.get(m, m == hovered, 22f);
			int fx = Math.round(x + dx), fy = Math.round(y + dy);
			Theme.frame(g, fx - 1, fy - 1, w + 2, h + 2, Theme.mix(0x50FFFFFF, Theme.accent(), hover));
		}

		// A small size label hovering above the hovered or dragged module
		if (hovered != null) {
			Anim.Spring[] pos = follow.get(hovered);
			// The label follows the eased position and falls back to the true one before a spring
			// exists.
			int x = pos == null ? hovered.screenX(this.width) : Math.round(pos[0].value);
			int y = pos == null ? hovered.screenY(this.height) : Math.round(pos[1].value);
			String label = Lang.tr(hovered.name) + "  " + Math.round(hovered.scale * 100) + "%";
			// Within 12 px of the top, the label moves below the module.
			int ly = y > 12 ? y - 11 : y + hovered.scaledHeight() + 3;
			int lx = Mth.clamp(x - 1, 2, this.width - this.font.width(label) - 8);
			Theme.round(g, lx, ly - 1, this.font.width(label) + 6, 11, 0xE0141217);
			g.text(this.font, label, lx + 3, ly + 1, 0xFFF2F0F5, false);
		}

		// Centre hint with title, placed above the buttons.
		int cx = this.width / 2;
		String title = Lang.tr("HUD bearbeiten");
		String hint = Lang.tr("Ziehen: verschieben  ·  Mausrad: Größe  ·  Rechtsklick: ausblenden");
		// On narrow screens the hint is split at its separators into several lines.
		String[] lines = this.font.width(hint) > this.width - 240
				? hint.split("  ·  ") : new String[]{hint};
		// The hint box always ends at height / 2 - 1, whatever the line count. Its top is hintY -
		// 17 and its height is lines * 10 + 19. That leaves 7 px above the buttons at height / 2 +
		// 6.
		int hintY = this.height / 2 + 6 - 9 - lines.length * 10;
		int boxW = this.font.width(title);
		for (String line : lines)
			boxW = Math.max(boxW, this.font.width(line));
		boxW += 16;
		Theme.round(g, cx - boxW / 2, hintY - 17, boxW, lines.length * 10 + 19, 0xE0141217);
		g.centeredText(this.font, Component.literal(title).withColor(Theme.accent()), cx, hintY - 13, 0xFFF2F0F5);
		for (int i = 0; i < lines.length; i++)
			g.centeredText(this.font, lines[i], cx, hintY + i * 10, 0xFF8E8A96);

		super.extractRenderState(g, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean isPauseScreen() {
		return false;  // HUD-Editor darf weiterlaufen
	}

	/** The topmost enabled module under the given point, or null. */
	private HudModule at(double mx, double my) {
		List<HudModule> hud = Modules.hud();
		// The loop walks backwards, so the module drawn last, which sits on top, wins the hit
		// test.
		for (int i = hud.size() - 1; i >= 0; i--) {
			HudModule m = hud.get(i);
			if (m.enabled() && Theme.inside(mx, my, m.screenX(this.width), m.screenY(this.height),
					Math.max(8, m.scaledWidth()), Math.max(8, m.scaledHeight())))
				return m;
		}
		return null;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// Widgets get the click first, so a button lying over a module takes priority.
		if (super.mouseClicked(event, doubleClick))
			return true;
		// Right click hides a module, left click starts a drag.
		HudModule m = at(event.x(), event.y());
		if (m == null)
			return false;
		if (event.button() == 3) {
			// A right click on watchParty is still consumed, but nothing is hidden.
			if (m != Modules.watchParty)  // die Watch Party bleibt sichtbar
				m.setEnabled(false);
			return true;
		}
		if (event.button() != 1)
			return false;
		dragging = m;
		grabX = event.x() - m.screenX(this.width);
		grabY = event.y() - m.screenY(this.height);
		return true;
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
		if (dragging == null)
			return super.mouseDragged(event, dx, dy);

		int w = dragging.scaledWidth(), h = dragging.scaledHeight();
		int x = (int) Math.round(event.x() - grabX);
		int y = (int) Math.round(event.y() - grabY);

		// A module whose centre comes near the screen's centre lines snaps onto them
		// and shows the guides; otherwise it snaps to the screen edges with a margin.
		guideX = false;
		guideY = false;
		// Only one horizontal snap applies, in this order: centre line, then left edge, then right
		// edge. Integer halves are used, so with width 427 and w 50 the module snaps to x = 213 -
		// 25 = 188.
		if (Math.abs((x + w / 2) - this.width / 2) < SNAP) {
			x = this.width / 2 - w / 2;
			guideX = true;
		} else if (Math.abs(x - MARGIN) < SNAP) {
			x = MARGIN;
		} else if (Math.abs((x + w) - (this.width - MARGIN)) < SNAP) {
			x = this.width - MARGIN - w;
		}
		// The vertical snap follows the same order: centre line, then top edge, then bottom edge.
		if (Math.abs((y + h / 2) - this.height / 2) < SNAP) {
			y = this.height / 2 - h / 2;
			guideY = true;
		} else if (Math.abs(y - MARGIN) < SNAP) {
			y = MARGIN;
		} else if (Math.abs((y + h) - (this.height - MARGIN)) < SNAP) {
			y = this.height - MARGIN - h;
		}

		// Clamped so the module stays on screen.
		dragging.moveTo(Mth.clamp(x, 0, this.width - w), Mth.clamp(y, 0, this.height - h),
				this.width, this.height);
		return true;
	}

	@Override
	public boolean mouseReleased(MouseButtonEvent event) {
		// The config is saved once per drag, on release, not on every move.
		if (dragging != null) {
			dragging = null;
			guideX = false;
			guideY = false;
			CrimeConfig.save();
			return true;
		}
		return super.mouseReleased(event);
	}

	@Override
	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		HudModule m = at(x, y);
		// Only the scroll direction counts; its size is ignored.
		if (m == null || scrollY == 0)
			return false;
		// These are read before the scale changes, so the moveTo below can pin the corner to the
		// old values.
		int oldX = m.screenX(this.width), oldY = m.screenY(this.height);
		// The scale is rounded to one decimal so repeated 0.1 float steps cannot drift, and it is
		// held to 0.5–3.0. For example, 1.2 goes up to 1.3, and 3.0 stays at 3.0.
		m.scale = Mth.clamp(Math.round((m.scale + (scrollY > 0 ? 0.1f : -0.1f)) * 10) / 10f, 0.5f, 3.0f);
		// Keep the top-left corner where it was
		m.moveTo(oldX, oldY, this.width, this.height);
		CrimeConfig.save();
		return true;
	}

	@Override
	public void onClose() {
		CrimeConfig.save();
		this.minecraft.gui.setScreen(parent);
	}
}
