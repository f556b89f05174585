/*
 * Builds the form for splitting sequences into subsequences of a given length and starts the split
 * as a background job. The form has radio buttons for single-file or folder input, read-only input
 * and output paths filled by browse dialogs, an overwrite checkbox, and fields for sequence size
 * and optional padding. run() must call validate() first, because validate() stores the parsed
 * padding in a shared field and confirms the size text parses. run() then chooses the output
 * folder and schedules a SplitByGapJob over one file or every file from the folder. Run and Close
 * buttons appear only when the constructor is given a file.
 */
package com.calvetro.dbmanager.dialogs.searchandfilter;

import com.calvetro.dbeditor.jobs.SplitByGapJob;
import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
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

public class SplitSubsequenesOfSizeNComposite extends Composite
{
	private final static String	TITLE	= "Split sequences into subsequences";
	private Text				textSequenceLength;
	private Text				textPadding;
	private Button				buttonOutputMatching;
	private Text				textInput, textOutput;
	/**
	 * Set only through setCallbackComposite; the Close button calls sashHide() on it, so it must
	 * be set before Close can be pressed.
	 */
	private FastaFileFastaReaderTabComposite	callbackComposite;
	private Button buttonInputSingle;
	private Button buttonInputMulti;
	private Button	buttonOverwrite;
	private Button	buttonBrowseOutput;
	
