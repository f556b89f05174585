package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.time.menutoolbar.file.FileOpenFastaFileAction;
import com.calvetro.utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Opens the sequence editor and then asks for a FASTA file to load into it.
 */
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
		
		// If an editor is already open it is only brought forward and no file prompt appears.
		if(editorReferences != null){
			WorkspaceUtils.activateEditor(editorReferences[0]);			
		}else{			
			TimeEditorInput editorInput = new TimeEditorInput();
			
			try {
				TimeEditor timeEditor = (TimeEditor)WorkspaceUtils.openEditor(editorInput, "com.calvetro.gydbpro.editors.TimeEditor");
				
				// The open-file action works on the composite of the newly opened editor.
				new FileOpenFastaFileAction(timeEditor.getTimeComposite()).run();
				
		
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}
}
