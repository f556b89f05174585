/*
 * Workbench action whose label is TITLE; each run opens the test dialog on the workspace shell.
 */
package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.dialogs.DBManagerTestDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class TestAction extends Action  implements ActionFactory.IWorkbenchAction {
	
	private final String TITLE = "Test action";
	
	public TestAction() {
		setText(TITLE);
	}
	
	/**
	 * Nothing is kept between runs, so there is nothing to release.
	 */
	@Override
	public void dispose() {
		
	}

	@Override
	public void run() {
		DBManagerTestDialog dialog = new DBManagerTestDialog(WorkspaceUtils.getShell());
		dialog.open();
	}

}
