/*
 * Builds a panel that runs GeometryRunnable on one sequence file or on every file of a folder,
 * with a DNA or RNA mode and an output folder or in-place overwrite. The constructor creates all
 * widgets and keeps them in fields. run reads them, validates, builds the runnable and executes it
 * in a forked ProgressMonitorDialog. RUN and Close buttons exist only when a file was passed in;
 * otherwise the host must call run itself. Close calls back into the
 * FastaFileFastaReaderTabComposite given through setCallbackComposite, which must be set before
 * Close is pressed.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.dbmanager.runnables.GeometryRunnable;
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

public class DBManagerGeometryComposite extends Composite {
	public static final String TITLE = "Sequence geometry";

	private Text textInput, textOutput;

	private Button buttonDNA, buttonRNA;

	private Button buttonInputSingle, buttonInputMulti;
	private Button buttonOverwrite;

	private Button buttonBrowseOutput;

	/**
	 * Set only through setCallbackComposite; used only by the Close button to hide the panel's
	 * sash.
	 */
	private FastaFileFastaReaderTabComposite callbackComposite;

	/**
	 * Starting file, possibly null; run replaces it with the path in textInput when in single-file
	 * mode.
	 */
	private File fileInput;

	public DBManagerGeometryComposite(Composite parent, int style, File fileInput) {
		super(parent, style);

		this.fileInput = fileInput;

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 10;
		setLayout(layout);

		/**
		 * Description label
		 */
		{
			Label labelDesc = new Label(this, SWT.WRAP);
			labelDesc.setText("Modify geometry of sequence files");
		}

		/**
		 * Input/output file
		 */
		{
			Composite compositeOutput = new Composite(this, SWT.NONE);
			compositeOutput.setLayout(new GridLayout(3, false));
			compositeOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					false, false));
			((GridData) compositeOutput.getLayoutData()).verticalIndent = 10;

			// / Input mode
			{
				Group groupInput = new Group(compositeOutput, SWT.NONE);
				groupInput.setText("Input mode: ");
				groupInput.setLayout(new GridLayout(2, false));
				groupInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
						true, false, 3, 1));

				buttonInputSingle = new Button(groupInput, SWT.RADIO);
				buttonInputSingle.setText("Single file");
				// The radio defaults follow fileInput: Single file when a file was passed, Folder
				// with multiple files otherwise.
				buttonInputSingle.setSelection(fileInput != null);
				buttonInputSingle.setLayoutData(new GridData(SWT.BEGINNING,
						SWT.CENTER, false, false));

				buttonInputMulti = new Button(groupInput, SWT.RADIO);
				buttonInputMulti.setText("Folder with multiple files");
				buttonInputMulti.setSelection(fileInput == null);
				buttonInputMulti.setLayoutData(new GridData(SWT.BEGINNING,
						SWT.CENTER, false, false));
			}

			Label label = new Label(compositeOutput, SWT.NONE);
			label.setText("Input source:");
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

			textInput = new Text(compositeOutput, SWT.READ_ONLY | SWT.SINGLE
					| SWT.BORDER);
			textInput
					.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			if (fileInput != null) {
				textInput.setText(fileInput.getAbsolutePath());
				textInput
						.setSelection(fileInput.getAbsolutePath().length() - 1);
			}

			Button button = new Button(compositeOutput, SWT.PUSH);
			button.setText("Browse");
			button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false));
			button.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {

					// Passes the single-file radio state to DBManagerEditorUtils.browseFile, which
					// writes the chosen path into textInput.
					DBManagerEditorUtils.browseFile(getShell(), textInput,
							buttonInputSingle.getSelection());
				}
			});

			Label label1 = new Label(compositeOutput, SWT.NONE);
			label1.setText("Output folder: ");
			label1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false));
			textOutput = new Text(compositeOutput, SWT.READ_ONLY | SWT.SINGLE
					| SWT.BORDER);
			textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false,
					false));
			((GridData) textOutput.getLayoutData()).widthHint = 300;
			buttonBrowseOutput = new Button(compositeOutput, SWT.PUSH);
			buttonBrowseOutput.setText("Browse");
			buttonBrowseOutput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false));
			buttonBrowseOutput.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {

					DBManagerEditorUtils.browseOutputFolder(getShell(),
							textOutput);
				}
			});

			Label label2 = new Label(compositeOutput, SWT.NONE);
			label2.setText("");
			label2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false));
			buttonOverwrite = new Button(compositeOutput, SWT.CHECK);
			buttonOverwrite.setText("Overwrite original files");
			buttonOverwrite.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
					false, false, 2, 1));
			// Overwrite disables the output field and its Browse button; validate then skips the
			// empty-output check.
			buttonOverwrite.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					textOutput.setEnabled(!buttonOverwrite.getSelection());
					buttonBrowseOutput.setEnabled(!buttonOverwrite
							.getSelection());
				}
			});
		}

		/**
		 * Option
		 */
		{
			Group groupOptions = new Group(this, SWT.NONE);
			groupOptions.setText("Select an option:");
			groupOptions.setLayout(new GridLayout(2, false));

			buttonDNA = new Button(groupOptions, SWT.RADIO);
			buttonDNA.setText("DNA");
			buttonDNA.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false));
			buttonDNA.setSelection(true);
			buttonRNA = new Button(groupOptions, SWT.RADIO);
			buttonRNA.setText("RNA");
			buttonRNA.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
					false));

			groupOptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					true));
			((GridData) groupOptions.getLayoutData()).verticalIndent = 20;
		}

		// / Buttons RUN / Close
		if (fileInput != null) {
			Composite compositeButtons = new Composite(this, SWT.NONE);
			compositeButtons.setLayout(new GridLayout(2, false));

			Button buttonRun = new Button(compositeButtons, SWT.PUSH);
			buttonRun.setText("RUN");
			buttonRun.setLayoutData(new GridData(SWT.END, SWT.CENTER, true,
					false));
			((GridData) buttonRun.getLayoutData()).verticalIndent = 40;

			buttonRun.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {

					run();
				}
			});

			Button buttonClose = new Button(compositeButtons, SWT.PUSH);
			buttonClose.setText("Close");
			buttonClose
					.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
			((GridData) buttonClose.getLayoutData()).verticalIndent = 40;
			buttonClose.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// Throws NullPointerException if setCallbackComposite was never called.
					callbackComposite.sashHide();
				}
			});

			compositeButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					true, false));
		}
	}

	public void setCallbackComposite(FastaFileFastaReaderTabComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
	}

	public void run() {

		if (!validate()) {
			return;
		}

		// 0 converts to DNA, 1 converts to RNA
		int mode = 0;
		// If neither radio is on, mode keeps its default of 0.
		if (buttonDNA.getSelection()) {
			mode = 0;
		} else if (buttonRNA.getSelection()) {
			mode = 1;
		}

		File fileOutput;
		if (buttonOverwrite.getSelection()) {
			// When overwriting, output goes to a new folder named by System.nanoTime() under the
			// temp directory, which keeps concurrent runs apart; GeometryRunnable then copies it
			// over the originals.
			String dirName = System.getProperty("java.io.tmpdir");
			fileOutput = new File(dirName + "/"
					+ Long.toString(System.nanoTime()));
			fileOutput.mkdir();
		} else {
			fileOutput = new File(textOutput.getText());
		}

		GeometryRunnable runnable;
		// Multi mode expands the folder path into files through getFilesFromFolder; single mode
		// wraps the one path in a one-element array.
		if (buttonInputMulti.getSelection()) {
			runnable = new GeometryRunnable(
					DBManagerEditorUtils.getFilesFromFolder(textInput.getText()), fileOutput, mode, buttonOverwrite.getSelection());
		} else {
			fileInput = new File(textInput.getText());
			runnable = new GeometryRunnable(new File[] { fileInput }, fileOutput, mode, buttonOverwrite.getSelection());
		}

		try {
			// fork true runs GeometryRunnable on a worker thread, so every input it needs is read
			// from the widgets above and handed to its constructor beforehand.
			new ProgressMonitorDialog(getShell()).run(true, true,
					runnable);
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), TITLE,
					"Error found: " + e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Checks run in order and stop at the first failure with a warning. Output may be empty only
	 * when overwriting. The input and output comparison ignores case, so "/data/a.fa" and
	 * "/DATA/A.FA" are rejected as the same path.
	 */
	private boolean validate() {
		if (textInput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE,
					"Input is empty");
			return false;
		}
		if (!buttonOverwrite.getSelection() && textOutput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE,
					"Output is empty");
			return false;
		}
		if (textInput.getText().equalsIgnoreCase(textOutput.getText())) {
			MessageDialog.openWarning(getShell(), TITLE,
					"Input and output files cannot be the same");
			return false;
		}
		return true;
	}
}
