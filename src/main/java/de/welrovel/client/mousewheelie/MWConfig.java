/*
 * Holds Mouse Wheelie's settings as plain public mutable fields, grouped into five nested holders,
 * one per feature area. MWClient reads them through MouseWheelie.config on every call, so a
 * changed value takes effect at the next hook.
 */
package de.welrovel.client.mousewheelie;

import de.welrovel.client.mousewheelie.client.inventory.sort.SortMode;

/** Mouse Wheelie's options. Not read from a file: MouseWheelie.syncFromModules fills it from the
 *  inventory tweaks module every tick. The defaults hold until the first sync. */
public class MWConfig {
	/**
	 * The holder fields are final, so a sync changes their fields in place. Code that keeps a
	 * reference to a holder still sees the new values.
	 */
	public final Sort sort = new Sort();
	public final Refill refill = new Refill();
	public final Scrolling scrolling = new Scrolling();
	public final ToolPicking toolPicking = new ToolPicking();
	public final General general = new General();

	public static class Sort {
		/** Middle click alone, with Shift, with Ctrl. NONE does not sort. */
		public SortMode primarySort = SortMode.CREATIVE;
		/**
		 * Shift counts only without Ctrl: MWClient.triggerSort picks controlSort whenever Ctrl is
		 * down, even with Shift held too.
		 */
		public SortMode shiftSort = SortMode.QUANTITY;
		public SortMode controlSort = SortMode.ALPHABET;
	}

	public static class Refill {
		public boolean enable = true;
		public boolean offHand = true;
	}

	public static class Scrolling {
		public boolean enable = true;
		/**
		 * Invert flips both the item wheel and the creative tab wheel in MWClient.
		 */
		public boolean invert = false;
		public boolean scrollCreativeMenuTabs = true;
	}

	public static class ToolPicking {
		/** Picking a block selects the best tool from the hotbar. */
		public boolean holdTool = true;
		/** ... and also takes it from the main inventory into the selected hotbar slot. */
		public boolean pickFromInventory = true;
	}

	public static class General {
		/**
		 * enableQuickCraft gates right clicks on crafting and trade result slots;
		 * enableDropModifier gates Alt + left click throwing.
		 */
		public boolean enableQuickCraft = true;
		public boolean enableDropModifier = true;
		public boolean enableBundleDragging = true;
		public boolean pickFromBundles = true;
	}
}
