/*
 * Offers five mutually exclusive split or filter operations as radio buttons. The options panel
 * for the chosen operation is shown inside one shared ScrolledComposite. Each radio's listener
 * builds its panel on first selection and then reuses it, so values entered in a panel survive
 * switching away and back. The sequence-names panel is built eagerly because its radio starts
 * selected. run() dispatches to the run method of the panel whose radio is selected.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.dialogs.searchandfilter.SplitByBlocksComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitBySequenceLengthComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitBySequenceNamesComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitSequencesWithNnucleotidesComposite;
import com.calvetro.dbmanager.dialogs.searchandfilter.SplitSubsequenesOfSizeNComposite;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class DBManagerSplitComposite extends Composite {
	public static final String TITLE = "Search and filter";
	private Button buttonSplitbyTerms;
	private Button buttonBlock;
	private Button buttonSplitBySize;
	private Button buttonSplitByGaps;
	private Button buttonRemSeqWithNPercentage;
	/**
	 * Shared scroll area. Every options panel is created as its child, and only the panel set as
	 * its content is shown.
	 */
	private ScrolledComposite sc;
	private SplitBySequenceNamesComposite splitBySequenceNamesComposite;
	private SplitByBlocksComposite splitByBlocksComposite;
	private SplitBySequenceLengthComposite splitBySequenceLengthComposite;
	private SplitSubsequenesOfSizeNComposite splitSubsequenesOfSizeNComposite;
	private SplitSequencesWithNnucleotidesComposite splitSequencesWithNnucleotidesComposite;

	public DBManagerSplitComposite(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.verticalSpacing = 10;
		setLayout(layout);
		Label labelDesc = new Label(this, SWT.WRAP);
		labelDesc.setText(TITLE);
		Composite compositeOptions = createCompositeOptions(this);
		compositeOptions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
	}

	private Composite createCompositeOptions(Composite parent) {
		Composite composite = new Composite(parent, 0);
		composite.setLayout(new GridLayout(2, false));

		Group compositeLeft = new Group(composite, 0);
		compositeLeft.setText("Operation:");
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		compositeLeft.setLayout(layout);
		compositeLeft.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));

		buttonSplitbyTerms = new Button(compositeLeft, SWT.RADIO);
		buttonSplitbyTerms.setText("Split by sequence names.");
		buttonSplitbyTerms.setSelection(true);
		buttonSplitbyTerms.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		buttonBlock = new Button(compositeLeft, SWT.RADIO);
		buttonBlock.setText("Split in subsets of up to a given number of sequences.");
		buttonBlock.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		buttonSplitBySize = new Button(compositeLeft, SWT.RADIO);
		buttonSplitBySize.setText("Split by sequence length.");
		buttonSplitBySize.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		buttonSplitByGaps = new Button(compositeLeft, SWT.RADIO);
		buttonSplitByGaps.setText("Split scaffolds into contigs considering gap regions.");
		buttonSplitByGaps.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		buttonRemSeqWithNPercentage = new Button(compositeLeft, SWT.RADIO);
		buttonRemSeqWithNPercentage.setText("Remove sequences having x% of N nucleotides.");
		buttonRemSeqWithNPercentage.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		
		buttonSplitbyTerms.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				// Built on first selection with sc as its parent and kept in the field afterwards.
				// This also guarantees the panel exists whenever run() finds this radio selected.
				if (splitBySequenceNamesComposite == null) {
					splitBySequenceNamesComposite = new SplitBySequenceNamesComposite(sc, 0, null);
				}
				loadOptions(splitBySequenceNamesComposite);
			}
		});

		buttonBlock.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				if (splitByBlocksComposite == null) {
					splitByBlocksComposite = new SplitByBlocksComposite(sc, 0, null);
				}
				loadOptions(splitByBlocksComposite);
			}
		});

		buttonSplitBySize.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				if (splitBySequenceLengthComposite == null) {
					splitBySequenceLengthComposite = new SplitBySequenceLengthComposite(sc, 0, null);
				}
				loadOptions(splitBySequenceLengthComposite);
			}
		});

		buttonSplitByGaps.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				if (splitSubsequenesOfSizeNComposite == null) {
					splitSubsequenesOfSizeNComposite = new SplitSubsequenesOfSizeNComposite(sc, 0, null);
				}
				loadOptions(splitSubsequenesOfSizeNComposite);
			}
		});
		
		buttonRemSeqWithNPercentage.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				if (splitSequencesWithNnucleotidesComposite == null) {
					splitSequencesWithNnucleotidesComposite = new SplitSequencesWithNnucleotidesComposite(sc, null);
				}
				loadOptions(splitSequencesWithNnucleotidesComposite);
			}
		});

		Composite compositeRight = new Composite(composite, 0);
		compositeRight.setLayout(new GridLayout(1, false));
		compositeRight.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		((GridData) compositeRight.getLayoutData()).widthHint = 600;

		sc = new ScrolledComposite(compositeRight, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Calling setSelection(true) on the default radio fires no selection event, so its panel
		// must be created and loaded here to have content at startup.
		if (splitBySequenceNamesComposite == null) {
			splitBySequenceNamesComposite = new SplitBySequenceNamesComposite(sc, 0, null);
		}
		loadOptions(splitBySequenceNamesComposite);
		splitBySequenceNamesComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		sc.setContent(splitBySequenceNamesComposite);
		// A size of -1 means SWT.DEFAULT, giving the panel's preferred size. Scrollbars appear
		// when the viewport is smaller than this, and the expand flags stretch the panel when the
		// viewport is larger.
		sc.setMinSize(splitBySequenceNamesComposite.computeSize(-1, -1));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		return composite;
	}

	/**
	 * Swaps the visible panel. The minimum size is recomputed each time because panels differ in
	 * preferred size; without this, the scrollbars would keep the previous panel's extent.
	 */
	private void loadOptions(Composite compositeOptions) {
		sc.setContent(compositeOptions);
		sc.setContent(compositeOptions);
		sc.setMinSize(compositeOptions.computeSize(-1, -1));
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
	}

	/**
	 * Runs synchronously on the caller's thread with the options entered in the visible panel. The
	 * final branch is reached only if no radio is selected.
	 */
	public void run(){
		if (buttonSplitbyTerms.getSelection()) {
			try {
				// Of the five panels, only the names panel's run declares these checked
				// exceptions. An invocation failure is shown in an error box, and an interruption
				// is ignored.
				splitBySequenceNamesComposite.run();
			} catch (InvocationTargetException e) {
				MessageDialog.openError(getShell(), TITLE, "Error found: "+e.getMessage());
				e.printStackTrace();
			} catch (InterruptedException e) {
			} 
		} else if (buttonBlock.getSelection()) {
			splitByBlocksComposite.run();
		} else if (buttonSplitBySize.getSelection()) {
			splitBySequenceLengthComposite.run();
		} else if (buttonSplitByGaps.getSelection()) {
			splitSubsequenesOfSizeNComposite.run();
		} else if (buttonRemSeqWithNPercentage.getSelection()) {
			splitSequencesWithNnucleotidesComposite.run();
		} else{
			MessageDialog.openError(getShell(), TITLE, "Invalid operation selected");
			return;
		}
	}
}
