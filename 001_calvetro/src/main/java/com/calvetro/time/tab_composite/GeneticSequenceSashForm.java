package com.calvetro.time.tab_composite;

import com.calvetro.dbeditor.editors.ISequenceChangeTracker;
import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeSequence;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.utils.UndoManager;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.javabiotoolkit.views.ISequenceView;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.annotations_composite.AnnotationList;
import com.calvetro.time.annotations_composite.AnnotationsComposite;
import com.calvetro.time.menutoolbar.edit.EditCopyAction;
import com.calvetro.time.menutoolbar.edit.EditCutAction;
import com.calvetro.time.menutoolbar.edit.EditLockUnlockAction;
import com.calvetro.time.menutoolbar.edit.EditPasteAction;
import com.calvetro.time.menutoolbar.file.FileCloseAction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;

/**
 * Editor pane for one nucleotide sequence. RNA input is reverse-transcribed, so the view,
 * annotations and edits always work on a DNASequence held in dna.
 */
public class GeneticSequenceSashForm extends BioSequenceSashForm {

	static int Default_Orin = 512;
	int currentOrig = Default_Orin;
	private GeneticCode gcode;
	private DNASequence dna;
	int frame1Length, frame2Length, frame3Length;

	private GeneticSequenceView sequenceView;
	private GeneticSequenceStyledTextWrapper sequenceStyledTextWrapper;

	private MenuManager contextMenuManager;
	private Menu contextMenu;
	private EditLockUnlockAction lockUnlockAction;
	private EditCopyAction copyAction;
	private EditCutAction cutAction;
	private EditPasteAction pasteAction;
	private FileCloseAction closeAction;
	private UndoManager undoManager;
	private boolean hasUnsavedChanges = false;
	private Font numberFont;
	ISequenceChangeTracker sequenceChangeTracker;

