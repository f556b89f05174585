/*
 * Builds an SWT form for splitting FASTA sequence files by sequence length, then runs the split as
 * a SplitByLengthRunnable. The user picks a single file or a folder as input, an output folder or
 * in-place overwrite, a positive length, one comparison (equal, greater, lower) and which
 * sequences to write (matching, non-matching or both). run() first calls validate(), maps the
 * widget states to the runnable's mode constants and builds the input file list. It then executes
 * the runnable in a non-cancelable JFace progress dialog. When constructed with a file, the form
 * also shows its own Run and Close buttons; Close relies on the callback composite set through
 * setCallbackComposite.
 */
package com.calvetro.dbmanager.dialogs.searchandfilter;

import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.dbmanager.runnables.SplitByLengthRunnable;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import java.io.File;

public class SplitBySequenceLengthComposite extends org.eclipse.swt.widgets.Composite {
	/**
	 * Used as the title of every warning and error dialog this form opens.
	 */
	private static final String TITLE = "Split sequence files by length";
	/**
	 * Holds the raw length text, which validate() and run() parse with Integer.parseInt.
	 */
	private org.eclipse.swt.widgets.Text textSequenceLength;
	private org.eclipse.swt.widgets.Button buttonCompareEqual;
	private org.eclipse.swt.widgets.Button buttonCompareGreater;
	private org.eclipse.swt.widgets.Button buttonCompareLower;
	/**
	 * The two output check boxes may both be ticked; run() then chooses OUTPUT_MODE_BOTH.
	 */
	private org.eclipse.swt.widgets.Button buttonOutputMatching;
	private org.eclipse.swt.widgets.Button buttonOutputNonMatching;
	
	private org.eclipse.swt.widgets.Text textInput;
	private org.eclipse.swt.widgets.Text textOutput;
	
	/**
	 * Stays null until setCallbackComposite is called, and only the Close button's listener reads
	 * it.
	 */
	private com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite callbackComposite;
	private org.eclipse.swt.widgets.Button buttonInputSingle;
	private org.eclipse.swt.widgets.Button buttonInputMulti;
	/**
	 * When ticked, run() ignores textOutput and writes to a fresh temporary folder instead.
	 */
	private org.eclipse.swt.widgets.Button buttonOverwrite;
	private org.eclipse.swt.widgets.Button buttonBrowseOutput;

