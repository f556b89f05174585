package org.eclipse.nebula.visualization.xygraph.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Stand-in for Nebula XYGraph's {@code XYGraphMediaFactory}: one shared instance handing out
 * cached colours for the graphs.
 */
public class XYGraphMediaFactory {

	public static final RGB COLOR_BLUE = new RGB(0, 0, 255);

	private static final XYGraphMediaFactory instance = new XYGraphMediaFactory();

	private final Map<RGB, Color> colors = new HashMap<>();

	public static XYGraphMediaFactory getInstance() {
		return instance;
	}

	/** The colour for the RGB value, created once. */
	public synchronized Color getColor(RGB rgb) {
		return colors.computeIfAbsent(rgb, Color::new);
	}
}
