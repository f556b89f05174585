/*
 * Hosts the search composite and the replace composite as two tabs of one dialog with OK and Close
 * buttons. OK asks the composite on the selected tab to validate and then run, and keeps the
 * dialog open when validation fails. Switching tabs moves keyboard focus to the composite just
 * shown through its forceFocus. The start file given to the constructor is passed on to both
 * composites.
 */
package com.calvetro.dbmanager.dialogs;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class DBManagerSearchSingleDialog extends Dialog {

	public static final String TITLE = "Search and replace";
	/**
	 * These indices match the order in which createDialogArea adds the tabs, and the casts in the
	 * listener and in okPressed rely on that order.
	 */
	public static final int TAB_SEARCH = 0;
	public static final int TAB_REPLACE = 1;

	private TabFolder tabFolder;

	private File fileInput;

	public DBManagerSearchSingleDialog(Shell parentShell, File fileInput) {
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

		tabFolder = new TabFolder(compositeParent, SWT.NONE);

		TabItem tabItemSearch = new TabItem(tabFolder, SWT.NONE);
		tabItemSearch.setText("Search");
		tabItemSearch.setControl(new DBManagerSearchSingleComposite(tabFolder, SWT.NONE, fileInput));

		TabItem tabItemReplace = new TabItem(tabFolder, SWT.NONE);
		tabItemReplace.setText("Replace");
		tabItemReplace.setControl(new DBManagerReplaceSingleComposite(tabFolder, SWT.NONE, fileInput));

		((DBManagerSearchSingleComposite) tabFolder.getItem(TAB_SEARCH).getControl()).forceFocus();

		tabFolder.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Any index other than the two tabs is ignored.
				switch (tabFolder.getSelectionIndex()) {
				case TAB_SEARCH:
					((DBManagerSearchSingleComposite) tabFolder.getItem(TAB_SEARCH).getControl()).forceFocus();
					break;
				case TAB_REPLACE:
					((DBManagerReplaceSingleComposite) tabFolder.getItem(TAB_REPLACE).getControl()).forceFocus();
					break;
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		tabFolder.setSelection(tabFolder.getItems()[TAB_SEARCH]);

		return compositeParent;
	}

	@Override
	protected void okPressed() {
		// When validation fails, the method returns before super.okPressed, so the dialog stays
		// open with its fields intact; the composite has already shown its warning.
		int selectedTabIndex = tabFolder.getSelectionIndex();
		if (selectedTabIndex == TAB_SEARCH) {
			if (((DBManagerSearchSingleComposite) tabFolder.getItem(selectedTabIndex).getControl()).validate()) {
				((DBManagerSearchSingleComposite) tabFolder.getItem(selectedTabIndex).getControl()).run();
			} else {
				return;
			}
		} else if (selectedTabIndex == TAB_REPLACE) {
			if (((DBManagerReplaceSingleComposite) tabFolder.getItem(selectedTabIndex).getControl()).validate()) {
				((DBManagerReplaceSingleComposite) tabFolder.getItem(selectedTabIndex).getControl()).run();
			} else {
				return;
			}
		}
		// The dialog closes even when the operation reports an error, so
		// fields entered by the user are lost.
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
		// Close reuses the cancel id, so it dismisses the dialog without running either operation.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(TITLE);
		super.configureShell(newShell);
	}
}
