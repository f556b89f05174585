package com.calvetro.dbeditor.actions.editor;

import com.calvetro.time.editor.actions.TimeEditorOpenAction;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Brings the sequence editor forward; when none exists, asks for a file and opens it in a new one.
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
			new TimeEditorOpenAction().run();
		}
	}
}
