/*
 * Walks a sequence string from a frame's start index or from a given offset, returning three
 * non-whitespace characters per call and keeping its cursor position between calls.
 */
package com.calvetro.fileSequenceUtils;

import com.calvetro.fileSequenceUtils.SequenceUtils.Frame;

public class SequenceCodonReader {
	private final int CODON_LENGTH = 3;
	private String sequence;
	private int currentIndex = 0;
	private int sequenceLength = 0;

	public SequenceCodonReader(String sequence, Frame frame) {
		this.sequence = sequence;
		sequenceLength = sequence.length();
		currentIndex = frame.getStartIndex();
	}

	public SequenceCodonReader(String sequence, int offset) {
		this.sequence = sequence;
		sequenceLength = sequence.length();
		currentIndex = offset;
	}

	/**
	 * Newlines, carriage returns, spaces and tabs are skipped without being counted, so "AC\nG"
	 * gives "ACG". When fewer than three characters remain, the method returns null but still
	 * moves the cursor past them; for example, "ACGTA" gives "ACG" and then null.
	 */
	public String getNextCodon() {
		StringBuilder builder = new StringBuilder();
		int countValidBases = 0;
		while (currentIndex < sequenceLength && countValidBases < CODON_LENGTH) {
			char currentChar = sequence.charAt(currentIndex);

			// White space control
			if(currentChar == '\n' || currentChar == '\r' || currentChar == ' ' || currentChar == '\t') {
				currentIndex++;
				continue;
			}

			builder.append(currentChar);
			currentIndex++;
			countValidBases++;
		}

		if (builder.length() != CODON_LENGTH) {
			return null;
		}

		return builder.toString();
	}
}