	public SplitSubsequenesOfSizeNComposite(Composite parent, int style, File fileInput)
	{
		super(parent, style);
		// Three columns: the description and each group span all three, so they stack vertically.
		this.setLayout(new GridLayout(3, false));

		//Description
		Label labelDesc = new Label(this, SWT.WRAP);
		labelDesc.setText("Split sequences into subsequences of an approximate length trying \nto split at gap regions if present.");
		labelDesc.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
		((GridData)labelDesc.getLayoutData()).verticalIndent = 6;
		((GridData)labelDesc.getLayoutData()).horizontalIndent = 6;
		
		//Input source
		Composite compositeOutput = new Composite(this, SWT.NONE);
		// Inner grid of label, text field and browse button for the input and output rows.
		compositeOutput.setLayout(new GridLayout(3, false));
		compositeOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData)compositeOutput.getLayoutData()).verticalIndent=10;
		
		Group groupInput = new Group(compositeOutput, SWT.NONE);
		groupInput.setText("Input mode: ");
		groupInput.setLayout(new GridLayout(2,false));
		// Spanning all three inner columns puts the mode radios on their own row above the path
		// rows.
		groupInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,3,1));
		
		buttonInputSingle = new Button(groupInput, SWT.RADIO);
		buttonInputSingle.setText("Single file");
		// A null fileInput selects folder mode instead, so exactly one of the two radios starts
		// selected.
		buttonInputSingle.setSelection(fileInput!=null);
		buttonInputSingle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		buttonInputMulti = new Button(groupInput, SWT.RADIO);
		buttonInputMulti.setText("Folder with multiple files");
		buttonInputMulti.setSelection(fileInput==null);
		buttonInputMulti.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		Label labelInputSource = new Label(compositeOutput, SWT.NONE);
		labelInputSource.setText("Input source:");
		labelInputSource.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// Read-only, so its text comes only from the constructor or the browse dialog.
		textInput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		((GridData)textInput.getLayoutData()).widthHint = 300;
		if(fileInput!=null)
		{
			textInput.setText(fileInput.getAbsolutePath());
			// Places the caret just before the last character, which scrolls the end of a long
			// path into view.
			textInput.setSelection(fileInput.getAbsolutePath().length()-1);
		}

		Button buttonBrowseInput = new Button(compositeOutput, SWT.PUSH);
		buttonBrowseInput.setText("Browse");
		buttonBrowseInput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		buttonBrowseInput.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// The single-file radio state is passed along with the field to fill.
				DBManagerEditorUtils.browseFile(getShell(), textInput, buttonInputSingle.getSelection());
			}
		});

		Label labelOutputFolder = new Label(compositeOutput, SWT.NONE);
		labelOutputFolder.setText("Output folder: ");
		labelOutputFolder.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textOutput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData)textOutput.getLayoutData()).widthHint = 300;

		buttonBrowseOutput = new Button(compositeOutput, SWT.PUSH);
		buttonBrowseOutput.setText("Browse");
		buttonBrowseOutput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		buttonBrowseOutput.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				DBManagerEditorUtils.browseOutputFolder(getShell(), textOutput);
			}
		});
		
		// Empty cell under the label column, so the checkbox lines up under the path fields.
		Label labelSpacer = new Label(compositeOutput, SWT.NONE);
		labelSpacer.setText("");
		labelSpacer.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		buttonOverwrite = new Button(compositeOutput, SWT.CHECK);
		buttonOverwrite.setText("Overwrite original files");
		buttonOverwrite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		buttonOverwrite.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// With overwrite on, run() ignores the output field and writes to a temporary
				// folder, so the output controls are disabled.
				textOutput.setEnabled(!buttonOverwrite.getSelection());
				buttonBrowseOutput.setEnabled(!buttonOverwrite.getSelection());
			}	
		});

		//Parameters
		Group groupParameters = new Group(this, SWT.NONE);
		groupParameters.setText("Parameters:");
		groupParameters.setLayout(new GridLayout(2,false));
		groupParameters.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,3,1));
		
		Label labelSequenceSize = new Label(groupParameters, SWT.NONE);
		labelSequenceSize.setText("Sequence size:");
		labelSequenceSize.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		textSequenceLength = new Text(groupParameters, SWT.BORDER | SWT.SINGLE);
		textSequenceLength.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,2,1));
		((GridData)textSequenceLength.getLayoutData()).widthHint = 300;
		
		Label labelPadding = new Label(groupParameters, SWT.NONE);
		labelPadding.setText("Padding (Optional):");
		labelPadding.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		textPadding = new Text(groupParameters, SWT.BORDER | SWT.SINGLE);
		textPadding.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,2,1));
		((GridData)textPadding.getLayoutData()).widthHint = 300;

		//Output mode
		Group groupOutputMode = new Group(this, SWT.NONE);
		groupOutputMode.setText("Output mode:");
		groupOutputMode.setLayout(new GridLayout(1,false));
		groupOutputMode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,3,1));
		((GridData)groupOutputMode.getLayoutData()).verticalIndent=10;
		
		buttonOutputMatching = new Button(groupOutputMode, SWT.CHECK);
		buttonOutputMatching.setSelection(true);
		buttonOutputMatching.setText("Output matching sequences");
		buttonOutputMatching.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		// Without an input file, no buttons are built and the split starts only when a caller
		// invokes run().
		if(fileInput!=null)
		{
			Composite compositeButtons = new Composite(this, SWT.NONE);
			compositeButtons.setLayout(new GridLayout(2,false));
			
			Button buttonRun = new Button(compositeButtons, SWT.PUSH);
			buttonRun.setText("RUN");
			buttonRun.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
			((GridData)buttonRun.getLayoutData()).verticalIndent = 10;
			buttonRun.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					run();
				}
			});
			
			Button buttonClose = new Button(compositeButtons, SWT.PUSH);
			buttonClose.setText("Close");
			buttonClose.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
			((GridData)buttonClose.getLayoutData()).verticalIndent = 10;
			buttonClose.addSelectionListener(new SelectionAdapter()
			{
				@Override
				public void widgetSelected(SelectionEvent e)
				{
					callbackComposite.sashHide();
				}
			});

			compositeButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,3,1));
		}
	}

	public void setCallbackComposite(FastaFileFastaReaderTabComposite callbackComposite)
	{
		this.callbackComposite = callbackComposite;
	}

	/**
	 * Written by validate() and read by run(); zero means no padding was entered.
	 */
	int padding = 0;
	/**
	 * Checks that the size parses as an int of at least 1, and that the padding is either empty or
	 * an int of at least 1. On the first failure it shows a warning and returns false. For
	 * example, a size of "0" or "abc" is rejected, and an empty padding gives 0.
	 */
	private boolean validate()
	{
		try
		{
			int value = Integer.parseInt(textSequenceLength.getText());
			if(value<1)
			{
				MessageDialog.openWarning(this.getShell(), TITLE, "Split size must be a positive integer");
				return false;
			}
		} 
		catch(Exception ex)	
		{
			MessageDialog.openWarning(this.getShell(), TITLE, "Split size must be a positive integer");
			return false;
		}

		// Reset on every call so a padding from an earlier run does not carry over once the field
		// is cleared.
		padding = 0;
		if(!textPadding.getText().isEmpty())
		{
			try
			{
				int value = Integer.parseInt(textPadding.getText());
				if(value<1)
				{
					MessageDialog.openWarning(this.getShell(), TITLE, "Padding size must be a positive integer");
					return false;
				}
				else
				{
					padding = value;
				}
			} 
			catch(Exception ex)	
			{
				MessageDialog.openWarning(this.getShell(), TITLE, "Padding size must be a positive integer");
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Returns without doing anything if validation fails; otherwise it schedules the job and
	 * returns without waiting for the job to finish.
	 */
	public void run()
	{
		if(!validate())
			return;
		
		File fileOutput = null;
		if(buttonOverwrite.getSelection())
		{
			// In overwrite mode the output is a new directory in the system temp folder, named by
			// System.nanoTime(), and the job receives the overwrite flag.
			String dirName = System.getProperty("java.io.tmpdir");
			fileOutput = new File(dirName+"/"+Long.toString(System.nanoTime()));
			fileOutput.mkdir();
		}
		else
		{
			fileOutput = new File(textOutput.getText());
		}
		
		SplitByGapJob job;
		//Perform operation in batch mode
		if(buttonInputMulti.getSelection())
		{
			File[] files = DBManagerEditorUtils.getFilesFromFolder(textInput.getText());
			// This parse cannot throw here, because validate() has already accepted the same text.
			job = new SplitByGapJob(files, Integer.parseInt(textSequenceLength.getText()), padding, fileOutput, buttonOverwrite.getSelection());
			// Marks the job as user-initiated, so the Eclipse job framework may show it in a
			// progress dialog.
			job.setUser(true);
			job.schedule();
		}

		//Perform operation on single file
		else
		{
			File fileInput = new File(textInput.getText());
			// The single file is wrapped in a one-element array so both modes use the same job
			// constructor.
			job = new SplitByGapJob(new File[]{fileInput}, Integer.parseInt(textSequenceLength.getText()), padding, fileOutput, buttonOverwrite.getSelection());
			job.setUser(true);
			job.schedule();
		}
	}

	public boolean isReplaceOriginals()
	{
		return buttonOverwrite.getSelection();
	}
}
