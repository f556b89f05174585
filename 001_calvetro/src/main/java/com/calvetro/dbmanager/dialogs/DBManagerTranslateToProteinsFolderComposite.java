/*
 * Builds an SWT form that translates nucleotide sequence files into protein sequences and starts
 * the work. The constructor lays out input-mode radios, read-only input and output path fields
 * with Browse buttons, six reading-frame checkboxes and a genetic code choice; init() then checks
 * every frame. run() validates the form, picks the genetic code and turns the input into an array
 * of files, either one file or every file from a folder. It hands those files, the selected frames
 * and the output folder to TranslateToProteinsRunnable under a progress dialog. The geneticCode
 * field carries the Edit button's result through to run().
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.dbmanager.runnables.TranslateToProteinsRunnable;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.time.menutoolbar.sequence.TranslateDialogCodeEditorDialog;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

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

public class DBManagerTranslateToProteinsFolderComposite extends Composite {
	public static final String TITLE = "Translate nucleotide sequence files in a folder to proteins";

	/**
	 * READ_ONLY stops the user typing here; the constructor and the browse helpers fill the
	 * fields, and validate() and run() read them back as plain strings.
	 */
	private Text textInput;
	private Text textOutput;

	private Button buttonPlus1;
	private Button buttonPlus2;
	private Button buttonPlus3;

	private Button buttonMinus1;
	private Button buttonMinus2;
	private Button buttonMinus3;

	private Button buttonCodeRegular;
	private Button buttonCodeCustom;

	/**
	 * Starts as the standard code and is replaced by whatever the Edit dialog returns. run() uses
	 * it only while the Custom radio is selected, so choosing Custom without editing still
	 * translates with the standard code.
	 */
	private GeneticCode geneticCode = GeneticCode.standardGeneticCode();

	private Button buttonInputSingle;
	private Button buttonInputMulti;

	private Button buttonBrowseOutput;

	/**
	 * A non-null fileInput selects single-file mode and prefills its absolute path; null selects
	 * folder mode with an empty input field. init() runs last because it needs the six frame
	 * buttons to exist.
	 */
	public DBManagerTranslateToProteinsFolderComposite(Composite parent, int style, File fileInput) {
		super(parent, style);

		setLayout(new GridLayout(1, false));

		Label labelTitle = new Label(this, SWT.NONE);
		labelTitle.setText("Translate nucleotide file to proteins");
		labelTitle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		Composite compositeOutput = new Composite(this, SWT.NONE);
		// Three columns hold each row's label, path field and Browse button; the input-mode group
		// spans all three.
		compositeOutput.setLayout(new GridLayout(3, false));
		compositeOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) compositeOutput.getLayoutData()).verticalIndent = 10;

		Group groupInput = new Group(compositeOutput, SWT.NONE);
		groupInput.setText("Input mode: ");
		groupInput.setLayout(new GridLayout(2, false));
		groupInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		buttonInputSingle = new Button(groupInput, SWT.RADIO);
		buttonInputSingle.setText("Single file");
		buttonInputSingle.setSelection(fileInput != null);
		buttonInputSingle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		buttonInputMulti = new Button(groupInput, SWT.RADIO);
		buttonInputMulti.setText("Folder with multiple files");
		buttonInputMulti.setSelection(fileInput == null);
		buttonInputMulti.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		Label label = new Label(compositeOutput, SWT.NONE);
		label.setText("Input source:");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textInput = new Text(compositeOutput, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		textInput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		((GridData) textInput.getLayoutData()).widthHint = 300;
		if (fileInput != null) {
			textInput.setText(fileInput.getAbsolutePath());
			// Places the caret at the index of the path's last character.
			textInput.setSelection(fileInput.getAbsolutePath().length() - 1);
		}

		Button button = new Button(compositeOutput, SWT.PUSH);
		button.setText("Browse");
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// browse for a single file or a folder depending on the input mode
				DBManagerEditorUtils.browseFile(getShell(), textInput, buttonInputSingle.getSelection());
			}
		});

		Label label1 = new Label(compositeOutput, SWT.NONE);
		label1.setText("Output folder: ");
		label1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textOutput = new Text(compositeOutput, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) textOutput.getLayoutData()).widthHint = 300;

		buttonBrowseOutput = new Button(compositeOutput, SWT.PUSH);
		buttonBrowseOutput.setText("Browse");
		buttonBrowseOutput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		buttonBrowseOutput.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DBManagerEditorUtils.browseOutputFolder(getShell(), textOutput);
			}
		});

		// Four columns: each row starts with an All checkbox followed by its three frame
		// checkboxes.
		Group groupOptions = new Group(this, SWT.NONE);
		groupOptions.setText("Select frames:");
		groupOptions.setLayout(new GridLayout(4, false));

		Button buttonAllForward = new Button(groupOptions, SWT.CHECK);
		buttonAllForward.setText("All forward: ");
		buttonAllForward.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		buttonAllForward.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Sets all three forward frames to this checkbox's state; checking a single frame
				// has no listener, so it never updates the All checkbox.
				activateAllForward(buttonAllForward.getSelection());
			}
		});
		// Matches init(), which checks every frame, so both All boxes start consistent with the
		// frame boxes.
		buttonAllForward.setSelection(true);

		buttonPlus1 = new Button(groupOptions, SWT.CHECK);
		buttonPlus1.setText("+1");
		buttonPlus1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		buttonPlus2 = new Button(groupOptions, SWT.CHECK);
		buttonPlus2.setText("+2");
		buttonPlus2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		buttonPlus3 = new Button(groupOptions, SWT.CHECK);
		buttonPlus3.setText("+3");
		buttonPlus3.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		Button buttonAllReverse = new Button(groupOptions, SWT.CHECK);
		buttonAllReverse.setText("All reverse:");
		buttonAllReverse.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		buttonAllReverse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				activateAllReverse(buttonAllReverse.getSelection());
			}
		});
		buttonAllReverse.setSelection(true);

		buttonMinus1 = new Button(groupOptions, SWT.CHECK);
		buttonMinus1.setText("-1");
		buttonMinus1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		buttonMinus2 = new Button(groupOptions, SWT.CHECK);
		buttonMinus2.setText("-2");
		buttonMinus2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		buttonMinus3 = new Button(groupOptions, SWT.CHECK);
		buttonMinus3.setText("-3");
		buttonMinus3.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		groupOptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Group groupCode = new Group(this, SWT.BORDER);
		groupCode.setLayout(new GridLayout(2, false));
		groupCode.setText("Genetic code");

		buttonCodeRegular = new Button(groupCode, SWT.RADIO);
		buttonCodeRegular.setText("Standard genetic code");
		buttonCodeRegular.setSelection(true);
		buttonCodeRegular.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));

		buttonCodeCustom = new Button(groupCode, SWT.RADIO);
		buttonCodeCustom.setText("Custom genetic code");
		buttonCodeCustom.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		Button buttonCodeEdit = new Button(groupCode, SWT.PUSH);
		buttonCodeEdit.setText("Edit...");
		buttonCodeEdit.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		buttonCodeEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The editor is always seeded with the standard code, not with the current
				// geneticCode.
				TranslateDialogCodeEditorDialog dialog = new TranslateDialogCodeEditorDialog(getShell(),
						GeneticCode.standardGeneticCode());
				// The returned code replaces the field; a cancelled editor returns null and keeps it.
				GeneticCode code = dialog.openCode();
				if (code != null)
					geneticCode = code;
			}
		});

		groupCode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		init();
	}

	/**
	 * Validates the form again, so a direct call to run() is guarded too; a failed check shows a
	 * warning and returns without starting any work.
	 */
	public void run() {
		if (!validate()) {
			return;
		}
		GeneticCode code = buttonCodeCustom.getSelection() ? geneticCode : GeneticCode.standardGeneticCode();
		if (buttonInputMulti.getSelection()) {
			// Folder mode passes every file that getFilesFromFolder returns for the input path,
			// together with the frame list and the output folder.
			TranslateToProteinsRunnable runnable = new TranslateToProteinsRunnable(code, getListFrames(),
					DBManagerEditorUtils.getFilesFromFolder(textInput.getText()), new File(textOutput.getText()));
			try {
				// fork=true runs the runnable off the UI thread and cancelable=true enables the
				// Cancel button; the call blocks until the work ends. A failure in the runnable
				// arrives wrapped in InvocationTargetException and is shown in an error box titled
				// TITLE.
				new ProgressMonitorDialog(getShell()).run(true, true, runnable);
			} catch (InvocationTargetException e1) {
				MessageDialog.openError(getShell(), TITLE,
						"Error: " + e1.getMessage());
				e1.printStackTrace();
			} catch (InterruptedException e) {
			}
		} else {
			// Single-file mode wraps the one input path in a one-element array, so the same
			// runnable handles both modes.
			TranslateToProteinsRunnable runnable = new TranslateToProteinsRunnable(code, getListFrames(),
					new File[] { new File(textInput.getText()) }, new File(textOutput.getText()));
			try {
				new ProgressMonitorDialog(getShell()).run(true, true, runnable);
			} catch (InvocationTargetException e1) {
				MessageDialog.openError(getShell(), TITLE,
						"Error: " + e1.getMessage());
				e1.printStackTrace();
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Collects the checked frames in the fixed order +1, +2, +3, -1, -2, -3, with positive numbers
	 * for forward frames and negative numbers for reverse ones. For example, with only +2 and -1
	 * checked, the result is [2, -1]. Once validate() has passed, the list holds between one and
	 * six entries.
	 */
	private List<Integer> getListFrames() {
		List<Integer> listFrames = new ArrayList<Integer>();
		if (buttonPlus1.getSelection()) {
			listFrames.add(1);
		}
		if (buttonPlus2.getSelection()) {
			listFrames.add(2);
		}
		if (buttonPlus3.getSelection()) {
			listFrames.add(3);
		}
		if (buttonMinus1.getSelection()) {
			listFrames.add(-1);
		}
		if (buttonMinus2.getSelection()) {
			listFrames.add(-2);
		}
		if (buttonMinus3.getSelection()) {
			listFrames.add(-3);
		}
		return listFrames;
	}

	/**
	 * Checks all six frame boxes, so a new form translates every frame by default.
	 */
	private void init() {
		activateAllForward(true);
		activateAllReverse(true);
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
	 * Checks in order that at least one frame is chosen, that output is set, that input is set and
	 * that output differs from input. The first failure shows a warning and returns false. The
	 * last check compares the path strings exactly, so an output of "/data" with an input of
	 * "/data" fails.
	 */
	public boolean validate() {
		if (!buttonPlus1.getSelection() && !buttonPlus2.getSelection() && !buttonPlus3.getSelection()
				&& !buttonMinus1.getSelection() && !buttonMinus2.getSelection() && !buttonMinus3.getSelection()) {
			MessageDialog.openWarning(getShell(), TITLE,
					"Select one reading frame at least");
			return false;
		}
		if (textOutput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Output file is requried");
			return false;
		}
		if (textInput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Input file is requried");
			return false;
		}
		if (textOutput.getText().equals(textInput.getText())) {
			MessageDialog.openWarning(getShell(), TITLE, "Output cannot be the input");
			return false;
		}
		return true;
	}

}
