/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): the candidate oligos of one
 * kind with the counts of why the others were dropped (Primer3 oligo_array and oligo_stats).
 */
package org.primer3.libprimer3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.primer3.primer.PrimerRecord;

public class OligoArray {
	public final List<PrimerRecord> oligo = new ArrayList<PrimerRecord>();

	/** Primer3 oligo_stats counts. */
	public int considered, ns, excluded, gc, temp_min, temp_max, compl_any, compl_end, hairpin_th,
			repeat_score, poly_x, ok;

	public int num_elem() {
		return oligo.size();
	}

	/** Best (lowest penalty) first; equal penalties by position. */
	public void sort_primer_array() {
		oligo.sort(Comparator.comparingDouble((PrimerRecord r) -> r.quality).thenComparingInt(r -> r.start)
				.thenComparingInt(r -> r.length));
	}

	/** Primer3-style explanation, e.g. "considered 120, GC content failed 3, low tm 40, ok 77". */
	public String p3_get_oligo_array_explain_string() {
		StringBuilder b = new StringBuilder("considered " + considered);
		item(b, "too many Ns", ns);
		item(b, "overlap excluded region", excluded);
		item(b, "GC content failed", gc);
		item(b, "low tm", temp_min);
		item(b, "high tm", temp_max);
		item(b, "high any compl", compl_any);
		item(b, "high end compl", compl_end);
		item(b, "high hairpin stability", hairpin_th);
		item(b, "high repeat similarity", repeat_score);
		item(b, "long poly-x seq", poly_x);
		return b.append(", ok ").append(ok).toString();
	}

	static void item(StringBuilder b, String label, int count) {
		if (count > 0)
			b.append(", ").append(label).append(' ').append(count);
	}
}
