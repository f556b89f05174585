/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): a chosen primer pair with
 * its optional probe (Primer3 primer_pair).
 */
package org.primer3.primer;

public class PrimerPair {
	public PrimerRecord left, right, intl;
	/** Pair penalty: lower is better. */
	public double pair_quality;
	public double product_tm;
	public int product_size;
	public double diff_tm;
	/** Tm of the most stable left/right dimer, and of one holding a 3' end. */
	public double compl_any, compl_end;

	public PrimerPair(PrimerRecord left, PrimerRecord right) {
		this.left = left;
		this.right = right;
	}
}
