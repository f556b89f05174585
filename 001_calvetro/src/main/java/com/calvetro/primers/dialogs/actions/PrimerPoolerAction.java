/*
 * Opens the primer pooler dialog for the given main composite, whatever tab is selected.
 */
package com.calvetro.primers.dialogs.actions;

import com.calvetro.primers.dialogs.PrimerPoolerDialog;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class PrimerPoolerAction extends Action {

	private TimeMainComposite callbackComposite;

	public PrimerPoolerAction(TimeMainComposite tbmc) {
		this.callbackComposite = tbmc;
	}

	public void run() {
		// If the selected tab is null, the debug print throws, so the dialog is not opened and the
		// error dialog appears instead.
		try {
			System.out.println("callbackComposite.getSelectedTabControl() : "
					+ callbackComposite.getSelectedTabControl().getClass()
							.getName());
			callbackComposite.getSelectedTabControl();

			PrimerPoolerDialog dia = new PrimerPoolerDialog(callbackComposite);
			dia.open();

		} catch (Exception ex) {
			ex.printStackTrace();
			MessageDialog.openError(callbackComposite.getShell(), "Error: "
					+ ex.getClass().getCanonicalName(), ex.getMessage());
		}
	}
}
