/*
 * Wraps DBManagerSplitComposite in a modal dialog whose RUN button performs the selected operation
 * and then closes.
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

public class DBManagerSplitDialog extends Dialog {
	public static final String TITLE = "Search and filter";
	private DBManagerSplitComposite composite;

	public DBManagerSplitDialog(Shell parentShell) {
		super(parentShell);
	}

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
		composite = new DBManagerSplitComposite(compositeParent, 0);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		return compositeParent;
	}

	@Override
	protected void okPressed() {
		// The operation runs to completion before super.okPressed, so the dialog stays open while
		// it works and closes afterwards whatever the outcome.
		composite.run();
		super.okPressed();
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Reuses OK_ID with a "RUN" label, so pressing it goes through okPressed.
		createButton(parent, IDialogConstants.OK_ID, "RUN", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected void configureShell(Shell newShell) {
		newShell.setText(TITLE);
		super.configureShell(newShell);
	}

	protected Control createButtonBar(Composite parent) {
		return super.createButtonBar(parent);
	}

}
