/*
 * Workbench action that opens the single-file orientation dialog on the workspace shell. It can be
 * given a file that is handed to the dialog.
 */
package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.dialogs.DBManagerOrientationSingleDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class OrientationSingleAction extends Action implements ActionFactory.IWorkbenchAction{
    
    private final String TITLE = "Change orientation in a sequence file";
    /**
     * Stays null when the no-argument constructor is used, and is passed to the dialog unchanged
     * either way.
     */
    private File fileInput;
    
    public OrientationSingleAction(File fileInput) {
        this.fileInput = fileInput;
        setText(TITLE);
    }
    
    public OrientationSingleAction() {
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
        DBManagerOrientationSingleDialog dialog = new DBManagerOrientationSingleDialog(WorkspaceUtils.getShell(), fileInput);
        dialog.open();
        
    }

}
