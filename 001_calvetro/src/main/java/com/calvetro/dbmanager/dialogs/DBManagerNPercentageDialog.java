/*
 * Shows a modal "Search and filter" dialog that hosts a SplitSequencesWithNnucleotidesComposite
 * and uses its RUN button to start that composite's work. createDialogArea builds the composite
 * with a null second argument and lets it fill the dialog area. okPressed calls the composite's
 * run and then lets the base dialog close.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.dialogs.searchandfilter.SplitSequencesWithNnucleotidesComposite;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DBManagerNPercentageDialog extends Dialog {

	public static final String TITLE = "Search and filter";
	
	/**
	 * Set in createDialogArea; okPressed relies on it being non-null.
	 */
	private SplitSequencesWithNnucleotidesComposite composite;
	
	public DBManagerNPercentageDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		super.create();		
	}	
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));		
		
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		
		compositeParent.setLayout(layout);
		
		composite = new SplitSequencesWithNnucleotidesComposite(compositeParent, null);
		// Grabs spare space both ways, so the composite grows with the dialog.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		
		return compositeParent;
	}
	
	@Override
	protected void okPressed() {
		// Called before super.okPressed, while the composite's widgets have not yet been disposed.
		composite.run();	
		
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Labelled RUN but registered as OK_ID, so the base Dialog routes the click to okPressed.
		createButton(parent, IDialogConstants.OK_ID, "RUN",
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}
	
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(TITLE);
		super.configureShell(newShell);
	}

	@Override
	protected Control createButtonBar(Composite parent) {  	
		return super.createButtonBar(parent);
	}
	
}
