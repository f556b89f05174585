package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorNucleotides.SearchNucleotideMotif;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

/**
 * Edits the description of a SearchNucleotideMotif motif in place.
 */
public class NucleotideEditingSupportDescription extends EditingSupport {

	private final TableViewer viewer;

	public NucleotideEditingSupportDescription(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return new TextCellEditor(viewer.getTable());
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return ((SearchNucleotideMotif) element).sequence.getDescription();
	}

	@Override
	protected void setValue(Object element, Object value) {
		((SearchNucleotideMotif) element).sequence.setDescription((String) value);
		viewer.update(element, null);
	}
}
