package com.calvetro.time.menutoolbar.find_motifs;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

/**
 * A check column of the multiple-motif editors: a check box cell that flips one search flag of the
 * row's motif.
 */
public abstract class MotifCheckEditingSupport extends EditingSupport {

	private final TableViewer viewer;

	public MotifCheckEditingSupport(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	protected abstract boolean isChecked(Object element);

	protected abstract void setChecked(Object element, boolean checked);

	@Override
	protected CellEditor getCellEditor(Object element) {
		// A checkbox cell editor has no control of its own and needs no parent; it only flips the
		// value when activated.
		return new CheckboxCellEditor(null, SWT.CHECK);
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return isChecked(element);
	}

	@Override
	protected void setValue(Object element, Object value) {
		// The value is the Boolean the checkbox editor gives back; it is unboxed here.
		setChecked(element, (Boolean) value);
		// Refresh so the checkbox image shows the new state.
		viewer.update(element, null);
	}
}
