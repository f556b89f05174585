package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for {@code org.eclipse.wb.swt.SWTFontUtils}: gives a shared monospaced font of the
 * system font's size. Callers do not dispose it; it is disposed with its display.
 */
public class SWTFontUtils {

	private static final Map<Display, Font> monospacedFonts = new HashMap<>();

	/**
	 * Returns the monospaced font for the display, created on first use.
	 */
	public static Font getMonospacedFont(Display display) {
		Font font = monospacedFonts.get(display);
		if (font == null || font.isDisposed()) {
			int height = display.getSystemFont().getFontData()[0].getHeight();
			font = new Font(display, new FontData(getMonospacedFontName(), height, SWT.NORMAL));
			monospacedFonts.put(display, font);
			final Font created = font;
			display.disposeExec(() -> {
				monospacedFonts.remove(display, created);
				created.dispose();
			});
		}
		return font;
	}

	/** Name of a monospaced font family present on the running platform. */
	private static String getMonospacedFontName() {
		String platform = SWT.getPlatform();
		if ("win32".equals(platform))
			return "Consolas";
		if ("cocoa".equals(platform))
			return "Menlo";
		return "Monospace";
	}
}
