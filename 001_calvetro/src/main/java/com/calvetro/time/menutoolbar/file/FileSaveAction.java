/*
 * Saves the editor when it is dirty. If the selected tab has no file yet, it hands off to
 * FileSaveAsAction; otherwise it runs the editor's doSave under the workbench busy cursor.
 * Failures are reported in error dialogs, with a separate message when the writer rejects multiple
 * sequences.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.time.TimeMainComposite;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class FileSaveAction extends Action {
	TimeEditor timeEditor;
	
	public FileSaveAction(TimeEditor timeEditor) {
		super("Save",IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
	}

	@Override
	public void run() {
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		try {
			if (timeEditor.isDirty()) {
				// This assumes a tab is selected whenever the editor is dirty. The file checked
				// belongs to that tab.
				File filePath = callbackComposite.getSelectedTabControl().getFile();
				if (filePath == null) {
					new FileSaveAsAction(timeEditor).run();
				}
				else {
					new ProgressMonitorDialog(callbackComposite.getShell());
					IProgressService service = PlatformUI.getWorkbench().getProgressService();
					IRunnableWithProgress runnable = new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor progressMonitor) throws InvocationTargetException {
							timeEditor.doSave(progressMonitor);
						}
					};
					// busyCursorWhile blocks until doSave finishes, so the save has completed or
					// failed when it returns. A cancel surfaces as the InterruptedException
					// handled below.
					service.busyCursorWhile(runnable);
				}
			}
		} catch (InvocationTargetException exception) {
			Throwable cause = exception.getCause();
			// A multiple-sequence writer error shows only its own message. Other causes also get
			// the exception text.
			if (cause instanceof FastaWriterMultipleSequenceException) {
				MessageDialog.openError(callbackComposite.getShell(), "Error: Multiple instances of the sequence", cause.getMessage());
			}
			else {
				MessageDialog.openError(callbackComposite.getShell(), "Error: " + exception.getCause(),exception.getMessage() +"\n"+ exception.getCause().getStackTrace());
			}					
		} catch (InterruptedException exception) {
			MessageDialog.openError(callbackComposite.getShell(), "Error: Interrupted operation","The saving operation was canceled by the user");
		}
	}

}
