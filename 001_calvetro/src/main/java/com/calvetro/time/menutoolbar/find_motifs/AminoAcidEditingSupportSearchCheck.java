/*
 * Binds a check column to the checked field of protein motifs; the base class reads and writes it
 * through these two methods.
 */
package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorAminoAcids.SearchProteinMotif;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Toggles the include flag of a SearchProteinMotif row of the MultipleMotifEditorAminoAcids table.
 */
public class AminoAcidEditingSupportSearchCheck extends MotifCheckEditingSupport {

	public AminoAcidEditingSupportSearchCheck(TableViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean isChecked(Object element) {
		return ((SearchProteinMotif) element).checked;
	}

	/**
	 * A row of another type fails the cast with ClassCastException.
	 */
	@Override
	protected void setChecked(Object element, boolean checked) {
		((SearchProteinMotif) element).checked = checked;
	}
}
