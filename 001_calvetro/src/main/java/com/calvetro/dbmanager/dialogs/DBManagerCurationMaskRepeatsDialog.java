/*
 * Hosts a split-sequences composite in a titled dialog and runs that composite's operation when
 * the user confirms with OK.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.dialogs.searchandfilter.SplitSequencesWithNnucleotidesComposite;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Removes/masks sequences having a designated percentage of
 * nucleotides/repeats.
 */
public class DBManagerCurationMaskRepeatsDialog extends TitleAreaDialog {

	private SplitSequencesWithNnucleotidesComposite composite;

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 */
	public DBManagerCurationMaskRepeatsDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		// The title and message are set after super.create() because TitleAreaDialog builds its
		// title area there.
		super.create();
		setTitle("Remove/mask sequences");
		setMessage("Remove/mask sequences having a designated percentage of nucleotides/repeats.");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Container
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		compositeParent.setLayout(layout);

		composite = new SplitSequencesWithNnucleotidesComposite(compositeParent,
				null);
		// Filling and grabbing space in both directions lets the embedded composite grow with the
		// dialog.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return compositeParent;
	}

	@Override
	protected void okPressed() {
		// The composite's work runs before super.okPressed() closes the dialog and disposes its
		// widgets, so the composite can still read its own controls.
		composite.run();
		super.okPressed();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
	}

}
