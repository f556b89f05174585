/*
 * Collects ORF-search settings in a modal JFace dialog and runs the search through SequenceUtils
 * when OK is pressed. createDialogArea builds the frame checkboxes, a format selector, the minimum
 * length, input and output paths and a translate option, and stores them in fields, then calls
 * init to apply defaults. okPressed calls validate, then runs findORFsFastq or findORFs, depending
 * on the selected format, inside a ProgressMonitorDialog. It passes the frames gathered by
 * getSelectedFrames and the parsed minimum length. After the run ends in success, an error or
 * cancellation, super.okPressed closes the dialog.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.views.FileExplorer;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileSequenceUtils.SequenceUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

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

public class DBManagerFindORFsSingleDialog extends Dialog {
	public static final String TITLE = "Find ORFs";

	/**
	 * File given by the caller, possibly null; when set it prefills the input path, picks the
	 * initial format through SequenceUtils.getFileFormat and seeds both browse folders. Browsing
	 * for another input only changes textInput, never this field.
	 */
	private File fileInput;

	private Text textInput;
	/**
	 * Minimum ORF length kept as text; validate requires an integer of at least 3, and okPressed
	 * parses it again when calling SequenceUtils.
	 */
	private Text textMinimumLenght;
	private Text textOutput;

	/**
	 * The six frame checkboxes map one to one onto the Frame constants added in getSelectedFrames.
	 */
	private Button buttonPlus1;
	private Button buttonPlus2;
	private Button buttonPlus3;
	private Button buttonMinus1;
	private Button buttonMinus2;
	private Button buttonMinus3;

	private Button buttonTranslate;

	/**
	 * Its getSelectedFormat value decides which SequenceUtils search okPressed runs.
	 */
	private DBManagerCompositeFormat compositeFormat;

	public DBManagerFindORFsSingleDialog(Shell parentShell, File fileInput) {
		super(parentShell);

		this.fileInput = fileInput;
	}

	@Override
	public void create() {
		super.create();
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		// The base dialog area is given a one-column grid with 10-pixel margins, so each group
		// below takes its own row.
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		compositeParent.setLayout(layout);

		/**
		 * Frames
		 */
		{
			Group groupOptions = new Group(compositeParent, SWT.NONE);
			groupOptions.setText("Select frames:");
			groupOptions.setLayout(new GridLayout(4, false));

			// / Globals
			final Button buttonAllForward = new Button(groupOptions, SWT.CHECK);
			buttonAllForward.setText("All forward: ");
			buttonAllForward.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false));
			// The master checkbox only pushes its state down to +1..+3 through activateAllForward;
			// ticking single frames does not change it.
			buttonAllForward.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					activateAllForward(buttonAllForward.getSelection());
				}
			});
			// Setting the selection from code fires no SWT selection event, so init selects the
			// individual frames itself.
			buttonAllForward.setSelection(true);

			buttonPlus1 = new Button(groupOptions, SWT.CHECK);
			buttonPlus1.setText("+1");
			buttonPlus1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false));
			buttonPlus2 = new Button(groupOptions, SWT.CHECK);
			buttonPlus2.setText("+2");
			buttonPlus2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false));
			buttonPlus3 = new Button(groupOptions, SWT.CHECK);
			buttonPlus3.setText("+3");
			buttonPlus3.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false));

			final Button buttonAllReverse = new Button(groupOptions, SWT.CHECK);
			buttonAllReverse.setText("All reverse:");
			buttonAllReverse.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false));
			buttonAllReverse.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					activateAllReverse(buttonAllReverse.getSelection());
				}
			});
			buttonAllReverse.setSelection(true);

			buttonMinus1 = new Button(groupOptions, SWT.CHECK);
			buttonMinus1.setText("-1");
			buttonMinus1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false));
			buttonMinus2 = new Button(groupOptions, SWT.CHECK);
			buttonMinus2.setText("-2");
			buttonMinus2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false));
			buttonMinus3 = new Button(groupOptions, SWT.CHECK);
			buttonMinus3.setText("-3");
			buttonMinus3.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false));

			groupOptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					true));
		}

		{
			Group groupFormat = new Group(compositeParent, SWT.NONE);
			groupFormat.setText("Input format: ");
			groupFormat.setLayout(new GridLayout(1, false));

			// Format stays 0 when no file was passed; otherwise it is derived from the file name
			// only, not from the file content.
			int format = 0;
			if (fileInput != null) {
				format = SequenceUtils.getFileFormat(fileInput.getName());
			}

			compositeFormat = new DBManagerCompositeFormat(groupFormat,
					SWT.NONE, format);

			groupFormat.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
					false, 2, 1));
		}

		/**
		 * Output
		 */
		{
			Composite compositeOutput = new Composite(compositeParent, SWT.NONE);
			compositeOutput.setLayout(new GridLayout(3, false));

			Label labelMinimumLength = new Label(compositeOutput, SWT.NONE);
			labelMinimumLength.setText("Minimum length:");
			labelMinimumLength.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false));

			// Spans two columns so that the label plus this field fill one row of the three-column
			// grid.
			textMinimumLenght = new Text(compositeOutput, SWT.SINGLE
					| SWT.BORDER);
			textMinimumLenght.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false, 2, 1));
			((GridData) textMinimumLenght.getLayoutData()).widthHint = 100;

			Label labelInputFile = new Label(compositeOutput, SWT.NONE);
			labelInputFile.setText("Input file: ");
			labelInputFile.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false));
			textInput = new Text(compositeOutput, SWT.READ_ONLY | SWT.SINGLE
					| SWT.BORDER);
			textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
					false));
			((GridData) textInput.getLayoutData()).widthHint = 300;
			if (fileInput != null) {
				textInput.setText(fileInput.getAbsolutePath());
				// Putting the caret at the last character scrolls the 300-pixel field so the end
				// of a long path stays visible.
				textInput
						.setSelection(fileInput.getAbsolutePath().length() - 1);
			}
			Button buttonBrowseInput = new Button(compositeOutput, SWT.PUSH);
			buttonBrowseInput.setText("Browse");
			buttonBrowseInput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false));
			buttonBrowseInput.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {

					FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
					if (fileInput != null) {
						dialog.setFilterPath(fileInput.getAbsolutePath());
					} else {
						// With no starting file, the dialog opens in the FileExplorer view's
						// workspace; any exception from that lookup is ignored and the dialog
						// keeps its default folder.
						try {
							FileExplorer view = (FileExplorer) WorkspaceUtils
									.findView(FileExplorer.ID);
							dialog.setFilterPath(view.getWorkspace()
									.getAbsolutePath());
						} catch (Exception e2) {

						}
					}
					// open returns null on cancel, in which case the current input path is left
					// unchanged.
					String res = dialog.open();
					if (res != null) {
						textInput.setText(res);
						textInput.setSelection(res.length() - 1);
					}
				}
			});

			Label labelOutputFile = new Label(compositeOutput, SWT.NONE);
			labelOutputFile.setText("Output file: ");
			labelOutputFile.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false));
			textOutput = new Text(compositeOutput, SWT.READ_ONLY | SWT.SINGLE
					| SWT.BORDER);
			textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
					false));
			((GridData) textOutput.getLayoutData()).widthHint = 300;
			Button buttonBrowseOutput = new Button(compositeOutput, SWT.PUSH);
			buttonBrowseOutput.setText("Browse");
			buttonBrowseOutput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false));
			buttonBrowseOutput.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {

					// Start folder priority: the parent of fileInput, else the folder part of the
					// chosen input path, else the FileExplorer workspace.
					FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
					if (fileInput != null) {
						dialog.setFilterPath(fileInput.getParent());
					} else {
						if (!textInput.getText().isEmpty()) {
							dialog.setFilterPath(FilenameUtils
									.getPath(textInput.getText()));
						} else {
							try {
								FileExplorer view = (FileExplorer) WorkspaceUtils
										.findView(FileExplorer.ID);
								dialog.setFilterPath(view.getWorkspace()
										.getAbsolutePath());
							} catch (Exception e2) {

							}
						}
					}
					// A suggested name, "output" joined with the input file's extension, is set
					// only when a file was passed in.
					if (fileInput != null) {
						dialog.setFileName("output"
								+ com.calvetro.utils.FilenameUtils
										.getExtension(fileInput.getName()));
					}
					String res = dialog.open();
					if (res != null) {
						textOutput.setText(res);
						textOutput.setSelection(res.length() - 1);
					}
				}
			});

			// The empty label fills the first column so the translate checkbox lines up under the
			// text fields, spanning the other two columns.
			Label labelEmpty = new Label(compositeOutput, SWT.NONE);
			labelEmpty.setText("");
			labelEmpty.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false));

			buttonTranslate = new Button(compositeOutput, SWT.CHECK | SWT.WRAP);
			buttonTranslate
					.setText("Also translate transcripts to a separated file.");
			buttonTranslate.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					true, false, 2, 1));

			compositeOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					false, false));

		}

		// init must run after every widget above exists, because it writes into the frame buttons
		// and the length field.
		init();

		return compositeParent;
	}

	/**
	 * Apply initial values
	 */
	private void init() {
		// Defaults: all six frames selected and a minimum length of 75.
		activateAllForward(true);
		activateAllReverse(true);

		textMinimumLenght.setText("75");
	}

	private void activateAllForward(boolean option) {
		buttonPlus1.setSelection(option);
		buttonPlus2.setSelection(option);
		buttonPlus3.setSelection(option);
	}

	private void activateAllReverse(boolean option) {
		buttonMinus1.setSelection(option);
		buttonMinus2.setSelection(option);
		buttonMinus3.setSelection(option);
	}

	/**
	 * Checks run in order: frames, length, output, input. The first failure shows one warning and
	 * returns false. Example: "2" parses but is below 3 and is rejected; "abc" fails parseInt;
	 * "75" passes.
	 */
	private boolean validate() {
		if (!buttonPlus1.getSelection() && !buttonPlus2.getSelection()
				&& !buttonPlus3.getSelection() && !buttonMinus1.getSelection()
				&& !buttonMinus2.getSelection() && !buttonMinus3.getSelection()) {
			MessageDialog.openWarning(getShell(), TITLE,
					"Select one reading frame at least");
			return false;
		}
		if (textMinimumLenght.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE,
					"Minimum length is required");
			return false;
		} else {
			try {
				int value = Integer.parseInt(textMinimumLenght.getText());
				if (value < 3) {
					MessageDialog.openWarning(getShell(), TITLE,
							"Invalid value for minimum length");
					return false;
				}
			} catch (NumberFormatException e) {
				MessageDialog.openWarning(getShell(), TITLE,
						"Invalid value for minimum length");
				return false;
			}
		}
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
		return true;
	}

	@Override
	protected void okPressed() {
		// Returning before super.okPressed keeps the dialog open, so the user can correct the
		// field that was reported.
		if (!validate()) {
			return;
		}

		try {
			// fork false runs the runnable on the UI thread, which lets it read textInput,
			// textOutput and the buttons directly; SWT allows widget access only from that thread.
			// Cancelable true lets the user cancel through the monitor handed to SequenceUtils.
			new ProgressMonitorDialog(getShell()).run(false, true,
					new IRunnableWithProgress() {

						@Override
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							try {
								// 1 is the FASTQ input format
								if (compositeFormat.getSelectedFormat() == 1) {
									SequenceUtils.findORFsFastq(
											new File(textInput.getText()),
											new File(textOutput.getText()),
											getSelectedFrames(),
											Integer.parseInt(textMinimumLenght
													.getText()),
											buttonTranslate.getSelection(),
											monitor);
								} else {
									SequenceUtils.findORFs(
											new File(textInput.getText()),
											new File(textOutput.getText()),
											getSelectedFrames(),
											Integer.parseInt(textMinimumLenght
													.getText()),
											buttonTranslate.getSelection(),
											monitor);
								}
							} catch (IOException e) {
								// run may throw only InvocationTargetException or
								// InterruptedException, so the IOException is wrapped and then
								// handled by the catch below, which shows an error dialog.
								throw new InvocationTargetException(e);
							}
						}
					});

			buttonTranslate.getSelection();
			MessageDialog.openInformation(getShell(), TITLE,
					"Finished successfully");
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), TITLE,
					"Error processing file: " + e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException e) {
		}

		super.okPressed();
	}

	/**
	 * Builds the frame array in fixed order +1, +2, +3, -1, -2, -3. Example: with only +1 and -3
	 * ticked it returns [FRAME_1_PLUS, FRAME_3_MINUS]. From okPressed it is never empty, because
	 * validate requires at least one frame.
	 */
	private SequenceUtils.Frame[] getSelectedFrames() {
		List<SequenceUtils.Frame> listFrames = new ArrayList<SequenceUtils.Frame>();
		if (buttonPlus1.getSelection()) {
			listFrames.add(SequenceUtils.Frame.FRAME_1_PLUS);
		}
		if (buttonPlus2.getSelection()) {
			listFrames.add(SequenceUtils.Frame.FRAME_2_PLUS);
		}
		if (buttonPlus3.getSelection()) {
			listFrames.add(SequenceUtils.Frame.FRAME_3_PLUS);
		}
		if (buttonMinus1.getSelection()) {
			listFrames.add(SequenceUtils.Frame.FRAME_1_MINUS);
		}
		if (buttonMinus2.getSelection()) {
			listFrames.add(SequenceUtils.Frame.FRAME_2_MINUS);
		}
		if (buttonMinus3.getSelection()) {
			listFrames.add(SequenceUtils.Frame.FRAME_3_MINUS);
		}
		return listFrames.toArray(new SequenceUtils.Frame[listFrames.size()]);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only OK and Cancel are created; OK goes through okPressed, and Cancel closes without
		// running anything.
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Configures the shell
	 */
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
