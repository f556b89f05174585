/*
 * Builds an SWT panel that gathers options for picking sequences by name out of one file or every
 * file in a folder, then runs the search as a background job. The constructor lays out the
 * widgets, and the run steps read their state only when the job starts. The RUN button calls
 * run(), which checks the output folder and builds the input file array. It then calls run(File[],
 * File), which validates the options, may send output to a new temp folder, collects the terms and
 * hands them to a SearchSequencesByTermsRunnable under a progress dialog. The Close button uses
 * the composite given to setCallbackComposite, so that setter must be called before Close is
 * pressed.
 */
package com.calvetro.dbmanager.dialogs.searchandfilter;

import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.dbmanager.runnables.SearchSequencesByTermsRunnable;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SplitBySequenceNamesComposite extends Composite {
	
	private Button buttonOptionCsv;
	private Button buttonOptionText;
	private Text textCsvFile;
	private Text textTerms;
	private Button buttonOutputMatching;
	private Button buttonOutputNonMatching;
	private Button buttonMatchExact;
	private Button buttonMatchPartial;
	/**
	 * Stays null until setCallbackComposite is called; only the Close button handler reads it.
	 */
	private FastaFileFastaReaderTabComposite callbackComposite;
	private Text textInput;
	private Text textOutput;

	/**
	 * Used as the title of every warning and error dialog this panel opens.
	 */
	private final String TITLE = "Split by names";
	private Button buttonInputSingle;
	private Button buttonInputMulti;
	private Button buttonOverwrite;
	private Button buttonBrowseOutput;
	
	/**
	 * A non-null fileInput selects single-file mode, fills the input path and adds the RUN and
	 * Close buttons. A null fileInput selects folder mode and adds no buttons, so run() must then
	 * be called from outside.
	 */
	public SplitBySequenceNamesComposite(Composite parent, int style, File fileInput) {
		super(parent, style);
		this.setLayout(new GridLayout(3, false));
		
		// Description
		Label labelDesc = new Label(this, SWT.WRAP);
		labelDesc.setText("Select sequences form one or multiple files matching a list of terms.");
		labelDesc.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
		

		// Controls at top row: input source mode and input file(s)
		
		// Composite for input mode and single/multiple buttons
		Composite compositeOutput = new Composite(this, SWT.NONE);
		GridLayout layoutOutput = new GridLayout(3, false);
		compositeOutput.setLayout(layoutOutput);
		compositeOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData)compositeOutput.getLayoutData()).verticalIndent = 10;
		
			// Input mode (one or many files)
			Group groupInput = new Group(compositeOutput, SWT.NONE);
			groupInput.setText("Input mode: ");
			groupInput.setLayout(new GridLayout(2, false));
			groupInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
			
			// Single file mode
			buttonInputSingle = new Button(groupInput, SWT.RADIO);
			buttonInputSingle.setText("Single file");
			// Exactly one of the two input-mode radios starts selected, depending on whether
			// fileInput is null.
			buttonInputSingle.setSelection(fileInput != null);
			buttonInputSingle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			
			// Multiple files mode
			buttonInputMulti = new Button(groupInput, SWT.RADIO);
			buttonInputMulti.setText("Folder with multiple files");
			buttonInputMulti.setSelection(fileInput == null);
			buttonInputMulti.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
			// Input source state label
			Label labelInputSource = new Label(compositeOutput, SWT.NONE);
			labelInputSource.setText("Input source:");
			labelInputSource.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			
			// Input source text
			textInput = new Text(compositeOutput, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
			textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			((GridData)textInput.getLayoutData()).widthHint = 300;
			if (fileInput != null) {
				textInput.setText(fileInput.getAbsolutePath());
				// Puts the caret one place before the end of the path; for "/a/b.fa" (length 7)
				// the caret sits at 6.
				textInput.setSelection(fileInput.getAbsolutePath().length() - 1);
			}
			
			// Button for browse input source
			Button buttonInputBrowse = new Button(compositeOutput, SWT.PUSH);
			buttonInputBrowse.setText("Browse");
			buttonInputBrowse.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			buttonInputBrowse.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Passes the single-file radio state as read at click time, so switching modes
					// changes what the next browse asks for.
					DBManagerEditorUtils.browseFile(SplitBySequenceNamesComposite.this.getShell(), textInput, buttonInputSingle.getSelection());
				};
			});
			
			// Label with output folder
			Label labelOutputFolder = new Label(compositeOutput, SWT.NONE);
			labelOutputFolder.setText("Output folder: ");
			labelOutputFolder.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			
			// Text for output folder
			textOutput = new Text(compositeOutput, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
			textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			((GridData)textOutput.getLayoutData()).widthHint = 300;
			
			// Button for browse output folder
			buttonBrowseOutput = new Button(compositeOutput, SWT.PUSH);
			buttonBrowseOutput.setText("Browse");
			buttonBrowseOutput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			buttonBrowseOutput.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					DBManagerEditorUtils.browseOutputFolder(SplitBySequenceNamesComposite.this.getShell(), textOutput);
				};
			});
			
			//  Spacer space for label and button
			Label labelSpacerOverwrite = new Label(compositeOutput, SWT.NONE);
			// Fills the first column of the three-column grid so the checkbox, spanning two
			// columns, lines up under the text fields.
			labelSpacerOverwrite.setText("");
			labelSpacerOverwrite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			
			// Replace original files
			buttonOverwrite = new Button(compositeOutput, SWT.CHECK);
			buttonOverwrite.setText("Overwrite original files");
			buttonOverwrite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
			buttonOverwrite.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// With overwrite checked the output folder is not used: run() skips its
					// empty-folder check and run(File[], File) swaps in a temp folder. These
					// controls are disabled to match.
					textOutput.setEnabled(!buttonOverwrite.getSelection());
					buttonBrowseOutput.setEnabled(!buttonOverwrite.getSelection());
				};
			});
		
		// First group with main options				
		Group groupSelection = new Group(this, SWT.NONE);
		groupSelection.setText("Selection mode:");
		GridLayout layoutSelection = new GridLayout(3, false);
		layoutSelection.marginHeight = 10;
		layoutSelection.marginWidth = 10;
		groupSelection.setLayout(layoutSelection);
		groupSelection.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		((GridData)groupSelection.getLayoutData()).verticalIndent = 20;
		
			// File option
			buttonOptionCsv = new Button(groupSelection, SWT.RADIO);
			buttonOptionCsv.setText("Text file:");
			buttonOptionCsv.setSelection(true);
			buttonOptionCsv.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			
			textCsvFile = new Text(groupSelection, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
			textCsvFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			
			Button buttonCsvBrowse = new Button(groupSelection, SWT.PUSH);
			buttonCsvBrowse.setText("Browse");
			buttonCsvBrowse.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			buttonCsvBrowse.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// open() returns null when the dialog is cancelled, so the field then keeps
					// its old value.
					FileDialog dialog  = new FileDialog(SplitBySequenceNamesComposite.this.getShell(), SWT.OPEN);
					String res = dialog.open();
					if (res != null) {
						textCsvFile.setText(res);
						textCsvFile.setSelection(res.length());
					}
				};
			});
			
			// Space for label and button
			Label labelSelection = new Label(groupSelection, SWT.NONE);
			labelSelection.setText("");
			labelSelection.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			
			// File format description
			labelSelection = new Label(groupSelection, SWT.NONE);
			labelSelection.setText("Plain text file. One sequence name per line.");
			labelSelection.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			
			buttonOptionText = new Button(groupSelection, SWT.RADIO);
			buttonOptionText.setText("Enter sequence names (One per line):");
			// Spans all three columns so the multi-line field below gets a full row of its own.
			buttonOptionText.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
			
			// Terms entered by user
			textTerms = new Text(groupSelection, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
			textTerms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
			((GridData)textTerms.getLayoutData()).heightHint = 100;
			((GridData)textTerms.getLayoutData()).horizontalIndent = 40;
			
		// matching mode
		Group groupMatching = new Group(this, SWT.NONE);
		groupMatching.setText("Matching mode:");
		GridLayout layoutMatching = new GridLayout(2, false);
		layoutMatching.marginHeight = 10;
		layoutMatching.marginWidth = 10;
		groupMatching.setLayout(layoutMatching);
		groupMatching.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
			// Exact match
			buttonMatchExact = new Button(groupMatching, SWT.RADIO);
			buttonMatchExact.setText("Exact");
			buttonMatchExact.setSelection(true);
			buttonMatchExact.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			
			// Partial match
			buttonMatchPartial = new Button(groupMatching, SWT.RADIO);
			buttonMatchPartial.setText("Partial");
			buttonMatchPartial.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			
		// Export mode	
		Group groupOutputMode = new Group(this, SWT.NONE);
		// One column, so the two output checkboxes stack vertically.
		GridLayout layoutOutput_1 = new GridLayout(1, false);
		layoutOutput_1.marginHeight = 10;
		layoutOutput_1.marginWidth = 10;
		groupOutputMode.setLayout(layoutOutput_1);
		groupOutputMode.setText("Output mode:");
		groupOutputMode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
			// Matching sequences
			buttonOutputMatching = new Button(groupOutputMode, SWT.CHECK);
			buttonOutputMatching.setText("Output matching sequences");
			buttonOutputMatching.setSelection(true);
			buttonOutputMatching.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			
			// Non matching sequences
			buttonOutputNonMatching = new Button(groupOutputMode, SWT.CHECK);
			buttonOutputNonMatching.setText("Output non matching sequences");
			buttonOutputNonMatching.setSelection(false);
			buttonOutputNonMatching.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
			
		// Run and close buttons, only when a single input file is given
		if (fileInput != null) {
			Composite compositeButtons = new Composite(this, SWT.NONE);
			compositeButtons.setLayout(new GridLayout(2, false));
			
			Button buttonRun = new Button(compositeButtons, SWT.PUSH);
			buttonRun.setText("RUN");
			buttonRun.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
			((GridData)buttonRun.getLayoutData()).verticalIndent = 10;
			buttonRun.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Errors thrown inside the runnable reach here wrapped in
					// InvocationTargetException and are shown to the user. A cancelled job
					// surfaces as InterruptedException, which gets no message.
					try {
						SplitBySequenceNamesComposite.this.run();
					}
					catch (InvocationTargetException ex) {
						MessageDialog.openError(SplitBySequenceNamesComposite.this.getShell(), TITLE, "Error found: " + ex.getMessage());
						ex.printStackTrace();
					}
					catch (InterruptedException ie) {}
				}
			});
			
			Button buttonClose = new Button(compositeButtons, SWT.PUSH);
			buttonClose.setText("Close");
			buttonClose.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
			((GridData)buttonClose.getLayoutData()).verticalIndent = 10;
			buttonClose.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					callbackComposite.sashHide(); 
				}
			});
			
			compositeButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
	}

	/**
	 * Checks the options in a fixed order and stops at the first failure, showing its warning and
	 * returning false. The radio checks can only fail if neither radio in a pair is selected. The
	 * text checks use isEmpty, so a field holding only spaces passes here and later gives an empty
	 * term list.
	 */
	private boolean validate() {
		if (!buttonOptionCsv.getSelection() && !buttonOptionText.getSelection()) {
			MessageDialog.openWarning(getShell(), TITLE, "Select one option at least");
			return false;
		}
		
		if (buttonOptionCsv.getSelection() && textCsvFile.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Names file cannot be empty");
			return false;
		}
		
		if (buttonOptionText.getSelection() && textTerms.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Term list cannot be empty");
			return false;
		}
		
		if (!buttonMatchExact.getSelection() && !buttonMatchPartial.getSelection()) {
			MessageDialog.openWarning(getShell(), TITLE, "Select one matching method at least");
			return false;
		}
		
		if (!buttonOutputMatching.getSelection() && !buttonOutputNonMatching.getSelection()) {
			MessageDialog.openWarning(getShell(), TITLE, "Select one output mode at least");
			return false;
		}
		
		// Check just one output selected if replacing original files
		if (buttonOverwrite.getSelection() &&
				buttonOutputMatching.getSelection() && buttonOutputNonMatching.getSelection()) {
			MessageDialog.openWarning(getShell(), TITLE, "Select just one output mode if replacing original files");
			return false;
		}
		
		return true;
	}

	public void setCallbackComposite(final FastaFileFastaReaderTabComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
	}
	
	/**
	 * The output-folder check lives here and not in validate(), so callers of run(File[], File)
	 * skip it. With overwrite checked an empty path is allowed, since run(File[], File) replaces
	 * it. Folder mode lists the folder's files through getFilesFromFolder; single mode wraps the
	 * one path in a one-element array.
	 */
	public void run() throws InvocationTargetException, InterruptedException {
		if (!buttonOverwrite.getSelection() && textOutput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Output folder cannot be empty");
			return;
		}
		
		// Multiple files
		if (buttonInputMulti.getSelection()) {
			File[] inputFiles = DBManagerEditorUtils.getFilesFromFolder(textInput.getText());
			run(inputFiles, new File(textOutput.getText()));
		}
		else {
			run(new File[] { new File(textInput.getText()) }, new File(textOutput.getText()));
		}
	}
	
	/**
	 * Validates first, so nothing is created or started when an option is invalid. fileOutput is
	 * the folder the runnable writes into; with overwrite on, the argument is ignored.
	 */
	public void run(File[] inputFiles, File fileOutput) throws InvocationTargetException, InterruptedException {
		if (!validate()) return;

		if (buttonOverwrite.getSelection()) {
			// Builds a new folder under the JVM temp dir, named after System.nanoTime(); with
			// tmpdir "/tmp" and a nanoTime of 123456789 it is "/tmp/123456789". The runnable gets
			// this folder together with the overwrite flag.
			String tempDirName = System.getProperty("java.io.tmpdir");
			fileOutput = new File(tempDirName + "/" + Long.toString(System.nanoTime()));
			fileOutput.mkdir();
		}
		
		// getListTerms may return null if the names file cannot be read; the error is shown and
		// the job is not started.
		List<String> listTerms = getListTerms();
		if (listTerms == null) return;
		// Each option is read from its widget at this moment: the term list, the match mode, the
		// export mode and the overwrite flag.
		SearchSequencesByTermsRunnable runnable = new SearchSequencesByTermsRunnable(inputFiles, fileOutput, listTerms, getMatchMode(), getExportMode(), buttonOverwrite.getSelection());
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
		// fork=true runs the runnable outside the UI thread and cancelable=true shows a Cancel
		// button. The call returns once the runnable ends.
		dialog.run(true, true, runnable);
	}

	/**
	 * Returns null only when the names file cannot be read, after showing an error. Otherwise it
	 * returns a list, which may be empty if the source held only blank lines.
	 */
	private List<String> getListTerms() {
		List<String> listTerms = null;
		
		if (buttonOptionCsv.getSelection()) {
			try {
				listTerms = getTermsFromFile(new File(textCsvFile.getText()));
			} catch (IOException e) {
				MessageDialog.openError(getShell(), TITLE, "Error processing name file filter");
				e.printStackTrace();
			}
		}
		else {
			listTerms = getTermsFromTextarea();
		}
		
		return listTerms;
	}
	
	/**
	 * Exact is the default; Partial replaces it only when its radio is selected.
	 */
	private int getMatchMode() {
		int matchMode = SearchSequencesByTermsRunnable.MATCH_EXACT;

		if (buttonMatchPartial.getSelection()) {
			matchMode = SearchSequencesByTermsRunnable.MATCH_PARTIAL;
		}
		
		return matchMode;
	}

	/**
	 * Both checkboxes map to EXPORT_BOTH and matching alone to EXPORT_MATCHING. Anything else
	 * falls to EXPORT_NON_MATCHING, including neither box checked, which validate() rejects before
	 * this runs.
	 */
	private int getExportMode() {
		int exportMode = SearchSequencesByTermsRunnable.EXPORT_MATCHING;
		
		if (buttonOutputMatching.getSelection() && buttonOutputNonMatching.getSelection()) {
			exportMode = SearchSequencesByTermsRunnable.EXPORT_BOTH;
		}
		else if (buttonOutputMatching.getSelection()) {
			exportMode = SearchSequencesByTermsRunnable.EXPORT_MATCHING;
		}
		else {
			exportMode = SearchSequencesByTermsRunnable.EXPORT_NON_MATCHING;
		}
		
		return exportMode;
	}
	
	/**
	 * Reads the file line by line, trims each line and skips blank ones; duplicates are kept in
	 * file order. For example "  seq1 \n\nseq2" gives ["seq1", "seq2"]. A read failure throws
	 * IOException, which getListTerms turns into an error dialog.
	 */
	private List<String> getTermsFromFile(final File fileTerms) throws IOException {
		List<String> listTerms = new ArrayList<>();
		
		BufferedReader reader = new BufferedReader(new FileReader(fileTerms));
		String line;
		while ((line = reader.readLine()) != null) {
			if (!line.trim().isEmpty()) {
				listTerms.add(line.trim());
			}
		}
		reader.close();
		
		return listTerms;
	}

	private List<String> getTermsFromTextarea() {
		List<String> listTerms = new ArrayList<>();
		
		// The regex splits on both "\n" and "\r\n"; a lone "\r" is not a separator. String.split
		// drops trailing empty pieces, and the loop skips blank ones in between. For example
		// "a\r\n b \r\n\r\n" splits to ["a", " b "] and yields ["a", "b"].
		String[] arrayTerms = textTerms.getText().split("\r?\n");
		for (String term : arrayTerms) {
			if (!term.trim().isEmpty()) {
				listTerms.add(term.trim());
			}
		}
		
		return listTerms;
	}

	/**
	 * Reads the checkbox at call time, so the value follows the current UI state and not the state
	 * of the last run.
	 */
	public boolean isReplaceOriginals() {
		return buttonOverwrite.getSelection();
	}

}
