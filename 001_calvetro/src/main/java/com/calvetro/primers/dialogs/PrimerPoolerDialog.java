/*
 * Builds a dialog that gathers the sequences of the open editor as primer and tag inputs, lets the
 * user reorder or delete them, edits pooling settings and, on OK, hands the configured pooler to a
 * background job. The PrimerPooler built in the constructor owns the args object, which every
 * settings listener writes into directly, and updateSummary pushes the current input list into the
 * same pooler. The SWT list and inputSequences are kept in the same order, so every move or delete
 * edits both with the same indices. Field listeners record their outcome in the validations map
 * through setError and clearError, and checkValidation reads that map and the length flag to
 * enable or disable OK. Fields get their starting text before their listeners are attached, so no
 * validation runs while the dialog area is built and the OK button does not yet exist.
 */
package com.calvetro.primers.dialogs;

import com.calvetro.commons.SharedImages;
import com.calvetro.primers.IInputSequenceSource;
import com.calvetro.primers.PrimerPooler;
import com.calvetro.primers.jobs.PrimerPoolerJob;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.DoubleConsumer;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * Title-area dialog whose widgets all feed one PrimerPooler instance; the dialog itself only
 * checks input and summarises primer lengths, while the pooling run is left to PrimerPoolerJob.
 */
public class PrimerPoolerDialog extends TitleAreaDialog {
	
	
	
	/**
	 * Used both as the title-area heading and as the shell text in create().
	 */
	static String DIALOG_TITLE = "Primer Pooler";
	
	static int TXTFILED_WIDTH = 100;
	
	static int LabelFILED_WIDTH = 100;
	
	static int TITLE_Label_WIDTH = 100;
	
	
	/**
	 * Tab control selected in the editor when the dialog opened; only its file name is shown, in
	 * the first row of the input group.
	 */
	private ITimeTab bioSeqSash;
	
	/**
	 * Editor composite that supplies the sequence names and strings, the result name and the
	 * editor handed to the job in okPressed.
	 */
	TimeMainComposite callbackComposite;
	/**
	 * Created in the constructor and kept for the whole dialog; the same instance is scheduled in
	 * okPressed, so every setting and the input list must already be in it by then.
	 */
	PrimerPooler poolerMain = null;
	/**
	 * Taken from poolerMain rather than built here, so each listener's setter call changes the
	 * settings the pooler will run with.
	 */
	PrimerPooler.PrimerPoolerArgs args = null;
	/**
	 * Group that hosts the settings tab folder below the input section.
	 */
	Group infoLabel;
	
	/**
	 * Everything the widgets read later is prepared here, before createDialogArea runs: the tab,
	 * the pooler and its args, whose result name is set to the editor input's name.
	 */
	public PrimerPoolerDialog(TimeMainComposite callbackComposite) {
		super(callbackComposite.getShell());
		this.bioSeqSash = callbackComposite.getSelectedTabControl();
		this.callbackComposite = callbackComposite;
		poolerMain = new PrimerPooler();
		args = poolerMain.getPrimerPoolerArgs();
		args.setResultName(callbackComposite.getTimeEditor().getEditorInput().getName());
	}


