/*
 * Shows a protein sequence as a scrollable StyledText inside a sash form, with an annotations pane
 * beside it, and keeps edits, undo history, clipboard and the unsaved-changes flag in step. Every
 * edit builds a new ProteinSequence from a clone of the current one and hands it to setSequence.
 * setSequence records it in a history of at most ten states, stores it in the TimeSequence and
 * refreshes the ribbon, and resetViewText then rebinds the ProteinSequenceView that feeds the
 * text. The inner wrapper owns the widget and its listeners and maps between text offsets and
 * residue positions through the view. It keeps its own multi-range selection in place of the
 * widget's native one. The outer form mostly forwards editor commands (cut, copy, paste, undo,
 * redo, lock) to the wrapper.
 */
package com.calvetro.time.tab_composite;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeSequence;
import com.calvetro.javabiotoolkit.AminoAcid;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.PeptideSequenceDirectionality;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.views.ISequenceView;
import com.calvetro.javabiotoolkit.views.ProteinSequenceView;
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
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontRegistry;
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
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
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

/**
 * Sash form whose first child is the sequence text and whose second is the annotations composite;
 * the text starts maximized, so the annotations pane stays hidden until a motifs tab is added.
 */
public class ProteinSequenceSashForm extends BioSequenceSashForm {
	private File file;
	TimeSequence timeSeq;
	private ProteinSequence ps;
	private ProteinSequenceView sequenceView;
	private ProteinSequenceStyledTextWrapper sequenceStyledTextWrapper;
	private AnnotationsComposite annotationsComposite;
	private MenuManager contextMenuManager;
	private Menu contextMenu;
	private EditLockUnlockAction lockUnlockAction;
	private EditCopyAction copyAction;
	private EditCutAction cutAction;
	private EditPasteAction pasteAction;
	private FileCloseAction closeAction;
	/**
	 * Undo states, oldest first; historyIndex points at the entry shown, so canUndo needs an index
	 * above 0 and canRedo needs an entry after it.
	 */
	private List<ProteinSequence> history;
	private int historyIndex;
	/**
	 * Mirrors the editor's modified mark: setHasUnsavedChanges writes both, and canSave reports
	 * it.
	 */
	private boolean hasUnsavedChanges = false;
	/**
	 * The text font one point smaller, used for the residue numbers painted above ruler lines; it
	 * is created in the wrapper constructor and released when the text is disposed.
	 */
	private Font numberFont;
	// Matches digits that need a thousands separator after them
	private static String S_integerRegex = "(\\d)(?=(\\d{3})+$)";

