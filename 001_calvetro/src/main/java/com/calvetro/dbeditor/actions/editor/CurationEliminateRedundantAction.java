/*
 * A workbench menu action whose label is fixed in the constructor and whose run opens a folder
 * dialog parented to the workspace shell; dispose has nothing to release.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerFindMotifFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class CurationEliminateRedundantAction extends Action implements ActionFactory.IWorkbenchAction {

	public CurationEliminateRedundantAction() {
		setText("Eliminate redundant sequences");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.actions.ActionFactory.IWorkbenchAction#dispose()
	 */
	@Override
	public void dispose() {

	}

	@Override
	public void run() {
		// A fresh dialog instance is built on every run rather than kept in a field, so each menu
		// selection starts from a new dialog.
		DBManagerFindMotifFolderDialog dialog = new DBManagerFindMotifFolderDialog(WorkspaceUtils.getShell());
		dialog.open();
	}
}
