/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): the multiplex sets found so
 * far, in the order they were found.
 */
package org.primer3.search.multiplex;

import java.util.ArrayList;
import java.util.List;

public class MultiplexResult {
	final List<MultiplexSet> sets = new ArrayList<MultiplexSet>();

	public List<MultiplexSet> getMultiplexSet() {
		return sets;
	}

	public void add(MultiplexSet set) {
		sets.add(set);
	}
}
