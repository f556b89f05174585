package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.javabiotoolkit.AminoAcid;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorAminoAcids.SearchProteinMotif;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Edits the residues of a SearchProteinMotif motif. Only amino acid symbols can be typed (upper-cased); the motif
 * is rebuilt keeping its description and directionality.
 */
public class AminoAcidEditingSupportSequence extends MotifSequenceEditingSupport {

	public AminoAcidEditingSupportSequence(TableViewer viewer) {
		super(viewer);
	}

	@Override
	protected String getRegexes() {
		// The base class puts this string inside a regex character class, so it must be valid
		// there.
		return AminoAcid.getRegexes();
	}

	@Override
	protected BioSequence getSequence(Object element) {
		return ((SearchProteinMotif) element).sequence;
	}

	@Override
	protected void setSequence(Object element, String residues) {
		SearchProteinMotif motif = (SearchProteinMotif) element;
		// A new ProteinSequence replaces the old object, so a reference to the previous sequence
		// keeps the old residues; description and directionality are copied over.
		motif.sequence = new ProteinSequence(motif.sequence.getDescription(),
				motif.sequence.getDirectionality(), residues);
	}
}
