/*
 * Creates a new nucleotide FASTA document. The user picks a save location in a dialog that starts
 * at the workspace preference, then a new editor input marked as DNA is opened in a TimeEditor;
 * cancelling the dialog does nothing.
 */
package com.calvetro.time.editor.actions;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.e3utils.PreferenceManager;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler;
import com.calvetro.time.menutoolbar.file.ConvenienceDialogs;
import com.calvetro.utils.Constants;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.actions.ActionFactory;

public class TimeEditorNewNucFileAction extends Action implements ActionFactory.IWorkbenchAction {
	public TimeEditorNewNucFileAction(){
		super();
		setText("New nucleotide sequence..."); //$NON-NLS-1$
	}

	public void dispose() {}

	@Override
	public void run() {
		// When no workspace preference is set, the value is an empty string and the dialog's start
		// folder becomes a File with an empty path.
		String parentDir = PreferenceManager.getInstance().get(Constants.PREFERENCES_WORKSPACE, ""); //$NON-NLS-1$
		String fileName = "new_nucleotides"; //$NON-NLS-1$
		FileDialog saveAsFileDialog =  ConvenienceDialogs.saveAsNucleicAcidFasta(WorkspaceUtils.getShell(), new File(parentDir), fileName);
        // open() blocks until the user confirms or cancels, and returns null on cancel.
        String filePath = saveAsFileDialog.open();
        if (filePath != null) {
            try {
                TimeEditorInput editorInput = TimeEditorInput.createNewFastaInput(filePath);
                // The record type is set before the editor is opened, so the editor receives the
                // input already marked as DNA.
                editorInput.setType(FASTAFileHandler.FastaRecordType.DNA);
                // Failures from creating the input or opening the editor are only printed as stack
                // traces, and the user sees no dialog.
                TimeEditor editor =  (TimeEditor) WorkspaceUtils.openEditor(editorInput, "com.calvetro.gydbpro.editors.TimeEditor");
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
}
