/*
 * Lets the player edit the chat mention words as one comma-separated line. The constructor joins
 * the current words into typed, and the edit box's responder writes every edit back into typed.
 * Because init restores the box from typed, the text survives init running again. Saving parses
 * typed into a list, stores it in Modules.chatMentionsWords and closes the screen; cancelling only
 * returns to the parent. init and extractRenderState each compute the same panel origin from
 * PANEL_W and height / 2 - 50, and the two must stay in step so the widgets sit on the boxes drawn
 * behind them.
 */
package de.welrovel.client.crime.gui;

import de.welrovel.client.crime.Lang;
import de.welrovel.client.crime.gui.anim.Animated;
import de.welrovel.client.crime.gui.anim.ScreenMotion;
import de.welrovel.client.crime.module.Modules;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Edit box for the chat mention words. */
public class KeywordsScreen extends Screen implements Animated {

	private static final int PANEL_W = 260;

	private final Screen parent;

	/** Only committed when "Speichern" is pressed, so that "Abbrechen" leaves things alone. */
	private String typed;

	/** Open/close motion of the screen. */
	private final ScreenMotion motion = new ScreenMotion();

	@Override
	public ScreenMotion motion() {
		return motion;
	}

	public KeywordsScreen(Screen parent) {
		super(Component.literal(Lang.tr("Stichwörter")));
		this.parent = parent;
		this.typed = String.join(", ", Modules.chatMentionsWords.values());
	}

	@Override
	protected void init() {
		// The edit box at top + 42 lies inside the dark field that extractRenderState draws at top
		// + 37 with a height of 18.
		int px = (this.width - PANEL_W) / 2;
		int top = this.height / 2 - 50;

		EditBox box = new EditBox(this.font, px + 12, top + 42, PANEL_W - 24, 10,
				Component.literal(Lang.tr("Stichwörter")));
		box.setBordered(false);
		box.setMaxLength(256);
		box.setHint(Component.literal(Lang.tr("z. B. Basis, Hilfe, Crime")).withColor(0xFF8E8A96));
		// Filling the box from typed instead of from the stored words keeps unsaved edits when the
		// widgets are rebuilt.
		box.setValue(typed);
		box.setResponder(text -> typed = text);
		addRenderableWidget(box);

		addRenderableWidget(new CrimeButton(px + 8, top + 64, 119, 20, "Abbrechen", false, this::onClose));
		// The two 119-wide buttons start at offsets 8 and 133, so the second one ends at 252,
		// leaving 8 pixels to the 260-wide panel edge.
		addRenderableWidget(new CrimeButton(px + 14 + 119, top + 64, 119, 20, "Speichern", true, this::save));

		setInitialFocus(box);
	}

	/** Splits the field, drops empty and doubled entries. */
	static List<String> parse(String text) {
		List<String> out = new ArrayList<>();
		// For example, " Basis, hilfe,,BASIS " gives "Basis" and "hilfe": blank parts are dropped,
		// and a later word that matches an earlier one ignoring case is skipped. Empty text gives
		// an empty list.
		for (String part : text.split(",")) {
			String word = part.strip();
			if (!word.isEmpty() && out.stream().noneMatch(word::equalsIgnoreCase))
				out.add(word);
		}
		return out;
	}

	private void save() {
		// The stored words change only here, so closing through Abbrechen discards everything
		// typed.
		Modules.chatMentionsWords.set(parse(typed));
		onClose();
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		MenuStyle.background(g, 0, 0, this.width, this.height);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		int px = (this.width - PANEL_W) / 2;
		int top = this.height / 2 - 50;
		g.centeredText(this.font, Lang.tr("Stichwörter"), this.width / 2, top - 14, 0xFFF2F0F5);
		g.fill(this.width / 2 - 24, top - 3, this.width / 2 + 24, top - 2, Theme.accent(0xC0));

		// The panel spans 86 pixels from top + 4, enclosing the hint line, the input field and the
		// buttons at top + 64.
		Theme.round(g, px, top + 4, PANEL_W, 86, 0xB0141217);
		Theme.frame(g, px, top + 4, PANEL_W, 86, 0x30FFFFFF);
		g.text(this.font, Lang.tr("Mit Komma trennen, dein Name zählt immer"), px + 10, top + 14, 0xFF8E8A96);
		Theme.round(g, px + 8, top + 37, PANEL_W - 16, 18, 0x60000000);

		super.extractRenderState(g, mouseX, mouseY, partialTick);
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void onClose() {
		// Always back to the screen this one was opened from.
		this.minecraft.gui.setScreen(parent);
	}
}
