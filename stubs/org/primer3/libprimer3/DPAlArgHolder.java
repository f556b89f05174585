/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): scoring of the ungapped
 * local alignments used for mispriming-library similarity (Primer3 dpal_arg_holder).
 */
package org.primer3.libprimer3;

public class DPAlArgHolder {
	/** Score of an identical base and of a different base. */
	public double match = 1.0;
	public double mismatch = -1.0;

	public static DPAlArgHolder create_dpal_arg_holder() {
		return new DPAlArgHolder();
	}

	/** Best ungapped local alignment score of oligo against seq (N matches nothing). */
	public double localScore(char[] oligo, char[] seq) {
		double best = 0;
		for (int k = -(oligo.length - 1); k < seq.length; k++) {
			double run = 0;
			int i0 = Math.max(0, -k), i1 = Math.min(oligo.length, seq.length - k);
			for (int i = i0; i < i1; i++) {
				char a = Character.toUpperCase(oligo[i]), b = Character.toUpperCase(seq[i + k]);
				run += (a == b && a != 'N') ? match : mismatch;
				if (run < 0)
					run = 0;
				if (run > best)
					best = run;
			}
		}
		return best;
	}
}
