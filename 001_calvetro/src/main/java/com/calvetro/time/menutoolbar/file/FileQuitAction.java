/*
 * Quits by closing tabs one at a time with FileCloseAction until none is selected, then disposing
 * the shell.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.time.TimeMainComposite;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class FileQuitAction extends Action {
	private TimeMainComposite callbackComposite;
	
	public FileQuitAction(TimeMainComposite mainComposite) {
		super("Quit", IAction.AS_PUSH_BUTTON);
		this.callbackComposite = mainComposite;
	}

	@Override
	public void run() {
		try {
			// Each pass handles whichever tab is currently selected. A cancel in any close prompt
			// throws, the catch ends the loop, and the shell stays open.
			while (callbackComposite.getSelectedTabControl() != null) {
				new FileCloseAction(callbackComposite.getTimeEditor()).run();
			}
			callbackComposite.getShell().dispose();
		}
		catch (OperationCanceledException ignore) {
		}
	}
}
