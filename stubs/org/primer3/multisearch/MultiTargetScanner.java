/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): collects the per-target
 * search results of a multiplex search.
 */
package org.primer3.multisearch;

import java.util.ArrayList;
import java.util.List;

import org.primer3.libprimer3.P3GlobalSettings;
import org.primer3.libprimer3.P3RetVal;

public class MultiTargetScanner {
	final P3GlobalSettings pa;
	final List<P3RetVal> targets = new ArrayList<P3RetVal>();

	/** search is the multiplex search the targets belong to; pa holds the shared limits of a set. */
	public MultiTargetScanner(IP3MultiSearch search, String groupName, P3GlobalSettings pa) {
		this.pa = pa;
	}

	/** Adds one target: its input and candidate primers (already made and sorted). */
	public void addP3RetVal(P3RetVal rv) {
		targets.add(rv);
	}

	/** Orders the targets by their number of candidate primers, fewest first, so that a search fails early. */
	public void prePare() {
		targets.sort((a, b) -> Integer.compare(Math.min(a.fwd.num_elem(), a.rev.num_elem()),
				Math.min(b.fwd.num_elem(), b.rev.num_elem())));
	}
}
