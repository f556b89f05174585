/*
 * Shows a modal JFace dialog titled "Geometry" that hosts a DBManagerGeometryComposite and hands
 * the work to it. createDialogArea builds the composite inside a one-column grid with 10-pixel
 * margins. okPressed calls the composite's run before letting the base class close the dialog, so
 * createDialogArea must already have set the composite field. Cancel closes the dialog without
 * running anything.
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

public class DBManagerGeometryFolderDialog extends Dialog {

	public static final String TITLE = "Geometry";
	
	/**
	 * Created in createDialogArea, which JFace calls during create(); it stays null until then.
	 */
	private DBManagerGeometryComposite composite;
	
	/**
	 * Create the dialog
	 * 
	 * @param parentShell
	 */
	public DBManagerGeometryFolderDialog(Shell parentShell) {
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
		
		composite = new DBManagerGeometryComposite(compositeParent, SWT.NONE,
				null);
		// Grabs extra space in both directions, so resizing the dialog resizes the composite.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		
		return compositeParent;
	}
	
	@Override
	protected void okPressed() {
		// Runs while the widgets still exist; super.okPressed afterwards closes the dialog and
		// disposes them.
		composite.run();	
		
		super.okPressed();
	}

	/**
	 * Create contents of the button bar
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so pressing Enter also reaches okPressed.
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
