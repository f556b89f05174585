/*
 * Binds a check column to the checked field of nucleotide motifs; the base class turns it into a
 * Boolean for the check box cell.
 */
package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorNucleotides.SearchNucleotideMotif;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Toggles the include flag of a SearchNucleotideMotif row of the MultipleMotifEditorNucleotides table.
 */
public class NucleotideEditingSupportSearchCheck extends MotifCheckEditingSupport {

	public NucleotideEditingSupportSearchCheck(TableViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean isChecked(Object element) {
		return ((SearchNucleotideMotif) element).checked;
	}

	/**
	 * Sets the flag on the row object; the base class then redraws the row.
	 */
	@Override
	protected void setChecked(Object element, boolean checked) {
		((SearchNucleotideMotif) element).checked = checked;
	}
}
