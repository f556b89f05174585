package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.javabiotoolkit.AminoAcid;
import com.calvetro.javabiotoolkit.PeptideSequenceDirectionality;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorAminoAcids.SearchProteinMotif;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the residues of a SearchProteinMotif motif. Only amino acid symbols can be typed (upper-cased); the motif
 * is rebuilt keeping its description and directionality.
 */
public class AminoAcidEditingSupportSequence extends EditingSupport {

	private final TableViewer viewer;

	public AminoAcidEditingSupportSequence(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		TextCellEditor editor = new TextCellEditor(viewer.getTable());
		((Text) editor.getControl()).addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent event) {
				if (event.text.matches("[" + AminoAcid.getRegexes() + "]*")) {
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
		return ((SearchProteinMotif) element).sequence.toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		SearchProteinMotif motif = (SearchProteinMotif) element;
		motif.sequence = new ProteinSequence(motif.sequence.getDescription(),
				(PeptideSequenceDirectionality) motif.sequence.getDirectionality(), (String) value);
		viewer.update(element, null);
	}
}
