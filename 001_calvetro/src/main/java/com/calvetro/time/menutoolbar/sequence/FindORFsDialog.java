package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * A dialog to search for ORFs
 *
 */
public class FindORFsDialog extends Dialog
{
    /**
     * For formatting numbers
     */
    private static final NumberFormat numberFormat;
    static
    {
        numberFormat = NumberFormat.getInstance();
    }
    
    /**
     *  The shell title
     */
    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText("Find ORFs");
    }
    
    /**
     * The sequence view
     */
    private GeneticSequenceSashForm gssf;
    
    /**
     * The label for the min length
     */
    private Label minLengthLabel;
    
    /**
     * The spinner to enter the min length
     */
    private Spinner minLengthSpinner;
    
    /**
     * The list of all the ORFs containing the annotations found in the positive strand.
     */
    private List<List<Annotation>> orfsAnnotationsForward;
    
    /**
     * The list of all the ORFs containing the annotations found in the negative strand.
     */
    private List<List<Annotation>> orfsAnnotationsReverse;
    
    /**
     * The dialog constructor
     * @param parentShell
     */
    public FindORFsDialog(Shell parentShell, GeneticSequenceSashForm gssf)
    {
        super(parentShell);
        this.gssf = gssf;
    }
    
    @Override
    protected Control createDialogArea(Composite parent)
    {
        // create the composite area and sets the layout:
        Composite dialogComposite = (Composite)super.createDialogArea(parent);
        GridLayout dialogLayout = new GridLayout(2, false);
        dialogLayout.marginBottom = 10;
        dialogLayout.marginLeft = 10;
        dialogLayout.marginRight = 10;
        dialogLayout.marginTop = 10;
        dialogComposite.setLayout(dialogLayout);
        
        // create the label
        minLengthLabel = new Label(dialogComposite, SWT.NONE);
        minLengthLabel.setText("Minimum length:");
        GridData minLengthLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        minLengthLabel.setLayoutData(minLengthLabelData);
        
        // create the spinner to enter the minimum length
        minLengthSpinner = new Spinner(dialogComposite, SWT.BORDER);
        // The spinner maximum is the sequence length, capped at 100000; an empty sequence gives a
        // maximum of 0.
        int maxValue = this.gssf.getSequence().getLength()>100000 ? 100000 : this.gssf.getSequence().getLength();
        minLengthSpinner.setMaximum(maxValue);
        minLengthSpinner.setMinimum(0);
        minLengthSpinner.setDigits(0);
        minLengthSpinner.setIncrement(1);
        minLengthSpinner.setPageIncrement(10);
        GridData minLengthTextData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        minLengthSpinner.setLayoutData(minLengthTextData);
        
        return parent;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
    }
    
    /**
     * Executed when the ok button is pressed. Validates the min length value
     * and runs the procedure to find the ORFs in the sequence.
     */
    @Override
    protected void okPressed()
    {
        // create local references:
        final DNASequence ds = this.gssf.getSequence();
        final GeneticCode gc = this.gssf.getGeneticCode();
        int minLengthTemp = 0; // default value
        // An empty spinner text falls back to a minimum length of 0.
        if (!this.minLengthSpinner.getText().trim().isEmpty()) minLengthTemp = Integer.valueOf(this.minLengthSpinner.getText());
        final int minLength = minLengthTemp;
        
        // Fresh lists on each OK press, so a second run does not append to the results of an
        // earlier one.
        this.orfsAnnotationsForward = new ArrayList<>();
        this.orfsAnnotationsReverse = new ArrayList<>();
        
        IRunnableWithProgress runnable = new IRunnableWithProgress()
        {
            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
            {
                boolean reversed = false;
                try
                {
                    // The total work is four times the sequence length, covering two searches and
                    // two complement/reverse passes, which all report to the same monitor.
                    monitor.beginTask("Searching for ORFs", ds.getLength()*4);
                    orfsAnnotationsForward.addAll(gc.findORFs2(ds, 0, minLength, monitor));
                    // The sequence is reverse-complemented in place so the same forward search
                    // finds ORFs on the negative strand.
                    ds.complement(new NullProgressMonitor()).reverse(monitor);
                    reversed = true;
                    orfsAnnotationsReverse.addAll(gc.findORFs2(ds, 0, minLength, monitor));
                }
                finally
                {
                    // This second reverse-complement must always run after the reverse search, or
                    // the view keeps an inverted sequence, so it runs here even on an exception or cancel.
                    if (reversed) ds.complement(new NullProgressMonitor()).reverse(new NullProgressMonitor()); // set dna sequence back in the correct orientation
                    monitor.done();
                }
            }
        };
        
        try
        {
            ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
            // Runs forked and cancelable; a cancel arrives as InterruptedException below.
            progressMonitorDialog.run(true, true, runnable);
           
            //  the reverse orfs where built in the reverse orientation. Set them in the correct direction.
            Collections.reverse(this.orfsAnnotationsReverse);
            for(List<Annotation> la : this.orfsAnnotationsReverse)
            {
                for(Annotation a : la)
                {
                    a.setComplement(true);
                    // Maps a reverse-strand index p to length-1-p. For length 10, the range (2,5)
                    // becomes (7,4), so x ends up greater than y.
                    a.setRange(ds.getLength()-a.getRange().x-1, ds.getLength()-a.getRange().y-1);
                }
            }
            
            // add all the ORF to the main list:
            this.orfsAnnotationsForward.addAll(this.orfsAnnotationsReverse);
            
            // set a unique id for each ORF
            int i = 0;
            for(List<Annotation> la : this.orfsAnnotationsForward)
            {
                i++;
                for(Annotation a : la)
                {
                    // Each ORF gets a 1-based number, shared by all its annotations and formatted
                    // with the default locale's NumberFormat.
                    a.getDescriptionSB().append(" #"+numberFormat.format(i));
                }
            }
            
            if(this.orfsAnnotationsForward.size() > 0)
            {
                this.gssf.setChanged(true);
                // The tab title records the minimum length that was used.
                this.gssf.addORFsAnnotationsTab("ORFs >= " + minLength, this.orfsAnnotationsForward);
            }
            else MessageDialog.openInformation(getParentShell(), "Find ORFs", "No ORFs found");
            this.close();
            
        }
        catch(InvocationTargetException e)
        {
            MessageDialog.openError(getShell(), "Error: "+e.getClass().getName(), "An unexpected error happened while searching for ORFs.\n"+e.getMessage());
        }
        catch (InterruptedException e1)
        {
            // On cancel the partial results are discarded and the dialog stays open.
            this.orfsAnnotationsForward.clear();
            this.orfsAnnotationsReverse.clear();
        }   
    }
}
