/*
 * Shows sequences from the editor's sequence file in a read-only monospaced text view with a
 * Select all and Copy popup menu. Sequences are loaded either by name or by index range through
 * runnables run under a cancelable progress dialog, and their text is placed in the viewer. For
 * FASTA files the text is rewrapped by resizeText to fit the viewer width, both after loading by
 * name and on every resize. resizeText also stores charsPerLine, which highligtSequence uses to
 * turn sequence positions into text offsets, so highlighting depends on an earlier wrap.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbmanager.runnables.ShowSequencesByNameRunnable;
import com.calvetro.dbmanager.runnables.ShowSequencesRunnable;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class DBManagerShowSequenceComposite extends Composite {

	private DBManagerEditor fastaEditor;
	private StyledText textViewer;
	/**
	 * Number of characters that fit on one wrapped line, set by each resizeText call; stays 0
	 * until the first call.
	 */
	private int charsPerLine;
	/**
	 * Created on this composite's display and used by the Copy menu item to hold the selected
	 * text.
	 */
	private Clipboard clipboard;

	public DBManagerShowSequenceComposite(Composite parent, int style, DBManagerEditor fastaEditor) {
		super(parent, style);

		this.fastaEditor = fastaEditor;
		clipboard=new Clipboard(getDisplay());

		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		setLayout(layout);

		textViewer = new StyledText(this,
				SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		textViewer.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));

		addMenu();
		
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		layoutData.heightHint = 500;
		layoutData.widthHint = 800;
		textViewer.setLayoutData(layoutData);

		
		// When resizing show as much as possible for each line
		textViewer.addListener(SWT.Resize, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// readjust text size to dialog if we resize the dialog
				try {
					// Only FASTA text is rewrapped; an IOException from the file info is printed
					// and the text is left as it is.
					if (fastaEditor.getSequenceFileInfo().isFASTA()) {
						textViewer.setText(resizeText(textViewer.getText()));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		});

	}
	private void addMenu() {
		Menu menuPopup = new Menu(textViewer);
		MenuItem menuAll = new MenuItem(menuPopup, SWT.NONE);
		menuAll.setText("Select all");
		menuAll.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				textViewer.selectAll();
			}
			
		});

		MenuItem menuCopy = new MenuItem(menuPopup, SWT.NONE);
		menuCopy.setText("Copy");
		menuCopy.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				String selectedText = textViewer.getSelectionText();
				// Only TextTransfer is offered, so the clipboard holds the selection as plain
				// text.
				clipboard.setContents(new Object[] { selectedText }, new Transfer[] {TextTransfer.getInstance()});
			}
			
		});

		textViewer.setMenu(menuPopup);
	}
	private String resizeText(String text) {

		GC gc = new GC(textViewer);
		gc.setFont(textViewer.getFont());

		// The width of "M" in the viewer font serves as the width of every character, which holds
		// for the monospaced text font set in the constructor.
		int averageCharWidth = gc.stringExtent("M").x;
		gc.dispose();
		int viewerWidth = (textViewer.getSize()).x;
		// When the viewer has no width yet, an empty string is returned, so the caller sets the
		// viewer to empty text.
		if (viewerWidth == 0) return "";
		// how many characters can be shown per line keep 3 characters margin so that we
		// will have line breaks as soon as we exceed the viewer's width
		charsPerLine = viewerWidth / averageCharWidth;
		// Example: an 800 pixel wide viewer with 8 pixel characters gives 100, then 97 characters
		// per line.
		charsPerLine -= 3;

		
		StringBuilder builder = new StringBuilder();
		int textLen = text.length();
		int charCount = 0;
		char currChar;
		boolean readingSequence = false;
		// Trace with charsPerLine 4: ">s1\nACGTACGT\nACGT\n" becomes ">s1\nACGT\nACGT\nACGT".
		// Header characters are counted like sequence characters. Only the first line break after
		// a header is kept, and later breaks are dropped, so sequence lines join and are rewrapped
		// every charsPerLine characters.
		for (int i = 0; i < textLen; i++) {
			currChar = text.charAt(i);
			if (currChar == '>') {
				readingSequence = true;
				charCount = 0;
				// Separate sequences
				if (i!=0)
					builder.append("\n");
				builder.append(currChar);
			} else if (currChar == '\n' || currChar == '\r') { // If line break then continue the new line
				// The first break character ends the header, so in a "\r\n" pair only the '\r' is
				// kept and the following '\n' is dropped.
				if (readingSequence) {
					builder.append(currChar);
					charCount = 0;
					readingSequence = false;
				} 
			} else {
				if (charCount != 0 && charCount % charsPerLine == 0) {
					builder.append("\n");
				}
				charCount++;
				builder.append(currChar);
			}
		}

		return builder.toString();
	}

	public void showSequences(String[] sequenceNames) throws IOException {
		ShowSequencesByNameRunnable runnable = new ShowSequencesByNameRunnable(fastaEditor.getSequenceFileInfo(),
				new ArrayList<String>(Arrays.asList(sequenceNames)));

		try {
			// The runnable is forked and cancelable. The viewer is updated only after it returns
			// normally, and a cancel (InterruptedException) leaves the previous text in place.
			new ProgressMonitorDialog(getShell()).run(true, true, runnable);

			// should we resize text?
			if (fastaEditor.getSequenceFileInfo().isFASTA()) {
				textViewer.setText(resizeText(runnable.getSequences()));
			} else {
				textViewer.setText(runnable.getSequences());
			}
		} catch (InvocationTargetException e) {

			MessageDialog.openError(getShell(), "View sequences", e.getMessage());
			e.printStackTrace();

		} catch (InterruptedException e) {
		}
	}

	public void showSequences(int indexFrom, int indexTo) {

		try {
			// Here indexFrom must be at least 0 and indexTo at most sequence count minus 1.
			if (indexFrom < 0) {
				MessageDialog.openWarning(getShell(), "View sequences",
						"Invalid from sequence index. Must be equal or greater than 1.");
				return;
			}
		} catch (NumberFormatException ex) {
			MessageDialog.openWarning(getShell(), "View sequences", "Invalid from sequence index");
			return;
		}

		try {

			if (indexTo < indexFrom) {
				MessageDialog.openWarning(getShell(), "View sequences",
						"Invalid to sequence index. Cannot be lower than from index.");
				return;
			} else if (indexTo > fastaEditor.getSequenceFileInfo().getSequenceCount() - 1) {
				MessageDialog.openWarning(getShell(), "View sequences",
						"Invalid to sequence index. Cannot be greater than sequence count.");
				return;
			}
		} catch (NumberFormatException ex) {
			MessageDialog.openWarning(getShell(), "View sequences", "Invalid to sequence index");
			return;
		}

		// Get the sequences from DB and show in textfield
		ShowSequencesRunnable runnable = new ShowSequencesRunnable(fastaEditor.getSequenceFileInfo(), indexFrom,
				indexTo);

		try {
			new ProgressMonitorDialog(getShell()).run(true, true, runnable);

			// Text set here does not go through resizeText, so it keeps its own line breaks until
			// a resize rewraps it when it is FASTA.
			textViewer.setText(runnable.getSequences());
		} catch (InvocationTargetException e) {

			MessageDialog.openError(getShell(), "View sequences", e.getMessage());

		} catch (InterruptedException e) {
		}

	}

	public void highligtSequence(String sequenceName, int start, int end) {
		int sequenceNamelen = sequenceName.length() + 2; // add two characters, > char and line break
		// One line break is inserted per charsPerLine characters, so the offset grows by start /
		// charsPerLine. Example: name "s1" (offset 4), charsPerLine 97 and start 200 give 200 + 4
		// + 2 = 206. charsPerLine must be nonzero, which needs an earlier resizeText call.
		int addChars = start / charsPerLine;
		textViewer.setSelection(start + sequenceNamelen + addChars, end + sequenceNamelen + end / charsPerLine);
	}

}
