/*
 * JFace action whose run() starts a motif search for the tab selected in the main composite. A
 * FASTA file reader tab gets a new embedded motif-search tab. Any other tab is treated as a
 * BioSequenceSashForm, and a choice dialog is built and opened on it. Any exception from either
 * path is shown in an error dialog instead of being propagated.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class FindMotifsAction extends Action
{
    private TimeMainComposite callbackComposite;
    
    public FindMotifsAction(TimeMainComposite mainComposite)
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
                ((FastaFileFastaReaderTabComposite)selectedTab).addCompositeFindMotifsFile(); // add a new tab containing the FileFastaSearchMotifs widget
            }
            else
            {
                // If the selected tab is of another type, this cast throws ClassCastException,
                // which the catch below reports.
                FindMotifsChooseDialog chooseDialog = new FindMotifsChooseDialog(this.callbackComposite.getShell(), (BioSequenceSashForm)callbackComposite.getSelectedTabControl()); // get bioSequenceSashForm
                chooseDialog.create();
                chooseDialog.open();
            }
        }
        catch(Exception e)
        {
            MessageDialog.openError(this.callbackComposite.getShell(), "Error: "+e.getClass().getCanonicalName(), e.getMessage());
        }
    }
}
