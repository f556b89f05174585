/*
 * Hosts a DBManagerSortComposite in a plain OK/Cancel dialog for sorting the files in a folder.
 * The composite is built with a null input file, so it opens in folder mode without its own RUN
 * and Close buttons. Pressing OK calls its run method before the dialog closes.
 */
package com.calvetro.dbmanager.dialogs;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DBManagerSortFolderDialog extends Dialog {

	public static final String TITLE = "Sort sequence files in a folder";

	private DBManagerSortComposite compositeSort;

	private File fileInput;

	public DBManagerSortFolderDialog(Shell parentShell, File fileInput) {
		super(parentShell);
		this.fileInput = fileInput;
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

		// A null file is what makes the composite start in folder mode and leave out its RUN and
		// Close buttons.
		compositeSort = new DBManagerSortComposite(compositeParent, SWT.NONE, null);
		compositeSort.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		return compositeParent;
	}

	@Override
	protected void okPressed() {
		// run shows its own warnings and errors and returns nothing, so super.okPressed closes the
		// dialog whatever the outcome. The progress dialog blocks, so any sort has finished by the
		// time the dialog closes.
		compositeSort.run();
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
