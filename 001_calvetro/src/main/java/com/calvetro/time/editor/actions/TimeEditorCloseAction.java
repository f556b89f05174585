/*
 * Closes whichever editor is active when the action runs, and reports any exception from the close
 * call in an error dialog.
 */
package com.calvetro.time.editor.actions;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.utils.DialogsHelper;

import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;

public class TimeEditorCloseAction extends Action implements ActionFactory.IWorkbenchAction {
	/**
	 * The id of this action.
	 */
	private static final String ID = "com.calvetro.time.editor.actions.TimeEditorCloseAction"; //$NON-NLS-1$
	
	public TimeEditorCloseAction(){
		super();
		setId(ID);
		setText("Close"); //$NON-NLS-1$
	}

	public void dispose() {}

	@Override
	public void run() {
		// The editor is looked up on each run rather than stored, so each invocation targets the
		// editor that currently has focus.
		IEditorPart editor = WorkspaceUtils.getActiveEditor();
		try {
			// Any exception from closing is wrapped in a MultiStatus so the error dialog can show
			// its details.
			WorkspaceUtils.closeEditor(editor, true);
		} catch (Exception e) {
			MultiStatus status = DialogsHelper.createMultiStatus(
					e.getLocalizedMessage(), e,
					"com.calvetro.dbeditor");
			ErrorDialog.openError(WorkspaceUtils.getShell(), "Save File",
					"Error saving file : ", status);
		}
	}
}
