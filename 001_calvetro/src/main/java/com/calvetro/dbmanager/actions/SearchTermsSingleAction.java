/*
 * Workbench action that opens the single-file term-search dialog on the workspace shell. It can be
 * given a file that is handed to the dialog.
 */
package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.dialogs.DBManagerSearchSingleDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class SearchTermsSingleAction extends Action  implements ActionFactory.IWorkbenchAction {
	
	private final String TITLE = "Search sequences by terms in a sequence file";
	/**
	 * Stays null when the no-argument constructor is used, and is passed to the dialog unchanged.
	 */
	private File fileInput;
	
	public SearchTermsSingleAction(File fileInput) {
		this.fileInput = fileInput;
		setText(TITLE);
	}
	
	public SearchTermsSingleAction() {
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
		DBManagerSearchSingleDialog dialog = new DBManagerSearchSingleDialog(WorkspaceUtils.getShell(), fileInput);
		dialog.open();
		
	}

}
