/*
 * A filter form whose widgets hold no logic until run() is called. run() reads the terms, checks
 * them together with the folder fields, turns the selected radio buttons into
 * JoinSequencesRunnable constants and runs the job in a cancellable progress dialog. The three
 * create methods store their widgets in fields that run() and its helpers read later. Each of the
 * three radio groups starts with one button selected, so every choice made in run() has a default.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.management.JoinSequencesRunnable;
import com.calvetro.dbmanager.DBManagerEditorUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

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

/**
 * Form of the "Filter sequences" dialog: the FASTA files of an input folder (or one file) are
 * joined into matching.fa (and non_matching.fa) in the output folder, keeping the records whose
 * name matches the terms (exact, partial or regular expression); with no terms every record
 * matches. The terms are typed one per line or read from a file, one per line. run() does the
 * work with JoinSequencesRunnable.
 */
public class DBManagerSequencesJoinComposite extends Composite {

	public static final String TITLE = "Filter sequences";

	private Text textInput;
	private Text textOutput;

	private Button buttonByNames;
	private Button buttonByFile;
	private Text textNames;
	private Text textNamesFile;

	private Button buttonExact;
	private Button buttonPartial;
	private Button buttonRegexp;

	private Button buttonExportMatching;
	private Button buttonExportNonMatching;
	private Button buttonExportBoth;

	/**
	 * fileInput, a folder or a file, fills the input field; it may be null.
	 */
	public DBManagerSequencesJoinComposite(Composite parent, int style, File fileInput) {
		super(parent, style);

		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		setLayout(layout);

		createGroupTerms(this);
		createGroupOptions(this);
		createGroupFiles(this);

		// This must come after createGroupFiles, because textInput is created there and would
		// still be null before it.
		if (fileInput != null) {
			textInput.setText(fileInput.getAbsolutePath());
		}
	}

