/*
 * Builds a resizable dialog that collects one or more sequences with per-sequence primer-search
 * settings, then schedules a SingleplexPrimerSearchJob. Rows are kept in two lists aligned by
 * index, inputSeqArgs and inputSeqP3GlobalSettings. When the list widget exists it shows the same
 * rows in the same order, and every add, delete and move updates the lists and the widget
 * together. createDialogArea either adds the selected sequence tab's one sequence, or builds an
 * Add button and list editing controls. The three settings tabs are then pointed at whichever row
 * is selected. OK validates every row before starting the job and closing.
 */
package com.calvetro.primers.dialogs;

import com.calvetro.commons.SharedImages;
import com.calvetro.primers.IInputSequenceSource;
import com.calvetro.primers.InputSeqArgs;
import com.calvetro.primers.jobs.SingleplexPrimerSearchJob;
import com.calvetro.primers.settings.GlobalSetingsComposite;
import com.calvetro.primers.settings.InputMisprimingCompsite;
import com.calvetro.primers.settings.InputSeqArgsCompsite;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.dialogs.SequencesSelectionDialog;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.runtime.jobs.Job;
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
import org.primer3.libprimer3.P3GlobalSettings;

public class SingleplexPrimerDialog extends TitleAreaDialog {
	static String DIALOG_TITLE = "Singleplex Primers Search";

	static int TXTFILED_WIDTH = 100;
	static int LabelFILED_WIDTH = 100;
	static int TITLE_Label_WIDTH = 100;

	/**
	 * The editor tab that was selected when the dialog was built; its type decides which form the
	 * selection area takes.
	 */
	private ITimeTab bioSeqSash;
	private DataBindingContext m_bindingContext;
	TimeMainComposite callbackComposite;	
	/**
	 * Aligned with inputSeqArgs: entry i is the Primer3 global settings for sequence i, and the
	 * same object is also linked into that InputSeqArgs by addSequence.
	 */
	ArrayList<P3GlobalSettings> inputSeqP3GlobalSettings = new ArrayList<P3GlobalSettings>();
	ArrayList<InputSeqArgs> inputSeqArgs = new ArrayList<InputSeqArgs>();
	/**
	 * Group framing the settings tabs; its text names the sequence whose settings are shown.
	 */
	Group infoLabel;

	/**
	 * Null unless the file-tab branch of createTimeTabSelection built it; addSequence checks for
	 * that.
	 */
	List varValueList;
	private GlobalSetingsComposite globalSetingsComposite;
	private InputSeqArgsCompsite inputSeqArgsCompsite;
	private InputMisprimingCompsite inputMisprimingCompsite;

	public SingleplexPrimerDialog(TimeMainComposite editor) {
		super(editor.getShell());
		m_bindingContext = new DataBindingContext();
		bioSeqSash = editor.getSelectedTabControl();
		callbackComposite = editor;
	}

	@Override
	protected Control createDialogArea(Composite workArea) {
		Composite parent = (Composite) super.createDialogArea(workArea);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd.widthHint = 800;
		gd.heightHint = 600;
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(gd);
		// Built first because, for a sequence tab, this step adds the one sequence, so
		// inputSeqArgs is filled before the size check below.
		createTimeTabSelection(composite);

		infoLabel = new Group(composite, SWT.BORDER | SWT.SHADOW_ETCHED_IN);
		infoLabel.setLayout(new GridLayout(1, false));
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		infoLabel.setLayoutData(gd);

		createTopActiveSettingGroup(infoLabel);

		Label refLabel = new Label(composite, SWT.NONE);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		refLabel.setLayoutData(gd);
		refLabel.setText("Primer Search Powered by a modifed version of Primer3.\n"
		+"Untergasser, Andreas, et al. \"Primer3-new capabilities and interfaces.\" Nucleic acids research 40.15 (2012): e115-e115.");
		
		// Shows row 0's settings. This must follow createTopActiveSettingGroup, because setActive
		// uses the composites built there; with no rows yet, nothing is shown until Add is used.
		if (inputSeqArgs.size() > 0)
			setSelectionTitle(0);

		return composite;
	}

	/**
	 * The sequence and mispriming tabs share one InputSeqArgs object, so edits in either tab
	 * change the same row.
	 */
	private void setActive(P3GlobalSettings globalSettings, InputSeqArgs eseqArgs) {
		globalSetingsComposite.setObject(globalSettings);
		inputSeqArgsCompsite.setObject(eseqArgs);
		inputMisprimingCompsite.setObject(eseqArgs);
	}

