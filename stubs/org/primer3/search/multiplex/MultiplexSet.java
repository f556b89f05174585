/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): one multiplex set, a primer
 * pair for each target sequence, keyed by the sequence id.
 */
package org.primer3.search.multiplex;

import java.util.LinkedHashMap;
import java.util.Map;

import org.primer3.primer.PrimerPair;

public class MultiplexSet {
	final int nTargets;
	final Map<String, PrimerPair> pairs = new LinkedHashMap<String, PrimerPair>();

	public MultiplexSet(int nTargets) {
		this.nTargets = nTargets;
	}

	public int getNTargets() {
		return nTargets;
	}

	public Map<String, PrimerPair> getPairs() {
		return pairs;
	}

	/** Sum of the pair penalties. */
	public double getQuality() {
		double q = 0;
		for (PrimerPair p : pairs.values())
			q += p.pair_quality;
		return q;
	}
}
