/*
 * Wraps DBManagerFindORFsSingleComposite in a modal OK/Cancel dialog. The composite is built with
 * a null file, which puts it in its folder-input form, and pressing OK runs the composite's search
 * before the dialog closes; Cancel closes without running.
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

public class DBManagerFindORFsFolderDialog extends Dialog {

	public static final String TITLE = "Find ORFs";
	
	private DBManagerFindORFsSingleComposite composite;
	
	
	public DBManagerFindORFsFolderDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	public void create() {
		super.create();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		
		compositeParent.setLayout(layout);
		// Passing null as the file selects the composite's folder-input form.
		composite = new DBManagerFindORFsSingleComposite(compositeParent, SWT.NULL, null);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		return compositeParent;
	}
	
	@Override
	protected void okPressed() {
		// run must come before super.okPressed, which closes the dialog and disposes the widgets
		// that run reads its settings from.
		composite.run();
		
		super.okPressed();
	}
	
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
