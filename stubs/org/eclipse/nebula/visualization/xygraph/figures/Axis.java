package org.eclipse.nebula.visualization.xygraph.figures;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Nebula XYGraph's {@code Axis}: a linear axis of an {@link XYGraph} with a title, a
 * range, major ticks at round values (optionally with grid lines) and unlabelled minor ticks. The
 * graph lays the axis out and paints it; a range with lower above upper runs the axis backwards.
 */
public class Axis {

	private final XYGraph graph;
	private final boolean horizontal;
	private String title;
	private double lower = 0;
	private double upper = 100;
	private boolean showMajorGrid = false;
	private boolean minorTicksVisible = true;

	/**
	 * Package-private and tied to a graph, unlike Nebula's Axis, which has a public constructor
	 * taking a title and whether it is a y axis.
	 */
	Axis(XYGraph graph, boolean horizontal) {
		this.graph = graph;
		this.horizontal = horizontal;
	}

	public void setTitle(String title) {
		this.title = title;
		graph.repaint();
	}

	public void setRange(double lower, double upper) {
		this.lower = lower;
		this.upper = upper;
		graph.repaint();
	}

	public void setShowMajorGrid(boolean showMajorGrid) {
		this.showMajorGrid = showMajorGrid;
		graph.repaint();
	}

	public void setMinorTicksVisible(boolean minorTicksVisible) {
		this.minorTicksVisible = minorTicksVisible;
		graph.repaint();
	}

	String getTitle() {
		return title;
	}

	boolean isHorizontal() {
		return horizontal;
	}

	boolean isShowMajorGrid() {
		return showMajorGrid;
	}

	boolean isMinorTicksVisible() {
		return minorTicksVisible;
	}

	/**
	 * Range actually drawn: a range of zero width is widened by one unit on each side, or to 0..1
	 * when it is 0..0 (such as counts that are all zero).
	 */
	private double[] drawnRange() {
		if (lower != upper)
			return new double[] { lower, upper };
		if (lower == 0)
			return new double[] { 0, 1 };
		return new double[] { lower - 1, upper + 1 };
	}

	/**
	 * Pixel position of a value on an axis drawn from pixel {@code start} (lower end) over
	 * {@code length} pixels; vertical axes pass a negative length, as they grow upwards.
	 */
	int getValuePosition(double value, int start, int length) {
		double[] r = drawnRange();
		return start + (int) Math.round((value - r[0]) / (r[1] - r[0]) * length);
	}

	/** Round step between major ticks, giving at most about {@code maxTicks} ticks. */
	double getMajorStep(int maxTicks) {
		double[] r = drawnRange();
		double span = Math.abs(r[1] - r[0]);
		double rough = span / Math.max(1, maxTicks);
		double magnitude = Math.pow(10, Math.floor(Math.log10(rough)));
		double mantissa = rough / magnitude;
		if (mantissa <= 1)
			return magnitude;
		if (mantissa <= 2)
			return 2 * magnitude;
		if (mantissa <= 5)
			return 5 * magnitude;
		return 10 * magnitude;
	}

	/** Values of the ticks that are whole multiples of step inside the drawn range. */
	List<Double> getTicks(double step) {
		double[] r = drawnRange();
		double min = Math.min(r[0], r[1]);
		double max = Math.max(r[0], r[1]);
		List<Double> ticks = new ArrayList<>();
		// A small tolerance keeps the ends, which rounding may put just outside the range.
		double eps = step * 1e-9;
		for (long k = (long) Math.ceil((min - eps) / step); k * step <= max + eps; k++)
			ticks.add(k * step + 0.0);
		return ticks;
	}

	/** Step of the minor ticks: a major step of 1 or 5 is cut in five, of 2 in four. */
	double getMinorStep(double majorStep) {
		double mantissa = majorStep / Math.pow(10, Math.floor(Math.log10(majorStep)));
		return Math.round(mantissa) == 2 ? majorStep / 4 : majorStep / 5;
	}

	/** Tick label with as many decimals as the step needs. */
	String formatTick(double value, double step) {
		int decimals = (int) Math.max(0, -Math.floor(Math.log10(step) + 1e-9));
		String text = String.format("%." + decimals + "f", value);
		// Rounding may give "-0" or "-0.0"; show it without the sign.
		if (text.matches("-0(\\.0*)?"))
			text = text.substring(1);
		return text;
	}
}
