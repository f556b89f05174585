/*
 * Workbench action that opens the folder term-search dialog on the workspace shell. It can be
 * given a file that is handed to the dialog.
 */
package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.dialogs.DBManagerSearchFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class SearchTermsFolderAction extends Action  implements ActionFactory.IWorkbenchAction {
	
	private final String TITLE = "Search sequences by terms in a folder";
	/**
	 * Stays null when the no-argument constructor is used, and is passed to the dialog unchanged.
	 */
	private File fileInput;
	
	public SearchTermsFolderAction(File fileInput) {
		this.fileInput = fileInput;
		setText(TITLE);
	}
	
	public SearchTermsFolderAction() {
		setText(TITLE);
	}
	
	@Override
	public void dispose() {
		
	}

	/**
	 * Creates a new dialog on every run.
	 */
	@Override
	public void run() {
		DBManagerSearchFolderDialog dialog = new DBManagerSearchFolderDialog(WorkspaceUtils.getShell(), fileInput);
		dialog.open();
		
	}

}
