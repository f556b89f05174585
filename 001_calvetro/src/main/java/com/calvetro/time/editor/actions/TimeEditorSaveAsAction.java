/*
 * Lets the user pick an existing FASTA file with an open-style dialog and shows it in a
 * TimeEditor. If a TimeEditor already shows that exact path, that editor is activated; otherwise
 * the file is loaded under a cancellable progress dialog and a new editor is opened. Unlike
 * TimeEditorOpenAction, load errors are reported on the UI thread after the dialog returns, not
 * from inside the worker.
 */
package com.calvetro.time.editor.actions;

import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.utils.DialogsHelper;
import com.calvetro.e3utils.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class TimeEditorSaveAsAction extends Action implements ActionFactory.IWorkbenchAction {
	/**
	 * The id of this action.
	 */
	private static final String ID = "com.calvetro.time.editor.actions.TimeEditorSaveAsAction"; //$NON-NLS-1$
	
	/**
	 * No constructor assigns this field, so it stays null and run always shows the file dialog.
	 */
	private String selectedPathStr = null;
	
	public TimeEditorSaveAsAction(){
		super();
		setId(ID);
		setText("Save As..."); //$NON-NLS-1$
	}

	public void dispose() {}

	@Override
	public void run() {
		String path = null;
		if ( selectedPathStr == null ) {
		
			// SWT.OPEN gives the same open-style dialog that TimeEditorOpenAction uses.
			FileDialog dialog = new FileDialog(WorkspaceUtils.getShell(), SWT.OPEN);

			dialog.setText("Select Fasta file");

			// The user's home directory is the default when the preference is missing.
			String workspace = PreferenceManager.getInstance().get( "workspace",
							System.getProperty("user.home"));

			if (workspace != null && !workspace.isEmpty()) {
				dialog.setFilterPath(workspace);
			}
			
			path = dialog.open();
		}else {
			path = selectedPathStr;
		}
		if (path != null) {
			// Activate an already open editor for the same file instead of opening it twice
			IEditorReference[] editorReferences = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.TimeEditor");
			if (editorReferences != null) {
				for (int i = 0; i < editorReferences.length; i++) {
					try {
						IEditorInput input = editorReferences[i]
								.getEditorInput();
						if (!(input instanceof TimeEditorInput))
							continue;
						String openFileName = ((TimeEditorInput) input)
								.getName();
						// The substring test on the name only narrows the candidates; the exact
						// path equality below decides which editor is activated.
						if (path.contains(openFileName)) {
							// Inputs that have no backing file are skipped before getPath is
							// called on them.
							if (((TimeEditorInput) input).getSequenceFile() == null)
								continue;
							if (((TimeEditorInput) input).getSequenceFile()
									.getPath().equals(path)) {
								WorkspaceUtils
										.activateEditor(editorReferences[i]);
								// Returning keeps the already open file from being loaded into a
								// second editor.
								return;
							}
						}
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			}

			// Built only when no open editor matched the path.
			final TimeEditorInput input = new TimeEditorInput(new File(path));

			try {
				// The load runs on a separate thread, with the Cancel button enabled.
				new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(true,
						true, new IRunnableWithProgress() {

							public void run(IProgressMonitor monitor)
									throws InvocationTargetException,
									InterruptedException {

								try {
									input.loadInputFile(monitor);
								} catch (IOException e) {
									// Wrapping the IOException carries it out of the dialog's run
									// to the catch below, where the error dialog is opened and
									// openEditor is skipped.
									throw new InvocationTargetException(e);
								} catch (OperationCanceledException e) {
									throw new InterruptedException(
											"Operation Canceled by the user");
								}
							}
						});
				
				try {
				
					// Reached only when loading finished without an exception.
					WorkspaceUtils.openEditor(input, "com.calvetro.gydbpro.editors.TimeEditor");
					
				} catch (PartInitException e) {
					e.printStackTrace();
				} 
				
			} catch (InvocationTargetException e) {
				// The error is shown here on the UI thread, after the progress dialog has closed.
				MultiStatus status = DialogsHelper.createMultiStatus(
						e.getLocalizedMessage(), e, "com.calvetro.dbeditor");
				ErrorDialog.openError(WorkspaceUtils.getShell(),
						"Opening Fasta Files",
						"Error loading sequences : ", status);
			} catch (InterruptedException e) {
				// When the load is cancelled, no editor is opened and only the trace is printed.
				e.printStackTrace();
			}
		}
	}
}
