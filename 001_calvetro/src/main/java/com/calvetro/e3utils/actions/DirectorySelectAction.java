package com.calvetro.e3utils.actions;

import com.calvetro.e3utils.PreferenceManager;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;

/**
 * Asks for a folder, stores it as the workspace (preference "workspace") and shows it in the file
 * explorer.
 */
public class DirectorySelectAction extends Action {

	public DirectorySelectAction() {
		setText("Select directory...");
	}

	@Override
	public void run() {
		DirectoryDialog dialog = new DirectoryDialog(WorkspaceUtils.getShell());
		dialog.setText("Select directory");
		dialog.setMessage("Select the folder to show in the file explorer");
		// Starts at the stored workspace, or at the user's home folder when none is stored.
		dialog.setFilterPath(PreferenceManager.getInstance().get("workspace", System.getProperty("user.home")));
		String path = dialog.open();
		// Cancel returns null and leaves the stored workspace unchanged.
		if (path == null) {
			return;
		}

		// Stored before the view is shown, because a newly created explorer reads this preference
		// while building its tree.
		PreferenceManager.getInstance().put("workspace", path);

		try {
			WorkspaceUtils.showView(FileExplorerBasic.ID);
		} catch (PartInitException e) {
			// The failure is only printed. The new workspace is already stored and is used next
			// time the explorer opens.
			System.err.println("Cannot open File explorer");
		}
		// An explorer that was already open still shows the old folder
		IViewPart view = WorkspaceUtils.findView(FileExplorerBasic.ID);
		if (view instanceof FileExplorerBasic) {
			((FileExplorerBasic) view).updateInput();
		}
	}
}
