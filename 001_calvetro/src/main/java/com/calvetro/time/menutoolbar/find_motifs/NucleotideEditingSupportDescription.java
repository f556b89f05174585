/*
 * Plugs nucleotide motif rows into the shared description column; the base class edits whatever
 * BioSequence getSequence returns.
 */
package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorNucleotides.SearchNucleotideMotif;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Edits the description of a SearchNucleotideMotif motif in place.
 */
public class NucleotideEditingSupportDescription extends MotifDescriptionEditingSupport {

	public NucleotideEditingSupportDescription(TableViewer viewer) {
		super(viewer);
	}

	@Override
	protected BioSequence getSequence(Object element) {
		// Read afresh on each call, so a sequence rebuilt by a residue edit still gets the
		// description.
		return ((SearchNucleotideMotif) element).sequence;
	}
}
