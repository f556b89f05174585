package com.calvetro.time.tab_composite;

import com.calvetro.dbeditor.editors.ISequenceChangeTracker;
import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeSequence;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.RNABase;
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
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.wb.swt.SWTFontUtils;

public class GeneticSequenceSashForm extends BioSequenceSashForm {

	/**
	 * Orientation handed to the superclass and copied into currentOrig; the resize handler
	 * compares currentOrig with SWT.HORIZONTAL to choose how much width the annotations pane may
	 * take.
	 */
	static int Default_Orin = SWT.VERTICAL;
	int currentOrig = Default_Orin;
	/**
	 * Genetic code passed to every updateView call, so the translation rows follow it; it starts
	 * as the standard code and only setGeneticCode replaces it.
	 */
	private GeneticCode gcode;
	/**
	 * The sequence every edit, undo and redo changes in place; for RNA input it is the DNASequence
	 * returned by reverseTranscribe, so the editor always works on DNA bases.
	 */
	private DNASequence dna;
	/**
	 * Codon counts per forward frame, set by updateSequence and used by the mouse handlers as the
	 * position to use when a click lands past the last character. For a length of 10: frame1 is 9
	 * / 3 = 3, frame2 is 8 / 3 = 2 and frame3 is 7 / 3 = 2.
	 */
	int frame1Length, frame2Length, frame3Length;

	/**
	 * Built inside the wrapper constructor under a progress dialog and then set as the text
	 * content; it maps text offsets to line kinds and to nucleotide or codon positions and back.
	 * It is set to null when building is cancelled and when the text widget is disposed.
	 */
	private GeneticSequenceView sequenceView;
	/**
	 * Owns the StyledText and all its listeners; most outer methods only delegate to it.
	 */
	private GeneticSequenceStyledTextWrapper sequenceStyledTextWrapper;

	/**
	 * Manager of the popup menu; finishEdit is added to and removed from it at run time, so it is
	 * kept as a field.
	 */
	private MenuManager contextMenuManager;
	private Menu contextMenu;
	/**
	 * Menu actions are built on the TimeEditor, and menuShown below sets their text, checked and
	 * enabled states each time the menu opens.
	 */
	private EditLockUnlockAction lockUnlockAction;
	private EditCopyAction copyAction;
	private EditCutAction cutAction;
	private EditPasteAction pasteAction;
	private FileCloseAction closeAction;
	/**
	 * Undo history keyed by action id; only insertionEvent and deletionEvent push to it, and only
	 * when their updateUndoManager flag is true.
	 */
	private UndoManager undoManager;
	/**
	 * Read by canSave; set by setChanged and by undo of an inserted subsequence.
	 */
	private boolean hasUnsavedChanges = false;
	/**
	 * The monospaced text font one unit smaller, used for the position numbers and the coordinate
	 * overlay; it is created in the wrapper constructor and freed in the text widget's dispose
	 * listener.
	 */
	private Font numberFont;
	ISequenceChangeTracker sequenceChangeTracker;

