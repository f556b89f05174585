/*
 * Builds an SWT form for splitting sequences with a CSV file of sequence names. The form has
 * fields for the CSV path, the rename column indices, the name column index, the separator, the
 * quote and delimiter characters, and a Single/Join output mode. When a file is passed in, it also
 * gets input and output path rows plus RUN and Close buttons. RUN reads the input path from
 * textInput and the output folder from textOutput, wraps the input in a one-element array, and
 * passes both to run(File[], File). That method stops early if validate() rejects the form. Close
 * hides the panel through the callback that setCallbackComposite() must have set beforehand.
 */
package com.calvetro.dbmanager.dialogs.searchandfilter;

import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The constructor builds the widgets in a fixed order on a three-column grid, so each row has to
 * fill three cells, either as label, field and button, or as cells that span columns.
 */
public class SplitBySequenceNamesFileCsvComposite extends Composite {
	private static final String TITLE = "Split using a sequence names CSV file";
	/**
	 * Holds the path of the CSV name file, which is typed in by hand or set by the selection
	 * listener below.
	 */
	private Text textInputCsvFile;
	private Text textRenameIndices;
	private Text textNameIndex;
	/**
	 * Keeps the file given to the constructor, which also sets the first text of textInput.
	 */
	private File fileInput;
	/**
	 * Exists only when the constructor got a non-null file; otherwise it stays null.
	 */
	private Text textInput;
	/**
	 * Also null unless a file was given, so run(File) can only be used in that case.
	 */
	private Text textOutput;
	/**
	 * Receives the Close action; it must be set before Close is pressed, or sashHide() throws a
	 * NullPointerException.
	 */
	private FastaFileFastaReaderTabComposite callbackComposite;

