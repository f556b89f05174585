/*
 * Binds a check column to the complementaryReverse field of nucleotide motifs; the base class
 * boxes it as a Boolean for the check box cell and unboxes the toggled value here.
 */
package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorNucleotides.SearchNucleotideMotif;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Toggles the complement strand 3'-5' search flag of a SearchNucleotideMotif row of the MultipleMotifEditorNucleotides table.
 */
public class NucleotideEditingSupportComplementaryReverseCheck extends MotifCheckEditingSupport {

	public NucleotideEditingSupportComplementaryReverseCheck(TableViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean isChecked(Object element) {
		return ((SearchNucleotideMotif) element).complementaryReverse;
	}

	/**
	 * Assigns the field on the row object itself.
	 */
	@Override
	protected void setChecked(Object element, boolean checked) {
		((SearchNucleotideMotif) element).complementaryReverse = checked;
	}
}
