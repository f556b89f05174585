package com.calvetro.javabiotoolkit;

/**
 * Reading direction of a nucleotide sequence, from its first residue to its last.
 */
public enum NucleotideSequenceDirectionality {
	/**
	 * 5' end first
	 */
	C5_C3,

	/**
	 * 3' end first
	 */
	C3_C5;

	/**
	 * The direction after reversing or complementing the residues.
	 */
	public NucleotideSequenceDirectionality opposite() {
		// There are only two constants, so applying opposite() twice always gives back the
		// starting direction.
		return this == C5_C3 ? C3_C5 : C5_C3;
	}
}
