/*
 * Builds a form for sorting sequences in dropped FASTA files and runs the sort the user picks. The
 * constructor lays out the help text, the input list, the sort options, two option panels that
 * swap in place, the output field and the Proceed and Reset buttons, then wires the listeners.
 * Radio selections call switchWidgets, which shows the panel that belongs to the chosen mode.
 * Proceed runs validate and then one of three paths: an ordering file or alphanumeric sort
 * scheduled as a background SortSequencesJob, or a length sort run under a blocking progress
 * dialog. The file explorer view is refreshed afterwards.
 */
package com.calvetro.dbeditor.editors.management;

import com.calvetro.commons.model.DropManager;
import com.calvetro.dbeditor.jobs.SortSequencesByLengthRunnable;
import com.calvetro.dbeditor.jobs.SortSequencesJob;
import com.calvetro.e3utils.PreferenceManager;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Widget fields are assigned inside the create methods, so those methods must run before
 * addListeners and switchWidgets touch them.
 */
public class SortSequencesComposite extends Composite {

	private static final String TITLE = "Sort sequences";

	/**
	 * Read once when the input list is built; when non-null, its entries pre-fill the list.
	 */
	private String[] inputFiles;

	private Button buttonProceed;
	private Button buttonReset;
	private List listInput;
	private Text textOutput;
	private Text textUseOrderingCSVFileName;
	private Button buttonSortAlphanumerically;
	private Button buttonUseCsvFile;
	private Button buttonCsvBrowse;
	private Button buttonConcatSequence;
	private Button buttonSortBySequenceLength;
	/**
	 * Shown only while the length sort is selected; holds the ascending and descending radios.
	 */
	private Group groupSortByLengthOptions;
	private Button buttonSortByLengthAscending;
	private Button buttonSortByLengthDescending;
	/**
	 * Holds the ordering file name field and its Browse button; shown only while the ordering file
	 * mode is selected.
	 */
	private Group groupUseOrderingFileOptions;

