/*
 * Shows a modal dialog titled "Filter sequences" whose whole area is a single
 * DBManagerSequencesJoinComposite, with OK and Cancel buttons. Pressing OK first calls the
 * composite's run method and only then lets the dialog close. Cancel closes the dialog without
 * calling run.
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

public class DBManagerSequencesJoinFolderDialog extends Dialog {

	public static final String TITLE = "Filter sequences";

	/**
	 * Created in createDialogArea, so it is null until the dialog area has been built; okPressed
	 * depends on that having happened.
	 */
	private DBManagerSequencesJoinComposite composite;

	public DBManagerSequencesJoinFolderDialog(Shell parentShell) {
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

		composite = new DBManagerSequencesJoinComposite(compositeParent, SWT.NONE, null);
		// Fills the single grid column and grabs extra space in both directions, so it grows with
		// the dialog.
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return compositeParent;
	}

	@Override
	protected void okPressed() {

		// Called before super.okPressed so that the composite is not yet disposed when run is
		// called; after super.okPressed the dialog closes.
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
		newShell.setText(TITLE); // title
		super.configureShell(newShell);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		return super.createButtonBar(parent);
	}
}
