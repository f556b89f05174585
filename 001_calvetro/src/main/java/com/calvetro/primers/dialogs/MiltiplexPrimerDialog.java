/*
 * Builds a resizable dialog where the user collects sequences from open files, edits their primer
 * settings and starts a background multiplex primer search. Three structures stay index-aligned:
 * the rows of varValueList, inputSeqArgs and inputSeqP3GlobalSettings. The add, move and delete
 * handlers change all three together, so row i always describes the same sequence. Selecting a row
 * calls setSelectionTitle, which points the sequence, global and mispriming setting tabs at that
 * row's objects. Every row stores one shared P3GlobalSettings instance, and a separate
 * InputSeqArgs holds the non-target library choices that okPressed copies onto every sequence
 * before it schedules MultiplexPrimerSearchJob.
 */
package com.calvetro.primers.dialogs;

import com.calvetro.commons.SharedImages;
import com.calvetro.primers.IInputSequenceSource;
import com.calvetro.primers.InputSeqArgs;
import com.calvetro.primers.MultiplexPrimerSearch;
import com.calvetro.primers.jobs.MultiplexPrimerSearchJob;
import com.calvetro.primers.settings.GlobalSetingsComposite;
import com.calvetro.primers.settings.InputMisprimingCompsite;
import com.calvetro.primers.settings.InputSeqArgsCompsite;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.dialogs.SequencesSelectionDialog;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.primer3.libprimer3.P3GlobalSettings;

public class MiltiplexPrimerDialog extends TitleAreaDialog {

	static String DIALOG_TITLE = "Multiplex Primers Search";

	static int TXTFILED_WIDTH = 100;
	static int LabelFILED_WIDTH = 100;
	static int TITLE_Label_WIDTH = 100;

	/**
	 * Tab whose file name is shown in the "Selected File" label; taken from the main composite's
	 * selected tab when the dialog is built.
	 */
	private ITimeTab bioSeqSash;
	private DataBindingContext m_bindingContext = new DataBindingContext();

	/**
	 * Supplies the parent shell, and is passed to the sequence selection dialog and to the search
	 * job as its main editor.
	 */
	TimeMainComposite callbackComposite;

	/**
	 * Parallel to inputSeqArgs and the list rows; every entry added by addSequence is the same
	 * sharedGlobalSetting object.
	 */
	ArrayList<P3GlobalSettings> inputSeqP3GlobalSettings = new ArrayList<P3GlobalSettings>();
	ArrayList<InputSeqArgs> inputSeqArgs = new ArrayList<InputSeqArgs>();
	/**
	 * Single settings object stored for all sequences; the Primer Search Settings tab is pointed
	 * at it whichever row is selected.
	 */
	P3GlobalSettings sharedGlobalSetting;
	/**
	 * Holds the choices made on the Misprimimg Checking tab; okPressed copies its primer and probe
	 * non-target library sources onto every sequence.
	 */
	InputSeqArgs oneForNonTargetLib = new InputSeqArgs();

	/**
	 * Group whose title names the sequence whose settings are currently shown.
	 */
	Group infoLabel;

	/**
	 * Rows mirror inputSeqArgs by index; null until selectionSection creates it, which addSequence
	 * checks for.
	 */
	List varValueList;

	GlobalSetingsComposite globalSetingsComposite;
	InputSeqArgsCompsite inputSeqArgsCompsite;
	private InputMisprimingCompsite inputMisprimingCompsite;

	Text txtmSearchName;

	public MiltiplexPrimerDialog(TimeMainComposite callbackComposite) {
		super(callbackComposite.getShell());

		this.bioSeqSash = callbackComposite.getSelectedTabControl();
		this.callbackComposite = callbackComposite;
		// Created once per dialog, so the sequences of one dialog share their own settings object.
		sharedGlobalSetting = P3GlobalSettings.p3_create_global_settings();
		// loadSettings turns this call into a lookup of the profile named "multiplex_Conventional"
		// and then sets normal PCR.
		PCRProfiles.loadSettings(PCRProfiles.P3_M_CONVENTIONAL_PCR_PROFILE, sharedGlobalSetting, true);
		sharedGlobalSetting.setLiberalBase(true);
		// Gives the mispriming holder the same settings object the sequences use.
		oneForNonTargetLib.setGlobalSettings(sharedGlobalSetting);
	}

