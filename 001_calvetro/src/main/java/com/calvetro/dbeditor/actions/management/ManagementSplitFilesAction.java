/*
 * Menu action that shows the split tab of the files-and-folders editor. It activates and reuses
 * the first open instance, or else opens a new one over an empty file list, and then selects the
 * split tab in it.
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

public class ManagementSplitFilesAction extends Action implements ActionFactory.IWorkbenchAction {

	public ManagementSplitFilesAction() {
		setText("Split Sequences");
	}

	@Override
	public void dispose() {

	}

	@Override
	public void run() {
		IEditorReference[] editorReferences = WorkspaceUtils.getEditorReference(ManagementFilesEditor.ID);
		if (editorReferences != null) {
			WorkspaceUtils.activateEditor(editorReferences[0]);
			// Passing true restores the editor part if needed, so the cast object can take the tab
			// selection.
			ManagementFilesEditor ref = (ManagementFilesEditor) editorReferences[0].getEditor(true);
			ref.ShowSplitFilesTab();
		} else {
			ManagementFilesEditorInput input = new ManagementFilesEditorInput(new File[] {});
			try {
				ManagementFilesEditor ref = (ManagementFilesEditor) WorkspaceUtils.openEditor(input, ManagementFilesEditor.ID);
				ref.ShowSplitFilesTab();
			} catch (PartInitException e) {
				// If opening fails, the trace is printed and no tab is selected.
				e.printStackTrace();
			}
		}
	}
}
