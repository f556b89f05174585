/*
 * Menu action that, when run, opens the sequences join folder dialog on the workbench shell and
 * does not read the dialog's result.
 */
package com.calvetro.dbeditor.actions.management;

import com.calvetro.dbmanager.dialogs.DBManagerSequencesJoinFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class ManagementJoinSeqsAction extends Action implements ActionFactory.IWorkbenchAction{

	public ManagementJoinSeqsAction() {
		setText("Filter sequences in fasta files");
	}
	
	@Override
	public void dispose() {
	}

	@Override
	public void run() {

		DBManagerSequencesJoinFolderDialog dialog = new DBManagerSequencesJoinFolderDialog(WorkspaceUtils.getShell());
		dialog.open();
	}
	
}
