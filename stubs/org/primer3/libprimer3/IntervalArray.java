/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): a list of regions, each
 * int[]{start, length} in sequence coordinates (Primer3 interval_array_t).
 */
package org.primer3.libprimer3;

import java.util.ArrayList;
import java.util.List;

public class IntervalArray {
	private final List<int[]> pairs = new ArrayList<int[]>();

	/** The live list: changes to it change the regions. */
	public List<int[]> getPairs() {
		return pairs;
	}

	/** True when [start, start+length) overlaps any region. */
	boolean overlaps(int start, int length) {
		for (int[] p : pairs) {
			if (start < p[0] + p[1] && p[0] < start + length)
				return true;
		}
		return false;
	}
}
