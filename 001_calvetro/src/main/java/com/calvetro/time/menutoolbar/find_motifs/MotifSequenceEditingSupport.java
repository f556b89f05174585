package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.javabiotoolkit.BioSequence;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * The sequence column of the multiple-motif editors: edits the residues of the row's motif. Only the symbols
 * matched by getRegexes() can be typed (upper-cased); the motif is rebuilt keeping its description and
 * directionality.
 */
public abstract class MotifSequenceEditingSupport extends EditingSupport {

	private final TableViewer viewer;

	public MotifSequenceEditingSupport(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	protected abstract String getRegexes();

	protected abstract BioSequence getSequence(Object element);

	protected abstract void setSequence(Object element, String residues);

	@Override
	protected CellEditor getCellEditor(Object element) {
		TextCellEditor editor = new TextCellEditor(viewer.getTable());
		((Text) editor.getControl()).addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent event) {
				// For example "ACGT" gives "[ACGT]*". A pasted text with one other character is
				// rejected whole, and an empty text (a deletion) always passes. The match runs
				// before upper-casing, so a lower-case letter passes only if the class lists it.
				if (event.text.matches("[" + getRegexes() + "]*")) {
					event.text = event.text.toUpperCase();
				} else {
					event.doit = false;
				}
			}
		});
		return editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return true;
	}

	@Override
	protected Object getValue(Object element) {
		return getSequence(element).toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		// setSequence replaces the motif's sequence object; the row is refreshed afterwards to
		// show it.
		setSequence(element, (String) value);
		viewer.update(element, null);
	}
}
