/*
 * Builds an SWT form where the user collects input folders, picks an include/exclude filter type,
 * a matching criterion (exact, partial or regular expression) and include terms (typed names or a
 * CSV file), and sets an output file. The constructor stacks each section below the previous one
 * with FormAttachments. The section builders assign the widget fields that addListeners and the
 * validators read later, so addListeners must run after every builder. Proceed runs run(), whose
 * validation chain checks input, output and operation in turn and stops at the first failing check
 * after showing its dialog; the file explorer view is then refreshed on the output path.
 */
package com.calvetro.dbeditor.editors.management;

import com.calvetro.commons.model.DropManager;
import com.calvetro.e3utils.PreferenceManager;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * SWT Composite holding the whole join-sequences form; all state lives in its widget fields, and
 * nothing is kept outside the widgets.
 */
public class ImportOrJoinSequencesComposite extends Composite {

	/**
	 * Title shown on every error, warning and information dialog this form opens.
	 */
	private static final String TITLE = "Join sequences";

	/**
	 * Pixel width shared by the regex field, the term field, the terms list and the CSV field, so
	 * that these controls line up in a column.
	 */
	private static final int NAME_WIDTH = 280;

	/**
	 * Match type codes chosen in run(); EXACT_MATCH is the default used when neither the Partial
	 * radio nor the Regular Expression radio is selected.
	 */
	private static final int EXACT_MATCH = 0;

	private static final int PARTIAL_MATCH = 1;

	private static final int REGEX_MATCH = 2;

	private Button buttonMatchingCriteriaExact;

	private Button buttonMatchingCriteriaPartial;

	private Button buttonNucleotide;

	private Button buttonProtein;

	private Button buttonRemove;

	private Button buttonProceed;

	private Button buttonReset;

	private Button buttonBrowse;

	private Text textFilterFileName;

	private Text textFilterFileExtension;

	private Text textIncludeFilterbyCSVFileName;

	private Text textExcludeFileName;

	private Text textExcludeFileExtension;

	private Text textAddTermToIncludeFilter;

	private Text textMatchingCriteriaRwgEx;

	/**
	 * Input folders dropped by the user; validateInput requires at least one item, and SWT.MULTI
	 * lets Select all and Delete selected act on several rows.
	 */
	private List listInput;

	/**
	 * Single-selection list of typed include terms; getFilterList prefers it over the CSV file
	 * whenever it holds any item.
	 */
	private List listFilterByNames;

	private Button buttonIncludeFilterByCSVFile;

	private Button buttonIncludeFilterByList;

	private Button buttonFilterTypeExclude;

	private Button buttonFilterTypeInclude;

	private Button buttonMatchingCriteriaRegEx;

	private Text textOutput;

	/**
	 * Kept as a field because the regular-expression listener enables and disables the whole
	 * include section through it.
	 */
	private Group groupInclude;

