/*
 * Opens a FASTA file in a TimeEditor, taking the path from the constructor argument or, when none
 * was given, from a file dialog. If a TimeEditor already shows that exact file, that editor is
 * activated instead. Otherwise the file is loaded into a new TimeEditorInput on a worker thread
 * under a cancellable progress dialog, and the editor opens only if loading succeeds. Load errors
 * are shown to the user from inside the worker and then rethrown to stop the open.
 */
package com.calvetro.time.editor.actions;

import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.utils.DialogsHelper;
import com.calvetro.e3utils.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class TimeEditorOpenAction extends Action implements ActionFactory.IWorkbenchAction {
	/**
	 * The id of this action.
	 */
	private static final String ID = "com.calvetro.time.editor.actions.TimeEditorOpenAction"; //$NON-NLS-1$
	
	/**
	 * Set only by the path constructor; while it is null, run asks the user for a file.
	 */
	private String selectedPathStr = null;
	
	public TimeEditorOpenAction(){
		super();
		setId(ID);
		setText("Open file..."); //$NON-NLS-1$
	}
	
	/**
	 * This constructor calls neither setId nor setText, so the action has neither the id nor the
	 * label that the no-argument constructor sets.
	 */
	public TimeEditorOpenAction(String selectedPath){
		selectedPathStr = selectedPath;
	}

	public void dispose() {}

	@Override
	public void run() {
		String path = null;
		if(selectedPathStr == null) {
			FileDialog dialog = new FileDialog(WorkspaceUtils.getShell(),
					SWT.OPEN);

			dialog.setText("Select Fasta file");

			// The user's home directory is the default when the preference is absent; the empty
			// check below still covers a preference stored as an empty string.
			String workspace = PreferenceManager.getInstance().get(
					"workspace", System.getProperty("user.home"));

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
			// A null result is treated as there being no open editors.
			if (editorReferences != null) {
				for (int i = 0; i < editorReferences.length; i++) {
					try {
						IEditorInput input = editorReferences[i]
								.getEditorInput();
						if (!(input instanceof TimeEditorInput))
							continue;
						String openFileName = ((TimeEditorInput) input)
								.getName();
						// The name check is only a substring filter; the exact path comparison
						// below decides the match. For example, name "a.fasta" passes for path
						// "/x/a.fasta", but the editor is activated only if its file path equals
						// "/x/a.fasta".
						if (path.contains(openFileName)) {
							// Inputs that have no backing file are skipped, because getPath cannot
							// be called on them.
							if (((TimeEditorInput) input).getSequenceFile() == null)
								continue;
							if (((TimeEditorInput) input).getSequenceFile()
									.getPath().equals(path)) {
								WorkspaceUtils
										.activateEditor(editorReferences[i]);
								// Returning here keeps the file from being loaded a second time.
								return;
							}
						}
					} catch (PartInitException e) {
						// A reference whose input cannot be obtained is skipped, and the search
						// continues.
						e.printStackTrace();
					}
				}
			}

			final TimeEditorInput input = new TimeEditorInput(new File(path));

			try {
				// The first true runs the load on a separate thread, and the second enables the
				// dialog's Cancel button.
				new ProgressMonitorDialog(WorkspaceUtils.getShell()).run(true,
						true, new IRunnableWithProgress() {

							public void run(IProgressMonitor monitor)
									throws InvocationTargetException,
									InterruptedException {

								try {
									input.loadInputFile(monitor);
								} catch (OperationCanceledException e) {
									// Cancellation is turned into InterruptedException, which ends
									// the dialog run and is only printed below.
									throw new InterruptedException(
											"Operation Canceled by the user");
								} catch (final Exception e) {
									// The error dialog must be opened on the UI thread. syncExec
									// makes the worker wait until the user dismisses it.
									PlatformUI.getWorkbench().getDisplay()
											.syncExec(new Runnable() {

												public void run() {
													if (e instanceof FileNotFoundException) {
														MessageDialog
																.openError(
																		WorkspaceUtils
																				.getShell(),
																		"Error Opening Fasta Files",
																		"Can not locate the selected file");
													} else {
														MultiStatus status = DialogsHelper
																.createMultiStatus(
																		e.getLocalizedMessage(),
																		e,
																		"com.calvetro.dbeditor");

														ErrorDialog
																.openError(
																		WorkspaceUtils
																				.getShell(),
																		"Error Opening Fasta Files: "
																				+ e.getClass()
																						.getName(),
																		"Error loading sequences : ",
																		status);
													}
												}
											});
									// Rethrowing makes the dialog's run throw, so openEditor below
									// is skipped.
									throw new InvocationTargetException(e);
								}
							}
						});
				
				try {
				
					// Reached only after loadInputFile completed without an exception.
					WorkspaceUtils.openEditor(input, "com.calvetro.gydbpro.editors.TimeEditor");
					
				} catch (PartInitException e) {
					e.printStackTrace();
				}
				
			} catch (InvocationTargetException e) {
				// The user has already seen the error dialog from the worker, so only the stack
				// trace is printed here.
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
	}
}
