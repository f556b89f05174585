/*
 * Creates a new peptide FASTA document: a save dialog supplies the path, and an editor input
 * marked as PROTEIN is opened in a TimeEditor; nothing happens if the dialog is cancelled.
 */
package com.calvetro.time.editor.actions;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler;
import com.calvetro.time.menutoolbar.file.ConvenienceDialogs;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.actions.ActionFactory;

public class TimeEditorNewProtFileAction extends Action implements ActionFactory.IWorkbenchAction {
	
	public TimeEditorNewProtFileAction(){
		super();
		setText("New peptide sequence..."); //$NON-NLS-1$
	}

	public void dispose() {}

	@Override
	public void run() {
		String fileName = "new_peptides";
		// The parent directory is passed as null and no workspace preference is read, so
		// ConvenienceDialogs decides the starting folder.
		FileDialog saveAsFileDialog =  ConvenienceDialogs.saveAsAminoAcidFasta(WorkspaceUtils.getShell(), null, fileName);
        // A null path means the user cancelled, and no input is created.
        String filePath = saveAsFileDialog.open();
        if (filePath != null) {
            try {
                TimeEditorInput editorInput = TimeEditorInput.createNewFastaInput(filePath);
                // PROTEIN is set before opening, so the editor receives the input with its record
                // type already fixed.
                editorInput.setType(FASTAFileHandler.FastaRecordType.PROTEIN);
                TimeEditor editor =  (TimeEditor) WorkspaceUtils.openEditor(editorInput, "com.calvetro.gydbpro.editors.TimeEditor");
            } catch (IOException e1) {
                // Errors are only printed as stack traces; no dialog is shown.
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

	}
}
