/*
 * A workbench menu action that infers sequence sizes in fasta files: the constructor sets its
 * label, run opens a folder dialog on the workspace shell, and dispose releases nothing.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerInferSizesFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class TimeInferSequenceSizesAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeInferSequenceSizesAction() {
		setText("Infer sequence sizes in fasta files");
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

		// A new dialog is built on each run rather than reused, so no dialog object is kept by
		// this action between invocations.
		DBManagerInferSizesFolderDialog dialog = new DBManagerInferSizesFolderDialog(WorkspaceUtils.getShell());
		dialog.open();
	}
}
