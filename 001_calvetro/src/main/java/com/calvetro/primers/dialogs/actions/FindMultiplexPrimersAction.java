/*
 * Opens the multiplex primer dialog for the main composite, but only when the composite's selected
 * tab is a FASTA reader tab; with any other tab it does nothing and shows nothing.
 */
package com.calvetro.primers.dialogs.actions;

import com.calvetro.primers.dialogs.MiltiplexPrimerDialog;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class FindMultiplexPrimersAction extends Action {

	private TimeMainComposite callbackComposite;

	public FindMultiplexPrimersAction(TimeMainComposite tbmc) {
		this.callbackComposite = tbmc;
	}

	public void run() {
		// Any exception is printed and shown in an error dialog titled with its class name,
		// including one thrown by the debug print when no tab is selected.
		try {
			System.out.println("callbackComposite.getSelectedTabControl() : "
					+ callbackComposite.getSelectedTabControl().getClass()
							.getName());
			ITimeTab selectedTab = callbackComposite.getSelectedTabControl();
			if (selectedTab instanceof FastaFileFastaReaderTabComposite) {

				MiltiplexPrimerDialog dia = new MiltiplexPrimerDialog(
						callbackComposite);
				dia.open();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageDialog.openError(callbackComposite.getShell(), "Error: "
					+ ex.getClass().getCanonicalName(), ex.getMessage());
		}
	}
}
