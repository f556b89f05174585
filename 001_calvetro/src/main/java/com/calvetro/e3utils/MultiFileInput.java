package com.calvetro.e3utils;

import java.io.File;
import java.io.FileFilter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Input and output block of the sequence tools: an input mode (one file or every file of a
 * folder), the input source and the output folder, each chosen with a Browse button.
 */
public class MultiFileInput extends Composite {

	private Button buttonInputSingle;
	private Text textInput;
	private Text textOutput;

	/**
	 * @param fileInput file shown as input in single-file mode; null starts in folder mode
	 */
	public MultiFileInput(Composite parent, int style, File fileInput) {
		super(parent, style);
		// Three columns per row: label, path field and Browse button. The mode group spans all
		// three.
		setLayout(new GridLayout(3, false));

		Group groupInput = new Group(this, SWT.NONE);
		groupInput.setText("Input mode: ");
		groupInput.setLayout(new GridLayout(2, false));
		groupInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		buttonInputSingle = new Button(groupInput, SWT.RADIO);
		buttonInputSingle.setText("Single file");
		// Exactly one radio is selected. A null fileInput starts in folder mode with an empty
		// input path.
		buttonInputSingle.setSelection(fileInput != null);

		Button buttonInputMulti = new Button(groupInput, SWT.RADIO);
		buttonInputMulti.setText("Folder with multiple files");
		buttonInputMulti.setSelection(fileInput == null);

		Label label = new Label(this, SWT.NONE);
		label.setText("Input source:");

		// Read-only, so the path changes only through the constructor or the Browse dialog.
		textInput = new Text(this, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		// A width hint of 300 sets the field's preferred width, so a long path does not set the
		// width of the block.
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		((GridData) textInput.getLayoutData()).widthHint = 300;
		if (fileInput != null) {
			setPath(textInput, fileInput.getAbsolutePath());
		}

		Button buttonBrowseInput = new Button(this, SWT.PUSH);
		buttonBrowseInput.setText("Browse");
		buttonBrowseInput.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String res;
				// The dialog kind follows the mode at click time. Switching the mode does not
				// clear a path chosen in the other mode.
				if (buttonInputSingle.getSelection()) {
					res = new FileDialog(getShell(), SWT.OPEN).open();
				} else {
					res = new DirectoryDialog(getShell(), SWT.OPEN).open();
				}
				// The dialogs return null on cancel, which keeps the previous path.
				if (res != null) {
					setPath(textInput, res);
				}
			}
		});

		label = new Label(this, SWT.NONE);
		label.setText("Output folder: ");

		textOutput = new Text(this, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		((GridData) textOutput.getLayoutData()).widthHint = 300;

		Button buttonBrowseOutput = new Button(this, SWT.PUSH);
		buttonBrowseOutput.setText("Browse");
		buttonBrowseOutput.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String res = new DirectoryDialog(getShell(), SWT.SAVE).open();
				if (res != null) {
					setPath(textOutput, res);
				}
			}
		});
	}

	/**
	 * The output folder as typed; may be empty.
	 */
	public String getOutputPath() {
		return textOutput.getText();
	}

	/**
	 * The input file in single-file mode; in folder mode the regular, non-hidden files of the
	 * folder, or null when the folder cannot be listed.
	 */
	public File[] getInputFileList() {
		if (buttonInputSingle.getSelection()) {
			// The file is returned as shown, without any check that it exists.
			return new File[] { new File(textInput.getText()) };
		}
		// listFiles gives null when the path is not a readable folder, so callers must handle
		// null.
		return new File(textInput.getText()).listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Only the folder's own regular files are returned. Subfolders are not descended
				// into, and names starting with a dot are left out.
				return pathname.isFile() && !pathname.getName().startsWith(".");
			}
		});
	}

	/**
	 * Shows the path with the caret at its end, so the file name stays visible.
	 */
	private void setPath(Text text, String path) {
		text.setText(path);
		// Puts the caret after the last character, which scrolls the field to the end of the path.
		text.setSelection(path.length());
	}
}
