/*
 * Wraps a single motif-search composite in a plain dialog titled for folder searches. OK runs the
 * composite's own search and then closes the dialog. The dialog reads no values itself and leaves
 * all input handling to the composite.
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

/**
 * Dialog for finding motifs in sequences in a folder
 */
public class DBManagerFindMotifFolderDialog extends Dialog {

	public static final String TITLE = "Find motifs in sequences in a folder";

	/**
	 * Widgets
	 */
	private DBManagerFindMotifsSingleComposite composite;

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 */
	public DBManagerFindMotifFolderDialog(Shell parentShell) {
		super(parentShell);

	}

	@Override
	public void create() {
		super.create();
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

		// Composite
		composite = new DBManagerFindMotifsSingleComposite(compositeParent,
				SWT.NONE, null);
		// The composite fills the width and takes extra horizontal space but keeps its natural
		// height.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		return compositeParent;
	}

	@Override
	protected void okPressed() {
		// run() comes before super.okPressed() because closing the dialog disposes the composite's
		// widgets.
		composite.run();
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Standard OK and Cancel buttons, with OK as the default button triggered by Enter.
		createButton(parent, OK, IDialogConstants.OK_LABEL, true);
		createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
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
