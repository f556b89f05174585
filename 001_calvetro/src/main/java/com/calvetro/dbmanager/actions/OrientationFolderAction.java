/*
 * Workbench action whose label is TITLE; each run opens the folder orientation dialog on the
 * workspace shell.
 */
package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.dialogs.DBManagerOrientationFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class OrientationFolderAction extends Action implements ActionFactory.IWorkbenchAction{
    
    private final String TITLE = "Change seq orientation in fasta files";
    
    public OrientationFolderAction() {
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
        DBManagerOrientationFolderDialog dialog = new DBManagerOrientationFolderDialog(WorkspaceUtils.getShell());
        dialog.open();
        
    }

}
