/*
 * Binds a check column to the directReverse field of nucleotide motifs; every cell can be edited,
 * and the base class shows the flag in a check box.
 */
package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorNucleotides.SearchNucleotideMotif;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Toggles the 3'-5' search flag of a SearchNucleotideMotif row of the MultipleMotifEditorNucleotides table.
 */
public class NucleotideEditingSupportDirectReverseCheck extends MotifCheckEditingSupport {

	public NucleotideEditingSupportDirectReverseCheck(TableViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean isChecked(Object element) {
		return ((SearchNucleotideMotif) element).directReverse;
	}

	/**
	 * Writes the toggled value into the row itself.
	 */
	@Override
	protected void setChecked(Object element, boolean checked) {
		((SearchNucleotideMotif) element).directReverse = checked;
	}
}
