package org.eclipse.nebula.visualization.xygraph.figures;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Stand-in for Nebula XYGraph's {@code XYGraph}: a draw2d figure showing a title, a primary x axis
 * at the bottom and a primary y axis on the left (each with its title, ticks and labels over its
 * range), the traces added to it and a legend of the trace names. It can also paint itself into an
 * image.
 */
public class XYGraph extends Figure {

	private static final int MARGIN = 8;
	private static final int GAP = 4;
	private static final int TICK = 5;
	private static final int MINOR_TICK = 3;
	private static final int LEGEND_BOX = 10;
	/** Size used by {@link #getImage()} when the graph was never laid out. */
	private static final Dimension DEFAULT_SIZE = new Dimension(600, 400);

	private String title;
	/**
	 * Only these two axes exist here. Nebula's XYGraph also takes more axes through addAxis.
	 */
	private final Axis primaryXAxis = new Axis(this, true);
	private final Axis primaryYAxis = new Axis(this, false);
	private final List<Trace> traces = new ArrayList<>();

	public XYGraph() {
		setOpaque(true);
		setBackgroundColor(ColorConstants.white);
		setForegroundColor(ColorConstants.black);
	}

	public void setTitle(String title) {
		this.title = title;
		repaint();
	}

	public Axis getPrimaryXAxis() {
		return primaryXAxis;
	}

	public Axis getPrimaryYAxis() {
		return primaryYAxis;
	}

	public void addTrace(Trace trace) {
		traces.add(trace);
		repaint();
	}

	/**
	 * Paints the graph at its current size into a new image, which the caller disposes.
	 */
	public Image getImage() {
		if (getBounds().isEmpty())
			setBounds(new Rectangle(0, 0, DEFAULT_SIZE.width, DEFAULT_SIZE.height));
		Rectangle area = getBounds();
		Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
		Image image = new Image(display, area.width, area.height);
		GC gc = new GC(image);
		SWTGraphics graphics = new SWTGraphics(gc);
		try {
			graphics.translate(-area.x, -area.y);
			graphics.setFont(getFont() != null ? getFont() : display.getSystemFont());
			paint(graphics);
		} finally {
			graphics.dispose();
			gc.dispose();
		}
		return image;
	}

	@Override
	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		Rectangle area = getClientArea().getCopy();
		Font font = graphics.getFont();
		Font titleFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
		int textHeight = FigureUtilities.getFontMetrics(font).getHeight();
		graphics.setForegroundColor(getForegroundColor());

		// Title, centred at the top.
		int top = area.y + MARGIN;
		if (title != null && !title.isEmpty()) {
			Dimension size = FigureUtilities.getTextExtents(title, titleFont);
			graphics.setFont(titleFont);
			graphics.drawText(title, area.x + (area.width - size.width) / 2, top);
			graphics.setFont(font);
			top += size.height + 2 * GAP;
		}

		// Room for the y tick labels and the two axis titles decides where the plot lies.
		int plotHeightGuess = area.height - (top - area.y) - 4 * textHeight;
		double yStep = primaryYAxis.getMajorStep(Math.max(2, plotHeightGuess / (2 * textHeight)));
		List<Double> yTicks = primaryYAxis.getTicks(yStep);
		int yLabelWidth = 0;
		for (double tick : yTicks)
			yLabelWidth = Math.max(yLabelWidth, FigureUtilities.getTextExtents(primaryYAxis.formatTick(tick, yStep), font).width);
		int left = area.x + MARGIN + (hasText(primaryYAxis.getTitle()) ? textHeight + GAP : 0) + yLabelWidth + GAP + TICK;
		int right = area.right() - MARGIN - textHeight;
		int bottom = area.bottom() - MARGIN - TICK - GAP - textHeight;
		if (hasText(primaryXAxis.getTitle()))
			bottom -= textHeight + GAP;
		if (!traces.isEmpty())
			bottom -= textHeight + GAP;
		Rectangle plot = new Rectangle(left, top, Math.max(1, right - left), Math.max(1, bottom - top));

		paintYAxis(graphics, font, plot, yTicks, yStep, area.x + MARGIN);
		paintXAxis(graphics, font, plot, textHeight);

		// Traces, clipped to the plot.
		graphics.pushState();
		graphics.clipRect(plot);
		for (Trace trace : traces)
			trace.paint(graphics, plot);
		graphics.popState();

		graphics.setForegroundColor(getForegroundColor());
		graphics.drawLine(plot.x, plot.y, plot.x, plot.bottom());
		graphics.drawLine(plot.x, plot.bottom(), plot.right(), plot.bottom());