	/**
	 * The 800 by 600 hints set the preferred size of the content area; the input section goes on
	 * top, the settings tab folder fills the middle, and the reference label sits at the bottom.
	 */
	@Override
	protected Control createDialogArea(Composite workArea) {
		Composite parent = (Composite) super.createDialogArea(workArea);
		GridData layoutData = new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1);
		layoutData.widthHint = 800;
		layoutData.heightHint = 600;
		

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));	
		composite.setLayoutData(layoutData);
		
		// Must run before the settings are built, because it loads the sequences into poolerMain
		// through updateSummary and the settings tooltips ask the pooler for a suggested pool
		// size.
		createTimeTabSelection(composite);
		
		infoLabel = new Group(composite, SWT.BORDER | SWT.SHADOW_ETCHED_IN);
		infoLabel.setLayout(new GridLayout(1, false));
		infoLabel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		
		createTopActiveSettingGroup(infoLabel);
		
		Label refLabel = new Label(composite, SWT.WRAP);
		refLabel.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
		refLabel.setText("Powered by PrimerPooler.\n"
				+ "Brown, Silas S., et al. \"PrimerPooler: automated primer pooling to prepare library for targeted sequencing.\" Biology Methods and Protocols 2.1 (2017): bpx006.");
		
		return composite;
	}
	

	/**
	 * Lays out a three-column grid: file name row, then the list spanning two columns and five
	 * rows with the five buttons stacked in the third column beside it, then the summary label.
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
		
		Label infoLabel = new Label(groupControls, SWT.NONE);
		infoLabel.setText("Input Primers/Tags: ");
		infoLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, true, 2, 1));
		
		// Creates varValueList before the loop below, so addSequence can add each sequence name to
		// the widget as well as to inputSequences.
		selectionSection(groupControls);
		
		summaryLabel = new Label(groupControls, SWT.NONE);
		summaryLabel.setLayoutData(new GridData(GridData.BEGINNING, SWT.CENTER, false, true, 2, 1));
		
		
		// Each editor sequence becomes one input source; its string is read once here, so edits
		// made in the editor while the dialog is open do not reach the pooler.
		for (String seqName : callbackComposite.getSequenceNames()) {
			String sequence = callbackComposite.getSequence(seqName).getSequenceStringBuilder().toString();
			final String fixedSeqName = seqName;
			addSequence (callbackComposite, new IInputSequenceSource () {
				@Override
				public String getSourceName() {
					return callbackComposite.getTimeEditor().getEditorInput().getName();
				}
				@Override
				public String getSequenceName() {
					return fixedSeqName;
				}
				@Override
				public String getSequence() {
					return sequence;
				}

			});
		}
		// Runs once after all sequences are loaded; at this point OK does not exist yet, so the
		// length flag it sets is applied later in create().
		updateSummary();
	}

	/**
	 * The pooler gets the current list here, before the summary below reads its primer and tag
	 * counts, so the counts cover every sequence left after a Delete or a move.
	 */
	void updateSummary() {
		poolerMain.addSequences(inputSequences);
		
		String infoStr = String.format("%d primers + %d tags"
				+"\nShortest primer length is %d bases; longest is %d."
				, poolerMain.getAllPrimers().getNumberOfPrimers()
				, poolerMain.getAllPrimers().getNumberOfTags()
				, poolerMain.getAllPrimers().getMinPrimerLength()
				, poolerMain.getAllPrimers().getMaxPrimerLength()
				);
		// Adds the longest tag to the longest primer, even when they come from different entries.
		// For example, with a longest tag of 20 and a longest primer of 30, maxLen is 50 and is
		// accepted; with 40 and 30 it is 70 and exceeds 64.
		int maxLen = poolerMain.getAllPrimers().getMaxTagLength() + poolerMain.getAllPrimers().getMaxPrimerLength();
		if (poolerMain.getAllPrimers().getMaxTagLength() > 0) {
			infoStr += String.format("\n(max tag length is %d, so max tagged primer length is %d)."
			, poolerMain.getAllPrimers().getMaxTagLength()
			, maxLen);		
		}
		// The flag is read in create() and checkValidation() to keep OK disabled. The red text
		// tells the user why.
		maxLenNotSupported = maxLen > 64;
		// Resets the colour each time so a Delete that brings the length back under 64 also clears
		// the red text.
		summaryLabel.setForeground(null);
		if (maxLenNotSupported) {
			summaryLabel.setForeground(summaryLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
			infoStr += "\nCurrent Implementation support maximum (primer+tag) length up to 64 bases.";
		}
		summaryLabel.setText(infoStr);
	}	
	
	/**
	 * Set only by updateSummary; true means OK stays disabled whatever the field validations say.
	 */
	boolean maxLenNotSupported=false;
	
	Label summaryLabel;
	
	/**
	 * Holds the input sources in the same order as the rows of varValueList; the list index of a
	 * row is used as its index here.
	 */
	ArrayList<IInputSequenceSource> inputSequences=new ArrayList<IInputSequenceSource>();
	
	List varValueList;
	
	/**
	 * Adds the source to inputSequences and its name to the list at the same position; the null
	 * check lets a source be added before the list widget exists.
	 */
	protected void addSequence(TimeMainComposite callbackComposite, IInputSequenceSource selection) {
		if (varValueList != null)
			varValueList.add(selection.getSequenceName());
		inputSequences.add(selection);
	}
	
	/**
	 * All four editing buttons follow the same order: change the widget, apply the same indices to
	 * inputSequences, refresh the summary and the OK state, then restore a selection.
	 */
	void selectionSection(Composite parent) {
		
		varValueList = new List(parent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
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

		// Moves the whole selection up by one and relies on getSelectionIndices returning
		// ascending indices, so index 0 is the topmost selected row.
		moveUp.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (varValueList.getItemCount() == 0 || varValueList.getSelectionCount() == 0)
					return;
				int[] selIndices = varValueList.getSelectionIndices();
				int startIndex = selIndices[0];
				// When the topmost selected row is already first, nothing moves, so the block
				// keeps its relative spacing.
				if (startIndex == 0)
					return;
				// Names are read before removal because the removal shifts the remaining rows.
				String[] selected = varValueList.getSelection();
				varValueList.remove(selIndices);
				// inputSequences gets the same indices and step of -1 as the widget, so its order
				// keeps matching the list.
				SingleplexPrimerDialog.moveRows(inputSequences, selIndices, -1);
				updateSummary();
				checkValidation();
				// Inserting in ascending order puts each name one row higher. For example, with
				// items a to e and selection {1,3}: removal leaves a,c,e; b goes in at 0 and d at
				// 2, giving b,a,d,c,e, with the selection now {0,2}.
				for (int i = 0; i < selIndices.length; i++) {
					varValueList.add(selected[i], selIndices[i] - 1);
					// keep the moved items selected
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
				// Nothing to delete on an empty list or with no selection.
				if (varValueList.getItemCount() == 0 || varValueList.getSelectionCount() == 0)
					return;
				int[] selIndices = varValueList.getSelectionIndices();
				varValueList.remove(selIndices);
				// Rows are removed from inputSequences with the widget's indices, so updateSummary
				// below recounts only what is left.
				SingleplexPrimerDialog.removeRows(inputSequences, selIndices);
				updateSummary();
				checkValidation();
				// Moves the selection to the row just above the first deleted one. For example,
				// deleting {2,3} selects row 1; deleting from row 0 selects the new row 0.
				if (selIndices[0] > 0)
					varValueList.setSelection(selIndices[0] - 1);
				else
					varValueList.setSelection(0);
				// Sends a Modify event to the list's listeners after the bulk change.
				varValueList.notifyListeners(SWT.Modify, new Event());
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
				if (varValueList.getItemCount() == 0 || varValueList.getSelectionCount() == 0)
					return;
				int[] selIndices = varValueList.getSelectionIndices();
				// Nothing moves when the last selected item already touches the end. For example,
				// with 5 items and selection {1,4}, index 4 is last, so it returns without moving.
				if (selIndices[selIndices.length - 1] >= varValueList.getItemCount() - 1)
					return;
				// Same scheme as move up with a step of +1. For example, with items a to e and
				// selection {1,2}: removal leaves a,d,e; b goes in at 2 and c at 3, giving
				// a,d,b,c,e, with the selection now {2,3}.
				String[] selected = varValueList.getSelection();
				varValueList.remove(selIndices);
				// inputSequences gets the same indices and step as the widget, so both stay in one
				// order.
				SingleplexPrimerDialog.moveRows(inputSequences, selIndices, 1);
				updateSummary();
				checkValidation();
				for (int i = 0; i < selIndices.length; i++) {
					varValueList.add(selected[i], selIndices[i] + 1);
					// keep the moved items selected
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
				int selectedIndex = varValueList.getSelectionIndex();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}
	
	private Composite inputArgsCompsite;
	/**
	 * Puts the settings into a single tab inside a ScrolledComposite so they stay reachable when
	 * the dialog is resized smaller.
	 */
	private void createTopActiveSettingGroup(Composite shell) {

		TabFolder tabFolder = new TabFolder(shell, SWT.BORDER);
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));

		TabItem tbtmSeqArgsSettings = new TabItem(tabFolder, SWT.NONE);
		tbtmSeqArgsSettings.setText("Pooler Settings");
		

		ScrolledComposite scrolledComposite = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		tbtmSeqArgsSettings.setControl(scrolledComposite);

		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		inputArgsCompsite = createSettingsCompsite(scrolledComposite);
		scrolledComposite.setContent(inputArgsCompsite);
		// The minimum size is the settings' preferred size, so scrollbars appear only when the
		// visible area is smaller than that.
		scrolledComposite.setMinSize(inputArgsCompsite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	/**
	 * Builds a four-column grid of settings; each field's listener parses its text, writes the
	 * accepted value into args, and reports problems through its own ControlDecoration.
	 */
	private Composite createSettingsCompsite(ScrolledComposite parentComposite) {
		Composite settingComposite = new Composite(parentComposite, SWT.NONE);
		settingComposite.setLayout(new GridLayout(4, false));
		
		int txtFieldWidth = 100; 
		Label label = new Label(settingComposite, SWT.NONE);
		GridData layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label.setLayoutData(layoutData);
		label.setText("Number of Pools:");
		
		Text numberOfPoolsTxt = new Text(settingComposite, SWT.BORDER);
		layoutData = new GridData(GridData.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.horizontalIndent = 25;
		layoutData.widthHint = txtFieldWidth;
		numberOfPoolsTxt.setLayoutData(layoutData); 
		numberOfPoolsTxt.setToolTipText("Number of Pools to divide the input into.");
		// Filled from args before the modify listener is attached, so this starting text is not
		// validated.
		numberOfPoolsTxt.setText(""+args.getPoolsCount());

		
		Button setMaxPoolSize =  new Button(settingComposite, SWT.CHECK);
		setMaxPoolSize.setText("Set a maximum size of each pool");
		layoutData = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		setMaxPoolSize.setLayoutData(layoutData);
		setMaxPoolSize.setToolTipText("Setting a maximum size of each pool can make the pools more even.");
		
		Text maxPoolSizeTxt = new Text(settingComposite, SWT.BORDER);
		layoutData = new GridData(GridData.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.horizontalIndent = 25;
		layoutData.widthHint = txtFieldWidth;
		maxPoolSizeTxt.setLayoutData(layoutData); 
		maxPoolSizeTxt.setToolTipText("maximum size of each pool");
		maxPoolSizeTxt.setText("");
		maxPoolSizeTxt.setMessage("Maximum size of each pool");
		
		
		ControlDecoration numberOfPoolsTxtControlDecoration = new ControlDecoration(numberOfPoolsTxt, SWT.LEFT | SWT.CENTER);
		// Accepts only whole numbers of 2 or more. For example, "1" is rejected as too small,
		// "abc" makes parseInt throw and is reported as not an integer, and "4" is stored.
		numberOfPoolsTxt.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				clearError(numberOfPoolsTxtControlDecoration);
				String value = numberOfPoolsTxt.getText();
				if (value.isEmpty()) {
					setError(numberOfPoolsTxtControlDecoration, "Number of Pools can not be Empty");
					return;
				}
				
				try {
					int numberOfPools = Integer.parseInt(value);
					if (numberOfPools <= 1) {
						setError(numberOfPoolsTxtControlDecoration, "Number of Pools value must be at least 2.");
						return;
					}
					args.setPoolsCount(numberOfPools);
					// Read after the new count is stored, so both tooltips show a suggestion for
					// the count just entered.
					String strSuggestedMaxPoolSize = poolerMain.suggestMaxPoolSize();
					setMaxPoolSize.setToolTipText(strSuggestedMaxPoolSize);
					maxPoolSizeTxt.setToolTipText(strSuggestedMaxPoolSize);		

				} catch (Exception ex) {
					setError(numberOfPoolsTxtControlDecoration, "Number of Pools value is not a valid Integer");
					return;
				}

			}
		});
		
	
		// Clearing the text fires the size field's modify listener, which unchecks this box and
		// stores 0. Setting the suggested value fires that listener again, which re-checks the box
		// only if the value passes, so the box ends up showing whether args holds a maximum.
		setMaxPoolSize.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean value = setMaxPoolSize.getSelection();
				maxPoolSizeTxt.setText("");
				args.setMaxPoolSize(0);
				if (!value) {
					return;
				}
				int suggestedMaxPoolSize = poolerMain.getSuggestedMaxPoolSize();
				maxPoolSizeTxt.setText(Integer.toString(suggestedMaxPoolSize));
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		
		ControlDecoration maxPoolSizeTxtControlDecoration = new ControlDecoration(maxPoolSizeTxt, SWT.LEFT | SWT.CENTER);
		maxPoolSizeTxt.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				clearError(maxPoolSizeTxtControlDecoration);
				String value = maxPoolSizeTxt.getText();
				// Unchecked first so the box stays off for empty or rejected input and turns on
				// only after a value is stored below.
				setMaxPoolSize.setSelection(false);
				if (value.isEmpty()) {
					// Empty text stores 0 and is not an error.
					args.setMaxPoolSize(0);
					return;
				}
				try {
					int maxPoolSize = Integer.parseInt(value);
					// The lower bound is twice averagePairsRoundUp of the primer count and the
					// pool count. For example, a result of 5 gives 10: a size of 9 is rejected, 10
					// is accepted with a warning, and 12 is accepted silently.
					int average = 2 * PrimerPooler.averagePairsRoundUp(
					    		poolerMain.getAllPrimers().getNumberOfPrimers(),
					    		poolerMain.getPoolsCount()
							);

					if (maxPoolSize < average) {						
						setError(maxPoolSizeTxtControlDecoration, "Can not set the maximum pool size to less than the average ");
						return;
					} else if (maxPoolSize==average) {
						// A warning is not stored in validations, so it leaves OK enabled and the
						// value is still stored below.
						setWarrning(maxPoolSizeTxtControlDecoration, "Setting the maximum pool size exactly equal to the average is a BAD idea.\n"
								+ "It will severely restrict the program's movement of primers between pools,\n"
								+ "meaning pools cannot be optimised and the only progress will\n"
								+ "be by repeated re-randomization from the beginning.");
					}
					args.setMaxPoolSize(maxPoolSize);
					setMaxPoolSize.setSelection(true);

				} catch (Exception ex) {
					setError(maxPoolSizeTxtControlDecoration, "Provided value is not a valid Integer");
					return;
				}

			}
		});
		
		// Tooltips are set once here from the starting pool count and refreshed by the pool count
		// listener.
		String strSuggestedMaxPoolSize =  poolerMain.suggestMaxPoolSize();
		setMaxPoolSize.setToolTipText(strSuggestedMaxPoolSize);
		maxPoolSizeTxt.setToolTipText(strSuggestedMaxPoolSize);		

		
		label = new Label(settingComposite, SWT.NONE);
		layoutData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label.setLayoutData(layoutData); 
		label.setText("Limit Optimization Time:");
		label.setToolTipText("Limit time for runing the tool in minutes");
		Text timeLimitTxt = new Text(settingComposite, SWT.BORDER);
		layoutData = new GridData(GridData.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData.horizontalIndent = 25;
		layoutData.widthHint = txtFieldWidth;
		timeLimitTxt.setLayoutData(layoutData); 
		timeLimitTxt.setToolTipText("Limit time for runing the tool in minutes. Default is no limit.");
		// Filled from args before the listener is attached, so this starting value is not
		// validated.
		timeLimitTxt.setText(""+args.getTimeLimit());

		ControlDecoration timeLimitTxtControlDecoration = new ControlDecoration(timeLimitTxt, SWT.LEFT | SWT.CENTER);
		timeLimitTxt.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				clearError(timeLimitTxtControlDecoration);
				String value = timeLimitTxt.getText();
				// Empty text stores 0 and is not an error.
				if (value.isEmpty()) {
					args.setTimeLimit(0);
					return;
				}
				
				try {
					int timeLimit = Integer.parseInt(value);
					// Zero is accepted; only negative values are rejected.
					if (timeLimit < 0) {
						setError(timeLimitTxtControlDecoration, "Time limit (Minutes) value must be postive integer.");
						return;
					}
					
					args.setTimeLimit(timeLimit);
				} catch (Exception ex) {
					setError(timeLimitTxtControlDecoration, "Time limit (Minutes) value is not a valid Integer");
					return;
				}

			}
		});
		
		// two empty cells to fill the rest of the grid row
		label = new Label(settingComposite, SWT.NONE);
		label = new Label(settingComposite, SWT.NONE);
		Button doCountDeltaG =  new Button(settingComposite, SWT.CHECK);
		doCountDeltaG.setText("Count deltaG Histogram. Count how many pairs have what deltaG range");
		GridData layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		doCountDeltaG.setLayoutData(layoutData1);
		doCountDeltaG.setSelection(args.getDoCounts());
		doCountDeltaG.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				args.setDoCounts(doCountDeltaG.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		Button hightestBonds =  new Button(settingComposite, SWT.CHECK);
		hightestBonds.setText("Show Highest Bonds (pair interactions)");
		layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		hightestBonds.setLayoutData(layoutData1);
		// The threshold field below is filled only when this option starts checked; otherwise it
		// starts disabled and empty.
		hightestBonds.setSelection(args.getShowHightestBonds());
		
		Label dGThresholdLabel = new Label(settingComposite, SWT.NONE);
		layoutData1 = new GridData(SWT.RIGHT, SWT.CENTER, false, false );
		layoutData1.widthHint = 100;
		dGThresholdLabel.setLayoutData(layoutData1);
		dGThresholdLabel.setText("dG Threshold:");

		
		Text dGThresholdTxt = new Text(settingComposite, SWT.BORDER);
		layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		layoutData1.widthHint = txtFieldWidth;
		layoutData1.horizontalIndent = 25;
		dGThresholdTxt.setLayoutData(layoutData1);
		dGThresholdTxt.setToolTipText("deltaG Threshold to consider for displaying Highest Bonds (pair interactions).");
		if (args.getShowHightestBonds()) {
			dGThresholdTxt.setText(""+ args.getThreshold());
		} else {
			dGThresholdTxt.setEnabled(false);
		}
		hightestBonds.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				args.setShowHightestBonds(hightestBonds.getSelection());
				// Enables the threshold field only while highest bonds are shown. Toggling does
				// not fire the field's modify listener, so the field is not revalidated here.
				dGThresholdTxt.setEnabled(args.getShowHightestBonds());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		ControlDecoration dGThresholdTxtDecoration = new ControlDecoration(dGThresholdTxt, SWT.LEFT | SWT.CENTER);
		dGThresholdTxt.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				clearError(dGThresholdTxtDecoration);
				// The decoration is cleared before this check, so any edit made while highest
				// bonds are off leaves no error.
				if (!args.getShowHightestBonds())
					return;
				String value = dGThresholdTxt.getText();
				if (value.isEmpty()) {
					setError(dGThresholdTxtDecoration, "Threshold can not be Empty");
					return;
				}
				
				try {
					double threshold = Double.parseDouble(value);
					// The warning applies only in deltaG mode. For example, -5 is stored silently,
					// while 0 is stored with a warning; in score mode 0 is stored without one.
					if (args.getCalcDeltaG() && (threshold >= 0)) {
						setWarrning(dGThresholdTxtDecoration, "Normally you will be interseted in dG Threshold with negative value. Setting to value >= 0 will display all interaction.");
					}
					
					args.setThreshold(threshold);
				} catch (Exception ex) {
					setError(dGThresholdTxtDecoration, "Threshold value is not a valid number");
					return;
				}

			}
		});

		// Read-only, so the path comes only from the file chooser and is cleared only by the keys
		// handled below.
		Text genomeFileTxt = new Text(settingComposite, SWT.BORDER | SWT.READ_ONLY);
		layoutData1 = new GridData(GridData.FILL, SWT.CENTER, false, false, 3, 1);
		genomeFileTxt.setLayoutData(layoutData1);
		genomeFileTxt.setToolTipText("Path to Selected Genome File to check the amplicons for overlaps.");
		genomeFileTxt.setMessage("Path to Selected Genome File to check the amplicons for overlaps.");
		genomeFileTxt.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent e) {				
			}
			
			// Escape, Backspace or Delete clears the selected genome
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.keyCode == SWT.ESC ||
					e.keyCode == SWT.BS ||
					e.keyCode == SWT.DEL) {
					genomeFileTxt.setText("");
					args.setGenome(null);					
				}
			}
		});
		Button selectGenomeFileBtn = new Button(settingComposite, SWT.PUSH);
		layoutData1 = new GridData(GridData.FILL, SWT.CENTER, false, false, 1, 1);
		selectGenomeFileBtn.setLayoutData(layoutData1);
		selectGenomeFileBtn.setText("Select Genome File");
		selectGenomeFileBtn.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getParentShell(), SWT.OPEN);

				fileDialog.setFilterNames(new String[] { "2bit (*.2bit)" });
				fileDialog.setFilterExtensions(new String[] { "*.2bit" });

				// A cancelled chooser returns null and clears any earlier genome rather than
				// keeping it.
				String fileName = fileDialog.open();
				if (fileName == null ) {
					genomeFileTxt.setText("");
					args.setGenome(null);
				} else {
					genomeFileTxt.setText(fileName);
					args.setGenome(fileName);
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		
		
		Button useDeltaG =  new Button(settingComposite, SWT.CHECK);
		useDeltaG.setText("Use DeltaG. If not use instead scores (faster and simpler but less accurate)");
		layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		useDeltaG.setLayoutData(layoutData1);
		// Starts from the flag in args; the four fields below are enabled or disabled only when
		// this box is toggled.
		useDeltaG.setSelection(poolerMain.getPrimerPoolerArgs().getCalcDeltaG());
		
		
		Group deltaGSetting = new Group(settingComposite, SWT.NONE);
		
		layoutData1 = new GridData(GridData.FILL, SWT.CENTER, true, false, 4, 1);
		deltaGSetting.setLayoutData(layoutData1);
		deltaGSetting.setText("DeltaG Calculation Settings :");
		deltaGSetting.setLayout(new GridLayout(2, false));
		
		Label label1 = new Label(deltaGSetting, SWT.NONE);
		layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label1.setLayoutData(layoutData1);
		label1.setText("Temperature (in C) :");
		
		Text temperatureTxt = new Text(deltaGSetting, SWT.BORDER);
		layoutData1 = new GridData(GridData.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData1.widthHint = txtFieldWidth;
		layoutData1.horizontalIndent = 25;
		temperatureTxt.setLayoutData(layoutData1);
		// The starting texts of the four deltaG fields are set before addDeltaGSettingListener
		// attaches their listeners, so they reach args only when the user edits them.
		temperatureTxt.setText("37");
		
		label1 = new Label(deltaGSetting, SWT.NONE);
		layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label1.setLayoutData(layoutData1);
		label1.setText("Magnesium Concentration (in mM) :");
		
		Text magnesiumConcentrationTxt = new Text(deltaGSetting, SWT.BORDER);
		layoutData1 = new GridData(GridData.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData1.widthHint = txtFieldWidth;
		layoutData1.horizontalIndent = 25;
		magnesiumConcentrationTxt.setLayoutData(layoutData1);
		magnesiumConcentrationTxt.setToolTipText("Magnesium Concentration in mM (Use 0 for no correction)");
		magnesiumConcentrationTxt.setMessage("Magnesium Concentration in mM ( Use 0 for no correction).");
		magnesiumConcentrationTxt.setText("0");
		
		label1 = new Label(deltaGSetting, SWT.NONE);
		layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label1.setLayoutData(layoutData1);
		label1.setText("Monovalent cation (in mM) :");
		
		Text monovalentCationTxt = new Text(deltaGSetting, SWT.BORDER);
		layoutData1 = new GridData(GridData.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData1.widthHint = txtFieldWidth;
		layoutData1.horizontalIndent = 25;
		monovalentCationTxt.setLayoutData(layoutData1);
		monovalentCationTxt.setToolTipText("Monovalent cation (e.g. sodium) concentration in mM. Default 50)");
		monovalentCationTxt.setMessage("Monovalent cation (e.g. sodium) concentration in mM. e.g. 50");
		monovalentCationTxt.setText("50");
		
		label1 = new Label(deltaGSetting, SWT.NONE);
		layoutData1 = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		label1.setLayoutData(layoutData1);
		label1.setText("dNTP concentration (in mM) :");
		
		Text dNTPConcentrationTxt = new Text(deltaGSetting, SWT.BORDER);
		layoutData1 = new GridData(GridData.FILL, SWT.CENTER, false, false, 1, 1);
		layoutData1.widthHint = txtFieldWidth;
		layoutData1.horizontalIndent = 25;
		dNTPConcentrationTxt.setLayoutData(layoutData1);
		dNTPConcentrationTxt.setToolTipText("dNTP concentration in mM (Use 0 for no correction)");
		dNTPConcentrationTxt.setMessage("dNTP concentration in mM (Use 0 for no correction)");
		dNTPConcentrationTxt.setText("0");

		// Each method reference is the args setter for its field, so one shared listener can
		// validate all four numbers.
		addDeltaGSettingListener(temperatureTxt, "Temperature", args::setTemperature);
		addDeltaGSettingListener(magnesiumConcentrationTxt, "Magnesium concentration", args::setMagnesium);
		addDeltaGSettingListener(monovalentCationTxt, "Monovalent cation concentration", args::setMonovalent);
		addDeltaGSettingListener(dNTPConcentrationTxt, "dNTP concentration", args::setDNTP);
		
		// Switches the labels between deltaG and score wording, enables or disables the four
		// calculation fields, and stores the mode, which also changes whether the threshold
		// warning applies.
		useDeltaG.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean value = useDeltaG.getSelection();
				if (value) {
					doCountDeltaG.setText("Count deltaG Histogram. Count how many pairs have what deltaG range");
					dGThresholdLabel.setText("dg Threshold");
				} else {
					doCountDeltaG.setText("Count Score Histogram. Count how many pairs have what Score range");
					dGThresholdLabel.setText("Score Threshold");					
				}
				temperatureTxt.setEnabled(value);
				magnesiumConcentrationTxt.setEnabled(value);
				monovalentCationTxt.setEnabled(value);
				dNTPConcentrationTxt.setEnabled(value);
				poolerMain.getPrimerPoolerArgs().setCalcDeltaG(value);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		return settingComposite;
	}

	/**
	 * Stores each valid number typed in a deltaG setting field into args; an empty, non-numeric
	 * or negative entry is marked and leaves the last accepted value.
	 */
	private void addDeltaGSettingListener(Text txt, String name, DoubleConsumer setter) {
		ControlDecoration txtControlDecoration = new ControlDecoration(txt, SWT.LEFT | SWT.CENTER);
		txt.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				clearError(txtControlDecoration);
				try {
					// Empty text also makes parseDouble throw, so it is reported as not a valid
					// number. For example, "-1" is rejected as negative, while "0" is stored.
					double value = Double.parseDouble(txt.getText());
					if (value < 0) {
						setError(txtControlDecoration, name + " value can not be negative.");
						return;
					}
					setter.accept(value);
				} catch (Exception ex) {
					setError(txtControlDecoration, name + " value is not a valid number");
				}
			}
		});
	}
	
	
	
	/**
	 * Latest message per decoration; an empty string means that field passes. Keys are never
	 * removed, so each field that has been edited keeps an entry.
	 */
	HashMap<ControlDecoration, String> validations = new HashMap<ControlDecoration, String>();
	/**
	 * Created on the first validation, not with the settings, because the OK button is not yet
	 * there while the settings are built.
	 */
	ControlDecoration okBtnControlDecoration;
	
	/**
	 * Recording the message before the check makes checkValidation disable OK and show this error.
	 */
	protected void setError(ControlDecoration controlDecoration, String errMsg) {
		controlDecoration.setImage(SharedImages.ERROR);
		controlDecoration.setDescriptionText(errMsg);
		controlDecoration.show();
		validations.put(controlDecoration, errMsg);
		checkValidation();
	}
	
	/**
	 * Shows the icon and text only; with nothing written to validations, OK stays as the other
	 * fields leave it.
	 */
	private void setWarrning(ControlDecoration controlDecoration, String warnningMsg) {
		controlDecoration.setImage(SharedImages.WARNNING_YELLOW);
		controlDecoration.setDescriptionText(warnningMsg);
		controlDecoration.show();
		checkValidation();
	}


	/**
	 * Writes an empty message instead of removing the key, and checkValidation skips empty
	 * messages.
	 */
	protected void clearError(ControlDecoration controlDecoration) {
		controlDecoration.setDescriptionText("");
		controlDecoration.hide();
		validations.put(controlDecoration, "");
		checkValidation();
		
	}

	void checkValidation() {
		// OK is re-enabled before the scan, unless a tagged primer is too long, and disabled
		// again on the first non-empty error. HashMap order decides which error is shown when
		// several fields fail at once.
		getButton(Window.OK).setEnabled(!maxLenNotSupported);
		setErrorMessage(null);
		// Created once, on the right of OK, and then only shown or hidden.
		if (okBtnControlDecoration == null) {
			okBtnControlDecoration = new ControlDecoration(getButton(Window.OK), SWT.RIGHT);
			okBtnControlDecoration.setImage(SharedImages.ERROR);
		}

		okBtnControlDecoration.hide();
		for (ControlDecoration controlDecoration : validations.keySet()) {
			String error = validations.get(controlDecoration);
			if (!error.isEmpty()) {
				getButton(Window.OK).setEnabled(false);
				okBtnControlDecoration.show();
				okBtnControlDecoration.setDescriptionText(error);
				setErrorMessage(error);
				return;
			}
		}
	}
	

	/**
	 * super.create() builds the dialog area, which runs updateSummary, and then the buttons. The
	 * length flag can therefore only be applied to OK after it returns.
	 */
	@Override
	public void create() {
		super.create();
		setTitle(DIALOG_TITLE);
		setMessage("Primer Pooler : optimise primers combinations to minimize the formation of dimers");
		getButton(Window.OK).setEnabled(!maxLenNotSupported);
		getShell().setText(DIALOG_TITLE);
	}

	/**
	 * The job receives the same pooler that holds the edited args and the input list from the last
	 * updateSummary. Scheduling it before super.okPressed lets the run continue in the background
	 * after the dialog closes.
	 */
	@Override
	protected void okPressed(){
		
		PrimerPoolerJob newPrimerJob = new PrimerPoolerJob();
		newPrimerJob.setMainEditor(callbackComposite);
		newPrimerJob.setPrimerPoolerMain(this.poolerMain);
		// Job.LONG gives the job the platform's priority for long-running work.
		newPrimerJob.setPriority(Job.LONG);
		newPrimerJob.schedule();
    	
    	super.okPressed();
					
	}
	
	/**
	 * Allows resizing, which together with the scrolled settings area lets the user show more or
	 * fewer settings at once.
	 */
	protected boolean isResizable() {
		return true;
	}
}
