/*
 * Plugs protein motif rows into the shared description column; the base class edits whatever
 * BioSequence getSequence returns.
 */
package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorAminoAcids.SearchProteinMotif;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Edits the description of a SearchProteinMotif motif in place.
 */
public class AminoAcidEditingSupportDescription extends MotifDescriptionEditingSupport {

	public AminoAcidEditingSupportDescription(TableViewer viewer) {
		super(viewer);
	}

	@Override
	protected BioSequence getSequence(Object element) {
		// Read afresh on each call, so a sequence rebuilt by a residue edit still gets the
		// description.
		return ((SearchProteinMotif) element).sequence;
	}
}
