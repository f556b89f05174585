/*
 * Builds a form that infers sequence sizes from either one sequence file or the files a helper
 * collects from a folder, and writes the results into a chosen output folder. The constructor's
 * fileInput sets the starting state. A non-null file preselects single mode, fills in the input
 * path and adds RUN and Close buttons. Null preselects folder mode and leaves running to a hosting
 * dialog that calls run. run checks both paths with validate, builds an InferSequenceSizesRunnable
 * over an array of files and runs it in a cancelable ProgressMonitorDialog, reporting completion
 * or failure in message boxes.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.dbmanager.runnables.InferSequenceSizesRunnable;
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

public class DBManagerInferSizesSingleComposite extends Composite {

	public static final String TITLE = "Infer sequence sizes";	
	
	/**
	 * Both path boxes are read-only, so their text is set only by the constructor or by the Browse
	 * handlers.
	 */
	private Text textInput;
	private Text textOutput;

	private DBManagerCompositeFormat compositeFormat;

	private boolean multifile = false;

	/**
	 * Set through setCallbackComposite; only the Close button's listener reads it.
	 */
	private FastaFileFastaReaderTabComposite callbackComposite;

	private Button buttonInputSingle;

	private Button buttonInputMulti;

	private Button buttonOverwrite;

	private Button buttonBrowseOutput;

	/**
	 * Create the composite
	 * 
	 * @param parent
	 * @param style
	 */
	public DBManagerInferSizesSingleComposite(Composite parent, int style,
			File fileInput) {
		super(parent, style);

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 10;

		setLayout(layout);
		
		Label labelTitle = new Label(this, SWT.NONE);
		labelTitle.setText(TITLE);
		labelTitle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));

		Composite compositeOutput = new Composite(this, SWT.NONE);
		compositeOutput.setLayout(new GridLayout(3, false));
		compositeOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));
		((GridData) compositeOutput.getLayoutData()).verticalIndent = 10;
		
		Group groupInput = new Group(compositeOutput, SWT.NONE);
		groupInput.setText("Input mode: ");
		groupInput.setLayout(new GridLayout(2, false));
		groupInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 1));
		
		buttonInputSingle = new Button(groupInput, SWT.RADIO);		
		buttonInputSingle.setText("Single file");
		// Exactly one radio starts selected: single when a file was given, folder otherwise.
		buttonInputSingle.setSelection(fileInput != null);
		buttonInputSingle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));
		
		buttonInputMulti = new Button(groupInput, SWT.RADIO);
		buttonInputMulti.setText("Folder with multiple files");
		buttonInputMulti.setSelection(fileInput == null);
		buttonInputMulti.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));
		
		Label label = new Label(compositeOutput, SWT.NONE);
		label.setText("Input source:");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textInput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		((GridData) textInput.getLayoutData()).widthHint = 300;
		if (fileInput != null) {
			textInput.setText(fileInput.getAbsolutePath());
			// Puts the caret at the length minus one, for example at 24 for a 25-character path,
			// so it sits toward the end of the path.
			textInput.setSelection(fileInput.getAbsolutePath().length() - 1);
		}

		Button button = new Button(compositeOutput, SWT.PUSH);
		button.setText("Browse");
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The radio state is read when Browse is clicked, so switching modes after
				// construction changes what the next browse call receives.
				DBManagerEditorUtils.browseFile(getShell(), textInput,
						buttonInputSingle.getSelection());
			}

		});

		
		Label label1 = new Label(compositeOutput, SWT.NONE);
		label1.setText("Output folder: ");
		label1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		textOutput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) textOutput.getLayoutData()).widthHint = 300;

		buttonBrowseOutput = new Button(compositeOutput, SWT.PUSH);
		buttonBrowseOutput.setText("Browse");
		
		buttonBrowseOutput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		buttonBrowseOutput.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// run later turns textOutput's text into the output File.
				DBManagerEditorUtils.browseOutputFolder(getShell(), textOutput);
			}


		});
		
		// Only a composite opened with a file gets its own buttons; without them the caller must
		// invoke run itself.
		if (fileInput != null) {
			Composite compositeButtons = new Composite(this, SWT.NONE);
			compositeButtons.setLayout(new GridLayout(2, false));
			
			Button buttonRun = new Button(compositeButtons, SWT.PUSH);
			buttonRun.setText("RUN");
			buttonRun.setLayoutData(new GridData(SWT.END, SWT.CENTER, true,
					false));

			((GridData) buttonRun.getLayoutData()).verticalIndent = 20;

			buttonRun.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					run();
				}

			});

			Button buttonClose = new Button(compositeButtons, SWT.PUSH);
			buttonClose.setText("Close");
			buttonClose.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true,
					false));
			
			((GridData) buttonClose.getLayoutData()).verticalIndent = 20;
			buttonClose.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// setCallbackComposite must have been called before Close is clicked, because
					// this line dereferences the field.
					callbackComposite.sashHide();
				}

			});
			
			compositeButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false));
		}

	}

	public void setCallbackComposite(
			FastaFileFastaReaderTabComposite callbackComposite) {
		this.callbackComposite = callbackComposite;

	}

	/**
	 * Stops after validate has shown a warning; otherwise the radio choice at the time of the call
	 * picks which branch builds the file array.
	 */
	public void run() {
		if (!validate()) {
			return;
		}

		if (buttonInputMulti.getSelection()) {
			// Folder mode expands the input path into the files the helper finds there, while
			// single mode wraps the one path in a one-element array.
			InferSequenceSizesRunnable runnable = new InferSequenceSizesRunnable(DBManagerEditorUtils.getFilesFromFolder(textInput.getText()), 
					new File(textOutput.getText()), false);
			
			try {
				// fork=false runs the runnable on the UI thread and cancelable=true lets the user
				// cancel; the call blocks until the job ends, so "Finished" appears only after it
				// completes.
				new ProgressMonitorDialog(getShell()).run(false, true, runnable);
				MessageDialog.openInformation(getShell(), TITLE, "Finished");
			} catch (InvocationTargetException e1) {
				// Failures inside the runnable arrive wrapped in InvocationTargetException; a
				// cancel arrives as InterruptedException and shows no message.
				MessageDialog.openError(getShell(), TITLE, "Error: " + e1.getMessage());
			} catch (InterruptedException e) {

			}
		}else{
			InferSequenceSizesRunnable runnable = new InferSequenceSizesRunnable(new File[]{new File(textInput.getText())}, 
					new File(textOutput.getText()), false);
			try {
				new ProgressMonitorDialog(getShell()).run(false, true, runnable);
				MessageDialog.openInformation(getShell(), TITLE, "Finished");
			} catch (InvocationTargetException e1) {
				MessageDialog.openError(getShell(), TITLE, "Error: " + e1.getMessage());
			} catch (InterruptedException e) {

			}
		}
	}	

	/**
	 * Checks in order and stops at the first failure, so only one warning shows: empty input, then
	 * empty output, then equal paths.
	 */
	private boolean validate() {
		if (textInput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Input is empty");
			return false;
		}
		
		if (textOutput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Output is empty");
			return false;
		}
		
		// The comparison ignores case, so "C:\Data" and "c:\data" count as the same; paths that
		// differ only in form, such as a trailing separator, still pass.
		if (textInput.getText().equalsIgnoreCase(textOutput.getText())) {
			MessageDialog.openWarning(getShell(), TITLE, "Input and output files cannot be the same");
			return false;
		}

		return true;
	}

}