	/**
	 * The steps run in a fixed order: undo ids are registered, dna and gcode are set, frame
	 * lengths are computed, and only then is the wrapper built, because building the view reads
	 * dna and gcode. If the sequence cannot be read the stack trace is printed and dna stays null.
	 */
	public GeneticSequenceSashForm(TimeEditor timeEditor, Composite parent, TimeSequence timeSequence, File directory,
			File f) {

		// The superclass receives the time composite, the parent and the default orientation
		// before any field of this class is set.
		super(timeSequence, timeEditor.getTimeComposite(), parent, Default_Orin);

		callbackComposite = timeEditor.getTimeComposite();

		file = f;
		this.directory = directory;
		undoManager = new UndoManager("TIME");
		// The ids must be registered before the first edit pushes a record under them.
		registerUndoableActions(undoManager);

		try {
			// An RNA sequence is reverse-transcribed here because every later cast and edit treats
			// the sequence as DNA.
			if (timeSequence.getBioSequence() instanceof RNASequence)
				dna = ((RNASequence) timeSequence.getBioSequence()).reverseTranscribe(new NullProgressMonitor());
			else
				dna = (DNASequence) timeSequence.getBioSequence();
		} catch (IOException | InvalidSequenceCharacterException | SequenceTooLongException e) {
			e.printStackTrace();
		}
		// Must be set before the wrapper is created, since the view it builds is given gcode.
		gcode = GeneticCode.standardGeneticCode();
		// Computes the frame lengths that the mouse handlers need and refreshes the ribbon buttons
		// for the loaded length.
		updateSequence();
		// The wrapper constructor shows two progress dialogs, one to build the view and one to
		// load it into the text widget.
		this.sequenceStyledTextWrapper = new GeneticSequenceStyledTextWrapper(this);
		// If the wrapper constructor returned early because building was cancelled or failed,
		// lineStyleListener is null and this call does nothing.
		this.sequenceStyledTextWrapper.updateAminoAcidsStyleListeners();
		// The annotations pane becomes the second child of the sash; setMaximizedControl then
		// hides it until a tab is added.
		annotationsComposite = new AnnotationsComposite(this, callbackComposite, dna);
		setMaximizedControl(sequenceStyledTextWrapper.sequenceStyledText);

		// Its label and enabled state are set by menuShown according to the row the selection
		// starts on; running it converts the selection between nucleotides and codons.
		Action transferSelectionAction = new Action() {
			@Override
			public void run() {
				sequenceStyledTextWrapper.transferSelection();
			}
		};

		// All these actions act on the TimeEditor, which passes them on to the active sash form.
		lockUnlockAction = new EditLockUnlockAction(timeEditor);

		copyAction = new EditCopyAction(timeEditor);
		cutAction = new EditCutAction(timeEditor);
		pasteAction = new EditPasteAction(timeEditor);
		closeAction = new FileCloseAction(timeEditor);

		// popup

		contextMenuManager = new MenuManager();

		// Menu order is lock toggle, selection transfer, then the clipboard actions; finishEdit is
		// appended after the last separator while a coordinate edit is active.
		contextMenuManager.add(lockUnlockAction);
		contextMenuManager.add(new Separator());
		contextMenuManager.add(transferSelectionAction);
		contextMenuManager.add(new Separator());
		contextMenuManager.add(copyAction);
		contextMenuManager.add(cutAction);
		contextMenuManager.add(pasteAction);
		// Kept in a variable so menuShown can show it only in coordinate edit mode, where it
		// separates finishEdit from the clipboard items.
		Separator separatorMenuItem = new Separator();
		contextMenuManager.add(separatorMenuItem);

		// The menu is created on the sash form and attached to the styled text in the shortcut
		// loop below.
		contextMenu = contextMenuManager.createContextMenu(this);
		// Recomputed on every opening because the selection, lock state and edit mode can change
		// between openings.
		contextMenu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {

				// While an annotation's coordinates are being edited the lock toggle is disabled
				// so the lock set by editSelectionCoordinate stays on.
				if (inCoordinateEditsMode) {
					lockUnlockAction.setEnabled(false);
					separatorMenuItem.setVisible(true);
				} else {
					lockUnlockAction.setEnabled(true);
					separatorMenuItem.setVisible(false);
				}

				// The row of the first selected offset decides which conversion the transfer
				// action offers.
				int selectionLineIndex = sequenceView
						.getLineAtOffset(sequenceStyledTextWrapper.selectionMultirange.getStart());

				// On a forward row the frame follows the start position modulo 3; a selection
				// starting at nucleotide 7 gives 7 % 3 = 1 and the label "+2".
				if (sequenceView.isDnaForwardLine(selectionLineIndex)
						|| sequenceView.isRnaForwardLine(selectionLineIndex)) {
					int position = sequenceView
							.getNucleotidePositionAtOffset(sequenceStyledTextWrapper.selectionMultirange.getStart());

					switch (position % 3) {
					case 0:
						transferSelectionAction.setText("Select protein sequence (+1)");
						// The transfer is offered only when the matching frame row is shown and at
						// least three characters are selected.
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
					// On a complement row the last selected offset is used, and the frame is
					// counted from the sequence end: for length 10 and position 6, (10 - 6 - 1) %
					// 3 = 0 gives "-1".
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

				// Locking disables cut and paste but not copy, which never changes the sequence.
				if (sequenceStyledTextWrapper.isLocked()) {
					lockUnlockAction.setText("Locked");
					lockUnlockAction.setChecked(true);
					cutAction.setEnabled(false);
					pasteAction.setEnabled(false);
				} else {
					lockUnlockAction.setText("Unlocked");
					lockUnlockAction.setChecked(false);
					// Cut and paste also need a selection or clipboard content they can use, and
					// they stay disabled during a coordinate edit.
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

				// Copy depends only on there being a selection outside coordinate edit mode, so it
				// works on frame rows and on a locked sequence.
				if (sequenceStyledTextWrapper.canCopy() && !inCoordinateEditsMode) {
					copyAction.setEnabled(true);
				} else {
					copyAction.setEnabled(false);
				}
			}
		});

		// Each keyboard shortcut listener of the time composite is added to the text widget so
		// shortcuts keep working while the sequence has focus.
		for (KeyListener kl : callbackComposite.keyboardShortcutKeyListeners()) {
			sequenceStyledTextWrapper.sequenceStyledText.addKeyListener(kl);
			sequenceStyledTextWrapper.sequenceStyledText.setMenu(contextMenu);
		}
	}

	/**
	 * Each id is paired with the types of its parameters; the subsequence removal and replacement
	 * ids take a start and an end position, the others one position.
	 */
	private void registerUndoableActions(UndoManager undoManager) {
		undoManager.registerUndoableAction("InsertResidue", new Class[] { Integer.class });
		undoManager.registerUndoableAction("InsertSubsequence", new Class[] { Integer.class });
		undoManager.registerUndoableAction("RemoveResidue", new Class[] { Integer.class });
		undoManager.registerUndoableAction("RemoveSubsequence", new Class[] { Integer.class, Integer.class });
		undoManager.registerUndoableAction("ReplaceResidue", new Class[] { Integer.class });
		undoManager.registerUndoableAction("ReplaceSubsequence", new Class[] { Integer.class, Integer.class });
	}

	/**
	 * Returns true only when the user agrees to lose the annotation tabs; callers then close all
	 * tabs and restore the caret and top pixel they saved before asking.
	 */
	private boolean closeAnnotations() {

		boolean result = MessageDialog.openQuestion(getShell(),
				"Close your recent searches?", "The modification you are about to commit in the sequence will cause\n"
						+ "all your searches to be lost. Are you sure you want to continue?");

		return result;
	}

	/**
	 * The menu, its manager and the styled text are released here, then the superclass dispose
	 * releases the rest.
	 */
	@Override
	public void dispose() {
		// The menu goes before its manager.
		contextMenu.dispose();
		contextMenuManager.dispose();
		// Disposing the text widget runs its dispose listener, which frees colors, fonts and
		// cursors and clears sequenceView before the superclass releases the rest.
		sequenceStyledTextWrapper.sequenceStyledText.dispose();
		super.dispose();
	}

	/**
	 * Called after every sequence change so the frame lengths match the new length; frame n counts
	 * the whole codons that fit after skipping n - 1 bases.
	 */
	public void updateSequence() {

		frame1Length = (dna.getLength() - dna.getLength() % 3) / 3;
		frame2Length = (dna.getLength() - (dna.getLength() % 3) - 1) / 3;
		frame3Length = (dna.getLength() - (dna.getLength() % 3) - 2) / 3;
		// Ribbon buttons depend on the length, for example through canTranslate and canFindORFs,
		// so they are refreshed each time.
		callbackComposite.updateRibbonButtons();
	}

	/**
	 * Returns true only when the code really changes; the view keeps its old translation until the
	 * next updateView call, such as from resetViewText.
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

	/**
	 * Changes dna in place; the view is not rebuilt here, so a caller has to refresh the text
	 * afterwards.
	 */
	public void reverseSequence(IProgressMonitor monitor) {
		dna.reverse(monitor);
	}

	/**
	 * Complement first and then reverse, which gives the reverse complement in the same object.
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
	 * The editor is marked modified even when changed is false.
	 */
	public void setChanged(boolean changed) {
		hasUnsavedChanges = changed;
		callbackComposite.getTimeEditor().setAsModified();
	}

	@Override
	public boolean canSaveAs() {
		return true;
	}

	/**
	 * Undo, redo and the clipboard operations below are delegated to the wrapper, which checks the
	 * lock and the selection itself.
	 */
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

	/**
	 * After toggling, the editor is told the new state so its lock display matches the wrapper.
	 */
	@Override
	public void switchLock() {
		sequenceStyledTextWrapper.switchLock();
		callbackComposite.getTimeEditor().updateLockedStatus(sequenceStyledTextWrapper.isLocked());
	}

	/**
	 * Translation needs at least one full codon; with a codon length of 3 a length of 3 passes and
	 * a length of 2 does not.
	 */
	@Override
	public boolean canTranslate() {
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

	/**
	 * Finding open reading frames needs at least two codons, so a length of 6 or more with a codon
	 * length of 3.
	 */
	@Override
	public boolean canFindORFs() {
		if (dna.getLength() >= gcode.getCodonLength() * 2) {
			return true;
		}
		return false;
	}

	/**
	 * Motif search only needs a non-empty sequence.
	 */
	@Override
	public boolean canFindMotifs() {
		if (dna.getLength() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds the view text from dna and gcode after an edit, so offsets map to the current
	 * sequence again; failures are shown in an error dialog instead of being thrown.
	 */
	public void resetViewText(boolean keepPosition) {
		try {

			// Read before the rebuild, because the rebuild can move the visible region.
			final int topLineIndex = sequenceStyledTextWrapper.sequenceStyledText.getTopIndex();
			// The selection is cleared first since its offsets refer to the old text.
			sequenceStyledTextWrapper.selectionMultirange.reset();

			// The current line width is set again before the view is rebuilt.
			sequenceView.setLineSymbolCount(sequenceView.getLineSymbolCount());
			sequenceView.updateView(dna, gcode, new NullProgressMonitor());
			sequenceView.notifyListenersAfter();
			// With keepPosition false the widget keeps whatever top line the rebuild leaves, and
			// callers such as undo and redo scroll to the caret afterwards.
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
	 * Clears the selection, redraws and rebuilds the view from dna and gcode without touching the
	 * scroll position; errors are reported in a dialog.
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

	/**
	 * Same steps as resetNucleotideViewText: selection cleared, view rebuilt and listeners
	 * notified, with errors shown in a dialog.
	 */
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
	 * Same steps with the caller's progress monitor and without a catch, so exceptions reach the
	 * caller, which suits running it inside a progress runnable.
	 */
	public void updateViewText(boolean keepPosition, IProgressMonitor progressMonitor, boolean forked) {
		sequenceStyledTextWrapper.selectionMultirange.reset();

		sequenceStyledTextWrapper.sequenceStyledText.redraw();

		sequenceView.updateView(dna, gcode, progressMonitor);

		sequenceView.notifyListenersAfter();
	}

	/**
	 * The nested lists are flattened into one annotation list for the sequence before a tab is
	 * added; un-maximizing makes the annotations pane visible beside the text.
	 */
	public void addORFsAnnotationsTab(String tabTitle, List<List<Annotation>> annotations) {
		List<Annotation> exAnnotations = AnnotationList.packAnnotationList(annotations, getSequence());
		annotationsComposite.addORFsAnnotationsTab(tabTitle, exAnnotations);
		if (getMaximizedControl() != null) {
			setMaximizedControl(null);
		}
	}

	public void addMotifsAnnotationsTab(String tabTitle, List<List<Annotation>> annotations) {
		// Delegates with saveSet false.
		addMotifsAnnotationsTab(tabTitle, annotations, false);
	}

	/**
	 * Same flow as the ORF tab: flatten, add the tab, then show the pane if the text was
	 * maximized.
	 */
	public void addMotifsAnnotationsTab(String tabTitle, List<List<Annotation>> annotations, boolean saveSet) {
		List<Annotation> exAnnotations = AnnotationList.packAnnotationList(annotations, getSequence());
		annotationsComposite.addMotifsAnnotationsTab(tabTitle, exAnnotations);
		if (getMaximizedControl() != null) {
			setMaximizedControl(null);
		}

	}

	/**
	 * Hides the annotations pane by maximizing the text; the tabs themselves stay open.
	 */
	public void closeAnnotationsComposite() {
		setMaximizedControl(sequenceStyledTextWrapper.sequenceStyledText);
	}

	@Override
	public void select(List<Annotation> annotationList) {
		sequenceStyledTextWrapper.select(annotationList);
	}

	/**
	 * The wrapper selects from the first annotation's start to the last one's end, so a single
	 * annotation is wrapped in a list.
	 */
	public void select(Annotation annotation) {
		ArrayList<Annotation> annatations = new ArrayList<>();
		annatations.add(annotation);
		sequenceStyledTextWrapper.select(annatations);
	}

	/**
	 * Appended to the popup menu by editSelectionCoordinate; running it hands the edited start and
	 * end to the callback, leaves coordinate mode, redraws to drop the overlay and takes itself
	 * off the menu.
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

	/**
	 * Read by the menu, the overlay painter, the cursor handler and the mouse-down handler; while
	 * it is true a left click moves one end of activeAnnotationToEdit.
	 */
	boolean inCoordinateEditsMode = false;
	Annotation activeAnnotationToEdit = null;
	TimeEditor.ICallBack activeAnnotationToEditCallBack = null;

	/**
	 * Locks editing first, so typing and the delete keys leave the sequence alone, then scrolls
	 * the caret to the annotation start on its strand and adds Finish Edit to the menu.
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

	/**
	 * Selects the annotation, masks it, and selects it again, because masking rebuilds the view
	 * through resetViewText, which clears the selection.
	 */
	public void mask(Annotation annotation) {
		ArrayList<Annotation> annatations = new ArrayList<>();
		annatations.add(annotation);
		sequenceStyledTextWrapper.select(annatations);
		sequenceStyledTextWrapper.maskSelection();
		sequenceStyledTextWrapper.select(annatations);

	}

	/**
	 * Inner class, so it reads and changes the outer dna, gcode, sequenceView, undoManager and
	 * annotation state directly.
	 */
	public class GeneticSequenceStyledTextWrapper {
		/** Lock status of the caret. */
		private boolean locked = false;
		/** Wrapped styled text. */
		private StyledText sequenceStyledText;
		/**
		 * Share of the sash, in percent, needed to show about twelve characters plus margins and
		 * the scroll bar; set on the first resize and used as the text weight when the text gets
		 * too narrow.
		 */
		private int minWidthWeight;
		/** Standard styled text caret. */
		private Caret stdCaret;
		/**
		 * True from a plain left-button press until its release; the drag handler extends the
		 * selection only while it is set.
		 */
		private boolean isSelecting;
		/**
		 * Anchor of the drag, set on mouse down: the anchor line and the anchor position, in
		 * nucleotides on strand rows and in codons on frame rows.
		 */
		private int selStartLine;
		private int selStartPosition;
		/**
		 * Far end of the drag in the same units as selStartPosition, updated on each mouse move.
		 */
		private int selEndPosition;
		/**
		 * The default and highlight colors point to the same Color objects created at the top of
		 * the constructor; only the start and stop amino acid colors can be replaced later.
		 */
		private Color defaultForeground, defaultBackground, selectionForeground, selectionBackground,
				startAminosForeground, stopAminosForeground;
		private GeneticSequenceCompositeLineStyleListener lineStyleListener;
		/** Selection multi range. */
		private Multirange selectionMultirange;
		/**
		 * False until the first resize has computed minWidthWeight and placed the caret at
		 * nucleotide 0.
		 */
		private boolean firstRunResized = false;
		
		/**
		 * Builds the widget in a fixed order: resources, selection model, text widget and
		 * listeners, then the view under a forked progress dialog, the content under a second
		 * dialog, and last the styling, margins and input handlers. If building is cancelled or
		 * fails the widget is disposed and the constructor returns early.
		 */
		public GeneticSequenceStyledTextWrapper (GeneticSequenceSashForm parent)
		{	
			Color white = new Color(callbackComposite.getDisplay(), 255, 255, 255);
			Color black = new Color(callbackComposite.getDisplay(), 0, 0, 0); 
			Color grey = new Color(callbackComposite.getDisplay(), 127, 127, 127);
			Color darkGrey = new Color(callbackComposite.getDisplay(), 80, 80, 80); 
			Color red = new Color(callbackComposite.getDisplay(), 255, 0, 0);
			Color green = new Color(callbackComposite.getDisplay(), 0, 255, 0);
			Color blue = new Color(callbackComposite.getDisplay(), 0, 0, 255);
			
			JFaceResources.getFontRegistry();
			final Font monoFont = SWTFontUtils.getMonospacedFont(callbackComposite.getDisplay());
			
			// The number font copies the first font data of the monospaced font with its height
			// reduced by one.
			FontData fd = monoFont.getFontData()[0];
			fd.setHeight(fd.getHeight()-1);
			numberFont = new Font(getDisplay(), fd);
			
			// Four cursors shared by the cursor handler and disposed together when the widget goes
			// away.
			final Cursor cursorIBeam =  new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_IBEAM);
			final Cursor cursorHand = new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_HAND);
			final Cursor cursorArrow = new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_ARROW);
			final Cursor resizeCursor = new Cursor(getDisplay(), SWT.CURSOR_CROSS);

			defaultForeground = black;
			defaultBackground = white;
			// Every add and reset refreshes the status line, so the selection length shown never
			// lags behind the selection.
			selectionMultirange = new Multirange(){
					@Override
					public void add(int start, int length) {
						super.add(start, length);
						updateStatusLine();
					}

					@Override
					public void reset() {
						super.reset();
						updateStatusLine();
					}					
			};
			
			// Only a vertical scroll bar: line width is set by the resize handler instead of
			// scrolling sideways.
			sequenceStyledText = new StyledText(parent, SWT.V_SCROLL);
			
			// The widget starts with no caret; the standard one is kept so switchLock can put it
			// back.
			stdCaret = sequenceStyledText.getCaret();
			sequenceStyledText.setCaret(null);
			
			// Caret moves also refresh the position shown in the status line.
			sequenceStyledText.addCaretListener(new CaretListener(){
				@Override
				public void caretMoved(CaretEvent event) {
					updateStatusLine();
				}
			});
			
			sequenceStyledText.setFont(monoFont);
			sequenceStyledText.setBackground(defaultBackground);
			sequenceStyledText.setForeground(defaultForeground);

			// Modify and key events write the event's text to the status line.
			sequenceStyledText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					callbackComposite.setStatusMessage(e.toString());
				}
			});

			sequenceStyledText.addKeyListener(new KeyListener() {
				@Override
				public void keyReleased(KeyEvent e) {
				}

				@Override
				public void keyPressed(KeyEvent e) {
					callbackComposite.setStatusMessage(e.toString());
				}

			});

			sequenceStyledText.addMouseMoveListener(new MouseMoveListener() {

				@Override
				public void mouseMove(MouseEvent e) {
				}

			});

			// The first dialog is forked so the view is built on a worker thread while the dialog
			// stays responsive; it only reads dna and gcode and does not touch the widget.
			boolean fork = true;
			
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						// Total work equals the sequence length, so the view can report progress
						// per nucleotide.
						monitor.beginTask("Formatting sequence. Please wait...",  dna.getLength());
						sequenceView = new GeneticSequenceView(dna, gcode,100 , monitor);
					} finally {
						monitor.done();
					}
				}
			};
			
			try {
				ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
				progressMonitorDialog.run(fork, true, runnable); // true is if runnable should be
																						// forked or not to have an own thread
			} catch (InvocationTargetException exception) {
				sequenceStyledText.dispose();
				return;
			} catch (InterruptedException exception) {
				sequenceView = null;
				sequenceStyledText.dispose();				
				return;
			}

			// Setting the content touches the widget, so the second dialog runs on the UI thread
			// with fork false.
			IRunnableWithProgress runnable2 = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						monitor.beginTask("Displaying sequence. Please wait...", IProgressMonitor.UNKNOWN);
						sequenceView.notifyListenersAfter();						
						sequenceStyledText.setContent(sequenceView);
					} finally {
						monitor.done();
					}
				}
			};

			try {
				ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
				progressMonitorDialog.run(false, true, runnable2); // true is if runnable should be
																						// forked or not to have an own
																						// thread				
			} catch (InvocationTargetException exception) {
				return;
			} catch (InterruptedException exception) {
				return;
			} 

			// Highlight colors reuse the objects created above rather than new ones.
			selectionForeground = white;
			selectionBackground = grey;
			startAminosForeground = blue;
			stopAminosForeground = red;
			
			// The line style listener colors the selection and the start and stop amino acids with
			// these colors.
			lineStyleListener = new GeneticSequenceCompositeLineStyleListener(
					parent,
					this /*GeneticSequenceStyledTextWrapper*/,
					selectionForeground, selectionBackground,
					startAminosForeground, stopAminosForeground);
			sequenceStyledText.addLineStyleListener(lineStyleListener);

			// Margins wide enough for the position labels have to be set before the first resize
			// measures the usable width.
			adjustMargins();

			// The widget never edits its own text; typed keys are intercepted by the verify
			// listeners below, which change dna and rebuild the view.
			sequenceStyledText.setEditable(false);
			GridData sequenceStyledTextData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			sequenceStyledText.setLayoutData(sequenceStyledTextData);

			// Arrow keys are replaced by moves in sequence coordinates, so the caret skips block
			// gaps and stays on the same kind of row. On a forward row left and right step one
			// base and up and down one line of bases: with 60 bases per line, position 130 moves
			// down to 190.
			sequenceStyledText.addVerifyKeyListener(new VerifyKeyListener() {
				@Override
				public void verifyKey(VerifyEvent event) {
					int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());

					try {

						if (sequenceView.isDnaForwardLine(lineIndex) || sequenceView.isRnaForwardLine(lineIndex)) {
							if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT
									|| event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
								event.doit = false;
								selectionMultirange.reset();
								sequenceStyledText.redraw();
								int position = sequenceView.getNucleotidePositionAtOffset(sequenceStyledText.getCaretOffset());

								if (event.keyCode == SWT.ARROW_RIGHT) {
									position = position + 1;
								} else if (event.keyCode == SWT.ARROW_LEFT) {
									position = position - 1;
								} else if (event.keyCode == SWT.ARROW_UP) {
									position = position - sequenceView.getLineSymbolCount();
								} else if (event.keyCode == SWT.ARROW_DOWN) {
									position = position + sequenceView.getLineSymbolCount();
								}

								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
								sequenceStyledText.showSelection();
							}
						} else if (sequenceView.isDnaComplementLine(lineIndex)) {

							if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT
									|| event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
								event.doit = false;
								selectionMultirange.reset();
								sequenceStyledText.redraw();
								// this function will move the caret in a reverse complement way.
								int position = sequenceView
										.getNucleotidePositionAtOffset(sequenceStyledText.getCaretOffset());

								if (event.keyCode == SWT.ARROW_RIGHT) {
									position = position - 1;
								} else if (event.keyCode == SWT.ARROW_LEFT) {
									position = position + 1;
								} else if (event.keyCode == SWT.ARROW_UP) {
									position = position + sequenceView.getLineSymbolCount();
								} else if (event.keyCode == SWT.ARROW_DOWN) {
									position = position - sequenceView.getLineSymbolCount();
								}

								sequenceStyledText
										.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(position));
								sequenceStyledText.showSelection();
							}
						} else if (sequenceView.isFrameF3Line(lineIndex)) {
							if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT
									|| event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
								event.doit = false;
								selectionMultirange.reset();
								sequenceStyledText.redraw();

								int position = sequenceView.getFrameF3PositionAtOffset(sequenceStyledText.getCaretOffset());						

								if (event.keyCode == SWT.ARROW_RIGHT) {
									position = position + 1;
								} else if (event.keyCode == SWT.ARROW_LEFT) {
									position = position - 1;
								} else if (event.keyCode == SWT.ARROW_UP) {
									position = position - (sequenceView.getLineSymbolCount() / 3 + 1);
								} else if (event.keyCode == SWT.ARROW_DOWN) {
									position = position + (sequenceView.getLineSymbolCount() / 3 + 1);
								}

								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtFrameF3Position(position));
								sequenceStyledText.showSelection();
							}
						} else if (sequenceView.isFrameF2Line(lineIndex)) {
							if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT
									|| event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
								event.doit = false;
								selectionMultirange.reset();
								sequenceStyledText.redraw();

								int position = sequenceView.getFrameF2PositionAtOffset(sequenceStyledText.getCaretOffset());

								if (event.keyCode == SWT.ARROW_RIGHT) {
									position = position + 1;
								} else if (event.keyCode == SWT.ARROW_LEFT) {
									position = position - 1;
								} else if (event.keyCode == SWT.ARROW_UP) {
									position = position - (sequenceView.getLineSymbolCount() / 3 + 1);
								} else if (event.keyCode == SWT.ARROW_DOWN) {
									position = position + (sequenceView.getLineSymbolCount() / 3 + 1);
								}

								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtFrameF2Position(position));
								sequenceStyledText.showSelection();
							}
						} else if (sequenceView.isFrameF1Line(lineIndex)) {
							if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT
									|| event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
								event.doit = false;
								selectionMultirange.reset();
								sequenceStyledText.redraw();

								int position = sequenceView.getFrameF1PositionAtOffset(sequenceStyledText.getCaretOffset());

								if (event.keyCode == SWT.ARROW_RIGHT) {
									position = position + 1;
								} else if (event.keyCode == SWT.ARROW_LEFT) {
									position = position - 1;
								} else if (event.keyCode == SWT.ARROW_UP) {
									position = position - (sequenceView.getLineSymbolCount() / 3 + 1);
								} else if (event.keyCode == SWT.ARROW_DOWN) {
									position = position + (sequenceView.getLineSymbolCount() / 3 + 1);
								}

								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtFrameF1Position(position));
								sequenceStyledText.showSelection();
							}
						} else if (sequenceView.isFrameR1Line(lineIndex)) {
							if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT
									|| event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
								event.doit = false;
								selectionMultirange.reset();
								sequenceStyledText.redraw();

								int position = sequenceView.getFrameR1PositionAtOffset(sequenceStyledText.getCaretOffset());

								// Reverse frame lines move left and right as the forward strand
								// does, and up and down as the complement strand does.
								if (event.keyCode == SWT.ARROW_RIGHT) {
									position = position + 1;
								} else if (event.keyCode == SWT.ARROW_LEFT) {
									position = position - 1;
								} else if (event.keyCode == SWT.ARROW_UP) {
									position = position + (sequenceView.getLineSymbolCount() / 3 + 1);
								} else if (event.keyCode == SWT.ARROW_DOWN) {
									position = position - (sequenceView.getLineSymbolCount() / 3 + 1);
								}

								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtFrameR1Position(position));
								sequenceStyledText.showSelection();
							}
						} else if (sequenceView.isFrameR2Line(lineIndex)) {
							if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT
									|| event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
								event.doit = false;
								selectionMultirange.reset();
								sequenceStyledText.redraw();

								int position = sequenceView.getFrameR2PositionAtOffset(sequenceStyledText.getCaretOffset());

								if (event.keyCode == SWT.ARROW_RIGHT) {
									position = position + 1;
								} else if (event.keyCode == SWT.ARROW_LEFT) {
									position = position - 1;
								} else if (event.keyCode == SWT.ARROW_UP) {
									position = position + (sequenceView.getLineSymbolCount() / 3 + 1);
								} else if (event.keyCode == SWT.ARROW_DOWN) {
									position = position - (sequenceView.getLineSymbolCount() / 3 + 1);
								}

								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtFrameR2Position(position));
								sequenceStyledText.showSelection();
							}
						} else if (sequenceView.isFrameR3Line(lineIndex)) {
							if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT
									|| event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
								event.doit = false;
								selectionMultirange.reset();
								sequenceStyledText.redraw();

								int position = sequenceView.getFrameR3PositionAtOffset(sequenceStyledText.getCaretOffset());

								if (event.keyCode == SWT.ARROW_RIGHT) {
									position = position + 1;
								} else if (event.keyCode == SWT.ARROW_LEFT) {
									position = position - 1;
								} else if (event.keyCode == SWT.ARROW_UP) {
									position = position + (sequenceView.getLineSymbolCount() / 3 + 1);
								} else if (event.keyCode == SWT.ARROW_DOWN) {
									position = position - (sequenceView.getLineSymbolCount() / 3 + 1);
								}

								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtFrameR3Position(position));
								sequenceStyledText.showSelection();
							}
						}
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}

					// Up is refused when the line above is the top line, so the caret never enters
					// the top pad area.
					if (event.keyCode == SWT.ARROW_UP && sequenceView.isTopLine(lineIndex - 1)) {
						event.doit = false;
					}
				}
			});

			// A resize can change how many bases fit on a line, so the view is rebuilt with a new
			// line width when the number of whole blocks per line changes.
			sequenceStyledText.addListener(SWT.Resize, new Listener() {
			
				@Override
				public void handleEvent(Event event) {
					
					// The selection is cleared because its offsets are stale once lines are
					// re-wrapped.
					if (selectionMultirange().size() > 0) {
						selectionMultirange().reset();
					}
					
					// A temporary GC measures the font and is disposed at once.
					GC gc = new GC(sequenceStyledText);
					FontMetrics fm = gc.getFontMetrics();
					gc.dispose();

					float avgCharWidth = (float)fm.getAverageCharacterWidth();
					
					// Runs once: minimum width is twelve average characters plus indent, twice the
					// right margin and the scroll bar. With 8-pixel characters, indent 40, margin
					// 40 and a 16-pixel bar that is 96 + 40 + 80 + 16 = 232, which on a 1000-pixel
					// sash gives a weight of 23.
					if (!firstRunResized) {

						int minWidth = (int) (avgCharWidth * 12 + sequenceStyledText.getIndent() + sequenceStyledText.getRightMargin() * 2);
						if (getVerticalBar() != null)
							minWidth += getVerticalBar().getSize().x;

						minWidthWeight = (int) ((double) minWidth / (double) getClientArea().width * 100);

						// In the default vertical layout the annotations pane gets fixed limits;
						// in a horizontal layout it may take whatever the text does not need.
						if (currentOrig != SWT.HORIZONTAL)
							annotationsComposite.setMaximumWidth(500, 50);
						else
							annotationsComposite.setMaximumWidth(getClientArea().width - minWidth,
									100 - minWidthWeight);
					}

					final Rectangle sstRectangle = sequenceStyledText.getClientArea();
					// Characters that fit between the indent and one and a half right margins; 800
					// free pixels at 8 pixels per character give 100.
					int tempMaxCharsPerLine = Math.round((sstRectangle.width - sequenceStyledText.getIndent()
							- sequenceStyledText.getRightMargin() - (sequenceStyledText.getRightMargin() / 2))
							/ avgCharWidth);
					
					// A tenth plus one is taken off, so 100 becomes 100 - 10 - 1 = 89.
					final int maxCharsPerLine = tempMaxCharsPerLine - (tempMaxCharsPerLine / 10) - 1;
					
					// When fewer than ten characters fit, the sash weights are reset to the
					// minimum text share and the view is left as it is.
					if (maxCharsPerLine < 10) {
						int[] optimalMinWidths = new int[2];
						optimalMinWidths[0] = minWidthWeight;
						optimalMinWidths[1] = 100 - minWidthWeight;
						setWeights(optimalMinWidths);
						return;
					}

					boolean fork = false;
					// The rebuild happens only when the count of whole blocks per line changes;
					// with blocks of 10 and a current line of 60, widths 60 to 69 all give 6 and
					// keep the view, while 72 gives 7 and rebuilds it.
					if (maxCharsPerLine / sequenceView.getBlockSize() != sequenceView.getLineSymbolCount()
							/ sequenceView.getBlockSize()) {
							
						IRunnableWithProgress runnable = new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								try {
									monitor.beginTask("Resizing sequence. Please wait...",  dna.getLength());
	
									sequenceView.setLineSymbolCount(maxCharsPerLine);
									sequenceView.updateView(dna, gcode, monitor);
									
								} finally {
									monitor.done();
								}
							}
						};
						
						try {
							ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
							// Not forked and not cancellable, so the rebuild finishes on the UI
							// thread before listeners are notified.
							progressMonitorDialog.run(false, false, runnable); // true is if runnable should be
																									// forked or not to have an own thread	
							
							sequenceView.notifyListenersAfter();
							
						} catch (InvocationTargetException exception) {
							return;
						} catch (InterruptedException exception) {
							return;
						} 
						
					}

					// The caret is placed at nucleotide 0 only after the first resize, when the
					// view has its real line width.
					if (!firstRunResized) {
						firstRunResized = true;
						sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(0));
					}
				}
			});

			// Draws the 5' and 3' end labels beside the first and last forward strand lines, and
			// swapped labels one line lower beside the complement strand.
			sequenceStyledText.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent event) {
					// An empty sequence has no strand lines to label.
					if (dna.getLength() == 0)
						return; // nothing to paint for an empty sequence

					String startChar = "5'";
					String endChar = "3'";
					// A sequence stored 3' to 5' gets the labels the other way round.
					if (dna.getDirectionality() == NucleotideSequenceDirectionality.C3_C5) {
						startChar = "3'";
						endChar = "5'";
					}

					// First label line: past the top pad and one line per enabled forward frame,
					// since those rows sit above the strand. Last label line: back from the end
					// over the complement row and one line per enabled reverse frame.
					int firstLine = sequenceView.getTopPadLineCount();
					int lastLine = sequenceStyledText.getLineCount() - 1;
					if (sequenceView.isDnaComplementEnabled() || sequenceView.isRnaComplementEnabled()) {
						lastLine--;
					}
					if (sequenceView.isFrameF1Enabled()) {
						firstLine++;
					}
					if (sequenceView.isFrameF2Enabled()) {
						firstLine++;
					}
					if (sequenceView.isFrameF3Enabled()) {
						firstLine++;
					}
					if (sequenceView.isFrameR1Enabled()) {
						lastLine--;
					}
					if (sequenceView.isFrameR2Enabled()) {
						lastLine--;
					}
					if (sequenceView.isFrameR3Enabled()) {
						lastLine--;
					}

					event.gc.setForeground(darkGrey);
					event.gc.setBackground(white);

					int lineHeight = sequenceStyledText.getLineHeight();
					int charWidth = (int) event.gc.getFontMetrics().getAverageCharacterWidth();
					int firstLinePixel = sequenceStyledText.getLinePixel(firstLine);
					int lastLinePixel = sequenceStyledText.getLinePixel(lastLine);
					int leftMargin = sequenceStyledText.getIndent();
					// The end label is placed one character after the real text width of the last
					// strand line, since that line can be shorter than the others.
					int lastLineWidth = event.gc.stringExtent(sequenceStyledText.getLine(lastLine)).x;

					// The start label ends one character before the indent; with 8-pixel
					// characters and a two-character label it starts 24 pixels left of the indent.
					event.gc.drawString(startChar, leftMargin - charWidth * (startChar.length() + 1), firstLinePixel);
					event.gc.drawString(endChar, leftMargin + lastLineWidth + charWidth, lastLinePixel);

					if (sequenceView.isDnaComplementEnabled() || sequenceView.isRnaComplementEnabled()) {
						event.gc.drawString(endChar, leftMargin - charWidth * (startChar.length() + 1),
								firstLinePixel + lineHeight);
						event.gc.drawString(startChar, leftMargin + lastLineWidth + charWidth, lastLinePixel + lineHeight);
					}
				}
			});

			// draw block separators and position numbers
			sequenceStyledText.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent event) {
					// Only lines between the top and bottom margins are drawn; a line cut by the
					// top margin gets a shorter bar and uses the text of the top line.
					double charWidth = event.gc.getFontMetrics().getAverageCharacterWidth();
					int lineHeight = sequenceStyledText.getLineHeight();
					int topMargin = sequenceStyledText.getTopMargin();
					int topLineIndex = sequenceStyledText.getLineIndex(topMargin);
					int bottomLineIndex = sequenceStyledText.getLineIndex(
							sequenceStyledText.getClientArea().height - sequenceStyledText.getBottomMargin());
					String topLine = sequenceStyledText.getLine(topLineIndex);

					int nBlocks = 0;
					int rectHeight = lineHeight;
					// Separator bars are a third of a character wide and one line high.
					int rectWidth = (int) Math.round(charWidth / 3);

					event.gc.setForeground(darkGrey);
					event.gc.setFont(numberFont);
					// Width of an M in the number font, used to center each number over its bar.
					int numCharWidth = event.gc.getAdvanceWidth('M');

					for (int i = topLineIndex; i <= bottomLineIndex; i++) {
						// line based
						int firstCharAtLine = sequenceStyledText.getOffsetAtLine(i);
						int lineTopPixel;
						String line;

						if (sequenceStyledText.getLinePixel(i) < topMargin) {
							rectHeight = lineHeight - (topMargin - sequenceStyledText.getLinePixel(i));
							lineTopPixel = topMargin;
							line = topLine;
						} else {
							line = sequenceStyledText.getLine(i);
							lineTopPixel = sequenceStyledText.getLinePixel(i);
							rectHeight = lineHeight;
						}

						// Each block takes blockSize symbols plus one separator character; a
						// 65-character line with blocks of 10 gives ceil(65 / 11) = 6 bars.
						nBlocks = (int) Math.ceil((double) line.length() / (double) (sequenceView.getBlockSize() + 1));

						for (int index = 0; index < nBlocks; index++) {
							// offset based
							Point loc = sequenceStyledText
									.getLocationAtOffset(firstCharAtLine + index * (sequenceView.getBlockSize() + 1));

							// One bar at the start of each block, half a character to the right of
							// the block's first offset.
							event.gc.setBackground(black);

							event.gc.fillRectangle(loc.x + (int) Math.round(charWidth / 2) - 1
									, loc.y
									, rectWidth, rectHeight);

							if (i % sequenceView.getLineSkip() == 1) {
								event.gc.setBackground(white);

								int nextNumber = sequenceView.getLineSymbolCount() * ((i - 1) / sequenceView.getLineSkip())
										+ index * sequenceView.getBlockSize();
								String nextNumberString = numberFormat.format(nextNumber);
								event.gc.drawString(nextNumberString,
										loc.x + (int) Math.floor(charWidth / 2) - (nextNumberString.length() * numCharWidth / 2),
										loc.y - lineHeight);
							}
						}
					}

				}
			});

			// Coordinate edit overlay: the part of the edited annotation visible on its own strand
			// rows is covered by a half-transparent blue band.
			sequenceStyledText.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent event) {
					if (!inCoordinateEditsMode || (activeAnnotationToEdit == null))
						return;

					boolean isComplment = activeAnnotationToEdit.getComplement();

					int startChar = activeAnnotationToEdit.getStart();
					int endChar = activeAnnotationToEdit.getEnd();

					double charWidth = event.gc.getFontMetrics().getAverageCharacterWidth();
					int lineHeight = sequenceStyledText.getLineHeight();
					int topMargin = sequenceStyledText.getTopMargin();
					int topLineIndex = sequenceStyledText.getLineIndex(topMargin);
					int bottomLineIndex = sequenceStyledText.getLineIndex(
							sequenceStyledText.getClientArea().height - sequenceStyledText.getBottomMargin());
					String topLine = sequenceStyledText.getLine(topLineIndex);

					int nBlocks = 0;
					int rectHeight;
					// The overlay band covers ten characters plus a block's separator width.
					int rectWidth = (int) Math.round(charWidth * 10) + sequenceView.getBlockSize() + 1;

					Color transYellow1 = new Color(callbackComposite.getDisplay(), 255, 255, 0, 188);
					Color transYellow = new Color(callbackComposite.getDisplay(), 255, 255, 0, 255);
					Color transBlue2 = new Color(callbackComposite.getDisplay(), 0, 0, 255, 255);

					event.gc.setForeground(transYellow1);

					rectHeight = lineHeight;
					event.gc.setFont(numberFont);

					// Start and end are mapped on the forward or complement row to match the
					// annotation's strand.
					int startOffset = sequenceView.getOffsetAtNucleotideForwardPosition(startChar);
					int endOffset = sequenceView.getOffsetAtNucleotideForwardPosition(endChar);

					if (isComplment) {
						startOffset = sequenceView.getOffsetAtNucleotideReverseComplementPosition(startChar);
						endOffset = sequenceView.getOffsetAtNucleotideReverseComplementPosition(endChar);
					}

					// The blocks per line are counted from the view's line width, not from the
					// text of each line.
					int nCharPerLine = sequenceView.getLineSymbolCount();
					nBlocks = (int) Math.ceil((double) nCharPerLine / (double) (sequenceView.getBlockSize() + 1));

					for (int i = topLineIndex; i <= bottomLineIndex; i++) {
						// verify for DnaForward vs. Complement type

						if ((sequenceView.isDnaForwardLine(i) && !isComplment)
								|| (isComplment && sequenceView.isDnaComplementLine(i))) {

							String line;
							int lineTopPixel;

							if (sequenceStyledText.getLinePixel(i) < topMargin) {
								rectHeight = lineHeight - (topMargin - sequenceStyledText.getLinePixel(i));
								lineTopPixel = topMargin;
								line = topLine;
							} else {
								line = sequenceStyledText.getLine(i);
								lineTopPixel = sequenceStyledText.getLinePixel(i);
								rectHeight = lineHeight;
							}

							int firstCharAtLine = sequenceStyledText.getOffsetAtLine(i);
							int lastChatAtLine = firstCharAtLine + line.length();

							// A strand line is banded when its end falls between the annotation's
							// start and end offsets, or when the annotation ends inside it.
							if ((startOffset < lastChatAtLine && lastChatAtLine < endOffset)
									|| (endOffset < lastChatAtLine && endOffset > firstCharAtLine)) {
								// line contains part of the annotation, highlight it

								event.gc.setBackground(transBlue2);

								int lineOffset = 0;
								Point loc;
								// The band starts at the annotation start when it begins on this
								// line, otherwise at the line start, and ends at the annotation
								// end or the line end likewise.
								if (firstCharAtLine < startOffset) {
									loc = sequenceStyledText.getLocationAtOffset(startOffset);
								} else {
									loc = sequenceStyledText.getLocationAtOffset(firstCharAtLine);
								}

								Point endLoc;
								if (endOffset < lastChatAtLine) {
									endLoc = sequenceStyledText.getLocationAtOffset(endOffset);
								} else {
									endLoc = sequenceStyledText.getLocationAtOffset(lastChatAtLine);
								}

								event.gc.setAlpha(128);
								event.gc.fillRectangle(loc.x, loc.y, endLoc.x - loc.x, rectHeight);
							} else {
								event.gc.setBackground(transYellow);
							}
						}
					}

					return;

				}
			});

			// Cursor reflects what a click would do: a cross on the strand row being edited in
			// coordinate mode, an I-beam on other strand rows, a hand on frame rows and an arrow
			// elsewhere.
			sequenceStyledText.addMouseMoveListener(new MouseMoveListener() {
				@Override
				public void mouseMove(MouseEvent event) {
					int lineIndex = sequenceStyledText.getLineIndex(event.y);

					if (sequenceView.isDnaForwardLine(lineIndex)
							|| sequenceView.isDnaComplementLine(lineIndex)
							|| sequenceView.isRnaForwardLine(lineIndex) 
							|| sequenceView.isRnaComplementLine(lineIndex)) {

						if (inCoordinateEditsMode						
							&& ((sequenceView.isDnaForwardLine(lineIndex) && !activeAnnotationToEdit.getComplement() )
								|| (sequenceView.isDnaComplementLine(lineIndex) && activeAnnotationToEdit.getComplement()  ))){
							sequenceStyledText.setCursor (resizeCursor);
						}
						else {
							sequenceStyledText.setCursor (cursorIBeam);
						}
					} else if (sequenceView.isFrameF3Line(lineIndex) || sequenceView.isFrameF2Line(lineIndex)
							|| sequenceView.isFrameF1Line(lineIndex) || sequenceView.isFrameR1Line(lineIndex)
							|| sequenceView.isFrameR2Line(lineIndex) || sequenceView.isFrameR3Line(lineIndex)) {
						sequenceStyledText.setCursor(cursorHand);
					} else {
						sequenceStyledText.setCursor(cursorArrow);
					}
				}
			});

			// Typed base letters become insertions. Keys are passed on when locked, when a
			// modifier other than Shift is held, on non-strand rows, and for characters that are
			// not bases; a selection on the same strand kind is deleted first and the base is
			// inserted where it began.
			sequenceStyledText.addVerifyKeyListener(new VerifyKeyListener() {
				@Override
				public void verifyKey(VerifyEvent event) {

					try {
						if (locked)
							return;

						if (event.stateMask != 0 && event.stateMask != SWT.SHIFT)
							return; // key combinations other than Shift are passed through

						int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());

						if (sequenceView.isDnaForwardLine(lineIndex) || sequenceView.isDnaComplementLine(lineIndex)) {
							
							if (DNABase.valueOf(event.character) == null) {
								return;
							}
							event.doit = false;

							int caretOffset = sequenceStyledText.getCaretOffset();
							// A caret after the last character has no symbol under it, so it is
							// treated as being on the last character.
							if (caretOffset > sequenceView.getCharCount() - 1) {
								caretOffset = sequenceView.getCharCount() - 1;
							}
							int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);

							int topPixel = sequenceStyledText.getTopPixel();
							// With annotation tabs open the user must agree to close them; the
							// caret and scroll are restored afterwards because closing tabs gives
							// the text more room.
							if (annotationsComposite.annotationTabsCount() > 0) {
								if (!closeAnnotations()) {
									return;
								} else {
									annotationsComposite.closeAllTabs();

									sequenceStyledText
											.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
									sequenceStyledText.setTopPixel(topPixel);
								}
							}

							// A selection on a DNA strand row is replaced: its columns are removed
							// as one undoable subsequence and the typed base goes to its first
							// column.
							int selectionLineIndex = sequenceView.getLineAtOffset(selectionMultirange.getStart());
							if (sequenceView.isDnaForwardLine(selectionLineIndex) || sequenceView.isDnaComplementLine(selectionLineIndex)) {								
								int startSelectionOffset = selectionMultirange.getStart();
								int endSelectionOffset = selectionMultirange.getEnd();

								int startSubPos = sequenceView.nucleotideColumnAtOffset(startSelectionOffset);								
								int stopSubPos = sequenceView.nucleotideColumnAtOffset(endSelectionOffset);
								position = startSubPos;
								deletionEvent((DNASequence) dna.getSubsequence(startSubPos, stopSubPos), startSubPos);
								
								// If the selection was the whole sequence, the insertion goes to
								// position 0.
								if (dna.getLength() == 0) {
									position = 0;
								}									
								
							} else {
								// With no selection the base goes before the caret's column, or
								// after the last base when the caret is past the end of the text.
								if (sequenceStyledText.getCaretOffset() > sequenceView.getCharCount() - 1) {
									position = dna.getLength();
								} else {
									position = sequenceView
											.nucleotideColumnAtOffset(sequenceStyledText.getCaretOffset());
								}
							}								
																						
							// A key typed on the complement row stores the complementary base at
							// the same forward position, so the complement row shows the letter
							// that was typed.
							if (sequenceView.isDnaForwardLine(lineIndex)) {
								insertionEvent(DNABase.valueOf(event.character), position);
							} else {
								DNABase c = DNABase.valueOf(event.character);
								insertionEvent(c.getComplementary(), position);
							}
							
							// Margins may grow when the length gains a digit, so they are adjusted
							// before the rebuild.
							adjustMargins();
							
							resetViewText(true);

							if (sequenceView.isDnaForwardLine(lineIndex)) {
								// The caret goes just after the new base and skips one more offset
								// at a block end: with blocks of 10, inserting at position 9 gives
								// (9 + 1) % 10 == 0 and hops over the gap.
								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position) + 1);
								if ((position + 1) % sequenceView.getBlockSize() == 0) {
									sequenceStyledText.setCaretOffset(sequenceStyledText.getCaretOffset() + 1);
								}
								sequenceStyledText.showSelection();
							} else {
								sequenceStyledText
										.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(position) + 1);
								if ((position + 1) % sequenceView.getBlockSize() == 0) {
									sequenceStyledText.setCaretOffset(sequenceStyledText.getCaretOffset() + 1);
								}
								sequenceStyledText.showSelection();
							}

						} else if (sequenceView.isRnaForwardLine(lineIndex) || sequenceView.isRnaComplementLine(lineIndex)) {
							// On RNA rows only RNA base letters are taken; each is
							// reverse-transcribed to its DNA base before insertion, because dna
							// stores only DNA.
							if (RNABase.valueOf(event.character) == null)
								return;

							event.doit = false;

							int caretOffset = sequenceStyledText.getCaretOffset();
							if (caretOffset > sequenceView.getCharCount() - 1) {
								caretOffset = sequenceView.getCharCount() - 1;
							}

							int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);
							int topPixel = sequenceStyledText.getTopPixel();
							if (annotationsComposite.annotationTabsCount() > 0) {
								if (!closeAnnotations()) {
									return;
								} else {
									annotationsComposite.closeAllTabs();
									sequenceStyledText
											.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
									sequenceStyledText.setTopPixel(topPixel);
								}
							}

							event.doit = false;
							int selectionLineIndex = sequenceView.getLineAtOffset(selectionMultirange.getStart());
							if (sequenceView.isRnaForwardLine(selectionLineIndex) || sequenceView.isRnaComplementLine(selectionLineIndex)) {																				
								int startSelectionOffset = selectionMultirange.getStart();
								int endSelectionOffset = selectionMultirange.getEnd();
								int startSubPos = sequenceView.nucleotideColumnAtOffset(startSelectionOffset);
								int stopSubPos = sequenceView.nucleotideColumnAtOffset(endSelectionOffset);
								position = startSubPos;

								// deleteSelection records this deletion for undo.
								deleteSelection();

								// After removing the whole sequence the base is inserted at
								// position 0.
								if (dna.getLength() == 0) {
									position = 0;
								}
							} else {

								// Without a selection the insertion column comes from the caret,
								// or the sequence end when the caret is past the text.
								if (sequenceStyledText.getCaretOffset() > sequenceView.getCharCount() - 1) {
									position = dna.getLength();
								} else {
									position = sequenceView
											.nucleotideColumnAtOffset(sequenceStyledText.getCaretOffset());
								}
							}

							if (sequenceView.isRnaForwardLine(lineIndex)) {
								DNABase c = RNABase.valueOf(event.character).getReverseTranscript();
								insertionEvent(c, position);
							} else {
								DNABase c = RNABase.valueOf(event.character).getReverseTranscript();
								insertionEvent(c.getComplementary(), position);
							}

							adjustMargins();

							resetViewText(true);

							if (sequenceView.isRnaForwardLine(lineIndex)) {
								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position) + 1);
								if ((position + 1) % sequenceView.getBlockSize() == 0) {
									sequenceStyledText.setCaretOffset(sequenceStyledText.getCaretOffset() + 1);
								}
								sequenceStyledText.showSelection();
							} else {
								sequenceStyledText
										.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(position) + 1);
								if ((position + 1) % sequenceView.getBlockSize() == 0) {
									sequenceStyledText.setCaretOffset(sequenceStyledText.getCaretOffset() + 1);
								}
								sequenceStyledText.showSelection();
							}
						}
					} catch (Exception e) {
						// Any failure is reported in an error dialog.
						MessageDialog.openError(callbackComposite.getShell(), "Error",
								e.getClass().getName() + "\n\n" + e.getCause() + "\n\n" + e.getMessage());
					}
				}
			});

			// Delete and Backspace are always consumed so the widget never deletes text by itself;
			// they change the sequence only when unlocked and the caret is on a strand row.
			sequenceStyledText.addVerifyKeyListener(new VerifyKeyListener() {
				@Override
				public void verifyKey(VerifyEvent event) {
					try {
						if ((event.character == SWT.DEL) || (event.character == SWT.BS)) {
							event.doit = false;

							int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());

							if (!locked && (sequenceView.isDnaForwardLine(lineIndex) || sequenceView.isRnaForwardLine(lineIndex))) {
								// Caret past the last character is clamped to it before the
								// position is read.
								int caretOffset = sequenceStyledText.getCaretOffset();
								if (caretOffset > sequenceView.getCharCount() - 1) {
									caretOffset = sequenceView.getCharCount() - 1;
								}
								int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);

								int topPixel = sequenceStyledText.getTopPixel();
								if (annotationsComposite.annotationTabsCount() > 0) {
									if (!closeAnnotations()) {
										return;
									} else {
										annotationsComposite.closeAllTabs();
										sequenceStyledText
												.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
										sequenceStyledText.setTopPixel(topPixel);
									}
								}

								int selectionLineIndex = sequenceView
										.getLineAtOffset(selectionMultirange.getStart());
								// A selection on a forward row is deleted as a whole; otherwise
								// Delete removes the base at the caret and Backspace the base
								// before it.
								if ((selectionMultirange.getTotalLength() > 0) && (sequenceView.isDnaForwardLine(selectionLineIndex)
										|| sequenceView.isRnaForwardLine(selectionLineIndex))) {
									deleteSelection();
								}

								else {
									if ((event.character == SWT.DEL)) {
										// Delete does nothing at the end of the sequence;
										// Backspace does nothing at position 0. With the caret at
										// position 5, Backspace removes base 4 and the caret ends
										// at 4.
										if (position < dna.getLength()) {
											deletionEvent((DNABase) dna.get(position), position);

											adjustMargins();

											resetViewText(true);

											sequenceStyledText
													.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
											sequenceStyledText.showSelection();
										}
									} else if (event.character == SWT.BS) {
										if (position > 0) {
											deletionEvent((DNABase) dna.get(position - 1), position - 1);

											adjustMargins();

											resetViewText(true);

											sequenceStyledText.setCaretOffset(
													sequenceView.getOffsetAtNucleotideForwardPosition(position - 1));
											sequenceStyledText.showSelection();
										}
									}
								}
							}

							else if (!locked
									&& (sequenceView.isDnaComplementLine(lineIndex) || sequenceView.isRnaComplementLine(lineIndex))) {

								// On the complement row positions run from the other end, so the
								// forward index is computed from the length.
								int caretOffset = sequenceStyledText.getCaretOffset();
								if (caretOffset > sequenceView.getCharCount() - 1) {
									caretOffset = sequenceView.getCharCount() - 1;
								}
								int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);

								int topPixel = sequenceStyledText.getTopPixel();
								if (annotationsComposite.annotationTabsCount() > 0) {
									if (!closeAnnotations()) {
										return;
									} else {
										annotationsComposite.closeAllTabs();
										sequenceStyledText
												.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
										sequenceStyledText.setTopPixel(topPixel);
									}
								}

								int selectionLineIndex = sequenceView
										.getLineAtOffset(selectionMultirange.getStart());
								// A selection on a complement row is deleted as a whole; otherwise
								// one base next to the caret is removed.
								if ((selectionMultirange.getTotalLength() > 0) && (sequenceView.isDnaComplementLine(selectionLineIndex)
										|| sequenceView.isRnaComplementLine(selectionLineIndex))) {
									deleteSelection();
								}

								else {
									if (event.character == SWT.DEL) {
										if (position >= 0) {
											// Delete removes forward index length - position - 1;
											// with length 10 and position 2 that is base 7.
											deletionEvent((DNABase) dna.get(dna.getLength() - position - 1),
													dna.getLength() - position - 1);

											adjustMargins();

											resetViewText(true);

											sequenceStyledText.setCaretOffset(
													sequenceView.getOffsetAtNucleotideReverseComplementPosition(position - 1));
											sequenceStyledText.showSelection();
										}
									} else if (event.character == SWT.BS) {
										if (position < dna.getLength()) {
											// Backspace removes forward index length - position -
											// 2; with length 10 and position 2 that is base 6.
											deletionEvent((DNABase) dna.get(dna.getLength() - position - 2),
													dna.getLength() - position - 2);
											adjustMargins();

											resetViewText(true);

											sequenceStyledText.setCaretOffset(
													sequenceView.getOffsetAtNucleotideReverseComplementPosition(position));
											sequenceStyledText.showSelection();
										}
									}
								}
							}

						}
					} catch (Exception e) {
						MessageDialog.openError(callbackComposite.getShell(), "Error",
								e.getClass().getName() + "\n\n" + e.getMessage());
					}
				}
			});

			// The widget's own selection is collapsed to whichever end holds the caret, so only
			// the Multirange selection is ever shown; event.x and event.y carry the selection's
			// start and end offsets.
			sequenceStyledText.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					try {

						int caretOffset = sequenceStyledText.getCaretOffset();
						if (caretOffset == event.y) {
							sequenceStyledText.setSelection(event.y, event.y);
						} else if (caretOffset == event.x) {
							sequenceStyledText.setSelection(event.x, event.x);
						}
					} catch (IllegalArgumentException ie) {
						// Nothing
					}
				}
			});


			// A single left click either moves an end of the edited annotation (coordinate mode)
			// or starts a new drag selection anchored at the clicked symbol.
			sequenceStyledText.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent event) {
										
					if (event.count == 1 && event.button == 1) {
			
						if (inCoordinateEditsMode) {							
							selectionMultirange.reset();
							sequenceStyledText.redraw();
							// The clicked base moves whichever end of the annotation is nearer:
							// for an annotation from 100 to 200, a click at 120 is 20 from the
							// start and 80 from the end, so the start becomes 120; a tie moves the
							// end.
							int startOffset = sequenceStyledText.getOffsetAtPoint(new Point(event.x, event.y));
							int startLine = sequenceStyledText.getLineAtOffset(startOffset);
							
							if (sequenceView.isDnaForwardLine(startLine)) {									
								selStartPosition = sequenceView.getNucleotidePositionAtOffset(startOffset);
								
								if (Math.abs(activeAnnotationToEdit.getStart() - selStartPosition) < Math.abs(activeAnnotationToEdit.getEnd() - selStartPosition)) {
									activeAnnotationToEdit.setRange(selStartPosition, activeAnnotationToEdit.getEnd());
								}
								else
									activeAnnotationToEdit.setRange(activeAnnotationToEdit.getStart(), selStartPosition);							
							}
							if (sequenceView.isDnaComplementLine(startLine)) {									
								selStartPosition = sequenceView.getNucleotidePositionAtOffset(startOffset);
								
								if (Math.abs(activeAnnotationToEdit.getStart() - selStartPosition) < Math.abs(activeAnnotationToEdit.getEnd() - selStartPosition)) {
									activeAnnotationToEdit.setRange(selStartPosition, activeAnnotationToEdit.getEnd());
								}
								else
									activeAnnotationToEdit.setRange(activeAnnotationToEdit.getStart(), selStartPosition);
							}
						}
						
						else {
						
							// Plain mode clears the old selection and records the anchor in the
							// units of the clicked row.
							selectionMultirange.reset();
							sequenceStyledText.redraw();
	
							isSelecting = true;
	
							try {
	
								int startOffset = sequenceStyledText.getOffsetAtLocation(new Point(event.x, event.y));
								int startLine = sequenceStyledText.getLineAtOffset(startOffset);
	
								if (sequenceView.isDnaForwardLine(startLine)) {
	
									// A click after the last character anchors just past the last
									// base; on frame rows the frame length plays the same role.
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = dna.getLength(); // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getNucleotidePositionAtOffset(startOffset);
									}
	
									// The anchor line is taken from the mapped position rather
									// than the click, so it matches where the position really
									// sits.
									selStartLine = sequenceStyledText
											.getLineAtOffset(sequenceView.getOffsetAtNucleotideForwardPosition(selStartPosition));
								} else if (sequenceView.isRnaForwardLine(startLine)) {
	
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = dna.getLength(); // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getNucleotidePositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText
											.getLineAtOffset(sequenceView.getOffsetAtNucleotideForwardPosition(selStartPosition));
								}
								
								else if (sequenceView.isDnaComplementLine(startLine)) {
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = dna.getLength(); // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getNucleotidePositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText.getLineAtOffset(sequenceView
											.getOffsetAtNucleotideReverseComplementPosition(selStartPosition));
								} else if (sequenceView.isRnaComplementLine(startLine)) {
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = dna.getLength(); // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getNucleotidePositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText.getLineAtOffset(sequenceView
											.getOffsetAtNucleotideReverseComplementPosition(selStartPosition));
								} else if (sequenceView.isFrameF1Line(startLine)) {
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = frame1Length; // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getFrameF1PositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText
											.getLineAtOffset(sequenceView.getOffsetAtFrameF1Position(selStartPosition));
								} else if (sequenceView.isFrameF2Line(startLine)) {
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = frame2Length; // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getFrameF2PositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText
											.getLineAtOffset(sequenceView.getOffsetAtFrameF2Position(selStartPosition));
								} else if (sequenceView.isFrameF3Line(startLine)) {
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = frame3Length; // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getFrameF3PositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText
											.getLineAtOffset(sequenceView.getOffsetAtFrameF3Position(selStartPosition));
								} else if (sequenceView.isFrameR1Line(startLine)) {
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = frame1Length; // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getFrameR1PositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText
											.getLineAtOffset(sequenceView.getOffsetAtFrameR1Position(selStartPosition));
								} else if (sequenceView.isFrameR2Line(startLine)) {
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = frame2Length; // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getFrameR2PositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText
											.getLineAtOffset(sequenceView.getOffsetAtFrameR2Position(selStartPosition));
								} else if (sequenceView.isFrameR3Line(startLine)) {
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = frame3Length; // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getFrameR3PositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText
											.getLineAtOffset(sequenceView.getOffsetAtFrameR3Position(selStartPosition));
								}
	
							} catch (Exception e) {
								isSelecting = false;
								return;
							}
						}
					}
				}

				// Releasing after a drag puts the selection on the selection clipboard, so it can
				// be pasted with the middle button on platforms that have one.
				public void mouseUp(MouseEvent event) {

					if (event.button == 1) {
						if (isSelecting) {
							isSelecting = false;
							if (canCopy()) {
								copy(DND.SELECTION_CLIPBOARD);
							}
						}
					}
				}

			});

			// While dragging, the far end is read from the row under the pointer; the selection is
			// updated only when that row is the same kind as the anchor row, and the two ends are
			// ordered before selecting.
			sequenceStyledText.addMouseMoveListener(new MouseMoveListener() {
				public void mouseMove(MouseEvent event) {
					try {

						if (isSelecting) {
							int endOffset = sequenceStyledText.getOffsetAtLocation(new Point(event.x, event.y));
							int endLine = sequenceStyledText.getLineAtOffset(endOffset);

							// Strand rows pass the later position as an exclusive end: a drag from
							// base 5 to base 9 selects bases 5 to 8.
							if (sequenceView.isDnaForwardLine(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = dna.getLength(); // no need to add a '-1', we need a new position after the last char column
								} else {
									selEndPosition = sequenceView.getNucleotidePositionAtOffset(endOffset);
								}

								if (sequenceView.isDnaForwardLine(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectDna(selStartPosition, selEndPosition, false);
									}

									else {
										selectDna(selEndPosition, selStartPosition, false);
									}
								}
							}

							else if (sequenceView.isRnaForwardLine(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = dna.getLength(); // no need to add a '-1', we need a new position after the last char column
								} else {
									selEndPosition = sequenceView.getNucleotidePositionAtOffset(endOffset);
								}

								if (sequenceView.isRnaForwardLine(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectDna(selStartPosition, selEndPosition, false);
									}

									else {
										selectDna(selEndPosition, selStartPosition, false);
									}
								}

							}

							else if (sequenceView.isDnaComplementLine(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = dna.getLength(); // no need to add a '-1', we need a new position after the last char column
								} else {
									selEndPosition = sequenceView.getNucleotidePositionAtOffset(endOffset);
								}

								if (sequenceView.isDnaComplementLine(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectDnaR(selStartPosition, selEndPosition, false);
									}

									else {
										selectDnaR(selEndPosition, selStartPosition, false);
									}
								}
							}

							else if (sequenceView.isRnaComplementLine(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = dna.getLength(); // no need to add a '-1', we need a new position after the last char column
								} else {
									selEndPosition = sequenceView.getNucleotidePositionAtOffset(endOffset);
								}

								if (sequenceView.isRnaComplementLine(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectDnaR(selStartPosition, selEndPosition, false);
									}

									else {
										selectDnaR(selEndPosition, selStartPosition, false);
									}
								}
							}

							else if (sequenceView.isFrameF1Line(endLine)) {
								// On frame rows the later codon is included, so one is added
								// before passing it as the exclusive end; past the text a forward
								// frame ends at its last codon.
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = frame1Length - 1;
								} else {
									selEndPosition = sequenceView.getFrameF1PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameF1Line(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectFrameF1(selStartPosition, selEndPosition + 1, false);
									}

									else {
										selectFrameF1(selEndPosition, selStartPosition + 1, false);
									}
								}
							}

							else if (sequenceView.isFrameF2Line(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = frame2Length - 1;
								} else {
									selEndPosition = sequenceView.getFrameF2PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameF2Line(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectFrameF2(selStartPosition, selEndPosition + 1, false);
									}

									else {
										selectFrameF2(selEndPosition, selStartPosition + 1, false);
									}
								}
							}

							else if (sequenceView.isFrameF3Line(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = frame3Length - 1;
								} else {
									selEndPosition = sequenceView.getFrameF3PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameF3Line(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectFrameF3(selStartPosition, selEndPosition + 1, false);
									}

									else {
										selectFrameF3(selEndPosition, selStartPosition + 1, false);
									}
								}
							}

							else if (sequenceView.isFrameR1Line(endLine)) {
								// Past the text a reverse frame end becomes codon 0.
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = 0;
								} else {
									selEndPosition = sequenceView.getFrameR1PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameR1Line(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectFrameR1(selStartPosition, selEndPosition + 1, false);
									}

									else {
										selectFrameR1(selEndPosition, selStartPosition + 1, false);
									}
								}
							}

							else if (sequenceView.isFrameR2Line(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = 0;
								} else {
									selEndPosition = sequenceView.getFrameR2PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameR2Line(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectFrameR2(selStartPosition, selEndPosition + 1, false);
									}

									else {
										selectFrameR2(selEndPosition, selStartPosition + 1, false);
									}
								}
							}

							else if (sequenceView.isFrameR3Line(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = 0;
								} else {
									selEndPosition = sequenceView.getFrameR3PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameR3Line(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectFrameR3(selStartPosition, selEndPosition + 1, false);
									}

									else {
										selectFrameR3(selEndPosition, selStartPosition + 1, false);
									}
								}
							}

						}
					} catch (IllegalArgumentException ie) {
						// Nothing
					}
				}
			});

			sequenceStyledText.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent event) {
					try {
						int offset = sequenceStyledText.getOffsetAtLocation(new Point(event.x, event.y));
						int lineIndex = sequenceStyledText.getLineAtOffset(offset);

						if (event.button == 1 && (sequenceView.isDnaForwardLine(lineIndex) || sequenceView.isRnaForwardLine(lineIndex))) {

							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isDnaForwardLine(i) || sequenceView.isRnaForwardLine(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int ofst = sequenceStyledText.getOffsetAtLine(j);
										int leng = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(ofst, leng);
									}
									break;
								}
							}

							sequenceStyledText.redraw();

						} else if (event.button == 1
								&& (sequenceView.isDnaComplementLine(lineIndex) || sequenceView.isRnaComplementLine(lineIndex))) {

							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isDnaComplementLine(i) || sequenceView.isRnaComplementLine(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int ofst = sequenceStyledText.getOffsetAtLine(j);
										int leng = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(ofst, leng);
									}
									break;
								}
							}

							sequenceStyledText.redraw();

						} else if (event.button == 1 && sequenceView.isFrameF3Line(lineIndex)) {

							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isFrameF3Line(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int ofst = sequenceStyledText.getOffsetAtLine(j);
										int leng = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(ofst, leng);
									}
									break;
								}
							}

							sequenceStyledText.redraw();

						} else if (event.button == 1 && sequenceView.isFrameF2Line(lineIndex)) {

							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isFrameF2Line(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int ofst = sequenceStyledText.getOffsetAtLine(j);
										int leng = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(ofst, leng);
									}
									break;
								}
							}

							sequenceStyledText.redraw();

						} else if (event.button == 1 && sequenceView.isFrameF1Line(lineIndex)) {

							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isFrameF1Line(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int ofst = sequenceStyledText.getOffsetAtLine(j);
										int leng = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(ofst, leng);
									}
									break;
								}
							}

							sequenceStyledText.redraw();

						} else if (event.button == 1 && sequenceView.isFrameR1Line(lineIndex)) {

							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isFrameR1Line(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int ofst = sequenceStyledText.getOffsetAtLine(j);
										int leng = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(ofst, leng);
									}
									break;
								}
							}

							sequenceStyledText.redraw();

						} else if (event.button == 1 && sequenceView.isFrameR2Line(lineIndex)) {

							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isFrameR2Line(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int ofst = sequenceStyledText.getOffsetAtLine(j);
										int leng = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(ofst, leng);
									}
									break;
								}
							}

							sequenceStyledText.redraw();

						} else if (event.button == 1 && sequenceView.isFrameR3Line(lineIndex)) {

							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isFrameR3Line(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int ofst = sequenceStyledText.getOffsetAtLine(j);
										int leng = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(ofst, leng);
									}
									break;
								}
							}

							sequenceStyledText.redraw();

						}
					} catch (Exception e) {
						// no text at the clicked location
					}
				}

			});

			// Frees every color, font and cursor made in the constructor and clears sequenceView,
			// so later callbacks see that the view is gone.
			sequenceStyledText.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					white.dispose();
					black.dispose();
					grey.dispose();
					darkGrey.dispose();
					red.dispose();
					green.dispose();
					blue.dispose();
					defaultForeground.dispose();
					defaultBackground.dispose();
					selectionForeground.dispose();
					selectionBackground.dispose();
					startAminosForeground.dispose();
					stopAminosForeground.dispose();

					numberFont.dispose();

					cursorIBeam.dispose();
					cursorHand.dispose();
					cursorArrow.dispose();
					resizeCursor.dispose();

					sequenceView = null;
				}
			});
		}

		/**
		 * Moves the caret to a position on the given strand and scrolls its line to the top; for
		 * the complement one line above is used, so the paired forward line shows too.
		 */
		public void setPosition(int position, boolean isComplement) {
			int posistionOffset = 0;
			if (isComplement)
				posistionOffset = sequenceView.getOffsetAtNucleotideReverseComplementPosition(position);
			else
				posistionOffset = sequenceView.getOffsetAtNucleotideForwardPosition(position);

			sequenceStyledText.setCaretOffset(posistionOffset);
			int topLine = sequenceView.getLineAtOffset(posistionOffset);
			// it goes to one line above so it shows both forward (already on top
			// line) and reverse (one line below) rather than having to scroll
			if (isComplement) {
				if (topLine > 0) {
					topLine--;
				}
			}
			sequenceStyledText.setTopIndex(topLine);
		}

		/**
		 * Sets the cursor of the text widget.
		 */
		public void setCursor(Cursor resizeCursor) {
			sequenceStyledText.setCursor(resizeCursor);

		}

		/**
		 * Writes the strand or frame tag and the caret's position to the editor status, and for
		 * selections on DNA strand rows the number of selected columns. A caret at forward base
		 * 123 with columns 100 to 130 selected gives "(+) 123 [30]".
		 */
		protected void updateStatusLine() {
			String positionStr = "";
			String strandOrFrame = "";
			try {
				int caretOffset = sequenceStyledText.getCaretOffset();
				// hovering below last text line, treat as last line column
				if (caretOffset > sequenceView.getCharCount() - 1)
					caretOffset = sequenceView.getCharCount() - 1;

				// Exactly one row test matches a given line, so only one tag and one number end up
				// in the text.
				int lineIndex = sequenceStyledText.getLineAtOffset(caretOffset);

				if (sequenceView.isDnaComplementLine(lineIndex) || sequenceView.isRnaComplementLine(lineIndex)) {
					strandOrFrame = "(-) ";
					int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);
					positionStr += position;
				}
				if (sequenceView.isDnaForwardLine(lineIndex) || sequenceView.isRnaForwardLine(lineIndex)) {
					strandOrFrame = "(+) ";
					int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);
					positionStr += position;
				}
				if (sequenceView.isFrameF1Line(lineIndex)) {
					strandOrFrame = "(F1+) ";
					int position = sequenceView.getFrameF1PositionAtOffset(caretOffset);
					positionStr += position;
				}
				if (sequenceView.isFrameF2Line(lineIndex)) {
					strandOrFrame = "(F2+) ";
					int position = sequenceView.getFrameF2PositionAtOffset(caretOffset);
					positionStr += position;
				}
				if (sequenceView.isFrameF3Line(lineIndex)) {
					strandOrFrame = "(F3+) ";
					int position = sequenceView.getFrameF3PositionAtOffset(caretOffset);
					positionStr += position;
				}
				if (sequenceView.isFrameR1Line(lineIndex)) {
					strandOrFrame = "(R1-) ";
					int position = sequenceView.getFrameR1PositionAtOffset(caretOffset);
					positionStr += position;
				}
				if (sequenceView.isFrameR2Line(lineIndex)) {
					strandOrFrame = "(R2-) ";
					int position = sequenceView.getFrameR2PositionAtOffset(caretOffset);
					positionStr += position;
				}
				if (sequenceView.isFrameR3Line(lineIndex)) {
					strandOrFrame = "(R3-) ";
					int position = sequenceView.getFrameR3PositionAtOffset(caretOffset);
					positionStr += position;
				}

				int selectionLineIndex = sequenceView.getLineAtOffset(selectionMultirange.getStart());
				if (sequenceView.isDnaForwardLine(selectionLineIndex)
						|| sequenceView.isDnaComplementLine(selectionLineIndex)) {

					int selectionStartOffset = selectionMultirange.getStart();
					int selectionEndOffset = selectionMultirange.getEnd();

					int position = sequenceView.nucleotideColumnAtOffset(selectionStartOffset);
					int endPosition = sequenceView.nucleotideColumnAtOffset(selectionEndOffset);
					callbackComposite.getTimeEditor().updatePositionStatus(strandOrFrame + positionStr + " [" + (endPosition - position) + "]");

				} else {

					// TODO amino acid mulitrange calculation
					callbackComposite.getTimeEditor().updatePositionStatus(strandOrFrame + positionStr);

				}

			} catch (Exception e) {
				// Lookup failures, for example before the view exists, are printed and the status
				// is left unchanged.
				e.printStackTrace();
			}

		}

		/**
		 * Pushes the current start and stop colors to the line style listener and redraws; it does
		 * nothing when the constructor stopped before the listener was made.
		 */
		private void updateAminoAcidsStyleListeners() {
			if (lineStyleListener == null)
				return;
			lineStyleListener.setStartAminosColor(startAminosForeground);
			lineStyleListener.setStopAminosColor(stopAminosForeground);
			sequenceStyledText.redraw();
		}

		public void redraw() {
			sequenceStyledText.redraw();
		}

		/**
		 * always assumes forward strand, adds margins on both sides based on font size
		 * 
		 * @return true if the margins were changed
		 */
		private boolean adjustMargins() {
			// Indent and right margin are both half the pixel width of the length's digits plus
			// one, plus four characters of padding. With an M 8 pixels wide and a length of 12345
			// that is 8 * 5 / 2 + 1 = 21 plus 32, so 53 on each side; unchanged margins return
			// false without touching the widget.
			GC textGC = new GC(sequenceStyledText);
			int sequenceCharWidth = textGC.getAdvanceWidth('M');
			textGC.dispose();

			int indent = sequenceCharWidth * Integer.toString(dna.getLength()).length() / 2 + 1;
			int paddingPixels = 4 * sequenceCharWidth;
			if (sequenceStyledText.getIndent() == indent + paddingPixels && sequenceStyledText.getRightMargin() == indent + paddingPixels) {
				return false;
			}
			sequenceStyledText.setIndent(indent + paddingPixels);
			sequenceStyledText.setRightMargin(indent + paddingPixels);

			return true;
		}

		public boolean isLocked() {
			return locked;
		}

		/**
		 * Only unlocked selections that start on a DNA or RNA strand row can be cut; codons on
		 * frame rows cannot be removed.
		 */
		public boolean canCut() {
			if (!locked && selectionMultirange.getTotalLength() > 0) {
				int lineIndex = sequenceView.getLineAtOffset(selectionMultirange.getStart());
				if (sequenceView.isDnaForwardLine(lineIndex) || sequenceView.isRnaForwardLine(lineIndex) || sequenceView.isDnaComplementLine(lineIndex)
						|| sequenceView.isRnaComplementLine(lineIndex)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Any non-empty selection can be copied, frame rows included, locked or not.
		 */
		public boolean canCopy() {
			if (selectionMultirange.getTotalLength() > 0) {
				return true;
			}
			return false;
		}

		public RGB getStartAminosColourRGB() {
			return startAminosForeground.getRGB();
		}

		public RGB getStopAminosColourRGB() {
			return stopAminosForeground.getRGB();
		}

		/**
		 * The old color is disposed only when the RGB really differs, then the new one is handed
		 * to the line style listener and the text redrawn; the stop color setter works the same
		 * way.
		 */
		public void setStartAminosColour(RGB startAminosRGB) {
			if (!this.startAminosForeground.getRGB().equals(startAminosRGB)) {
				this.startAminosForeground.dispose();
				startAminosForeground = new Color(callbackComposite.getDisplay(), startAminosRGB);
				lineStyleListener.setStartAminosColor(startAminosForeground);
				sequenceStyledText.redraw();
			}
		}

		public void setStopAminosColour(RGB stopAminosColour) {
			if (!this.stopAminosForeground.getRGB().equals(stopAminosColour)) {
				this.stopAminosForeground.dispose();
				stopAminosForeground = new Color(callbackComposite.getDisplay(), stopAminosColour);
				lineStyleListener.setStopAminosColor(stopAminosForeground);
				sequenceStyledText.redraw();

			}
		}

		public void trimFullSelection() {

		}

		/**
		 * Snaps the first range start and the last range end to whole symbols on the row where the
		 * selection begins; the last range's length is recomputed from its own start.
		 */
		public void trimSelectionEnds() {
			if (selectionMultirange.size() > 0) {
				int firstOffset = selectionMultirange.getStart();
				int firstLineIndex = sequenceView.getLineAtOffset(firstOffset);
				int lastOffset = selectionMultirange.getEnd();

				if (sequenceView.isDnaForwardLine(firstLineIndex) || sequenceView.isRnaForwardLine(firstLineIndex)) {
					int firstPosition = sequenceView.getNucleotidePositionAtOffset(firstOffset);
					int lastPosition = sequenceView.getNucleotidePositionAtOffset(lastOffset);
					selectionMultirange.get(0).x = sequenceView.getOffsetAtNucleotideForwardPosition(firstPosition);
					selectionMultirange.get(selectionMultirange.size() - 1).y = sequenceView.getOffsetAtNucleotideForwardPosition(lastPosition) - selectionMultirange.get(selectionMultirange.size() - 1).x + 1;
				} else if (sequenceView.isDnaComplementLine(firstLineIndex) || sequenceView.isRnaComplementLine(firstLineIndex)) {
					int firstPosition = sequenceView.getNucleotidePositionAtOffset(firstOffset);
					int lastPosition = sequenceView.getNucleotidePositionAtOffset(lastOffset);
					selectionMultirange.get(0).x = sequenceView.getOffsetAtNucleotideReverseComplementPosition(firstPosition);
					selectionMultirange.get(selectionMultirange.size() - 1).y = sequenceView.getOffsetAtNucleotideReverseComplementPosition(lastPosition) - selectionMultirange.get(selectionMultirange.size() - 1).x + 1;

				} else if (sequenceView.isFrameF1Line(firstLineIndex)) {
					int firstPosition = sequenceView.getFrameF1PositionAtOffset(firstOffset);
					int lastPosition = sequenceView.getFrameF1PositionAtOffset(lastOffset);
					selectionMultirange.get(0).x = sequenceView.getOffsetAtFrameF1Position(firstPosition);
					selectionMultirange.get(selectionMultirange.size() - 1).y = sequenceView.getOffsetAtFrameF1Position(lastPosition) - selectionMultirange.get(selectionMultirange.size() - 1).x + 1;

				} else if (sequenceView.isFrameF2Line(firstLineIndex)) {
					int firstPosition = sequenceView.getFrameF2PositionAtOffset(firstOffset);
					int lastPosition = sequenceView.getFrameF2PositionAtOffset(lastOffset);
					selectionMultirange.get(0).x = sequenceView.getOffsetAtFrameF2Position(firstPosition);
					selectionMultirange.get(selectionMultirange.size() - 1).y = sequenceView.getOffsetAtFrameF2Position(lastPosition) - selectionMultirange.get(selectionMultirange.size() - 1).x + 1;

				} else if (sequenceView.isFrameF3Line(firstLineIndex)) {
					int firstPosition = sequenceView.getFrameF3PositionAtOffset(firstOffset);
					int lastPosition = sequenceView.getFrameF3PositionAtOffset(lastOffset);
					selectionMultirange.get(0).x = sequenceView.getOffsetAtFrameF3Position(firstPosition);
					selectionMultirange.get(selectionMultirange.size() - 1).y = sequenceView.getOffsetAtFrameF3Position(lastPosition) - selectionMultirange.get(selectionMultirange.size() - 1).x + 1;
				}
			}

		}

		/**
		 * Paste is allowed only when unlocked and the clipboard holds text that still has symbols
		 * after filtering. Characters DNABase knows are kept, other characters RNABase knows
		 * become T, and all others are dropped; an empty result fails the final one-or-more
		 * pattern.
		 */
		public boolean canPaste() {

			if (locked) {
				return false;
			}
			Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());
			TextTransfer plainTextTransfer = TextTransfer.getInstance();
			String clipboardText = (String) clipboard.getContents(plainTextTransfer, DND.CLIPBOARD);
			clipboard.dispose();
			if (clipboardText != null) {
				// keep DNA bases and replace other RNA bases with DNA T
				StringBuilder goodClipboardTextSB = new StringBuilder(clipboardText.length());
				for (int i = 0; i < clipboardText.length(); i++) {
					if (DNABase.valueOf(clipboardText.charAt(i)) != null) {
						goodClipboardTextSB.append(clipboardText.charAt(i));
					} else if (RNABase.valueOf(clipboardText.charAt(i)) != null) {
						goodClipboardTextSB.append('T');
					}
				}
				clipboardText = goodClipboardTextSB.toString();
				clipboardText = clipboardText.replaceAll("\\d", "");
				clipboardText = clipboardText.replaceAll("\\s", "");
				if (clipboardText.matches("[" + DNABase.getRegexes() + "]+") || clipboardText.matches("[" + RNABase.getRegexes() + "]+")) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		/**
		 * Copies to the regular clipboard; the overload below picks the clipboard type, which
		 * mouse-up uses for the selection clipboard.
		 */
		public void copy() {
			if (canCopy()) {
				copySelection(DND.CLIPBOARD);
			}
		}

		public void copy(int clipboardType) {
			if (canCopy()) {
				copySelection(clipboardType);
			}
		}

		/**
		 * Joins the text of each selected range and strips bars and whitespace so only symbols are
		 * copied. Empty text and clipboard types other than the regular and selection clipboards
		 * return false; a failure to set the clipboard also returns false, while other SWT errors
		 * are rethrown after the clipboard is disposed.
		 */
		boolean copySelection(int type) {
			if (canCopy()) {

				Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());
				TextTransfer plainTextTransfer = TextTransfer.getInstance();
				if (type == DND.CLIPBOARD || type == DND.SELECTION_CLIPBOARD) {
					try {
						StringBuilder selectionSB = new StringBuilder();
						for (Iterator<Point> iterator = selectionMultirange.iterator(); iterator.hasNext();) {

							Point range = iterator.next();
							selectionSB.append(sequenceStyledText.getTextRange(range.x, range.y));

						}

						String text = selectionSB.toString();
						text = text.replaceAll("\\|", "");
						text = text.replaceAll("\\s", "");

						if (text.length() > 0) {
							clipboard.setContents(new Object[] { text }, new Transfer[] { plainTextTransfer }, type);
							clipboard.dispose();
							return true;
						}
					} catch (SWTError error) {
						if (error.code != DND.ERROR_CANNOT_SET_CLIPBOARD) {
							clipboard.dispose();
							throw error;
						}
					}

				} else {
					clipboard.dispose();
					return false;
				}
				clipboard.dispose();
				return false;
			}
			return false;
		}

		/**
		 * Checks the annotation tabs as an edit does, restoring caret and scroll after they close,
		 * then cuts to the regular clipboard.
		 */
		public void cut() {

			if (canCut()) {
				// checkAnnotations
				int caretOffset = sequenceStyledText.getCaretOffset();
				if (caretOffset > sequenceView.getCharCount() - 1) // hovering below last text line, treat as last line column
					caretOffset = sequenceView.getCharCount() - 1;

				int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);
				int topPixel = sequenceStyledText.getTopPixel();

				if (annotationsComposite.annotationTabsCount() > 0) {
					if (!closeAnnotations())
						return;
					annotationsComposite.closeAllTabs();
					sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
					sequenceStyledText.setTopPixel(topPixel);
				}

				cutSelection(DND.CLIPBOARD);
			}
		}

		public void cut(int clipboardType) {
			if (canCut()) {
				cutSelection(clipboardType);
			}

		}

		/**
		 * The selection is deleted only after copying succeeded, so a failed clipboard write never
		 * loses bases.
		 */
		boolean cutSelection(int type) {
			if (canCut()) {
				if (copySelection(type)) {
					deleteSelection();
					selectionMultirange.reset();
					sequenceStyledText.redraw();
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		/**
		 * Removes the selected columns of a strand-row selection as one undoable subsequence,
		 * rebuilds the view and places the caret, returning the number of bases removed. Selecting
		 * forward positions 10 to 15 removes 5 bases and leaves the caret at 10.
		 */
		public int deleteSelection() {

			int delLen = 0;
			// processes either forward or complement strand
			try {

				if (!locked && selectionMultirange.getTotalLength() > 0) {
					int lineIndex = sequenceView.getLineAtOffset(selectionMultirange.getStart());
					if (sequenceView.isDnaForwardLine(lineIndex) || sequenceView.isRnaForwardLine(lineIndex)) {

						// DNA/RNA forward strand
						int selectionStartOffset = selectionMultirange.getStart();
						int selectionEndOffset = selectionMultirange.getEnd();
						int startPosition = sequenceView.getNucleotidePositionAtOffset(selectionStartOffset);
						int endPosition = sequenceView.getNucleotidePositionAtOffset(selectionEndOffset);

						DNASequence deletedSeq = (DNASequence) dna.getSubsequence(startPosition, endPosition);
						delLen = deletedSeq.getLength();
						deletionEvent(deletedSeq, startPosition);

						adjustMargins();
						resetViewText(true);

						// caret is at the position of next/previous displayed nucleotide, to the right/left of deleted selection
						if (dna.getLength() > 0 && startPosition >= 0 && startPosition < dna.getLength()) {
							sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(startPosition));
						} else {
							// last nucleotide has been deleted
							sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(0));
						}

					} else if (sequenceView.isDnaComplementLine(lineIndex) || sequenceView.isRnaComplementLine(lineIndex)) {

						// DNA/RNA complement strand deletion
						int selectionStartOffset = selectionMultirange.getStart();
						int selectionEndOffset = selectionMultirange.getEnd();
						// Read before the view is rebuilt, because afterwards the old offsets
						// point at other bases.
						int originalEndPosition = sequenceView.getNucleotidePositionAtOffset(selectionEndOffset);
						int startPosition = sequenceView.getNucleotidePositionAtOffset(selectionStartOffset);
						int endPosition = sequenceView.getNucleotidePositionAtOffset(selectionEndOffset);
						DNASequence deletedSeq = (DNASequence) dna.getSubsequence(startPosition, endPosition);
						delLen = deletedSeq.getLength();

						deletionEvent(deletedSeq, startPosition);

						adjustMargins();
						resetViewText(true);

						// caret is at the position of previous displayed nucleotide, to the left of deleted selection
						if (dna.getLength() > 0 && originalEndPosition > 0) {
							// current scheme uses original end position (at new view end since selection is absent) to find correct offset
							sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(originalEndPosition - 1));
						} else {
							// last nucleotide has been deleted
							sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(0) + 1);
						}
					}
				}
			} catch (IndexOutOfBoundsException exception) {
				exception.printStackTrace();
			} catch (IllegalArgumentException exception) {
				exception.printStackTrace();
			} catch (IOException exception) {
				exception.printStackTrace();
			}
			return delLen;
		}

		/**
		 * On a forward or complement DNA or RNA row, the selected bases are overwritten with N and
		 * the length stays the same, so this returns 0. Only the row of the selection start is
		 * checked. Any other row, or an empty selection, changes nothing.
		 */
		public int maskSelection()
		{
			int delLen = 0;
			try {
				if (selectionMultirange.getTotalLength()>0) {
					int lineIndex = sequenceView.getLineAtOffset(selectionMultirange.getStart());
					if (sequenceView.isDnaForwardLine(lineIndex) || sequenceView.isRnaForwardLine(lineIndex)) {
						int selectionStartOffset = selectionMultirange.getStart();
						int selectionEndOffset = selectionMultirange.getEnd();
						int startPosition = sequenceView.getNucleotidePositionAtOffset(selectionStartOffset);
						int endPosition = sequenceView.getNucleotidePositionAtOffset(selectionEndOffset);
						DNASequence deletedSeq = (DNASequence) dna.getSubsequence(startPosition, endPosition);
						// replace every base of the selection with N
						String maskedString = deletedSeq.getSequenceStringBuilder().toString().replaceAll(".", "N");
						// The bases are swapped for Ns of the same length by direct removeRange
						// and add calls, which push no undo record and send no insertion or
						// deletion event to the TimeEditor.
						dna.removeRange(startPosition, endPosition);
						DNASequence maskedDNA = new DNASequence("", dna.getDirectionality(), maskedString);
						dna.add(startPosition, maskedDNA);

						// With the direct calls, the changed flag, frame lengths, margins and view
						// must be updated here by hand.
						setChanged(true);
						updateSequence();
						adjustMargins();
						resetViewText(true);
						if (dna.getLength() > 0 && startPosition >= 0 && startPosition < dna.getLength())
							sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(startPosition));
						else
							sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(0));
					}
					else if (sequenceView.isDnaComplementLine(lineIndex) || sequenceView.isRnaComplementLine(lineIndex)) {
						int selectionStartOffset = selectionMultirange.getStart();
						int selectionEndOffset = selectionMultirange.getEnd();
						// Read before the view text is reset. After that, offsets from the view no
						// longer map to the same positions.
						int originalEndPosition = sequenceView.getNucleotidePositionAtOffset(selectionEndOffset);
						int startPosition = sequenceView.getNucleotidePositionAtOffset(selectionStartOffset);
						int endPosition = sequenceView.getNucleotidePositionAtOffset(selectionEndOffset);
						DNASequence deletedSeq = (DNASequence) dna.getSubsequence(startPosition, endPosition);
						// N is its own complement, so the forward bases are masked as on the forward row
						String maskedString = deletedSeq.getSequenceStringBuilder().toString().replaceAll(".", "N");
						dna.removeRange(startPosition, endPosition);
						dna.add(startPosition, new DNASequence("", dna.getDirectionality(), maskedString));
						setChanged(true);
						updateSequence();
						adjustMargins();
						resetViewText(true);
						if (dna.getLength() > 0 && originalEndPosition > 0)
							sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(originalEndPosition - 1));
						else
							sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(0) + 1);
					}
				}
			} catch (IndexOutOfBoundsException exception) {
				exception.printStackTrace();
			} catch (IllegalArgumentException exception) {
				exception.printStackTrace();
			}
			return delLen;
		}

		/**
		 * Inserts the clipboard text, without digits and whitespace, at the caret of a forward DNA
		 * row, or at 0 when the sequence is empty; on other rows nothing happens. Any exception
		 * during the insert is ignored.
		 */
		public void paste()
		{
			if (canPaste()) {
				int caretOffset = sequenceStyledText.getCaretOffset();
				if (caretOffset > sequenceView.getCharCount()-1) caretOffset = sequenceView.getCharCount()-1;
				int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);
				int topPixel = sequenceStyledText.getTopPixel();

				// Annotation tabs are handled as for any edit, with caret and scroll restored
				// after they close.
				if (annotationsComposite.annotationTabsCount()>0) {
					if (!closeAnnotations())
						return;
					annotationsComposite.closeAllTabs();
					sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
					sequenceStyledText.setTopPixel(topPixel);
				}

				Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());
				TextTransfer plainTextTransfer = TextTransfer.getInstance();
				String text = (String) clipboard.getContents(plainTextTransfer, DND.CLIPBOARD);
				text = text.replaceAll("\\d",""); // remove digits
				text = text.replaceAll("\\s",""); // remove whitespace
				try {
					int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());
					DNASequence insertionSequence = new DNASequence("",dna.getDirectionality(),text);
					if (dna.getLength()==0 &&
						insertionSequence!=null && insertionSequence.getLength()>0) {
						insertionEvent(insertionSequence,0);
						adjustMargins();
						resetViewText(true);
						// After filling an empty sequence the lock flag is set, so further typing,
						// the delete keys and paste are refused until the lock is switched.
						locked = true;
						clipboard.dispose();
					}
					else if (sequenceView.isDnaForwardLine(lineIndex) &&
							insertionSequence!=null && insertionSequence.getLength()>0) {
						position = sequenceView.getNucleotidePositionAtOffset(sequenceStyledText.getCaretOffset());
						insertionEvent(insertionSequence,position);
						adjustMargins();
						resetViewText(true);
						// the caret goes after the pasted bases, not to the ruler line where a next paste fails
						sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position + insertionSequence.getLength() - 1) + 1);
						clipboard.dispose();

					}
				} catch (Exception exception) {
					//ignore
				}
			}
		}

		/**
		 * Selects from the first annotation's start to the last one's end. Nucleotide features
		 * select on the forward or complement row; protein products select the codons on the frame
		 * row matching their start, or the nucleotides when that row is hidden. Forward start 7
		 * and end 31 give 7 % 3 = 1, so frame 2 codons (7 - 1) / 3 = 2 up to (31 - 1) / 3 = 10,
		 * exclusive.
		 */
		public void select(List<Annotation> annotationList) {
			if (!annotationList.get(0).getComplement())
				if (!annotationList.get(0).getProteinProduct())
					selectDna(annotationList.get(0).normalizedStart(),annotationList.get(annotationList.size()-1).normalizedEnd(),true);
				else
					switch (annotationList.get(0).normalizedStart()%3) {
						case 0:
							if (sequenceView.isFrameF1Enabled())
								selectFrameF1(annotationList.get(0).normalizedStart()/gcode.getCodonLength(),annotationList.get(annotationList.size()-1).normalizedEnd()/gcode.getCodonLength(),true);
							else
								selectDna(annotationList.get(0).normalizedStart(),annotationList.get(annotationList.size()-1).normalizedEnd(),true);
							break;
						case 1:
							if (sequenceView.isFrameF2Enabled())
								selectFrameF2((annotationList.get(0).normalizedStart()-1)/gcode.getCodonLength(),(annotationList.get(annotationList.size()-1).normalizedEnd()-1)/gcode.getCodonLength(),true);
							else
								selectDna(annotationList.get(0).normalizedStart(),annotationList.get(annotationList.size()-1).normalizedEnd(),true);

							break;
						case 2:
							if (sequenceView.isFrameF3Enabled())
								selectFrameF3((annotationList.get(0).normalizedStart()-2)/gcode.getCodonLength(),(annotationList.get(annotationList.size()-1).normalizedEnd()-2)/gcode.getCodonLength(),true);
							else
								selectDna(annotationList.get(0).normalizedStart(),annotationList.get(annotationList.size()-1).normalizedEnd(),true);

							break;
					}
			else
				if (!annotationList.get(0).getProteinProduct())
					selectDnaR(annotationList.get(0).normalizedStart(),annotationList.get(annotationList.size()-1).normalizedEnd(),true);
				else {
					// Reverse frames are counted from the sequence end: with length 100 and end
					// 40, 100 - 1 - 39 = 60 and 60 % 3 = 0 picks frame -1.
					int reverseOffset = (dna.getLength() - 1 - (annotationList.get(annotationList.size() - 1).normalizedEnd() - 1));
					switch (reverseOffset % 3) {
						case 0:
							if (sequenceView.isFrameR1Enabled())
								selectFrameR1(annotationList.get(0).normalizedStart()/gcode.getCodonLength(),annotationList.get(annotationList.size()-1).normalizedEnd()/gcode.getCodonLength(),true);
							else
								selectDnaR(annotationList.get(0).normalizedStart(),annotationList.get(annotationList.size()-1).normalizedEnd(),true);
							break;
						case 1:
							if (sequenceView.isFrameR2Enabled())
								selectFrameR2(annotationList.get(0).normalizedStart()/gcode.getCodonLength(),annotationList.get(annotationList.size()-1).normalizedEnd()/gcode.getCodonLength(),true);
							else
								selectDnaR(annotationList.get(0).normalizedStart(),annotationList.get(annotationList.size()-1).normalizedEnd(),true);
							break;
						case 2:
							if (sequenceView.isFrameR3Enabled())
								selectFrameR3(annotationList.get(0).normalizedStart()/gcode.getCodonLength(),annotationList.get(annotationList.size()-1).normalizedEnd()/gcode.getCodonLength(),true);
							else
								selectDnaR(annotationList.get(0).normalizedStart(),annotationList.get(annotationList.size()-1).normalizedEnd(),true);
							break;
					}
				}
		}

		/**
		 * Selects forward positions x up to y, exclusive, as one range per strand line. If it
		 * spans lines, the first range runs to the end of its line, each lineSkip-th line in
		 * between is added whole, and the last range ends at position y - 1; nothing is selected
		 * when the start offset lies after the end offset.
		 */
		private void selectDna(int x, int y, boolean scrollToSelectionTop) {
			selectionMultirange.reset();
			sequenceStyledText.redraw();
			int startOffset = sequenceView.getOffsetAtNucleotideForwardPosition(x);
			int endOffset = 0;
			if (y-1>=0)
				endOffset = sequenceView.getOffsetAtNucleotideForwardPosition(y-1);
			int startLine = sequenceView.getLineAtOffset(startOffset);
			int endLine = sequenceView.getLineAtOffset(endOffset);
			if (startOffset <= endOffset) {
				if (startLine != endLine) {
					selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
					for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip())
						selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
					selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
				} else
					selectionMultirange.add(startOffset, endOffset - startOffset + 1);

				if (scrollToSelectionTop) {
					int topLine = startLine;
					while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) topLine--;
					sequenceStyledText.setTopIndex(topLine);
				}
				// Only the selected span is redrawn, after the full redraw that cleared the old
				// highlight.
				sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
			}
		}

		/**
		 * Same scheme as selectDna, with positions mapped on the complement row.
		 */
		private void selectDnaR(int x, int y, boolean scrollToSelectionTop) {
			selectionMultirange.reset();
			sequenceStyledText.redraw();
			int startOffset = sequenceView.getOffsetAtNucleotideReverseComplementPosition(x);
			int endOffset = 0;
			if (y-1>=0)
				endOffset = sequenceView.getOffsetAtNucleotideReverseComplementPosition(y-1);
			int startLine = sequenceView.getLineAtOffset(startOffset);
			int endLine = sequenceView.getLineAtOffset(endOffset);
			if (startOffset <= endOffset) {
				if (startLine != endLine) {
					selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
					for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip())
						selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
					selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
				} else
					selectionMultirange.add(startOffset, endOffset - startOffset + 1);

				if (scrollToSelectionTop) {
					int topLine = startLine;
					while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) topLine--;
					sequenceStyledText.setTopIndex(topLine);
				}
				sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
			}
		}

		/**
		 * Same scheme as selectDna with x and y as codon indices on frame row +1, y exclusive.
		 */
		private void selectFrameF1(int x, int y, boolean scrollToSelectionTop) {
			selectionMultirange.reset();
			sequenceStyledText.redraw();
			int startOffset = sequenceView.getOffsetAtFrameF1Position(x);
			int endOffset = 0;
			if (y-1>=0)
				endOffset = sequenceView.getOffsetAtFrameF1Position(y-1);
			int startLine = sequenceView.getLineAtOffset(startOffset);
			int endLine = sequenceView.getLineAtOffset(endOffset);
			if (startOffset <= endOffset) {
				if (startLine != endLine) {
					selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
					for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip())
						selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
					selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
				} else
					selectionMultirange.add(startOffset, endOffset - startOffset + 1);

				if (scrollToSelectionTop) {
					int topLine = startLine;
					while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) topLine--;
					sequenceStyledText.setTopIndex(topLine);
				}
				sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
			}
		}

		/**
		 * Same scheme with codon indices on frame row +2.
		 */
		private void selectFrameF2(int x, int y, boolean scrollToSelectionTop) {
			selectionMultirange.reset();
			sequenceStyledText.redraw();
			int startOffset = sequenceView.getOffsetAtFrameF2Position(x);
			int endOffset = 0;
			if (y-1>=0)
				endOffset = sequenceView.getOffsetAtFrameF2Position(y-1);
			int startLine = sequenceView.getLineAtOffset(startOffset);
			int endLine = sequenceView.getLineAtOffset(endOffset);
			if (startOffset <= endOffset) {
				if (startLine != endLine) {
					selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
					for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip())
						selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
					selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
				} else
					selectionMultirange.add(startOffset, endOffset - startOffset + 1);

				if (scrollToSelectionTop) {
					int topLine = startLine;
					while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) topLine--;
					sequenceStyledText.setTopIndex(topLine);
				}
				sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
			}
		}

		/**
		 * Same scheme with codon indices on frame row +3.
		 */
		private void selectFrameF3(int x, int y, boolean scrollToSelectionTop) {
			selectionMultirange.reset();
			sequenceStyledText.redraw();
			int startOffset = sequenceView.getOffsetAtFrameF3Position(x);
			int endOffset = 0;
			if (y-1>=0)
				endOffset = sequenceView.getOffsetAtFrameF3Position(y-1);
			int startLine = sequenceView.getLineAtOffset(startOffset);
			int endLine = sequenceView.getLineAtOffset(endOffset);
			if (startOffset <= endOffset) {
				if (startLine != endLine) {
					selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
					for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip())
						selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
					selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
				} else
					selectionMultirange.add(startOffset, endOffset - startOffset + 1);

				if (scrollToSelectionTop) {
					int topLine = startLine;
					while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) topLine--;
					sequenceStyledText.setTopIndex(topLine);
				}
				sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
			}
		}

		/**
		 * Perform redo action. 
		 */
		public void redo() {
			// Replays the last undone action with updateUndoManager false, so these calls push no
			// new undo record, then rebuilds the view and puts the caret after the inserted text
			// or at the removal point.
			if (canRedo()) {
				int finalPostion = 0;
				try {
					UndoManager.UndoableAction ua = undoManager.popRedoAction();

					if (ua.getActionId().equals("InsertResidue")) {
						int position = (Integer) ua.getParameters()[0];
						DNABase b = (DNABase) ua.getData();
						insertionEvent(b, position, false);
						finalPostion = position + 1;
					} else if (ua.getActionId().equals("InsertSubsequence")) {
						int position = (Integer) ua.getParameters()[0];
						DNASequence ds = (DNASequence) ua.getData();
						insertionEvent(ds, position, false);
						finalPostion = position + ds.getLength();
					} else if (ua.getActionId().equals("RemoveResidue")) {
						int position = (Integer) ua.getParameters()[0];
						// A redone single removal deletes whatever base is now at the recorded
						// position.
						deletionEvent((DNABase) dna.get(position), position, false);
						finalPostion = position;
					} else if (ua.getActionId().equals("RemoveSubsequence")) {
						int fromIndex = (Integer) ua.getParameters()[0];
						int toIndex = (Integer) ua.getParameters()[1];
						finalPostion = fromIndex;
						DNASequence ds = (DNASequence) ua.getData();
						deletionEvent(ds, fromIndex, false);
					}
					updateSequence();
					adjustMargins();
					// The rebuild does not keep the scroll position; showSelection then scrolls
					// the caret into view.
					resetViewText(false);
					sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(finalPostion));
					sequenceStyledText.showSelection();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}
		}
		
		/**
		 * Perform undo action. 
		 */
		public void undo() {
			// Applies the inverse of the last recorded edit without recording it again: insertions
			// are removed and removals are put back from the stored data, then the view is
			// rebuilt.
			int finalPostion = 0;
			if (canUndo()) {
				try {
					UndoManager.UndoableAction ua = undoManager.popUndoAction();

					if (ua.getActionId().equals("InsertResidue")) {
						int position = (Integer) ua.getParameters()[0];
						DNABase b = (DNABase) ua.getData();
						deletionEvent(b, position, false);
						finalPostion = position;
					} else if (ua.getActionId().equals("InsertSubsequence")) {
						int fromIndex = (Integer) ua.getParameters()[0];
						hasUnsavedChanges = true;
						// The caret goes where the removed span began.
						finalPostion = fromIndex;
						deletionEvent((DNASequence) ua.getData(), fromIndex, false);
					} else if (ua.getActionId().equals("RemoveResidue")) {
						int position = (Integer) ua.getParameters()[0];
						DNABase b = (DNABase) ua.getData();
						insertionEvent(b, position, false);
						finalPostion = position + 1;
					} else if (ua.getActionId().equals("RemoveSubsequence")) {
						int position = (Integer) ua.getParameters()[0];
						DNASequence ds = (DNASequence) ua.getData();
						// A re-inserted span leaves the caret right after it: undoing the removal
						// of 5 bases at 20 puts it at 25.
						finalPostion = position + ds.getLength();
						insertionEvent(ds, position, false);
					}
					updateSequence();
					adjustMargins();
					resetViewText(false);
					sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(finalPostion));
					sequenceStyledText.showSelection();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}
		}

		/**
		 * Undo and redo are offered whenever the matching stack is not empty.
		 */
		public boolean canUndo() {
			return !undoManager.emptyUndoStack();
		}

		public boolean canRedo() {
			return !undoManager.emptyRedoStack();
		}

		/**
		 * Switch standard caret locking mode. When locked the caret is removed, else the standard caret is restored.
		 */
		public void switchLock() {
			// The caret is hidden while locked and restored when unlocked.
			locked = !locked;
			if (!locked) {
				sequenceStyledText.setCaret(stdCaret);
			} else {
				sequenceStyledText.setCaret(null);
			}
		}

		/**
		 * Same scheme as selectDna with codon indices on frame row -1, y exclusive.
		 */
		private void selectFrameR1(int x, int y, boolean scrollToSelectionTop) {
			selectionMultirange.reset();
			sequenceStyledText.redraw();

			int startOffset = sequenceView.getOffsetAtFrameR1Position(x);
			int endOffset = 0;
			if (y - 1 >= 0) {
				endOffset = sequenceView.getOffsetAtFrameR1Position(y - 1);
			}

			int startLine = sequenceView.getLineAtOffset(startOffset);
			int endLine = sequenceView.getLineAtOffset(endOffset);

			if (startOffset <= endOffset) {
				if (startLine != endLine) {
					selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
					for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip()) {
						selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
					}
					selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
				} else {
					selectionMultirange.add(startOffset, endOffset - startOffset + 1);
				}

				if (scrollToSelectionTop) {
					int topLine = startLine;
					while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) {
						topLine--;
					}
					sequenceStyledText.setTopIndex(topLine);
				}

				sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
			}
		}

		/**
		 * Same scheme with codon indices on frame row -2.
		 */
		private void selectFrameR2(int x, int y, boolean scrollToSelectionTop) {
			selectionMultirange.reset();
			sequenceStyledText.redraw();

			int startOffset = sequenceView.getOffsetAtFrameR2Position(x);
			int endOffset = 0;
			if (y - 1 >= 0) {
				endOffset = sequenceView.getOffsetAtFrameR2Position(y - 1);
			}

			int startLine = sequenceView.getLineAtOffset(startOffset);
			int endLine = sequenceView.getLineAtOffset(endOffset);

			if (startOffset <= endOffset) {
				if (startLine != endLine) {
					selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
					for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip()) {
						selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
					}
					selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
				} else {
					selectionMultirange.add(startOffset, endOffset - startOffset + 1);
				}

				if (scrollToSelectionTop) {
					int topLine = startLine;
					while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) {
						topLine--;
					}
					sequenceStyledText.setTopIndex(topLine);
				}

				sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
			}
		}

		/**
		 * Same scheme with codon indices on frame row -3.
		 */
		private void selectFrameR3(int x, int y, boolean scrollToSelectionTop) {
			selectionMultirange.reset();
			sequenceStyledText.redraw();
			int startOffset = sequenceView.getOffsetAtFrameR3Position(x);
			int endOffset = 0;
			if (y - 1 >= 0) {
				endOffset = sequenceView.getOffsetAtFrameR3Position(y - 1);
			}
			int startLine = sequenceView.getLineAtOffset(startOffset);
			int endLine = sequenceView.getLineAtOffset(endOffset);

			if (startOffset <= endOffset) {
				if (startLine != endLine) {
					selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
					for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip()) {
						selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
					}
					selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
				} else {
					selectionMultirange.add(startOffset, endOffset - startOffset + 1);
				}

				if (scrollToSelectionTop) {
					int topLine = startLine;
					while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) {
						topLine--;
					}
					sequenceStyledText.setTopIndex(topLine);
				}

				sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
			}
		}

		/**
		 * Transfer selection range to appropriate DNA or protein.
		 */
		public void transferSelection() {

			// Converts the selection between strand and frame rows, choosing the frame from where
			// the selection begins; each branch resets the selection before selecting the
			// converted range.
			int selectionLineIndex = GeneticSequenceSashForm.this.sequenceView.getLineAtOffset(selectionMultirange.getStart());

			if (GeneticSequenceSashForm.this.sequenceView.isDnaForwardLine(selectionLineIndex) || GeneticSequenceSashForm.this.sequenceView.isRnaForwardLine(selectionLineIndex)) {
				int startPosition = GeneticSequenceSashForm.this.sequenceView.getNucleotidePositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getStart());
				int endPosition = GeneticSequenceSashForm.this.sequenceView.getNucleotidePositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getEnd());

				// Forward bases map to codons of the frame they start in: start 6 is codon 6 / 3 =
				// 2 of frame +1, and an end of 15 gives (15 + 1) / 3 = 5 as the exclusive end
				// codon.
				switch (startPosition % 3) {
				case 0:
					if (GeneticSequenceSashForm.this.sequenceView.isFrameF1Enabled() && GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3) {
						selectionMultirange.reset();
						selectFrameF1(startPosition / 3, (endPosition + 1) / 3, false);
					}
					break;
				case 1:
					if (GeneticSequenceSashForm.this.sequenceView.isFrameF2Enabled() && GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3) {
						selectionMultirange.reset();
						selectFrameF2((startPosition - 1) / 3, (endPosition - 0) / 3, false);
					}
					break;
				case 2:
					if (GeneticSequenceSashForm.this.sequenceView.isFrameF3Enabled() && GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3) {
						selectionMultirange.reset();
						selectFrameF3((startPosition - 2) / 3, (endPosition - 1) / 3, false);
					}
					break;
				default:
					break;
				}

			} else if (GeneticSequenceSashForm.this.sequenceView.isDnaComplementLine(selectionLineIndex) || GeneticSequenceSashForm.this.sequenceView.isRnaComplementLine(selectionLineIndex)) {
				// On complement rows the offsets are moved back by one and the frame is counted
				// from the sequence end; positionCorrection adjusts the end codon for lengths not
				// divisible by 3.
				int startPosition = GeneticSequenceSashForm.this.sequenceView.getNucleotidePositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getStart() - 1);
				int endPosition = GeneticSequenceSashForm.this.sequenceView.getNucleotidePositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getEnd() - 1);

				switch ((dna.getLength() - 1 - endPosition) % 3) {

				case 0:
					if (GeneticSequenceSashForm.this.sequenceView.isFrameR1Enabled() && GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3) {
						int positionCorrection = dna.getLength() % 3;
						selectionMultirange.reset();
						selectFrameR1((startPosition + 1) / 3, (endPosition + 1 - positionCorrection) / 3, false);
					}
					break;
				case 1:
					if (GeneticSequenceSashForm.this.sequenceView.isFrameR2Enabled() && GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3) {
						int positionCorrection = (dna.getLength() + 2) % 3;
						selectionMultirange.reset();
						selectFrameR2((startPosition + 1) / 3, (endPosition + 1 - positionCorrection) / 3, false);
					}
					break;
				case 2:
					if (GeneticSequenceSashForm.this.sequenceView.isFrameR3Enabled() && GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3) {
						int positionCorrection = (dna.getLength() + 1) % 3;
						selectionMultirange.reset();
						selectFrameR3((startPosition + 1) / 3, (endPosition + 1 - positionCorrection) / 3, false);
					}
					break;
				default:
					break;
				}

			} else if (GeneticSequenceSashForm.this.sequenceView.isFrameF1Line(selectionLineIndex)) {
				// Frame codons map back to three bases each: codons 2 to 4 of frame +1 select
				// bases 6 up to 15, exclusive.
				int startPosition = GeneticSequenceSashForm.this.sequenceView.getFrameF1PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getStart());
				int endPosition = GeneticSequenceSashForm.this.sequenceView.getFrameF1PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getEnd());
				selectionMultirange.reset();
				selectDna(startPosition * 3, (endPosition + 1) * 3, false);

			} else if (GeneticSequenceSashForm.this.sequenceView.isFrameF2Line(selectionLineIndex)) {

				// Frame +2 starts one base later: codons 2 to 4 select bases 7 up to 16,
				// exclusive, which is nine bases.
				int startPosition = GeneticSequenceSashForm.this.sequenceView.getFrameF2PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getStart());
				int endPosition = GeneticSequenceSashForm.this.sequenceView.getFrameF2PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getEnd());
				selectionMultirange.reset();
				selectDna(startPosition * 3 + 1, (endPosition + 1) * 3 + 1, false);

			} else if (GeneticSequenceSashForm.this.sequenceView.isFrameF3Line(selectionLineIndex)) {
				int startPosition = GeneticSequenceSashForm.this.sequenceView.getFrameF3PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getStart());
				int endPosition = GeneticSequenceSashForm.this.sequenceView.getFrameF3PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getEnd());

				selectionMultirange.reset();
				selectDna(startPosition * 3 + 2, (endPosition + 1) * 3 + 2, false);

			} else if (GeneticSequenceSashForm.this.sequenceView.isFrameR1Line(selectionLineIndex)) {
				// Reverse frames are shifted by the length modulo 3: with length 100 the
				// correction is 1, so codons 0 to 2 of frame -1 select complement positions 1 up
				// to 10, exclusive.
				int positionCorrection = dna.getLength() % 3;
				int startPosition = GeneticSequenceSashForm.this.sequenceView.getFrameR1PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getStart());
				int endPosition = GeneticSequenceSashForm.this.sequenceView.getFrameR1PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getEnd());

				selectionMultirange.reset();
				selectDnaR(startPosition * 3 + positionCorrection, (endPosition + 1) * 3 + positionCorrection, false);

			} else if (GeneticSequenceSashForm.this.sequenceView.isFrameR2Line(selectionLineIndex)) {
				int positionCorrection = (dna.getLength() + 2) % 3;
				int startPosition = GeneticSequenceSashForm.this.sequenceView.getFrameR2PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getStart());
				int endPosition = GeneticSequenceSashForm.this.sequenceView.getFrameR2PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getEnd());

				selectionMultirange.reset();
				selectDnaR(startPosition * 3 + positionCorrection, (endPosition + 1) * 3 + positionCorrection, false);

			} else if (GeneticSequenceSashForm.this.sequenceView.isFrameR3Line(selectionLineIndex)) {
				int positionCorrection = (dna.getLength() + 1) % 3;
				int startPosition = GeneticSequenceSashForm.this.sequenceView.getFrameR3PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getStart());
				int endPosition = GeneticSequenceSashForm.this.sequenceView.getFrameR3PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getEnd());

				selectionMultirange.reset();
				selectDnaR(startPosition * 3 + positionCorrection, (endPosition + 1) * 3 + positionCorrection, false);
			}
		}

		/**
		 * Return selection multirange.
		 * @return selection multirange.
		 */
		public Multirange selectionMultirange() {
			return selectionMultirange;
		}
	}

	public GeneticSequenceStyledTextWrapper getStyledTextWrapper() {
		return sequenceStyledTextWrapper;
	}

	@Override
	public AnnotationsComposite getAnnotationsComposite() {
		return annotationsComposite;
	}

	/**
	 * Asks the time composite whether this sequence's name has annotations stored under the given
	 * key.
	 */
	@Override
	public boolean canShowAnnotaionSet(String keySet) {
		String seqName = dna.getSeqName();
		
		if (callbackComposite.isSeqHasAnnotation(seqName, keySet)) {
			return true;
		}

		return false;
	}

	/**
	 * Insert residue into the sequence.
	 * @param dnaBase inserted dna residue.
	 * @param position insertion position.
	 * @param updateUndoManager flag which indicates is undo manager should be updated.
	 */
	public void insertionEvent(DNABase dnaBase, int position, boolean updateUndoManager) throws IOException {

		// The undo record holds the base and its position, which is all undo needs to remove it
		// again.
		if (updateUndoManager) {
			undoManager.pushUndoAction("InsertResidue", dnaBase, new Object[] { position });
		}
		dna.add(position, dnaBase);

		setChanged(true);

		updateSequence();

		// The editor is told after dna has changed, so listeners see the new sequence.
		callbackComposite.getTimeEditor().insertionEvent(timeSequence, position, dnaBase.toString());

	}

	/**
	 * Insert residue into the sequence.
	 * @param dnaBase inserted dna residue.
	 * @param position insertion position.
	 */
	public void insertionEvent(DNABase dnaBase, int position) throws IOException {
		// Records the edit for undo.
		insertionEvent(dnaBase, position, true);
	}

	/**
	 * Insert subsequence into the sequence.
	 * @param insertionSequence inserted subsequence.
	 * @param position insertion position.
	 * @param updateUndoManager flag which indicates is undo manager should be updated.
	 */
	public void insertionEvent(DNASequence insertionSequence, int position, boolean updateUndoManager) throws IOException {
		// The whole subsequence is stored with its start, so undo can remove exactly that span.
		if (updateUndoManager) {
			undoManager.pushUndoAction("InsertSubsequence", insertionSequence, new Object[] { position });
		}
		dna.add(position, insertionSequence);
		setChanged(true);

		updateSequence();
		callbackComposite.getTimeEditor().insertionEvent(timeSequence,position,insertionSequence.toString());
	}

	/**
	 * Insert subsequence into the sequence.
	 * @param insertionSequence inserted subsequence.
	 * @param position insertion position.
	 */
	public void insertionEvent(DNASequence insertionSequence, int position) throws IOException {
		// Records the edit for undo.
		insertionEvent(insertionSequence, position, true);
	}

	/**
	 * Remove residue from the sequence.
	 * @param dnaBase removed dna residue.
	 * @param position removal position.
	 * @param updateUndoManager flag which indicates is undo manager should be updated.
	 */
	public void deletionEvent(DNABase dnaBase, int position, boolean updateUndoManager) throws IOException {
		// The removed base is stored so undo can put it back at the same position.
		if (updateUndoManager) {
			undoManager.pushUndoAction("RemoveResidue", dnaBase, new Object[] { position });
		}
		dna.remove(position);
		setChanged(true);

		updateSequence();

		callbackComposite.getTimeEditor().deletionEvent(timeSequence, position, dnaBase.toString());
		
	}

	/**
	 * Remove residue from the sequence.
	 * @param dnaBase removed dna residue.
	 * @param position removal position.
	 */
	public void deletionEvent(DNABase dnaBase, int position) throws IOException {
		// Records the edit for undo.
		deletionEvent(dnaBase, position, true);
	}

	/**
	 * Remove subsequence from the sequence.
	 * @param deletionSequence removed subsequence.
	 * @param position removal position.
	 * @param updateUndoManager flag which indicates is undo manager should be updated.
	 */
	public void deletionEvent(DNASequence deletionSequence, int position, boolean updateUndoManager) throws IOException {
		// The end is exclusive: removing 4 bases at position 10 removes 10 to 13 and records 10
		// and 14.
		int endPosition = position + deletionSequence.getLength();

		if (updateUndoManager) {
			undoManager.pushUndoAction("RemoveSubsequence", deletionSequence, new Object[] { position, endPosition });
		}
		dna.removeRange(position, endPosition);
		setChanged(true);

		updateSequence();

		callbackComposite.getTimeEditor().deletionEvent(timeSequence,position,deletionSequence.toString());
		
	}

	/**
	 * Records the removal for undo, as the other two-argument overloads do.
	 */
	public void deletionEvent(DNASequence deletionSequence, int position) throws IOException {
		deletionEvent(deletionSequence, position, true);
	}
}
