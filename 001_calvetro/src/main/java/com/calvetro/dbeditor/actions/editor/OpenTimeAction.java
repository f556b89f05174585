package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Brings the sequence editor forward, opening an empty one when none exists.
 */
public class OpenTimeAction extends Action implements ActionFactory.IWorkbenchAction
{	
	public OpenTimeAction()
	{
		setText("Sequence Editor");
	}
	
	@Override
	public void dispose() 
	{

	}

	@Override
	public void run()
	{
		// A null result means no such editor is open; a non-null array is taken to hold at least
		// one reference.
		IEditorReference [] editorReferences = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.TimeEditor");
		
		if(editorReferences != null){
			// Only the first matching editor is activated.
			WorkspaceUtils.activateEditor(editorReferences[0]);			
		}else{			
			// The no-argument input opens the editor with no file loaded.
			TimeEditorInput editorInput = new TimeEditorInput();
			
			try {
				WorkspaceUtils.openEditor(editorInput, "com.calvetro.gydbpro.editors.TimeEditor");
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}
}
