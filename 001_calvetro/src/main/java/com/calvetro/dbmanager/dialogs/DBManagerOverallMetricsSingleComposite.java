/*
 * Collects an input source (one FASTA file or a folder of files) and an output folder, then runs
 * an OverallMetricsRunnable under a progress dialog. The constructor's file argument sets the
 * mode. With a file, the single-file radio is preselected, the path is filled in, and the
 * composite adds its own RUN and Close buttons. Close calls back into the
 * FastaFileFastaReaderTabComposite, so setCallbackComposite must be called first. With null, the
 * folder radio is selected, no buttons are built, and the hosting dialog calls run().
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.dbmanager.runnables.OverallMetricsRunnable;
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

public class DBManagerOverallMetricsSingleComposite extends Composite {
	public static final String TITLE = "Overall metrics";

	
	private Text textInput, textOutput;
	/**
	 * Used only by the Close button, which exists only when an input file was given; it must be
	 * set before Close is clicked.
	 */
	private FastaFileFastaReaderTabComposite callbackComposite;
	private Button buttonInputSingle, buttonInputMulti, buttonBrowseOutput;

	
	public DBManagerOverallMetricsSingleComposite(Composite parent, int style, File fileInput) 
	{
		super(parent, style);

		setLayout(new GridLayout(1, false));

		Label labelTitle = new Label(this, SWT.NONE);
		labelTitle.setText("Create an overall metrics report from a nucleotide sequence file in FASTA format");
		labelTitle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		Composite compositeOutput = new Composite(this, SWT.NONE);
		compositeOutput.setLayout(new GridLayout(3, false));
		compositeOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData)compositeOutput.getLayoutData()).verticalIndent = 10;

		Group groupInput = new Group(compositeOutput, SWT.NONE);
		groupInput.setText("Input mode: ");
		groupInput.setLayout(new GridLayout(2, false));
		groupInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		buttonInputSingle = new Button(groupInput, SWT.RADIO);
		buttonInputSingle.setText("Single file");
		// Exactly one of the two radios starts selected, decided by whether fileInput is null.
		buttonInputSingle.setSelection(fileInput != null);
		buttonInputSingle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		buttonInputMulti = new Button(groupInput, SWT.RADIO);
		buttonInputMulti.setText("Folder with multiple files");
		buttonInputMulti.setSelection(fileInput == null);
		buttonInputMulti.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		Label labelInput = new Label(compositeOutput, SWT.NONE);
		labelInput.setText("Input source:");
		labelInput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textInput = new Text(compositeOutput, SWT.BORDER|SWT.READ_ONLY|SWT.SINGLE);
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		((GridData)textInput.getLayoutData()).widthHint = 300;
		if (fileInput != null) {
			textInput.setText(fileInput.getAbsolutePath());
			// Puts the caret one before the end so the tail of a long path stays visible in the
			// 300-pixel field; for "/d/x.fa" (length 7) the caret goes to 6.
			textInput.setSelection(fileInput.getAbsolutePath().length()-1);
		}

		Button buttonBrowseInput = new Button(compositeOutput, SWT.PUSH);
		buttonBrowseInput.setText("Browse");
		buttonBrowseInput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));	
		buttonBrowseInput.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The mode is read at click time, and the field is not cleared if the radio is
				// changed afterwards, so the text may not match the current mode.
				DBManagerEditorUtils.browseFile(getShell(), textInput, buttonInputSingle.getSelection());
			}
		});
		
		Label labelOutput = new Label(compositeOutput, SWT.NONE);
		labelOutput.setText("Output folder: ");
		labelOutput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textOutput = new Text(compositeOutput, SWT.BORDER|SWT.READ_ONLY|SWT.SINGLE);
		textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData)textOutput.getLayoutData()).widthHint = 300;

		buttonBrowseOutput = new Button(compositeOutput, SWT.PUSH);
		buttonBrowseOutput.setText("Browse");
		buttonBrowseOutput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));		
		buttonBrowseOutput.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DBManagerEditorUtils.browseOutputFolder(getShell(), textOutput);
			}
		});
		

		// The composite only owns RUN/Close when embedded with a file; otherwise its host supplies
		// the trigger.
		if (fileInput != null) {
			Composite compositeButtons = new Composite(this, SWT.NONE);
			compositeButtons.setLayout(new GridLayout(2, false));
			
			Button buttonRun = new Button(compositeButtons, SWT.PUSH);
			buttonRun.setText("RUN");
			buttonRun.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
			((GridData)buttonRun.getLayoutData()).verticalIndent = 20;
			buttonRun.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					try {
						// Runs from the UI thread; the progress dialog forks the work and blocks
						// this handler until it ends.
						run();
					} catch (InvocationTargetException e1) {
						e1.printStackTrace();
						MessageDialog.openError(getShell(), TITLE, "The overall metrics report could not be created: " + e1.getCause());
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			});
			
			Button buttonClose = new Button(compositeButtons, SWT.PUSH);
			buttonClose.setText("Close");
			buttonClose.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
			((GridData)buttonClose.getLayoutData()).verticalIndent = 20;
			buttonClose.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					callbackComposite.sashHide();
				}
			});
			

			compositeButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		
	}

	public void setCallbackComposite(FastaFileFastaReaderTabComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
	}
	
	/**
	 * Checks the fields, then builds a runnable over a File array and runs it forked and
	 * cancelable. Runnable failures arrive wrapped in InvocationTargetException, and cancellation
	 * arrives as InterruptedException. A failed validation shows a warning and returns without
	 * throwing, so callers cannot tell it apart from success.
	 */
	public void run() throws InvocationTargetException, InterruptedException 
	{
		if (!validate()) {
			return;
		}
		
		
		// Folder mode expands the folder into its files; single mode wraps the one path in a
		// one-element array, so the runnable sees the same shape either way.
		if (buttonInputMulti.getSelection()) {

			OverallMetricsRunnable runnable = 
					new OverallMetricsRunnable(
							DBManagerEditorUtils.getFilesFromFolder(textInput.getText()), 
							new File(textOutput.getText()));

			ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
			dialog.run(true, true, runnable);
			
		} else {
			OverallMetricsRunnable runnable = 
					new OverallMetricsRunnable(
							new File[]{new File(textInput.getText())}, 
							new File(textOutput.getText()));

			ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
			dialog.run(true, true, runnable);
			
		}
	}
	
	/**
	 * Checks run in order and stop at the first failure, so an empty output is reported even when
	 * the input is also empty.
	 */
	private boolean validate()
	{
		if (textOutput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Output file is requried");
			return false;
		}
		
		if (textInput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Input file is requried");
			return false;
		}

		// A plain string comparison, so "/data" and "/data/" count as different and pass.
		if (textOutput.getText().equals(textInput.getText())) {
			MessageDialog.openWarning(getShell(), TITLE, "Output cannot be the input");
			return false;
		}

		return true;
	}

}
