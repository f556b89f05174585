/*
 * Builds an SWT form for sorting sequence files and runs the chosen sort when asked. The
 * constructor lays out the input mode, input path, output folder, an overwrite switch and the sort
 * mode, and adds listeners that keep dependent widgets enabled or cleared. When it is given a file
 * it starts in single-file mode and adds its own RUN and Close buttons. With a null file it starts
 * in folder mode and leaves it to a host dialog to call run. run checks the form with validate,
 * then calls sortAlpha or sortWithFile; each of these picks the output folder and runs a runnable
 * under a ProgressMonitorDialog.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.dbmanager.runnables.FileSortNaturalSequencesInfileRunnable;
import com.calvetro.dbmanager.runnables.FileSortWithFileSequencesInfileRunnable;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DBManagerSortComposite extends Composite {

	public static final String TITLE = "Sort sequences by name or using an auxiliary file";

	/**
	 * Read-only, so only the Browse buttons fill these paths; the strings are turned into File
	 * objects only when a sort starts.
	 */
	private Text				textInput;
	private Text				textOutput;

	/**
	 * Stays null until setCallbackComposite is called; only the Close button uses it.
	 */
	private FastaFileFastaReaderTabComposite	callbackComposite;

	private Button				buttonSortAlpha;
	private Button				buttonSortList;
	private Text				textFileOrder;
	/**
	 * This radio pair decides how browseFile is called and whether the sorts read a whole folder
	 * through getFilesFromFolder or wrap the single path in a one-element array.
	 */
	private Button				buttonInputSingle, buttonInputMulti;
	private Button				buttonOverwrite;
	private Button				buttonBrowseOutput;

	public DBManagerSortComposite(Composite parent, int style, File fileInput) {
		super(parent, style);

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 10;
		setLayout(layout);

		Label labelDesc = new Label(this, SWT.WRAP);
		labelDesc.setText(TITLE);

		Composite compositeOutput = new Composite(this, SWT.NONE);
		compositeOutput.setLayout(new GridLayout(3, false));
		compositeOutput.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));
		((GridData) compositeOutput.getLayoutData()).verticalIndent = 10;

		Group groupInput = new Group(compositeOutput, SWT.NONE);
		groupInput.setText("Input mode: ");
		groupInput.setLayout(new GridLayout(2, false));
		groupInput.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 3, 1));

		buttonInputSingle = new Button(groupInput, SWT.RADIO);
		buttonInputSingle.setText("Single file");
		// Exactly one of the two radios starts selected: single file when a file is given, folder
		// when fileInput is null.
		buttonInputSingle.setSelection(fileInput != null);
		buttonInputSingle.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

		buttonInputMulti = new Button(groupInput, SWT.RADIO);
		buttonInputMulti.setText("Folder with multiple files");
		buttonInputMulti.setSelection(fileInput == null);
		buttonInputMulti.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

		Label labelInputSource = new Label(compositeOutput, SWT.NONE);
		labelInputSource.setText("Input source:");
		labelInputSource.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

		textInput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textInput.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		((GridData) textInput.getLayoutData()).widthHint = 300;
		if (fileInput != null) {
			textInput.setText(fileInput.getAbsolutePath());
			// Moves the caret to just before the last character so the narrow field scrolls to the
			// end of a long path, e.g. for a 10-character path the caret goes to offset 9.
			textInput.setSelection(fileInput.getAbsolutePath().length() - 1);
		}
		
		Button buttonBrowseInput = new Button(compositeOutput, SWT.PUSH);
		buttonBrowseInput.setText("Browse");
		buttonBrowseInput.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		buttonBrowseInput.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The radio state is read at click time, so switching the mode after choosing a
				// path leaves textInput unchanged.
				DBManagerEditorUtils.browseFile(getShell(), textInput, buttonInputSingle.getSelection());
			}
		});

		Label labelOutputFolder = new Label(compositeOutput, SWT.NONE);
		labelOutputFolder.setText("Output folder: ");
		labelOutputFolder.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

		textOutput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textOutput.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));
		((GridData) textOutput.getLayoutData()).widthHint = 300;

		buttonBrowseOutput = new Button(compositeOutput, SWT.PUSH);
		buttonBrowseOutput.setText("Browse");
		buttonBrowseOutput.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		buttonBrowseOutput.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DBManagerEditorUtils.browseOutputFolder(getShell(), textOutput);
			}
		});

		Label labelSpacer = new Label(compositeOutput, SWT.NONE);
		labelSpacer.setText("");
		labelSpacer.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

		buttonOverwrite = new Button(compositeOutput, SWT.CHECK);
		buttonOverwrite.setText("Overwrite original files");
		buttonOverwrite.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));
		buttonOverwrite.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Overwriting needs no output folder, so the field and its Browse button are
				// disabled, and validate skips the empty-output check while the box is ticked; any
				// text already in the field stays.
				textOutput.setEnabled(!buttonOverwrite.getSelection());
				buttonBrowseOutput.setEnabled(!buttonOverwrite.getSelection());
			}
		});

		Group groupOptions = new Group(this, SWT.NONE);
		groupOptions.setText("Sort mode:");
		groupOptions.setLayout(new GridLayout(3, false));

		buttonSortAlpha = new Button(groupOptions, SWT.RADIO);
		buttonSortAlpha.setText("Alphanumeric");
		buttonSortAlpha.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 3, 1));
		// Alphanumeric starts selected, which is why the order-file Browse button below starts
		// disabled.
		buttonSortAlpha.setSelection(true);

		buttonSortList = new Button(groupOptions, SWT.RADIO);
		buttonSortList.setText("With file:");
		buttonSortList.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

		textFileOrder = new Text(groupOptions, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textFileOrder.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		Button buttonBrowseOrder = new Button(groupOptions, SWT.PUSH);
		buttonBrowseOrder.setText("Browse");
		buttonBrowseOrder.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));
		buttonBrowseOrder.setEnabled(false);
		buttonBrowseOrder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DBManagerEditorUtils.browseFile(getShell(), textFileOrder, true);
			}
		});

		// SWT also sends a selection event to the radio that loses its selection, so choosing
		// Alphanumeric reaches this listener with getSelection false; it clears the order path and
		// disables Browse so a stale order file is not kept.
		buttonSortList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (buttonSortList.getSelection()) {
					buttonBrowseOrder.setEnabled(true);
				} else {
					textFileOrder.setText("");
					buttonBrowseOrder.setEnabled(false);
				}
			}
		});

		// The empty label fills the first column so the hint lines up under the order-file field
		// and its Browse button.
		Label labelSpacerOptions = new Label(groupOptions, SWT.NONE);
		labelSpacerOptions.setText("");
		labelSpacerOptions.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false));

		Label labelHint = new Label(groupOptions, SWT.NONE);
		labelHint.setText("Use a plain text file containing one sequence name per line.");
		labelHint.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false, 2, 1));

		groupOptions.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		((GridData) groupOptions.getLayoutData()).verticalIndent = 20;
		
		// Only the single-file form gets RUN and Close; in folder mode the host supplies the
		// trigger, as DBManagerSortFolderDialog does in okPressed.
		if (fileInput != null) {
			Composite compositeButtons = new Composite(this, SWT.NONE);
			compositeButtons.setLayout(new GridLayout(2, false));

			Button buttonRun = new Button(compositeButtons, SWT.PUSH);
			buttonRun.setText("RUN");
			buttonRun.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
			((GridData) buttonRun.getLayoutData()).verticalIndent = 20;
			buttonRun.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) { run(); }
			});
			
			Button buttonClose = new Button(compositeButtons, SWT.PUSH);
			buttonClose.setText("Close");
			buttonClose.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
			((GridData) buttonClose.getLayoutData()).verticalIndent = 20;
			// Close dereferences callbackComposite, so setCallbackComposite has to have been
			// called before this button is pressed.
			buttonClose.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) { callbackComposite.sashHide(); }
			});
			
			compositeButtons.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
		}
	}
	
	/**
	 * Set this before the form is shown, because Close uses the field without a null check.
	 */
	public void setCallbackComposite(FastaFileFastaReaderTabComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
	}

	/**
	 * Validates the form, then runs the selected sort under a modal progress dialog. Failures
	 * inside the runnable are printed and shown in an error dialog, and a cancel is ignored, so the
	 * caller gets no result either way.
	 */
	public void run() {
		if (!validate())
			return;

		// Both radios are in one group and Alphanumeric starts selected, so the final else is
		// reached only if neither radio is selected.
		if (buttonSortAlpha.getSelection()) {
			try {
				sortAlpha();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				// getTargetException gives the exception thrown inside the runnable rather than
				// its wrapper, so the message names the real cause.
				MessageDialog.openError(getShell(), TITLE, "Error while sorting: " + e.getTargetException());
			} catch (InterruptedException e) {
			}
		} else {
			if (buttonSortList.getSelection()) {
				try {
					sortWithFile();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					MessageDialog.openError(getShell(), TITLE, "Error while sorting: " + e.getTargetException());
				} catch (InterruptedException e) {
				}
			} else
				MessageDialog.openError(getShell(), TITLE, "Invalid sort mode selected");
		}
	}

	private void sortAlpha() throws InvocationTargetException, InterruptedException {
		File fileOutput = null;
		// When overwriting, results go to a fresh temporary folder first
		if (buttonOverwrite.getSelection()) {
			// The folder is named after the current System.nanoTime value under java.io.tmpdir, so
			// repeated runs normally get separate folders.
			String dirName = System.getProperty("java.io.tmpdir");
			fileOutput = new File(dirName + "/" + Long.toString(System.nanoTime()));
			fileOutput.mkdir();
		} else 
			fileOutput = new File(textOutput.getText());
		
		// Folder mode passes the array from getFilesFromFolder; single mode wraps the one input
		// path in a one-element array, so the same runnable handles both cases.
		if (buttonInputMulti.getSelection()) {
			FileSortNaturalSequencesInfileRunnable runnable = new FileSortNaturalSequencesInfileRunnable(
					DBManagerEditorUtils.getFilesFromFolder(textInput.getText()), fileOutput, buttonOverwrite.getSelection());
			ProgressMonitorDialog pm = new ProgressMonitorDialog(getShell());
			// fork=true runs the work off the UI thread and cancelable=true adds a Cancel button.
			// The call still returns only when the work ends, and it rethrows failures as
			// InvocationTargetException.
			pm.run(true, true, runnable);
		} else {
			FileSortNaturalSequencesInfileRunnable runnable = new FileSortNaturalSequencesInfileRunnable(
					new File[] { new File(textInput.getText())}, fileOutput, buttonOverwrite.getSelection());
			ProgressMonitorDialog pm = new ProgressMonitorDialog(getShell());
			pm.run(true, true, runnable);
		}
	}
	
	/**
	 * Same flow as sortAlpha, with the order file as an extra argument. The order file is
	 * checked for emptiness in validate before this runs.
	 */
	private void sortWithFile() throws InvocationTargetException, InterruptedException {
		File fileOutput = null;
		// The output folder is chosen as in sortAlpha: a new folder named by nanoTime under
		// java.io.tmpdir when overwriting, otherwise the chosen output folder.
		if (buttonOverwrite.getSelection()) {
			String dirName = System.getProperty("java.io.tmpdir");
			fileOutput = new File(dirName + "/" + Long.toString(System.nanoTime()));
			fileOutput.mkdir();
		} else 
			fileOutput = new File(textOutput.getText());
		
		if (buttonInputMulti.getSelection()) {
			// The order file is read from textFileOrder and passed after the input files and
			// before the output folder.
			FileSortWithFileSequencesInfileRunnable runnable = new FileSortWithFileSequencesInfileRunnable(
					DBManagerEditorUtils.getFilesFromFolder(textInput.getText()), new File(textFileOrder.getText()), 
					fileOutput, buttonOverwrite.getSelection());
			ProgressMonitorDialog pm = new ProgressMonitorDialog(getShell());
			pm.run(true, true, runnable);
		} else {
			FileSortWithFileSequencesInfileRunnable runnable = new FileSortWithFileSequencesInfileRunnable(
					new File[] { new File(textInput.getText())}, new File(textFileOrder.getText()), 
					fileOutput, buttonOverwrite.getSelection());
			ProgressMonitorDialog pm = new ProgressMonitorDialog(getShell());
			pm.run(true, true, runnable);
		}
	}

	/**
	 * The checks run in order and stop at the first failure with one warning, e.g. an empty input
	 * is reported even when the output is also empty.
	 */
	private boolean validate() {
		if (textInput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Input is empty");
			return false;
		}
		// An output folder is required only when the original files are not being overwritten.
		if (!buttonOverwrite.getSelection() && textOutput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Output is empty");
			return false;
		}
		// An order file is required only in file-ordered mode.
		if (buttonSortList.getSelection() && textFileOrder.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Order file is empty");
			return false;
		}
		// Compares the raw path strings ignoring case, e.g. C:\data and c:\DATA count as equal.
		// With overwrite ticked the output text may be empty, and that never equals the non-empty
		// input checked above.
		if (textInput.getText().equalsIgnoreCase(textOutput.getText())) {
			MessageDialog.openWarning(getShell(), TITLE, "Input and output files cannot be the same");
			return false;
		}
		return true;
	}
}
