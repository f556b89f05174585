/*
 * A workbench menu action for finding motifs in fasta files: the constructor sets its label, run
 * opens a folder dialog on the workspace shell, and dispose releases nothing.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerFindMotifFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class TimeFindMotifsAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeFindMotifsAction() {
		setText("Find motifs in fasta files");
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
		// Each run builds a new dialog instead of keeping one in a field, so no dialog object
		// outlives a single invocation.
		DBManagerFindMotifFolderDialog dialog = new DBManagerFindMotifFolderDialog(WorkspaceUtils.getShell());
		dialog.open();
	}
}