	public GeneticSequenceSashForm(TimeEditor timeEditor, Composite parent, TimeSequence timeSequence, File directory,
			File f) {

		super(timeSequence, timeEditor.getTimeComposite(), parent, Default_Orin);

		callbackComposite = timeEditor.getTimeComposite();

		file = f;
		this.directory = directory;
		undoManager = new UndoManager("TIME");
		registerUndoableActions(undoManager);

		try {
			if (timeSequence.getBioSequence() instanceof RNASequence)
				dna = ((RNASequence) timeSequence.getBioSequence()).reverseTranscribe(new NullProgressMonitor());
			else
				dna = (DNASequence) timeSequence.getBioSequence();
		} catch (IOException | InvalidSequenceCharacterException | SequenceTooLongException e) {
			// A failed read or conversion is only printed, and construction carries on with dna
			// possibly null.
			e.printStackTrace();
		}
		gcode = GeneticCode.standardGeneticCode();
		// updateSequence needs dna already set. If the conversion above failed, dna stays null and
		// this throws.
		updateSequence();
		// The wrapper is built after dna and gcode are set and before the annotations composite
		// and the maximized control, which both use it or dna.
		this.sequenceStyledTextWrapper = new GeneticSequenceStyledTextWrapper(this);
		this.sequenceStyledTextWrapper.updateAminoAcidsStyleListeners();
		annotationsComposite = new AnnotationsComposite(this, callbackComposite, dna);
		// The sequence text starts maximized, so the annotations pane stays hidden until a tab is
		// added.
		setMaximizedControl(sequenceStyledTextWrapper.sequenceStyledText);

		Action transferSelectionAction = new Action() {
			@Override
			public void run() {
				sequenceStyledTextWrapper.transferSelection();
			}
		};

		lockUnlockAction = new EditLockUnlockAction(timeEditor);

		copyAction = new EditCopyAction(timeEditor);
		cutAction = new EditCutAction(timeEditor);
		pasteAction = new EditPasteAction(timeEditor);
		closeAction = new FileCloseAction(timeEditor);

		// popup

		contextMenuManager = new MenuManager();

		contextMenuManager.add(lockUnlockAction);
		contextMenuManager.add(new Separator());
		contextMenuManager.add(transferSelectionAction);
		contextMenuManager.add(new Separator());
		contextMenuManager.add(copyAction);
		contextMenuManager.add(cutAction);
		contextMenuManager.add(pasteAction);
		Separator separatorMenuItem = new Separator();
		contextMenuManager.add(separatorMenuItem);

		contextMenu = contextMenuManager.createContextMenu(this);
		contextMenu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {

				// While an annotation's coordinates are being edited, locking cannot be toggled
				// and the separator before the "Finish Edit" item is shown.
				if (inCoordinateEditsMode) {
					lockUnlockAction.setEnabled(false);
					separatorMenuItem.setVisible(true);
				} else {
					lockUnlockAction.setEnabled(true);
					separatorMenuItem.setVisible(false);
				}

				int selectionLineIndex = sequenceView
						.getLineAtOffset(sequenceStyledTextWrapper.selectionMultirange.getStart());

				if (sequenceView.isDnaForwardLine(selectionLineIndex)
						|| sequenceView.isRnaForwardLine(selectionLineIndex)) {
					int position = sequenceView
							.getNucleotidePositionAtOffset(sequenceStyledTextWrapper.selectionMultirange.getStart());

					// Forward frames follow the first selected base: position 0 gives +1, position
					// 1 gives +2, position 4 gives +2 again.
					switch (position % 3) {
					case 0:
						transferSelectionAction.setText("Select protein sequence (+1)");
						// A protein selection needs at least one full codon, so fewer than 3
						// selected bases leaves the action disabled even when the frame is shown.
						if (sequenceView.isFrameF1Enabled()
								&& sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3)
							transferSelectionAction.setEnabled(true);
						else
							transferSelectionAction.setEnabled(false);
						break;
					case 1:
						transferSelectionAction.setText("Select protein sequence (+2)");
						if (sequenceView.isFrameF2Enabled()
								&& sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3)
							transferSelectionAction.setEnabled(true);
						else
							transferSelectionAction.setEnabled(false);
						break;
					case 2:
						transferSelectionAction.setText("Select protein sequence (+3)");
						if (sequenceView.isFrameF3Enabled()
								&& sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3)
							transferSelectionAction.setEnabled(true);
						else
							transferSelectionAction.setEnabled(false);
						break;
					}
				} else if (sequenceView.isDnaComplementLine(selectionLineIndex)
						|| sequenceView.isRnaComplementLine(selectionLineIndex)) {
					// On a complement line the frame is taken from the last selected base (end -
					// 1), because reverse reading starts at the right end of the selection.
					int position = sequenceView.getNucleotidePositionAtOffset(
							sequenceStyledTextWrapper.selectionMultirange.getEnd() - 1);

					// reverse frames are counted from the end of the sequence
					switch ((dna.getLength() - position - 1) % 3) {
					case 0:
						transferSelectionAction.setText("Select protein sequence (-1)");
						if (sequenceView.isFrameR1Enabled()
								&& sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3)
							transferSelectionAction.setEnabled(true);
						else
							transferSelectionAction.setEnabled(false);
						break;
					case 1:
						transferSelectionAction.setText("Select protein sequence (-2)");
						if (sequenceView.isFrameR2Enabled()
								&& sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3)
							transferSelectionAction.setEnabled(true);
						else
							transferSelectionAction.setEnabled(false);
						break;
					case 2:
						transferSelectionAction.setText("Select protein sequence (-3)");
						if (sequenceView.isFrameR3Enabled()
								&& sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3)
							transferSelectionAction.setEnabled(true);
						else
							transferSelectionAction.setEnabled(false);
						break;
					}
				} else if (sequenceView.isFrameF1Line(selectionLineIndex)
						|| sequenceView.isFrameF2Line(selectionLineIndex)
						|| sequenceView.isFrameF3Line(selectionLineIndex)) {
					transferSelectionAction.setText("Selection to nucleotides +");
					transferSelectionAction.setEnabled(true);
				} else if (sequenceView.isFrameR1Line(selectionLineIndex)
						|| sequenceView.isFrameR2Line(selectionLineIndex)
						|| sequenceView.isFrameR3Line(selectionLineIndex)) {
					transferSelectionAction.setText("Selection to nucleotides -");
					transferSelectionAction.setEnabled(true);
				} else {
					transferSelectionAction.setText("No selection");
					transferSelectionAction.setEnabled(false);
				}

				// A locked sequence never allows cut or paste. Unlocked, they are also disabled in
				// coordinate-edit mode.
				if (sequenceStyledTextWrapper.isLocked()) {
					lockUnlockAction.setText("Locked");
					lockUnlockAction.setChecked(true);
					cutAction.setEnabled(false);
					pasteAction.setEnabled(false);
				} else {
					lockUnlockAction.setText("Unlocked");
					lockUnlockAction.setChecked(false);
					if (sequenceStyledTextWrapper.canCut() && !inCoordinateEditsMode) {
						cutAction.setEnabled(true);
					} else {
						cutAction.setEnabled(false);
					}
					if (sequenceStyledTextWrapper.canPaste() && !inCoordinateEditsMode) {
						pasteAction.setEnabled(true);
					} else {
						pasteAction.setEnabled(false);
					}

				}

				if (sequenceStyledTextWrapper.canCopy() && !inCoordinateEditsMode) {
					copyAction.setEnabled(true);
				} else {
					copyAction.setEnabled(false);
				}
			}
		});

		// The menu is attached inside this loop, so if there are no shortcut listeners the styled
		// text gets no context menu.
		for (KeyListener kl : callbackComposite.keyboardShortcutKeyListeners()) {
			sequenceStyledTextWrapper.sequenceStyledText.addKeyListener(kl);
			sequenceStyledTextWrapper.sequenceStyledText.setMenu(contextMenu);
		}
	}

	private void registerUndoableActions(UndoManager undoManager) {
		undoManager.registerUndoableAction("InsertResidue", new Class[] { Integer.class });
		undoManager.registerUndoableAction("InsertSubsequence", new Class[] { Integer.class });
		undoManager.registerUndoableAction("RemoveResidue", new Class[] { Integer.class });
		// The Class arrays give the argument types recorded for each undoable edit: one position
		// for single-residue edits, and start and length or range for subsequence edits.
		undoManager.registerUndoableAction("RemoveSubsequence", new Class[] { Integer.class, Integer.class });
		undoManager.registerUndoableAction("ReplaceResidue", new Class[] { Integer.class });
		undoManager.registerUndoableAction("ReplaceSubsequence", new Class[] { Integer.class, Integer.class });
	}

	/**
	 * Returns true only when the user confirms that changing the sequence may discard the current
	 * searches.
	 */
	private boolean closeAnnotations() {

		boolean result = MessageDialog.openQuestion(getShell(),
				"Close your recent searches?", "The modification you are about to commit in the sequence will cause\n"
						+ "all your searches to be lost. Are you sure you want to continue?");

		return result;
	}

	/**
	 * Only the menu, its manager and the styled text are released here. The superclass dispose is
	 * not called.
	 */
	@Override
	public void dispose() {
		contextMenu.dispose();
		contextMenuManager.dispose();
		sequenceStyledTextWrapper.sequenceStyledText.dispose();
	}

	public void updateSequence() {

		// Codon counts per forward frame. For length 10 (10 % 3 = 1) this gives frame1 (9)/3 = 3,
		// frame2 (8)/3 = 2 and frame3 (7)/3 = 2. These must be recomputed whenever dna changes
		// length.
		frame1Length = (dna.getLength() - dna.getLength() % 3) / 3;
		frame2Length = (dna.getLength() - (dna.getLength() % 3) - 1) / 3;
		frame3Length = (dna.getLength() - (dna.getLength() % 3) - 2) / 3;
		callbackComposite.updateRibbonButtons();
	}

	/**
	 * Returns whether the code actually changed, so callers can skip rebuilding the view when the
	 * same code is chosen again.
	 */
	public boolean setGeneticCode(GeneticCode gc) {
		if (gcode != null && gcode.equals(gc)) {
			return false;
		} else {
			gcode = gc;
			return true;
		}
	}

	public ISequenceView getView() {
		return sequenceView;
	}

	public void reverseSequence(IProgressMonitor monitor) {
		dna.reverse(monitor);
	}

	/**
	 * Complement first, then reverse, which gives the reverse complement. Both steps change dna in
	 * place.
	 */
	public void reverseComplementarySequence(IProgressMonitor monitor) {
		dna.complement(monitor);
		dna.reverse(monitor);
	}

	public void complementarySequence(IProgressMonitor monitor) {
		dna.complement(monitor);
	}

	public GeneticCode getGeneticCode() {
		return gcode;
	}

	@Override
	public DNASequence getSequence() {
		return dna;
	}

	@Override
	public String getDescription() {
		return dna.getDescription();
	}

	@Override
	public boolean canSave() {
		return hasUnsavedChanges;
	}

	/**
	 * Any call, including one with false, marks the editor as modified.
	 */
	public void setChanged(boolean changed) {
		hasUnsavedChanges = changed;
		callbackComposite.getTimeEditor().setAsModified();
	}

	@Override
	public boolean canSaveAs() {
		return true;
	}

	@Override
	public boolean canUndo() {
		return sequenceStyledTextWrapper.canUndo();
	}

	@Override
	public void undo() {
		sequenceStyledTextWrapper.undo();
	}

	@Override
	public boolean canRedo() {
		return sequenceStyledTextWrapper.canRedo();
	}

	@Override
	public void redo() {
		sequenceStyledTextWrapper.redo();
	}

	@Override
	public boolean canCut() {
		return sequenceStyledTextWrapper.canCut();
	}

	@Override
	public void cut() {
		sequenceStyledTextWrapper.cut();
	}

	@Override
	public boolean canCopy() {
		return sequenceStyledTextWrapper.canCopy();
	}

	@Override
	public void copy() {
		sequenceStyledTextWrapper.copy();
	}

	@Override
	public boolean canPaste() {
		return sequenceStyledTextWrapper.canPaste();
	}

	@Override
	public void paste() {
		sequenceStyledTextWrapper.paste();
	}

	@Override
	public boolean canLockUnlock() {
		return true;
	}

	@Override
	public boolean isLocked() {
		return sequenceStyledTextWrapper.isLocked();
	}

	@Override
	public void switchLock() {
		sequenceStyledTextWrapper.switchLock();
		callbackComposite.getTimeEditor().updateLockedStatus(sequenceStyledTextWrapper.isLocked());
	}

	@Override
	public boolean canTranslate() {
		// Translation needs at least one full codon.
		if (dna.getLength() >= gcode.getCodonLength()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canChangeGeometry() {
		return true;
	}

	@Override
	public boolean canChangeOrientation() {
		return true;
	}

	@Override
	public boolean canFindORFs() {
		// ORF search needs at least two codons, for example a start and a stop, so the minimum is
		// 6 bases with the standard code.
		if (dna.getLength() >= gcode.getCodonLength() * 2) {
			return true;
		}
		return false;
	}

	@Override
	public boolean canFindMotifs() {
		if (dna.getLength() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds the whole view from dna and gcode. The selection is always cleared. Setting the
	 * line symbol count to its current value is done before updateView. Errors are shown in a
	 * dialog instead of being thrown.
	 */
	public void resetViewText(boolean keepPosition) {
		try {

			// The top line is captured before the rebuild because updateView resets the scroll
			// position.
			final int topLineIndex = sequenceStyledTextWrapper.sequenceStyledText.getTopIndex();
			sequenceStyledTextWrapper.selectionMultirange.reset();

			sequenceView.setLineSymbolCount(sequenceView.getLineSymbolCount());
			sequenceView.updateView(dna, gcode, new NullProgressMonitor());
			sequenceView.notifyListenersAfter();
			if (keepPosition) {
				sequenceStyledTextWrapper.sequenceStyledText.setTopIndex(topLineIndex);
			}

			sequenceStyledTextWrapper.redraw();
		} catch (Exception exception) {
			MessageDialog.openError(callbackComposite.getShell(), "Error",
					exception.getClass().getCanonicalName() + "\n\n" + exception.getCause() + "\n\n"
							+ exception.getMessage());
		}
	}

	/**
	 * Unlike resetViewText, the redraw comes before updateView and keepPosition is ignored.
	 */
	public void resetNucleotideViewText(boolean keepPosition) {
		try {
			sequenceStyledTextWrapper.selectionMultirange.reset();

			sequenceStyledTextWrapper.sequenceStyledText.redraw();

			sequenceView.updateView(dna, gcode, new NullProgressMonitor());

			sequenceView.notifyListenersAfter();

		} catch (Exception exception) {
			MessageDialog.openError(callbackComposite.getShell(), "Error",
					exception.getClass().getCanonicalName() + "\n\n" + exception.getCause() + "\n\n"
							+ exception.getMessage());
		}

	}

	public void updateViewText(boolean keepPosition) {
		try {
			sequenceStyledTextWrapper.selectionMultirange.reset();

			sequenceStyledTextWrapper.sequenceStyledText.redraw();

			sequenceView.updateView(dna, gcode, new NullProgressMonitor());

			sequenceView.notifyListenersAfter();

		} catch (Exception exception) {
			MessageDialog.openError(callbackComposite.getShell(), "Error",
					exception.getClass().getCanonicalName() + "\n\n" + exception.getCause() + "\n\n"
							+ exception.getMessage());
		}
	}

	/**
	 * Version for use under a progress monitor. Exceptions are not caught here, so the caller
	 * running the forked job must handle them.
	 */
	public void updateViewText(boolean keepPosition, IProgressMonitor progressMonitor, boolean forked) {
		sequenceStyledTextWrapper.selectionMultirange.reset();

		sequenceStyledTextWrapper.sequenceStyledText.redraw();

		sequenceView.updateView(dna, gcode, progressMonitor);

		sequenceView.notifyListenersAfter();
	}

	public void addORFsAnnotationsTab(String tabTitle, List<List<Annotation>> annotations) {
		List<Annotation> exAnnotations = AnnotationList.packAnnotationList(annotations, getSequence());
		annotationsComposite.addORFsAnnotationsTab(tabTitle, exAnnotations);
		// Adding a result tab un-maximizes the text so the annotations pane becomes visible.
		if (getMaximizedControl() != null) {
			setMaximizedControl(null);
		}
	}

	public void addMotifsAnnotationsTab(String tabTitle, List<List<Annotation>> annotations) {
		addMotifsAnnotationsTab(tabTitle, annotations, false);
	}

	/**
	 * saveSet is not used in this method.
	 */
	public void addMotifsAnnotationsTab(String tabTitle, List<List<Annotation>> annotations, boolean saveSet) {
		List<Annotation> exAnnotations = AnnotationList.packAnnotationList(annotations, getSequence());
		annotationsComposite.addMotifsAnnotationsTab(tabTitle, exAnnotations);
		if (getMaximizedControl() != null) {
			setMaximizedControl(null);
		}

	}

	public void closeAnnotationsComposite() {
		setMaximizedControl(sequenceStyledTextWrapper.sequenceStyledText);
	}

	@Override
	public void select(List<Annotation> annotationList) {
		sequenceStyledTextWrapper.select(annotationList);
	}

	public void select(Annotation annotation) {
		ArrayList<Annotation> annatations = new ArrayList<>();
		annatations.add(annotation);
		sequenceStyledTextWrapper.select(annatations);
	}

	/**
	 * Menu item added only during coordinate editing. Running it reports the edited start and end
	 * to the callback, leaves edit mode and removes itself from the menu.
	 */
	ActionContributionItem finishEdit = new ActionContributionItem(new Action() {
		{
			setText("Finish Edit");
		}

		@Override
		public void run() {
			activeAnnotationToEditCallBack.finishEdits(activeAnnotationToEdit.getStart(),
					activeAnnotationToEdit.getEnd());
			inCoordinateEditsMode = false;
			activeAnnotationToEdit = null;
			sequenceStyledTextWrapper.redraw();
			contextMenuManager.remove(finishEdit);
		}

	});

	boolean inCoordinateEditsMode = false;
	Annotation activeAnnotationToEdit = null;
	TimeEditor.ICallBack activeAnnotationToEditCallBack = null;

	/**
	 * Entering coordinate edits forces the sequence to be locked so its text cannot change while
	 * the annotation's bounds are being adjusted. This also updates the editor's lock status.
	 */
	public void editSelectionCoordinate(Annotation annotation, TimeEditor.ICallBack callBack) {
		inCoordinateEditsMode = true;
		if (!isLocked())
			switchLock();
		activeAnnotationToEdit = annotation;
		sequenceStyledTextWrapper.setPosition(annotation.getStart(), annotation.getComplement());
		activeAnnotationToEditCallBack = callBack;
		contextMenuManager.add(finishEdit);
	}

	public void mask(Annotation annotation) {
		ArrayList<Annotation> annatations = new ArrayList<>();
		annatations.add(annotation);
		sequenceStyledTextWrapper.select(annatations);
		// The annotation is selected again after masking because maskSelection may change or clear
		// the selection.
		sequenceStyledTextWrapper.maskSelection();
		sequenceStyledTextWrapper.select(annatations);

	}

	public GeneticSequenceStyledTextWrapper getStyledTextWrapper() {
		return sequenceStyledTextWrapper;
	}

	@Override
	public AnnotationsComposite getAnnotationsComposite() {
		return annotationsComposite;
	}
}
