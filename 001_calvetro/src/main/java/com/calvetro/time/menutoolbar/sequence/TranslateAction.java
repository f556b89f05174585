/*
 * Picks how to translate from the type of the currently selected tab. A FASTA reader tab gets a
 * proteins-translation composite added to it. A genetic sequence sash form gets a TranslateDialog
 * opened on it. Other tab types do nothing.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Translate action for translating genetic sequences into protein sequences.
 *
 */
public class TranslateAction extends Action {
	private TimeMainComposite callbackComposite;
	
	public TranslateAction(TimeMainComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
	}
	
	@Override
	public void run() {
		try {
			// select translation based on current selected tab composite
			ITimeTab selectedTab = callbackComposite.getSelectedTabControl();
			if(selectedTab instanceof FastaFileFastaReaderTabComposite) {
				((FastaFileFastaReaderTabComposite)selectedTab).addCompositeTranslateToProteinsFile();
			}
			else if (callbackComposite.getSelectedTabControl() instanceof GeneticSequenceSashForm) {
				TranslateDialog translateDialog = new TranslateDialog(callbackComposite.getShell(), (GeneticSequenceSashForm) callbackComposite.getSelectedTabControl());
				translateDialog.open();
			}
		} catch (Exception exception) {
			// Any exception from either branch is shown to the user, with the exception's
			// canonical class name in the title and its message as the body.
			MessageDialog.openError(callbackComposite.getShell(), "Error: "+exception.getClass().getCanonicalName(), exception.getMessage());
		}
	}
}
