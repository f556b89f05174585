/*
 * Shows a dialog that collects an input sequence file, an output file and a sort mode, then sorts
 * the file when OK is pressed. createDialogArea builds the widgets and fills the input path from
 * the constructor's file. okPressed first checks both paths through validate, then runs a
 * SequenceUtils sort under a progress dialog and closes. The FASTQ variant of the sort is used
 * only when compositeFormat is set and reports format 1; otherwise the plain sort is called. In
 * list mode the path in textList is passed as an extra file argument.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.views.FileExplorer;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileSequenceUtils.SequenceUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;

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

public class DBManagerSortSingleDialog extends Dialog {
	public static final String TITLE = "Sort sequence files in FASTA format";
	/**
	 * File handed in by the caller; may be null. When set, it pre-fills the input path and fixes
	 * the starting folder for both browse dialogs.
	 */
	private File fileInput;
	private Text textInput;
	private Text textOutput;
	private Text textList;
	private Button buttonSortAlpha;
	private Button buttonSortList;

	/**
	 * Read only in okPressed to choose between the FASTQ and plain sort calls; each use checks it
	 * for null first.
	 */
	private DBManagerCompositeFormat compositeFormat;

	public DBManagerSortSingleDialog(Shell parentShell, File fileInput) {
		super(parentShell);
		this.fileInput = fileInput;
	}

	public void create() {
		super.create();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		compositeParent.setLayout(layout);

		Group groupOptions = new Group(compositeParent, 0);
		groupOptions.setText("Select sorting mode:");
		groupOptions.setLayout(new GridLayout(3, false));

		buttonSortAlpha = new Button(groupOptions, SWT.RADIO);
		buttonSortAlpha.setText("Alphanumeric");
		buttonSortAlpha.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
		// Alphanumeric mode starts selected, so a choice always exists; okPressed treats any state
		// where this button is not selected as list mode.
		buttonSortAlpha.setSelection(true);

		buttonSortList = new Button(groupOptions, SWT.RADIO);
		buttonSortList.setText("With file:");
		buttonSortList.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textList = new Text(groupOptions, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textList.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button buttonBrowseList = new Button(groupOptions, SWT.PUSH);
		buttonBrowseList.setText("Browse");
		buttonBrowseList.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		buttonBrowseList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// no action is bound to this button
			}
		});

		Label labelSpacer = new Label(groupOptions, 0);
		labelSpacer.setText("");
		labelSpacer.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		Label labelDesc = new Label(groupOptions, 0);
		labelDesc.setText("Use a plain text file containing one sequence name per line.");
		// Spans two columns so that, with the empty spacer label in the first column, the hint
		// lines up under the list path field.
		labelDesc.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

		groupOptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite compositeOutput = new Composite(compositeParent, 0);
		compositeOutput.setLayout(new GridLayout(3, false));
		Label labelInput = new Label(compositeOutput, 0);
		labelInput.setText("Input file: ");
		labelInput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		textInput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) textInput.getLayoutData()).widthHint = 300;
		if (fileInput != null) {
			textInput.setText(fileInput.getAbsolutePath());
			// Puts the caret just before the last character, so a long path scrolls to show its
			// file-name end.
			textInput.setSelection(fileInput.getAbsolutePath().length()-1);
		}
		Button buttonOutput = new Button(compositeOutput, SWT.PUSH);
		buttonOutput.setText("Browse");
		buttonOutput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// This Browse button sits beside the input field and opens an Open dialog. It starts in
		// the given file's location if there is one, otherwise in the workspace of the
		// FileExplorer view.
		buttonOutput.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				if (fileInput != null) {
					dialog.setFilterPath(fileInput.getAbsolutePath());
				} else {
					try {
						FileExplorer view = (FileExplorer) WorkspaceUtils.findView(FileExplorer.ID);
						dialog.setFilterPath(view.getWorkspace().getAbsolutePath());
					} catch (Exception e2) {
					}
				}
				String res = dialog.open();
				if (res != null) {
					textInput.setText(res);
					textInput.setSelection(res.length()-1);
				} 
			}
		});
		Label labelOutput = new Label(compositeOutput, 0);
		labelOutput.setText("Output file: ");
		labelOutput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		textOutput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) textOutput.getLayoutData()).widthHint = 300;
		Button buttonBrowseInput = new Button(compositeOutput, SWT.PUSH);
		buttonBrowseInput.setText("Browse");
		buttonBrowseInput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// This Browse button sits beside the output field and opens a Save dialog. It starts in
		// the first available of: the given file's parent folder, the folder part of the typed
		// input path, or the workspace folder.
		buttonBrowseInput.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				if (fileInput != null) {
					dialog.setFilterPath(fileInput.getParent());
				}else if(!textInput.getText().isEmpty()){
					dialog.setFilterPath(FilenameUtils.getPath(textInput.getText()));
				}else {
					try {
						FileExplorer view = (FileExplorer) WorkspaceUtils.findView(FileExplorer.ID);
						dialog.setFilterPath(view.getWorkspace().getAbsolutePath());
					} catch (Exception e2) {
					}
				}
				// The proposed name is "output" followed by whatever the helper returns for the
				// given file's extension. With no file given, it is just "output".
				dialog.setFileName("output" + (fileInput != null
						? com.calvetro.utils.FilenameUtils.getExtension(fileInput.getName()) : ""));
				String res = dialog.open();
				if (res != null) {
					textOutput.setText(res);
					textOutput.setSelection(res.length()-1);
				} 
			}
		});
		compositeOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		return compositeParent;
	}

	/**
	 * Checks the output field before the input field, so when both are empty only the output
	 * warning appears. A false result keeps the dialog open.
	 */
	private boolean validate() {
		if (textOutput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Output file is requried");
			return false;
		}
		if (textInput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Input file is requried");
			return false;
		}
		return true;
	}

	@Override
	protected void okPressed() {
		if (!validate()) {
			return;
		}
		try {
			// With fork false the runnable runs on the UI thread, so the MessageDialog calls
			// inside it are made on the display thread. With cancelable true, the progress
			// dialog's Cancel button sets the monitor's cancel flag.
			new ProgressMonitorDialog(getShell()).run(false, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					if (buttonSortAlpha.getSelection()) {
						try {
							if (compositeFormat != null && compositeFormat.getSelectedFormat() == 1) {
								SequenceUtils.sortFastq(new File(textInput.getText()), new File(textOutput.getText()), monitor);
							} else {
								SequenceUtils.sort(new File(textInput.getText()), new File(textOutput.getText()), monitor);
							}
						} catch (NoSuchAlgorithmException e) {
							MessageDialog.openError(getShell(), TITLE, "Error during sort: "+e.getMessage());
							return;
						} catch (IOException e) {
							MessageDialog.openError(getShell(), TITLE, "Error during sort: "+e.getMessage());
							return;
						}
					} else {
						// List mode passes the path in textList as a third file argument,
						// alongside the input and output paths.
						try {
							if (compositeFormat != null && compositeFormat.getSelectedFormat() == 1) {
								SequenceUtils.sortFastq(new File(textInput.getText()), new File(textOutput.getText()), new File(textList.getText()),
									monitor);																		
							}else {
								SequenceUtils.sort(new File(textInput.getText()), new File(textOutput.getText()), new File(textList.getText()),
										monitor);																		
							}
						} catch (NoSuchAlgorithmException e) {
							MessageDialog.openError(getShell(), TITLE, "Error during sort: "+e.getMessage());
							return;
						} catch (IOException e) {
							MessageDialog.openError(getShell(), TITLE, "Error during sort: "+e.getMessage());
							return;
						}
					}
				}
			});
			MessageDialog.openInformation(getShell(), TITLE, "Finished successfully");

		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), TITLE, "Error processing file: "+e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException e) {
		} 
		// Reached after success, after a reported error and after an interruption alike. Once
		// validation passes, the dialog always closes.
		super.okPressed();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so pressing Enter goes through okPressed and its validation.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected void configureShell(Shell newShell) {
		newShell.setText(TITLE);
		super.configureShell(newShell);
	}

	protected Control createButtonBar(Composite parent) {
		return super.createButtonBar(parent);
	}

}
