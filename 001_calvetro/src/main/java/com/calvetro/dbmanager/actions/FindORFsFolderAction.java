/*
 * Workbench action whose label is TITLE; each run opens the find-ORFs-in-a-folder dialog on the
 * workspace shell.
 */
package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.dialogs.DBManagerFindORFsFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class FindORFsFolderAction extends Action implements ActionFactory.IWorkbenchAction{
    
    private final String TITLE = "Find ORFs in a folder";
    
    public FindORFsFolderAction() {
        setText(TITLE);
    }
    
    /**
     * Nothing is kept between runs, so there is nothing to release.
     */
    @Override
    public void dispose() {
        
    }

    @Override
    public void run() {
        DBManagerFindORFsFolderDialog dialog = new DBManagerFindORFsFolderDialog(WorkspaceUtils.getShell());
        dialog.open();       
    }

}
