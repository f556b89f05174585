/*
 * Binds a check column to the complementary field of nucleotide motifs, which is read for the
 * check box and written back on each toggle.
 */
package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorNucleotides.SearchNucleotideMotif;

import org.eclipse.jface.viewers.TableViewer;

/**
 * Toggles the complement strand 5'-3' search flag of a SearchNucleotideMotif row of the MultipleMotifEditorNucleotides table.
 */
public class NucleotideEditingSupportComplementaryCheck extends MotifCheckEditingSupport {

	public NucleotideEditingSupportComplementaryCheck(TableViewer viewer) {
		super(viewer);
	}

	@Override
	protected boolean isChecked(Object element) {
		return ((SearchNucleotideMotif) element).complementary;
	}

	/**
	 * Changes the row in place; the base class then updates the row.
	 */
	@Override
	protected void setChecked(Object element, boolean checked) {
		((SearchNucleotideMotif) element).complementary = checked;
	}
}
