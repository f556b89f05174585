package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.time.menutoolbar.file.FileNewNucleotideSequenceAction;
import com.calvetro.utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Opens the sequence editor and starts a new nucleotide sequence in it.
 */
public class TimeNewNucFileAction extends Action implements ActionFactory.IWorkbenchAction
{	
	public TimeNewNucFileAction()
	{
		setText("New nucleotide sequence...");
	}
	
	@Override
	public void dispose() 
	{

	}

	@Override
	public void run()
	{
		IEditorReference [] editorReferences = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.TimeEditor");
		
		// When the editor is already open it is only activated, and no new sequence is started.
		if(editorReferences != null){
			WorkspaceUtils.activateEditor(editorReferences[0]);			
		}else{			
			TimeEditorInput editorInput = new TimeEditorInput();
			
			try {
				// The cast assumes the editor id resolves to a TimeEditor.
				TimeEditor timeEditor = (TimeEditor)WorkspaceUtils.openEditor(editorInput, "com.calvetro.gydbpro.editors.TimeEditor");
				
				System.out.println("Llega aquí");
				
				// The new-sequence action needs the composite of the editor just opened.
				new FileNewNucleotideSequenceAction(timeEditor.getTimeComposite()).run();
				
		
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		}
	}
}
