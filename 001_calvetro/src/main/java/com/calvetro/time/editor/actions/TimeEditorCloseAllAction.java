/*
 * Closes each editor opened under the TimeEditor id, one after another, reporting each failure in
 * its own error dialog and then continuing with the rest.
 */
package com.calvetro.time.editor.actions;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.utils.DialogsHelper;

import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.actions.ActionFactory;

public class TimeEditorCloseAllAction extends Action implements ActionFactory.IWorkbenchAction {
	/**
	 * The id of this action.
	 */
	private static final String ID = "com.calvetro.time.editor.actions.TimeEditorCloseAllAction"; //$NON-NLS-1$
	
	public TimeEditorCloseAllAction(){
		super();
		setId(ID);
		setText("Close All"); //$NON-NLS-1$
	}

	public void dispose() {}

	@Override
	public void run() {
		// Only editors registered under this id are returned, so editors of other kinds stay open.
		IEditorReference[] editors = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.TimeEditor");
		for (int i = 0; i < editors.length; i++) {
			// getEditor(false) does not restore an editor, so a reference whose editor was never
			// restored yields null here.
			IEditorPart editor = editors[i].getEditor(false);
			// The try sits inside the loop, so one failing close does not keep the remaining
			// editors from being closed.
			try {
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
}
