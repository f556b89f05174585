/*
 * A workbench menu action for finding ORFs in fasta files; the constructor sets the label and run
 * opens a folder dialog parented to the workspace shell.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerFindORFsFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class TimeFindOrfsAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeFindOrfsAction() {
		setText("Find ORFs in fasta files");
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
		// The dialog is constructed fresh on every run and not cached, so each selection opens its
		// own instance.
		DBManagerFindORFsFolderDialog dialog = new DBManagerFindORFsFolderDialog(WorkspaceUtils.getShell());
		dialog.open();
	}
}
