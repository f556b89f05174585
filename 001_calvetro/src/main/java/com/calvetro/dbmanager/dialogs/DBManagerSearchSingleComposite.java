/*
 * Collects a multi-line search text, an input format, three match options and the input and output
 * paths, then runs a sequence search over the input file. The owning dialog calls validate and,
 * only when it returns true, calls run. run reads every widget directly, so the widgets created by
 * the constructor and the helper methods are the state shared between them. When a start file is
 * given, it sets the initial format from the file name, fills the input path and chooses where
 * both browse dialogs open; without one, the browse dialogs fall back to the workspace folder of
 * the file explorer view.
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DBManagerSearchSingleComposite extends Composite {

	private Text textInput;
	private Text textOutput;
	private Text textSearch;

	private Button buttonExact;
	private Button buttonCase;
	private Button buttonRegexp;

	/**
	 * This is an optional start file that may be null, and every use checks it first.
	 */
	private File fileInput;

	private final String TITLE = "Search and replace";

	private DBManagerCompositeFormat compositeFormat;

	public DBManagerSearchSingleComposite(Composite parent, int style, File fileInput) {
		super(parent, style);

		this.fileInput = fileInput;

		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		this.setLayout(layout);

		Label labelSearch = new Label(this, SWT.NONE);
		labelSearch.setText("Search: ");
		GridData layoutData = new GridData();
		labelSearch.setLayoutData(layoutData);

		textSearch = new Text(this, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
		layoutData = new GridData();
		layoutData.widthHint = 400;
		layoutData.heightHint = 140;
		textSearch.setLayoutData(layoutData);

		// Group group formats
		Group groupFormat = new Group(this, SWT.NONE);
		groupFormat.setText("Input format: ");
		groupFormat.setLayout(new GridLayout(1, false));
		// group format content
		int format = 0;
		// The format stays 0 when no file is given; otherwise SequenceUtils derives it from the
		// file name alone, and DBManagerCompositeFormat starts with that choice.
		if (fileInput != null) {
			format = SequenceUtils.getFileFormat(fileInput.getName());
		}
		compositeFormat = new DBManagerCompositeFormat(groupFormat, SWT.NONE, format);
		// Spanning both columns lets the group take the full width of the two-column layout, below
		// the label and the search box.
		groupFormat.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		((GridData) groupFormat.getLayoutData()).verticalIndent = 20;

		// Group settings
		Group groupOptions = this.createGroupOptions(this, SWT.NONE);
		groupOptions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		((GridData) groupOptions.getLayoutData()).verticalIndent = 20;

		// Group files
		Group groupFiles = createGroupFiles(this, SWT.NONE);
		groupFiles.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		((GridData) groupFiles.getLayoutData()).verticalIndent = 20;
	}

	private Group createGroupFiles(Composite parent, int style) {
		Group group = new Group(parent, style);

		group.setLayout(new GridLayout(3, false));

		Label label = new Label(group, SWT.NULL);
		label.setText("Input file: ");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		this.textInput = new Text(group, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		this.textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (this.fileInput != null) {
			this.textInput.setText(this.fileInput.getAbsolutePath());
			// The caret goes before the last character, which scrolls a long path so that its end
			// is visible.
			this.textInput.setSelection(this.fileInput.getAbsolutePath().length() - 1);
		}

		Button button = new Button(group, SWT.PUSH);
		button.setText("Browse");
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				if (fileInput != null) {
					// With a start file, the open dialog begins at that file's path; otherwise it
					// uses the workspace path of the file explorer view if the view can be found.
					dialog.setFilterPath(fileInput.getAbsolutePath());
				} else {
					try {
						// If the view lookup or the cast fails, the exception is dropped and the
						// dialog opens with no filter path.
						FileExplorer view = (FileExplorer) WorkspaceUtils.findView(FileExplorer.ID);
						dialog.setFilterPath(view.getWorkspace().getAbsolutePath());
					} catch (Exception e1) {
					}
				}

				String res = dialog.open();
				if (res != null) {
					textInput.setText(res);
					textInput.setSelection(res.length() - 1);
				}
			}
		});

		label = new Label(group, SWT.NULL);
		label.setText("Output file: ");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		this.textOutput = new Text(group, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		this.textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		button = new Button(group, SWT.PUSH);
		button.setText("Browse");
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				// The start folder for saving is chosen in this order: the start file's folder,
				// then the folder of the input path already chosen in this tab, then the workspace
				// folder.
				if (fileInput != null) {
					dialog.setFilterPath(fileInput.getParent());
				} else if (!textInput.getText().isEmpty()) {
					// FilenameUtils.getPath from Commons IO returns the folder part without its
					// prefix, so "/data/in.fa" gives "data/".
					dialog.setFilterPath(FilenameUtils.getPath(textInput.getText()));
				} else {
					try {
						FileExplorer view = (FileExplorer) WorkspaceUtils.findView(FileExplorer.ID);
						dialog.setFilterPath(view.getWorkspace().getAbsolutePath());
					} catch (Exception e1) {
					}
				}
				if (fileInput != null) {
					// The default name is "output" followed by whatever the project's getExtension
					// returns for the start file's name.
					dialog.setFileName("output" + com.calvetro.utils.FilenameUtils.getExtension(fileInput.getName()));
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
		Group composite = new Group(parent, style);
		composite.setText("Search options");
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);

		// The three check boxes are independent; run passes their states straight to the search as
		// the exact, case-sensitive and regular-expression flags, in that order.
		buttonExact = new Button(composite, SWT.CHECK);
		buttonExact.setText("Exact term");
		GridData layoutData = new GridData();
		buttonExact.setLayoutData(layoutData);

		buttonCase = new Button(composite, SWT.CHECK);
		buttonCase.setText("Case sensitive");
		layoutData = new GridData();
		buttonCase.setLayoutData(layoutData);

		buttonRegexp = new Button(composite, SWT.CHECK);
		buttonRegexp.setText("Regular expression");
		layoutData = new GridData();
		buttonRegexp.setLayoutData(layoutData);

		return composite;
	}

	/**
	 * Checks the search text, then the input path, then the output path, warning about the first
	 * empty one and returning false; text made only of spaces passes.
	 */
	public boolean validate() {
		if (textSearch.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Search can not be empty");
			return false;
		}
		if (this.textInput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Input file is required");
			return false;
		}
		if (this.textOutput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Output file is required");
			return false;
		}

		return true;
	}

	public void run() {
		try {
			// With fork set to false the search runs on the UI thread inside the progress dialog,
			// and with cancelable set to true the Cancel button marks the monitor that is passed
			// to the search as cancelled.
			new ProgressMonitorDialog(getShell()).run(false, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						// format 1 is searched as FASTQ
						if (compositeFormat.getSelectedFormat() == 1) {
							// Each line of the search box is a separate term. Both "\n" and "\r\n"
							// line endings separate terms.
							SequenceUtils.searchSequencesByNameFastq(new File(textInput.getText()), new File(textOutput.getText()),
									textSearch.getText().split("\r?\n"), buttonExact.getSelection(), buttonCase.getSelection(), buttonRegexp.getSelection(),
									monitor);
						} else {
							// Any other format value uses the general name search with the same
							// arguments; in both calls String.split drops trailing empty strings,
							// so a final newline in the search box adds no empty term.
							SequenceUtils.searchSequencesByName(new File(textInput.getText()), new File(textOutput.getText()),
									textSearch.getText().split("\r?\n"), buttonExact.getSelection(), buttonCase.getSelection(), buttonRegexp.getSelection(),
									monitor);
						}
					} catch (IOException e) {
						// The IOException is wrapped because IRunnableWithProgress.run may throw
						// only InvocationTargetException or InterruptedException; the outer catch
						// unwraps it with getCause.
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			// Shows the message of the wrapped IOException and returns.
			MessageDialog.openError(getShell(), TITLE, "Error reading input file: " + e.getCause().getMessage());
			return;
		} catch (InterruptedException e) {
		}

	}
	
	/**
	 * Overrides Control.forceFocus to put the caret at the start of the search box and focus that
	 * box instead of the composite; the dialog calls it when it is created and whenever this tab
	 * is selected.
	 */
	public boolean forceFocus() {
		this.textSearch.setSelection(0);
		return this.textSearch.setFocus();
	}
}
