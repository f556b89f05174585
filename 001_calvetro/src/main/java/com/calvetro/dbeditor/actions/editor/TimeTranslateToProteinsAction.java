/*
 * A workbench menu action that translates nucleotide sequences in fasta files to proteins: the
 * constructor sets its label, run opens a folder dialog on the workspace shell, and dispose
 * releases nothing.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerTranslateToProteinsFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class TimeTranslateToProteinsAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeTranslateToProteinsAction() {
		setText("Translate nucleotide sequences in fasta files");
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
		// A fresh dialog is constructed on every run instead of being cached, so no dialog object
		// carries over between selections.
		DBManagerTranslateToProteinsFolderDialog dialog = new DBManagerTranslateToProteinsFolderDialog(
				WorkspaceUtils.getShell());
		dialog.open();
	}
}
