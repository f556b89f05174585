/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): one candidate oligo
 * (Primer3 primer_rec). start is relative to the included region: the 5' end of a left primer
 * or probe, and for a right primer its 5' end on the other strand, i.e. its highest forward
 * coordinate.
 */
package org.primer3.primer;

import org.primer3.libprimer3.OligoType;
import org.primer3.libprimer3.SeqArgs;
import org.primer3.sequence.Sequence;

public class PrimerRecord {
	public OligoType rec_type;
	public SeqArgs sa;
	public int start;
	public int length;
	public double temp;
	/** Percent. */
	public double gc_content;
	public double quality;
	/** Tm of the most stable self-dimer, of one holding a 3' end, and of the most stable hairpin (0 = none). */
	public double self_any, self_end, hairpin_th;
	/** -dG of the 3'-terminal pentamer, kcal/mol. */
	public double end_stability;
	public int num_ns;
	/** Best similarity to the mispriming library, -1 until checked. */
	public double repeat_sim = -1;
	/** True once the library check rejected the oligo. */
	public boolean repeat_failed;
	/** The forward-strand stretch the oligo covers. */
	char[] forward;

	public PrimerRecord(OligoType type, SeqArgs sa, int start, int length, char[] forward) {
		this.rec_type = type;
		this.sa = sa;
		this.start = start;
		this.length = length;
		this.forward = forward;
	}

	/** The covered stretch of the forward strand, 5'->3'. */
	public char[] getOligoSeq() {
		return forward.clone();
	}

	/** Its reverse complement; for a right primer, the primer itself 5'->3'. */
	public char[] getOligoRevSeq() {
		return Sequence.p3_reverse_complement(forward);
	}

	/** The oligo as synthesised, 5'->3'. */
	public char[] getPrimerSeq() {
		return rec_type == OligoType.OT_RIGHT ? getOligoRevSeq() : getOligoSeq();
	}

	/** Lowest forward coordinate covered, relative to the included region. */
	public int forwardStart() {
		return rec_type == OligoType.OT_RIGHT ? start - length + 1 : start;
	}
}
