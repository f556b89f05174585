/*
 * Collects the inputs for a search-and-replace run over the files of one folder, then starts that
 * run. The search and replace boxes take one term per line, three check boxes set the match
 * options, and two read-only fields hold the input and output folders chosen through Browse. The
 * owner should call validate() before run(). run() reads all the widgets at that moment and passes
 * them to SequenceUtils.replaceSequenceNamesByTerms. The folderInput given to the constructor only
 * sets the starting folder of both folder choosers.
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

public class DBManagerReplaceFolderComposite extends Composite {

	private Text textInput;
	private Text textOutput;
	private Text textSearch;
	private Text textReplace;
	private Button buttonExact;
	private Button buttonCase;
	private Button buttonRegexp;
	
	/**
	 * Optional starting folder; when null, both choosers fall back to the file explorer view's
	 * workspace or, for output, to the chosen input path.
	 */
	private File folderInput;
		
	/**
	 * Used as the title of every warning and error dialog this composite opens.
	 */
	private final String TITLE = "Search and replace";
	
	public DBManagerReplaceFolderComposite(Composite parent, int style, File folderInput) {
		super(parent, style);
		
		this.folderInput = folderInput;
		
		// Two columns: labels on the left, inputs on the right; the option and folder groups span
		// both.
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		setLayout(layout);
		
		Label labelSearch = new Label(this, SWT.NONE);
		labelSearch.setText("Search: ");
		GridData layoutData = new GridData();
		labelSearch.setLayoutData(layoutData);
		
		textSearch = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		layoutData = new GridData();
		layoutData.widthHint = 400;
		layoutData.heightHint = 140;
		textSearch.setLayoutData(layoutData);
		
		// An empty first-column label pushes the hint text under the search box rather than under
		// the "Search:" label.
		Label label = new Label(this, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		label = new Label(this, SWT.NONE);
		label.setText("Multiple terms allowed. Enter one term for line.");
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		
		Label labelSearch1 = new Label(this, SWT.NONE);
		labelSearch1.setText("Replace: ");
		layoutData = new GridData();
		labelSearch1.setLayoutData(layoutData);
		
		textReplace = new Text(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		layoutData = new GridData();
		layoutData.widthHint = 400;
		layoutData.heightHint = 140;
		textReplace.setLayoutData(layoutData);
		
		Group groupOptions = createGroupOptions(this, SWT.NONE);
		groupOptions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		((GridData)groupOptions.getLayoutData()).verticalIndent = 20;
		
		Group groupFiles = createGroupFiles(this, SWT.NONE);
		groupFiles.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		((GridData)groupFiles.getLayoutData()).verticalIndent = 20;
	} 
	
	private Group createGroupFiles(Composite parent, int style) {
		Group group = new Group(parent, style);
		group.setLayout(new GridLayout(3, false));
		
		Label label = new Label(group, SWT.NONE);
		label.setText("Input file: ");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		// Read-only, so only the Browse button can fill it; validate() rejects it while empty.
		textInput = new Text(group, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Button button = new Button(group, SWT.PUSH);
		button.setText("Browse");
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.OPEN);
				
				// Start from the given folder, or from the workspace of the file explorer view
				if (folderInput != null) {
					dialog.setFilterPath(folderInput.getAbsolutePath());
				} else {
					try {
						// Any failure here, such as the view not being open, is swallowed and the
						// dialog opens at its default folder.
						FileExplorer view = (FileExplorer) WorkspaceUtils.findView(FileExplorer.ID);
						dialog.setFilterPath(view.getWorkspace().getAbsolutePath());
					} catch (Exception e1) {	}
				}
				
				String res = dialog.open();
				if (res != null) {
					textInput.setText(res);
					// Moves the caret near the end so the tail of a long path stays visible.
					textInput.setSelection(res.length() - 1);
				}
			}
		});
		
		Label label1 = new Label(group, SWT.NONE);
		label1.setText("Output file: ");
		label1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		textOutput = new Text(group, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Button button1 = new Button(group, SWT.PUSH);
		button1.setText("Browse");
		button1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SAVE);
				
				// With a given folder, its parent is offered, so the output folder defaults to a
				// sibling of the input.
				if (folderInput != null) {
					dialog.setFilterPath(folderInput.getParent());
				} else {
					if (!textInput.getText().isEmpty()) {
						// Otherwise the start is derived from the input path already chosen, using
						// FilenameUtils.getPath on the typed text.
						dialog.setFilterPath(FilenameUtils.getPath(textInput.getText()));
					} else {
						try {
							FileExplorer view = (FileExplorer) WorkspaceUtils.findView(FileExplorer.ID);
							dialog.setFilterPath(view.getWorkspace().getAbsolutePath());
						} catch (Exception e1) { }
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
	
	/**
	 * The three check boxes are read only in run(), through getSelection(), and each is passed on
	 * as its own flag.
	 */
	private Group createGroupOptions(Composite parent, int style) {
		Group composite = new Group(parent, style);
		composite.setText("Search options");
		GridLayout layout = new GridLayout(1, false);
		composite.setLayout(layout);
		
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
	 * Checks the fields in order and shows a warning for the first failure only, so the user fixes
	 * one problem at a time.
	 */
	public boolean validate() {
		if (textSearch.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Search can not be empty");
			return false;
		}
		
		// Either a single replacement term or one per search term
		if (!textReplace.getText().isEmpty()) {
			// Both texts are trimmed before splitting, so leading or trailing blank lines do not
			// count as terms; both CRLF and LF endings are accepted.
			String[] partsSearch = textSearch.getText().trim().split("\r?\n");
			String[] partsReplace = textReplace.getText().trim().split("\r?\n");
			
			// Allowed are one replacement for all terms or one per term. Example: three search
			// lines with one replace line pass, with two replace lines fail, and with three pass.
			// An empty replace box skips this check.
			if (partsReplace.length>1 && partsReplace.length!=partsSearch.length) {
				MessageDialog.openWarning(getShell(), TITLE, "Invalid replacement terms");
				return false;
			}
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
	
	/**
	 * Should follow a successful validate(); the search and replace texts are split the same way
	 * validate() splits them.
	 */
	public void run() {
		try {
			// fork=false runs the work in the UI thread, which lets it read the widgets directly;
			// cancelable=true shows a Cancel button wired to the monitor.
			new ProgressMonitorDialog(getShell()).run(false, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					try {
						// Passes the entries of the input folder, the output folder, the split
						// term arrays, the three option flags and the progress monitor.
						SequenceUtils.replaceSequenceNamesByTerms(new File(textInput.getText()).listFiles(),
								new File(textOutput.getText()), textSearch.getText().trim().split("\r?\n"), 
								textReplace.getText().trim().split("\r?\n"), buttonExact.getSelection(),
								buttonCase.getSelection(), buttonRegexp.getSelection(), monitor);
					} catch (IOException e) {
						// IRunnableWithProgress.run may only throw these two types, so the
						// IOException is wrapped to reach the catch below.
						throw new InvocationTargetException(e);
					}
				}
			});
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), 
						TITLE, "Error during replacement: "+e.getMessage());
			return;
		} catch (InterruptedException e) {
			// Cancellation ends the run without any message.
			return;
		}
	}
	
	/**
	 * Puts the caret at the start of the search box and focuses it, so typing begins there when
	 * the dialog opens.
	 */
	public boolean forceFocus() {
		textSearch.setSelection(0);
		return textSearch.setFocus();
	}
}
