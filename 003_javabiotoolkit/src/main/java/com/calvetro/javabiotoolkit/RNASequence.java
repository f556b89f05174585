package com.calvetro.javabiotoolkit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * An RNA sequence of {@link RNABase} residues.
 */
public class RNASequence extends BioSequence {
	private static final long serialVersionUID = 1L;

	private NucleotideSequenceDirectionality directionality;

	/**
	 * Characters that are not RNA codes (see {@link RNABase#valueOf(char)}), such as line breaks,
	 * are skipped.
	 */
	public RNASequence(String description, NucleotideSequenceDirectionality directionality, String residues) {
		super(description, parse(residues));
		this.directionality = directionality;
	}

	public RNASequence(String description, NucleotideSequenceDirectionality directionality, List<BioResidue> residues) {
		// Copied, so the caller keeps ownership of its own list.
		super(description, new ArrayList<BioResidue>(residues));
		this.directionality = directionality;
	}

	private static List<BioResidue> parse(String residues) {
		List<BioResidue> bases = new ArrayList<BioResidue>(residues.length());
		for (int i = 0; i < residues.length(); i++) {
			RNABase base = RNABase.valueOf(residues.charAt(i));
			if (base != null)
				bases.add(base);
		}
		return bases;
	}

	@Override
	protected void reverseDirectionality() {
		directionality = directionality.opposite();
	}

	@Override
	protected BioResidue complementOf(BioResidue residue) {
		return ((RNABase) residue).getComplementary();
	}

	/**
	 * Replaces every base by its complement in place and returns this sequence.
	 */
	public RNASequence complement(IProgressMonitor monitor) {
		for (int i = 0; i < residues.size(); i++)
			residues.set(i, complementOf(residues.get(i)));
		// The direction flips once after all bases are swapped, not once per base.
		reverseDirectionality();
		// Progress is reported in a single step at the end, one unit per base.
		monitor.worked(residues.size());
		return this;
	}

	/**
	 * A new DNA sequence with the same description and direction, U read as T.
	 */
	public DNASequence reverseTranscribe(IProgressMonitor monitor) {
		List<BioResidue> bases = new ArrayList<BioResidue>(residues.size());
		for (BioResidue residue : residues)
			bases.add(((RNABase) residue).getReverseTranscript());
		monitor.worked(residues.size());
		// The direction is kept as it is, since the bases are only renamed and not reordered.
		return new DNASequence(getDescription(), directionality, bases);
	}
}
