/*
 * A menu action that opens the file explorer view, or brings it to the front when it is already
 * open.
 */
package com.calvetro.e3utils.actions;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;

/**
 * Shows the file explorer view.
 */
public class DirectoryShowAction extends Action {

	public DirectoryShowAction() {
		setText("Show directory");
	}

	@Override
	public void run() {
		try {
			WorkspaceUtils.showView(FileExplorerBasic.ID);
		} catch (PartInitException e) {
			// Open failures are only printed to standard error; no dialog is shown.
			System.err.println("Cannot open File explorer");
		}
	}
}
