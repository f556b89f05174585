/*
 * Opens the first file selected in a file explorer view through that explorer's system-editor
 * call, and shows a warning when nothing is selected. The explorer comes only from the
 * one-argument constructor, and failures while opening are printed rather than shown.
 */
package com.calvetro.dbeditor.actions.fileExplorer;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class SequenceEditorOpenAction extends Action implements ActionFactory.IWorkbenchAction {

	/**
	 * Both constructors assign this same identifier to the action.
	 */
	private static final String ID = "com.calvetro.gydbpro.actions.SequenceEditorOpenAction";

	private FileExplorerBasic fileExplorer;

	public SequenceEditorOpenAction(FileExplorerBasic fileExplorer) {
		setId(ID);
		setText("Open in SeqEditor");
		this.fileExplorer = fileExplorer;
	}

	/**
	 * Leaves fileExplorer null, so an action built this way returns from run without doing
	 * anything.
	 */
	public SequenceEditorOpenAction() {
		setId(ID);
		setText("Open in SeqEditor");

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

		// Guard for the no-argument constructor, which never assigns fileExplorer.
		if (fileExplorer == null)
			return;

		File fastaFile = null;
		File[] selectedFiles = fileExplorer.getSelectedFiles();

		// Both a null and an empty selection fall to the warning branch; with several files
		// selected, only index 0 is opened.
		if (selectedFiles != null && selectedFiles.length != 0) {
			fastaFile = selectedFiles[0];

			try {

				fileExplorer.openSystemEditor(fastaFile);

			} catch (PartInitException | InvocationTargetException | IllegalArgumentException | IOException
					| InterruptedException e) {
				// Open failures only reach the stack trace, so the user sees no dialog when
				// opening fails.
				e.printStackTrace();
			}

		} else {
			// The warning is parented to the explorer's own site shell rather than the workspace
			// shell.
			MessageDialog.openWarning(fileExplorer.getSite().getShell(), "Open Fasta File", "No fasta file selected");
		}

	}
}
