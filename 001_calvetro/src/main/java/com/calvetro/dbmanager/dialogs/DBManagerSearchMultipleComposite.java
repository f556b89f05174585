/*
 * A panel that collects search terms, one per line, either typed in or loaded from a file, and
 * passes them to the search of the editor's list composite when RUN is pressed. The Browse handler
 * reads the chosen file under a progress dialog and replaces the content of the text box. The RUN
 * handler turns the box into a list of trimmed, non-empty terms, and stops with a warning when
 * there are none. The two option checkboxes, the editor and the format are kept in fields.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog composite to select a group of sequences
 * 
 * 
 */
public class DBManagerSearchMultipleComposite extends Composite {

	// Widgets
	private Text textSearch;

	private Button buttonExport;
	private Button buttonAllDocuments;

	// Editor
	private DBManagerEditor fastaEditor;
	// Format
	private int format;

	/**
	 * fastaEditor must be non-null by the time RUN is pressed, because its list composite is
	 * called without a check.
	 */
	public DBManagerSearchMultipleComposite(Composite parent, int style, DBManagerEditor fastaEditor, int format) {
		super(parent, style);
		GridLayout layout;
		Label label;
		GridData layoutData;
		Button button;

		// Initializations
		this.fastaEditor = fastaEditor;
		this.format = format;

		layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		setLayout(layout);

		// Text term
		label = new Label(this, SWT.NONE);
		label.setText("Search terms (one per line): ");
		layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
		label.setLayoutData(layoutData);

		textSearch = new Text(this, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		textSearch.setLayoutData(layoutData);
		((GridData) textSearch.getLayoutData()).heightHint = 200;

		// Load terms from file
		label = new Label(this, SWT.NONE);
		label.setText("Load terms from file: ");
		button = new Button(this, SWT.PUSH);
		button.setText("Browse");
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				final FileDialog dialog;
				String selection;

				// Select the term file
				dialog = new FileDialog(getShell(), SWT.OPEN);
				selection = dialog.open();
				if (selection != null) {
					try {
						// fork is false, so readTermFile runs on the UI thread and may touch
						// textSearch. cancelable is true.
						new ProgressMonitorDialog(getShell()).run(false, true, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								try {
									readTermFile(selection, monitor);
								} catch (IOException e) {
									// Wrapped to fit the IRunnableWithProgress signature. It is
									// unwrapped as e1 below, where only a generic warning is
									// shown.
									throw new InvocationTargetException(e);
								}
							}
						});
					} catch (InvocationTargetException e1) {
						MessageDialog.openWarning(getShell(), "Search terms", "Problem occurred reading file");
					} catch (InterruptedException e1) {
					}
				}
			}
		});

		// Export matching sequences in a new file
		buttonExport = new Button(this, SWT.CHECK);
		buttonExport.setText("Export matching sequences to a new file");
		buttonExport.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1));

		// Do in all opened documents
		buttonAllDocuments = new Button(this, SWT.CHECK);
		buttonAllDocuments.setText("Do in all opened documents");
		buttonAllDocuments.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1));

		// RUN Button
		button = new Button(this, SWT.PUSH);
		button.setText("RUN");
		button.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1));
		((GridData) button.getLayoutData()).verticalIndent = 10;
		button.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				List<String> listUserTerms;

				// Get search term
				listUserTerms = getTermsAsList();

				// getTermsAsList returns null rather than an empty list when no term is left, for
				// example when the box holds only spaces or blank lines.
				if (listUserTerms == null) {
					MessageDialog.openWarning(getShell(), "Select by names", "Term list cannot be empty");
					return;
				}

				try {
					// The dialog stays open after the search, so the user can run it again with
					// other terms.
					fastaEditor.getListComposite().search(listUserTerms);
				} catch (InvocationTargetException e2) {
					MessageDialog.openError(getShell(), "Select by names", "Error occurred: " + e2.getMessage());
				} catch (InterruptedException e3) {
				}
			}

		});
	}

	public boolean forceFocus() {
		textSearch.setSelection(0);
		return textSearch.setFocus();
	}

	/**
	 * Read term file and load it into search box
	 * 
	 * @param termFile
	 * @param monitor
	 * @throws IOException
	 */
	private void readTermFile(String termFile, IProgressMonitor monitor) throws IOException {
		String line;
		BufferedReader reader;
		String finalText;
		StringBuilder builder;

		// The work is UNKNOWN because the line count is not known before reading.
		monitor.beginTask("Reading input file", IProgressMonitor.UNKNOWN);

		// Read current file
		builder = new StringBuilder();
		// FileReader decodes the file with the platform default charset.
		reader = new BufferedReader(new FileReader(new File(termFile)));
		try {
			while ((line = reader.readLine()) != null) {
				// Blank lines are dropped, and each kept line gets a trailing \n, so a file with
				// the lines "a", "" and "b" yields "a\nb\n".
				if (!line.isEmpty()) {
					// Read values into a buffer
					builder.append(line + "\n");
				}
			}
		} finally {
			reader.close();
		}

		// Update search box
		textSearch.setText("");
		finalText = builder.toString();
		getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				textSearch.setText(finalText);
			}
		});

		monitor.done();
	}

	/**
	 * Splits the box on LF or CRLF, trims every line and keeps the non-empty ones in order,
	 * creating the list only when the first term is found so that an empty box yields null. For
	 * example, " x \r\n\n y" gives [x, y]. Duplicates are kept.
	 */
	private List<String> getTermsAsList() {
		String term;
		String userTerms;
		List<String> listUserTerms;

		listUserTerms = null;
		userTerms = textSearch.getText();
		if (!userTerms.isEmpty()) {
			for (String line : userTerms.split("\r?\n")) {
				term = line.trim();
				if (!term.isEmpty()) {
					if (listUserTerms == null) {
						listUserTerms = new ArrayList<String>();
					}
					listUserTerms.add(term);
				}
			}
		}

		return listUserTerms;
	}

}
