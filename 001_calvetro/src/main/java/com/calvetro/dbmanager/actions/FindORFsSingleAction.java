/*
 * Workbench action that opens the single-file find-ORFs dialog on the workspace shell. It can be
 * given a file that is handed to the dialog.
 */
package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.dialogs.DBManagerFindORFsSingleDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class FindORFsSingleAction extends Action implements ActionFactory.IWorkbenchAction{
    
    private final String TITLE = "Find ORFs in a sequence file";
    /**
     * Stays null when the no-argument constructor is used, and is passed to the dialog unchanged
     * either way.
     */
    private File fileInput;
    
    public FindORFsSingleAction(File fileInput) {
        this.fileInput = fileInput;
        setText(TITLE);
    }
    
    public FindORFsSingleAction() {
        setText(TITLE);
    }
    
    @Override
    public void dispose() {
        
    }

    /**
     * Creates a new dialog on every run, so no dialog state carries over between runs.
     */
    @Override
    public void run() {
        DBManagerFindORFsSingleDialog dialog = new DBManagerFindORFsSingleDialog(WorkspaceUtils.getShell(), fileInput);
        dialog.open();
        
    }

}
