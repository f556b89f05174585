/*
 * A workbench menu action for removing or masking sequences: the constructor sets its label, run
 * opens a folder dialog on the workspace shell, and dispose has nothing to release.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbmanager.dialogs.DBManagerCurationMaskRepeatsDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class CurationMaskPercentageAction extends Action implements ActionFactory.IWorkbenchAction {

	public CurationMaskPercentageAction() {
		setText("Remove/mask sequences");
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
		// A new dialog is constructed on each run instead of being cached, so repeated selections
		// never reuse an earlier dialog object.
		DBManagerCurationMaskRepeatsDialog dialog = new DBManagerCurationMaskRepeatsDialog(WorkspaceUtils.getShell());
		dialog.open();
	}
}
