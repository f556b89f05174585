/*
 * Builds an SWT form that takes dropped input folders and either copies their matching files into
 * one output folder or concatenates them into one output file. The constructor lays out the help
 * text, input list, mode radios, filter panel and output row, then calls addListeners. Pressing
 * Proceed calls run(), which validates the widgets and builds one name filter from the typed terms
 * or a CSV file. It then hands each input folder to FilterFilesRunnable and passes the matches to
 * a copy or join runnable, each in its own ProgressMonitorDialog. All state lives in the widget
 * fields, which run() reads at click time, and the file explorer view is refreshed at the output
 * path afterwards.
 */
package com.calvetro.dbeditor.editors.management;

import com.calvetro.commons.model.DropManager;
import com.calvetro.dbeditor.jobs.management.CopyFilesToDirectoryRunnable;
import com.calvetro.dbeditor.jobs.management.DeleteFilesRunnable;
import com.calvetro.dbeditor.jobs.management.FilterFilesRunnable;
import com.calvetro.dbeditor.jobs.management.JoinFilesRunnable;
import com.calvetro.e3utils.PreferenceManager;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

public class JoinFilesComposite extends Composite {

	private final String[] FASTA_EXTENSIONS = {"txt", "fa", "fasta", "fna", "faa", "frn"};
	/**
	 * Negative result codes for the worker methods; copyFilesToDirectory returns FILE_NOT_FOUND
	 * when input or output is empty, and both workers return 1 after their loop completes.
	 */
	private static final int NOT_A_FILE = -3;
	private static final int NOT_A_FOLDER = -2;
	private static final int FILE_NOT_FOUND = -1;
	/**
	 * Pixel width shared by the filter term lists and the CSV path fields so they line up in the
	 * form.
	 */
	private static final int NAME_WIDTH = 280;
	private static final int EXTENSION_WIDTH = 60;

	private Button buttonJoinFilesInFolder;
	private Button buttonJoinFilesInFile;
	private Button buttonNucleotide;
	private Button buttonProtein;
	private Button buttonNonFasta;
	private Button buttonRemove;
	private Button buttonProceed;
	private Button buttonReset;
	private Button buttonBrowse;

	private Text textFilterFileName;
	private Text textFilterFileExtension;
	private Text textIncludeFilterbyCSVFileName;

	private Text textExcludeFileName;
	private Text textExcludeFileExtension;
	private Text textExcludeFilterbyCSVFileName;

	private Text textAddTermToIncludeFilter;
	private Text textAddTermToExcludeFilter;

	private List listInput;
	/**
	 * Holds the filter terms typed with Add; run() feeds this one list to either the include or
	 * the exclude slot, depending on buttonFilterTypeInclude and buttonFilterTypeExclude.
	 */
	List listFilterByNames;
	List listExcludeFilterByNames;

	private Button buttonIncludeFilterByCSVFile;
	private Button buttonIncludeFilterByList;

	private Button buttonExcludeFilterByCSVFile;
	private Button buttonExcludeFilterByList;

	/**
	 * These two radios decide which argument of the worker methods receives the filter list; the
	 * other argument is passed as null.
	 */
	Button buttonFilterTypeExclude;
	Button buttonFilterTypeInclude;

	private Text textOutput;

	private boolean fastaExtensionSelected = true;

