package com.calvetro.javabiotoolkit;

/**
 * One symbol of a biological sequence: a nucleotide, an amino acid, an ambiguity code or a gap.
 */
public interface BioResidue {
	/**
	 * The header text for this residue, as shown to users.
	 */
	String getFullName();

	char getLowerCaseChar();

	/**
	 * Codon lookup keys are built from this, so residues of either case give the same key.
	 */
	char getUpperCaseChar();

	/**
	 * The symbols this residue is read from, for use inside a regex character class.
	 */
	String getRegex();

	/**
	 * The residue itself followed by every other code it covers.
	 */
	BioResidue[] expandToAll();

	/**
	 * The unambiguous residues this residue stands for.
	 */
	BioResidue[] expandToUnambiguous();
}
