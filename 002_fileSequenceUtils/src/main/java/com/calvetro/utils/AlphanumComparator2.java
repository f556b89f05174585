package com.calvetro.utils;

import java.util.Comparator;

/**
 * Natural ("alphanumeric") order of strings: runs of digits are compared by their numeric value and
 * runs of other characters as text, so "seq2" comes before "seq10". Only equal strings compare as 0,
 * so names such as "a01" and "a1" both stay as keys of a sorted map.
 */
public class AlphanumComparator2 implements Comparator<String> {

	@Override
	public int compare(String s1, String s2) {
		int i1 = 0;
		int i2 = 0;
		while (i1 < s1.length() && i2 < s2.length()) {
			// The loop guard keeps both indexes inside their strings, so each chunk has at least
			// one character.
			String chunk1 = getChunk(s1, i1);
			String chunk2 = getChunk(s2, i2);
			i1 += chunk1.length();
			i2 += chunk2.length();

			int result;
			// A number against text is compared as plain text.
			if (Character.isDigit(chunk1.charAt(0)) && Character.isDigit(chunk2.charAt(0))) {
				result = compareNumbers(chunk1, chunk2);
			} else {
				result = chunk1.compareTo(chunk2);
			}
			if (result != 0) {
				return result;
			}
		}
		if (s1.length() - i1 != s2.length() - i2) {
			// One string ran out: "x" against "x1" leaves 0 against 1, so the shorter remainder
			// sorts first. Both remainders are non-negative, so the subtraction cannot overflow.
			return (s1.length() - i1) - (s2.length() - i2);
		}
		// Same natural order (e.g. "a01" and "a1"): fall back to plain text order
		return s1.compareTo(s2);
	}

	/**
	 * The run of digits or of non-digits that starts at the given index
	 */
	private String getChunk(String s, int start) {
		boolean digits = Character.isDigit(s.charAt(start));
		int end = start + 1;
		while (end < s.length() && Character.isDigit(s.charAt(end)) == digits) {
			end++;
		}
		return s.substring(start, end);
	}

	/**
	 * Compares two runs of digits by value, whatever their length: leading zeros are dropped and the
	 * longer number is the greater one.
	 */
	private int compareNumbers(String n1, String n2) {
		String stripped1 = stripZeros(n1);
		String stripped2 = stripZeros(n2);
		if (stripped1.length() != stripped2.length()) {
			// Lengths are compared instead of parsing, so numbers longer than a long still
			// compare: 20 nines sort before a 1 followed by 20 zeros.
			return stripped1.length() - stripped2.length();
		}
		return stripped1.compareTo(stripped2);
	}

	private String stripZeros(String number) {
		int i = 0;
		// Stops before the last digit, so "000" becomes "0" and never "".
		while (i < number.length() - 1 && number.charAt(i) == '0') {
			i++;
		}
		return number.substring(i);
	}
}
