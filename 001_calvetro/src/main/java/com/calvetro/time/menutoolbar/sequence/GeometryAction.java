/*
 * JFace action that opens the sequence geometry editor for the selected tab. A FASTA file reader
 * tab gets a new embedded geometry tab. Any other tab is cast to BioSequenceSashForm and given to
 * a GeometryDialog, which only edits the view when that form is a GeneticSequenceSashForm.
 * Exceptions from either path end in an error dialog.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class GeometryAction extends Action
{
    private TimeMainComposite callbackComposite;
    
    public GeometryAction(TimeMainComposite callbackComposite)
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
                ((FastaFileFastaReaderTabComposite)selectedTab).addCompositeGeometrySingle(); // add a new tab for the sequence geometry
            }
            else
            {
                // If the selected tab is of another type, this cast fails, and the catch below
                // reports the failure.
                GeometryDialog geometryDialog = new GeometryDialog(this.callbackComposite.getShell(), (BioSequenceSashForm)this.callbackComposite.getSelectedTabControl()); // get bioSequenceSashForm
                geometryDialog.open();
            }
        }
        catch(Exception e)
        {
            MessageDialog.openError(this.callbackComposite.getShell(), "Error: "+e.getClass().getCanonicalName(), e.getMessage());
        }
    }
}
