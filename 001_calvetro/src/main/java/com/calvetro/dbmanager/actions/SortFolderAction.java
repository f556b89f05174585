/*
 * Workbench action that opens the folder sort dialog on the workspace shell. It can be given a
 * file that is handed to the dialog.
 */
package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.dialogs.DBManagerSortFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class SortFolderAction extends Action  implements ActionFactory.IWorkbenchAction {
	
	private final String TITLE = "Sort sequences in fasta files";
	/**
	 * Stays null when the no-argument constructor is used, and is passed to the dialog unchanged.
	 */
	private File fileInput;
	
	public SortFolderAction(File fileInput) {
		this.fileInput = fileInput;
		setText(TITLE);
	}
	
	public SortFolderAction() {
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
		DBManagerSortFolderDialog dialog = new DBManagerSortFolderDialog(WorkspaceUtils.getShell(), fileInput);
		dialog.open();		
	}

}
