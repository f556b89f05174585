package org.eclipse.nebula.visualization.xygraph.dataprovider;

/**
 * Stand-in for Nebula XYGraph's {@code CircularBufferDataProvider}: holds the samples of a trace
 * in a buffer of limited size; when more values are given than fit, the newest ones are kept. A
 * sample without an x value uses its index as x.
 */
public class CircularBufferDataProvider {

	private int bufferSize = 100;
	private double[] xData = new double[0];
	private double[] yData = new double[0];

	/**
	 * @param chronological true when x values are times; this stand-in draws all x values as plain
	 *            numbers.
	 */
	public CircularBufferDataProvider(boolean chronological) {
	}

	/** Sets how many samples the buffer holds, dropping the oldest ones that no longer fit. */
	public void setBufferSize(int bufferSize) {
		this.bufferSize = Math.max(1, bufferSize);
		xData = newest(xData);
		yData = newest(yData);
	}

	public void setCurrentXDataArray(double[] xData) {
		this.xData = newest(xData);
	}

	public void setCurrentYDataArray(double[] yData) {
		this.yData = newest(yData);
	}

	/** Number of samples: the longer of the x and y arrays. */
	public int getSize() {
		return Math.max(xData.length, yData.length);
	}

	public double getXValue(int index) {
		return index < xData.length ? xData[index] : index;
	}

	public double getYValue(int index) {
		return index < yData.length ? yData[index] : 0;
	}

	/** The last bufferSize values of the array, copied. */
	private double[] newest(double[] data) {
		int from = Math.max(0, data.length - bufferSize);
		double[] kept = new double[data.length - from];
		System.arraycopy(data, from, kept, 0, kept.length);
		return kept;
	}
}
