/*
 * Binds a check column to the direct field of nucleotide motifs; the base class reads it for the
 * check box and refreshes the row after setChecked.
 */
package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorNucleotides.SearchNucleotideMotif;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Toggles the 5'-3' search flag of a SearchNucleotideMotif row of the MultipleMotifEditorNucleotides table.
 */
public class NucleotideEditingSupportDirectCheck extends MotifCheckEditingSupport {

	public NucleotideEditingSupportDirectCheck(TableViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean isChecked(Object element) {
		return ((SearchNucleotideMotif) element).direct;
	}

	/**
	 * A row of another type fails the cast with ClassCastException.
	 */
	@Override
	protected void setChecked(Object element, boolean checked) {
		((SearchNucleotideMotif) element).direct = checked;
	}
}
