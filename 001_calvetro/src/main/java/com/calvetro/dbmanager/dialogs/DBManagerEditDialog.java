/*
 * Collects an old separator, an optional new separator, one-based column indices and two options,
 * then rebuilds sequence names by passing these to a file-editing runnable that runs under a
 * progress dialog. okPressed validates the text fields and turns the index list into zero-based
 * integers with parseColumnIndices. It then picks either the current editor's file or the file of
 * every opened editor. The dialog closes afterwards, even after an error or an interruption.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.dbmanager.runnables.FileEditSequencesInfileRunnable;
import com.calvetro.utils.SequenceFileInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DBManagerEditDialog extends Dialog {

	public static final String TITLE = "Edit sequences";

	/**
	 * Editor
	 */
	private DBManagerEditor fastaEditor;

	/**
	 * Widgets
	 */
	private Text textOldSeparator;
	private Text textNewSeparator;
	private Text textColumnIndices;
	private Button buttonAllDocuments;
	private Button buttonCreateCopies;

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 *            parent shell
	 * @param fastaEditor
	 *            editor
	 */
	public DBManagerEditDialog(Shell parentShell, DBManagerEditor fastaEditor) {
		super(parentShell);
		this.fastaEditor = fastaEditor;
	}

	@Override
	public void create() {
		super.create();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Container
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Three columns: each prompt label spans two of them and its text field takes the third,
		// while the help text, separators and check boxes span all three.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		compositeParent.setLayout(layout);

		// Information
		Label label = new Label(compositeParent, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, true, 3, 1));
		label.setText("This tool reformats all sequence names in a single step.\n\n"
				+ "Example:\n"
				+ "\t>Sequence_1|gb_accession|gi\n"
				+ "\tWhere current separator is '|' character.\n"
				+ "\tIf we choose columns 1 and 2 and set new separator '#'\n"
				+ "\tWe obtain:\n" + "\t>Sequence_1#gb_accession");

		// Line
		label = new Label(compositeParent, SWT.HORIZONTAL | SWT.SEPARATOR);
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true, 3, 1));

		// Old separator
		label = new Label(compositeParent, SWT.NONE);
		label.setText("Current separator char:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true, 2, 1));
		textOldSeparator = new Text(compositeParent, SWT.SINGLE | SWT.BORDER);

		// New separator
		label = new Label(compositeParent, SWT.NONE);
		label.setText("New separator char (optional):");
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true, 2, 1));
		textNewSeparator = new Text(compositeParent, SWT.SINGLE | SWT.BORDER);

		// Column indices
		label = new Label(compositeParent, SWT.NONE);
		label.setText("Comma-separated column indices (starts at 1):");
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true, 2, 1));
		textColumnIndices = new Text(compositeParent, SWT.SINGLE | SWT.BORDER);

		// Line
		label = new Label(compositeParent, SWT.HORIZONTAL | SWT.SEPARATOR);
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, true, 3, 1));

		// Apply for all documents
		buttonAllDocuments = new Button(compositeParent, SWT.CHECK);
		buttonAllDocuments.setText("Do in all opened documents");
		buttonAllDocuments.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true,
				true, 3, 1));

		// Save as new file
		buttonCreateCopies = new Button(compositeParent, SWT.CHECK);
		buttonCreateCopies.setText("Do not modify original file and "
				+ "create copies.");
		// Copies are the default, so the original files stay untouched unless the user clears this
		// box.
		buttonCreateCopies.setSelection(true);
		buttonCreateCopies.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true,
				true, 3, 1));

		return compositeParent;
	}

	@Override
	protected void okPressed() {
		// Only the old separator is required; an empty new separator is passed through to the
		// runnable as is.
		if (textOldSeparator.getText().isEmpty()) {
			MessageDialog.openInformation(getShell(), "Edit",
					"Separator cannot be null");
			return;
		}

		if (textColumnIndices.getText().isEmpty()) {
			MessageDialog.openInformation(getShell(), "Edit",
					"Must specify column indices");
			return;
		}

		List<Integer> listColumnIndices = parseColumnIndices(textColumnIndices
				.getText());
		// A non-empty field can still yield no indices, for example 'a,b', because parts that fail
		// to parse are dropped.
		if (listColumnIndices.size() == 0) {
			MessageDialog.openInformation(getShell(), "Edit",
					"Must specify column indices");
			return;
		}

		// Apply editor
		try {
			// Get file info objects
			List<SequenceFileInfo> listFileInfo = new ArrayList<SequenceFileInfo>();
			// With the box unchecked, the list holds just the single file of the editor this
			// dialog was opened for.
			if (buttonAllDocuments.getSelection()) {
				listFileInfo = DBManagerEditorUtils
						.getAllOpenedEditorSequenceFileInfo();
			} else {
				listFileInfo.add(fastaEditor.getSequenceFileInfo());
			}

			FileEditSequencesInfileRunnable runnable = new FileEditSequencesInfileRunnable(
					listFileInfo, textOldSeparator.getText(),
					textNewSeparator.getText(), listColumnIndices,
					buttonCreateCopies.getSelection());
			// fork=true runs the edit on a background thread, which is why every widget value is
			// read beforehand and handed to the runnable's constructor; cancelable=true gives the
			// progress dialog a Cancel button.
			new ProgressMonitorDialog(getShell()).run(true, true, runnable);
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), "Edit",
					"Error during operation: " + e.getMessage());
		} catch (InterruptedException e) {
			MessageDialog.openInformation(getShell(), "Edit",
					"Operation interrupted");
		}
		// Reached after success, error or interruption alike, so the dialog closes in every case
		// that gets past validation.
		super.okPressed();
	}

	/**
	 * Parses a comma-separated string list of column indices to list of
	 * integers
	 */
	private List<Integer> parseColumnIndices(String columnIndicesText) {
		List<Integer> listColumns = new ArrayList<Integer>();

		// Only the whole string is trimmed before splitting, so a part such as ' 2' in '1, 2'
		// fails to parse and is skipped like any other non-numeric part.
		String[] parts = columnIndicesText.trim().split(",");
		for (String part : parts) {
			try {
				// Converts the one-based input to a zero-based index, and each repeated index is
				// kept once: '1,2,2' yields [0, 1].
				int columnIndex = Integer.parseInt(part) - 1;
				if (!listColumns.contains(columnIndex)) {
					listColumns.add(columnIndex);
				}
			} catch (NumberFormatException nfe) {
				continue;
			}
		}
		return listColumns;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The OK button is labelled with the dialog title rather than a generic OK label.
		createButton(parent, OK, TITLE, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(TITLE);
		super.configureShell(newShell);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		return super.createButtonBar(parent);
	}

}
