/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): everything one search of one
 * sequence produces (Primer3 p3retval): candidate oligos, chosen pairs and errors.
 */
package org.primer3.libprimer3;

import java.util.HashSet;
import java.util.Set;

public class P3RetVal {
	public P3GlobalSettings pa;
	public SeqArgs sa;
	public OligoArray fwd = new OligoArray();
	public OligoArray rev = new OligoArray();
	public OligoArray intl = new OligoArray();
	public PairArray best_pairs = new PairArray();
	public P3OutputType output_type = P3OutputType.primer_pairs;
	/** Errors in the settings, and in this sequence's input. */
	public final StringBuilder glob_err = new StringBuilder();
	public final StringBuilder per_sequence_err = new StringBuilder();
	/** Keys of the pairs already returned, so the next round returns new ones. */
	final Set<String> chosenPairs = new HashSet<String>();

	public P3RetVal(P3GlobalSettings pa, SeqArgs sa) {
		this.pa = pa;
		this.sa = sa;
	}

	public OligoArray p3_get_rv_fwd() { return fwd; }
	public OligoArray p3_get_rv_rev() { return rev; }
	public OligoArray p3_get_rv_intl() { return intl; }
	public PairArray p3_get_rv_best_pairs() { return best_pairs; }

	public String p3_get_rv_global_errors() {
		return glob_err.length() == 0 ? null : glob_err.toString();
	}

	public String p3_get_rv_per_sequence_errors() {
		return per_sequence_err.length() == 0 ? null : per_sequence_err.toString();
	}

	static void addError(StringBuilder err, String msg) {
		if (err.length() > 0)
			err.append("; ");
		err.append(msg);
	}
}