	public SplitBySequenceLengthComposite(org.eclipse.swt.widgets.Composite parent, 
			int style, 
			File fileInput) {
		super(parent, style);
		// Three columns: a label, a wide field and a button per row; later rows span all three
		// columns.
		setLayout(new org.eclipse.swt.layout.GridLayout(3, false));

		org.eclipse.swt.widgets.Label labelDesc = new org.eclipse.swt.widgets.Label(this, org.eclipse.swt.SWT.WRAP);
		labelDesc.setText("Split FASTA sequence files based on its sequences' lenghts");
		labelDesc.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.BEGINNING, org.eclipse.swt.SWT.CENTER, false, false, 3, 1));
		((org.eclipse.swt.layout.GridData) labelDesc.getLayoutData()).verticalIndent = 6;
		((org.eclipse.swt.layout.GridData) labelDesc.getLayoutData()).horizontalIndent = 6;
		
		org.eclipse.swt.widgets.Composite compositeOutput = new org.eclipse.swt.widgets.Composite(this, org.eclipse.swt.SWT.NONE);
		compositeOutput.setLayout(new org.eclipse.swt.layout.GridLayout(3, false));
		compositeOutput.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER, false, false));
		((org.eclipse.swt.layout.GridData) compositeOutput.getLayoutData()).verticalIndent = 10;
		
		org.eclipse.swt.widgets.Group groupInput = new org.eclipse.swt.widgets.Group(compositeOutput, org.eclipse.swt.SWT.NONE);
		groupInput.setText("Input mode: ");
		groupInput.setLayout(new org.eclipse.swt.layout.GridLayout(2, false));
		groupInput.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER, true, false, 3, 1));
		
		buttonInputSingle = new org.eclipse.swt.widgets.Button(groupInput, org.eclipse.swt.SWT.RADIO);
		buttonInputSingle.setText("Single file");
		// The initial input mode follows the constructor argument: a given file selects "Single
		// file", a null file selects the folder mode.
		buttonInputSingle.setSelection(fileInput != null);
		buttonInputSingle.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.BEGINNING, org.eclipse.swt.SWT.CENTER, false, false));
		
		buttonInputMulti = new org.eclipse.swt.widgets.Button(groupInput, org.eclipse.swt.SWT.RADIO);
		buttonInputMulti.setText("Folder with multiple files");
		buttonInputMulti.setSelection(fileInput == null);
		buttonInputMulti.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.BEGINNING, org.eclipse.swt.SWT.CENTER, false, false));
		
		org.eclipse.swt.widgets.Label label = new org.eclipse.swt.widgets.Label(compositeOutput, org.eclipse.swt.SWT.NONE);
		label.setText("Input source:");
		label.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.BEGINNING, org.eclipse.swt.SWT.CENTER, false, false));
		
		// Read-only, so the path can only be filled from the constructor argument or the Browse
		// dialog.
		textInput = new org.eclipse.swt.widgets.Text(compositeOutput, org.eclipse.swt.SWT.BORDER | org.eclipse.swt.SWT.READ_ONLY | org.eclipse.swt.SWT.SINGLE);
		textInput.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER, true, false));
		((org.eclipse.swt.layout.GridData) textInput.getLayoutData()).widthHint = 300;
		
		if (fileInput != null) {
			textInput.setText(fileInput.getAbsolutePath());
			// Text.setSelection(int) moves the caret to that index, so a long path scrolls to show
			// its end. For "/data/a.fa" (10 characters) the caret goes to index 9.
			textInput.setSelection(fileInput.getAbsolutePath().length() - 1);
		}
		
		org.eclipse.swt.widgets.Button button = new org.eclipse.swt.widgets.Button(compositeOutput, org.eclipse.swt.SWT.PUSH);
		button.setText("Browse");
		button.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.BEGINNING, org.eclipse.swt.SWT.CENTER, false, false));
		button.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// The radio state is read at click time, so the current single-file or folder
				// choice is passed on each time Browse is pressed.
				DBManagerEditorUtils.browseFile(
						getShell(), 
						textInput, 
						buttonInputSingle.getSelection());
			}
		});
		
		org.eclipse.swt.widgets.Label label1 = new org.eclipse.swt.widgets.Label(compositeOutput, org.eclipse.swt.SWT.NONE);
		label1.setText("Output folder: ");
		label1.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.BEGINNING, org.eclipse.swt.SWT.CENTER, false, false));
		
		textOutput = new org.eclipse.swt.widgets.Text(compositeOutput, org.eclipse.swt.SWT.BORDER | org.eclipse.swt.SWT.READ_ONLY | org.eclipse.swt.SWT.SINGLE);
		textOutput.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER, false, false));
		((org.eclipse.swt.layout.GridData) textOutput.getLayoutData()).widthHint = 300;
		
		buttonBrowseOutput = new org.eclipse.swt.widgets.Button(compositeOutput, org.eclipse.swt.SWT.PUSH);
		buttonBrowseOutput.setText("Browse");
		buttonBrowseOutput.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.BEGINNING, org.eclipse.swt.SWT.CENTER, false, false));
		buttonBrowseOutput.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				DBManagerEditorUtils.browseOutputFolder(getShell(), textOutput);
			}
		});
		
		// An empty label fills the first grid cell, so the overwrite check box lines up under the
		// text field in columns two and three.
		org.eclipse.swt.widgets.Label label2 = new org.eclipse.swt.widgets.Label(compositeOutput, org.eclipse.swt.SWT.NONE);
		label2.setText("");
		label2.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.BEGINNING, org.eclipse.swt.SWT.CENTER, false, false));
		
		buttonOverwrite = new org.eclipse.swt.widgets.Button(compositeOutput, org.eclipse.swt.SWT.CHECK);
		buttonOverwrite.setText("Overwrite original files");
		buttonOverwrite.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.BEGINNING, org.eclipse.swt.SWT.CENTER, false, false, 2, 1));
		// Ticking overwrite greys out the output folder and its Browse button, because run() does
		// not use them in that mode.
		buttonOverwrite.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				textOutput.setEnabled(!buttonOverwrite.getSelection());
				buttonBrowseOutput.setEnabled(!buttonOverwrite.getSelection());
			}
		});
		
		org.eclipse.swt.widgets.Group group = new org.eclipse.swt.widgets.Group(this, org.eclipse.swt.SWT.NONE);
		group.setText("Parameters:");
		group.setLayout(new org.eclipse.swt.layout.GridLayout(2, false));
		group.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER, true, false, 3, 1));
		
		org.eclipse.swt.widgets.Label label3 = new org.eclipse.swt.widgets.Label(group, org.eclipse.swt.SWT.NONE);
		label3.setText("Sequence length:");
		label3.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER, false, false));
		
		textSequenceLength = new org.eclipse.swt.widgets.Text(group, org.eclipse.swt.SWT.BORDER | org.eclipse.swt.SWT.SINGLE);
		textSequenceLength.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER, true, false));
		
		org.eclipse.swt.widgets.Group group1 = new org.eclipse.swt.widgets.Group(this, org.eclipse.swt.SWT.NONE);
		group1.setText("Comparison type:");
		// Inside one Group the three radio buttons act as a group, so selecting one clears the
		// others.
		org.eclipse.swt.layout.GridLayout layout = new org.eclipse.swt.layout.GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		group1.setLayout(layout);
		group1.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER, true, false, 3, 1));
		
		buttonCompareEqual = new org.eclipse.swt.widgets.Button(group1, org.eclipse.swt.SWT.RADIO);
		// Equal is preselected, so the "Invalid comparison type" check in validate() normally
		// passes.
		buttonCompareEqual.setSelection(true);
		buttonCompareEqual.setText("Equal to selected length");
		buttonCompareEqual.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.BEGINNING, org.eclipse.swt.SWT.CENTER, false, false));
		
		buttonCompareGreater = new org.eclipse.swt.widgets.Button(group1, org.eclipse.swt.SWT.RADIO);
		buttonCompareGreater.setText("Greater than selected length");
		buttonCompareGreater.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.BEGINNING, org.eclipse.swt.SWT.CENTER, false, false));
		
		buttonCompareLower = new org.eclipse.swt.widgets.Button(group1, org.eclipse.swt.SWT.RADIO);
		buttonCompareLower.setText("Lower than selected length");
		buttonCompareLower.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.BEGINNING, org.eclipse.swt.SWT.CENTER, false, false));
		
		org.eclipse.swt.widgets.Group group2 = new org.eclipse.swt.widgets.Group(this, org.eclipse.swt.SWT.NONE);
		group2.setText("Output mode:");
		org.eclipse.swt.layout.GridLayout layout1 = new org.eclipse.swt.layout.GridLayout(1, false);
		layout1.marginHeight = 10;
		layout1.marginWidth = 10;
		group2.setLayout(layout1);
		group2.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER, true, false, 3, 1));
		
		buttonOutputMatching = new org.eclipse.swt.widgets.Button(group2, org.eclipse.swt.SWT.CHECK);
		// Matching output is ticked by default, so the form starts with a valid output mode.
		buttonOutputMatching.setSelection(true);
		buttonOutputMatching.setText("Output matching sequences");
		buttonOutputMatching.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.BEGINNING, org.eclipse.swt.SWT.CENTER, false, false));
		
		buttonOutputNonMatching = new org.eclipse.swt.widgets.Button(group2, org.eclipse.swt.SWT.CHECK);
		buttonOutputNonMatching.setText("Output non-matching sequences");
		buttonOutputNonMatching.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.BEGINNING, org.eclipse.swt.SWT.CENTER, false, false));
		
		// The Run and Close row is only built when a file is supplied. Without it, the split is
		// started only through the public run() method.
		if (fileInput != null) {
			org.eclipse.swt.widgets.Composite compositeButtons = new org.eclipse.swt.widgets.Composite(this, org.eclipse.swt.SWT.NONE);
			compositeButtons.setLayout(new org.eclipse.swt.layout.GridLayout(2, false));
			
			org.eclipse.swt.widgets.Button buttonRun = new org.eclipse.swt.widgets.Button(compositeButtons, org.eclipse.swt.SWT.PUSH);
			buttonRun.setText("RUN");
			buttonRun.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.END, org.eclipse.swt.SWT.CENTER, true, false));
			((org.eclipse.swt.layout.GridData) buttonRun.getLayoutData()).verticalIndent = 10;
			buttonRun.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
				public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
					run();
				}
			});
			
			org.eclipse.swt.widgets.Button buttonClose = new org.eclipse.swt.widgets.Button(compositeButtons, org.eclipse.swt.SWT.PUSH);
			buttonClose.setText("Close");
			buttonClose.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.BEGINNING, org.eclipse.swt.SWT.CENTER, true, false));
			((org.eclipse.swt.layout.GridData) buttonClose.getLayoutData()).verticalIndent = 10;
			buttonClose.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
				public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
					// Fails with a NullPointerException if setCallbackComposite was never called
					// before Close is pressed.
					callbackComposite.sashHide();
				}
			});
			compositeButtons.setLayoutData(new org.eclipse.swt.layout.GridData(org.eclipse.swt.SWT.FILL, org.eclipse.swt.SWT.CENTER, true, false, 3, 1));
		}
	}
	
	/**
	 * Must be called before the user can press Close on a form built with a file.
	 */
	public void setCallbackComposite(FastaFileFastaReaderTabComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
	}
	
	/**
	 * Checks the form in a fixed order and stops at the first failure, after showing a warning
	 * dialog. It returns true only when all checks pass.
	 */
	private boolean validate() {
		try {
			// Any parse failure lands in the catch below, for example "", "abc", or "3000000000",
			// which is past the int range.
			int value = Integer.parseInt(textSequenceLength.getText());
			// Zero and negatives such as "0" or "-5" parse but are rejected, so the length is at
			// least 1.
			if (value < 1) {
				org.eclipse.jface.dialogs.MessageDialog.openWarning(
						getShell(), 
						TITLE, 
						"Sequence length must be a positive integer");
				return false;
			}
		} catch (Exception ex) {
			org.eclipse.jface.dialogs.MessageDialog.openWarning(
					getShell(), 
					TITLE, 
					"Sequence length must be a positive integer");
			return false;
		}
		
		if (!(buttonCompareEqual.getSelection() ||
				buttonCompareGreater.getSelection() ||
				buttonCompareLower.getSelection())) {
			org.eclipse.jface.dialogs.MessageDialog.openWarning(getShell(), TITLE, "Invalid comparison type");
			return false;
		}
		
		if (!(buttonOutputMatching.getSelection() || 
				buttonOutputNonMatching.getSelection())){
			org.eclipse.jface.dialogs.MessageDialog.openWarning(getShell(), TITLE, "Invalid output mode");
			return false;
		}
		
		// Overwrite together with both output kinds is refused, so in-place mode allows only
		// matching or only non-matching sequences.
		if (buttonOverwrite.getSelection() && 
				buttonOutputMatching.getSelection() && 
				buttonOutputNonMatching.getSelection()) {
			org.eclipse.jface.dialogs.MessageDialog.openWarning(getShell(), TITLE, "");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Does nothing if validate() fails. Otherwise it builds and runs one SplitByLengthRunnable
	 * synchronously.
	 */
	public void run() {
		if (!validate()) return;
		// Equal is the fallback; greater is tested before lower. Since the radios are exclusive,
		// only one branch applies.
		int compareMode = SplitByLengthRunnable.COMPARE_MODE_EQUAL;
		
		if (buttonCompareGreater.getSelection()) {
			compareMode = SplitByLengthRunnable.COMPARE_MODE_HIGHER;
		} else if (buttonCompareLower.getSelection()) {
			compareMode = SplitByLengthRunnable.COMPARE_MODE_LOWER;
		}
		
		int exportMode = SplitByLengthRunnable.OUTPUT_MODE_MATCHING;
		// Example: both boxes ticked gives BOTH; only non-matching gives NON_MATCHING. Any other
		// case gives MATCHING, which validate() limits to matching alone.
		if (buttonOutputMatching.getSelection() && buttonOutputNonMatching.getSelection()) {
			exportMode = SplitByLengthRunnable.OUTPUT_MODE_BOTH;
		} else if (buttonOutputNonMatching.getSelection()) {
			exportMode = SplitByLengthRunnable.OUTPUT_MODE_NON_MATCHING;
		} else {
			exportMode = SplitByLengthRunnable.OUTPUT_MODE_MATCHING;
		}
		
		File fileOutput;
		// In overwrite mode the output goes to a new folder under java.io.tmpdir, named by
		// System.nanoTime(). The overwrite flag itself is passed to the runnable as its last
		// argument.
		if (buttonOverwrite.getSelection()) {
			String dirName = System.getProperty("java.io.tmpdir");
			fileOutput = new File(dirName + "/" + Long.toString(System.nanoTime()));
			fileOutput.mkdir();
		} else {
			// The output path is taken as typed or browsed.
			fileOutput = new File(textOutput.getText());
		}
		
		SplitByLengthRunnable runnable;
		if (buttonInputMulti.getSelection()) {
			// Folder mode expands the input folder into its files through
			// DBManagerEditorUtils.getFilesFromFolder.
			runnable = new SplitByLengthRunnable(
					DBManagerEditorUtils.getFilesFromFolder(textInput.getText()), 
					fileOutput, 
					Integer.parseInt(textSequenceLength.getText()), 
					compareMode, 
					exportMode,
					buttonOverwrite.getSelection());
		} else {
			runnable = new SplitByLengthRunnable(
					new File[] {new File(textInput.getText())}, 
					fileOutput, 
					Integer.parseInt(textSequenceLength.getText()), 
					compareMode, 
					exportMode,
					buttonOverwrite.getSelection());
		}
		
		try {
			// The two false arguments (fork, cancelable) run the operation in the UI thread and
			// without a cancel button, so run() returns only after the split has finished.
			new org.eclipse.jface.dialogs.ProgressMonitorDialog(
					getShell()).run(false, false, runnable);
		} catch (java.lang.reflect.InvocationTargetException e) {
			// A failure thrown inside the runnable arrives wrapped in InvocationTargetException.
			// Its message is shown to the user and its stack trace printed.
			org.eclipse.jface.dialogs.MessageDialog.openError(
					getShell(), 
					TITLE, 
					"Error found:" + e.getMessage());
			e.printStackTrace();
		} catch (java.lang.InterruptedException e) {
		}
	}
	
	/**
	 * Reports the current state of the overwrite check box, so callers see whatever the user has
	 * ticked at the moment of the call.
	 */
	public boolean isReplaceOriginals() {
		return buttonOverwrite.getSelection();
	}
}
