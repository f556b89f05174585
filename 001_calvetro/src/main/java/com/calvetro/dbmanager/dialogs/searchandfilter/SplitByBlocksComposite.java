/*
 * Collects settings for splitting one file, or every file from a folder, into files of a fixed
 * number of sequences, then runs SplitByBlocksRunnable under a progress dialog. Input mode, input
 * path, output folder and the count are read from the widgets only when run() is called. The
 * constructor's fileInput sets the starting mode. With a file, single-file mode is preselected and
 * RUN and Close buttons are added; with null, folder mode is preselected, no buttons exist, and
 * run() must be called from outside.
 */
package com.calvetro.dbmanager.dialogs.searchandfilter;

import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.dbmanager.runnables.SplitByBlocksRunnable;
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

public class SplitByBlocksComposite extends Composite {

	private Text textSequencesPerFile;
	private Text textInput;
	private Text textOutput;
	/**
	 * Set only through setCallbackComposite; the Close button calls sashHide on it, so it must be
	 * set before Close can be clicked without a NullPointerException.
	 */
	private FastaFileFastaReaderTabComposite callbackComposite;
	/**
	 * Public, static and not final; used as the title of the validation warnings.
	 */
	public static String TITLE = "Split files";
	private Button buttonInputSingle;
	private Button buttonInputMulti;
	private Button buttonOverwrite;
	private Button buttonBrowseOutput;

