package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorNucleotides.SearchNucleotideMotif;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Edits the residues of a SearchNucleotideMotif motif. Only nucleotide symbols can be typed (upper-cased); the motif
 * is rebuilt keeping its description and directionality.
 */
public class NucleotideEditingSupportSequence extends MotifSequenceEditingSupport {

	public NucleotideEditingSupportSequence(TableViewer viewer) {
		super(viewer);
	}

	@Override
	protected String getRegexes() {
		// The base class puts this string inside a regex character class, so it must be valid
		// there.
		return DNABase.getRegexes();
	}

	@Override
	protected BioSequence getSequence(Object element) {
		return ((SearchNucleotideMotif) element).sequence;
	}

	@Override
	protected void setSequence(Object element, String residues) {
		SearchNucleotideMotif motif = (SearchNucleotideMotif) element;
		// A new DNASequence replaces the old object, so a reference to the previous sequence keeps
		// the old residues; description and directionality are copied over.
		motif.sequence = new DNASequence(motif.sequence.getDescription(),
				motif.sequence.getDirectionality(), residues);
	}
}
