/*
 * Menu action that brings up the files-and-folders editor with all of its tabs. It reuses an open
 * instance when one is found, or otherwise opens a new one over an empty file list.
 */
package com.calvetro.dbeditor.actions.management;

import com.calvetro.dbeditor.editors.ManagementFilesEditor;
import com.calvetro.dbeditor.editors.ManagementFilesEditorInput;
import com.calvetro.e3utils.WorkspaceUtils;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class ManagementFilesAction extends Action implements ActionFactory.IWorkbenchAction {
	public ManagementFilesAction() {
		setText("Files and folders");
	}
	
	@Override
	public void dispose() {

	}

	@Override
	public void run() {
		IEditorReference[] editorReferences = WorkspaceUtils.getEditorReference(ManagementFilesEditor.ID);
		// A non-null result is taken to hold at least one reference. Only the first one is
		// activated, and its tab strip is left as it is.
		if (editorReferences != null) {
			WorkspaceUtils.activateEditor(editorReferences[0]);
		} else {
			ManagementFilesEditorInput input = new ManagementFilesEditorInput(new File[] {});
			try {
				ManagementFilesEditor ref = (ManagementFilesEditor)WorkspaceUtils.openEditor(input, ManagementFilesEditor.ID);
				ref.ShowAll();
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}
}
