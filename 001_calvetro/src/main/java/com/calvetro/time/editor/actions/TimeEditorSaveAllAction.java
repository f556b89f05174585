/*
 * Saves each open TimeEditor in turn, each in its own cancellable progress dialog that runs doSave
 * on a worker thread. A failure shows an error dialog for that editor, and a cancel prints a
 * trace; in both cases the loop goes on to the next editor.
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
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.actions.ActionFactory;

public class TimeEditorSaveAllAction extends Action implements ActionFactory.IWorkbenchAction {
	/**
	 * The id of this action.
	 */
	private static final String ID = "com.calvetro.time.editor.actions.TimeEditorSaveAction"; //$NON-NLS-1$
	
	public TimeEditorSaveAllAction(){
		super();
		setId(ID);
		setText("Save All"); //$NON-NLS-1$
	}

	public void dispose() {}

	@Override
	public void run() {
		IEditorReference[] editors = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.TimeEditor");
		for (int i = 0; i < editors.length; i++) {
			// getEditor(false) does not restore the editor, so an editor that was never restored
			// yields null.
			final IEditorPart editor = editors[i].getEditor(false);
			try {
				// A new progress dialog is created for each editor, so each save shows its own
				// progress and can be cancelled separately.
				new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(true,
						true, new IRunnableWithProgress() {

							public void run(IProgressMonitor monitor)
									throws InvocationTargetException,
									InterruptedException {
								try {
									editor.doSave(monitor);
								} catch (OperationCanceledException e) {
									// Cancelling only stops the current editor's save; the
									// exception is caught inside the loop.
									throw new InterruptedException(
											"Operation Canceled by the user");
								} catch (Exception e) {
									throw new InvocationTargetException(e);
								}
							}
						});
			} catch (InvocationTargetException e) {
				// Unlike the single-save action, no stack trace is printed before the dialog.
				MultiStatus status = DialogsHelper.createMultiStatus(
						e.getLocalizedMessage(), e, "com.calvetro.dbeditor");
				ErrorDialog.openError(WorkspaceUtils.getShell(), "Save File",
						"Error saving file : ", status);

			} catch (InterruptedException e) {
				// After a cancel, the loop moves on to the next editor rather than stopping.
				e.printStackTrace();
			}
		}
	}
}