		// Legend: a colour box and the name of each trace, centred under the x axis title.
		if (!traces.isEmpty()) {
			int width = 0;
			for (Trace trace : traces)
				width += LEGEND_BOX + GAP + FigureUtilities.getTextExtents(nameOf(trace), font).width + 3 * GAP;
			int x = area.x + (area.width - width) / 2;
			int y = area.bottom() - MARGIN - textHeight;
			for (Trace trace : traces) {
				graphics.setBackgroundColor(trace.getTraceColor());
				graphics.fillRectangle(x, y + (textHeight - LEGEND_BOX) / 2, LEGEND_BOX, LEGEND_BOX);
				x += LEGEND_BOX + GAP;
				graphics.drawText(nameOf(trace), x, y);
				x += FigureUtilities.getTextExtents(nameOf(trace), font).width + 3 * GAP;
			}
		}
	}

	/** Ticks, labels, grid lines and the rotated title of the y axis. */
	private void paintYAxis(Graphics graphics, Font font, Rectangle plot, List<Double> ticks, double step, int titleX) {
		for (double tick : ticks) {
			int y = primaryYAxis.getValuePosition(tick, plot.bottom(), -plot.height);
			if (primaryYAxis.isShowMajorGrid()) {
				graphics.setForegroundColor(ColorConstants.lightGray);
				graphics.setLineStyle(Graphics.LINE_DOT);
				graphics.drawLine(plot.x, y, plot.right(), y);
				graphics.setLineStyle(Graphics.LINE_SOLID);
				graphics.setForegroundColor(getForegroundColor());
			}
			graphics.drawLine(plot.x - TICK, y, plot.x, y);
			String label = primaryYAxis.formatTick(tick, step);
			Dimension size = FigureUtilities.getTextExtents(label, font);
			graphics.drawText(label, plot.x - TICK - GAP - size.width, y - size.height / 2);
		}
		if (primaryYAxis.isMinorTicksVisible()) {
			for (double tick : primaryYAxis.getTicks(primaryYAxis.getMinorStep(step))) {
				int y = primaryYAxis.getValuePosition(tick, plot.bottom(), -plot.height);
				graphics.drawLine(plot.x - MINOR_TICK, y, plot.x, y);
			}
		}
		String axisTitle = primaryYAxis.getTitle();
		if (hasText(axisTitle)) {
			Dimension size = FigureUtilities.getTextExtents(axisTitle, font);
			graphics.pushState();
			graphics.translate(titleX, plot.y + (plot.height + size.width) / 2);
			graphics.rotate(-90);
			graphics.drawText(axisTitle, 0, 0);
			graphics.popState();
		}
	}

	/** Ticks, labels, grid lines and title of the x axis. */
	private void paintXAxis(Graphics graphics, Font font, Rectangle plot, int textHeight) {
		// A first step for labels of about 60 pixels gives the decimals; the widest label then
		// sets the real step.
		double step = primaryXAxis.getMajorStep(Math.max(2, plot.width / 60));
		int widest = 1;
		for (double tick : primaryXAxis.getTicks(step))
			widest = Math.max(widest, FigureUtilities.getTextExtents(primaryXAxis.formatTick(tick, step), font).width);
		step = primaryXAxis.getMajorStep(Math.max(2, plot.width / (widest + 4 * GAP)));
		List<Double> ticks = primaryXAxis.getTicks(step);
		int labelY = plot.bottom() + TICK + GAP / 2;
		for (double tick : ticks) {
			int x = primaryXAxis.getValuePosition(tick, plot.x, plot.width);
			if (primaryXAxis.isShowMajorGrid()) {
				graphics.setForegroundColor(ColorConstants.lightGray);
				graphics.setLineStyle(Graphics.LINE_DOT);
				graphics.drawLine(x, plot.y, x, plot.bottom());
				graphics.setLineStyle(Graphics.LINE_SOLID);
				graphics.setForegroundColor(getForegroundColor());
			}
			graphics.drawLine(x, plot.bottom(), x, plot.bottom() + TICK);
			String label = primaryXAxis.formatTick(tick, step);
			Dimension size = FigureUtilities.getTextExtents(label, font);
			graphics.drawText(label, x - size.width / 2, labelY);
		}
		if (primaryXAxis.isMinorTicksVisible()) {
			for (double tick : primaryXAxis.getTicks(primaryXAxis.getMinorStep(step))) {
				int x = primaryXAxis.getValuePosition(tick, plot.x, plot.width);
				graphics.drawLine(x, plot.bottom(), x, plot.bottom() + MINOR_TICK);
			}
		}
		String axisTitle = primaryXAxis.getTitle();
		if (hasText(axisTitle)) {
			Dimension size = FigureUtilities.getTextExtents(axisTitle, font);
			graphics.drawText(axisTitle, plot.x + (plot.width - size.width) / 2, labelY + textHeight + GAP);
		}
	}

	private static boolean hasText(String text) {
		return text != null && !text.isEmpty();
	}

	private static String nameOf(Trace trace) {
		return trace.getName() != null ? trace.getName() : "";
	}
}
