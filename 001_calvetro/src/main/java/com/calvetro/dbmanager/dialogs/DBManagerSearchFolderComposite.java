/*
 * Builds the search tab of the folder dialog: a multi-line search box, three option checkboxes,
 * and read-only input and output folder fields that are filled only through their Browse buttons.
 * The owning dialog calls validate() and, when it returns true, calls run(). run() passes several
 * values to SequenceUtils.searchSequencesByName under a progress dialog: the files listed in the
 * input folder, the output folder, the search lines and the three option flags. The optional
 * folderInput given to the constructor is used only to choose the folder where the two directory
 * pickers start.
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
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Composite for searching text in a folder
 * 
 *
 */
public class DBManagerSearchFolderComposite extends Composite {

	/**
	 * Read-only path fields, so their text can only come from the Browse handlers below, and
	 * validate() requires both to be non-empty.
	 */
	private Text textInput;
	private Text textOutput;
	private Text textSearch;

	private Button buttonExact;
	private Button buttonCase;
	private Button buttonRegexp;

	/**
	 * Optional starting folder for the directory pickers. It may be null, in which case the
	 * FileExplorer workspace is tried instead.
	 */
	private File folderInput;

	/**
	 * Title shared by the warning and error boxes this composite opens.
	 */
	private final String TITLE = "Search and replace";

	public DBManagerSearchFolderComposite(Composite parent, int style, File folderInput) {
		super(parent, style);

		// Initializations
		this.folderInput = folderInput;
		GridLayout layout;
		Label label;
		GridData layoutData;
		Group groupFiles, groupOptions;

		// Two columns, with a label on the left and a control on the right. The option and file
		// groups below span both columns.
		layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		setLayout(layout);

		// Create controls
		label = new Label(this, SWT.NONE);
		label.setText("Search: ");
		layoutData = new GridData();
		label.setLayoutData(layoutData);

		textSearch = new Text(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		layoutData = new GridData();
		layoutData.widthHint = 400;
		layoutData.heightHint = 140;
		textSearch.setLayoutData(layoutData);

		// Options
		groupOptions = createGroupOptions(this, SWT.NONE);
		groupOptions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		((GridData)groupOptions.getLayoutData()).verticalIndent = 20;

		// Files
		groupFiles = createGroupFiles(this, SWT.NONE);
		groupFiles.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		((GridData)groupFiles.getLayoutData()).verticalIndent = 20;
	}

	private Group createGroupFiles(Composite parent, int style) {
		Group group;
		Label label;
		GridLayout layout;
		Button button;

		// Group with three columns: label, path and browse button
		group = new Group(parent, style);
		// Three columns per row: a label, the path field that takes the spare width, and a Browse
		// button.
		layout = new GridLayout(3, false);
		group.setLayout(layout);

		// Input folder
		label = new Label(group, SWT.NONE);
		label.setText("Input folder: ");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textInput = new Text(group, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		button = new Button(group, SWT.PUSH);
		button.setText("Browse");
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.OPEN);
				// The input picker starts in folderInput when one was given, otherwise in the
				// workspace of the FileExplorer view.
				if (folderInput != null) {
					dialog.setFilterPath(folderInput.getAbsolutePath());
				} else {
					// Any failure here, such as the view not being open, a different view type or
					// a null workspace, is swallowed, so the picker simply opens at its default
					// location.
					try {
						FileExplorer view = (FileExplorer) WorkspaceUtils.findView(FileExplorer.ID);
						dialog.setFilterPath(view.getWorkspace().getAbsolutePath());
					} catch (Exception ex) {
					}
				}
				String res = dialog.open();
				// A null result means the user cancelled, and the previous path is left untouched.
				if (res != null) {
					textInput.setText(res);
					textInput.setSelection(res.length() - 1);
				}
			}

		});

		// Output folder
		label = new Label(group, SWT.NONE);
		label.setText("Output folder: ");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		textOutput = new Text(group, SWT.SINGLE | SWT.READ_ONLY | SWT.BORDER);
		textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		button = new Button(group, SWT.PUSH);
		button.setText("Browse");
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SAVE);
				// The output picker's start folder is chosen in this order of preference: the
				// parent of folderInput, then the directory part of the chosen input path via
				// FilenameUtils.getPath, then the FileExplorer workspace.
				if (folderInput != null) {
					dialog.setFilterPath(folderInput.getParent());
				} else if (!textInput.getText().isEmpty()) {
					dialog.setFilterPath(FilenameUtils.getPath(textInput.getText()));
				} else {
					try {
						FileExplorer view = (FileExplorer) WorkspaceUtils.findView(FileExplorer.ID);
						dialog.setFilterPath(view.getWorkspace().getAbsolutePath());
					} catch (Exception ex) {
					}
				}
				String res = dialog.open();
				if (res != null) {
					textOutput.setText(res);
					textOutput.setSelection(res.length() - 1);
				}
			}

		});

		return group;
	}

	private Group createGroupOptions(Composite parent, int style) {
		Group group;
		GridLayout layout;
		GridData layoutData;

		group = new Group(parent, style);
		group.setText("Search options");

		layout = new GridLayout(1, false);
		group.setLayout(layout);

		// Exact term
		buttonExact = new Button(group, SWT.CHECK);
		buttonExact.setText("Exact term");
		layoutData = new GridData();
		buttonExact.setLayoutData(layoutData);

		// Case sensitive
		buttonCase = new Button(group, SWT.CHECK);
		buttonCase.setText("Case sensitive");
		layoutData = new GridData();
		buttonCase.setLayoutData(layoutData);

		// Regular expression
		buttonRegexp = new Button(group, SWT.CHECK);
		buttonRegexp.setText("Regular expression");
		layoutData = new GridData();
		buttonRegexp.setLayoutData(layoutData);

		return group;
	}

	public boolean validate() {
		// The checks run in this order and stop at the first failure, which shows one warning and
		// returns false so the dialog stays open.
		if (textSearch.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Search can not be empty");
			return false;
		}

		if (textInput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Input file is required");
			return false;
		}
		if (textOutput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Output file is required");
			return false;
		}
		return true;
	}

	public void run() {
		try {
			// fork is false, so the runnable executes on the UI thread, which is what lets it read
			// the Text and Button widgets directly. cancelable is true.
			new ProgressMonitorDialog(getShell()).run(false, true, new IRunnableWithProgress() {
				@Override
				public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						// Search lines are split on LF or CRLF, so "abc\r\ndef" gives ["abc",
						// "def"]. Blank lines in the middle stay as empty strings, and trailing
						// ones are dropped by String.split.
						SequenceUtils.searchSequencesByName(new File(textInput.getText()).listFiles(), new File(textOutput.getText()), textSearch.getText().split("\r?\n"),
								buttonExact.getSelection(), buttonCase.getSelection(), buttonRegexp.getSelection(), monitor);
					} catch (IOException e) {
						// IOException is wrapped because IRunnableWithProgress.run may only throw
						// InvocationTargetException or InterruptedException. It comes back out in
						// the catch below.
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			// Only failures thrown from the runnable reach here. A cancelled run, which raises
			// InterruptedException, is ignored without any message.
			MessageDialog.openError(getShell(), TITLE, "Error reading input file: " + e.getMessage());
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Overrides Control.forceFocus so that focusing this tab puts the caret at the start of the
	 * search box instead of focusing the composite itself. It returns the result of setFocus.
	 */
	public boolean forceFocus() {
		textSearch.setSelection(0);
		return textSearch.setFocus();
	}

}
