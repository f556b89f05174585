/*
 * Builds the form that changes the orientation of sequence files and starts the job. The user
 * picks a single file or a folder as input, then an output folder or the overwrite option, then
 * one of three orientation radios. run() validates those fields, turns the chosen radio into a
 * mode number, works out the output directory and hands the file list to OrientationRunnable
 * inside a progress dialog. Passing a non-null file to the constructor preselects single-file
 * mode, fills the input field and adds the form's own RUN and Close buttons. With null, the
 * hosting dialog must call run() itself.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.dbmanager.runnables.OrientationRunnable;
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

public class DBManagerOrientationComposite extends Composite{
	
	public static final String TITLE = "Sequence orientation";
	
	private Button buttonInputSingle;
	private Button buttonInputMulti;
	private Text textInput;
	private Text textOutput;
	private Button buttonReverse;
	private Button buttonComplement;
	private Button buttonReverseComplement;
	/**
	 * Assigned only through setCallbackComposite and read only by the Close button, so it must be
	 * set before that button can be clicked.
	 */
	private FastaFileFastaReaderTabComposite callbackComposite;
	/**
	 * Holds the file given at construction; in single-file mode run() replaces it with a File
	 * built from the input field.
	 */
	private File fileInput;
	private Button buttonOverwrite;
	private Button buttonBrowseOutput;

	public DBManagerOrientationComposite(Composite parent, int style, File fileInput) {
		super(parent, style);
		
		this.fileInput = fileInput;
		
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 10;
		setLayout(layout);
		
		Label labelDesc = new Label(this, SWT.WRAP);
		labelDesc.setText("Modify orientation of sequence files");
		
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
		// Exactly one input-mode radio starts selected: single file when a file was supplied,
		// folder otherwise.
		buttonInputSingle.setSelection(fileInput!=null);
		buttonInputSingle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		buttonInputMulti = new Button(groupInput, SWT.RADIO);
		buttonInputMulti.setText("Folder with multiple files");
		buttonInputMulti.setSelection(fileInput==null);
		buttonInputMulti.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		Label label = new Label(compositeOutput, SWT.NONE);
		label.setText("Input source:");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		textInput = new Text(compositeOutput, SWT.BORDER|SWT.SINGLE|SWT.READ_ONLY);
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		((GridData)textInput.getLayoutData()).widthHint = 300;
		if(fileInput!=null){
			textInput.setText(fileInput.getAbsolutePath());
			// Puts the caret at the end of the path, which keeps the file name end of a long path
			// in view in the fixed-width field.
			textInput.setSelection(fileInput.getAbsolutePath().length()-1);
		}
	
		Button button = new Button(compositeOutput, SWT.PUSH);
		button.setText("Browse");
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The field is read-only, so this picker is the only way to change the input; the
				// single-file radio state is passed along so the helper knows the current input
				// mode.
				DBManagerEditorUtils.browseFile(getShell(), textInput, buttonInputSingle.getSelection());
			}
		});
		
		Label label1 = new Label(compositeOutput, SWT.NONE);
		label1.setText("Output folder: ");
		label1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		textOutput = new Text(compositeOutput, SWT.BORDER|SWT.SINGLE|SWT.READ_ONLY);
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
		
		// Empty cell in the first of the three grid columns, so the checkbox sits under the text
		// fields and spans the other two columns.
		Label label3 = new Label(compositeOutput, SWT.NONE);
		label3.setText("");
		label3.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		buttonOverwrite = new Button(compositeOutput, SWT.CHECK);
		buttonOverwrite.setText("Overwrite original files");
		buttonOverwrite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));
		buttonOverwrite.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// With overwrite on, the output folder is not used, so its field and browse button
				// are disabled; validate() also skips the empty-output check in that case.
				textOutput.setEnabled(!buttonOverwrite.getSelection());
				buttonBrowseOutput.setEnabled(!buttonOverwrite.getSelection());
			}
		});
		
		Group groupOptions = new Group(this, SWT.NONE);
		groupOptions.setText("Select an option:");
		groupOptions.setLayout(new GridLayout(1, false));
		
		buttonReverse = new Button(groupOptions, SWT.RADIO);
		buttonReverse.setText("Reverse");
		buttonReverse.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		buttonComplement = new Button(groupOptions, SWT.RADIO);
		buttonComplement.setText("Complement");
		buttonComplement.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		buttonReverseComplement = new Button(groupOptions, SWT.RADIO);
		buttonReverseComplement.setText("Reverse complement");
		buttonReverseComplement.setSelection(true);
		buttonReverseComplement.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		groupOptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		((GridData)groupOptions.getLayoutData()).verticalIndent = 20;
		
		// Only the embedded form gets its own RUN and Close buttons;
		// DBManagerOrientationFolderDialog passes null and calls run() from its OK button instead.
		if(fileInput!=null){
			
			Composite compositeButtons = new Composite(this, SWT.NONE);
			compositeButtons.setLayout(new GridLayout(2, false));
			
			Button buttonRun = new Button(compositeButtons, SWT.PUSH);
			buttonRun.setText("RUN");
			buttonRun.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
			((GridData)buttonRun.getLayoutData()).verticalIndent = 20;
			buttonRun.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					run();
				}
				
			});
			
			Button buttonClose = new Button(compositeButtons, SWT.PUSH);
			buttonClose.setText("Close");
			buttonClose.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
			((GridData)buttonClose.getLayoutData()).verticalIndent = 20;
			buttonClose.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Hiding is delegated to the hosting tab composite, which must already have
					// been set with setCallbackComposite.
					callbackComposite.sashHide();
				}
			});
			
			compositeButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
	}

	public void setCallbackComposite(
			FastaFileFastaReaderTabComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
	}

	public void run() {
		
		// Nothing runs if any field check fails; validate() has already shown the warning.
		if(!validate()){
			return;
		}
		
		// Mode codes handed to OrientationRunnable are 0 for reverse, 2 for reverse complement and
		// 1 for complement; 1 is also the fallback when neither of the other two radios is
		// selected.
		int mode = 1;
		if(buttonReverse.getSelection()){
			mode = 0;
		}else if(buttonReverseComplement.getSelection()){
			mode = 2;
		}
		
		File fileOutput=null;
		
		if(buttonOverwrite.getSelection()){
			// For overwrite, output goes to a new directory under the system temp dir named by
			// System.nanoTime(), for example /tmp/81234567890123; the overwrite flag is passed to
			// the runnable along with it.
			String dirName = System.getProperty("java.io.tmpdir");
			fileOutput = new File(dirName + "/" + Long.toString(System.nanoTime()));
			fileOutput.mkdir();
		}else{
			fileOutput = new File(textOutput.getText());
		}
		
		OrientationRunnable runnable;
		if(buttonInputMulti.getSelection()){
			// Folder mode expands the input path into its files through DBManagerEditorUtils,
			// while single mode wraps the one file in a one-element array, so both cases share the
			// same runnable.
			runnable = new OrientationRunnable(DBManagerEditorUtils.getFilesFromFolder(textInput.getText()), fileOutput, mode, buttonOverwrite.getSelection());
		}else{
			fileInput = new File(textInput.getText());
			runnable = new OrientationRunnable(new File[]{fileInput}, fileOutput, mode, buttonOverwrite.getSelection());
		}
		
		try {
			// fork=true runs the job off the UI thread and the second true lets the user cancel. A
			// failure inside the runnable arrives as InvocationTargetException and is shown in an
			// error dialog, while a cancel (InterruptedException) ends quietly.
			new ProgressMonitorDialog(getShell()).run(true, true, runnable);
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), TITLE, "Error found: "+e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException e) {
		}
		
	}

	/**
	 * Stops at the first problem and shows a warning. The checks run in this order: input empty,
	 * output empty unless overwrite is on, then input equal to output ignoring case.
	 */
	private boolean validate() {
		if(textInput.getText().isEmpty()){
			MessageDialog.openWarning(getShell(), TITLE, "Input is empty");
			return false;
		}
		if(!buttonOverwrite.getSelection() && textOutput.getText().isEmpty()){
			MessageDialog.openWarning(getShell(), TITLE, "Output is empty");
			return false;
		}
		if(textInput.getText().equalsIgnoreCase(textOutput.getText())){
			MessageDialog.openWarning(getShell(), TITLE, "Input and output files cannot be the same");
			return false;
		}
		
		return true;
	}
}
