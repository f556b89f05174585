/*
 * Brings forward the first sequence editor when getEditorReference returns references for its id.
 * Only when it returns null does TimeEditorOpenAction run, so a file is chosen just in that case.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.time.editor.actions.TimeEditorOpenAction;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.actions.ActionFactory;

public class TimeOpenFileAction extends Action implements ActionFactory.IWorkbenchAction
{	
	public TimeOpenFileAction()
	{
		setText("Open file...");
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
