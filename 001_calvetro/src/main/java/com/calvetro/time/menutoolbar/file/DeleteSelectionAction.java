/*
 * Asks the editor to delete its current selection and reports any failure in an error dialog on
 * the composite's shell.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;

import java.util.Arrays;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;

public class DeleteSelectionAction extends Action {
	TimeEditor timeEditor;

	public DeleteSelectionAction(TimeEditor timeEditor) {
		super("Delete Selection...",IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
	}

	@Override
	public void run() {		
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		try {
			timeEditor.deleteSelection();
		} catch (Exception exception) {
			// Exceptions are caught and shown, not rethrown, so the caller never sees a failure.
			// The dialog lists the exception class, its cause, its message and the full stack
			// trace.
			MessageDialog.openError(callbackComposite.getShell(), "Error creating new sequence: " + exception.getClass().getName(), 
					String.format("Cause:%n" + exception.getCause() + "%n%n" + "Message:%n" + exception.getMessage() + "%n%n" +
							"Stack trace:%n" + Arrays.deepToString(exception.getStackTrace())));
		}		
	}
}
