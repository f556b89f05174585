/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): sequence helpers
 * (Primer3 p3_reverse_complement).
 */
package org.primer3.sequence;

public class Sequence {

	/** Reverse complement; IUPAC codes are complemented, anything else becomes N. */
	public static char[] p3_reverse_complement(char[] seq) {
		char[] r = new char[seq.length];
		for (int i = 0; i < seq.length; i++) {
			r[seq.length - 1 - i] = complement(seq[i]);
		}
		return r;
	}

	static char complement(char c) {
		boolean lower = Character.isLowerCase(c);
		char u = Character.toUpperCase(c);
		char r;
		switch (u) {
		case 'A': r = 'T'; break;
		case 'T': case 'U': r = 'A'; break;
		case 'C': r = 'G'; break;
		case 'G': r = 'C'; break;
		case 'R': r = 'Y'; break;
		case 'Y': r = 'R'; break;
		case 'K': r = 'M'; break;
		case 'M': r = 'K'; break;
		case 'B': r = 'V'; break;
		case 'V': r = 'B'; break;
		case 'D': r = 'H'; break;
		case 'H': r = 'D'; break;
		case 'S': case 'W': r = u; break;
		default: r = 'N';
		}
		return lower ? Character.toLowerCase(r) : r;
	}
}