	public SortSequencesComposite(Composite parent, int style) {
		super(parent, style);

		// The 40-pixel margins pad every attachment made against this composite's own edges.
		FormLayout layout = new FormLayout();
		layout.marginHeight = 40;
		layout.marginWidth = 40;
		setLayout(layout);
		// Panel
		Composite compositeHelp = createHelpComposite(this, SWT.NONE);
		FormData layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		compositeHelp.setLayoutData(layoutData);
		// Input files (list)
		Composite compositeInput = createInputComposite(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(compositeHelp, 20);
		layoutData.left = new FormAttachment(0, 0);
		compositeInput.setLayoutData(layoutData);

		// Options ...
		Group groupOptions = createSortOptionsGroup(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(compositeInput, 20);
		layoutData.left = new FormAttachment(compositeInput, 0, SWT.LEFT);
		groupOptions.setLayoutData(layoutData);

		// Sort by sequence length
		groupSortByLengthOptions = createSortByLengthOptionsGroup(this, SWT.NONE); 
		layoutData = new FormData();
		layoutData.top = new FormAttachment(groupOptions, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(groupOptions, 10);
		groupSortByLengthOptions.setLayoutData(layoutData);
		groupSortByLengthOptions.setVisible(false);

		// Use ordering file
		groupUseOrderingFileOptions = createUseOrderingFileGroup(this, SWT.NONE);
		layoutData = new FormData();
		
		layoutData = new FormData();
		layoutData.top = new FormAttachment(groupOptions, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(groupOptions, 10);
		groupUseOrderingFileOptions.setLayoutData(layoutData);
		groupUseOrderingFileOptions.setVisible(false);

		Label labelOutput = new Label(this, SWT.NONE);
		labelOutput.setText("Drop here output folder:");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(groupOptions, 40);
		layoutData.left = new FormAttachment(groupOptions, 0, SWT.LEFT);
		labelOutput.setLayoutData(layoutData);

		textOutput = new Text(this, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelOutput, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(labelOutput, 10);
		layoutData.width = 480;
		textOutput.setLayoutData(layoutData);

		buttonProceed = new Button(this, SWT.PUSH);
		buttonProceed.setText("Proceed");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(textOutput, 20);
		layoutData.left = new FormAttachment(0, 0);
		buttonProceed.setLayoutData(layoutData);

		buttonReset = new Button(this, SWT.PUSH);
		buttonReset.setText("Reset");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonProceed, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(buttonProceed, 10);
		buttonReset.setLayoutData(layoutData);

		// Makes the input list and the output field drop targets, so files from the directory
		// viewer can be dragged onto them.
		new DropManager(listInput, 1, 5);
		new DropManager(textOutput, 1, 4);

		// Called last because the listeners refer to buttonProceed, buttonReset and textOutput,
		// which only exist once the steps above have run.
		addListeners();
	}

	// Private methods
	// _________________________________________________________

	private void switchWidgets() {

		// Runs from the radio listeners and sets each panel's visibility straight from the current
		// selection, so calling it twice in a row does no harm.
		if (buttonSortBySequenceLength.getSelection()) {
			groupSortByLengthOptions.setVisible(true);
		} else {
			groupSortByLengthOptions.setVisible(false);
		}

		if (buttonUseCsvFile.getSelection()) {
			groupUseOrderingFileOptions.setVisible(true);
		} else {
			groupUseOrderingFileOptions.setVisible(false);
		}

		// Joining same-named sequences is passed to the job only on the alphanumeric path, so the
		// checkbox is greyed out for the other modes.
		buttonConcatSequence.setEnabled(buttonSortAlphanumerically.getSelection());

	}

	/**
	 * Builds the direction panel; its radios are read only by sortWithoutJoin.
	 */
	private Group createSortByLengthOptionsGroup(Composite parent, int style) {

		Group group = new Group(parent, style);
		group.setText("Ordering direction:");
		group.setLayout(new GridLayout(1, false));

		buttonSortByLengthAscending = new Button(group, SWT.RADIO);
		buttonSortByLengthAscending.setText("Ascending");

		buttonSortByLengthDescending = new Button(group, SWT.RADIO);
		buttonSortByLengthDescending.setText("Descending");
		// Descending is the default, and sortWithoutJoin falls back to descending unless ascending
		// is checked.
		buttonSortByLengthDescending.setSelection(true);

		return group;
	}


	/**
	 * Builds the input list plus Select all, Select none and Delete selected buttons, which act
	 * only on the list's selection.
	 */
	private Composite createInputComposite(Composite parent, int style) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FormLayout());

		Label labelInputFiles = new Label(composite, SWT.NONE);
		labelInputFiles.setText("Drop here input files:");
		FormData layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		labelInputFiles.setLayoutData(layoutData);

		// SWT.MULTI lets several rows be selected at once, which the Select all and Delete
		// selected buttons depend on.
		listInput = new List(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelInputFiles, 4);
		layoutData.left = new FormAttachment(0, 0);
		layoutData.width = 600;
		layoutData.height = 80;
		listInput.setLayoutData(layoutData);

		if (inputFiles != null) {
			listInput.setItems(inputFiles);
		}

		Button buttonSelectAll = new Button(composite, SWT.PUSH);
		buttonSelectAll.setText("Select all");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(listInput, 0, SWT.TOP);
		layoutData.left = new FormAttachment(listInput, 10);
		buttonSelectAll.setLayoutData(layoutData);
		buttonSelectAll.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				listInput.selectAll();
			}
		});

		Button buttonSelectNone = new Button(composite, SWT.PUSH);
		buttonSelectNone.setText("Select none");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonSelectAll);
		layoutData.left = new FormAttachment(listInput, 10);
		buttonSelectNone.setLayoutData(layoutData);
		buttonSelectNone.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				listInput.deselectAll();
			}
		});

		Button buttonDeleteSelected = new Button(composite, SWT.PUSH);
		buttonDeleteSelected.setText("Delete selected");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonSelectNone);
		layoutData.left = new FormAttachment(listInput, 10);
		buttonDeleteSelected.setLayoutData(layoutData);
		buttonDeleteSelected.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes every selected row in one call; with nothing selected the index array is
				// empty and the list stays the same.
				listInput.remove(listInput.getSelectionIndices());
			}
		});

		return composite;
	}


	/**
	 * Builds the fixed instruction text that sits at the top of the form.
	 */
	private Composite createHelpComposite(Composite parent, int style) {
		Composite group = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		group.setLayout(layout);
		FormData layoutData;

		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append("Sort files is a module for sorting sequences in FASTA files.\n");
		sbuilder.append("Instructions: \n\n");
		sbuilder.append("\t 1. Drop FASTA files from directory viewer.\n");
		sbuilder.append("\t 2. Select sort mode.\n");
		sbuilder.append("\t 3. Drop output folder from directory viewer\n");
		sbuilder.append("\t 4. Finally, press 'Proceed'.\n");

		Label textHelp = new Label(group, SWT.NONE);
		textHelp.setText(sbuilder.toString());
		layoutData = new FormData();
		layoutData.top = new FormAttachment(group, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(group, 10);
		textHelp.setLayoutData(layoutData);

		return group;
	}

	/**
	 * Creates the three mode radios and the join checkbox. The radios share this group, so
	 * choosing one clears the others.
	 */
	private Group createSortOptionsGroup(Composite parent, int style) {

		Group group = new Group(parent, style);
		group.setText("Sort options:");
		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		group.setLayout(layout);
		FormData layoutData;

		Label labelSortType = new Label(group, SWT.NONE);
		labelSortType.setText("Sort :");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		labelSortType.setLayoutData(layoutData);

		buttonSortAlphanumerically = new Button(group, SWT.RADIO);
		buttonSortAlphanumerically.setText("Alphanumerically");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelSortType, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(labelSortType, 10);
		buttonSortAlphanumerically.setLayoutData(layoutData);
		// Alphanumeric starts selected, which matches the initial state switchWidgets would give:
		// both panels hidden and the join checkbox enabled.
		buttonSortAlphanumerically.setSelection(true);

		buttonSortBySequenceLength = new Button(group, SWT.RADIO);
		buttonSortBySequenceLength.setText("By sequence length");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonSortAlphanumerically, 5);
		layoutData.left = new FormAttachment(buttonSortAlphanumerically, 0, SWT.LEFT);
		buttonSortBySequenceLength.setLayoutData(layoutData);

		buttonUseCsvFile = new Button(group, SWT.RADIO);
		buttonUseCsvFile.setText("Use ordering file");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonSortBySequenceLength, 5);
		layoutData.left = new FormAttachment(buttonSortBySequenceLength, 0, SWT.LEFT);
		buttonUseCsvFile.setLayoutData(layoutData);

		// Its value is read only by sortWithJoin and is handed to the job as the join flag.
		buttonConcatSequence = new Button(group, SWT.CHECK);
		buttonConcatSequence.setText("Join sequences with same names.");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonUseCsvFile, 10);
		layoutData.left = new FormAttachment(buttonUseCsvFile, 0, SWT.LEFT);
		buttonConcatSequence.setLayoutData(layoutData);

		return group;
	}


	/**
	 * Builds the ordering file panel. It also registers the "Use ordering file" radio's listener,
	 * so it must run after createSortOptionsGroup has created that radio.
	 */
	private Group createUseOrderingFileGroup(Composite parent, int style) {
		Group group = new Group(parent, style);
		group.setText("");
		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		group.setLayout(layout);
		FormData layoutData;

		textUseOrderingCSVFileName = new Text(group, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		layoutData.width = 280;
		textUseOrderingCSVFileName.setLayoutData(layoutData);
		// Lets an ordering file be dropped onto the field as well as picked with Browse.
		new DropManager(textUseOrderingCSVFileName, 1, 3);

		buttonCsvBrowse = new Button(group, SWT.PUSH);
		buttonCsvBrowse.setText("Browse");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(textUseOrderingCSVFileName, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(textUseOrderingCSVFileName, 10);
		buttonCsvBrowse.setLayoutData(layoutData);

		buttonCsvBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String[] extensions = new String[] { "*.*" };
				String[] types = new String[] { "All file types(*.*)" };
				// let user decide file name
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE | SWT.SINGLE);
				dialog.setFilterPath(PreferenceManager.getInstance().get("workspace", System.getProperty("user.home")));
				dialog.setFilterNames(types);
				dialog.setFilterExtensions(extensions);
				// open returns null when the dialog is cancelled, and the field then keeps its old
				// value.
				String res = dialog.open();

				if (res == null) {
					return;
				}
				textUseOrderingCSVFileName.setText(res);
			}
		});

		// Label
		Label labelOrderFile = new Label(group, SWT.WRAP);
		labelOrderFile.setText("Use a plain-text file containing one sequence name per line.\nOuput file will have the sequences in the same order as indicated in this file.");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(textUseOrderingCSVFileName, 10);
		layoutData.left = new FormAttachment(textUseOrderingCSVFileName, 0, SWT.LEFT);
		labelOrderFile.setLayoutData(layoutData);

		// Without this listener, choosing the ordering file radio would not show its panel,
		// because addListeners registers only the other two radios.
		buttonUseCsvFile.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				switchWidgets();
			}
		});

		return group;
	}


	/**
	 * Proceed and Reset map to run and reset. Every edit of the output field is checked at once.
	 */
	private void addListeners() {

		buttonProceed.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				run();
			}
		});

		buttonReset.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reset();
			}
		});

		// Fires on every change, including reset() clearing the field, so the empty-output warning
		// also appears after Reset.
		textOutput.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				validateOutput();
			}
		});

		buttonSortAlphanumerically.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				switchWidgets();
			}
		});

		buttonSortBySequenceLength.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				switchWidgets();
			}
		});

	}

	/**
	 * Checks input, then options, then output, and stops at the first failure so only one warning
	 * dialog is shown.
	 */
	public boolean validate() { // Validate ...

		boolean valid = true;

		if (!validateInput()) {
			return false;
		}

		if (!validateOptions()) {
			return false;
		}

		if (!validateOutput()) {
			return false;
		}

		return valid;
	}

	/**
	 * Fails only when ordering file mode is on and the field is empty. A name made only of spaces
	 * passes this check.
	 */
	public boolean validateOptions() {

		// Validate CSV file (Use Ordering)
		if (buttonUseCsvFile.getSelection() && textUseOrderingCSVFileName.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), "Ordering File", "Ordering File is empty.");
			return false;
		}

		return true;
	}

	/**
	 * An empty input list fails. Selection does not matter, because every job gets all items.
	 */
	public boolean validateInput() {
		// Validate input/filter ...
		if (listInput.getItemCount() == 0) {
			MessageDialog.openWarning(getShell(), "Sort Input Files", "Invalid input.");
			return false;
		}
		return true;
	}

	/**
	 * Only checks that a folder name is present; the path itself is not inspected.
	 */
	public boolean validateOutput() {
		// Validate output ...
		if (textOutput.getText().isEmpty()) {
			MessageDialog.openWarning(getShell(), "Sort output", "Invalid output.");
			return false;
		}
		return true;
	}

	/**
	 * Returns null for a null or empty name. Otherwise it returns the non-empty lines in file
	 * order, one sequence name per line.
	 */
	private ArrayList<String> getOrderList(String csvFileName) {
		if (csvFileName == null || csvFileName.isEmpty()) {
			return null;
		}

		ArrayList<String> filterList = new ArrayList<String>();

		try {

			File csvFile = new File(csvFileName);
			BufferedReader br = new BufferedReader(new FileReader(csvFile));
			// The first line is trimmed before the loop; each later line is added exactly as read.
			String line = br.readLine();
			if (line != null) {
				line = line.trim();
			}
			// Blank lines are skipped, so a file with lines "b", "", "a" gives the list [b, a].
			while (line != null) {
				if (!line.isEmpty()) {
					filterList.add(line);
				}
				line = br.readLine();
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// When opening or reading fails, the trace is printed and the method returns the lines
		// read so far, which may be an empty list.
		return filterList;
	}

	/**
	 * Runs from Proceed. Nothing happens unless validate passes.
	 */
	private void run() {

		if (!validate()) {
			return;
		}

		// Ordering-file mode wins over everything else. The alphanumeric sort joins sequences with
		// the same names when "Join sequences with same names" is checked.
		if (buttonUseCsvFile.getSelection()) { // Order by user file
			// The radios are exclusive, so exactly one branch matches the chosen mode. For
			// example, with "By sequence length" selected, both tests are false and
			// sortWithoutJoin runs.
			sortByFile();
		} else if (buttonSortAlphanumerically.getSelection()) {
			sortWithJoin();
		} else {
			sortWithoutJoin();
		}

		// Refreshes the file explorer right after scheduling. The ordering-file and alphanumeric
		// sorts run as background jobs and may not have written their output yet; the length sort
		// has already finished because its progress dialog blocks.
		FileExplorerBasic explorer = (FileExplorerBasic) WorkspaceUtils.findView(FileExplorerBasic.ID);
		explorer.updateInput();

	}

	/**
	 * Hands all input items, the parsed name order and the output folder to a background job.
	 */
	private void sortByFile() {

		String csvFileName = textUseOrderingCSVFileName.getText().trim();
		// Trimming here means a name made only of spaces schedules no job, even though it passed
		// validateOptions.
		if (csvFileName.isEmpty()) {
			return;
		}

		ArrayList<String> orderList = getOrderList(csvFileName);
		// The name list comes from getOrderList, so the job gets the names in the file's order
		// with blank lines removed.
		SortSequencesJob sortJob = new SortSequencesJob("Sort Sequences", listInput.getItems(), orderList, textOutput.getText());
		sortJob.setUser(true);
		sortJob.schedule();

	}

	/**
	 * The alphanumeric path. The join flag comes from the checkbox, which switchWidgets enables
	 * only in this mode.
	 */
	private void sortWithJoin() {
		// setUser(true) makes the job user-visible, and schedule returns at once while the job
		// runs in the background.
		SortSequencesJob sortJob = new SortSequencesJob("Sort Sequences", listInput.getItems(), true, buttonConcatSequence.getSelection(), textOutput.getText());
		sortJob.setUser(true);
		sortJob.schedule();
	}

	/**
	 * Does any work only when the length radio is selected; other selections leave the method
	 * without doing anything.
	 */
	private void sortWithoutJoin() {

		if (!buttonSortAlphanumerically.getSelection()) {
			if (buttonSortBySequenceLength.getSelection()) {

				// Starts as descending and becomes ascending only when that radio is checked, so
				// the panel's default gives descending order.
				int sortMode = SortSequencesByLengthRunnable.SORT_MODE_DESCENDING;
				if (buttonSortByLengthAscending.getSelection()) {
					sortMode = SortSequencesByLengthRunnable.SORT_MODE_ASCENDING;
				}

				SortSequencesByLengthRunnable runnable = new SortSequencesByLengthRunnable(listInput.getItems(), new File(textOutput.getText()), sortMode);

				// Runs the runnable forked and cancellable inside a modal progress dialog, which
				// blocks until it ends. Errors are shown in a dialog. A cancel surfaces as
				// InterruptedException and ends the method with no message.
				try {
					(new ProgressMonitorDialog(getShell())).run(true, true, runnable);

				} catch (InvocationTargetException e) {
					MessageDialog.openError(getShell(), TITLE, "Error sorting by sequence length: " + e.getMessage());
					e.printStackTrace();
				} catch (InterruptedException e) {
				}
			}
		}
	}

	/**
	 * Clears the input list and the output field, but leaves the mode, the direction and the
	 * ordering file name as they were.
	 */
	private void reset() {
		listInput.removeAll();
		textOutput.setText("");
	}

	/**
	 * Exposes the input list widget itself, so callers can read or change its items directly.
	 */
	public List getList() {
		return listInput;
	}

}
