/*
 * Shows a modal dialog for inferring sequence sizes over a folder of files by wrapping a
 * DBManagerInferSizesSingleComposite. The composite is created with a null input file. That makes
 * it preselect folder mode and leave out its own RUN and Close buttons, so the dialog's OK button
 * takes their place. okPressed calls the composite's run, which validates the paths, runs the job
 * and reports the result, and then the dialog closes.
 */
package com.calvetro.dbmanager.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DBManagerInferSizesFolderDialog extends Dialog {

	public static final String TITLE = "Infer sequence sizes from multiple sequence files in a folder";
	
	/**
	 * Created in createDialogArea; okPressed relies on it being non-null.
	 */
	private DBManagerInferSizesSingleComposite composite;
	
	/**
	 * Create the dialog
	 * 
	 * @param parentShell
	 */
	public DBManagerInferSizesFolderDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		super.create();		
	}
	
	/**
	 * Create contents of the dialog
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));		
		
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		
		compositeParent.setLayout(layout);		
		
		composite = new DBManagerInferSizesSingleComposite(compositeParent, SWT.NONE,
				 null);
		// Fills the width but keeps its natural height, because it does not grab vertical space.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		
		return compositeParent;
	}
	
	@Override
	protected void okPressed() {
		// run shows its own warnings and result messages; super.okPressed then closes the dialog
		// and disposes the composite, so the order matters.
		composite.run();	
		
		super.okPressed();
	}

	/**
	 * Create contents of the button bar
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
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
