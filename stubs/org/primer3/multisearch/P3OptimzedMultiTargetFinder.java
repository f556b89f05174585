/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): finds multiplex
 * sets, one primer pair per target, one set after another. Each target offers its best pairs;
 * a depth-first search takes them best first and keeps a set only when every primer lies within
 * the pair Tm-difference window and no two primers of different pairs form a dimer above the
 * primers' self-complementarity limits. Pairs used by a set are not offered again, so each new set is a
 * different one; a target whose offer runs out gets its next best pairs.
 */
package org.primer3.multisearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.primer3.libprimer3.DPAlArgHolder;
import org.primer3.libprimer3.LibPrimer3;
import org.primer3.libprimer3.P3RetVal;
import org.primer3.libprimer3.THAlArgHolder;
import org.primer3.oligotm.OligoTm;
import org.primer3.primer.PrimerPair;
import org.primer3.primer.PrimerRecord;
import org.primer3.search.multiplex.MultiplexResult;
import org.primer3.search.multiplex.MultiplexSet;

public class P3OptimzedMultiTargetFinder {
	/** Pairs offered per target at a time. */
	static final int PAIRS_PER_TARGET = 20;
	/** Search steps allowed for one set. */
	static final int MAX_STEPS = 200000;

	final MultiTargetScanner scanner;
	final DPAlArgHolder dpal;
	final THAlArgHolder thalPrimers;
	final List<List<PrimerPair>> offers = new ArrayList<List<PrimerPair>>();
	final Map<String, Boolean> compatible = new HashMap<String, Boolean>();
	final MultiplexResult result = new MultiplexResult();
	boolean more = true;
	int steps;

	/** Probes come with the pairs from the targets' probe lists, so thalOligos is not needed here. */
	public P3OptimzedMultiTargetFinder(MultiTargetScanner scanner, DPAlArgHolder dpal,
			THAlArgHolder thalPrimers, THAlArgHolder thalOligos) {
		this.scanner = scanner;
		this.dpal = dpal;
		this.thalPrimers = thalPrimers;
	}

	/** Takes the first best pairs of every target; there is nothing to search when a target has none. */
	public void initSearch() {
		offers.clear();
		for (P3RetVal rv : scanner.targets) {
			offers.add(new ArrayList<PrimerPair>());
		}
		more = !scanner.targets.isEmpty() && refill();
	}

	// Gives every target with no pairs left its next best pairs; false when one has none.
	private boolean refill() {
		for (int t = 0; t < offers.size(); t++) {
			if (offers.get(t).isEmpty()) {
				P3RetVal rv = scanner.targets.get(t);
				int before = rv.best_pairs.pairs.size();
				LibPrimer3.choose_pairs(rv, PAIRS_PER_TARGET, dpal, thalPrimers);
				offers.get(t).addAll(rv.best_pairs.pairs.subList(before, rv.best_pairs.pairs.size()));
				if (offers.get(t).isEmpty())
					return false;
			}
		}
		return true;
	}

	public boolean hasMore() {
		return more;
	}

	/** Searches the next set; it is added to the final result and returned, or null when there is none. */
	public MultiplexSet getLocalNextResult() {
		if (!more)
			return null;
		PrimerPair[] chosen = new PrimerPair[offers.size()];
		steps = 0;
		if (!search(0, chosen)) {
			more = false;
			return null;
		}
		MultiplexSet set = new MultiplexSet(chosen.length);
		for (int t = 0; t < chosen.length; t++) {
			set.getPairs().put(scanner.targets.get(t).sa.getSequenceName(), chosen[t]);
			offers.get(t).remove(chosen[t]);
		}
		result.add(set);
		more = refill();
		return set;
	}

	private boolean search(int t, PrimerPair[] chosen) {
		if (t == chosen.length)
			return true;
		for (PrimerPair p : offers.get(t)) {
			if (++steps > MAX_STEPS)
				return false;
			if (fits(p, chosen, t)) {
				chosen[t] = p;
				if (search(t + 1, chosen))
					return true;
			}
		}
		chosen[t] = null;
		return false;
	}

	// p against the pairs chosen for targets 0..t-1: Tm window and cross-dimers.
	private boolean fits(PrimerPair p, PrimerPair[] chosen, int t) {
		double lo = Math.min(p.left.temp, p.right.temp), hi = Math.max(p.left.temp, p.right.temp);
		for (int i = 0; i < t; i++) {
			lo = Math.min(lo, Math.min(chosen[i].left.temp, chosen[i].right.temp));
			hi = Math.max(hi, Math.max(chosen[i].left.temp, chosen[i].right.temp));
		}
		if (hi - lo > scanner.pa.getMaxDiffTm())
			return false;
		for (int i = 0; i < t; i++) {
			if (!compatible(p.left, chosen[i].left) || !compatible(p.left, chosen[i].right)
					|| !compatible(p.right, chosen[i].left) || !compatible(p.right, chosen[i].right))
				return false;
		}
		return true;
	}

	private boolean compatible(PrimerRecord a, PrimerRecord b) {
		char[] sa = a.getPrimerSeq(), sb = b.getPrimerSeq();
		String key = new String(sa) + "/" + new String(sb);
		Boolean ok = compatible.get(key);
		if (ok == null) {
			OligoTm.Conditions c = thalPrimers.conditions;
			ok = OligoTm.dimerTm(sa, sb, c, false) <= scanner.pa.getPrimersArgs().getMaxSelfAnyTH()
					&& OligoTm.dimerTm(sa, sb, c, true) <= scanner.pa.getPrimersArgs().getMaxSelfEndTH();
			compatible.put(key, ok);
		}
		return ok;
	}

	public boolean hasGoodSets() {
		return !result.getMultiplexSet().isEmpty();
	}

	public MultiplexResult getFinalResult() {
		return result;
	}
}
