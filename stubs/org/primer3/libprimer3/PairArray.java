/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): the chosen primer pairs,
 * best first, with the counts of why other pairs were dropped (Primer3 pair_array_t and
 * pair_stats).
 */
package org.primer3.libprimer3;

import java.util.ArrayList;
import java.util.List;

import org.primer3.primer.PrimerPair;

public class PairArray {
	public final List<PrimerPair> pairs = new ArrayList<PrimerPair>();

	/** Primer3 pair_stats counts. */
	public int considered, not_in_any_ok_region, compl_any, compl_end, internal, repeat_sim, temp_diff,
			low_tm, high_tm, ok;

	public String p3_get_pair_array_explain_string() {
		StringBuilder b = new StringBuilder("considered " + considered);
		OligoArray.item(b, "not in any ok region", not_in_any_ok_region);
		OligoArray.item(b, "high any compl", compl_any);
		OligoArray.item(b, "high end compl", compl_end);
		OligoArray.item(b, "no internal oligo", internal);
		OligoArray.item(b, "high mispriming library similarity", repeat_sim);
		OligoArray.item(b, "tm diff too large", temp_diff);
		OligoArray.item(b, "low product Tm", low_tm);
		OligoArray.item(b, "high product Tm", high_tm);
		return b.append(", ok ").append(ok).toString();
	}
}
