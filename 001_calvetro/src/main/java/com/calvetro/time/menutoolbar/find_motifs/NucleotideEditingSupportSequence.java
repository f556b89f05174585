package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorNucleotides.SearchNucleotideMotif;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the residues of a SearchNucleotideMotif motif. Only nucleotide symbols can be typed (upper-cased); the motif
 * is rebuilt keeping its description and directionality.
 */
public class NucleotideEditingSupportSequence extends EditingSupport {

	private final TableViewer viewer;

	public NucleotideEditingSupportSequence(TableViewer viewer) {
		super(viewer);
		this.viewer = viewer;
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		TextCellEditor editor = new TextCellEditor(viewer.getTable());
		((Text) editor.getControl()).addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent event) {
				if (event.text.matches("[" + DNABase.getRegexes() + "]*")) {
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
		return ((SearchNucleotideMotif) element).sequence.toString();
	}

	@Override
	protected void setValue(Object element, Object value) {
		SearchNucleotideMotif motif = (SearchNucleotideMotif) element;
		motif.sequence = new DNASequence(motif.sequence.getDescription(),
				(NucleotideSequenceDirectionality) motif.sequence.getDirectionality(), (String) value);
		viewer.update(element, null);
	}
}