	public ProteinSequenceSashForm(TimeEditor editor, Composite parent, TimeSequence timeSeq, File directory,
			File file) {
		super(timeSeq, editor.getTimeComposite(), parent, SWT.HORIZONTAL);
		callbackComposite = editor.getTimeComposite();
		this.file = file;
		this.directory = directory;
		this.history = new ArrayList<>();
		this.historyIndex = -1;
		this.timeSeq = timeSeq;
		try {
			// When loading fails the stack trace is printed and ps stays null.
			this.ps = (ProteinSequence) this.timeSeq.getBioSequence();
		} catch (IOException | InvalidSequenceCharacterException | SequenceTooLongException e) {
			e.printStackTrace();
		}
		// The loaded sequence is the first state of the undo history.
		this.history.add(this.ps);
		this.historyIndex = 0;

		// The wrapper needs ps already loaded, because it builds the ProteinSequenceView from it;
		// created before the annotations composite, the text becomes the form's first child, and
		// the two weights set on resize follow that order.
		this.sequenceStyledTextWrapper = new ProteinSequenceStyledTextWrapper(this);
		this.annotationsComposite = new AnnotationsComposite(this, callbackComposite, this.ps);
		// Maximizing the text hides the annotations pane until addMotifsAnnotationsTab clears the
		// maximized control.
		this.setMaximizedControl(this.sequenceStyledTextWrapper.sequenceStyledText);

		lockUnlockAction = new EditLockUnlockAction(editor);
		copyAction = new EditCopyAction(editor);
		cutAction = new EditCutAction(editor);
		pasteAction = new EditPasteAction(editor);
		closeAction = new FileCloseAction(editor);
		contextMenuManager = new MenuManager();
		contextMenuManager.add(lockUnlockAction);
		contextMenuManager.add(new Separator());
		contextMenuManager.add(copyAction);
		contextMenuManager.add(cutAction);
		contextMenuManager.add(pasteAction);
		contextMenuManager.add(new Separator());
		contextMenuManager.add(closeAction);
		contextMenu = contextMenuManager.createContextMenu(this);
		// Action states are recomputed each time the menu opens. Locked disables cut and paste and
		// shows the Locked check, unlocked defers to the wrapper's canCut and canPaste, and copy
		// depends only on a non-empty selection.
		contextMenu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent event) {
				if (sequenceStyledTextWrapper.isLocked()) {
					lockUnlockAction.setText("Locked");
					lockUnlockAction.setChecked(true);
					cutAction.setEnabled(false);
					pasteAction.setEnabled(false);
				} else {
					lockUnlockAction.setText("Unlocked");
					lockUnlockAction.setChecked(false);
					if (sequenceStyledTextWrapper.canCut()) {
						cutAction.setEnabled(true);
					} else {
						cutAction.setEnabled(false);
					}
					if (sequenceStyledTextWrapper.canPaste()) {
						pasteAction.setEnabled(true);
					} else {
						pasteAction.setEnabled(false);
					}
				}
				if (sequenceStyledTextWrapper.canCopy()) {
					copyAction.setEnabled(true);
				} else {
					copyAction.setEnabled(false);
				}
			}
		});

		// The editor's keyboard-shortcut listeners are attached to the text so shortcuts work
		// while it has focus; the context menu is set inside the same loop.
		Iterator<KeyListener> i = callbackComposite.keyboardShortcutKeyListeners().iterator();
		while (i.hasNext()) {
			KeyListener kl = i.next();
			sequenceStyledTextWrapper.sequenceStyledText.addKeyListener(kl);
			sequenceStyledTextWrapper.sequenceStyledText.setMenu(contextMenu);
		}
	}

	@Override
	public void dispose() {
		// The menu and its manager are released first, then the text, whose dispose listener frees
		// the colours, font and cursors the wrapper created, and then the form itself.
		this.contextMenu.dispose();
		this.contextMenuManager.dispose();
		this.sequenceStyledTextWrapper.sequenceStyledText.dispose();
		super.dispose();
	}

	/**
	 * Records the new sequence, so history[historyIndex] is the state shown; nothing is recorded
	 * when the new protein equals the current one, and then false is returned; the typing handler
	 * then leaves the unsaved-changes flag as it is, other callers pass the result on as the flag.
	 */
	public boolean setSequence(ProteinSequence newProtein, boolean undoable) {
		// ps is null when loading failed, and then any sequence is accepted; otherwise equality
		// with the current protein decides whether anything changes.
		if (this.ps == null || !this.ps.equals(newProtein)) {
			if (undoable) {
				// Drops any redo entries past the current state before recording the new one.
				while (this.history.size() > this.historyIndex + 1) {
					this.history.remove(this.history.size() - 1);
				}
				this.history.add(newProtein);
				this.historyIndex++;
				// Caps the history at ten states by dropping the oldest and shifting the index
				// with it. With ten entries and index 9, adding an eleventh gives index 10;
				// removing entry 0 then leaves ten entries and index 9.
				while (this.history.size() > 10) {
					this.history.remove(0);
					this.historyIndex--;
				}
			}
			// Non-undoable calls, made by undo and redo, change only the current sequence here and
			// leave the history and index as those methods set them.
			this.ps = newProtein;
			// The TimeSequence receives the same object, so it holds the sequence the view shows
			// once resetViewText has run.
			this.timeSeq.setBioSeq(this.ps);
			this.callbackComposite.updateRibbonButtons();
			return true;
		}
		return false;
	}

	public ISequenceView getView() {
		return sequenceView;
	}

	/**
	 * Calls reverse on the current sequence object without recording history or rebuilding the
	 * text.
	 */
	public void reverseSequence(IProgressMonitor monitor) {
		this.ps.reverse(monitor);
	}

	@Override
	public ProteinSequence getSequence() {
		return ps;
	}

	@Override
	public String getDescription() {
		return ps.getDescription();
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public boolean canSave() {
		return isHasUnsavedChanges();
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
		this.callbackComposite.getTimeEditor().updateLockedStatus(sequenceStyledTextWrapper.isLocked());
	}

	@Override
	public boolean canTranslate() {
		return false;
	}

	@Override
	public boolean canChangeGeometry() {
		return false;
	}

	@Override
	public boolean canChangeOrientation() {
		return true;
	}

	@Override
	public boolean canFindORFs() {
		return false;
	}

	@Override
	public boolean canFindMotifs() {
		if (ps.getLength() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Rebinds the view to the current ps, which setSequence may have replaced with a new object,
	 * and rebuilds the text. The custom selection is cleared first because its offsets refer to
	 * the old layout, and any failure is reported in an error dialog rather than thrown.
	 */
	public void resetViewText(boolean keepPosition) {
		try {
			sequenceStyledTextWrapper.selectionMultirange.reset();
			sequenceStyledTextWrapper.sequenceStyledText.redraw();
			sequenceView.setSequence(ps);
			sequenceView.updateAndTextSet();
		} catch (Exception exception) {
			MessageDialog.openError(callbackComposite.getShell(), "Error",
					exception.getClass().getCanonicalName() + "\n\n" + exception.getCause() + "\n\n"
							+ exception.getMessage());
		}
	}

	/**
	 * Like resetViewText but without rebinding: the text is rebuilt from the sequence object the
	 * view already holds.
	 */
	public void updateViewText(boolean keepPosition) {
		try {
			sequenceStyledTextWrapper.selectionMultirange.reset();
			sequenceStyledTextWrapper.sequenceStyledText.redraw();
			sequenceView.updateAndTextSet();
		} catch (Exception exception) {
			MessageDialog.openError(callbackComposite.getShell(), "Error",
					exception.getClass().getCanonicalName() + "\n\n" + exception.getCause() + "\n\n"
							+ exception.getMessage());
		}
	}

	/**
	 * Packs the nested annotation lists against the current sequence into one list for a new tab,
	 * then clears the maximized control so the annotations pane appears beside the text.
	 */
	public void addMotifsAnnotationsTab(String tabTitle, List<List<Annotation>> annotations) {
		List<Annotation> exAnnotations = AnnotationList.packAnnotationList(annotations, getSequence());
		annotationsComposite.addMotifsAnnotationsTab(tabTitle, exAnnotations);
		if (this.getMaximizedControl() != null) {
			this.setMaximizedControl(null);
		}
	}

	public void closeAnnotationsComposite() {
		this.setMaximizedControl(sequenceStyledTextWrapper.sequenceStyledText);
	}

	public void setChanged(boolean changed) {
		sequenceStyledTextWrapper.setChanged(changed);
	}

	@Override
	public AnnotationsComposite getAnnotationsComposite() {
		return annotationsComposite;
	}

	@Override
	public void select(List<Annotation> annotationList) {
		sequenceStyledTextWrapper.select(annotationList);
	}

	/**
	 * Owns the StyledText and all its listeners; being non-static, it reads and replaces the outer
	 * ps, sequenceView and history directly. Positions are zero-based residue indexes, offsets are
	 * character offsets into the view's text, and the view converts between them.
	 */
	public class ProteinSequenceStyledTextWrapper {
		private boolean locked;
		private StyledText sequenceStyledText;
		private int minWeight;
		private Caret stdCaret;
		/**
		 * Holds a residue position when the caret is on a protein line, but a line index when it
		 * is on a top or skip line.
		 */
		private int caretPosition;
		private int aminoAcidColumn;
		private boolean caretInTop;
		private boolean caretInSkip;
		/**
		 * True from a left-button press that hit a character until the button is released; the
		 * drag handler extends the selection only while it is set.
		 */
		private boolean selectionMode;
		/**
		 * The line and offset where the current drag started, and the line and offset under the
		 * pointer now.
		 */
		private int selStartLine, selEndLine, selStartOffset, selEndOffset;
		private Color defaultForeground, defaultBackground, selectionForeground, selectionBackground,
				startAminosForeground, stopAminosForeground;
		private ProteinSequenceCompositeLineStyleListener lineStyleListener;
		/**
		 * Custom selection as (offset, length) ranges, one per covered line. The selection
		 * listener collapses the widget's own selection, so copy, cut, delete and typing all read
		 * this instead.
		 */
		private Multirange selectionMultirange;
		/**
		 * Set by the first resize that leaves room for ten or more characters per line; until then
		 * each resize also recomputes the minimum weight and the annotations pane's maximum width.
		 */
		private boolean resized = false;

		public ProteinSequenceStyledTextWrapper(ProteinSequenceSashForm parent) {
			locked = false;

			// The colours, font and cursors created here are released by the dispose listener at
			// the end of this constructor.
			Color white = new Color(callbackComposite.getDisplay(), 255, 255, 255);
			Color black = new Color(callbackComposite.getDisplay(), 0, 0, 0);
			Color grey = new Color(callbackComposite.getDisplay(), 127, 127, 127);
			Color darkGrey = new Color(callbackComposite.getDisplay(), 80, 80, 80);
			Color red = new Color(callbackComposite.getDisplay(), 255, 0, 0);
			Color green = new Color(callbackComposite.getDisplay(), 0, 255, 0);
			Color blue = new Color(callbackComposite.getDisplay(), 0, 0, 255);
			FontRegistry fr = JFaceResources.getFontRegistry();
			FontData fd = fr.get("org.eclipse.jface.textfont").getFontData()[0];
			fd.setHeight(fd.getHeight() - 1);
			numberFont = new Font(getDisplay(), fd);
			Cursor cursorIBeam = new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_IBEAM);
			Cursor cursorHand = new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_HAND);
			Cursor cursorArrow = new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_ARROW);
			defaultForeground = black;
			defaultBackground = white;
			selectionMultirange = new Multirange();

			sequenceStyledText = new StyledText(parent, SWT.V_SCROLL);
			// The default caret is kept so switchLock can restore it; the text starts with no
			// caret.
			stdCaret = sequenceStyledText.getCaret();
			sequenceStyledText.setCaret(null);
			sequenceStyledText.setFont(fr.get("org.eclipse.jface.textfont"));
			sequenceStyledText.setBackground(defaultBackground);
			sequenceStyledText.setForeground(defaultForeground);

			// ps must be loaded by now; the view supplies the widget's content, so its text is set
			// before setContent.
			sequenceView = new ProteinSequenceView(ps);
			sequenceView.updateAndTextSet();
			sequenceStyledText.setContent(sequenceView);

			this.selectionForeground = white;
			this.selectionBackground = grey;
			this.startAminosForeground = blue;
			this.stopAminosForeground = red;

			lineStyleListener = new ProteinSequenceCompositeLineStyleListener(parent, this, selectionForeground,
					selectionBackground);
			sequenceStyledText.addLineStyleListener(lineStyleListener);
			adjustMargins();
			// Native editing is off; typing, deletion and paste are handled by the listeners
			// below, which build a new sequence and rebuild the text.
			sequenceStyledText.setEditable(false);
			GridData sequenceStyledTextData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			sequenceStyledText.setLayoutData(sequenceStyledTextData);
			caretPosition = 0;
			aminoAcidColumn = 0;

			// Arrow keys on a protein line move by residue position instead of text offset: left
			// and right move one residue, and up and down move by getLineSymbolCount residues.
			// With 60 residues per line and the caret on residue 75, up goes to residue 15.
			sequenceStyledText.addVerifyKeyListener(new VerifyKeyListener() {
				@Override
				public void verifyKey(VerifyEvent event) {
					int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());
					try {
						if (sequenceView.isProteinLine(lineIndex)) {
							if (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_LEFT
									|| event.keyCode == SWT.ARROW_RIGHT || event.keyCode == SWT.ARROW_DOWN) {
								selectionMultirange.reset();
								sequenceStyledText.redraw();
								int position = sequenceView.positionInProteinAtOffset(sequenceStyledText.getCaretOffset());
								// Clearing doit before moving stops the widget's own caret
								// handling; if a mapping below throws IndexOutOfBoundsException,
								// the catch swallows it and the key does nothing.
								event.doit = false;
								if (event.keyCode == SWT.ARROW_UP) {
									sequenceStyledText.setCaretOffset(
											sequenceView.offsetInProteinAtPosition(position - sequenceView.getLineSymbolCount()));
									sequenceStyledText.showSelection();
								}
								if (event.keyCode == SWT.ARROW_LEFT) {
									sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(position - 1));
									sequenceStyledText.showSelection();
								}
								if (event.keyCode == SWT.ARROW_RIGHT) {
									sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(position + 1));
									sequenceStyledText.showSelection();
								}
								if (event.keyCode == SWT.ARROW_DOWN) {
									sequenceStyledText.setCaretOffset(
											sequenceView.offsetInProteinAtPosition(position + sequenceView.getLineSymbolCount()));
									sequenceStyledText.showSelection();
								}
							}
						}
					} catch (IndexOutOfBoundsException e) {

					}
					// Up arrow is also blocked when the line above is a top line, so the caret
					// cannot move onto it.
					if (event.keyCode == SWT.ARROW_UP) {
						if (sequenceView.isTopLine(lineIndex - 1)) {
							event.doit = false;
						}
					}
				}
			});

			sequenceStyledText.addCaretListener(new CaretListener() {
				@Override
				public void caretMoved(CaretEvent event) {
					// With an empty sequence the caret is pinned to the offset of position 0 on
					// every move.
					if (ps.getLength() == 0) {
						sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(0));
						return;
					}
				}
			});

			sequenceStyledText.addCaretListener(new CaretListener() {
				@Override
				public void caretMoved(CaretEvent event) {
					// Round-trips the caret offset through its residue position, so a caret on a
					// protein line moves to the offset the view gives that residue; mapping errors
					// leave the caret where it landed.
					try {
						int caretLineIndex = sequenceView.getLineAtOffset(event.caretOffset);
						if (sequenceView.isProteinLine(caretLineIndex)) {
							sequenceStyledText
									.setCaretOffset(
											sequenceView.offsetInProteinAtPosition(
													sequenceView.positionInProteinAtOffset(event.caretOffset)));
						}
					} catch (IllegalArgumentException | IndexOutOfBoundsException e) {

					}
				}
			});

			sequenceStyledText.addCaretListener(new CaretListener() {
				@Override
				public void caretMoved(CaretEvent event) {
					// Caches where the caret is and posts a one-based status, so residue position
					// 0 reads "Amino acid 1"; top and skip lines clear the status.
					if (ps.getLength() == 0) {
						return;
					}
					int caretLineIndex = sequenceView.getLineAtOffset(sequenceStyledText.getCaretOffset());
					aminoAcidColumn = sequenceView.positionInProteinAtOffset(sequenceStyledText.getCaretOffset());
					caretInTop = false;
					caretInSkip = false;
					if (sequenceView.isTopLine(caretLineIndex)) {
						caretInTop = true;
						caretPosition = caretLineIndex;
						callbackComposite.setStatusMessage("");
					} else if (sequenceView.isSkipLine(caretLineIndex)) {
						caretInSkip = true;
						caretPosition = caretLineIndex;
						callbackComposite.setStatusMessage("");
					} else {
						caretPosition = sequenceView.positionInProteinAtOffset(sequenceStyledText.getCaretOffset());
						callbackComposite.setStatusMessage("Amino acid " + (caretPosition + 1));
					}
				}
			});

			// Reflows the text to the available width. The width minus the indent, one right
			// margin and half another is divided by the average char width, and a tenth plus one
			// is then subtracted. Width 800, indent and margin 40 and char width 7 give (800 - 40
			// - 40 - 20) / 7 = 100, then 100 - 10 - 1 = 89. Below ten, the sash is set to the
			// minimum weight and the view is left as it is.
			sequenceStyledText.addListener(SWT.Resize, new Listener() {
				@Override
				public void handleEvent(Event event) {
					GC gc = new GC(sequenceStyledText);
					FontMetrics fm = gc.getFontMetrics();
					gc.dispose();
					float avgCharWidth = (float) fm.getAverageCharacterWidth();
					if (!resized) {
						// The minimum text width is twelve average chars plus the indent and both
						// right margins, plus this form's vertical bar if any. As a share of the
						// form width it becomes minWeight: 7 * 12 + 40 + 80 = 204 pixels of 1000
						// gives 20, and the annotations pane is capped at the rest.
						int minWidth = (int) (avgCharWidth * 12 + sequenceStyledText.getIndent() + sequenceStyledText.getRightMargin() * 2);
						if (getVerticalBar() != null) {
							minWidth += getVerticalBar().getSize().x;
						}
						minWeight = (int) ((double) minWidth / getClientArea().width * 100);
						annotationsComposite.setMaximumWidth(getClientArea().width - minWidth, 100 - minWeight);
					}
					Rectangle sstRectangle = sequenceStyledText.getClientArea();
					int maxCharsPerLine = Math.round((sstRectangle.width - sequenceStyledText.getIndent()
							- sequenceStyledText.getRightMargin() - sequenceStyledText.getRightMargin() / 2) / avgCharWidth);
					maxCharsPerLine = maxCharsPerLine - (maxCharsPerLine / 10) - 1;
					if (maxCharsPerLine < 10) {
						setWeights(new int[] { minWeight, 100 - minWeight });
						return;
					}
					// The view's text is rebuilt only when the count per line actually changes.
					if (maxCharsPerLine != sequenceView.getLineSymbolCount()) {
						sequenceView.setSymbolsPerLine(maxCharsPerLine);
						sequenceView.updateAndTextSet();
					}
					// After the first usable layout the caret is placed on residue 0.
					if (!resized) {
						resized = true;
						sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(0));
					}
				}
			});

			// Labels the chain ends. The left terminus goes to the left of the first line after
			// the view's top pad lines, and the right terminus goes one 'M' width after the text
			// of the last line. N-t is on the left and C-t on the right unless the directionality
			// is C_N, which swaps them.
			sequenceStyledText.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent event) {
					if (ps.getLength() != 0) {
						String leftEnd = "N-t";
						String rightEnd = "C-t";
						if (ps.getDirectionality() == PeptideSequenceDirectionality.C_N) {
							leftEnd = "C-t";
							rightEnd = "N-t";
						}
						int firstLine = sequenceView.getTopPadLines();
						int lastLine = sequenceStyledText.getLineCount() - 1;
						event.gc.setForeground(darkGrey);
						event.gc.setBackground(white);
						int charWidth = event.gc.getAdvanceWidth('M');
						int firstLinePixel = sequenceStyledText.getLinePixel(firstLine);
						int lastLinePixel = sequenceStyledText.getLinePixel(lastLine);
						int leftMargin = sequenceStyledText.getIndent();
						int lastLineWidth = event.gc.stringExtent(sequenceStyledText.getLine(lastLine)).x;
						event.gc.drawString(leftEnd, leftMargin - charWidth * leftEnd.length(), firstLinePixel);
						event.gc.drawString(rightEnd, leftMargin + lastLineWidth + charWidth, lastLinePixel);
					}
				}
			});

			// Draws a thin tick at the start of each block on every visible line. On lines where
			// the index mod lineSkip is 1, it also draws that block's residue number one line
			// height above the tick.
			sequenceStyledText.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent event) {
				double charWidth = event.gc.getFontMetrics().getAverageCharacterWidth();
				int lineHeight = sequenceStyledText.getLineHeight();
				int topMargin = sequenceStyledText.getTopMargin();
				int topLineIndex = sequenceStyledText.getLineIndex(topMargin);
				int bottomLineIndex = sequenceStyledText
						.getLineIndex(sequenceStyledText.getClientArea().height - sequenceStyledText.getBottomMargin());
				String topLine = sequenceStyledText.getLine(topLineIndex);
				int rectWidth = (int) Math.round(charWidth / 3.0);
				event.gc.setForeground(darkGrey);
				int nBlocks = 0;
				int rectHeight = lineHeight;
				event.gc.setFont(numberFont);
				int numCharWidth = event.gc.getAdvanceWidth('M');
				for (int i = topLineIndex; i <= bottomLineIndex; i++) {
					int firstCharAtLine = sequenceStyledText.getOffsetAtLine(i);
					int lineTopPixel;
					String line;
					// A first line partly scrolled off is drawn from the top margin, and its tick
					// is shortened by the hidden part.
					if (sequenceStyledText.getLinePixel(i) < topMargin) {
						rectHeight = lineHeight - (topMargin - sequenceStyledText.getLinePixel(i));
						line = topLine;
						lineTopPixel = topMargin;
					} else {
						line = sequenceStyledText.getLine(i);
						lineTopPixel = sequenceStyledText.getLinePixel(i);
						rectHeight = lineHeight;
					}
					// Each block spans getBlockSize residues plus one separator character. A
					// 65-character line with block size 10 gives ceil(65 / 11) = 6 ticks, at
					// offsets 0, 11, 22 and so on from the line start.
					nBlocks = (int) Math
							.ceil((double) line.length() / (sequenceView.getBlockSize()+1));
					for (int index = 0; index < nBlocks; index++) {
						Point loc = sequenceStyledText.getLocationAtOffset(
								firstCharAtLine + index * (sequenceView.getBlockSize()+1));
						event.gc.setBackground(black);
						event.gc.fillRectangle(loc.x + (int) Math.round(charWidth / 2.0) - 1, loc.y, rectWidth,
								rectHeight);
						if (i % sequenceView.getLineSkip() == 1) {
							event.gc.setBackground(white);
							int nextNumber = sequenceView.getLineSymbolCount()
									* ((i - 1) / sequenceView.getLineSkip())
									+ index * sequenceView.getBlockSize();
							// Inserts thousands separators, so 1234567 becomes 1,234,567; the
							// label is centred on the tick using the number font's 'M' width.
							String nextNumberString = Integer.toString(nextNumber).replaceAll(S_integerRegex, "$1,");
							event.gc.drawString(nextNumberString,
									loc.x + (int) Math.floor(charWidth / 2.0) - nextNumberString.length() * numCharWidth / 2,
									loc.y - lineHeight);
						}
					}
				}
				}
			});

			sequenceStyledText.addMouseMoveListener(new MouseMoveListener() {
				@Override
				public void mouseMove(MouseEvent event) {
					int lineIndex = sequenceStyledText.getLineIndex(event.y);
					if (sequenceView.isProteinLine(lineIndex)) {
						sequenceStyledText.setCursor(cursorIBeam);
					} else {
						sequenceStyledText.setCursor(cursorArrow);
					}
				}
			});

			// Typing works only when unlocked, with no modifier or only Shift, the caret on a
			// protein line and a character AminoAcid.valueOf accepts; the key is consumed and the
			// residue is inserted into a clone. A selection starting on a protein line is removed
			// first and the residue goes at its start, or at 0 if that empties the sequence.
			// Typing at position 4 inserts there and leaves the caret at 5.
			sequenceStyledText.addVerifyKeyListener(new VerifyKeyListener() {
				@Override
				public void verifyKey(VerifyEvent event) {
					try {
						int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());
						if (!locked && (event.stateMask == 0 || event.stateMask == SWT.SHIFT)
								&& sequenceView.isProteinLine(lineIndex) && AminoAcid.valueOf(event.character) != null) {
							event.doit = false;
							int position;
							ProteinSequence newSequence;
							int selectionLineIndex = sequenceView.lineAtOffset(selectionMultirange.getStart());
							if (sequenceView.isProteinLine(selectionLineIndex)) {
								int selectionStartOffset = selectionMultirange.getStart();
								int selectionEndOffset = selectionMultirange.getEnd();
								position = sequenceView.positionInProteinAtOffset(selectionStartOffset);
								int endPosition = sequenceView.positionInProteinAtOffset(selectionEndOffset);
								newSequence = (ProteinSequence) ((ProteinSequence) ps.clone())
										.removeRange(position, endPosition);
								if (newSequence.getLength() == 0) {
									position = 0;
								}
							} else {
								position = sequenceView.positionInProteinAtOffset(sequenceStyledText.getCaretOffset());
								newSequence = (ProteinSequence) ps.clone();
							}
							newSequence = (ProteinSequence) newSequence.add(position, AminoAcid.valueOf(event.character));

							// The flag is set only when the sequence really changed; an equal
							// result leaves it as it was.
							if (setSequence(newSequence, true)) {
								setHasUnsavedChanges(true);
							}
							adjustMargins();
							resetViewText(true);
							// The caret is placed after the text is rebuilt, because offsets come
							// from the new layout.
							sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(position + 1));
							sequenceStyledText.showSelection();
						}
					} catch (Exception exception) {
						MessageDialog.openError(callbackComposite.getShell(), "Error",
								exception.getClass().getName() + "\n\n" + exception.getCause() + "\n\n"
										+ exception.getMessage());
					}
				}
			});

			// Delete and Backspace are always consumed, even when locked or off a protein line. A
			// selection starting on a protein line is deleted whole. Otherwise Delete removes the
			// residue at the caret and Backspace the one before it, so Backspace at position 0 or
			// Delete at the end does nothing.
			sequenceStyledText.addVerifyKeyListener(new VerifyKeyListener() {
				@Override
				public void verifyKey(VerifyEvent event) {
					try {
						if (event.character == SWT.DEL || event.character == SWT.BS) {
							event.doit = false;
							int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());
							if (!locked && sequenceView.isProteinLine(lineIndex)) {
								int position = sequenceView
										.positionInProteinAtOffset(sequenceStyledText.getCaretOffset());
								int selectionLineIndex = sequenceView.lineAtOffset(selectionMultirange.getStart());
								if (selectionMultirange.getTotalLength() > 0
										&& sequenceView.isProteinLine(selectionLineIndex)) {
									deleteSelection();
								} else if (event.character == SWT.DEL && position < ps.getLength()) {
									ProteinSequence newSequence = (ProteinSequence) ((BioSequence) ps.clone()).remove(position);
									setHasUnsavedChanges(setSequence(newSequence, true));
									adjustMargins();
									resetViewText(true);
									// After Delete the caret keeps its position, which now holds
									// the residue that followed.
									sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(position));
									sequenceStyledText.showSelection();
								} else if (event.character == SWT.BS && position > 0) {
									ProteinSequence newSequence = (ProteinSequence) ((BioSequence) ps.clone()).remove(position - 1);
									setHasUnsavedChanges(setSequence(newSequence, true));
									adjustMargins();
									resetViewText(true);
									sequenceStyledText
											.setCaretOffset(sequenceView.offsetInProteinAtPosition(position - 1));
									sequenceStyledText.showSelection();
								}
							}
						}
					} catch (Exception exception) {
						MessageDialog.openError(callbackComposite.getShell(), "Error",
								exception.getClass().getName() + "\n\n" + exception.getMessage());
					}
				}
			});

			// Collapses any native selection to whichever end the caret is at (event x and y are
			// the selection's start and end offsets), so the widget never keeps its own selection;
			// invalid offsets are ignored.
			sequenceStyledText.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					try {
						int caretOffset = sequenceStyledText.getCaretOffset();
						if (caretOffset == event.y) {
							sequenceStyledText.setSelection(event.y, event.y);
						} else if (caretOffset == event.x) {
							sequenceStyledText.setSelection(event.x, event.x);
						}
					} catch (IllegalArgumentException exception) {

					}
				}
			});

			sequenceStyledText.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent event) {
					// Only a single left click starts a drag selection; getOffsetAtLocation throws
					// when the point is not over a character, and that cancels selection mode.
					if (event.count == 1 && event.button == 1) {
						selectionMultirange.reset();
						sequenceStyledText.redraw();
						selectionMode = true;
						try {
							selStartOffset = sequenceStyledText.getOffsetAtLocation(new Point(event.x, event.y));
							selStartLine = sequenceStyledText.getLineAtOffset(selStartOffset);
						} catch (Exception exception) {
							selectionMode = false;
						}
					}
				}

				@Override
				public void mouseUp(MouseEvent event) {
					if (event.button == 1 && selectionMode) {
						selectionMode = false;
						// Releasing the button also puts a non-empty selection on the selection
						// clipboard.
						if (canCopy()) {
							copy(DND.SELECTION_CLIPBOARD);
						}
					}
				}
			});

			sequenceStyledText.addMouseMoveListener(new MouseMoveListener() {
				@Override
				public void mouseMove(MouseEvent event) {
					try {
						if (selectionMode) {
							selEndOffset = sequenceStyledText.getOffsetAtLocation(new Point(event.x, event.y));
							selEndLine = sequenceStyledText.getLineAtOffset(selEndOffset);
							if (selStartLine == selEndLine && selStartOffset < selEndOffset) {
								selectionMultirange.reset();
								selectionMultirange.add(selStartOffset, selEndOffset - selStartOffset);
							} else if (selStartLine == selEndLine && selStartOffset > selEndOffset) {
								selectionMultirange.reset();
								selectionMultirange.add(selEndOffset, selStartOffset - selEndOffset);
							} else if (selStartLine == selEndLine && selStartOffset == selEndOffset) {
								selectionMultirange.reset();
							} else if (selStartLine < selEndLine) {
								selectionMultirange.reset();
								selectionMultirange.add(selStartOffset,
										sequenceStyledText.getOffsetAtLine(selStartLine + 1) - 1 - selStartOffset);
								for (int i = selStartLine + sequenceView.getLineSkip(); i < selEndLine; i += sequenceView
										.getLineSkip()) {
									selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i),
											sequenceStyledText.getLine(i).length());
								}
								if (selStartLine % sequenceView.getLineSkip() == selEndLine
										% sequenceView.getLineSkip()) {
									selectionMultirange.add(sequenceStyledText.getOffsetAtLine(selEndLine),
											selEndOffset - sequenceStyledText.getOffsetAtLine(selEndLine));
								}
							} else if (selStartLine > selEndLine) {
								selectionMultirange.reset();
								selectionMultirange.add(sequenceStyledText.getOffsetAtLine(selStartLine),
										selStartOffset - sequenceStyledText.getOffsetAtLine(selStartLine));
								for (int i = selStartLine - sequenceView.getLineSkip(); i > selEndLine; i -= sequenceView
										.getLineSkip()) {
									selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i),
											sequenceStyledText.getLine(i).length());
								}
								if (selStartLine % sequenceView.getLineSkip() == selEndLine
										% sequenceView.getLineSkip()) {
									selectionMultirange.add(selEndOffset,
											sequenceStyledText.getOffsetAtLine(selEndLine + 1) - 1 - selEndOffset);
								}
							}
							// Range ends that fall on a delimiter or whitespace are trimmed before
							// the redraw; a pointer off the text throws IllegalArgumentException
							// and leaves the selection as it was.
							trimSelectionEnds();
							sequenceStyledText.redraw();
						}
					} catch (IllegalArgumentException e) {
					}
				}
			});

			// A left double click on a protein line selects every protein line: starting from the
			// first protein line, each lineSkip-th line up to the end of the text is added whole.
			sequenceStyledText.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDoubleClick(MouseEvent event) {
					try {
						int lineIndex = sequenceStyledText
								.getLineAtOffset(sequenceStyledText.getOffsetAtLocation(new Point(event.x, event.y)));
						if (event.button == 1 && sequenceView.isProteinLine(lineIndex)) {
							selectionMultirange.reset();
							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isProteinLine(i)) {
									for (int j = i; j < sequenceStyledText
											.getLineCount(); j += sequenceView.getLineSkip()) {
										int lineStart = sequenceStyledText.getOffsetAtLine(j);
										int lineLength = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(lineStart, lineLength);
									}
									break;
								}
							}
							sequenceStyledText.redraw();
						}
					} catch (Exception e) {

					}
				}
			});

			// Releases the colours, font and cursors made in the constructor once the text widget
			// is disposed.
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
				}
			});
		}

		/**
		 * The indent and right margin both get half an 'M' per digit of the sequence length plus
		 * three 'M' widths: 1234 residues with an 8-pixel 'M' give 4 * 8 / 2 + 24 = 40. Returns
		 * false when both already have that value and true after setting them.
		 */
		private boolean adjustMargins() {
			GC textGC = new GC(sequenceStyledText);
			int sequenceCharWidth = textGC.getAdvanceWidth('M');
			textGC.dispose();
			int indent = Integer.toString(ps.getLength()).length() * sequenceCharWidth / 2;
			int paddingPixels = sequenceCharWidth * 3;
			if (sequenceStyledText.getIndent() == indent + paddingPixels
					&& sequenceStyledText.getRightMargin() == indent + paddingPixels) {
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
		 * Cut needs an unlocked wrapper and a non-empty selection whose first offset lies on a
		 * protein line.
		 */
		public boolean canCut() {
			if (!locked && selectionMultirange.getTotalLength() > 0) {
				int lineIndex = sequenceView.lineAtOffset(selectionMultirange.getStart());
				if (sequenceView.isProteinLine(lineIndex)) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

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
		 * Moves each range's start forward past delimiter or whitespace characters, then pulls its
		 * end back the same way, stopping when the range is empty; it changes the Point objects
		 * the selection iterator hands out.
		 */
		public void trimFullSelection() {
			for (Point range : selectionMultirange) {
				while ((sequenceView.getTextRange(range.x, 1).equals(sequenceView.getDelimiterString())
						|| sequenceView.getTextRange(range.x, 1).trim().isEmpty()) && range.y > 0) {
					range.x++;
					range.y--;
				}
				while ((sequenceView.getTextRange(range.x + range.y - 1, 1).equals(sequenceView.getDelimiterString())
						|| sequenceView.getTextRange(range.x + range.y - 1, 1).trim().isEmpty()) && range.y > 0) {
					range.y--;
				}
			}
		}

		/**
		 * Trims only the outer ends of the whole selection. The first loop advances the first
		 * range's start past delimiter or blank characters, stepping to the next range when one
		 * empties and stopping at the last. The second loop pulls the last range's end back,
		 * stepping to the previous range when one empties and stopping at the first.
		 */
		public void trimSelectionEnds() {
			if (selectionMultirange.size() > 0) {
				Point range;
				int i = 0;
				for (range = selectionMultirange.get(i); sequenceView.getTextRange(range.x, 1)
						.equals(sequenceView.getDelimiterString())
						|| sequenceView.getTextRange(range.x, 1).trim().isEmpty(); range = selectionMultirange
								.get(i)) {
					if (range.y > 0) {
						range.x++;
						range.y--;
					} else if (i < selectionMultirange.size() - 1) {
						range = selectionMultirange.get(++i);
					} else {
						break;
					}
				}
				for (i = selectionMultirange.size() - 1, range = selectionMultirange.get(i); sequenceView
						.getTextRange(range.x + range.y - 1, 1).equals(sequenceView.getDelimiterString())
						|| sequenceView.getTextRange(range.x + range.y - 1, 1).trim()
								.isEmpty(); range = selectionMultirange.get(i)) {
					if (range.y > 0) {
						range.y--;
					} else {
						if (i <= 0) {
							break;
						}
						range = selectionMultirange.get(--i);
					}
				}
			}
		}

		/**
		 * Reads the plain-text clipboard, drops digits and whitespace, and keeps only the
		 * characters AminoAcid.valueOf accepts; at least one must remain and match the amino-acid
		 * pattern. "1 MKV 60" becomes "MKV" and can be pasted, while empty or digits-only text
		 * cannot, and a locked wrapper never pastes.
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
				clipboardText = clipboardText.replaceAll("\\d", "");
				clipboardText = clipboardText.replaceAll("\\s", "");
				StringBuilder goodClipboardTextSB = new StringBuilder(clipboardText.length());
				for (int i = 0; i < clipboardText.length(); i++) {
					if (AminoAcid.valueOf(clipboardText.charAt(i)) != null) {
						goodClipboardTextSB.append(clipboardText.charAt(i));
					}
				}
				clipboardText = goodClipboardTextSB.toString();
				if (clipboardText.matches("[" + AminoAcid.getRegexes() + "]+")) {
					return true;
				}
				return false;
			}
			return false;
		}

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
		 * Joins the text of every range, strips '|' and whitespace, and puts the result on the
		 * requested clipboard as plain text; only the main and selection clipboards are accepted.
		 * Returns false for an empty result or when the clipboard cannot be set; other SWT errors
		 * are rethrown after the clipboard is released.
		 */
		boolean copySelection(int type) {
			if (canCopy()) {
				Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());
				if (type != DND.CLIPBOARD && type != DND.SELECTION_CLIPBOARD) {
					clipboard.dispose();
					return false;
				}
				try {
					StringBuilder selectionSB = new StringBuilder();
					for (Point range : selectionMultirange) {
						selectionSB.append(sequenceStyledText.getTextRange(range.x, range.y));
					}
					String text = selectionSB.toString();
					text = text.replaceAll("\\|", "");
					text = text.replaceAll("\\s", "");
					if (text.length() > 0) {
						TextTransfer plainTextTransfer = TextTransfer.getInstance();
						Object[] data = new Object[] { text };
						Transfer[] types = new Transfer[] { plainTextTransfer };
						clipboard.setContents(data, types, type);
						clipboard.dispose();
						return true;
					}
				} catch (SWTError error) {
					if (error.code != DND.ERROR_CANNOT_SET_CLIPBOARD) {
						clipboard.dispose();
						throw error;
					}
				}
				clipboard.dispose();
				return false;
			}
			return false;
		}

		public void cut() {
			if (canCut()) {
				cutSelection(DND.CLIPBOARD);
			}
		}

		public void cut(int clipboardType) {
			if (canCut()) {
				cutSelection(clipboardType);
			}
		}

		/**
		 * The selection is deleted only after the copy succeeded, so a failed clipboard write
		 * leaves the sequence untouched.
		 */
		boolean cutSelection(int type) {
			if (canCut()) {
				if (copySelection(type)) {
					deleteSelection();
					selectionMultirange.reset();
					sequenceStyledText.redraw();
					return true;
				}
				return false;
			}
			return false;
		}

		/**
		 * Removes the selected residues (the selection's end offset is exclusive), via a clone, so
		 * the change can be undone; the caret is placed only when residues remain.
		 */
		public void deleteSelection() {
			if (!locked && selectionMultirange.getTotalLength() > 0) {
				int lineIndex = sequenceView.lineAtOffset(selectionMultirange.getStart());
				if (sequenceView.isProteinLine(lineIndex)) {
					int selectionStartOffset = selectionMultirange.getStart();
					int selectionEndOffset = selectionMultirange.getEnd();
					int startPosition = sequenceView.positionInProteinAtOffset(selectionStartOffset);
					int endPosition = sequenceView.positionInProteinAtOffset(selectionEndOffset);
					try {
						ProteinSequence newSequence = (ProteinSequence) ((BioSequence) ps.clone())
								.removeRange(startPosition, endPosition);
						setHasUnsavedChanges(setSequence(newSequence, true));
						adjustMargins();
						resetViewText(true);
						if (ps.getLength() > 0) {
							sequenceStyledText.setCaretOffset(sequenceView.offsetInProteinAtPosition(startPosition));
							sequenceStyledText.showSelection();
						}
					} catch (CloneNotSupportedException exception) {
						exception.printStackTrace();
					}
				}
			}
		}

		/**
		 * Pastes at the caret's residue position, or at position 0 when the sequence is empty.
		 * Here the text loses only digits and whitespace before it reaches the ProteinSequence
		 * constructor, and any exception ends the paste silently. Filling an empty sequence also
		 * sets locked without changing the caret.
		 */
		public void paste() {
			if (canPaste()) {
				Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());
				TextTransfer plainTextTransfer = TextTransfer.getInstance();
				String text = (String) clipboard.getContents(plainTextTransfer, DND.CLIPBOARD);
				text = text.replaceAll("\\d", "");
				text = text.replaceAll("\\s", "");
				try {
					int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());
					ProteinSequence insertionSequence = new ProteinSequence("", PeptideSequenceDirectionality.N_C, text);
					if (ps.getLength() == 0 && insertionSequence != null && insertionSequence.getLength() > 0) {
						ProteinSequence newSequence = (ProteinSequence) ((ProteinSequence) ps.clone())
								.add(0, insertionSequence);
						setHasUnsavedChanges(setSequence(newSequence, true));
						adjustMargins();
						resetViewText(true);
						locked = true;
						clipboard.dispose();
						return;
					} else if (sequenceView.isProteinLine(lineIndex) && insertionSequence != null
							&& insertionSequence.getLength() > 0) {
						int position = sequenceView.positionInProteinAtOffset(sequenceStyledText.getCaretOffset());
						ProteinSequence newSequence = (ProteinSequence) ((ProteinSequence) ps.clone()).add(position,
								insertionSequence);
						setHasUnsavedChanges(setSequence(newSequence, true));
						adjustMargins();
						resetViewText(true);
						clipboard.dispose();
						return;
					}
				} catch (Exception e) {
					return;
				}
			}
		}

		public void setChanged(boolean changed) {
			setHasUnsavedChanges(changed);
		}

		/**
		 * The range runs from the first annotation to the last; a range stored right to left (x
		 * its last residue, y one before its first) selects residues y + 1 through x.
		 */
		public void select(List<Annotation> annotationList) {
			if (annotationList.get(0).getRange().x <= annotationList.get(annotationList.size() - 1).getRange().y) {
				selectProtein(annotationList.get(0).getRange().x,
						annotationList.get(annotationList.size() - 1).getRange().y);
			} else {
				selectProtein(annotationList.get(0).getRange().y + 1,
						annotationList.get(annotationList.size() - 1).getRange().x + 1);
			}
		}

		/**
		 * x is the first residue and y is one past the last, so the last highlighted offset is
		 * that of y - 1. Ranges follow the drag rule: the rest of the first line, each lineSkip-th
		 * line between, then the end line up to and including the last offset. When the start and
		 * end offsets coincide, as for a single residue, nothing is selected.
		 */
		private void selectProtein(int x, int y) {
			selectionMultirange.reset();
			sequenceStyledText.redraw();
			int startOffset = sequenceView.offsetInProteinAtPosition(x);
			int endOffset = sequenceView.offsetInProteinAtPosition(y - 1);
			int startLine = sequenceView.lineAtOffset(startOffset);
			int endLine = sequenceView.lineAtOffset(endOffset);
			if (startOffset < endOffset) {
				if (startLine != endLine) {
					selectionMultirange.add(startOffset,
							sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
					for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip()) {
						selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i),
								sequenceStyledText.getLine(i).length());
					}
					selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine),
							endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
				} else {
					selectionMultirange.add(startOffset, endOffset - startOffset + 1);
				}
				// Scroll up to the top or skip line above the selection start
				int topLine;
				for (topLine = startLine; !sequenceView.isTopLine(topLine)
						&& !sequenceView.isSkipLine(topLine); topLine--) {
				}
				sequenceStyledText.setTopIndex(topLine);
				sequenceStyledText.redraw();
			}
		}

		public boolean canRedo() {
			if (historyIndex < history.size() - 1) {
				return true;
			}
			return false;
		}

		public boolean canUndo() {
			if (historyIndex > 0) {
				return true;
			}
			return false;
		}

		/**
		 * Steps to the next recorded state; setSequence is called as non-undoable so the history
		 * stays as it is, and the text is rebuilt from the restored sequence. The unsaved-changes
		 * flag is not touched.
		 */
		public void redo() {
			if (canRedo()) {
				historyIndex++;
				setSequence(history.get(historyIndex), false);
				resetViewText(true);
			}
		}

		/**
		 * Mirror of redo, stepping back one recorded state.
		 */
		public void undo() {
			if (canUndo()) {
				historyIndex--;
				setSequence(history.get(historyIndex), false);
				resetViewText(true);
			}
		}

		public Multirange selectionMultirange() {
			return selectionMultirange;
		}

		public void redrawStyledText() {
			sequenceStyledText.redraw();
		}

		public void redrawStyledText(int x, int y, int width, int height, boolean all) {
			sequenceStyledText.redraw(x, y, width, height, all);
		}

		public void redrawRangeStyledText(int start, int length, boolean clearBackground) {
			sequenceStyledText.redrawRange(start, length, clearBackground);
		}

		/**
		 * Locking removes the caret and unlocking restores the saved default one; the outer
		 * switchLock also reports the new state to the editor.
		 */
		public void switchLock() {
			locked = !locked;
			if (!locked) {
				sequenceStyledText.setCaret(stdCaret);
			} else {
				sequenceStyledText.setCaret(null);
			}
		}
	}

	public ProteinSequenceStyledTextWrapper getStyledTextWrapper() {
		return sequenceStyledTextWrapper;
	}

	/**
	 * True when the composite reports an annotation set under this key for the sequence's name.
	 */
	@Override
	public boolean canShowAnnotaionSet(String keySet) {
		String seqName = ps.getSeqName();
		if (callbackComposite.isSeqHasAnnotation(seqName, keySet)) {
			return true;
		}
		return false;
	}

	@Override
	public void update() {
	}

	private boolean isHasUnsavedChanges() {
		return hasUnsavedChanges;
	}

	/**
	 * Each change of the flag is also pushed to the editor's modified state.
	 */
	private void setHasUnsavedChanges(boolean hasUnsavedChanges) {
		this.hasUnsavedChanges = hasUnsavedChanges;
		this.callbackComposite.getTimeEditor().setAsModified(hasUnsavedChanges);
	}
}
