/*
 * Opens the singleplex primer dialog on the given main composite, whatever tab is selected, and
 * reports any failure in an error dialog.
 */
package com.calvetro.primers.dialogs.actions;

import com.calvetro.primers.dialogs.SingleplexPrimerDialog;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class FindSingleplexPrimersAction extends Action {

	private TimeMainComposite callbackComposite;

	public FindSingleplexPrimersAction(TimeMainComposite tbmc) {
		this.callbackComposite = tbmc;
	}

	public void run() {
		try {
			System.out.println("callbackComposite.getSelectedTabControl() : "
					+ callbackComposite.getSelectedTabControl().getClass()
							.getName());
			callbackComposite.getSelectedTabControl();

			SingleplexPrimerDialog dia = new SingleplexPrimerDialog(
					callbackComposite);
			dia.open();

		} catch (Exception ex) {
			ex.printStackTrace();
			// The dialog title carries the exception's canonical class name and the body its
			// message, which may be null.
			MessageDialog.openError(callbackComposite.getShell(), "Error: "
					+ ex.getClass().getCanonicalName(), ex.getMessage());
		}
	}
}
