/*
 * Wraps the orientation form in a modal JFace dialog for folder input. The form is built with no
 * input file, so it starts in multi-file mode without its own RUN and Close buttons, and the
 * dialog's OK button drives it instead.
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

public class DBManagerOrientationFolderDialog extends Dialog {

	public static final String TITLE = "Orientation";
	
	private DBManagerOrientationComposite composite;
	
	public DBManagerOrientationFolderDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	public void create() {
		super.create();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);

		// set layout attributes of parent composite
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		compositeParent.setLayout(layout);
		
		// Null selects folder mode and leaves out the form's own buttons, so OK and Cancel below
		// are the only actions.
		composite = new DBManagerOrientationComposite(compositeParent, SWT.NONE, null);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		return compositeParent;
	}

	@Override
	protected void okPressed() {
		// run() validates and executes the job; super.okPressed() then closes the dialog once
		// run() returns, whether it stopped on a validation warning, finished or failed.
		composite.run();
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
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