	/**
	 * The index must be valid in both aligned lists, since it reads from each.
	 */
	void setSelectionTitle(int selectedIndex)
	{
		InputSeqArgs eSeqArgs = inputSeqArgs.get(selectedIndex);
		P3GlobalSettings globalSettings = inputSeqP3GlobalSettings.get(selectedIndex);
		infoLabel.setText("Current Setting for Selected Sequence : "+eSeqArgs.getSourceSequanceName());
		setActive(globalSettings, eSeqArgs);
	}

	private void createTimeTabSelection(Composite shell) {
		Composite groupControls = new Group(shell, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1,
				1);
		groupControls.setLayoutData(gridData);
		groupControls.setLayout(new GridLayout(3, false));
		Label label = new Label(groupControls, SWT.NONE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
		
		// A sequence tab yields exactly one sequence, added at once, with no list widget or Add
		// button; any other tab shows its file name and lets the user add sequences from opened
		// files.
		if (bioSeqSash instanceof GeneticSequenceSashForm) {		
			label.setText("Selected Sequence : ");
			final GeneticSequenceSashForm gssf = (GeneticSequenceSashForm) bioSeqSash;
			String selectedSequence = gssf.getSequence().getDescription();
			
			Label infoLabel = new Label(groupControls, SWT.WRAP);
			infoLabel.setText(selectedSequence
					+ ", Length = " + gssf.getSequence().getLength());
			infoLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
			
			// The getters read from gssf and the editor on each call, so getSequence builds a
			// fresh string from the StringBuilder every time it is asked.
			IInputSequenceSource selIn = new IInputSequenceSource(){
				@Override
				public String getSourceName() {
					return callbackComposite.getTimeEditor().getEditorInput().getName();
				}

				@Override
				public String getSequenceName() {
					return gssf.getSequence().getSeqName();
				}

				@Override
				public String getSequence() {
					return gssf.getSequence().getSequenceStringBuilder().toString();
				}
				
			};
			addSequence(callbackComposite, selIn);			
		} else {
			label.setText("Selected File : ");
			label = new Label(groupControls, SWT.NONE);
			label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 1, 1));
			label.setText(bioSeqSash.getFile().getName());

			Button changeFastaSourceBtn = new Button(groupControls, SWT.PUSH);
			changeFastaSourceBtn.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 1, 1));
			changeFastaSourceBtn.setText("Add");
			changeFastaSourceBtn.setToolTipText("Add Sequences from Opened Files");
			changeFastaSourceBtn.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					final SequencesSelectionDialog selectDialog = new SequencesSelectionDialog(getShell(), callbackComposite);
					selectDialog.open();
					final Collection<IInputSequenceSource> selSeqs = selectDialog.getSelection();
					
					for (IInputSequenceSource selection:selSeqs){
						addSequence(callbackComposite, selection);		
					}
					
					// After adding, row 0's settings are shown again rather than the new rows, and
					// the list widget's selection is left unchanged.
					if(selSeqs.size() > 0)
						setSelectionTitle(0);						
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					
				}
			});

			Label infoLabel = new Label(groupControls, SWT.NONE);
			infoLabel.setText("Selected Sequences: ");
			infoLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 2, 1));		
			
			// The list and its buttons fill the three-column grid below the Add row.
			selectionSection(groupControls);
		}
	}

	
	/**
	 * Appends one row to each aligned list: a new Primer3 global settings object with liberal base
	 * enabled, and an InputSeqArgs named after the source and linked to both the source and those
	 * settings. The widget entry is added only when the list exists. Duplicates are not checked,
	 * so adding the same sequence twice gives two independent rows.
	 */
	protected void addSequence(TimeMainComposite editor, IInputSequenceSource selection) {
	
		if(varValueList != null){
			varValueList.add(selection.getSequenceName());
		}
		P3GlobalSettings globalSetting = P3GlobalSettings.p3_create_global_settings();
		globalSetting.setLiberalBase(true);
		inputSeqP3GlobalSettings.add(globalSetting);
		
		InputSeqArgs eSeqArgs = new InputSeqArgs();
		eSeqArgs.setSequanceName(selection.getSequenceName());
		eSeqArgs.setInputSource(selection);
		
		eSeqArgs.setGlobalSettings(globalSetting);
		inputSeqArgs.add(eSeqArgs);
	}

	/**
	 * Removes the rows at the given ascending indices from a list behind the visible rows, as
	 * Delete Selected removes them from the visible list, and returns them in their order.
	 */
	public static <T> java.util.List<T> removeRows(java.util.List<T> rows, int[] indices) {
		java.util.List<T> removed = new ArrayList<T>();
		// Removing from the highest index down keeps the lower indices valid, and inserting at 0
		// restores ascending order. Example: rows [a,b,c,d] with indices [1,3] removes d and then
		// b, returns [b,d], and leaves [a,c].
		for (int i = indices.length - 1; i >= 0; i--)
			removed.add(0, rows.remove(indices[i]));
		return removed;
	}

	/**
	 * Moves each row at the given ascending indices one place up (step -1) or down (step 1) in a
	 * list behind the visible rows, as the up and down buttons move the selected rows; gaps in the
	 * selection are kept.
	 */
	public static <T> void moveRows(java.util.List<T> rows, int[] indices, int step) {
		for (int i = 0; i < indices.length; i++) {
			// Moving up swaps from the first index onward; moving down swaps from the last index
			// backward, so selected neighbours move together as a block. Example: [a,b,c,d] with
			// indices [1,2] and step -1: swapping 1,0 gives [b,a,c,d], then swapping 2,1 gives
			// [b,c,a,d]. Callers must keep index+step in range, or Collections.swap throws.
			int index = indices[step < 0 ? i : indices.length - 1 - i];
			Collections.swap(rows, index, index + step);
		}
	}

	void selectionSection(Composite parent) {
		varValueList = new List(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		// The list spans five grid rows so the five buttons below can stack beside it in the third
		// column.
		int verticalSpan = 5;
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, verticalSpan);
		gd.minimumWidth = 100;
		gd.heightHint = 150;
		varValueList.setLayoutData(gd);

		Button moveUp = new Button(parent, SWT.PUSH);
		gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, true, 1, 1);
		gd.widthHint = 40;
		gd.heightHint = 26;
		moveUp.setImage(SharedImages.ARROWUP);
		moveUp.setLayoutData(gd);
		moveUp.setToolTipText("Move selected Items Up");
		moveUp.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				if (varValueList.getItemCount() == 0
						|| varValueList.getSelectionCount() == 0)
					return;

				int[] selIndices = varValueList.getSelectionIndices();
				int startIndex = selIndices[0];
				// The first selected row is already at the top; nothing moves, which also keeps
				// moveRows from swapping with index -1.
				if (startIndex == 0)
					return;
				// The selected texts are captured before removal, because they are re-inserted at
				// shifted positions.
				String[] selected = varValueList.getSelection();
				varValueList.remove(selIndices);
				moveRows(inputSeqArgs, selIndices, -1);
				moveRows(inputSeqP3GlobalSettings, selIndices, -1);

				for (int i = 0; i < selIndices.length; i++) {
					// Rows are inserted in ascending order at index-1, so each lands one place
					// above its old spot. Example: items [a,b,c] with selection [1,2]: removal
					// leaves [a], b at 0 gives [b,a], c at 1 gives [b,c,a], and the selection
					// becomes [0,1].
					varValueList.add(selected[i], selIndices[i] - 1);
					selIndices[i]--;
				}
				varValueList.setSelection(selIndices);

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});

		Button buttonSelectAll = new Button(parent, SWT.PUSH);
		buttonSelectAll.setText("Select all");
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
		gd.widthHint = 120;
		buttonSelectAll.setLayoutData(gd);
		buttonSelectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				varValueList.selectAll();
			}
		});

		Button buttonSelectNone = new Button(parent, SWT.PUSH);
		buttonSelectNone.setText("Select None");
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
		gd.widthHint = 120;
		buttonSelectNone.setLayoutData(gd);
		buttonSelectNone.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				varValueList.deselectAll();
			}
		});

		Button buttonDeleteQuery = new Button(parent, SWT.PUSH);
		buttonDeleteQuery.setText("Delete Selected");
		gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, true, 1, 1);
		gd.widthHint = 120;
		buttonDeleteQuery.setLayoutData(gd);
		buttonDeleteQuery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (varValueList.getItemCount() == 0)
					return;
				int[] selIndices = varValueList.getSelectionIndices();
				if (selIndices.length == 0)
					return;
				// The same indices are removed from the widget and from both aligned lists,
				// keeping all three in step.
				varValueList.remove(selIndices);
				removeRows(inputSeqArgs, selIndices);
				removeRows(inputSeqP3GlobalSettings, selIndices);

				// Selects the row just above the first deleted one, or row 0. For example,
				// deleting [2,3] selects 1. If the list is now empty, the listener then gets index
				// -1 and returns.
				if (selIndices[0] > 0)
					varValueList.setSelection(selIndices[0] - 1);
				else
					varValueList.setSelection(0);

				// setSelection sends no Selection event, so one is sent by hand to make the list
				// listener show the newly selected row's settings.
				varValueList.notifyListeners(SWT.Selection, new Event());
			}
		});

		Button moveDown = new Button(parent, SWT.PUSH);
		gd = new GridData(SWT.BEGINNING, SWT.BOTTOM, false, true, 1, 1);
		gd.widthHint = 40;
		gd.heightHint = 26;
		moveDown.setImage(SharedImages.ARROWDOWN);
		moveDown.setLayoutData(gd);
		moveDown.setToolTipText("Move selected Items Down");

		moveDown.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				if (varValueList.getItemCount() == 0
						|| varValueList.getSelectionCount() == 0)
					return;

				int[] selIndices = varValueList.getSelectionIndices();
				// The last selected row is already at the bottom; stopping here keeps moveRows
				// from swapping past the end.
				if (selIndices[selIndices.length - 1] >= varValueList.getItemCount() - 1)
					return;

				String[] selected = varValueList.getSelection();
				varValueList.remove(selIndices);
				moveRows(inputSeqArgs, selIndices, 1);
				moveRows(inputSeqP3GlobalSettings, selIndices, 1);

				for (int i = 0; i < selIndices.length; i++) {
					// Rows are inserted in ascending order at index+1. Example: items [a,b,c] with
					// selection [0,1]: removal leaves [c], a at 1 gives [c,a], b at 2 gives
					// [c,a,b], and the selection becomes [1,2].
					varValueList.add(selected[i], selIndices[i] + 1);
					selIndices[i]++;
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
				// -1 means no row is selected; with several rows selected, only this one index's
				// settings are shown.
				int iSel = varValueList.getSelectionIndex();
				if (iSel < 0)
					return ;
				setSelectionTitle(iSel);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
	}

	/**
	 * Builds three tabs. The sequence and mispriming composites sit in ScrolledComposites whose
	 * minimum size is the composite's preferred size, so they scroll when the dialog is smaller;
	 * the global settings composite sits directly in its tab.
	 */
	private void createTopActiveSettingGroup(Composite parent) {
		TabFolder tabFolder = new TabFolder(parent, SWT.BORDER);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		TabItem tbtmSeqArgsSettings = new TabItem(tabFolder, SWT.NONE);
		tbtmSeqArgsSettings.setText("Sequence Settings");

		ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL |
				SWT.H_SCROLL);
		
		tbtmSeqArgsSettings.setControl(scrolledComposite);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		inputSeqArgsCompsite = new InputSeqArgsCompsite(scrolledComposite, SWT.NONE);
		scrolledComposite.setContent(inputSeqArgsCompsite);
		scrolledComposite.setMinSize(inputSeqArgsCompsite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		TabItem tbtmAdvanceSettings = new TabItem(tabFolder, SWT.NONE);
		tbtmAdvanceSettings.setText("Primer Search Settings");

		globalSetingsComposite = new GlobalSetingsComposite(tabFolder, SWT.NONE, false);
		tbtmAdvanceSettings.setControl(globalSetingsComposite);
		
		TabItem tbtMisprimingSettings = new TabItem(tabFolder, SWT.NONE);
		tbtMisprimingSettings.setText("Misprimimg Checking");

		ScrolledComposite misPrimingscrolledComposite = new ScrolledComposite(tabFolder, SWT.BORDER | SWT.V_SCROLL |
				SWT.H_SCROLL);
		
		tbtMisprimingSettings.setControl(misPrimingscrolledComposite);
		misPrimingscrolledComposite.setExpandHorizontal(true);
		misPrimingscrolledComposite.setExpandVertical(true);

		inputMisprimingCompsite = new InputMisprimingCompsite(misPrimingscrolledComposite, SWT.NONE);
		misPrimingscrolledComposite.setContent(inputMisprimingCompsite);
		misPrimingscrolledComposite.setMinSize(inputMisprimingCompsite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		
	}

	@Override
	public void create() {
		super.create();
		setTitle(DIALOG_TITLE);
		setMessage("Singleplex Search");
		// OK is enabled from the start, whatever the number of rows.
		getButton(OK).setEnabled(true);
		getShell().setText(DIALOG_TITLE);
	}

	@Override
	protected void okPressed() {

		// Every row is validated before anything is scheduled; the first failure shows an error in
		// the title area and keeps the dialog open.
		for (InputSeqArgs iseqArgs : inputSeqArgs) {
			if (!iseqArgs.validate()) {
				setMessage("Error in input Arguments for " + iseqArgs.getSequanceName(),
						IMessageProvider.ERROR);
				return;
			}
		}

		SingleplexPrimerSearchJob newPrimerJob = new SingleplexPrimerSearchJob();
		// The job is given the inputSeqArgs list in display order; each row's global settings
		// reach it through the link set in addSequence.
		newPrimerJob.setInput(inputSeqArgs);
		newPrimerJob.setMainEditor(callbackComposite);
		newPrimerJob.setPriority(Job.LONG);
		newPrimerJob.schedule();

		super.okPressed();

	}

	@Override
	protected boolean isResizable() {
		// Resizing lets the user enlarge the dialog beyond the 800x600 hint, so less of the
		// settings tabs needs scrolling.
		return true;
	}

}
