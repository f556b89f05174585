/*
 * Binds a check column to the directReverse field of protein motifs; the base class boxes it for
 * the check box cell and refreshes the row after each change.
 */
package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorAminoAcids.SearchProteinMotif;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Toggles the C-N search flag of a SearchProteinMotif row of the MultipleMotifEditorAminoAcids table.
 */
public class AminoAcidEditingSupportDirectReverseCheck extends MotifCheckEditingSupport {

	public AminoAcidEditingSupportDirectReverseCheck(TableViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean isChecked(Object element) {
		return ((SearchProteinMotif) element).directReverse;
	}

	/**
	 * Sets the field on the row object itself.
	 */
	@Override
	protected void setChecked(Object element, boolean checked) {
		((SearchProteinMotif) element).directReverse = checked;
	}
}