	private void createGroupTerms(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Sequence names");
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		buttonByNames = new Button(group, SWT.RADIO);
		buttonByNames.setText("Names (one per line):");
		buttonByNames.setSelection(true);
		buttonByNames.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false));

		textNames = new Text(group, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		layoutData.widthHint = 360;
		layoutData.heightHint = 120;
		textNames.setLayoutData(layoutData);

		buttonByFile = new Button(group, SWT.RADIO);
		buttonByFile.setText("Names file:");
		buttonByFile.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textNamesFile = new Text(group, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		textNamesFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The file field and its Browse button start disabled because the names radio is selected
		// by default. The shared listener below keeps them in step after that.
		textNamesFile.setEnabled(false);

		final Button buttonBrowseNames = new Button(group, SWT.PUSH);
		buttonBrowseNames.setText("Browse");
		buttonBrowseNames.setEnabled(false);
		buttonBrowseNames.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DBManagerEditorUtils.browseFile(getShell(), textNamesFile, true);
			}
		});

		// The radio buttons choose where the terms come from; only that source can be edited.
		SelectionAdapter sourceListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both radios use this listener, and it reads buttonByFile's state rather than the
				// event source. So the result is the same whichever radio fires the event.
				boolean byFile = buttonByFile.getSelection();
				textNames.setEnabled(!byFile);
				textNamesFile.setEnabled(byFile);
				buttonBrowseNames.setEnabled(byFile);
			}
		};
		buttonByNames.addSelectionListener(sourceListener);
		buttonByFile.addSelectionListener(sourceListener);
	}

	private void createGroupOptions(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Equal-width columns put the matching and export groups side by side at the same size.
		composite.setLayout(new GridLayout(2, true));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Group groupMatching = new Group(composite, SWT.NONE);
		groupMatching.setText("Matching criteria");
		groupMatching.setLayout(new GridLayout(1, false));
		groupMatching.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		buttonExact = new Button(groupMatching, SWT.RADIO);
		buttonExact.setText("Exact name");
		// run() tests only the partial and regexp buttons, so this default is the case it falls
		// back to.
		buttonExact.setSelection(true);
		buttonPartial = new Button(groupMatching, SWT.RADIO);
		buttonPartial.setText("Partial name");
		buttonRegexp = new Button(groupMatching, SWT.RADIO);
		buttonRegexp.setText("Regular expression");

		Group groupExport = new Group(composite, SWT.NONE);
		groupExport.setText("Export");
		groupExport.setLayout(new GridLayout(1, false));
		groupExport.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		buttonExportMatching = new Button(groupExport, SWT.RADIO);
		buttonExportMatching.setText("Matching sequences");
		// run() likewise falls back to EXPORT_MATCHING when neither of the other two export
		// buttons is selected.
		buttonExportMatching.setSelection(true);
		buttonExportNonMatching = new Button(groupExport, SWT.RADIO);
		buttonExportNonMatching.setText("Non-matching sequences");
		buttonExportBoth = new Button(groupExport, SWT.RADIO);
		buttonExportBoth.setText("Both, in two files");
	}

	private void createGroupFiles(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Label label = new Label(group, SWT.NONE);
		label.setText("Input folder: ");
		// The field is read-only, so its path is set only by Browse or by the constructor's
		// fileInput.
		textInput = new Text(group, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button button = new Button(group, SWT.PUSH);
		button.setText("Browse");
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DBManagerEditorUtils.browseFile(getShell(), textInput, false);
			}
		});

		label = new Label(group, SWT.NONE);
		label.setText("Output folder: ");
		textOutput = new Text(group, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		button = new Button(group, SWT.PUSH);
		button.setText("Browse");
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// validate() rejects a path that is not an existing directory, so this folder must
				// already exist.
				DBManagerEditorUtils.browseOutputFolder(getShell(), textOutput);
			}
		});
	}

	/**
	 * The terms typed or read from the names file, trimmed, without empty lines.
	 */
	private List<String> getNames() throws IOException {
		List<String> lines;
		// Files.readAllLines decodes the file as UTF-8. A file it cannot read or decode throws
		// IOException, which run() reports before any validation.
		if (buttonByFile.getSelection()) {
			lines = Files.readAllLines(new File(textNamesFile.getText()).toPath());
		} else {
			lines = new ArrayList<String>();
			// Splitting on "\r?\n" accepts both Windows and Unix line ends. Empty pieces are
			// dropped by the filter below.
			for (String line : textNames.getText().split("\r?\n")) {
				lines.add(line);
			}
		}
		// For example, the text "  seq1 \n\n seq2" gives ["seq1", "seq2"].
		List<String> names = new ArrayList<String>();
		for (String line : lines) {
			if (!line.trim().isEmpty()) {
				names.add(line.trim());
			}
		}
		return names;
	}

	private boolean validate(List<String> names) {
		if (textInput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Input folder is required");
			return false;
		}
		// The output must be an existing directory. Neither missing folder is created here.
		if (textOutput.getText().isEmpty() || !new File(textOutput.getText()).isDirectory()) {
			MessageDialog.openWarning(getShell(), TITLE, "Output folder is required");
			return false;
		}
		// Each term is compiled only to check its syntax, and the first bad term stops the run and
		// is shown. In exact or partial mode, regex metacharacters in a term are not checked.
		if (buttonRegexp.getSelection()) {
			for (String name : names) {
				try {
					Pattern.compile(name);
				} catch (PatternSyntaxException e) {
					MessageDialog.openWarning(getShell(), TITLE, "Invalid regular expression: " + name);
					return false;
				}
			}
		}
		return true;
	}

	public void run() {
		List<String> names;
		try {
			// The terms are read before validate() because validate() needs them to check the
			// regular expressions.
			names = getNames();
		} catch (IOException e) {
			MessageDialog.openError(getShell(), TITLE, "Error reading names file: " + e.getMessage());
			return;
		}
		if (!validate(names)) {
			return;
		}

		// The radios in each group are exclusive, so at most one branch applies. With exact
		// selected, neither branch runs and EXACT_MATCH stays.
		int matchingCriteria = JoinSequencesRunnable.EXACT_MATCH;
		if (buttonPartial.getSelection()) {
			matchingCriteria = JoinSequencesRunnable.PARTIAL_MATCH;
		} else if (buttonRegexp.getSelection()) {
			matchingCriteria = JoinSequencesRunnable.REGEX_MATCH;
		}
		int exportType = JoinSequencesRunnable.EXPORT_MATCHING;
		if (buttonExportNonMatching.getSelection()) {
			exportType = JoinSequencesRunnable.EXPORT_NON_MATCHING;
		} else if (buttonExportBoth.getSelection()) {
			exportType = JoinSequencesRunnable.EXPORT_BOTH;
		}

		// The input is every file of the folder, or the one file given.
		File input = new File(textInput.getText());
		// A path that is not a directory, including one that does not exist, is passed on as a
		// single input file.
		File[] inputFiles = input.isDirectory() ? DBManagerEditorUtils.getFilesFromFolder(input.getPath())
				: new File[] { input };

		JoinSequencesRunnable runnable = new JoinSequencesRunnable(inputFiles, textOutput.getText(), exportType,
				matchingCriteria, names);
		try {
			// fork=true runs the job off the UI thread with a Cancel button, and this call blocks
			// until the job ends.
			new ProgressMonitorDialog(getShell()).run(true, true, runnable);
		} catch (InvocationTargetException e) {
			// The runnable's own exception is wrapped as the cause, so its message is what the
			// user sees.
			MessageDialog.openError(getShell(), TITLE, "Error: " + e.getCause().getMessage());
			e.printStackTrace();
		} catch (InterruptedException e) {
		}
	}
}
