/*
 * A dialog with a Search tab and a Replace tab, each backed by its own composite that provides
 * validate(), run() and forceFocus(). The tab requested at construction is selected when the
 * dialog area is built, and switching tabs moves focus into the newly shown composite. Pressing OK
 * validates and runs only the currently selected tab, and closes the dialog only when that tab's
 * validation passed.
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

/**
 * Dialog for search text in a folder
 * 
 * 
 */
public class DBManagerSearchFolderDialog extends Dialog {

	private TabFolder tabFolder;
	/**
	 * Index of the tab to show first. Values other than TAB_SEARCH and TAB_REPLACE fall back to
	 * the Search tab.
	 */
	private int selectedTab;

	// An optional input folder as a suggestion for input and output
	private File folderInput;

	public static final String TITLE = "Search and replace in folder";

	/**
	 * These indices must match the order in which createDialogArea adds the tab items, because
	 * they drive both the getItem lookups and the casts to each composite type.
	 */
	public static final int TAB_SEARCH = 0;
	public static final int TAB_REPLACE = 1;

	/**
	 * Create dialog with first tab selected
	 * 
	 * @param parentShell
	 */
	public DBManagerSearchFolderDialog(final Shell parentShell, final File folderInput) {
		this(parentShell, folderInput, TAB_SEARCH);
	}

	/**
	 * Create dialog with specific tab selected
	 * 
	 * @param parentShell
	 * @param tab
	 */
	public DBManagerSearchFolderDialog(final Shell parentShell, final File folderInput, final int tab) {
		super(parentShell);
		this.folderInput = folderInput;
		selectedTab = tab;
	}

	/**
	 * Only delegates to Dialog.create.
	 */
	@Override
	public void create() {
		super.create();
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite compositeParent;
		TabItem tabItem;

		compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Contents
		tabFolder = new TabFolder(compositeParent, SWT.NONE);

		// SEARCH
		tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText("Search");
		// Each composite is built with tabFolder as its parent, which is required for
		// TabItem.setControl.
		tabItem.setControl(new DBManagerSearchFolderComposite(tabFolder, SWT.NONE, folderInput));

		// REPLACE
		tabItem = new TabItem(tabFolder, SWT.NONE);
		tabItem.setText("Replace");
		tabItem.setControl(new DBManagerReplaceFolderComposite(tabFolder, SWT.NONE, folderInput));

		// Force focus
		((DBManagerSearchFolderComposite) tabFolder.getItem(TAB_SEARCH).getControl()).forceFocus();

		tabFolder.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Index -1, or any other value, matches no case and leaves focus where it was.
				switch (tabFolder.getSelectionIndex()) {
				case TAB_SEARCH:
					((DBManagerSearchFolderComposite) tabFolder.getItem(TAB_SEARCH).getControl()).forceFocus();
					break;
				case TAB_REPLACE:
					((DBManagerReplaceFolderComposite) tabFolder.getItem(TAB_REPLACE).getControl()).forceFocus();
					break;

				}
			}

			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});

		// Selection
		switch (selectedTab) {

		case TAB_SEARCH:
			tabFolder.setSelection(tabFolder.getItems()[TAB_SEARCH]);
			break;
		case TAB_REPLACE:
			tabFolder.setSelection(tabFolder.getItems()[TAB_REPLACE]);
			break;
		default:
			tabFolder.setSelection(tabFolder.getItems()[TAB_SEARCH]);
			break;

		}

		return compositeParent;
	}

	/**
	 * Validates and runs the task of the selected tab. super.okPressed() is reached only when
	 * validation passed, so the dialog stays open otherwise.
	 */
	@Override
	protected void okPressed() {
		int selectedTabIndex;

		// If neither tab is selected, nothing runs and the dialog just closes.
		selectedTabIndex = tabFolder.getSelectionIndex();
		if (selectedTabIndex == TAB_SEARCH) {
			// Run for search
			if (((DBManagerSearchFolderComposite) tabFolder.getItem(selectedTabIndex).getControl()).validate()) {
				((DBManagerSearchFolderComposite) tabFolder.getItem(selectedTabIndex).getControl()).run();
			} else {
				return;
			}
		} else if (selectedTabIndex == TAB_REPLACE) {
			// Run for replace
			if (((DBManagerReplaceFolderComposite) tabFolder.getItem(selectedTabIndex).getControl()).validate()) {
				((DBManagerReplaceFolderComposite) tabFolder.getItem(selectedTabIndex).getControl()).run();
			} else {
				return;
			}
		}

		// And close
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Neither button is the default button. The cancel button keeps CANCEL_ID but is labelled
		// Close.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void configureShell(final Shell newShell) {
		newShell.setText(TITLE);
		super.configureShell(newShell);
	}
}
