/*
 * Builds a form for translating a nucleotide file into proteins, then runs the translation under a
 * progress dialog. The constructor lays out frame checkboxes, input and output path fields with
 * Browse buttons, a genetic-code choice, and RUN and Close buttons. RUN calls validate() and, only
 * if it passes, run(), which turns the checked frames and the chosen code into a
 * TranslateToProteinsInFileTimeRunnable. The geneticCode field is shared state: the Edit...
 * handler writes it, and run() reads it only when the custom radio is selected. Close does not
 * dispose anything; it asks the callback composite to hide its sash.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.views.FileExplorer;
import com.calvetro.dbmanager.runnables.TranslateToProteinsInFileTimeRunnable;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.time.menutoolbar.sequence.TranslateDialogCodeEditorDialog;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DBManagerTranslateToProteinsSingleComposite extends Composite {
	public static final String TITLE = "Translate to proteins";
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
	 * Starts as the standard code and is replaced each time the editor returns a code. run()
	 * ignores it while "Standard genetic code" is selected, so an edited code takes effect only
	 * once the custom radio is chosen.
	 */
	private GeneticCode geneticCode;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public DBManagerTranslateToProteinsSingleComposite(Composite parent, int style, File fileInput, final FastaFileFastaReaderTabComposite callbackComposite) {
		super(parent, style);
		geneticCode = GeneticCode.standardGeneticCode();
		setLayout(new GridLayout(1, false));

		Label labelTitle = new Label(this, SWT.NONE);
		labelTitle.setText("Translate nucleotide file to proteins");
		labelTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		Group groupOptions = new Group(this, SWT.NONE);
		groupOptions.setText("Select frames:");
		groupOptions.setLayout(new GridLayout(4, false));

		// This checkbox only pushes its state onto the three forward frame buttons. Unchecking a
		// single frame does not uncheck it again.
		final Button buttonAllForward = new Button(groupOptions, SWT.CHECK);
		buttonAllForward.setText("All forward: ");
		buttonAllForward.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		buttonAllForward.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				activateAllForward(buttonAllForward.getSelection());
			}
		});
		// In SWT, setSelection does not fire a selection event, so this line does not tick +1..+3.
		// init() does that at the end of the constructor.
		buttonAllForward.setSelection(true);

		buttonPlus1 = new Button(groupOptions, SWT.CHECK);
		buttonPlus1.setText("+1");
		buttonPlus1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		buttonPlus2 = new Button(groupOptions, SWT.CHECK);
		buttonPlus2.setText("+2");
		buttonPlus2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		buttonPlus3 = new Button(groupOptions, SWT.CHECK);
		buttonPlus3.setText("+3");
		buttonPlus3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		final Button buttonAllReverse = new Button(groupOptions, SWT.CHECK);
		buttonAllReverse.setText("All reverse:");
		buttonAllReverse.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		buttonAllReverse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				activateAllReverse(buttonAllReverse.getSelection());
			}
		});
		buttonAllReverse.setSelection(true);

		buttonMinus1 = new Button(groupOptions, SWT.CHECK);
		buttonMinus1.setText("-1");
		buttonMinus1.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		buttonMinus2 = new Button(groupOptions, SWT.CHECK);
		buttonMinus2.setText("-2");
		buttonMinus2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		buttonMinus3 = new Button(groupOptions, SWT.CHECK);
		buttonMinus3.setText("-3");
		buttonMinus3.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		groupOptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite compositeOutput = new Composite(this, SWT.NONE);
		compositeOutput.setLayout(new GridLayout(3, false));

		Label label = new Label(compositeOutput, SWT.NONE);
		label.setText("Input file: ");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// The field is read-only, so its text changes only through the constructor argument or the
		// Browse dialog.
		textInput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) textInput.getLayoutData()).widthHint = 300;
		if (fileInput != null) {
			textInput.setText(fileInput.getAbsolutePath());
			// Puts the caret just before the last character so that the end of a long path shows
			// in the 300-pixel field.
			textInput.setSelection(fileInput.getAbsolutePath().length() - 1);
		}

		Button buttonBrowseInput = new Button(compositeOutput, SWT.PUSH);
		buttonBrowseInput.setText("Browse");
		buttonBrowseInput.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		buttonBrowseInput.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				// The input dialog opens at the given file's own absolute path, not at its parent.
				// Without a given file it tries the FileExplorer view's workspace. Any exception
				// there, such as a missing view, leaves the dialog at its default location.
				if (fileInput != null) {
					dialog.setFilterPath(fileInput.getAbsolutePath());
				} else {
					try {
						FileExplorer view = (FileExplorer) WorkspaceUtils.findView(FileExplorer.ID);
						dialog.setFilterPath(view.getWorkspace().getAbsolutePath());
					} catch (Exception ex) {
						// no action
					}
				}
				// A cancelled dialog returns null and leaves the field unchanged.
				String res = dialog.open();
				if (res != null) {
					textInput.setText(res);
					textInput.setSelection(res.length() - 1);
				}
			}
		});

		Label labelOutput = new Label(compositeOutput, SWT.NONE);
		labelOutput.setText("Output file: ");
		labelOutput.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		textOutput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) textOutput.getLayoutData()).widthHint = 300;

		Button buttonBrowseOutput = new Button(compositeOutput, SWT.PUSH);
		buttonBrowseOutput.setText("Browse");
		buttonBrowseOutput.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		buttonBrowseOutput.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				// The output directory is chosen in this order: the constructor file's parent,
				// then the directory part of the selected input path, then the workspace.
				if (fileInput != null) {
					dialog.setFilterPath(fileInput.getParent());
				} else if (!textInput.getText().isEmpty()) {
					dialog.setFilterPath(FilenameUtils.getPath(textInput.getText()));
				} else {
					try {
						FileExplorer view = (FileExplorer) WorkspaceUtils.findView(FileExplorer.ID);
						dialog.setFilterPath(view.getWorkspace().getAbsolutePath());
					} catch (Exception ex) {
						// no action

					}
				}
				// The suggested name joins the input's basename, "_translated" and the input's
				// extension. It is computed even when no input has been chosen yet.
				dialog.setFileName(com.calvetro.utils.FilenameUtils.getBasename(textInput.getText()) + "_translated" + com.calvetro.utils.FilenameUtils.getExtension(textInput.getText()));
				String res = dialog.open();
				if (res != null) {
					textOutput.setText(res);
					textOutput.setSelection(res.length() - 1);
				}
			}
		});
		compositeOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		Group groupCode = new Group(this, SWT.BORDER);
		groupCode.setLayout(new GridLayout(2, false));
		groupCode.setText("Genetic code");

		buttonCodeRegular = new Button(groupCode, SWT.RADIO);
		buttonCodeRegular.setText("Standard genetic code");
		buttonCodeRegular.setSelection(true);

		buttonCodeRegular.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		buttonCodeCustom = new Button(groupCode, SWT.RADIO);
		buttonCodeCustom.setText("Custom genetic code");
		buttonCodeCustom.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		Button buttonCodeEdit = new Button(groupCode, SWT.PUSH);
		buttonCodeEdit.setText("Edit...");
		buttonCodeEdit.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		buttonCodeEdit.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The editor always starts from the standard code, not from an earlier custom
				// code. The returned code replaces geneticCode; a cancelled editor returns null
				// and keeps it.
				TranslateDialogCodeEditorDialog dialog = new TranslateDialogCodeEditorDialog(getShell(), GeneticCode.standardGeneticCode());
				GeneticCode code = dialog.openCode();
				if (code != null)
					geneticCode = code;
			}
		});
		groupCode.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		Composite compositeButtons = new Composite(this, SWT.NONE);
		compositeButtons.setLayout(new GridLayout(2, false));

		Button buttonRun = new Button(compositeButtons, SWT.PUSH);
		buttonRun.setText("RUN");
		buttonRun.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		((GridData) buttonRun.getLayoutData()).verticalIndent = 40;
		buttonRun.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// validate() has already shown a warning for the first failing check, so this
				// returns silently.
				if (!validate()) {
					return;
				}
				// Uses the path currently in the field, which may differ from the file passed to
				// the constructor.
				run(new File(textInput.getText()));
			}
		});

		Button buttonClose = new Button(compositeButtons, SWT.PUSH);
		buttonClose.setText("Close");
		buttonClose.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		((GridData) buttonClose.getLayoutData()).verticalIndent = 40;
		buttonClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				callbackComposite.sashHide();
			}
		});
		compositeButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		init();
	}

	/**
	 * Collects frames in the fixed order +1, +2, +3, -1, -2, -3, keeping only the checked ones.
	 * For example, with only +2 and -1 checked, listFrames is [2, -1]. validate() has already
	 * ensured the list is not empty.
	 */
	private void run(File fileInput) {
		List<Integer> listFrames = new ArrayList<Integer>();
		if (buttonPlus1.getSelection()) {
			listFrames.add(Integer.valueOf(1));
		}
		if (buttonPlus2.getSelection()) {
			listFrames.add(Integer.valueOf(2));
		}
		if (buttonPlus3.getSelection()) {
			listFrames.add(Integer.valueOf(3));
		}
		if (buttonMinus1.getSelection()) {
			listFrames.add(Integer.valueOf(-1));
		}
		if (buttonMinus2.getSelection()) {
			listFrames.add(Integer.valueOf(-2));
		}
		if (buttonMinus3.getSelection()) {
			listFrames.add(Integer.valueOf(-3));
		}
		// The radio buttons decide which code is used, not whether geneticCode was edited.
		GeneticCode code = buttonCodeCustom.getSelection() ? geneticCode : GeneticCode.standardGeneticCode();
		TranslateToProteinsInFileTimeRunnable runnable = new TranslateToProteinsInFileTimeRunnable(code, listFrames, fileInput, new File(textOutput.getText()));
		try {
			// With fork=false the runnable runs on the UI thread, and cancelable=true lets the
			// user cancel. A failure inside the runnable arrives wrapped in
			// InvocationTargetException and is shown as an error dialog. A cancel arrives as
			// InterruptedException and is ignored.
			new ProgressMonitorDialog(getShell()).run(false, true, runnable);
		} catch (InvocationTargetException e1) {
			MessageDialog.openError(getShell(), TITLE, "Error: " + e1.getMessage());
			e1.printStackTrace();
		} catch (InterruptedException e) {
			// no action
		}
	}

	/**
	 * Called last in the constructor, after every frame button exists, so that the frames start
	 * checked to match the two "All" checkboxes.
	 */
	private void init() {
		activateAllForward(true);
		activateAllReverse(true);
	}

	/**
	 * Shared by the "All forward" listener and init().
	 */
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
	 * Checks run in this order and stop at the first failure: at least one frame, then output,
	 * then input, then output differing from input. So when both paths are empty, only the output
	 * warning appears. The paths are compared as plain text.
	 */
	private boolean validate() {
		if (!buttonPlus1.getSelection() && !buttonPlus2.getSelection() && !buttonPlus3.getSelection() && !buttonMinus1.getSelection() && !buttonMinus2.getSelection()
				&& !buttonMinus3.getSelection()) {
			MessageDialog.openWarning(getShell(), TITLE, "Select one reading frame at least");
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
