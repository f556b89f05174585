/*
 * Hosts the translate form in a JFace dialog with OK and Cancel buttons. createDialogArea builds
 * the form in folder mode. OK validates the form, runs the translation and then closes the dialog,
 * while Cancel closes it without running anything.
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

public class DBManagerTranslateToProteinsFolderDialog extends Dialog {
	public static final String TITLE = "Translate to proteins";

	private DBManagerTranslateToProteinsFolderComposite composite;

	public DBManagerTranslateToProteinsFolderDialog(Shell parentShell) {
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

		// Passing a null file starts the form in folder mode with an empty input path.
		composite = new DBManagerTranslateToProteinsFolderComposite(compositeParent, SWT.NONE, null);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));

		return compositeParent;
	}

	@Override
	protected void okPressed() {
		// A field that validation rejects keeps the dialog open with the user's choices. run()
		// blocks until the progress dialog finishes; only after that does super.okPressed() close
		// this dialog.
		if (!composite.validate()) {
			return;
		}
		composite.run();
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the default button, so pressing Enter triggers okPressed() and its validate, run
		// and close sequence.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		// Sets the window title from this dialog's TITLE; the form's own warnings use the
		// composite's longer TITLE.
		newShell.setText(DBManagerTranslateToProteinsFolderDialog.TITLE);
		super.configureShell(newShell);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		return super.createButtonBar(parent);
	}

}
