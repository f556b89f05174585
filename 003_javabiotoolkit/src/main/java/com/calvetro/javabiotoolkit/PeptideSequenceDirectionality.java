package com.calvetro.javabiotoolkit;

/**
 * Reading direction of a peptide sequence, from its first residue to its last.
 */
public enum PeptideSequenceDirectionality {
	/**
	 * Amino terminus first
	 */
	N_C,

	/**
	 * Carboxyl terminus first
	 */
	C_N;

	/**
	 * The direction after reversing the residues.
	 */
	public PeptideSequenceDirectionality opposite() {
		// There are only two constants, so two reversals always cancel and restore the original
		// direction.
		return this == N_C ? C_N : N_C;
	}
}
