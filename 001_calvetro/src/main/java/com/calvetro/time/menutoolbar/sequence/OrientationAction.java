/*
 * JFace action that opens the orientation editor for the selected tab. A FASTA file reader tab
 * gets a new embedded orientation tab. Any other tab is cast to BioSequenceSashForm and handed to
 * an OrientationDialog. Exceptions from either path, including a failed cast, are shown in an
 * error dialog titled with the exception's class name.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class OrientationAction extends Action
{
    private TimeMainComposite callbackComposite;
    
    public OrientationAction(TimeMainComposite callbackComposite)
    {
        this.callbackComposite = callbackComposite;
    }
    
    @Override
    public void run()
    {
        try
        {
            // check visual state
            ITimeTab selectedTab = this.callbackComposite.getSelectedTabControl();
            if(selectedTab instanceof FastaFileFastaReaderTabComposite)
            {
                ((FastaFileFastaReaderTabComposite)selectedTab).addCompositeOrientationSingle(); // add a new tab for the sequence orientation
            }
            else
            {
                OrientationDialog orientationDialog = new OrientationDialog(this.callbackComposite.getShell(), (BioSequenceSashForm)this.callbackComposite.getSelectedTabControl()); // get bioSequenceSashForm
                orientationDialog.open();
            }
        }
        catch(Exception e)
        {
            MessageDialog.openError(this.callbackComposite.getShell(), "Error: "+e.getClass().getCanonicalName(), e.getMessage());
        }
    }
}
