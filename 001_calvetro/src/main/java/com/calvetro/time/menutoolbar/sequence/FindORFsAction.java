/*
 * JFace action whose run() starts an ORF search for the tab selected in the main composite. A
 * FASTA file reader tab gets a new embedded ORF-search tab. Any other tab is cast to
 * GeneticSequenceSashForm, and a FindORFsDialog is opened on that form's sequence and genetic
 * code. Any exception from either path is shown in an error dialog rather than propagated.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class FindORFsAction extends Action
{
    private TimeMainComposite callbackComposite;
    
    public FindORFsAction(TimeMainComposite mainComposite)
    {
        this.callbackComposite = mainComposite;
    }
    
    @Override
    public void run()
    {
        try
        {
            // check visual state
            ITimeTab selectedTab = callbackComposite.getSelectedTabControl();
            if(selectedTab instanceof FastaFileFastaReaderTabComposite)
            {
                ((FastaFileFastaReaderTabComposite)selectedTab).addCompositeFindOrfsInFile(); // add a new tab for finding ORFs in the file
            }
            else
            {
                // If the selected tab is of another type, the cast throws ClassCastException,
                // which the catch below reports.
                FindORFsDialog findORFsDialog = new FindORFsDialog(this.callbackComposite.getShell(), (GeneticSequenceSashForm)callbackComposite.getSelectedTabControl()); // get geneticSequenceSashForm
                findORFsDialog.open();
            }
        }
        catch(Exception e)
        {
            MessageDialog.openError(this.callbackComposite.getShell(), "Error: "+e.getClass().getCanonicalName(), e.getMessage());
        }
    }
}
