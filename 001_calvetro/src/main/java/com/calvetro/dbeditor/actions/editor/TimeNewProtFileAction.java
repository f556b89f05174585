/*
 * Action labelled for a new peptide sequence. If getEditorReference returns an array for the
 * sequence editor id, the first editor is brought forward and no file is created; otherwise the
 * work goes to TimeEditorNewProtFileAction.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.time.editor.actions.TimeEditorNewProtFileAction;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.actions.ActionFactory;

public class TimeNewProtFileAction extends Action implements ActionFactory.IWorkbenchAction
{	
	public TimeNewProtFileAction()
	{
		setText("New peptide sequence...");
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
			new TimeEditorNewProtFileAction().run();
		}
	}
}