	/**
	 * Each block below is attached to the bottom of the block before it with a fixed gap, so
	 * inserting a new block means re-pointing the next block's top attachment to it. The form has
	 * 40-pixel margins on every side.
	 */
	public JoinFilesComposite(Composite parent, int style) {
		super(parent, style);
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 40;
		formLayout.marginWidth = 40;
		setLayout(formLayout);

		FormData layoutData = new FormData();
		// The help panel is pinned to the top-left corner, and everything else hangs below it
		// through the attachment chain.
		Composite compositeHelp = createHelpComposite(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		compositeHelp.setLayoutData(layoutData);

		Composite compositeInput = createInputComposite(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(compositeHelp, 20);
		layoutData.left = new FormAttachment(0, 0);
		compositeInput.setLayoutData(layoutData);

		Group groupOperation = createGroupOperation(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(compositeInput, 20);
		layoutData.left = new FormAttachment(compositeInput, 0, SWT.LEFT);
		groupOperation.setLayoutData(layoutData);

		Group groupInclude = createGroupFilterInclude(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(groupOperation, 20);
		layoutData.left = new FormAttachment(groupOperation, 0, SWT.LEFT);
		groupInclude.setLayoutData(layoutData);

		Label labelOutput = new Label(this, SWT.NONE);
		labelOutput.setText("Drop here output destination:");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(groupInclude, 30);
		layoutData.left = new FormAttachment(groupInclude, 0, SWT.LEFT);
		labelOutput.setLayoutData(layoutData);

		// Read-only, so the output path arrives only through drag and drop or the Browse dialog;
		// validateOutput, validateOperation, run and both workers read it at run time.
		textOutput = new Text(this, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelOutput, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(labelOutput, 10);
		layoutData.width = 360;
		textOutput.setLayoutData(layoutData);

		buttonBrowse = new Button(this, SWT.PUSH);
		buttonBrowse.setText("Browse");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelOutput, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(textOutput, 10);
		buttonBrowse.setLayoutData(layoutData);

		// Passed as the delete flag to both workers. The copy runnable receives it directly, while
		// join mode deletes the originals only after a whole folder was appended.
		buttonRemove = new Button(this, SWT.CHECK);
		buttonRemove.setText("Remove the copied items from the original folder");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelOutput, 20);
		layoutData.left = new FormAttachment(labelOutput, 0, SWT.LEFT);
		buttonRemove.setLayoutData(layoutData);

		buttonProceed = new Button(this, SWT.PUSH);
		buttonProceed.setText("Proceed");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonRemove, 20);
		layoutData.left = new FormAttachment(buttonRemove, 0, SWT.LEFT);
		buttonProceed.setLayoutData(layoutData);

		buttonReset = new Button(this, SWT.PUSH);
		buttonReset.setText("Reset");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonProceed, 0, SWT.TOP);
		layoutData.left = new FormAttachment(buttonProceed, 10);
		buttonReset.setLayoutData(layoutData);

		// listInput is only created inside createInputComposite, so the drop targets must be
		// registered after that call has run.
		new DropManager(listInput, 1, 9);
		new DropManager(textOutput, 1, 5);

		// Must come last because the listeners reference buttonBrowse, buttonProceed, buttonReset
		// and the mode radios, which are null until the blocks above create them.
		addListeners();
	}

	/**
	 * Builds the labelled multi-select list of input folders plus Select all, Select none and
	 * Delete selected buttons, and assigns the listInput field used by run() and validateInput.
	 */
	private Composite createInputComposite(Composite parent, int style) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new FormLayout());

		Label labelInput = new Label(composite, SWT.NONE);
		labelInput.setText("Drop here input folder:");
		FormData layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		labelInput.setLayoutData(layoutData);

		// run() treats each entry as a folder path; entries come from the drop manager registered
		// in the constructor, not from typing.
		listInput = new List(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelInput, 10);
		layoutData.left = new FormAttachment(0, 0);
		layoutData.width = 450;
		layoutData.height = 80;
		listInput.setLayoutData(layoutData);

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
		// Attaching to buttonSelectAll with no offset stacks each button directly under the
		// previous one.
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
				// Removes every selected entry in one call; with nothing selected the index array
				// is empty and the list is unchanged.
				listInput.remove(listInput.getSelectionIndices());
			}
		});

		return composite;
	}

	/**
	 * Static instruction text shown above the form.
	 */
	private Composite createHelpComposite(Composite parent, int style) {
		Composite group = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		group.setLayout(layout);

		FormData layoutData = new FormData();

		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append("Join files is a module for copying FASTA and XML files contained in one or more folders matching user defined\n"
			+ "criteria to another output folder.\r\n");
		sbuilder.append("\t 1. Drop container folders from directory viewer.\n");
		sbuilder.append("\t 2. Select operation mode.\n");
		sbuilder.append("\t 3. Enter filter options.\n");
		sbuilder.append("\t 4. Drop output folder from directory viewer\n");
		sbuilder.append("\t 5. Optionally, copied files can be removed from its original location.\n");
		sbuilder.append("\t 6. Finally, press 'Proceed'.\n");

		Label textHelp = new Label(group, SWT.NONE);
		textHelp.setText(sbuilder.toString());
		layoutData = new FormData();
		layoutData.top = new FormAttachment(group, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(group, 10);
		textHelp.setLayoutData(layoutData);				
		
		return group;
	}

	/**
	 * Builds the two mode radios inside one Group. SWT makes radios that share a parent mutually
	 * exclusive, so exactly one of isFolder's two branches can hold once the user clicks.
	 */
	private Group createGroupOperation(Composite parent, int style) {
		Group group = new Group(parent, style);
		group.setText("Operations:");
		RowLayout layout = new RowLayout(SWT.VERTICAL);

		layout.marginWidth = 10;
		layout.marginHeight = 10;
		group.setLayout(layout);

		buttonJoinFilesInFolder = new Button(group, SWT.RADIO);
		// Folder mode is the default, which matches isFolder returning true when neither radio is
		// selected.
		buttonJoinFilesInFolder.setSelection(true);
		buttonJoinFilesInFolder.setText("Select files and place them in a single folder");

		buttonJoinFilesInFile = new Button(group, SWT.RADIO);
		buttonJoinFilesInFile.setText("Join files in a single file");

		return group;
	}

	/**
	 * Builds the filter panel: an Include/Exclude radio pair, and an inner group where the terms
	 * come either from a typed list or from a CSV file path. Both sources are read by
	 * getFilterList(List, Text) when Proceed runs.
	 */
	private Group createGroupFilterInclude(Composite parent, int style) {
		Group topGroup = new Group(parent, style);
		topGroup.setText("Filter options:");

		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;

		topGroup.setLayout(layout);

		// Include is selected by default, so an untouched form passes the terms as the include
		// filter.
		buttonFilterTypeInclude = new Button(topGroup, SWT.RADIO);
		buttonFilterTypeInclude.setText("Include");
		buttonFilterTypeInclude.setSelection(true);
		FormData layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		buttonFilterTypeInclude.setLayoutData(layoutData);

		buttonFilterTypeExclude = new Button(topGroup, SWT.RADIO);
		buttonFilterTypeExclude.setText("Exclude");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonFilterTypeInclude, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(buttonFilterTypeInclude, 10);
		buttonFilterTypeExclude.setLayoutData(layoutData);


		// The By Names / By CSV File radios live in this nested group so SWT's per-parent radio
		// grouping keeps them separate from the Include/Exclude pair; in the same parent, choosing
		// one would deselect the other pair.
		Group group = new Group(topGroup, style);

		layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;		
		group.setLayout(layout);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonFilterTypeInclude, 10);
		layoutData.left = new FormAttachment(buttonFilterTypeInclude, 0, SWT.LEFT);

		group.setLayoutData(layoutData);
		
		buttonIncludeFilterByList = new Button(group, SWT.RADIO);
		buttonIncludeFilterByList.setText("By Names");
		buttonIncludeFilterByList.setSelection(true);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		buttonIncludeFilterByList.setLayoutData(layoutData);

		textAddTermToIncludeFilter = new Text(group, SWT.BORDER | SWT.SINGLE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonIncludeFilterByList, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(buttonIncludeFilterByList, 10);
		layoutData.width = 280;
		textAddTermToIncludeFilter.setLayoutData(layoutData);

		Button buttonTermAdd = new Button(group, SWT.PUSH);
		buttonTermAdd.setText("Add >");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(textAddTermToIncludeFilter, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(textAddTermToIncludeFilter, 10);
		buttonTermAdd.setLayoutData(layoutData);

		// READ_ONLY with single selection; the Delete handler relies on getSelectionIndex
		// returning one index or -1.
		listFilterByNames = new List(group, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(textAddTermToIncludeFilter, 10);
		layoutData.left = new FormAttachment(textAddTermToIncludeFilter, 0, SWT.LEFT);
		layoutData.width = NAME_WIDTH;
		layoutData.height = 60;
		listFilterByNames.setLayoutData(layoutData);

		Button buttonDeleteTerm = new Button(group, SWT.PUSH);
		buttonDeleteTerm.setText("Delete");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(listFilterByNames, 0, SWT.TOP);
		layoutData.left = new FormAttachment(listFilterByNames, 10);
		buttonDeleteTerm.setLayoutData(layoutData);

		buttonTermAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {				
				// Only empty text is rejected: whitespace-only strings and duplicate terms are
				// added as typed.
				if (!textAddTermToIncludeFilter.getText().isEmpty()) {
					listFilterByNames.add(textAddTermToIncludeFilter.getText());
					textAddTermToIncludeFilter.setText("");
				}
			}
		});

		// Removes the selected term and moves the selection to the item above it. For example,
		// deleting index 2 selects index 1, while deleting index 0 leaves nothing selected.
		buttonDeleteTerm.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selectedIndex = listFilterByNames.getSelectionIndex();
				if (selectedIndex != -1) {
					listFilterByNames.remove(selectedIndex);
					if (selectedIndex > 0) {
						listFilterByNames.setSelection(selectedIndex - 1);
					}
				}
			}
		});

		Button buttonClearTerms = new Button(group, SWT.PUSH);
		buttonClearTerms.setText("Clear");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonDeleteTerm, 0);
		layoutData.left = new FormAttachment(listFilterByNames, 10);
		buttonClearTerms.setLayoutData(layoutData);

		buttonClearTerms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				listFilterByNames.removeAll();
			}
		});

		buttonIncludeFilterByCSVFile = new Button(group, SWT.RADIO);
		buttonIncludeFilterByCSVFile.setText("By CSV File");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(listFilterByNames, 10);
		layoutData.left = new FormAttachment(buttonIncludeFilterByList, 0, SWT.LEFT);
		buttonIncludeFilterByCSVFile.setLayoutData(layoutData);

		// Starts disabled because By Names is the default source; it is filled by drop or by the
		// Browse button below.
		textIncludeFilterbyCSVFileName = new Text(group, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		textIncludeFilterbyCSVFileName.setEnabled(false);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonIncludeFilterByCSVFile, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(buttonIncludeFilterByCSVFile, 5);
		layoutData.width = NAME_WIDTH;
		textIncludeFilterbyCSVFileName.setLayoutData(layoutData);
		
		// The drop target is registered while the field is still disabled; the By CSV File radio
		// enables it later.
		new DropManager(textIncludeFilterbyCSVFileName, 1, 3);		

		Button buttonCsvBrowse = new Button(group, SWT.PUSH);
		buttonCsvBrowse.setText("Browse");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(textIncludeFilterbyCSVFileName, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(textIncludeFilterbyCSVFileName, 10);
		buttonCsvBrowse.setLayoutData(layoutData);
		buttonCsvBrowse.setEnabled(false);

		// Opens a file chooser rooted at the workspace preference, falling back to the user's home
		// directory; cancelling returns null and leaves the current path untouched.
		buttonCsvBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String[] extensions = new String[]{"*.*"};
				String[] types = new String[]{"All file types(*.*)"};
				// The SAVE style lets the user type a name as well as pick an existing file;
				// getFilterList later reads whatever path ends up in the field.
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE | SWT.SINGLE);
				dialog.setFilterPath(PreferenceManager.getInstance().get("workspace", System.getProperty("user.home")));
				dialog.setFilterNames(types);
				dialog.setFilterExtensions(extensions);
				String res = dialog.open();
				if (res == null) {
					return;
				}
				textIncludeFilterbyCSVFileName.setText(res);
			}
		});

		// SWT sends selection events to the radio losing selection as well as to the one gaining
		// it, so the getSelection check lets only the newly chosen source change the enabled
		// states.
		buttonIncludeFilterByCSVFile.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (buttonIncludeFilterByCSVFile.getSelection()) {
					buttonClearTerms.setEnabled(false);
					buttonDeleteTerm.setEnabled(false);
					buttonTermAdd.setEnabled(false);
					// Disabling the term list does not clear it, and getFilterList reads the list
					// first whenever it has items, so leftover terms still win over a CSV path.
					listFilterByNames.setEnabled(false);
					textAddTermToIncludeFilter.setEnabled(false);
					textIncludeFilterbyCSVFileName.setEnabled(true);
					buttonCsvBrowse.setEnabled(true);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// The reverse of the CSV handler: it re-enables the term controls and disables the CSV
		// field and its Browse button.
		buttonIncludeFilterByList.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (buttonIncludeFilterByList.getSelection()) {
					buttonClearTerms.setEnabled(true);
					buttonDeleteTerm.setEnabled(true);
					buttonTermAdd.setEnabled(true);
					listFilterByNames.setEnabled(true);
					textAddTermToIncludeFilter.setEnabled(true);
					textIncludeFilterbyCSVFileName.setEnabled(false);
					buttonCsvBrowse.setEnabled(false);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		return topGroup;
	}

	/**
	 * Alternate filter-panel builder with separate name, extension and CSV fields plus nucleotide,
	 * protein and non-FASTA checkboxes. It assigns the same textAddTermToIncludeFilter and
	 * listFilterByNames fields as createGroupFilterInclude, so whichever builder runs last owns
	 * them; reset null-checks the extra fields it creates.
	 */
	private Group createGroupFilterInclude_OLD(Composite parent, int style) {
		Group group = new Group(parent, style);
		group.setText("Include filter options:");

		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;

		group.setLayout(layout);

		Label labelFilterFileName = new Label(group, SWT.NONE);
		labelFilterFileName.setText("By name: ");
		FormData layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		labelFilterFileName.setLayoutData(layoutData);

		textFilterFileName = new Text(group, SWT.BORDER | SWT.SINGLE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelFilterFileName, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(labelFilterFileName, 10);
		layoutData.width = 280;
		textFilterFileName.setLayoutData(layoutData);

		Label labelFilterFileExtension = new Label(group, SWT.NONE);
		labelFilterFileExtension.setText("By extension:");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(textFilterFileName, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(textFilterFileName, 10);
		labelFilterFileExtension.setLayoutData(layoutData);

		textFilterFileExtension = new Text(group, SWT.BORDER | SWT.SINGLE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelFilterFileExtension, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(labelFilterFileExtension, 10);
		layoutData.width = EXTENSION_WIDTH;
		textFilterFileExtension.setLayoutData(layoutData);

		Label labelFilterFileFilterList = new Label(group, SWT.NONE);
		labelFilterFileFilterList.setText("By List:");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelFilterFileName, 15);
		layoutData.left = new FormAttachment(labelFilterFileName, 0, SWT.LEFT);
		labelFilterFileFilterList.setLayoutData(layoutData);

		// Left-aligned with textFilterFileName instead of its own label, so the term field lines
		// up with the name field above it.
		textAddTermToIncludeFilter = new Text(group, SWT.BORDER | SWT.SINGLE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelFilterFileFilterList, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(textFilterFileName, 0, SWT.LEFT);
		layoutData.width = 280;
		textAddTermToIncludeFilter.setLayoutData(layoutData);

		Button buttonTermAdd = new Button(group, SWT.PUSH);
		buttonTermAdd.setText("Add >");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(textAddTermToIncludeFilter, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(textAddTermToIncludeFilter, 10);
		buttonTermAdd.setLayoutData(layoutData);

		listFilterByNames = new List(group, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(textAddTermToIncludeFilter, 10);
		layoutData.left = new FormAttachment(textAddTermToIncludeFilter, 0, SWT.LEFT);
		layoutData.width = NAME_WIDTH;
		layoutData.height = 60;
		listFilterByNames.setLayoutData(layoutData);

		Button buttonDeleteTerm = new Button(group, SWT.PUSH);
		buttonDeleteTerm.setText("Delete");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(listFilterByNames, 0, SWT.TOP);
		layoutData.left = new FormAttachment(listFilterByNames, 10);
		buttonDeleteTerm.setLayoutData(layoutData);

		buttonTermAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!textAddTermToIncludeFilter.getText().isEmpty()) {
					listFilterByNames.add(textAddTermToIncludeFilter.getText());
					textAddTermToIncludeFilter.setText("");
				}
			}
		});

		buttonDeleteTerm.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selectedIndex = listFilterByNames.getSelectionIndex();
				if (selectedIndex != -1) {
					listFilterByNames.remove(selectedIndex);
					if (selectedIndex > 0) {
						listFilterByNames.setSelection(selectedIndex - 1);
					}
				}
			}
		});

		Button buttonClearTerms = new Button(group, SWT.PUSH);
		buttonClearTerms.setText("Clear");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonDeleteTerm, 0);
		layoutData.left = new FormAttachment(listFilterByNames, 10);
		buttonClearTerms.setLayoutData(layoutData);

		buttonClearTerms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				listFilterByNames.removeAll();
			}
		});

		Label labelFilterFileByCSV = new Label(group, SWT.NONE);
		labelFilterFileByCSV.setText("By csv File:");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(listFilterByNames, 10);
		layoutData.left = new FormAttachment(labelFilterFileFilterList, 0, SWT.LEFT);
		labelFilterFileByCSV.setLayoutData(layoutData);

		// Kept only as a local, so nothing outside this method can read the CSV path entered here.
		Text textFilterbyCSVFileName = new Text(group, SWT.BORDER | SWT.SINGLE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelFilterFileByCSV, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(labelFilterFileByCSV, 10);
		layoutData.width = NAME_WIDTH;
		textFilterbyCSVFileName.setLayoutData(layoutData);

		// The three checkboxes sit in one row, each attached to the right of the previous one.
		buttonNucleotide = new Button(group, SWT.CHECK);
		buttonNucleotide.setText("Only nucleotide");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelFilterFileByCSV, 10);
		layoutData.left = new FormAttachment(labelFilterFileByCSV, 0, SWT.LEFT);
		buttonNucleotide.setLayoutData(layoutData);

		buttonProtein = new Button(group, SWT.CHECK);
		buttonProtein.setText("Only protein");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonNucleotide, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(buttonNucleotide, 10);
		buttonProtein.setLayoutData(layoutData);

		buttonNonFasta = new Button(group, SWT.CHECK);
		buttonNonFasta.setText("For non FASTA files");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonProtein, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(buttonProtein, 10);
		buttonNonFasta.setLayoutData(layoutData);

		return group;
	}

	/**
	 * Mirrors the include panel for listExcludeFilterByNames and textExcludeFilterbyCSVFileName,
	 * but has no Browse button and leaves the CSV field editable, so its path is typed.
	 */
	private Group createGroupFilterExclude(Composite parent, int style) {
		Group group = new Group(parent, style);
		group.setText("Exclude filter options:");
		FormLayout layout = new FormLayout();
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		group.setLayout(layout);


		buttonExcludeFilterByList = new Button(group, SWT.RADIO);
		buttonExcludeFilterByList.setText("By Names");
		buttonExcludeFilterByList.setSelection(true);
		FormData layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		buttonExcludeFilterByList.setLayoutData(layoutData);

		textAddTermToExcludeFilter = new Text(group, SWT.BORDER | SWT.SINGLE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonExcludeFilterByList, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(buttonExcludeFilterByList, 10);
		layoutData.width = 280;
		textAddTermToExcludeFilter.setLayoutData(layoutData);

		Button buttonTermAdd = new Button(group, SWT.PUSH);
		buttonTermAdd.setText("Add >");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(textAddTermToExcludeFilter, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(textAddTermToExcludeFilter, 10);
		buttonTermAdd.setLayoutData(layoutData);

		listExcludeFilterByNames = new List(group, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(textAddTermToExcludeFilter, 10);
		layoutData.left = new FormAttachment(textAddTermToExcludeFilter, 0, SWT.LEFT);
		layoutData.width = NAME_WIDTH;
		layoutData.height = 60;
		listExcludeFilterByNames.setLayoutData(layoutData);

		Button buttonDeleteTerm = new Button(group, SWT.PUSH);
		buttonDeleteTerm.setText("Delete");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(listExcludeFilterByNames, 0, SWT.TOP);
		layoutData.left = new FormAttachment(listExcludeFilterByNames, 10);
		buttonDeleteTerm.setLayoutData(layoutData);

		buttonTermAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!textAddTermToExcludeFilter.getText().isEmpty()) {
					listExcludeFilterByNames.add(textAddTermToExcludeFilter.getText());
					textAddTermToExcludeFilter.setText("");
				}
			}
		});

		buttonDeleteTerm.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selectedIndex = listExcludeFilterByNames.getSelectionIndex();
				if (selectedIndex != -1) {
					listExcludeFilterByNames.remove(selectedIndex);
					if (selectedIndex > 0) {
						listExcludeFilterByNames.setSelection(selectedIndex - 1);
					}
				}
			}
		});

		Button buttonClearTerms = new Button(group, SWT.PUSH);
		buttonClearTerms.setText("Clear");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonDeleteTerm, 0);
		layoutData.left = new FormAttachment(listExcludeFilterByNames, 10);
		buttonClearTerms.setLayoutData(layoutData);

		buttonClearTerms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				listExcludeFilterByNames.removeAll();
			}
		});

		buttonExcludeFilterByCSVFile = new Button(group, SWT.RADIO);
		buttonExcludeFilterByCSVFile.setText("By CSV File");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(listExcludeFilterByNames, 10);
		layoutData.left = new FormAttachment(buttonExcludeFilterByList, 0, SWT.LEFT);
		buttonExcludeFilterByCSVFile.setLayoutData(layoutData);

		// Not READ_ONLY, unlike the include CSV field, so the user can type a path here.
		textExcludeFilterbyCSVFileName = new Text(group, SWT.BORDER | SWT.SINGLE);
		textExcludeFilterbyCSVFileName.setEnabled(false);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonExcludeFilterByCSVFile, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(buttonExcludeFilterByCSVFile, 5);
		layoutData.width = NAME_WIDTH;
		textExcludeFilterbyCSVFileName.setLayoutData(layoutData);

		buttonExcludeFilterByCSVFile.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (buttonExcludeFilterByCSVFile.getSelection()) {
					buttonClearTerms.setEnabled(false);
					buttonDeleteTerm.setEnabled(false);
					buttonTermAdd.setEnabled(false);
					listExcludeFilterByNames.setEnabled(false);
					textAddTermToExcludeFilter.setEnabled(false);
					textExcludeFilterbyCSVFileName.setEnabled(true);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		buttonExcludeFilterByList.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (buttonExcludeFilterByList.getSelection()) {
					buttonClearTerms.setEnabled(true);
					buttonDeleteTerm.setEnabled(true);
					buttonTermAdd.setEnabled(true);
					listExcludeFilterByNames.setEnabled(true);
					textAddTermToExcludeFilter.setEnabled(true);
					textExcludeFilterbyCSVFileName.setEnabled(false);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		return group;
	}

	/**
	 * Wires the output Browse, Proceed, Reset and the two mode radios; the filter panel builders
	 * attach their own listeners.
	 */
	private void addListeners() {

		buttonBrowse.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The chooser follows the mode: a directory chooser for folder mode and a file
				// chooser for join mode, both rooted at the workspace preference or the user's
				// home directory.
				if (isFolder()) {
					DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.SAVE | SWT.SINGLE);
					dialog.setFilterPath(PreferenceManager.getInstance().get("workspace", System.getProperty("user.home")));
					String res = dialog.open();
					if (res == null) {
						return;
					}
					textOutput.setText(res);
				} else {
					String[] extensions = new String[]{"*.*"};
					String[] types = new String[]{"All file types(*.*)"};
					// The SAVE style allows naming a file that does not exist yet, which
					// validateOperation accepts in join mode.
					FileDialog dialog = new FileDialog(getShell(), SWT.SAVE | SWT.SINGLE);
					dialog.setFilterPath(PreferenceManager.getInstance().get("workspace", System.getProperty("user.home")));
					dialog.setFilterNames(types);
					dialog.setFilterExtensions(extensions);
					String res = dialog.open();
					if (res == null) {
						return;
					}
					textOutput.setText(res);
				}
			}
		});

		// run() returns normally both when validation fails and after the work finishes, so the
		// explorer refresh below runs in either case.
		buttonProceed.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					run();
					// Refreshes the workspace file explorer at the output path so newly copied or
					// joined files show up without a manual refresh.
					FileExplorerBasic fileExplorer = (FileExplorerBasic) WorkspaceUtils.findView(FileExplorerBasic.ID);
					fileExplorer.getFileViewer().refresh(new File(textOutput.getText()));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});

		buttonReset.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				reset();
			}
		});

		// Switching mode checks the output field right away, so selecting a mode while the output
		// is empty shows the 'Invalid output directory' error.
		buttonJoinFilesInFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The getSelection guard matters because SWT fires this listener on both radios
				// during a switch; without it the check would run twice.
				if (buttonJoinFilesInFile.getSelection()) {
					validateOptions();
				}
			}
		});

		buttonJoinFilesInFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (buttonJoinFilesInFolder.getSelection()) {
					validateOptions();
				}
			}
		});
	}

	/**
	 * Clears the input list, output path and remove checkbox, plus the name, extension and
	 * molecule-type widgets when they exist. Filter terms, CSV paths and the mode and filter-type
	 * radios keep their values.
	 */
	private void reset() {
		// These widgets only exist when the legacy filter groups have been built
		if (textFilterFileName != null) {
			textFilterFileName.setText("");
		}
		if (textFilterFileExtension != null) {
			textFilterFileExtension.setText("");
		}
		if (textExcludeFileName != null) {
			textExcludeFileName.setText("");
		}
		if (textExcludeFileExtension != null) {
			textExcludeFileExtension.setText("");
		}
		// listInput and textOutput are always built by the constructor, so these calls need no
		// null check.
		listInput.removeAll();
		textOutput.setText("");
		if (buttonNucleotide != null) {
			buttonNucleotide.setSelection(false);
		}
		if (buttonProtein != null) {
			buttonProtein.setSelection(false);
		}
		buttonRemove.setSelection(false);
	}

	/**
	 * Only the output check runs here; input and operation checks happen in validation() when
	 * Proceed is pressed.
	 */
	private void validateOptions() {
		validateOutput();
	}

	/**
	 * Falls back to folder mode when neither radio is selected, so the Browse button opens a
	 * directory chooser by default.
	 */
	private boolean isFolder() {
		boolean isFolder = true;
		if (buttonJoinFilesInFolder.getSelection()) {
			isFolder = true;
		} else if (buttonJoinFilesInFile.getSelection()) {
			isFolder = false;
		}
		return isFolder;
	}

	/**
	 * Requires at least one dropped input folder; the entries themselves are not checked to be
	 * existing directories here.
	 */
	private boolean validateInput() {
		if (listInput.getItemCount() == 0) {
			MessageDialog.openError(getShell(), "Join Files", "Please, select one directory at least");
			return false;
		}
		return true;
	}

	/**
	 * Rejects only an empty path; whether the path fits the chosen mode is checked by
	 * validateOperation.
	 */
	private boolean validateOutput() {
		if (textOutput.getText().isEmpty()) {
			MessageDialog.openError(getShell(), "Join Files", "Invalid output directory");
			return false;
		}
		return true;
	}

	/**
	 * In folder mode the output must be an existing directory, because isDirectory is false for a
	 * missing path. In join mode it only must not be an existing directory, so a new file path
	 * passes.
	 */
	private boolean validateOperation() {
		File output = new File(textOutput.getText());

		if (buttonJoinFilesInFolder.getSelection()) {
			// A missing directory fails this check, so the copy mode never creates its target
			// folder.
			if (!output.isDirectory()) {
				MessageDialog.openWarning(getShell(), "Join files", "Output must be a directory.");
				return false;
			}
		} else if (buttonJoinFilesInFile.getSelection()) {
			if (output.isDirectory()) {
				MessageDialog.openWarning(getShell(), "Join files", "Output must be a file.");
				return false;
			}
		}
		return true;
	}

	/**
	 * All three checks always run, because each result only clears the flag, so one click with
	 * nothing filled in can show up to three dialogs in a row.
	 */
	private boolean validation() {
		boolean valid = true;
		if (!validateInput()) {
			valid = false;
		}

		if (!validateOutput()) {
			valid = false;
		}

		if (!validateOperation()) {
			valid = false;
		}

		return valid;
	}

	/**
	 * Runs on the UI thread from the Proceed listener. It validates, snapshots the widget values,
	 * resolves the filter, then runs one worker inside a non-forked progress dialog.
	 */
	private void run() throws InvocationTargetException, InterruptedException {

		// Stops before any file is touched when a check fails; the dialogs have already told the
		// user why.
		if (!validation()) {
			return;
		}

		// Captured in finals because the anonymous runnables below can only use effectively final
		// locals.
		final String[] fTextInput = listInput.getItems();

		final String fTextOutput = textOutput.getText();

		String includeNames = "";
		String excludeNames = "";

		// One list serves both filter types. For example, with Exclude selected and terms [a, b],
		// includeNamesList is null and excludeNamesList is [a, b].
		final java.util.List<String> filterList = getFilterList(listFilterByNames, textIncludeFilterbyCSVFileName);
		// An empty list, from no terms and no CSV path, is passed rather than null, so the
		// selected slot always receives a non-null list.
		final java.util.List<String> includeNamesList = buttonFilterTypeInclude.getSelection() ? filterList : null;
		final java.util.List<String> excludeNamesList = buttonFilterTypeExclude.getSelection() ? filterList : null;

		if (buttonJoinFilesInFolder.getSelection()) {
			final boolean fRemove = buttonRemove.getSelection();
			// fork=false runs the runnable on the UI thread, which is why it can open
			// MessageDialog directly and call getShell; cancelable=false hides the Cancel button.
			new ProgressMonitorDialog(getShell()).run(false, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					int res = copyFilesToDirectory(fTextInput, fTextOutput, includeNamesList, excludeNamesList, fRemove, monitor);
					if (res == NOT_A_FOLDER) {
						MessageDialog.openInformation(getShell(),
							"Join files", "Must select a destination folder");
					}
				}
			});
		} else if (buttonJoinFilesInFile.getSelection()) {
			final String[] inputFile = listInput.getItems();
			final String outputFile = textOutput.getText();
			final boolean fDelete = buttonRemove.getSelection();
			// Join mode uses the same non-forked dialog so that joinFilesInFile can open its own
			// nested progress dialogs and warnings.
			new ProgressMonitorDialog(getShell()).run(false, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					int res = joinFilesInFile(inputFile, outputFile, includeNamesList, excludeNamesList, fDelete, monitor);
					if (res == NOT_A_FILE) {
						MessageDialog.openInformation(getShell(),
							"Join files", "Must select a destination file");
					}
				}
			});
		}
	}
	
	/**
	 * Returns the typed terms whenever the list has any, ignoring the CSV field. Otherwise it
	 * reads the CSV file named in the field, one term per line, taken as is with no comma
	 * splitting or trimming. For example, lines "abc" and "def,ghi" give [abc, def,ghi].
	 */
	private java.util.List<String> getFilterList(List listNames, Text textCsvFileName) {
										
		// A fresh ArrayList is returned, so later changes to the widget do not affect a run in
		// progress.
		if (listNames.getItemCount() != 0) {
			return new ArrayList<>(Arrays.asList(listNames.getItems()));
		}
		
		// The path is trimmed only to decide whether one was given; a blank field yields an empty
		// list and no file access.
		String csvFileName = textCsvFileName.getText().trim();
		
		if (csvFileName == null || csvFileName.isEmpty()) {
			return new ArrayList<>();
		}
		
		ArrayList<String> filterList = new ArrayList<>();
		
		File csvFile = new File(textCsvFileName.getText());
		try {
			// Errors are printed and whatever lines were read so far are returned; a missing file
			// gives an empty list.
			BufferedReader br = new BufferedReader(new FileReader(csvFile));
			String line = br.readLine();
			while (line != null) {
				filterList.add(line);				
				line = br.readLine();
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		
		return filterList;
	}

	/**
	 * Splits a separator-delimited string into terms. The separator is used as a regex in both
	 * replaceAll and split, so a separator such as "|" or "." has to be escaped by the caller.
	 */
	private java.util.List<String> getFilterList(String filterText, String separator) {

		java.util.List<String> listFilter = new ArrayList<>();

		if (filterText.isEmpty()) {
			return listFilter;
		}

		// Whitespace after each separator is dropped, then the whole string is trimmed. For
		// example, "a, b,,c " with "," becomes "a,b,,c", which splits to [a, b, "", c]; whitespace
		// before a separator stays, so "a ,b" gives "a ".
		String[] arrayFilter = filterText.replaceAll(separator + "\\s+", separator).trim().split(separator);
		for (String s : arrayFilter) {
			// Drops the empty pieces that doubled separators produce, so the example above ends up
			// as [a, b, c].
			if (s.length() > 0) {
				listFilter.add(s);
			}
		}
		return listFilter;
	}

	/**
	 * For each input folder in order: it filters the folder's files, then copies the matches into
	 * the output directory. Each step runs in its own nested progress dialog on the UI thread, so
	 * each step has finished before the next one starts.
	 */
	private int copyFilesToDirectory(String[] selectionInput, String selectionOutput, java.util.List<String> nameFilter, java.util.List<String> excludeNameFilter,
		boolean delete, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Returns before beginTask, so the monitor is left untouched on this path.
		if (selectionInput.length == 0 || selectionOutput.isEmpty()) {
			return FILE_NOT_FOUND;
		}
		// The try/finally makes sure monitor.done() runs even when a nested dialog throws
		// InvocationTargetException or InterruptedException.
		try {
			monitor.beginTask("Copy files to directory", selectionInput.length);
			for (String parentFolder : selectionInput) {

				monitor.subTask("Apply filters");
				// A new filter runnable is created per folder with the same include/exclude lists,
				// so every folder is matched against the same criteria.
				FilterFilesRunnable filterRunnable = new FilterFilesRunnable(getShell(), new File(parentFolder), nameFilter, excludeNameFilter);
				new ProgressMonitorDialog(getShell()).run(false, false, filterRunnable);
				monitor.worked(1);
				// Read after run() returns, which is valid only because fork=false makes the
				// dialog block until filtering completes.
				java.util.List<File> filteredList = filterRunnable.getFilteredList();

				boolean isValid = true;
				java.util.List<String> noFastaFile = new ArrayList<>();
				for (File file : filteredList) {
					for (File otherFile : filteredList) {
						if (otherFile.getName().equalsIgnoreCase(file.getName())) {
							isValid = false;
						}
					}
					if (isValid) {
						noFastaFile.add(file.getName());
					}
					isValid = true;
				}

				monitor.subTask("Copying files");
				if (!filteredList.isEmpty()) {
					// The target is re-read from textOutput rather than taken from
					// selectionOutput, and the remove checkbox state is handed to the copy
					// runnable.
					CopyFilesToDirectoryRunnable copyRunnable = new CopyFilesToDirectoryRunnable(filteredList.toArray(new File[filteredList.size()]), new File(textOutput.getText()), delete);
					new ProgressMonitorDialog(getShell()).run(false, false, copyRunnable);
				} else {
					// The warning is shown per folder, so three folders with no matches show three
					// dialogs, and the loop carries on with the next folder.
					MessageDialog.openWarning(getShell(), "Join files", "0 files matched criteria");
				}

				monitor.worked(1);
			}
		} finally {
			// Closes the outer task after the last folder or on the first exception.
			monitor.done();
		}
		return 1;
	}

	/**
	 * Filters each input folder and appends its matches to the single output file. Each folder is
	 * processed in turn against the same output path, which is emptied once before the first folder
	 * with matches.
	 */
	private int joinFilesInFile(String[] selectionInput, String selectionOutput, java.util.List<String> nameFilter, java.util.List<String> excludeNameFilter,
		boolean delete, IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// An empty input array skips the loop, so the output file is neither created nor truncated
		// and 1 is returned.
		try {
			monitor.beginTask("Join files", selectionInput.length);
			// Tracks whether the output has been truncated yet in this run, so the truncation
			// below happens at most once per call.
			boolean first = true;
			for (String parentFolder : selectionInput) {

				monitor.subTask("Apply filters");
				FilterFilesRunnable filterRunnable = new FilterFilesRunnable(getShell(), new File(parentFolder), nameFilter, excludeNameFilter);
				new ProgressMonitorDialog(getShell()).run(false, false, filterRunnable);
				monitor.worked(1);
				java.util.List<File> filteredList = filterRunnable.getFilteredList();

				// Folders with no matches are skipped before the truncation, so if nothing matches
				// anywhere, an existing output file keeps its old contents.
				if (!filteredList.isEmpty()) {
					String[] paths = new String[filteredList.size()];
					int counter = 0;
					for (File f : filteredList) {
						paths[counter++] = f.getAbsolutePath();
					}
					monitor.subTask("Joining files");
					if (first) {
						try {
							// Opening a FileOutputStream without append creates the file or cuts
							// it to zero length. Later folders then add to what earlier folders
							// wrote instead of mixing with the output of a previous run.
							new FileOutputStream(selectionOutput).close();
						} catch (IOException e) {
							// Wrapped so the error leaves through ProgressMonitorDialog.run and up
							// to the Proceed listener, which prints it.
							throw new InvocationTargetException(e);
						}
						first = false;
					}
					// getCountFiles is read after the non-forked dialog returns, and it drives the
					// delete check below. For example, with 5 matches and 5 joined the originals
					// are deleted; with 4 joined none are.
					JoinFilesRunnable joinRunnable = new JoinFilesRunnable(filteredList.toArray(new File[filteredList.size()]), new File(textOutput.getText()));
					new ProgressMonitorDialog(getShell()).run(false, false, joinRunnable);
					monitor.worked(1);

					// Originals are deleted only after every file of that folder was appended.
					// Files that did not match the filter are never touched.
					if (delete && joinRunnable.getCountFiles() == filteredList.size()) {
						monitor.subTask("Deleting files");
						// The deletion gets its own nested dialog and only ever receives this
						// folder's matched files.
						new ProgressMonitorDialog(getShell()).run(false, false, new DeleteFilesRunnable(filteredList.toArray(new File[filteredList.size()])));
						monitor.worked(1);
					}
				} else {
					// The loop continues after the warning, so a later folder with matches can
					// still be joined.
					MessageDialog.openWarning(getShell(), "Join files", "0 files matched criteria");
				}
			}
		} finally {
			// Ends the task even when truncation, joining or deletion throws.
			monitor.done();
		}
		// Returned whenever the loop ends without an exception, whether or not any files were
		// joined.
		return 1;
	}
}
