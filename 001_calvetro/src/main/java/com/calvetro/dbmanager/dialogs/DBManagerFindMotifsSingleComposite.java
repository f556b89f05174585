/*
 * Collects an input source, output folder, motif list and export mode, then runs
 * FindMotifsRunnable under a progress dialog and reports how many sequences matched. Passing a
 * file to the constructor selects single-file mode and adds RUN and Close buttons; passing null
 * selects folder mode with no buttons, so an owner must call run. run validates the form, reads
 * the motifs from the text area or from a text file, builds the runnable from one file or from a
 * folder's files, and shows the count. The Close button calls callbackComposite.sashHide, so
 * setCallbackComposite must be called before Close can work.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.dbmanager.runnables.FindMotifsRunnable;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DBManagerFindMotifsSingleComposite extends Composite {
	
	public static final String TITLE = "Find motifs in sequences in a file";
	
	private Text textInput;
	private Text textOutput;
	
	private Text textMotifs;
	private Button buttonMotifsText;
	
	private Button buttonMotifsFile;
	private Text textMotifsFile;
	
	private Button buttonExportFull;
	private Button buttonExportTable;
	
	private DBManagerCompositeFormat compositeFormat;
	/**
	 * Assigned only through setCallbackComposite and used only by the Close button's listener.
	 */
	private FastaFileFastaReaderTabComposite callbackComposite;
	
	private Button buttonInputSingle;
	private Button buttonInputMulti;
	
	private Button buttonBrowseOutput;

	public DBManagerFindMotifsSingleComposite(Composite parent, int style, File fileInput) {
		super(parent, style);
		
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 10;
		this.setLayout(layout);
				
		Label labelTitle = new Label(this, SWT.NULL);
		labelTitle.setText(TITLE);
		labelTitle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		// Input and output
		Composite compositeOutput = new Composite(this, SWT.NULL);
		compositeOutput.setLayout(new GridLayout(3, false));
		compositeOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		((GridData) compositeOutput.getLayoutData()).verticalIndent = 10;
		
		Group groupInput = new Group(compositeOutput, SWT.NULL);
		groupInput.setText("Input mode: ");
		groupInput.setLayout(new GridLayout(2, false));
		groupInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		buttonInputSingle = new Button(groupInput, SWT.RADIO);
		buttonInputSingle.setText("Single file");
		// The two input radios mirror the constructor argument: a non-null file selects Single
		// file, null selects Folder with multiple files.
		buttonInputSingle.setSelection(fileInput != null);
		buttonInputSingle.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		buttonInputMulti = new Button(groupInput, SWT.RADIO);
		buttonInputMulti.setText("Folder with multiple files");
		buttonInputMulti.setSelection(fileInput == null);
		buttonInputMulti.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		Label label = new Label(compositeOutput, SWT.NULL);
		label.setText("Input source:");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		textInput = new Text(compositeOutput, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		((GridData) textInput.getLayoutData()).widthHint = 300;
		if (fileInput != null) {
			textInput.setText(fileInput.getAbsolutePath());
			// Puts the caret just before the last character so the end of a long path stays in
			// view in the read-only field.
			textInput.setSelection(fileInput.getAbsolutePath().length() - 1);
		}
		
		Button button = new Button(compositeOutput, SWT.PUSH);
		button.setText("Browse");
		button.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The Single file radio is read when Browse is clicked, so the mode selected at
				// that moment decides what is passed to browseFile.
				DBManagerEditorUtils.browseFile(getShell(), textInput, buttonInputSingle.getSelection());
			}
		});
		
		Label label1 = new Label(compositeOutput, SWT.NULL);
		label1.setText("Output folder: ");
		label1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		textOutput = new Text(compositeOutput, SWT.BORDER|SWT.READ_ONLY|SWT.SINGLE);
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
		
		Composite compositeMotifs = new Composite(this, SWT.NULL);
		compositeMotifs.setLayout(new GridLayout(3, false));
		
		buttonMotifsText = new Button(compositeMotifs, SWT.RADIO);
		buttonMotifsText.setText("Enter motifs manually:");
		buttonMotifsText.setLayoutData(new GridData(SWT.BEGINNING, SWT.TOP, false, false, 3, 1));
		// Manual entry is the default; both motif radios share compositeMotifs as parent, so SWT
		// keeps them mutually exclusive.
		buttonMotifsText.setSelection(true);
		
		textMotifs = new Text(compositeMotifs, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		textMotifs.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		((GridData) textMotifs.getLayoutData()).heightHint = 100;
		((GridData) textMotifs.getLayoutData()).widthHint = 300;
		((GridData) textMotifs.getLayoutData()).horizontalIndent = 60;
		
		Label label2 = new Label(compositeMotifs, SWT.WRAP);
		label2.setText("Multiple motifs allowed. One per line.");
		label2.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 3, 1));
		((GridData) label2.getLayoutData()).horizontalIndent = 60;
		
		// No layout data is set on this radio, so it takes one default cell in the three-column
		// grid, with the path field and Browse filling the rest of the row.
		buttonMotifsFile = new Button(compositeMotifs, SWT.RADIO);
		buttonMotifsFile.setText("Motifs in a text file:");
		
		textMotifsFile = new Text(compositeMotifs, SWT.BORDER|SWT.READ_ONLY|SWT.SINGLE);
		textMotifsFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Button button1 = new Button(compositeMotifs, SWT.PUSH);
		button1.setText("Browse");
		button1.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		button1.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				String res = dialog.open();
				if (res != null) {
					textMotifsFile.setText(res);
					// Moves the caret to the end so the file name of a long path is visible.
					textMotifsFile.setSelection(res.length());
				}
			}
		});
		compositeMotifs.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		// Export
		Group groupOptions = new Group(this, SWT.NULL);
		groupOptions.setText("Export mode:");
		layout = new GridLayout(2, false);
		layout.marginHeight = 4;
		layout.marginWidth = 10;
		groupOptions.setLayout(layout);
		
		buttonExportFull = new Button(groupOptions, SWT.RADIO);
		buttonExportFull.setText("Full sequence");
		buttonExportFull.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		// Full sequence is selected by default, which makes getOutputMode return 1 unless the user
		// picks the table option.
		buttonExportFull.setSelection(true);
		
		buttonExportTable = new Button(groupOptions, SWT.RADIO);
		buttonExportTable.setText("Table with positions");
		buttonExportTable.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		groupOptions.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// The RUN and Close buttons exist only in single-file mode; in folder mode the hosting
		// dialog must trigger run itself.
		if (fileInput != null) {
			Composite compositeButtons = new Composite(this, SWT.NULL);
			compositeButtons.setLayout(new GridLayout(2, false));
			
			Button buttonRun = new Button(compositeButtons, SWT.PUSH);
			buttonRun.setText("RUN");
			buttonRun.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
			((GridData) buttonRun.getLayoutData()).verticalIndent = 20;
			buttonRun.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					DBManagerFindMotifsSingleComposite.this.run();
				}
			});
	
			Button buttonClose = new Button(compositeButtons, SWT.PUSH);
			buttonClose.setText("Close");
			buttonClose.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
			((GridData) buttonClose.getLayoutData()).verticalIndent = 20;
			buttonClose.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Throws a NullPointerException if setCallbackComposite was never called.
					DBManagerFindMotifsSingleComposite.this.callbackComposite.sashHide();
				}
			});

			compositeButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
	}
	
	public void setCallbackComposite(FastaFileFastaReaderTabComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
	}
	
	/**
	 * Checks in a fixed order and reports only the first problem: output folder, then the motif
	 * file path when file mode is selected, otherwise the motif text. Text made only of blank
	 * lines passes here and later yields an empty motif list.
	 */
	private boolean validate() {
		if (textOutput.getText().isEmpty()) {
			MessageDialog.openError(getShell(), DBManagerFindMotifsSingleComposite.TITLE, "Output cannot be empty");
			return false;
		}
		else if (buttonMotifsFile.getSelection()) {
			if (textMotifsFile.getText().isEmpty()) {
				MessageDialog.openError(getShell(), DBManagerFindMotifsSingleComposite.TITLE, "Motifs File cannot be empty");
				return false;
			}
		}
		else {
			if (textMotifs.getText().isEmpty()) {
				MessageDialog.openError(getShell(), DBManagerFindMotifsSingleComposite.TITLE, "Motifs cannot be empty");
				return false;
			}
		}
		return true;
	}
	
	public void run() {
		// Builds a File from the input field and delegates to the private overload.
		this.run(new File(textInput.getText()));
	}
	
	private void run(File fileInput) {
		// Validation runs first so nothing is read from disk and no progress dialog opens for an
		// incomplete form.
		if (!this.validate())
			return;
		
		List<String> listMotifs;
		try {
			// An IOException can arise only from file mode, when the motif file cannot be opened
			// or read.
			listMotifs = this.getListMotifs();
		} catch (IOException e2) {
			MessageDialog.openError(getShell(), DBManagerFindMotifsSingleComposite.TITLE, "Invalid motif sequences provided");
			e2.printStackTrace();
			return;
		}
		
		// Folder mode expands the input path into its files through getFilesFromFolder; single
		// mode below wraps the path in a one-element array. Both pass the same two false flags and
		// the same output mode.
		if (buttonInputMulti.getSelection()) {
			
			FindMotifsRunnable runnable = new FindMotifsRunnable(DBManagerEditorUtils.getFilesFromFolder(textInput.getText()),
					new File(textOutput.getText()), listMotifs, false, false, getOutputMode());
			try {
				// fork true runs the runnable off the UI thread and cancelable true shows a Cancel
				// button; run blocks until the runnable finishes.
				new ProgressMonitorDialog(getShell()).run(true, true, runnable);
				// The count is read only after run returns, so it reflects the completed search.
				int sequencesMatchingCount = runnable.getCountMatchingSequences();
				MessageDialog.openInformation(getShell(), DBManagerFindMotifsSingleComposite.TITLE, "Finished. " + NumberFormat.getInstance().format(sequencesMatchingCount) + " sequences cointaining motifs.");
			} catch (InvocationTargetException e1) {
				MessageDialog.openError(getShell(), DBManagerFindMotifsSingleComposite.TITLE, "Error: " + e1.getMessage());
				e1.printStackTrace();
			} catch (InterruptedException e) {}
		}
		else {
			
			FindMotifsRunnable runnable = new FindMotifsRunnable(new File[]{new File(textInput.getText())},
					new File(textOutput.getText()), listMotifs, false, false, getOutputMode());
			try {
				new ProgressMonitorDialog(getShell()).run(true, true, runnable);
				int sequencesMatchingCount = runnable.getCountMatchingSequences();
				MessageDialog.openInformation(getShell(), DBManagerFindMotifsSingleComposite.TITLE, "Finished. " + NumberFormat.getInstance().format(sequencesMatchingCount) + " sequences cointaining motifs.");
			} catch (InvocationTargetException e1) {
				MessageDialog.openError(getShell(), DBManagerFindMotifsSingleComposite.TITLE, "Error: " + e1.getMessage());
				e1.printStackTrace();
			} catch (InterruptedException e) {}
		}
	}
	
	// 1: full sequence, 3: table with positions
	private int getOutputMode() {
		// 1 stands for the full sequence export and 3 for the table with positions; no other value
		// is produced here.
		int outputMode = 1;
		if (buttonExportTable.getSelection())
			outputMode = 3;
		
		return outputMode;
	}
	
	private List<String> getListMotifs() throws IOException {
		// The manual-entry radio decides the source; any other selection reads the motif file.
		if (buttonMotifsText.getSelection())
			return this.getListMotifsFromText();
		else
			return this.getListMotifsFromFile();
	}
	
	private List<String> getListMotifsFromText() {
		List<String> listMotifs = new ArrayList<String>();
		String motifsValues = textMotifs.getText();
		// Splitting on an optional carriage return before each newline handles both line-ending
		// styles, and trimming drops blank lines: "ACGT\r\n  TTA \n\n" gives ["ACGT", "TTA"].
		for (String m : motifsValues.split("\r?\n")) {
			if (!m.trim().isEmpty())
				listMotifs.add(m.trim());
		}
		return listMotifs;
	}
	
	private List<String> getListMotifsFromFile() throws IOException {
		List<String> listMotifs = new ArrayList<String>();
		String line;
		// FileReader uses the platform default charset; lines are trimmed and blank ones skipped
		// just as for manual entry.
		BufferedReader reader = new BufferedReader(new FileReader(new File(textMotifsFile.getText())));
		try {
			while ((line = reader.readLine()) != null) {
				if (!line.trim().isEmpty())
					listMotifs.add(line.trim());
			}
		} finally {
			// Closed in finally so the motif file is released even if reading fails partway.
			reader.close();
		}
		return listMotifs;
	}
}