	public ImportOrJoinSequencesComposite(Composite parent, int style) {
		super(parent, style);

		// Layout
		FormLayout formLayout = new FormLayout();
		// 40-pixel margins surround the whole form on every side.
		formLayout.marginHeight = 40;
		formLayout.marginWidth = 40;
		this.setLayout(formLayout);
		FormData layoutData = new FormData();

		// Description
		Composite compositeHelp = createHelpComposite(this, SWT.NONE);
		layoutData = new FormData();
		// The help text is pinned to the top-left corner; every later section attaches its top to
		// the control above it, so reordering sections means rewiring these attachments.
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		compositeHelp.setLayoutData(layoutData);

		// Input files
		Composite compositeInput = createInputComposite(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(compositeHelp, 20);
		layoutData.left = new FormAttachment(0, 0);
		compositeInput.setLayoutData(layoutData);

		// Filter type
		Group groupType = createGroupFilterType(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(compositeInput, 20);
		// SWT.LEFT aligns this group's left edge with the input composite's left edge instead of
		// placing it to its right.
		layoutData.left = new FormAttachment(compositeInput, 0, SWT.LEFT);
		groupType.setLayoutData(layoutData);

		// Matching Criteria
		Group groupOperation = createGroupMatchingCriteria(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(groupType, 20);
		layoutData.left = new FormAttachment(groupType, 0, SWT.LEFT);
		groupOperation.setLayoutData(layoutData);

		// Filter
		groupInclude = createGroupFilterOptions(this, SWT.NONE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(groupOperation, 20);
		layoutData.left = new FormAttachment(groupOperation, 0, SWT.LEFT);
		groupInclude.setLayoutData(layoutData);

		// Output
		Label labelOutput = new Label(this, SWT.NONE);
		labelOutput.setText("Drop here output file:");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(groupInclude, 30);
		layoutData.left = new FormAttachment(groupInclude, 0, SWT.LEFT);
		labelOutput.setLayoutData(layoutData);
		// Read-only, so the output path can only arrive through Browse or through the drop manager
		// below.
		textOutput = new Text(this,
				SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		layoutData = new FormData();
		// SWT.CENTER centres the field vertically on the label so the three controls sit on one
		// row.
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

		// Proceed
		buttonProceed = new Button(this, SWT.PUSH);
		buttonProceed.setText("Proceed");
		layoutData = new FormData();
		// Proceed sits 20 pixels under the output row, and Reset is aligned to Proceed's top edge.
		layoutData.top = new FormAttachment(labelOutput, 20);
		layoutData.left = new FormAttachment(labelOutput, 0, SWT.LEFT);
		buttonProceed.setLayoutData(layoutData);
		buttonReset = new Button(this, SWT.PUSH);
		buttonReset.setText("Reset");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonProceed, 0, SWT.TOP);
		layoutData.left = new FormAttachment(buttonProceed, 10);
		buttonReset.setLayoutData(layoutData);

		// listInput is created inside createInputComposite, so these DropManager registrations
		// must come after that call and after textOutput exists.
		new DropManager(listInput, DND.DROP_COPY, 9);
		new DropManager(textOutput, DND.DROP_COPY, 5);

		// Listeners
		addListeners();
	}

	/**
	 * Builds the input section: a label, the multi-select folder list and a column of Select all,
	 * Select none and Delete selected buttons to its right. The style argument is ignored and
	 * SWT.NONE is used; the method also assigns the listInput field.
	 */
	private Composite createInputComposite(Composite parent, int style) {
		// Main Composite
		Composite composite = new Composite(parent, SWT.NONE);
		FormLayout formLayout = new FormLayout();
		composite.setLayout(formLayout);

		// Description
		Label labelInput = new Label(composite, SWT.NONE);
		labelInput.setText("Drop here input folder:");
		FormData layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		labelInput.setLayoutData(layoutData);

		// Listing
		listInput = new List(composite,
				SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		// The folder list has a fixed 450 by 80 pixel size; longer paths scroll horizontally.
		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelInput, 10);
		layoutData.left = new FormAttachment(0, 0);
		layoutData.width = 450;
		layoutData.height = 80;
		listInput.setLayoutData(layoutData);

		// selectAll
		Button buttonSelectAll = new Button(composite, SWT.PUSH);
		buttonSelectAll.setText("Select all");
		layoutData = new FormData();
		// Select all is aligned with the list's top; each following button attaches its top to the
		// bottom of the button above it.
		layoutData.top = new FormAttachment(listInput, 0, SWT.TOP);
		layoutData.left = new FormAttachment(listInput, 10);
		buttonSelectAll.setLayoutData(layoutData);
		buttonSelectAll.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				listInput.selectAll();
			}
		});

		// selectNone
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
				// remove(int[]) deletes every selected row in one call; with nothing selected the
				// index array is empty and the list is left unchanged.
				listInput.remove(listInput.getSelectionIndices());
			}
		});

		return composite;
	}

	/**
	 * Builds the fixed description text; the embedded newline splits it across two lines of the
	 * label.
	 */
	private Composite createHelpComposite(Composite parent, int style) {
		Composite group = new Composite(parent, SWT.NONE);
		FormLayout gridLayout = new FormLayout();
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		group.setLayout(gridLayout);
		FormData layoutData = new FormData();

		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append(
				"Import/Join Sequences is a module for joining sequences from multiple FASTA files contained in one or more folders matching user defined\ncriteria to one single file.\n");
		Label textHelp = new Label(group, SWT.NONE);
		textHelp.setText(sbuilder.toString());
		layoutData = new FormData();
		layoutData.top = new FormAttachment(group, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(group, 10);
		textHelp.setLayoutData(layoutData);

		return group;
	}

	/**
	 * The three radios share one Group, so SWT keeps exactly one of them selected; Exact starts
	 * selected. The regex field stays disabled until the Regular Expression radio turns it on in
	 * addListeners.
	 */
	private Group createGroupMatchingCriteria(Composite parent, int style) {
		Group group = new Group(parent, style);
		group.setText("Matching Criteria:");
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.marginWidth = 10;
		rowLayout.marginHeight = 10;
		group.setLayout(rowLayout);

		buttonMatchingCriteriaExact = new Button(group, SWT.RADIO);
		buttonMatchingCriteriaExact.setSelection(true);
		buttonMatchingCriteriaExact.setText("Exact");
		buttonMatchingCriteriaPartial = new Button(group, SWT.RADIO);
		buttonMatchingCriteriaPartial.setText("Partial");
		buttonMatchingCriteriaRegEx = new Button(group, SWT.RADIO);
		buttonMatchingCriteriaRegEx.setText("Regular Expression");
		textMatchingCriteriaRwgEx = new Text(group, SWT.BORDER | SWT.SINGLE);
		RowData layoutData = new RowData();
		layoutData.width = NAME_WIDTH;
		textMatchingCriteriaRwgEx.setLayoutData(layoutData);
		textMatchingCriteriaRwgEx.setEnabled(false);

		return group;
	}

	/**
	 * Include and Exclude are radios in their own group, independent of the matching radios;
	 * Include starts selected.
	 */
	private Group createGroupFilterType(Composite parent, int style) {
		Group topGroup = new Group(parent, style);
		topGroup.setText("Filter type:");
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 10;
		formLayout.marginWidth = 10;
		topGroup.setLayout(formLayout);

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
		layoutData.top = new FormAttachment(buttonFilterTypeInclude, 0,
				SWT.CENTER);
		layoutData.left = new FormAttachment(buttonFilterTypeInclude, 10);
		buttonFilterTypeExclude.setLayoutData(layoutData);
		return topGroup;
	}

	/**
	 * Builds the include section with two radio modes, By Names and By CSV File. Each mode's
	 * listener enables its own controls and disables the other mode's, and By Names starts active.
	 */
	private Group createGroupFilterOptions(Composite parent, int style) {

		Group group = new Group(parent, style);
		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 10;
		formLayout.marginWidth = 10;
		group.setLayout(formLayout);
		FormData layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		group.setLayoutData(layoutData);

		buttonIncludeFilterByList = new Button(group, SWT.RADIO);
		buttonIncludeFilterByList.setText("By Names");
		buttonIncludeFilterByList.setSelection(true);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		buttonIncludeFilterByList.setLayoutData(layoutData);

		// Name filter
		textAddTermToIncludeFilter = new Text(group,
				SWT.BORDER | SWT.SINGLE);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonIncludeFilterByList, 0,
				SWT.CENTER);
		layoutData.left = new FormAttachment(buttonIncludeFilterByList, 10);
		layoutData.width = NAME_WIDTH;
		textAddTermToIncludeFilter.setLayoutData(layoutData);
		final Button buttonTermAdd = new Button(group, SWT.PUSH);
		buttonTermAdd.setText("Add >");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(textAddTermToIncludeFilter, 0,
				SWT.CENTER);
		layoutData.left = new FormAttachment(textAddTermToIncludeFilter, 10);
		buttonTermAdd.setLayoutData(layoutData);
		listFilterByNames = new List(group,
				SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.READ_ONLY);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(textAddTermToIncludeFilter, 10);
		layoutData.left = new FormAttachment(textAddTermToIncludeFilter, 0,
				SWT.LEFT);
		layoutData.width = NAME_WIDTH;
		layoutData.height = 60;
		listFilterByNames.setLayoutData(layoutData);
		final Button buttonDeleteTerm = new Button(group, SWT.PUSH);
		buttonDeleteTerm.setText("Delete");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(listFilterByNames, 0, SWT.TOP);
		layoutData.left = new FormAttachment(listFilterByNames, 10);
		buttonDeleteTerm.setLayoutData(layoutData);
		buttonTermAdd.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Empty input is ignored and duplicates are not checked; typing "abc" and pressing
				// Add appends "abc" and clears the field for the next term.
				if (!textAddTermToIncludeFilter.getText().isEmpty()) {
					listFilterByNames.add(textAddTermToIncludeFilter.getText());
					textAddTermToIncludeFilter.setText("");
				}

			}

		});
		buttonDeleteTerm.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex returns -1 when nothing is selected, so the press does
				// nothing. Deleting index 2 moves the selection to index 1; deleting index 0
				// leaves no selection.
				int selectedIndex = listFilterByNames.getSelectionIndex();
				if (selectedIndex != -1) {
					listFilterByNames.remove(selectedIndex);
					if (selectedIndex > 0) {
						listFilterByNames.setSelection(selectedIndex - 1);
					}
				}
			}
		});

		final Button buttonClearTerms = new Button(group, SWT.PUSH);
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

		// include by CSV file
		buttonIncludeFilterByCSVFile = new Button(group, SWT.RADIO);
		buttonIncludeFilterByCSVFile.setText("By CSV File");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(listFilterByNames, 10);
		layoutData.left = new FormAttachment(buttonIncludeFilterByList, 0,
				SWT.LEFT);
		buttonIncludeFilterByCSVFile.setLayoutData(layoutData);
		textIncludeFilterbyCSVFileName = new Text(group,
				SWT.BORDER | SWT.SINGLE | SWT.READ_ONLY);
		// Disabled at start because By Names is the preselected mode; the By CSV File listener
		// enables it.
		textIncludeFilterbyCSVFileName.setEnabled(false);
		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonIncludeFilterByCSVFile, 0,
				SWT.CENTER);
		layoutData.left = new FormAttachment(buttonIncludeFilterByCSVFile, 5);
		layoutData.width = NAME_WIDTH;
		textIncludeFilterbyCSVFileName.setLayoutData(layoutData);
		// The CSV path can also be set by dropping onto this read-only field.
		new DropManager(textIncludeFilterbyCSVFileName, DND.DROP_COPY, 3);

		final Button buttonCsvBrowse = new Button(group, SWT.PUSH);
		buttonCsvBrowse.setText("Browse");
		layoutData = new FormData();
		layoutData.top = new FormAttachment(textIncludeFilterbyCSVFileName, 0,
				SWT.CENTER);
		layoutData.left = new FormAttachment(textIncludeFilterbyCSVFileName,
				10);
		buttonCsvBrowse.setLayoutData(layoutData);
		buttonCsvBrowse.setEnabled(false);
		buttonCsvBrowse.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// The "*.*" pattern makes the dialog show every file type.
				final String dir = "*.*";
                final String names = "All file types(*.*)";
				FileDialog dialog = new FileDialog(ImportOrJoinSequencesComposite.this.getShell(),
						SWT.SAVE | SWT.SINGLE);
				// The dialog opens in the folder stored under the "workspace" preference, falling
				// back to the user's home directory.
				dialog.setFilterPath(PreferenceManager.getInstance().get("workspace", System.getProperty("user.home")));
				dialog.setFilterNames(new String[] { names });
				dialog.setFilterExtensions(new String[] { dir });
				String res = dialog.open();
				// open() returns null when the dialog is cancelled, and the field then keeps its
				// previous path.
				if (res == null) {
					return;
				}
				textIncludeFilterbyCSVFileName.setText(res);
			}

		});

		buttonIncludeFilterByCSVFile.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// SWT sends a selection event to a radio both when it becomes selected and when it
				// becomes deselected, so this check makes only the newly chosen mode change the
				// enabled states.
				if (buttonIncludeFilterByCSVFile.getSelection()) {
					buttonClearTerms.setEnabled(false);
					buttonDeleteTerm.setEnabled(false);
					buttonTermAdd.setEnabled(false);
					listFilterByNames.setEnabled(false);
					textAddTermToIncludeFilter.setEnabled(false);
					textIncludeFilterbyCSVFileName.setEnabled(true);
					buttonCsvBrowse.setEnabled(true);
				}
			}
		});

		buttonIncludeFilterByList.addSelectionListener(new SelectionAdapter() {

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
		});

		return group;
	}

	private void addListeners() {
		// matching criteria
		buttonMatchingCriteriaRegEx.addSelectionListener(new SelectionAdapter() {

			// Because the deselected radio also gets an event, this single listener covers
			// switching both to and away from regular expressions. While regex is on, the regex
			// field is enabled and the name and CSV include controls are disabled.
			public void widgetSelected(SelectionEvent e) {
				textMatchingCriteriaRwgEx
						.setEnabled(buttonMatchingCriteriaRegEx.getSelection());
				groupInclude.setEnabled(!buttonMatchingCriteriaRegEx.getSelection());
				buttonIncludeFilterByList.setEnabled(!buttonMatchingCriteriaRegEx.getSelection());
				buttonIncludeFilterByCSVFile.setEnabled(!buttonMatchingCriteriaRegEx.getSelection());
				textAddTermToIncludeFilter.setEnabled(!buttonMatchingCriteriaRegEx.getSelection());
				listFilterByNames.setEnabled(!buttonMatchingCriteriaRegEx.getSelection());
			}
		});

		buttonBrowse.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// isFolder() decides between a DirectoryDialog and a FileDialog; both start in the
				// workspace preference folder and leave the output field unchanged on cancel.
				if (isFolder()) {
					DirectoryDialog dialog = new DirectoryDialog(ImportOrJoinSequencesComposite.this.getShell(),
							SWT.SAVE | SWT.SINGLE);
					dialog.setFilterPath(PreferenceManager.getInstance().get("workspace",
							System.getProperty("user.home")));
					String res = dialog.open();
					if (res == null) {
						return;
					}
					textOutput.setText(res);
				} else {
					final String dir = "*.*";
                    final String names = "All file types(*.*)";
					FileDialog dialog = new FileDialog(ImportOrJoinSequencesComposite.this.getShell(),
							SWT.SAVE | SWT.SINGLE);
					dialog.setFilterPath(PreferenceManager.getInstance().get("workspace",
							System.getProperty("user.home")));
					dialog.setFilterNames(new String[] { names });
					dialog.setFilterExtensions(new String[] { dir });
					String res = dialog.open();
					if (res == null) {
						return;
					}
					textOutput.setText(res);
				}
			}

		});
		
		buttonProceed.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				// Any exception from run() or from looking up the file explorer view is shown in
				// an error dialog with its message and printed to the console.
				try {
					run();
					final FileExplorerBasic fileExplorer = (FileExplorerBasic)WorkspaceUtils.findView(FileExplorerBasic.ID);
					fileExplorer.getFileViewer().refresh(new File(textOutput.getText()));
				} catch (Exception ex) {
					MessageDialog.openError(getShell(), TITLE, "Error during operation: " + ex.getMessage());
					ex.printStackTrace();
				}
			}
		});
		buttonReset.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				reset();
			}
		});
	}

	/**
	 * Clears the input folder list and the output path. The other fields are cleared only when
	 * they reference a widget, hence the null checks; filter terms and radio choices are left as
	 * they are.
	 */
	private void reset() {
		if (textFilterFileName != null) { textFilterFileName.setText(""); }
		if (textFilterFileExtension != null) { textFilterFileExtension.setText(""); }
		if (textExcludeFileName != null) { textExcludeFileName.setText(""); }
		if (textExcludeFileExtension != null) { textExcludeFileExtension.setText(""); }
		listInput.removeAll();
		textOutput.setText("");
		if (buttonNucleotide != null) { buttonNucleotide.setSelection(false); }
		if (buttonProtein != null) { buttonProtein.setSelection(false); }
		if (buttonRemove != null) { buttonRemove.setSelection(false); }
	}

	private boolean isFolder() {
		boolean isFolder = false;
		return isFolder;
	}

	private boolean validateInput() {
		// Only the number of folders is checked; their selection state in the list is not
		// considered.
		if (listInput.getItemCount() == 0) {
			MessageDialog.openError(getShell(), TITLE, "Please, select one directory at least");
			return false;
		}

		return true;
	}

	private boolean validateOutput() {
		// Only emptiness is checked here; the path does not have to exist.
		if (textOutput.getText().isEmpty()) {
			MessageDialog.openError(getShell(), TITLE, "Invalid output File");
			return false;
		}

		return true;
	}

	/**
	 * Checks a regular expression only when that mode is selected: empty text fails, and otherwise
	 * the pattern is applied to the sample string "test". String.matches throws
	 * PatternSyntaxException on bad syntax, which is caught, so "[a-" fails while "a.*" passes;
	 * the match result itself is ignored. It then rejects an output path that names an existing
	 * directory.
	 */
	private boolean validateOperation() {
		if (buttonMatchingCriteriaRegEx.getSelection()) {
			String testReg = "test";
			if (textMatchingCriteriaRwgEx.getText().isEmpty()) {
				MessageDialog.openInformation(getShell(), TITLE, "Invalid Regular Expression");
				return false;
			} else {
				try {
					testReg.matches(textMatchingCriteriaRwgEx.getText());
				} catch (Exception ex) {
					MessageDialog.openInformation(getShell(), TITLE, "Invalid Regular Expression");
					return false;
				}
			}
		}


		final File output = new File(textOutput.getText());
		// isDirectory is true only for an existing directory, so a path that does not exist yet
		// passes as a file.
		if(output.isDirectory()){
			MessageDialog.openWarning(getShell(), TITLE, "Output must be a file.");
			return false;
		}
		
		return true;
	}

	/**
	 * Runs the checks in a fixed order: input, then output, then operation. It stops at the first
	 * failure so the user sees one dialog. The emptiness check on the output runs before
	 * validateOperation builds a File from that text.
	 */
	private boolean validation() {
		boolean valid = true;
		if (!validateInput()) {
			return false;
		}
		if (!validateOutput()) {
			return false;
		}
		if (!validateOperation()) {
			return false;
		}
		return valid;
	}

	/**
	 * Returns silently when validation fails, since the failing check has already shown its
	 * dialog.
	 */
	private void run() {
		if (!validation()) {
			return;
		}

		String matchingCriteriaRegexp = null;
		// Exact is the default. Partial wins over Regular Expression in the test order, and the
		// regex text is captured only for REGEX_MATCH; otherwise it stays null.
		int matchingCriteriaType = EXACT_MATCH;
		if(buttonMatchingCriteriaPartial.getSelection()){
			matchingCriteriaType = PARTIAL_MATCH;
		}else if(buttonMatchingCriteriaRegEx.getSelection()){
			matchingCriteriaType = REGEX_MATCH;
			matchingCriteriaRegexp = textMatchingCriteriaRwgEx.getText();
		}
	}

	/**
	 * Returns the filter terms from the names list or, when that list is
	 * empty, from the CSV file (one term per non-empty line)
	 * @param listFilterByNames
	 * @param textIncludeFilterbyCSVFileName
	 * @return the list of filter terms, empty if none are given
	 * @throws IOException
	 */
	private java.util.List<String> getFilterList(List listFilterByNames, Text textIncludeFilterbyCSVFileName) throws IOException {
		// A non-empty names list wins and the CSV file is not read; the items are copied into an
		// ArrayList the caller can change. For example, items "a" and "b" give ["a", "b"].
		if (listFilterByNames.getItemCount() != 0) { return new ArrayList<String>(Arrays.asList(listFilterByNames.getItems())); }
		// Trimming makes a path of only spaces count as no CSV file.
		String csvFileName = textIncludeFilterbyCSVFileName.getText().trim();
		if (csvFileName != null && !csvFileName.isEmpty()) {
			java.util.List<String> filterList = new ArrayList<String>();
			File csvFile = new File(textIncludeFilterbyCSVFileName.getText());
			// FileReader throws FileNotFoundException, an IOException, when the file cannot be
			// opened; it propagates to the caller.
			BufferedReader br = new BufferedReader(new FileReader(csvFile));
			try {
				String line = br.readLine();
				if (line != null) {
					line = line.trim();
				}
				while (line != null) {
					// Blank lines are skipped and each other line is kept whole, without splitting
					// on commas; lines "abc", "", "def" give ["abc", "def"].
					if (!line.isEmpty()) {
						filterList.add(line);
					}
					line = br.readLine();
				}
			} finally {
				// Closing in finally releases the file even when readLine throws.
				br.close();
			}
			return filterList;
		}
		// With no typed terms and no CSV path, an empty list is returned rather than null.
		return new ArrayList<String>();
	}
}
