/*
 * A thin dialog that hosts a single DBManagerSearchMultipleComposite and passes it the editor and
 * format given at construction. Searching is started by the composite's own RUN button, so the
 * button bar has only a Close button and the dialog stays open between runs.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to search in multiple rows
 * 
 * 
 */
public class DBManagerSearchMultipleDialog extends Dialog {

	// Dialog title
	public static final String TITLE = "Search using list";

	// Managers
	private DBManagerEditor fastaEditor;
	// Format
	private int format;

	/**
	 * Dialog constructor
	 * 
	 * @param parentShell
	 * @param editor
	 * @param format
	 */
	public DBManagerSearchMultipleDialog(Shell parentShell, DBManagerEditor editor, int format) {
		super(parentShell);
		this.fastaEditor = editor;
		this.format = format;
	}

	public DBManagerSearchMultipleDialog(Shell parentShell, DBManagerEditor editor) {
		// The format defaults to 0 when none is given.
		this(parentShell, editor, 0);
	}

	/**
	 * Only delegates to Dialog.create.
	 */
	@Override
	public void create() {
		super.create();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent;

		compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Contents
		new DBManagerSearchMultipleComposite(compositeParent, SWT.NONE, fastaEditor, format);

		return compositeParent;
	}

	/**
	 * Only delegates to Dialog.okPressed.
	 */
	@Override
	protected void okPressed() {
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// RUN button is inside the composite
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		// The title is set before calling the superclass configuration.
		newShell.setText(TITLE);
		super.configureShell(newShell);
	}

}
