package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorNucleotides.SearchNucleotideMotif;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

/**
 * Toggles the include flag of a SearchNucleotideMotif row of the MultipleMotifEditorNucleotides table.
 */
public class NucleotideEditingSupportSearchCheck extends EditingSupport {

	private final TableViewer viewer;

	public NucleotideEditingSupportSearchCheck(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new CheckboxCellEditor(null, SWT.CHECK);
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return ((SearchNucleotideMotif) element).checked;
	}

	@Override
	protected void setValue(Object element, Object value) {
		((SearchNucleotideMotif) element).checked = (Boolean) value;
		// Refresh so the checkbox image shows the new state.
		viewer.update(element, null);
	}
}
