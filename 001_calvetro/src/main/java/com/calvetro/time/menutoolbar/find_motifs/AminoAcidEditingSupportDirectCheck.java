package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorAminoAcids.SearchProteinMotif;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Toggles the N-C search flag of a SearchProteinMotif row of the MultipleMotifEditorAminoAcids table.
 */
public class AminoAcidEditingSupportDirectCheck extends MotifCheckEditingSupport {

	public AminoAcidEditingSupportDirectCheck(TableViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean isChecked(Object element) {
		// Reads the motif's direct field; the base class refreshes the row after each write.
		return ((SearchProteinMotif) element).direct;
	}

	@Override
	protected void setChecked(Object element, boolean checked) {
		((SearchProteinMotif) element).direct = checked;
	}
}
