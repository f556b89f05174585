/*
 * Searches one sequence file for one or more motifs and writes the hits to an output file, either
 * as full sequences or as a table of positions. The optional constructor file prefills the input
 * path, picks the initial FASTA/FASTQ choice from its name and sets the starting folders of the
 * browse dialogs. On OK, validate checks the three required texts. A progress dialog then runs the
 * search on the UI thread, calling findMotifsFastq or findMotifs depending on the format
 * composite. The dialog closes afterwards whether the search succeeded, failed or was cancelled.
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

/**
 * Dialog for finding multiple motifs in a sequence file.
 */
public class DBManagerFindMotifSingleDialog extends Dialog {

	public static final String TITLE = "Find motifs in sequences in a file";

	/**
	 * Input file
	 */
	private File fileInput;

	/**
	 * Widgets
	 */
	private Text textInput;
	private Text textOutput;
	private Text textMotifs;
	private Button buttonExportFull;
	private Button buttonExportTable;
	private DBManagerCompositeFormat compositeFormat;

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 * @param fileInput
	 */
	public DBManagerFindMotifSingleDialog(Shell parentShell, File fileInput) {
		super(parentShell);
		this.fileInput = fileInput;
	}

	@Override
	public void create() {
		super.create();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Container
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		compositeParent.setLayout(layout);

		// Motifs
		Composite compositeMotifs = new Composite(compositeParent, SWT.NONE);
		compositeMotifs.setLayout(new GridLayout(2, false));
		Label label = new Label(compositeMotifs, SWT.NONE);
		label.setText("Motifs: ");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Multi-line with a vertical scroll bar because each line is one motif; the text is split
		// on line breaks when the search runs.
		textMotifs = new Text(compositeMotifs, SWT.BORDER | SWT.MULTI
				| SWT.V_SCROLL);
		textMotifs.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		((GridData) textMotifs.getLayoutData()).heightHint = 100;

		// An empty label fills the first column so the hint sits under the text area in the
		// two-column grid.
		label = new Label(compositeMotifs, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		label = new Label(compositeMotifs, SWT.WRAP);
		label.setText("Multiple motifs allowed. One per line.");

		compositeMotifs.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		// Group : options
		Group groupOptions = new Group(compositeParent, SWT.NONE);
		groupOptions.setText("Export mode:");
		layout = new GridLayout(2, false);
		layout.marginHeight = 4;
		layout.marginWidth = 10;
		groupOptions.setLayout(layout);

		buttonExportFull = new Button(groupOptions, SWT.RADIO);
		buttonExportFull.setText("Full sequence");
		buttonExportFull.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		// Full sequence is preselected, giving export mode 1 unless the table button is chosen.
		buttonExportFull.setSelection(true);

		buttonExportTable = new Button(groupOptions, SWT.RADIO);
		buttonExportTable.setText("Table with positions");
		buttonExportTable.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		groupOptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Group : format
		Group groupFormat = new Group(compositeParent, SWT.NONE);
		groupFormat.setText("Input format: ");
		groupFormat.setLayout(new GridLayout(1, false));

		// 0 = FASTA unless detected from the input file name
		int format = 0;
		if (fileInput != null) {
			// The code derived from the file name is handed to the format composite, which
			// preselects FASTQ only for 1.
			format = SequenceUtils.getFileFormat(fileInput.getName());
		}

		compositeFormat = new DBManagerCompositeFormat(groupFormat, SWT.NONE,
				format);

		groupFormat.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Composite : Input and output
		Composite compositeOutput = new Composite(compositeParent, SWT.NONE);
		compositeOutput.setLayout(new GridLayout(3, false));

		// Input
		Label inputLabel = new Label(compositeOutput, SWT.NONE);
		inputLabel.setText("Input file: ");
		inputLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		// Read-only, so the path can only be set from the constructor file or the Browse dialog.
		textInput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY);
		// A width hint of 300 keeps the path fields wide even though they do not grab extra space.
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) textInput.getLayoutData()).widthHint = 300;

		if (fileInput != null) {
			textInput.setText(fileInput.getAbsolutePath());

			// Move the selection to the end of the path
			textInput.setSelection(fileInput.getAbsolutePath().length() - 1);
		}

		Button browseInputButton = new Button(compositeOutput, SWT.PUSH);
		browseInputButton.setText("Browse");
		browseInputButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));

		browseInputButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				// The starting folder is the given input file's path; without one it falls back to
				// the workspace folder of the file explorer view, and any exception there, such as
				// the view not being found, leaves the dialog at its default folder.
				if (fileInput != null) {
					dialog.setFilterPath(fileInput.getAbsolutePath());
				} else {
					try {
						FileExplorer view = (FileExplorer) WorkspaceUtils
								.findView(FileExplorer.ID);
						dialog.setFilterPath(view.getWorkspace()
								.getAbsolutePath());
					} catch (Exception e1) {
						// Do nothing
					}
				}

				String res = dialog.open();
				// A null result means the user cancelled, which keeps the previous path.
				if (res != null) {
					textInput.setText(res);
					textInput.setSelection(res.length() - 1);
				}
			}
		});

		// Output
		Label outputLabel = new Label(compositeOutput, SWT.NONE);
		outputLabel.setText("Output file: ");
		outputLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textOutput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY);
		textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) textOutput.getLayoutData()).widthHint = 300;

		Button browseOutputButton = new Button(compositeOutput, SWT.PUSH);
		browseOutputButton.setText("Browse");
		browseOutputButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));

		browseOutputButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				// The save dialog starts in the given file's folder, else in the folder of the
				// chosen input path, else in the workspace folder of the file explorer view.
				if (fileInput != null) {
					dialog.setFilterPath(fileInput.getParent());
				} else if (!textInput.getText().isEmpty()) {
					dialog.setFilterPath(FilenameUtils.getPath(textInput
							.getText()));
				} else {
					try {
						FileExplorer view = (FileExplorer) WorkspaceUtils
								.findView(FileExplorer.ID);
						dialog.setFilterPath(view.getWorkspace()
								.getAbsolutePath());
					} catch (Exception e1) {
						// Do nothing
					}
				}
				// Suggests a name built from the input path's base name, the suffix _motifs and an
				// extension taken from the constructor file's name when present, otherwise from
				// the input path.
				dialog.setFileName(com.calvetro.utils.FilenameUtils.getBasename(textInput
						.getText()) + "_motifs" + com.calvetro.utils.FilenameUtils.getExtension(
						fileInput != null ? fileInput.getName() : textInput.getText()));

				String res = dialog.open();
				if (res != null) {
					textOutput.setText(res);
					textOutput.setSelection(res.length() - 1);
				}
			}
		});
		compositeOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
				false));

		return compositeParent;
	}

	/**
	 * Validates data before running the command
	 * 
	 * @return
	 */
	private boolean validate() {
		// Checks run in the order output, input, motifs, and only the first missing one is
		// reported while the dialog stays open.
		if (textOutput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE,
					"Output file is requried");
			return false;
		}

		if (textInput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE,
					"Input file is requried");
			return false;
		}

		if (textMotifs.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Motifs requried");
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
			// fork=false runs the search on the UI thread, which lets the runnable read the text
			// fields and buttons directly; SWT rejects widget access from other threads, so
			// forking would need those values read first.
			new ProgressMonitorDialog(getShell()).run(false, true,
					new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor m)
								throws InvocationTargetException,
								InterruptedException {
							// 1 = full sequence, 2 = table with positions
							int exportMode = 1;
							if (buttonExportTable.getSelection()) {
								exportMode = 2;
							}

							try {
								// Format code 1 from the composite selects the FASTQ search and 0
								// selects the FASTA one; both get the same flags, export mode and
								// progress monitor.
								if (compositeFormat.getSelectedFormat() == 1) {
									SequenceUtils
											.findMotifsFastq(
													new File(textInput
															.getText()),
													new File(textOutput
															.getText()),
													textMotifs.getText().split(
															"\n"), true, false,
													false, exportMode, m);
								} else {
									SequenceUtils.findMotifs(new File(
											textInput.getText()), new File(
											textOutput.getText()), textMotifs
											.getText().split("\r?\n"), true,
											false, false, exportMode, m);
								}

							} catch (IOException e) {
								// IRunnableWithProgress may only throw InvocationTargetException
								// or InterruptedException, so the IOException is wrapped and
								// reaches the catch below.
								throw new InvocationTargetException(e);
							}
						}
					});
			// Shown only when the run returns normally.
			MessageDialog.openInformation(getShell(), TITLE,
					"Finished successfully");
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), TITLE,
					"Error processing file: " + e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException e) {
			// Do nothing
		}
		// Runs after success, error or interruption, so the dialog closes once validation has
		// passed.
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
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