	public SplitBySequenceNamesFileCsvComposite(Composite parent, int style,
			File fileInput) {
		super(parent, style);
		this.fileInput = fileInput;
		// Three columns match the label, field and Browse button pattern used by the rows below.
		setLayout(new GridLayout(3, false));

		Label labelDesc = new Label(this, SWT.NONE);
		labelDesc
				.setText("Use an auxiliary plain text file containing one sequence name (full or partial) per line");
		labelDesc.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false, 3, 1));
		// Without an input file the path rows and the RUN/Close buttons are left out, and callers
		// must use run(File[], File) directly.
		if (fileInput != null) {
			Composite compositeOutput = new Composite(this, SWT.NONE);
			compositeOutput.setLayout(new GridLayout(3, false));
			Label label = new Label(compositeOutput, SWT.NONE);
			label.setText("Input file:");
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

			textInput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
			textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
					false));
			((GridData) textInput.getLayoutData()).widthHint = 300;
			if (fileInput != null) {
				textInput.setText(fileInput.getAbsolutePath());
				// Places the caret one character before the end, so the tail of a long path stays
				// in view in the single-line field.
				textInput.setSelection(fileInput.getAbsolutePath().length() - 1);
			}

			Button buttonInputBrowse = new Button(compositeOutput, SWT.PUSH);
			buttonInputBrowse.setText("Browse");
			buttonInputBrowse.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false));
			buttonInputBrowse.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					String res = null;
					DirectoryDialog dialog = new DirectoryDialog(getShell(),
							SWT.OPEN);
					// open() returns null on cancel, and the null check keeps the current path in
					// that case.
					res = dialog.open();
					if (res != null) {
						textInput.setText(res);
						textInput.setSelection(res.length() - 1);
					}
				}
			});

			Label labelOutputFolder = new Label(compositeOutput, SWT.NONE);
			labelOutputFolder.setText("Output folder: ");
			labelOutputFolder.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false));

			textOutput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
			textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
					false));
			((GridData) textOutput.getLayoutData()).widthHint = 300;

			Button buttonOutputBrowse = new Button(compositeOutput, SWT.PUSH);
			buttonOutputBrowse.setText("Browse");
			buttonOutputBrowse.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false));

			buttonOutputBrowse.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					// Both Browse buttons for paths use DirectoryDialog, so they return folder
					// paths rather than file paths.
					DirectoryDialog dialog = new DirectoryDialog(getShell(),
							SWT.SAVE);
					// The output dialog opens near the input; for example,
					// FilenameUtils.getPath("/data/seqs/a.fasta") gives "data/seqs/", because the
					// prefix and the file name are dropped.
					if (!textInput.getText().isEmpty()) {
						dialog.setFilterPath(FilenameUtils.getPath(textInput
								.getText()));
					}
					String res = dialog.open();
					if (res != null) {
						textOutput.setText(res);
						textOutput.setSelection(res.length() - 1);
					}

				}
			});

			// Spans all three columns of the outer grid and sits 20 pixels below the description.
			compositeOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					false, false, 3, 1));
			((GridData) compositeOutput.getLayoutData()).verticalIndent = 20;

		}

		Label label = new Label(this, SWT.NONE);
		label.setText("Input CSV file:");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		textInputCsvFile = new Text(this, SWT.BORDER | SWT.SINGLE);
		textInputCsvFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		textInputCsvFile.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				String res = dialog.open();
				if (res != null) {
					textInputCsvFile.setText(res);
					// Puts the caret after the last character, unlike the path fields, which use
					// length - 1.
					textInputCsvFile.setSelection(res.length());
				}
			}
		});

		Button buttonBrowse = new Button(this, SWT.PUSH);
		buttonBrowse.setText("Browse");
		buttonBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

			}
		});

		Label labelRenameIndices = new Label(this, SWT.NONE);
		labelRenameIndices.setText("Rename columns indices:");
		// Spans two columns so the label and the field fill the row without a button.
		textRenameIndices = new Text(this, SWT.BORDER | SWT.SINGLE);
		textRenameIndices.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 2, 1));

		Label labelNameIndex = new Label(this, SWT.NONE);
		labelNameIndex
				.setText("Sequence name index in CSV file (Starting at 0)");
		labelNameIndex.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false, 1, 1));
		// Only checked for being non-empty in validate(); the text is never parsed as a number
		// here.
		textNameIndex = new Text(this, SWT.BORDER | SWT.SINGLE);
		textNameIndex.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1));

		Label labelJoinSeparator = new Label(this, SWT.NONE);
		labelJoinSeparator
				.setText("Joined column separator (Optional. Default '|')");
		labelJoinSeparator.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));
		// The next three fields are held only in local variables, so their text cannot be read
		// outside the constructor.
		Text textJoinSeparator = new Text(this, SWT.BORDER | SWT.SINGLE);
		textJoinSeparator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false, 2, 1));

		Label labelQuoteChar = new Label(this, SWT.NONE);
		labelQuoteChar.setText("Quote char (Optional. Default '\"')");
		labelQuoteChar.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		Text textQuoteChar = new Text(this, SWT.BORDER | SWT.SINGLE);
		textQuoteChar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false, 2, 1));

		Label labelDelimiterChar = new Label(this, SWT.NONE);
		labelDelimiterChar.setText("Delimiter char (Optional. Default ';')");
		labelDelimiterChar.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));
		Text textDelimiterChar = new Text(this, SWT.BORDER | SWT.SINGLE);
		textDelimiterChar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false, 2, 1));

		Label labelOutputMode = new Label(this, SWT.NONE);
		labelOutputMode.setText("Output mode:");
		labelOutputMode.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));

		Composite compositeOutput = new Composite(this, SWT.NONE);
		compositeOutput.setLayout(new GridLayout(2, false));
		compositeOutput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		// Radio buttons that share a parent act as one group, so selecting Join clears Single;
		// Single is selected at start.
		Button buttonOutputSingle = new Button(compositeOutput, SWT.RADIO);
		buttonOutputSingle.setSelection(true);
		buttonOutputSingle.setText("Single");
		buttonOutputSingle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));

		Button buttonOutputJoin = new Button(compositeOutput, SWT.RADIO);
		buttonOutputJoin.setText("Join");
		buttonOutputJoin.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));

		// Buttons appear only when a file was given, the same condition that creates textInput and
		// textOutput, which RUN reads.
		if (fileInput != null) {
			Composite compositeButtons = new Composite(this, SWT.NONE);
			compositeButtons.setLayout(new GridLayout(2, false));

			Button buttonRun = new Button(compositeButtons, SWT.PUSH);
			buttonRun.setText("RUN");
			buttonRun.setLayoutData(new GridData(SWT.END, SWT.CENTER, true,
					false));
			((GridData) buttonRun.getLayoutData()).verticalIndent = 40;
			buttonRun.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// This runs on whatever path textInput shows, which starts as the file passed
					// to the constructor and changes after Browse. Changing the input field changes
					// what gets processed.
					run(new File(textInput.getText()));
				}
			});

			Button buttonClose = new Button(compositeButtons, SWT.PUSH);
			buttonClose.setText("Close");
			buttonClose.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true,
					false));
			((GridData) buttonClose.getLayoutData()).verticalIndent = 40;
			buttonClose.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Delegates hiding to the tab composite, which owns the sash that shows this
					// panel.
					callbackComposite.sashHide();
				}
			});

			compositeButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					true, false, 3, 1));
		}
	}

	public void setCallbackComposite(
			FastaFileFastaReaderTabComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
	}

	/**
	 * Checks the CSV path first, then the name index, and shows a warning only for the first empty
	 * field before returning false; nothing is trimmed, so a single space passes.
	 */
	private boolean validate() {
		if (textInputCsvFile.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE,
					"Split size must be a positive integer");
			return false;
		}

		if (textNameIndex.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE,
					"Invalid name column index");
			return false;
		}

		return true;
	}

	/**
	 * Wraps one input file in an array and takes the output folder from textOutput, which is null
	 * unless the constructor got a file.
	 */
	public void run(final File fileInput) {
		run(new File[] { fileInput }, new File(textOutput.getText()));
	}

	/**
	 * Reads widget text through validate(), so it must run on the SWT UI thread.
	 */
	public void run(final File[] fileInput, final File fileOutput) {
		if (!validate()) {
			return;
		}

	}
}
