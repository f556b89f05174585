/*
 * A menu action that closes the file explorer view, found by its current ID, when run.
 */
package com.calvetro.e3utils.actions;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import org.eclipse.jface.action.Action;

/**
 * Hides the file explorer view.
 */
public class DirectoryHideAction extends Action {

	public DirectoryHideAction() {
		setText("Hide directory");
	}

	@Override
	public void run() {
		// Does nothing when no page exists or the explorer is not open.
		WorkspaceUtils.hideView(FileExplorerBasic.ID);
	}
}
