package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorAminoAcids.SearchProteinMotif;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

/**
 * Toggles the C-N search flag of a SearchProteinMotif row of the MultipleMotifEditorAminoAcids table.
 */
public class AminoAcidEditingSupportDirectReverseCheck extends EditingSupport {

	private final TableViewer viewer;

	public AminoAcidEditingSupportDirectReverseCheck(TableViewer viewer) {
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
		return ((SearchProteinMotif) element).directReverse;
	}

	@Override
	protected void setValue(Object element, Object value) {
		((SearchProteinMotif) element).directReverse = (Boolean) value;
		// Refresh so the checkbox image shows the new state.
		viewer.update(element, null);
	}
}
