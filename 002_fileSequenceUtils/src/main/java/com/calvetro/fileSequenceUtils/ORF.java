/*
 * Describes an open reading frame by its start and end indices, reading frame, length and sequence
 * text. A value of -1 for either index marks a missing bound, and the constructor then records
 * that no end codon was found. isPartOf compares bounds to test whether one frame lies inside
 * another, and toString reverses the printed bounds for minus-strand frames.
 */
package com.calvetro.fileSequenceUtils;

import com.calvetro.fileSequenceUtils.SequenceUtils.Frame;

public class ORF {
	private int startIndex = -1;
	private int endIndex = -1;
	private int sequenceLength = 1;
	private Frame frame = Frame.FRAME_1_PLUS;
	private String sequence;
	
	private boolean hasEndCodon = true;
	
	public ORF(int startIndex, int endIndex, Frame frame, int sequenceLength, String sequence) {
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.frame = frame;
		this.sequenceLength = sequenceLength;
		this.sequence = sequence;
		
		// A -1 for either bound clears hasEndCodon.
		if(startIndex == -1 || endIndex == -1) {
			hasEndCodon = false; 

			// TODO Calcular end codon
			System.out.println("pasa");
		}
	}

	public int getStartIndex() {
		return startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public Frame getFrame() {
		return frame;
	}

	public String getSequence() {
		return sequence;
	}
	
	public int getSequenceLength() {
		return sequenceLength;
	}
	
	public boolean hasEndCodon() {
		return hasEndCodon;
	}
	
	/**
	 * If compareORF has no end, this ORF only needs to start at or after its start; otherwise, if
	 * this ORF has no end, it must start at or before the other's end; otherwise both bounds must
	 * lie inside. For example, [5,20] inside [0,30] is true, and [5,-1] against [0,4] is false.
	 */
	public boolean isPartOf(ORF compareORF) {
		if(compareORF.getEndIndex() == -1) {
			if(startIndex >= compareORF.getStartIndex()) {
				return true;
			} else {
				return false;
			}
		} else if(endIndex == -1) {
			if(startIndex <= compareORF.getEndIndex()) {
				return true;
			} else {
				return false;
			}
		} else {
			if(startIndex >= compareORF.getStartIndex() && endIndex <= compareORF.getEndIndex()) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public String toString() {
		// For the three minus frames the end index is printed first, so the bounds appear in
		// reversed order.
		if(frame.equals(Frame.FRAME_1_MINUS) || 
				frame.equals(Frame.FRAME_2_MINUS) || 
				frame.equals(Frame.FRAME_3_MINUS)) {
			return frame + " -> [" + endIndex + " - " + startIndex + "]: " + sequence;
		}
		
		return frame + " -> [" + startIndex + " - " + endIndex + "]: " + sequence;
	}
}
