/*
 * Holds a motif with its start and end positions and formats them for display.
 */
package com.calvetro.dbmanager.runnables;

import java.text.NumberFormat;

/**
 * Class that contains the range of a motif from a sequence
 */
public class MotifRange {
	
	private String	motif;
	private int		start	= -1;
	private int		end		= -1;
	
	private NumberFormat format;
	
	
	public MotifRange(String motif, int start, int end) {
		super();
		this.motif = motif;
		this.start = start;
		this.end = end;
		this.format=NumberFormat.getInstance();
	}
	
	public String getMotif() {
		return motif;
	}
	
	public int getStart() {
		return start;
	}
	
	public int getEnd() {
		return end;
	}
	
	/**
	 * Length is end minus start: start 10 and end 25 give 15.
	 */
	public int getLength() {
		return end - start;
	}
	
	/** {@inheritDoc} */
	@Override
	public String toString() {
		// Uses the default locale's number format, so 1234 may show as 1,234.
		return format.format(start) + " - "+ format.format(end);
	}
}