	public SplitByBlocksComposite(Composite parent, int style, File fileInput) {
		super(parent, style);
		setLayout(new GridLayout(3, false));

		Label labelDesc = new Label(this, SWT.WRAP);
		labelDesc.setText("Split files into multiple files of fixed number of sequences.");
		labelDesc.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));

		Composite compositeOutput = new Composite(this, SWT.NONE);
		compositeOutput.setLayout(new GridLayout(3, false));
		compositeOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) compositeOutput.getLayoutData()).verticalIndent = 10;

		Group groupInput = new Group(compositeOutput, SWT.NONE);
		groupInput.setText("Input mode: ");
		groupInput.setLayout(new GridLayout(2, false));
		groupInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		buttonInputSingle = new Button(groupInput, SWT.RADIO);
		buttonInputSingle.setText("Single file");
		// Exactly one of the two radios starts selected, chosen by whether fileInput is null.
		buttonInputSingle.setSelection(fileInput != null);
		buttonInputSingle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		buttonInputMulti = new Button(groupInput, SWT.RADIO);
		buttonInputMulti.setText("Folder with multiple files");
		buttonInputMulti.setSelection(fileInput == null);
		buttonInputMulti.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		Label label = new Label(compositeOutput, SWT.NONE);
		label.setText("Input source:");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// Read-only, so the path can come only from fileInput or from the Browse button.
		textInput = new Text(compositeOutput, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		((GridData) textInput.getLayoutData()).widthHint = 300;
		if (fileInput != null) {
			textInput.setText(fileInput.getAbsolutePath());
			// Puts the caret just before the last character of the path, for example at 11 for a
			// 12-character path.
			textInput.setSelection(fileInput.getAbsolutePath().length() - 1);
		}

		Button button = new Button(compositeOutput, SWT.PUSH);
		button.setText("Browse");
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passes whether single-file mode is selected at the moment of the click, so
				// changing the mode changes what this Browse call is told.
				DBManagerEditorUtils.browseFile(getShell(), textInput, buttonInputSingle.getSelection());
			}

		});

		label = new Label(compositeOutput, SWT.NONE);
		label.setText("Output folder: ");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textOutput = new Text(compositeOutput, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) textOutput.getLayoutData()).widthHint = 300;

		buttonBrowseOutput = new Button(compositeOutput, SWT.PUSH);
		buttonBrowseOutput.setText("Browse");
		buttonBrowseOutput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		buttonBrowseOutput.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				DBManagerEditorUtils.browseOutputFolder(getShell(), textOutput);
			}
		});

		// The empty label fills the first grid column, so the checkbox, spanning the other two
		// columns, lines up under the text fields.
		label = new Label(compositeOutput, SWT.NONE);
		label.setText("");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		buttonOverwrite = new Button(compositeOutput, SWT.CHECK);
		buttonOverwrite.setText("Overwrite original files");
		buttonOverwrite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		buttonOverwrite.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checking the box disables the output field and its Browse button, and unchecking
				// enables them again; run() reads textOutput the same way in both states.
				textOutput.setEnabled(!buttonOverwrite.getSelection());
				buttonBrowseOutput.setEnabled(!buttonOverwrite.getSelection());
			}
		});

		Group group = new Group(this, SWT.NONE);
		group.setText("Parameters:");
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		((GridData) group.getLayoutData()).verticalIndent = 20;

		label = new Label(group, SWT.NONE);
		label.setText("Create files containing ");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textSequencesPerFile = new Text(group, SWT.SINGLE | SWT.BORDER);
		textSequencesPerFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		label = new Label(group, SWT.NONE);
		label.setText(" sequences per file.");
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		// RUN and Close exist only when a file was given; in folder mode the caller has to trigger
		// run() itself.
		if (fileInput != null) {
			Composite compositeButtons = new Composite(this, SWT.NONE);
			compositeButtons.setLayout(new GridLayout(2, false));

			Button buttonRun = new Button(compositeButtons, SWT.PUSH);
			buttonRun.setText("RUN");
			buttonRun.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
			((GridData) buttonRun.getLayoutData()).verticalIndent = 10;
			buttonRun.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					run();
				}
			});

			Button buttonClose = new Button(compositeButtons, SWT.PUSH);
			buttonClose.setText("Close");
			buttonClose.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
			((GridData) buttonClose.getLayoutData()).verticalIndent = 10;
			buttonClose.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					callbackComposite.sashHide();
				}
			});

			compositeButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		}
	}

	public void setCallbackComposite(FastaFileFastaReaderTabComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
	}

	/**
	 * Accepts only text that parses as an int of at least 1. '0' and '-4' fail the range check,
	 * while '', 'abc' and '3000000000' (beyond int range) throw NumberFormatException; both paths
	 * show the same warning and return false.
	 */
	private boolean validate() {
		try {
			int value = Integer.parseInt(textSequencesPerFile.getText());
			if (value >= 1) {
				return true;
			}
			MessageDialog.openWarning(getShell(), TITLE, "Split size must be a positive integer");
			return false;

		}
		catch (Exception ex) {
			MessageDialog.openWarning(getShell(), TITLE, "Split size must be a positive integer");
			return false;
		}
	}

	/**
	 * Validation runs first, so the second parseInt of the count below cannot fail, and any
	 * rejected input leaves run() before any work starts.
	 */
	public void run() {
		if (!validate())
			return;

		SplitByBlocksRunnable runnable;

		// Folder mode passes the array that getFilesFromFolder returns for the input path, while
		// single-file mode wraps the one path in a one-element array; both use the output folder
		// text and the validated count.
		if (buttonInputMulti.getSelection()) {
			runnable = new SplitByBlocksRunnable(DBManagerEditorUtils.getFilesFromFolder(textInput.getText()), new File(
					textOutput.getText()), Integer.parseInt(textSequencesPerFile.getText()));
		}
		else
			runnable = new SplitByBlocksRunnable(new File[] { new File(textInput.getText()) }, new File(
					textOutput.getText()), Integer.parseInt(textSequencesPerFile.getText()));
		try {
			// fork=true runs the runnable on a separate thread while the dialog shows progress,
			// and cancelable=true gives the dialog a Cancel button.
			new ProgressMonitorDialog(getShell()).run(true, true, runnable);
		}
		catch (InvocationTargetException e1) {
			// Failures inside the runnable arrive wrapped in InvocationTargetException; its
			// message is shown in an error dialog and its stack trace printed, while an
			// InterruptedException is caught and ignored.
			MessageDialog.openError(getShell(), "Split by sequence names", "Error found: " + e1.getMessage());
			e1.printStackTrace();
		}
		catch (InterruptedException e) {}
	}
}
