/*
 * Saves the active editor by calling its doSave on a worker thread under a cancellable progress
 * dialog. Errors reach the UI thread as InvocationTargetException and are shown in an error
 * dialog, while cancellation is only printed.
 */
package com.calvetro.time.editor.actions;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.utils.DialogsHelper;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionFactory;

public class TimeEditorSaveAction extends Action implements ActionFactory.IWorkbenchAction {
	/**
	 * The id of this action.
	 */
	private static final String ID = "com.calvetro.time.editor.actions.TimeEditorSaveAction"; //$NON-NLS-1$
	
	public TimeEditorSaveAction(){
		super();
		setId(ID);
		setText("Save"); //$NON-NLS-1$
	}

	public void dispose() {}

	@Override
	public void run() {
		// Declared final so the anonymous runnable can capture it.
		final IEditorPart editor = WorkspaceUtils.getActiveEditor();
		try {
			new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(true, true,
					new IRunnableWithProgress() {

						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							try {
								// The progress dialog's monitor is passed to doSave, so the editor
								// can report progress and see cancellation requests.
								editor.doSave(monitor);
							} catch (OperationCanceledException e) {
								// Mapping cancellation to InterruptedException lets the dialog end
								// as cancelled; no error dialog follows.
								throw new InterruptedException(
										"Operation Canceled by the user");
							} catch (Exception e) {
								// Other failures are wrapped so they come out of the dialog's run
								// on the UI thread, where the error dialog below can be opened.
								throw new InvocationTargetException(e);
							}
						}
					});
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			MultiStatus status = DialogsHelper.createMultiStatus(
					e.getLocalizedMessage(), e, "com.calvetro.dbeditor");
			ErrorDialog.openError(WorkspaceUtils.getShell(), "Save File",
					"Error saving file : ", status);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
