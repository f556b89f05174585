/*
 * Lets the user pick a 1-based range of sequences from the editor's sequence file, load it into a
 * read-only text view, and export the same range to a file. The Load and Export buttons both read
 * the two text fields and check them the same way. They then run a ShowSequencesRunnable or a
 * SaveFileIntervalRunnable under a cancelable progress dialog, and a failure inside the runnable
 * is shown as an error message. The dialog is resizable and has a single Close button.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbmanager.runnables.SaveFileIntervalRunnable;
import com.calvetro.dbmanager.runnables.ShowSequencesRunnable;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DBManagerShowSequenceDialog extends Dialog {

	public static final String TITLE = "View sequences";

	private DBManagerEditor fastaEditor;

	/**
	 * Holds the 1-based start index, which must parse to an integer of at least 1.
	 */
	private Text textFrom;
	/**
	 * Holds the end index; leaving it empty means up to the last sequence.
	 */
	private Text textTo;
	private StyledText textViewer;

	public DBManagerShowSequenceDialog(Shell parentShell, DBManagerEditor fastaEditor) {
		super(parentShell);

		this.fastaEditor = fastaEditor;

	}

	@Override
	public void create() {
		super.create();

	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		compositeParent.setLayout(layout);

		Label label = new Label(compositeParent, SWT.NONE);
		label.setText("Select sequence range:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

		Label labelFrom = new Label(compositeParent, SWT.NONE);
		labelFrom.setText("From sequence index (starts at 1): ");
		textFrom = new Text(compositeParent, SWT.BORDER | SWT.SINGLE | SWT.RIGHT);
		textFrom.setText("1");
		// Puts the caret after the default text.
		textFrom.setSelection(textFrom.getText().length());
		textFrom.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));

		Label labelTo = new Label(compositeParent, SWT.NONE);
		labelTo.setText("To sequence index (leave empty to show until end): ");
		textTo = new Text(compositeParent, SWT.BORDER | SWT.SINGLE | SWT.RIGHT);
		// Prefilled with the sequence count, so the default range of 1 to count covers the whole
		// file.
		textTo.setText(String.valueOf(fastaEditor.getSequenceFileInfo().getSequenceCount()));
		textTo.setSelection(textTo.getText().length());
		textTo.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));

		Button buttonGet = new Button(compositeParent, SWT.PUSH);
		// The Load button sits on its own row spanning both columns, 20 pixels below the fields.
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true, 2, 1);
		layoutData.verticalIndent = 20;
		buttonGet.setLayoutData(layoutData);
		buttonGet.setText("Load sequences");
		buttonGet.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				getSequences();
			}

		});

		// Loaded text is set without rewrapping, so line folding is left to SWT.WRAP.
		textViewer = new StyledText(compositeParent,
				SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		textViewer.setFont(JFaceResources.getFont(JFaceResources.TEXT_FONT));
		GridData layoutData1 = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		layoutData1.heightHint = 300;
		layoutData1.widthHint = 1000;
		textViewer.setLayoutData(layoutData1);

		Button buttonDoExport = new Button(compositeParent, SWT.PUSH);
		GridData layoutData2 = new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true, 2, 1);
		layoutData2.verticalIndent = 20;
		buttonDoExport.setLayoutData(layoutData2);
		buttonDoExport.setText("Export selected sequences to a file");
		buttonDoExport.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				exportSequences();
			}
		});

		return compositeParent;
	}

	private void exportSequences() {

		int indexFrom = 1;
		// Starts as the sequence count and is kept when the to field is empty. Example with 50
		// sequences: from "10" and an empty to field export sequences 10 to 50. A to value of "60"
		// is rejected, and "abc" in either field shows the NumberFormatException warning.
		int indexTo = fastaEditor.getSequenceFileInfo().getSequenceCount();

		try {
			indexFrom = Integer.parseInt(textFrom.getText());
			if (indexFrom < 1) {
				MessageDialog.openWarning(getShell(), "Export sequences",
						"Invalid from sequence index. Must be equal or greater than 1.");
				return;
			}
		} catch (NumberFormatException ex) {
			MessageDialog.openWarning(getShell(), "Export sequences", "Invalid from sequence index");
			return;
		}

		try {
			if (!textTo.getText().isEmpty()) {
				indexTo = Integer.parseInt(textTo.getText());

				// Export accepts to == from, so a single sequence can be exported, as
				// getSequences allows.
				if (indexTo < indexFrom) {
					MessageDialog.openWarning(getShell(), "Export sequences",
							"Invalid to sequence index. Cannot be lower than from index.");
					return;
				} else if (indexTo > fastaEditor.getSequenceFileInfo().getSequenceCount()) {
					MessageDialog.openWarning(getShell(), "Export sequences",
							"Invalid to sequence index. Cannot be greater than sequence count.");
					return;
				}
			}
		} catch (NumberFormatException ex) {
			MessageDialog.openWarning(getShell(), "Export sequences", "Invalid to sequence index");
			return;
		}

		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);

		// Opens the save dialog in the folder of the editor's selected file.
		dialog.setFilterPath(fastaEditor.getSelectedFile().getParent());
		String path = dialog.open();

		// A null path means the save dialog was cancelled, so nothing is written.
		if (path != null) {
			// The source file and its file info are passed together with the checked range and the
			// target path chosen above.
			SaveFileIntervalRunnable runnable = new SaveFileIntervalRunnable(fastaEditor.getSelectedFile(),
					fastaEditor.getSequenceFileInfo(), new File(path), indexFrom, indexTo);

			try {
				// A cancel is swallowed with no message. A failure inside the runnable arrives as
				// an InvocationTargetException, and its message is shown.
				new ProgressMonitorDialog(getShell()).run(true, true, runnable);

			} catch (InvocationTargetException e) {

				MessageDialog.openError(getShell(), "Export sequences", e.getMessage());

			} catch (InterruptedException e) {
			}
		}

	}

	private void getSequences() {

		int indexFrom = 1;
		// Uses the same defaults and checks as exportSequences, with "View sequences" as the
		// warning title; to may equal from, which loads a single sequence.
		int indexTo = fastaEditor.getSequenceFileInfo().getSequenceCount();

		try {
			indexFrom = Integer.parseInt(textFrom.getText());
			if (indexFrom < 1) {
				MessageDialog.openWarning(getShell(), "View sequences",
						"Invalid from sequence index. Must be equal or greater than 1.");
				return;
			}
		} catch (NumberFormatException ex) {
			MessageDialog.openWarning(getShell(), "View sequences", "Invalid from sequence index");
			return;
		}

		try {
			if (!textTo.getText().isEmpty()) {
				indexTo = Integer.parseInt(textTo.getText());

				if (indexTo < indexFrom) {
					MessageDialog.openWarning(getShell(), "View sequences",
							"Invalid to sequence index. Cannot be lower than from index.");
					return;
				} else if (indexTo > fastaEditor.getSequenceFileInfo().getSequenceCount()) {
					MessageDialog.openWarning(getShell(), "View sequences",
							"Invalid to sequence index. Cannot be greater than sequence count.");
					return;
				}
			}
		} catch (NumberFormatException ex) {
			MessageDialog.openWarning(getShell(), "View sequences", "Invalid to sequence index");
			return;
		}
		
		// Get the sequences from DB and show in textfield
		ShowSequencesRunnable runnable = new ShowSequencesRunnable(fastaEditor.getSequenceFileInfo(), indexFrom,
				indexTo);

		try {
			// The viewer changes only after the runnable completes; on cancel or error the
			// previously loaded text stays.
			new ProgressMonitorDialog(getShell()).run(true, true, runnable);

			textViewer.setText(runnable.getSequences());

		} catch (InvocationTargetException e) {

			MessageDialog.openError(getShell(), "View sequences", e.getMessage());

		} catch (InterruptedException e) {
		}

	}

	@Override
	protected void okPressed() {

		super.okPressed();

	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Uses CANCEL_ID with the Close label, so the only button closes the dialog through the
		// cancel path and does not reach okPressed.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(TITLE); // title
		super.configureShell(newShell);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		return super.createButtonBar(parent);
	}

	@Override
	protected boolean isResizable() {
		// Lets the user enlarge the dialog; the text viewer takes the extra space because it grabs
		// space in both directions.
		return true;
	}
}
