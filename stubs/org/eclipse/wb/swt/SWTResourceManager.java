package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for WindowBuilder's generated {@code org.eclipse.wb.swt.SWTResourceManager}: hands out
 * shared fonts and system colours. Fonts are created once per name, height and style and live as
 * long as the display.
 */
public class SWTResourceManager {

	private static final Map<String, Font> fonts = new HashMap<>();

	/**
	 * Returns the system colour with the given id ({@code SWT.COLOR_*}). System colours belong to
	 * the display and are never disposed by callers.
	 */
	public static Color getColor(int systemColorID) {
		return getDisplay().getSystemColor(systemColorID);
	}

	/**
	 * Returns a cached font with the given name, height (points) and style ({@code SWT.NORMAL},
	 * {@code SWT.BOLD}, {@code SWT.ITALIC}).
	 */
	public static Font getFont(String name, int height, int style) {
		String key = name + '|' + height + '|' + style;
		Font font = fonts.get(key);
		if (font == null || font.isDisposed()) {
			Display display = getDisplay();
			font = new Font(display, new FontData(name, height, style));
			fonts.put(key, font);
			final Font created = font;
			display.disposeExec(() -> {
				fonts.remove(key, created);
				created.dispose();
			});
		}
		return font;
	}

	private static Display getDisplay() {
		Display display = Display.getCurrent();
		// This stub falls back to the default display when called off the UI thread;
		// WindowBuilder's class uses only the current display.
		return display != null ? display : Display.getDefault();
	}
}