	@Override
	protected Control createDialogArea(Composite workArea) {

		Composite parent = (Composite) super.createDialogArea(workArea);

		GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);

		// Size hints give the work area an initial size of about 800 by 600 pixels; isResizable
		// lets the user change it.
		layoutData.widthHint = 800;
		layoutData.heightHint = 600;

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(layoutData);

		// Creation order sets the vertical order: file and sequence list first, then the settings
		// tabs, then the citation label.
		createTimeTabSelection(composite);

		infoLabel = new Group(composite, SWT.BORDER | SWT.SHADOW_ETCHED_IN);
		infoLabel.setLayout(new GridLayout(1, false));
		infoLabel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		createTopActiveSettingGroup(infoLabel);

		Label refLabel = new Label(composite, SWT.NONE);
		refLabel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
		refLabel.setText(
				"Primer Search Powered by a modifed version of Primer3.\nUntergasser, Andreas, et al. \"Primer3-new capabilities and interfaces.\" Nucleic acids research 40.15 (2012): e115-e115.");

		// Runs only if sequences were added before the area was built; the tab composites exist by
		// now, so setActive can bind them.
		if (inputSeqArgs.size() > 0) {
			setSelectionTitle(0);
		}

		return composite;
	}

	/**
	 * Rebinds each tab editor to the given row's objects; the mispriming tab always gets
	 * oneForNonTargetLib, whichever row is chosen.
	 */
	private void setActive(P3GlobalSettings p3GlobalSettings, InputSeqArgs seqArgs) {
		globalSetingsComposite.setObject(p3GlobalSettings);
		inputSeqArgsCompsite.setObject(seqArgs);
		inputMisprimingCompsite.setObject(oneForNonTargetLib);

	}

	/**
	 * The index must be valid in both parallel lists; the list listener guards with iSel >= 0, and
	 * the other callers pass 0 only after a size check.
	 */
	void setSelectionTitle(int selectedIndex) {
		infoLabel.setText("Current Setting : " + inputSeqArgs.get(selectedIndex).getSourceSequanceName());
		setActive(inputSeqP3GlobalSettings.get(selectedIndex), inputSeqArgs.get(selectedIndex));
	}

	/**
	 * Three-column grid: label, file name and Add button on the first row; below, the selection
	 * label and list take the first two columns and the list's buttons the third.
	 */
	private void createTimeTabSelection(Composite shell) {
		Composite groupControls = new Group(shell, SWT.NONE);
		groupControls.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));
		groupControls.setLayout(new GridLayout(3, false));
		Label label = new Label(groupControls, SWT.NONE);
		label.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false, 1, 1));
		label.setText("Selected File : ");
		label = new Label(groupControls, SWT.NONE);
		label.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, true, false, 1, 1));
		label.setText(bioSeqSash.getFile().getName());
		Button changeFastaSourceBtn = new Button(groupControls, SWT.PUSH);
		changeFastaSourceBtn.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, false, 1, 1));
		changeFastaSourceBtn.setText("Add");
		changeFastaSourceBtn.setToolTipText("Add Sequences from Opened Files");

		changeFastaSourceBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				SequencesSelectionDialog selectDialog = new SequencesSelectionDialog(getShell(),
						callbackComposite);

				selectDialog.open();
				Collection<IInputSequenceSource> selSeqs = selectDialog.getSelection();
				// Each chosen sequence is appended to the end of the list widget and of both
				// parallel lists.
				for (IInputSequenceSource selection : selSeqs)
					addSequence(callbackComposite, selection);

				// Shows row 0, the first sequence in the list, not the newly added one; skipped
				// when nothing was chosen.
				if (selSeqs.size() > 0) {
					setSelectionTitle(0);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// This local Label shadows the infoLabel field; the field is the settings Group created
		// later in createDialogArea.
		Label infoLabel = new Label(groupControls, SWT.NONE);
		infoLabel.setText("Selected Sequences: ");
		infoLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, true, 2, 1));

		selectionSection(groupControls);

	}

	/**
	 * Appends to all three structures in step; the settings list gets the shared object, and a new
	 * InputSeqArgs records the sequence name, its source and that shared object.
	 */
	protected void addSequence(TimeMainComposite callbackComposite, IInputSequenceSource selection) {
		if (varValueList != null) {
			varValueList.add(selection.getSequenceName());
		}
		inputSeqP3GlobalSettings.add(sharedGlobalSetting);
		InputSeqArgs newSeqArgs = new InputSeqArgs();
		newSeqArgs.setSequanceName(selection.getSequenceName());
		newSeqArgs.setInputSource(selection);
		newSeqArgs.setGlobalSettings(sharedGlobalSetting);

		inputSeqArgs.add(newSeqArgs);
	}

	/**
	 * The list spans two columns and five rows, so the five buttons created after it fill the
	 * third column one per row, from move up to move down.
	 */
	void selectionSection(Composite parent) {
		varValueList = new List(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		int verticalSpan = 5;
		GridData layoutData = new GridData(GridData.FILL, GridData.BEGINNING, true, false, 2, verticalSpan);
		layoutData.minimumWidth = 100;
		layoutData.heightHint = 150;
		varValueList.setLayoutData(layoutData);

		Button moveUp = new Button(parent, SWT.PUSH);
		layoutData = new GridData(GridData.BEGINNING, GridData.BEGINNING, false, true, 1, 1);
		layoutData.widthHint = 40;
		layoutData.heightHint = 26;
		moveUp.setImage(SharedImages.ARROWUP);
		moveUp.setLayoutData(layoutData);
		moveUp.setToolTipText("Move selected Items Up");
		moveUp.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no rows or no selection there is nothing to move.
				if (varValueList.getItemCount() == 0 || varValueList.getSelectionCount() == 0) {
					return;
				}
				int[] selIndices = varValueList.getSelectionIndices();
				// Only the first selected index is checked: if it is 0, no selected row moves,
				// even ones lower down.
				int startIndex = selIndices[0];

				// if first element already selected, do nothing
				if (startIndex == 0) {
					return;
				}

				// Each selected item is reinserted one row above where it was, so gaps in the
				// selection are kept.
				String[] selected = varValueList.getSelection();

				// Remove selected indices
				varValueList.remove(selIndices);
				// Same indices and offset as the widget move, so the parallel lists stay aligned
				// with the rows.
				SingleplexPrimerDialog.moveRows(inputSeqArgs, selIndices, -1);
				SingleplexPrimerDialog.moveRows(inputSeqP3GlobalSettings, selIndices, -1);

				// Trace with rows A B C D and C, D selected: removal leaves A B, inserting C at 1
				// gives A C B, inserting D at 2 gives A C D B.
				for (int i = 0; i < selIndices.length; i++) {
					varValueList.add(selected[i], selIndices[i] - 1);
					selIndices[i] -= 1;
				}
				// The shifted indices reselect the moved items. For example, a selection of 2,3
				// becomes 1,2.
				varValueList.setSelection(selIndices);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		Button buttonSelectAll = new Button(parent, SWT.PUSH);
		buttonSelectAll.setText("Select all");
		layoutData = new GridData(GridData.BEGINNING, SWT.CENTER, false, true, 1, 1);
		layoutData.widthHint = 120;
		buttonSelectAll.setLayoutData(layoutData);
		buttonSelectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				varValueList.selectAll();
			}
		});

		Button buttonSelectNone = new Button(parent, SWT.PUSH);
		buttonSelectNone.setText("Select None");
		layoutData = new GridData(GridData.BEGINNING, SWT.CENTER, false, true, 1, 1);
		layoutData.widthHint = 120;
		buttonSelectNone.setLayoutData(layoutData);
		buttonSelectNone.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				varValueList.deselectAll();
			}
		});

		Button buttonDeleteQuery = new Button(parent, SWT.PUSH);
		buttonDeleteQuery.setText("Delete Selected");
		layoutData = new GridData(GridData.BEGINNING, SWT.CENTER, false, true, 1, 1);
		layoutData.widthHint = 120;
		buttonDeleteQuery.setLayoutData(layoutData);
		buttonDeleteQuery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (varValueList.getItemCount() == 0 || varValueList.getSelectionCount() == 0) {
					return;
				}

				int[] selIndices = varValueList.getSelectionIndices();
				varValueList.remove(selIndices);
				// Both parallel lists drop the same indices as the widget.
				SingleplexPrimerDialog.removeRows(inputSeqArgs, selIndices);
				SingleplexPrimerDialog.removeRows(inputSeqP3GlobalSettings, selIndices);
				// Selects the row just above the first deleted one, or row 0 when deletion started
				// at the top; deleting rows 2 and 3 selects row 1.
				if (selIndices[0] > 0) {
					varValueList.setSelection(selIndices[0] - 1);
				} else {
					varValueList.setSelection(0);
				}
				// Setting the selection in code does not fire the listener, so it is fired here to
				// point the settings tabs at the new row instead of the deleted objects. If the
				// list is now empty, SWT ignores setSelection(0), nothing is selected, and the
				// listener's iSel check skips the update.
				varValueList.notifyListeners(SWT.Selection, new Event());

			}
		});

		Button moveDown = new Button(parent, SWT.PUSH);
		layoutData = new GridData(GridData.BEGINNING, SWT.BOTTOM, false, true, 1, 1);
		layoutData.widthHint = 40;
		layoutData.heightHint = 26;
		moveDown.setImage(SharedImages.ARROWDOWN);
		moveDown.setLayoutData(layoutData);
		moveDown.setToolTipText("Move selected Items Down");
		moveDown.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (varValueList.getItemCount() == 0 || varValueList.getSelectionCount() == 0) {
					return;
				}
				// Only the last selected index is compared with the bottom row, so a selected row
				// at the end blocks the whole move.
				int[] selIndices = varValueList.getSelectionIndices();

				// if last element already selected, do nothing
				if (selIndices[selIndices.length - 1] >= varValueList.getItemCount() - 1)
					return;

				String[] selected = varValueList.getSelection();

				// Remove selected indices
				varValueList.remove(selIndices);
				SingleplexPrimerDialog.moveRows(inputSeqArgs, selIndices, 1);
				SingleplexPrimerDialog.moveRows(inputSeqP3GlobalSettings, selIndices, 1);

				for (int i = 0; i < selIndices.length; i++) {
					// Trace with rows A B C D and A, B selected: removal leaves C D, inserting A
					// at 1 gives C A D, inserting B at 2 gives C A B D, and the selection becomes
					// 1,2.
					varValueList.add(selected[i], selIndices[i] + 1);
					selIndices[i] += 1;
				}
				varValueList.setSelection(selIndices);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		varValueList.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// With several rows selected, only the index getSelectionIndex reports is shown;
				// it is -1 when nothing is selected, which the check skips.
				int iSel = varValueList.getSelectionIndex();
				if (iSel >= 0) {
					setSelectionTitle(iSel);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

	}

	/**
	 * Builds four tabs and assigns the three editors that setActive binds. Three tabs wrap their
	 * editor in a ScrolledComposite whose minimum size is the editor's preferred size at build
	 * time, so scrollbars appear once the tab is smaller than that; the Primer Search Settings
	 * editor sits directly in its tab.
	 */
	private void createTopActiveSettingGroup(Composite shell) {
		TabFolder tabFolder = new TabFolder(shell, SWT.BORDER);
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));

		TabItem tbtmSeqArgsSettings = new TabItem(tabFolder, SWT.NONE);
		tbtmSeqArgsSettings.setText("Mutliplex Settings");

		ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tbtmSeqArgsSettings.setControl(scrolledComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		Composite miltiplexSettingsCompsite = createMultiplexSetting(scrolledComposite);
		scrolledComposite.setContent(miltiplexSettingsCompsite);
		scrolledComposite.setMinSize(miltiplexSettingsCompsite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		TabItem tbtmSeqArgsSettings1 = new TabItem(tabFolder, SWT.NONE);
		tbtmSeqArgsSettings1.setText("Sequence Settings");

		ScrolledComposite scrolledComposite1 = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tbtmSeqArgsSettings1.setControl(scrolledComposite1);
		scrolledComposite1.setExpandHorizontal(true);
		scrolledComposite1.setExpandVertical(true);

		inputSeqArgsCompsite = new InputSeqArgsCompsite(scrolledComposite1, SWT.NONE);
		scrolledComposite1.setContent(inputSeqArgsCompsite);
		scrolledComposite1.setMinSize(inputSeqArgsCompsite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		TabItem tbtmAdvanceSettings = new TabItem(tabFolder, SWT.NONE);
		tbtmAdvanceSettings.setText("Primer Search Settings");

		globalSetingsComposite = new GlobalSetingsComposite(tabFolder, SWT.NONE, true);
		tbtmAdvanceSettings.setControl(globalSetingsComposite);

		// Mispriming
		TabItem tbtMisprimingSettings = new TabItem(tabFolder, SWT.NONE);
		tbtMisprimingSettings.setText("Misprimimg Checking");

		ScrolledComposite scrolledComposite2 = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		tbtMisprimingSettings.setControl(scrolledComposite2);
		scrolledComposite2.setExpandHorizontal(true);
		scrolledComposite2.setExpandVertical(true);

		inputMisprimingCompsite = new InputMisprimingCompsite(scrolledComposite2, SWT.NONE);
		scrolledComposite2.setContent(inputMisprimingCompsite);
		scrolledComposite2.setMinSize(inputMisprimingCompsite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	/**
	 * Four-column grid: the label takes one column and the name field the other three, with a
	 * width hint of 200 pixels (LabelFILED_WIDTH times two).
	 */
	private Composite createMultiplexSetting(Composite parentComposite) {
		Composite multiplexSettingComposite = new Composite(parentComposite, SWT.NONE);
		multiplexSettingComposite.setLayout(new GridLayout(4, false));

		Label label = new Label(multiplexSettingComposite, SWT.NONE);
		GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label.setLayoutData(layoutData);
		label.setText("Search Name/Id");
		txtmSearchName = new Text(multiplexSettingComposite, SWT.BORDER);
		layoutData = new GridData(SWT.LEFT, GridData.FILL, false, false, 3, 1);
		layoutData.widthHint = LabelFILED_WIDTH * 2;
		txtmSearchName.setLayoutData(layoutData);

		return multiplexSettingComposite;
	}

	@Override
	public void create() {
		// Buttons exist only after super.create, so the OK button can be reached here and not
		// earlier.
		super.create();
		setTitle(DIALOG_TITLE);
		setMessage("Search and Find  Multiplex Primers.");
		getButton(IDialogConstants.OK_ID).setEnabled(true);
		getShell().setText(DIALOG_TITLE);
	}

	/*
	 * Validates the input of every sequence and, if all are valid, schedules the
	 * multiplex primer search job
	 */
	@Override
	protected void okPressed() {
		// Validate All Settings
		for (InputSeqArgs iseqArgs : inputSeqArgs) {
			// Stops at the first sequence that fails validation and keeps the dialog open with an
			// error naming it; no job is scheduled.
			if (!iseqArgs.validate()) {
				setMessage("Error in input Arguments for " + iseqArgs.getSequanceName(), IMessageProvider.ERROR);
				return;
			}
		}

		// Share the non-target library sources across all sequences
		for (InputSeqArgs iseqArgs : inputSeqArgs) {
			// oneForNonTargetLib is the object the mispriming tab edits, so every sequence gets
			// the same library choices whichever row was shown.
			iseqArgs.setPrimersNonTargetLibSource(oneForNonTargetLib.getPrimersNonTargetLibSource());
			iseqArgs.setProbesNonTargetLibSource(oneForNonTargetLib.getProbesNonTargetLibSource());
		}

		MultiplexPrimerSearch.MultiplexPrimerSearchArgs mArgs = new MultiplexPrimerSearch.MultiplexPrimerSearchArgs();
		// An empty name leaves the search name of mArgs unset by this dialog.
		if (!txtmSearchName.getText().isEmpty()) {
			mArgs.setSearchName(txtmSearchName.getText());
		}

		MultiplexPrimerSearchJob newPrimerJob = new MultiplexPrimerSearchJob(mArgs);
		// With no sequences added, both loops above do nothing and a job is still scheduled with
		// an empty list.
		newPrimerJob.setInput(inputSeqArgs);
		newPrimerJob.setMainEditor(callbackComposite);
		newPrimerJob.setPriority(Job.LONG);
		// schedule returns at once and the search runs as a background Eclipse job with LONG
		// priority, while super.okPressed closes the dialog.
		newPrimerJob.schedule();
		super.okPressed();
	}

	/**
	 * Return true to make it resizable dialog
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}

}
