/*
 * Copies a NativeImage to the Windows clipboard as a CF_DIB. copy first builds the whole DIB in a
 * Java byte array: a 40-byte BITMAPINFOHEADER followed by 32-bit pixel rows. It then moves that
 * array into GlobalAlloc memory through JNA bindings of user32 and kernel32 and hands the memory
 * to the clipboard. supported is checked first, so on other platforms copy returns false before
 * any native library is loaded.
 */
package de.welrovel.client.crime.gui;

import com.mojang.blaze3d.platform.NativeImage;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import de.welrovel.client.WelroVelClient;

import net.minecraft.util.Util;

/**
 * Copies images to the system clipboard via JNA.
 *
 * Windows: user32.dll OpenClipboard usw., format CF_DIB
 * Other platforms: not supported
 */
final class ImageClipboard {

	private ImageClipboard() {
	}

	private static final int CF_DIB = 8, GMEM_MOVEABLE = 0x0002;

	static boolean supported() {
		return Util.getPlatform() == Util.OS.WINDOWS;
	}

	/** Copies the image as a DIB (BITMAPINFOHEADER, bottom-up, 32 bits). */
	static boolean copy(NativeImage image) {
		if (!supported())
			return false;
		int w = image.getWidth(), h = image.getHeight();
		// The buffer is the header plus 4 bytes per pixel; for example, a 2×3 image needs 40 + 24
		// = 64 bytes.
		byte[] dib = new byte[40 + w * h * 4];
		int[] header = {40, w, h}; // biSize, biWidth, biHeight (positiv = bottom-up)
		for (int i = 0; i < header.length; i++)
			putInt(dib, i * 4, header[i]);
		dib[12] = 1;  // biPlanes
		dib[14] = 32; // biBitCount = BGRA
		putInt(dib, 20, w * h * 4); // biSizeImage
		int o = 40;
		// A positive biHeight means the rows run bottom-up, so the last image row is written
		// first. Each ARGB int is written low byte first, which gives B, G, R and then a forced
		// alpha byte.
		for (int y = h - 1; y >= 0; y--) {
			for (int x = 0; x < w; x++) {
				int argb = image.getPixel(x, y);
				dib[o++] = (byte) argb;
				dib[o++] = (byte) (argb >> 8);
				dib[o++] = (byte) (argb >> 16);
				dib[o++] = (byte) 0xFF; // Alpha immer deckend
			}
		}
		// Throwable also catches the link errors that Native.load can throw, so a failed binding
		// is logged and returns false.
		try {
			var user = Native.load("user32", User32.class);
			var kernel = Native.load("kernel32", Kernel32.class);
			Pointer mem = kernel.GlobalAlloc(GMEM_MOVEABLE, dib.length);
			if (mem == null)
				return false;
			Pointer data = kernel.GlobalLock(mem);
			data.write(0, dib, 0, dib.length);
			kernel.GlobalUnlock(mem);
			// If the clipboard cannot be opened, the memory still belongs to this code and is
			// freed here.
			if (!user.OpenClipboard(null)) {
				kernel.GlobalFree(mem);
				return false;
			}
			try {
				user.EmptyClipboard();
				// On success the clipboard owns the memory, so it must not be freed afterwards.
				if (user.SetClipboardData(CF_DIB, mem) != null)
					return true;
				kernel.GlobalFree(mem); // gehört nach Misserfolg wieder uns
				return false;
			} finally {
				user.CloseClipboard();
			}
		} catch (Throwable t) {
			WelroVelClient.LOGGER.warn("Could not copy the image", t);
			return false;
		}
	}

	/**
	 * Writes v little-endian at the given offset; for example, 40 becomes the bytes 0x28, 0, 0, 0.
	 */
	private static void putInt(byte[] b, int at, int v) {
		b[at] = (byte) v;
		b[at + 1] = (byte) (v >> 8);
		b[at + 2] = (byte) (v >> 16);
		b[at + 3] = (byte) (v >> 24);
	}

	private interface User32 extends Library {
		boolean OpenClipboard(Pointer owner);
		boolean EmptyClipboard();
		Pointer SetClipboardData(int format, Pointer data);
		boolean CloseClipboard();
	}

	private interface Kernel32 extends Library {
		Pointer GlobalAlloc(int flags, long bytes);
		Pointer GlobalLock(Pointer mem);
		boolean GlobalUnlock(Pointer mem);
		Pointer GlobalFree(Pointer mem);
	}
}
