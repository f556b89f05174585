/*
 * Opens a sequence file in the sequence editor, taking the path either from the constructor or
 * from a file dialog that starts in the workspace folder named in the preferences. Once the editor
 * is open, a modal progress dialog runs an indeterminate task on the UI thread that ends at once.
 * Failures to open or load the file are reported in error dialogs.
 */
package com.calvetro.dbeditor.actions.editor;

import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.e3utils.PreferenceManager;
import com.calvetro.e3utils.WorkspaceUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class FastaEditorOpenAction extends Action implements ActionFactory.IWorkbenchAction {
	private final static String ID = "com.calvetro.gydbpro.actions.editor.FastaEditorOpenAction";

	/**
	 * Path given at construction; while it is null, run asks for a file with a dialog instead.
	 */
	private String selectedPath = null;

	public FastaEditorOpenAction(){
		setId(ID);
		setText("Multi-Fasta Manager");
	}

	public FastaEditorOpenAction(String selectedPath){
		this.selectedPath = selectedPath;
	}

	public void dispose() { }

	public void run() {
		String path = null;

		if(selectedPath == null){
			FileDialog dialog = new FileDialog(WorkspaceUtils.getShell(), SWT.OPEN);
			dialog.setText("Select sequence database");

			// The preference lookup falls back to the user.home system property, and the filter
			// path is set only when the result is non-empty.
			String workspace = PreferenceManager.getInstance().get("workspace", System.getProperty("user.home"));
			if (workspace != null && !workspace.isEmpty()){
				dialog.setFilterPath(workspace);
			}

			path = dialog.open();
		}else{
			path = selectedPath;
		}

		// A null path means the dialog was cancelled, so nothing is opened.
		if (path != null) {
			TimeEditorInput input = new TimeEditorInput(new File(path));

			try {
				WorkspaceUtils.openEditor(input, "com.calvetro.gydbpro.editors.TimeEditor");

				try{
					// The two false arguments run the task on the UI thread with no cancel button;
					// a work total of -1 is IProgressMonitor.UNKNOWN, which shows an indeterminate
					// bar.
					new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(false, false, new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
							monitor.beginTask("Loading sequences", -1);
							monitor.done();
						}
					});
				}catch(InvocationTargetException e){
					MessageDialog.openError(WorkspaceUtils.getShell(), "Load sequences", "Error loading sequences: " + e.getMessage());
				} catch (InterruptedException e) {
					// Not thrown
				}
			} catch (PartInitException e) {
				MessageDialog.openError(WorkspaceUtils.getShell(), "DBManager", e.getMessage());
			}
		}
	}
}
