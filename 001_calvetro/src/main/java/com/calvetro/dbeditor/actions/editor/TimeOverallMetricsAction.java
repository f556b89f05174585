/*
 * A workbench menu action for overall metrics in nucleotide fasta files; the constructor sets its
 * label and run opens a folder dialog parented to the workspace shell.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerOverallMetricsFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class TimeOverallMetricsAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeOverallMetricsAction() {
		setText("Overall metrics in nucleotide fasta files");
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

		// The dialog is created per invocation and never stored in a field, so every menu
		// selection gets its own dialog instance.
		DBManagerOverallMetricsFolderDialog dialog = new DBManagerOverallMetricsFolderDialog(WorkspaceUtils.getShell());
		dialog.open();
	}
}
