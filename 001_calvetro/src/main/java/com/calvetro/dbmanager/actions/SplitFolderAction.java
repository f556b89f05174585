/*
 * Workbench action whose label is TITLE; each run opens the split dialog on the workspace shell,
 * built from the shell alone.
 */
package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.dialogs.DBManagerSplitDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class SplitFolderAction extends Action  implements ActionFactory.IWorkbenchAction {
    
    private final String TITLE = "Split sequences";
    private File fileInput;
    
    public SplitFolderAction(File fileInput) {
        this.fileInput = fileInput;
        setText(TITLE);
    }
    
    public SplitFolderAction() {
        setText(TITLE);
    }
    
    /**
     * Nothing is kept between runs, so there is nothing to release.
     */
    @Override
    public void dispose() {
        
    }
    
    /**
     * Creates a new dialog on every run, so no dialog state carries over between runs.
     */
    @Override
    public void run() {
        DBManagerSplitDialog dialog = new DBManagerSplitDialog(WorkspaceUtils.getShell());
        dialog.open();
    }

}
