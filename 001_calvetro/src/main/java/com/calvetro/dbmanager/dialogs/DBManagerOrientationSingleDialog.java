/*
 * Modal dialog that reverses, complements or reverse-complements one sequence file into a chosen
 * output file. It offers the three orientation radios, a format selector preset from the input
 * file's name, and pickers for the input and output files. On OK it validates the fields, then
 * calls the SequenceUtils method that matches the radio, using the Fastq variant when format 1 is
 * selected. Each job runs in a ProgressMonitorDialog on the UI thread, and the dialog closes once
 * okPressed() gets past validation.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.views.FileExplorer;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileSequenceUtils.SequenceUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DBManagerOrientationSingleDialog extends Dialog {
	
	public static final String TITLE = "Orientation";
	
	/**
	 * Optional file supplied by the caller. When set, it fills the input field, presets the
	 * format, and sets the start folders and the default output name of both file pickers.
	 */
	private File fileInput;

	private Button buttonReverse;
	private Button buttonComplement;
	private Button buttonReverseComplement;
	private Text textInput;
	private Text textOutput;
	private DBManagerCompositeFormat compositeFormat;
	
	public DBManagerOrientationSingleDialog(Shell parentShell, File fileInput) {
		super(parentShell);
		
		this.fileInput = fileInput;
		
	}

	@Override
	public void create() {
		super.create();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);

		// set layout attributes of parent composite
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		compositeParent.setLayout(layout);
		
		Group groupOptions = new Group(compositeParent, SWT.NONE);
		groupOptions.setText("Select an option:");
		groupOptions.setLayout(new GridLayout(1, false));
		
		buttonReverse = new Button(groupOptions, SWT.RADIO);
		buttonReverse.setText("Reverse");
		buttonReverse.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		buttonComplement = new Button(groupOptions, SWT.RADIO);
		buttonComplement.setText("Orientation");
		buttonComplement.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		buttonReverseComplement = new Button(groupOptions, SWT.RADIO);
		buttonReverseComplement.setText("Reverse complement");
		buttonReverseComplement.setSelection(true);
		buttonReverseComplement.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		groupOptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Group groupFormat = new Group(compositeParent, SWT.NONE);
		groupFormat.setText("Input format: ");
		groupFormat.setLayout(new GridLayout(1, false));
		
		// Format 0 is used when no file was given; otherwise SequenceUtils works it out from the
		// file name, and the value is passed to DBManagerCompositeFormat as its initial format.
		int format = 0;
		if(fileInput!=null){
			format = SequenceUtils.getFileFormat(fileInput.getName());
		}
		compositeFormat = new DBManagerCompositeFormat(groupFormat, SWT.NONE, format);
		
		groupFormat.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		Composite compositeOutput = new Composite(compositeParent, SWT.NONE);
		compositeOutput.setLayout(new GridLayout(3, false));
		
		Label label = new Label(compositeOutput, SWT.NONE);
		label.setText("Input file: ");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		textInput = new Text(compositeOutput, SWT.BORDER|SWT.SINGLE|SWT.READ_ONLY);
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		if(fileInput!=null){
			textInput.setText(fileInput.getAbsolutePath());
			textInput.setSelection(fileInput.getAbsolutePath().length()-1);
		}
		((GridData)textInput.getLayoutData()).widthHint = 300;
	
		Button button = new Button(compositeOutput, SWT.PUSH);
		button.setText("Browse");
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The save-style dialog lets the user choose a path that does not exist yet.
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				// The start folder is the supplied file's own path if there is one, otherwise the
				// FileExplorer view's workspace root. A failure to find that view is swallowed,
				// and the dialog then opens with no start folder.
				if(fileInput!=null){
					dialog.setFilterPath(fileInput.getAbsolutePath());
				}else{
					try {
						FileExplorer view = (FileExplorer) WorkspaceUtils.findView(FileExplorer.ID);
						dialog.setFilterPath(view.getWorkspace().getAbsolutePath());
					} catch (Exception e1) {
					}
				}
				String res = dialog.open();
				if(res!=null){
					textInput.setText(res);
					textInput.setSelection(res.length()-1);
				}
			}
		});
		
		Label label1 = new Label(compositeOutput, SWT.NONE);
		label1.setText("Output file: ");
		label1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		textOutput = new Text(compositeOutput, SWT.BORDER|SWT.SINGLE|SWT.READ_ONLY);
		textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData)textOutput.getLayoutData()).widthHint = 300;
		
		Button button1 = new Button(compositeOutput, SWT.PUSH);
		button1.setText("Browse");
		button1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button1.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				// The start folder falls back in three steps: the supplied file's parent, then the
				// directory part of any input already chosen, then the FileExplorer workspace
				// root.
				if(fileInput!=null){
					dialog.setFilterPath(fileInput.getParent());
				}else if(!textInput.getText().isEmpty()){
					// Commons IO getPath returns the directory without its root prefix, for
					// example data/seq/ for /data/seq/a.fasta.
					dialog.setFilterPath(FilenameUtils.getPath(textInput.getText()));
				}else{
					try {
						FileExplorer view = (FileExplorer) WorkspaceUtils.findView(FileExplorer.ID);
						dialog.setFilterPath(view.getWorkspace().getAbsolutePath());
					} catch (Exception e1) {
					}
				}
				
				if(fileInput!=null){
					// Suggests a name made of "output" plus the input's extension, as returned by
					// com.calvetro.utils.FilenameUtils rather than the Commons IO class imported
					// above.
					dialog.setFileName("output"+com.calvetro.utils.FilenameUtils.getExtension(fileInput.getName()));
				}
				
				String res = dialog.open();
				// A null result means the picker was cancelled, and the field keeps its previous
				// value.
				if(res!=null){
					textOutput.setText(res);
					textOutput.setSelection(res.length()-1);
				}
			}
		});
		
		compositeOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
			
		return compositeParent;
	}
	
	/**
	 * Stops at the first failing check with an error dialog, in the order option, output, input.
	 * The option check only fails if no radio is selected, and reverse complement starts selected.
	 */
	private boolean validate(){
		if(!buttonReverse.getSelection() && !buttonComplement.getSelection() && !buttonReverseComplement.getSelection()){
			MessageDialog.openError(getShell(), TITLE, "Select an orientation option");
			return false;
		}
		if(textOutput.getText().isEmpty()){
			MessageDialog.openError(getShell(), TITLE, "Output file is required");
			return false;
		}
		if(textInput.getText().isEmpty()){
			MessageDialog.openError(getShell(), TITLE, "Input file is required");
			return false;
		}
		
		return true;
	}

	@Override
	protected void okPressed() {
		
		// On a validation failure the dialog stays open so the user can correct the fields.
		if(!validate()){
			return;
		}
		
		if(buttonReverse.getSelection()){
			try {
				// fork=false runs the job on the UI thread while the progress dialog is shown, and
				// cancelable=true passes a cancel on to the monitor. IOException is wrapped in
				// InvocationTargetException, one of the two checked types run() may throw, so it
				// reaches the catch below.
				new ProgressMonitorDialog(getShell()).run(false, true, new IRunnableWithProgress(){

					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							// Format 1 selects the Fastq routine; every other format value uses
							// the plain one.
							if(compositeFormat.getSelectedFormat() == 1){
								SequenceUtils.reverseFastq(new File(textInput.getText()), new File(textOutput.getText()), monitor);
							}else{
								SequenceUtils.reverse(new File(textInput.getText()), new File(textOutput.getText()), monitor);
							}
						} catch (IOException e) {
							throw new InvocationTargetException(e);
						}
					}
					
				});
				// Reached only when run() returns normally, so no success message follows an error
				// or a cancel.
				MessageDialog.openInformation(getShell(), TITLE, "Finished successfully");
			} catch (InvocationTargetException e) {
				MessageDialog.openError(getShell(), TITLE, "Error parsing input file: "+e.getMessage());
			} catch (InterruptedException e) {
			}
		}else if(buttonComplement.getSelection()){
			try {
				// Same flow as the reverse branch, but calling the complement routines.
				new ProgressMonitorDialog(getShell()).run(false, true, new IRunnableWithProgress(){

					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							if(compositeFormat.getSelectedFormat() == 1){
								SequenceUtils.complementFastq(new File(textInput.getText()), new File(textOutput.getText()), monitor);
							}else{
								SequenceUtils.complement(new File(textInput.getText()), new File(textOutput.getText()), monitor);
							}
						} catch (IOException e) {
							throw new InvocationTargetException(e);
						}
					}
					
				});
				MessageDialog.openInformation(getShell(), TITLE, "Finished successfully");
			} catch (InvocationTargetException e) {
				MessageDialog.openError(getShell(), TITLE, "Error parsing input file: "+e.getMessage());
			} catch (InterruptedException e) {
			}

		}else if(buttonReverseComplement.getSelection()){
			try {
				// Same flow again, calling the reverse-complement routines for the default radio.
				new ProgressMonitorDialog(getShell()).run(false, true, new IRunnableWithProgress(){

					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							if(compositeFormat.getSelectedFormat() == 1){
								SequenceUtils.reverseComplementFastq(new File(textInput.getText()), new File(textOutput.getText()), monitor);
							}else{
								SequenceUtils.reverseComplement(new File(textInput.getText()), new File(textOutput.getText()), monitor);
							}
						} catch (IOException e) {
							throw new InvocationTargetException(e);
						}
					}
					
				});
				MessageDialog.openInformation(getShell(), TITLE, "Finished successfully");
			} catch (InvocationTargetException e) {
				MessageDialog.openError(getShell(), TITLE, "Error parsing input file: "+e.getMessage());
			} catch (InterruptedException e) {
			}

		}else{
			// Shown only when no radio is selected, a case validate() has already rejected before
			// this point.
			MessageDialog.openError(getShell(), TITLE, "Invalid operation selected");
		}
		
		// Closes the dialog after the chosen job, whether it succeeded, failed or was cancelled;
		// only a validation failure returns earlier.
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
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
