/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): the list of allowed
 * left/right primer region pairs (Primer3 SEQUENCE_PRIMER_PAIR_OK_REGION_LIST). Each side is
 * int[]{start, length}; a start of -1 leaves that side free.
 */
package org.primer3.libprimer3;

import java.util.ArrayList;
import java.util.List;

public class PairIntervalArray {
	private final List<int[]> left = new ArrayList<int[]>();
	private final List<int[]> right = new ArrayList<int[]>();

	public void clear() {
		left.clear();
		right.clear();
	}

	public void addIntervalPair(int leftStart, int leftLength, int rightStart, int rightLength) {
		left.add(new int[] { leftStart, leftLength });
		right.add(new int[] { rightStart, rightLength });
	}

	public int getCount() {
		return left.size();
	}

	public int[][] getLeftPairs() {
		return left.toArray(new int[0][]);
	}

	public int[][] getRightPairs() {
		return right.toArray(new int[0][]);
	}

	/**
	 * True when there are no pairs, or when some pair holds the left primer [ls, ls+ll) in its
	 * left region and the right primer [rs, rs+rl) in its right region (sequence coordinates).
	 */
	boolean accepts(int ls, int ll, int rs, int rl) {
		if (left.isEmpty())
			return true;
		for (int i = 0; i < left.size(); i++) {
			if (inside(left.get(i), ls, ll) && inside(right.get(i), rs, rl))
				return true;
		}
		return false;
	}

	private static boolean inside(int[] region, int s, int l) {
		return region[0] < 0 || (s >= region[0] && s + l <= region[0] + region[1]);
	}
}
