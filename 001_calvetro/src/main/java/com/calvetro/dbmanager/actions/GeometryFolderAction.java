/*
 * Workbench action whose label is TITLE; each run opens the geometry dialog for a folder on the
 * workspace shell.
 */
package com.calvetro.dbmanager.actions;

import com.calvetro.dbmanager.dialogs.DBManagerGeometryFolderDialog;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class GeometryFolderAction extends Action implements ActionFactory.IWorkbenchAction {
    
    private final String TITLE = "Change seq geometry in fasta file";

    public GeometryFolderAction() {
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
        DBManagerGeometryFolderDialog dialog = new DBManagerGeometryFolderDialog(WorkspaceUtils.getShell());
        dialog.open();
    }

}
