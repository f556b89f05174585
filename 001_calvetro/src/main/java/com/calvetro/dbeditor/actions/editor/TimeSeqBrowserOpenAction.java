package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Opens the sequence editor, reusing an open one when present.
 */
public class TimeSeqBrowserOpenAction extends Action implements ActionFactory.IWorkbenchAction
{	
	public TimeSeqBrowserOpenAction()
	{
		setText("Open new");		
	}
	
	@Override
	public void dispose() 
	{

	}

	@Override
	public void run()
	{
		IEditorReference [] editorReferences = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.TimeEditor");
		
		// Only the first reference is activated when several editors match.
		if(editorReferences != null){
			WorkspaceUtils.activateEditor(editorReferences[0]);			
		}else{			
			TimeEditorInput editorInput = new TimeEditorInput();
			
			try {
				// The returned editor is not used further.
				TimeEditor editor = (TimeEditor)WorkspaceUtils.openEditor(editorInput, "com.calvetro.gydbpro.editors.TimeEditor");
				
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}
}
