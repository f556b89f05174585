/*
 * Text column shared by the protein and nucleotide motif tables: subclasses pick the row's
 * BioSequence, and its description is read and changed on that object itself.
 */
package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.javabiotoolkit.BioSequence;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

/**
 * The description column of the multiple-motif editors: edits the description of the row's motif in place.
 */
public abstract class MotifDescriptionEditingSupport extends EditingSupport {

	private final TableViewer viewer;

	public MotifDescriptionEditingSupport(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	protected abstract BioSequence getSequence(Object element);

	@Override
	protected CellEditor getCellEditor(Object element) {
		// A new text editor over the viewer's table is made for each edit.
		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return getSequence(element).getDescription();
	}

	@Override
	protected void setValue(Object element, Object value) {
		// The cast holds because TextCellEditor values are Strings; update then redraws the row's
		// labels.
		getSequence(element).setDescription((String) value);
		viewer.update(element, null);
	}
}
