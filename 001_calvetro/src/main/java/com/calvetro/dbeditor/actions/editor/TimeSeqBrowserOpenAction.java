/*
 * Shown as "Open new". When getEditorReference returns references for the sequence editor id, the
 * first one is activated instead of a new editor being opened; only a null result runs
 * TimeEditorOpenAction.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.time.editor.actions.TimeEditorOpenAction;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.actions.ActionFactory;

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
		
		if(editorReferences != null){
			WorkspaceUtils.activateEditor(editorReferences[0]);			
		}else{			
			new TimeEditorOpenAction().run();
		}
	}
}
