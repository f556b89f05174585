package org.eclipse.nebula.visualization.xygraph.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.nebula.visualization.xygraph.dataprovider.CircularBufferDataProvider;
import org.eclipse.swt.graphics.Color;

/**
 * Stand-in for Nebula XYGraph's {@code Trace}: the samples of a data provider drawn against an x
 * and a y axis of an {@link XYGraph}. Only the bar type is supported: each sample is a vertical bar
 * from the value 0 (or the plot's edge) to its y value, centred on its x value.
 */
public class Trace {

	/** How the samples are drawn. */
	public enum TraceType {
		/**
		 * Only BAR exists here. Nebula's TraceType also has line, point, area and step types.
		 */
		BAR
	}

	private String name;
	private final Axis xAxis;
	private final Axis yAxis;
	private final CircularBufferDataProvider dataProvider;
	private TraceType traceType = TraceType.BAR;
	private int lineWidth = 1;
	private int areaAlpha = 255;
	private Color traceColor = ColorConstants.blue;

	public Trace(String name, Axis xAxis, Axis yAxis, CircularBufferDataProvider dataProvider) {
		this.name = name;
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		this.dataProvider = dataProvider;
	}

	/** Name shown in the graph's legend. */
	public void setName(String name) {
		this.name = name;
	}

	public void setTraceType(TraceType traceType) {
		this.traceType = traceType;
	}

	/** Width of each bar in pixels. */
	public void setLineWidth(int lineWidth) {
		this.lineWidth = lineWidth;
	}

	/** Opacity of the bars, 0 (transparent) to 255 (opaque). */
	public void setAreaAlpha(int areaAlpha) {
		this.areaAlpha = areaAlpha;
	}

	public void setTraceColor(Color traceColor) {
		this.traceColor = traceColor;
	}

	String getName() {
		return name;
	}

	Color getTraceColor() {
		return traceColor;
	}

	/** Paints the bars inside the plot area; the caller has clipped to it. */
	void paint(Graphics graphics, Rectangle plot) {
		if (traceType != TraceType.BAR)
			return;
		int n = dataProvider.getSize();
		int[] xs = new int[n];
		for (int i = 0; i < n; i++)
			xs[i] = xAxis.getValuePosition(dataProvider.getXValue(i), plot.x, plot.width);
		// Bars are at most lineWidth wide, and narrower when the samples are closer, so
		// neighbouring bars stay apart.
		int width = Math.max(1, lineWidth);
		for (int i = 1; i < n; i++) {
			int gap = Math.abs(xs[i] - xs[i - 1]);
			if (gap > 0)
				width = Math.min(width, Math.max(1, gap - 1));
		}
		int base = yAxis.getValuePosition(0, plot.bottom(), -plot.height);
		base = Math.max(plot.y, Math.min(plot.bottom(), base));
		graphics.setBackgroundColor(traceColor);
		graphics.setAlpha(areaAlpha);
		for (int i = 0; i < n; i++) {
			int y = yAxis.getValuePosition(dataProvider.getYValue(i), plot.bottom(), -plot.height);
			graphics.fillRectangle(xs[i] - width / 2, Math.min(y, base), width, Math.abs(base - y));
		}
		graphics.setAlpha(255);
	}
}
