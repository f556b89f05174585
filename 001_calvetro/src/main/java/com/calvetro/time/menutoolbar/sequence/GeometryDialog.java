/*
 * Lets the user switch a genetic sequence view between DNA and RNA, and between single and double
 * stranded display. The constructor snapshots the view's current flags into final fields.
 * createDialogArea preselects two radio groups from that snapshot, and its listeners pair DNA with
 * double stranded and RNA with single stranded when the nucleotide type changes. okPressed
 * compares the radios with the snapshot and sets the view's strand and frame flags. It then
 * rebuilds the view under a cancelable progress dialog, notifies listeners and closes.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class GeometryDialog extends Dialog
{
    /**
     * Snapshot of the view, taken once in the constructor. It is used both to preselect the radios
     * and, in okPressed, to decide whether anything changed.
     */
    private final boolean oldDnaEnabled, oldRnaEnabled, oldDoubleStranded;
    
    /**
     * Change the title displayed in the dialog's tab
     */
    @Override
    protected void configureShell(Shell shell)
    {
        super.configureShell(shell);
        shell.setText("Sequence geometry");
    }

    /**
     * These widgets exist only after createDialogArea has run; the listeners and okPressed read
     * their selection directly.
     */
    private Group nucleotideGroup;
    private Button dnaRadio;
    private Button rnaRadio;
    private Group strandGroup;
    private Button singleStrandedRadio;
    private Button doubleStrandedRadio;
    
    /**
     * Form whose sequence and view are edited; only a GeneticSequenceSashForm is acted on.
     */
    private BioSequenceSashForm bssf;
    
    /**
     * Reads the view once. A DNA view that also shows its complement yields dna=true, rna=false,
     * double=true, while a view showing only the RNA forward strand yields false, true, false. Any
     * other form gets all three false.
     */
    public GeometryDialog(Shell parentShell, BioSequenceSashForm bssf)
    {
        super(parentShell);
        this.bssf = bssf;
        
        if(bssf instanceof GeneticSequenceSashForm) // only Genetic Sequences composite use the GeneticSequenceSashForm and can be switched to RNA
        {
            GeneticSequenceView gsv = (GeneticSequenceView)((GeneticSequenceSashForm)bssf).getView();
            this.oldDnaEnabled = gsv.isDnaForwardEnabled();
            this.oldRnaEnabled = gsv.isRnaForwardEnabled();
            if(gsv.isDnaComplementEnabled() || gsv.isRnaComplementEnabled()) this.oldDoubleStranded = true;
            else this.oldDoubleStranded = false;
        }
        else
        {
            this.oldDnaEnabled = false;
            this.oldRnaEnabled = false;
            this.oldDoubleStranded = false;
        }
    }
    
    /**
     * Builds one column with the nucleotide group above the strand group, each a single-column
     * grid with 10-pixel margins.
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        final Composite dialogComposite = (Composite)super.createDialogArea(parent);
        GridLayout dialogCompositeLayout = new GridLayout(1, false);
        dialogCompositeLayout.marginBottom = 10;
        dialogCompositeLayout.marginLeft = 10;
        dialogCompositeLayout.marginRight = 10;
        dialogCompositeLayout.marginTop = 10;
        dialogComposite.setLayout(dialogCompositeLayout);
        
        this.nucleotideGroup = new Group(dialogComposite, SWT.SHADOW_ETCHED_IN);
        this.nucleotideGroup.setText(" Nucleotide type ");
        GridData nucleotideGroupData = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
        this.nucleotideGroup.setLayoutData(nucleotideGroupData);
        GridLayout nucleotideGroupLayout = new GridLayout(1, false);
        nucleotideGroupLayout.marginBottom = 10;
        nucleotideGroupLayout.marginLeft = 10;
        nucleotideGroupLayout.marginRight = 10;
        nucleotideGroupLayout.marginTop = 10;
        this.nucleotideGroup.setLayout(nucleotideGroupLayout);
        
        this.dnaRadio = new Button(this.nucleotideGroup, SWT.RADIO);
        this.dnaRadio.setText("DNA");
        this.dnaRadio.setSelection(this.oldDnaEnabled);
        GridData dnaRadioData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        this.dnaRadio.setLayoutData(dnaRadioData);
        // When DNA becomes selected while single stranded is on, the strand choice flips to
        // double. Both strand buttons are set explicitly because setSelection on an SWT radio does
        // not clear its siblings. For example, starting from RNA single, clicking DNA leaves DNA
        // and double stranded selected.
        this.dnaRadio.addSelectionListener(new SelectionAdapter()
       {
            public void widgetSelected(SelectionEvent e)
            {
                if(dnaRadio.getSelection() && singleStrandedRadio.getSelection()) // switched to DNA so change the strandGroup
                {
                    singleStrandedRadio.setSelection(false);
                    doubleStrandedRadio.setSelection(true);
                }
            };
       });
        
        this.rnaRadio = new Button(this.nucleotideGroup, SWT.RADIO);
        this.rnaRadio.setText("RNA");
        GridData rnaRadioData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        this.rnaRadio.setLayoutData(rnaRadioData);
        this.rnaRadio.setSelection(this.oldRnaEnabled);
        // Mirror rule: choosing RNA while double stranded is on flips the strand choice to single.
        // The strand radios have no listeners, so the user can still pick single-stranded DNA or
        // double-stranded RNA afterwards.
        this.rnaRadio.addSelectionListener(new SelectionAdapter()
       {
            public void widgetSelected(SelectionEvent e)
            {
                if(rnaRadio.getSelection() && doubleStrandedRadio.getSelection()) // switched to RNA so change the strandGroup
                {
                    doubleStrandedRadio.setSelection(false);
                    singleStrandedRadio.setSelection(true);
                }
            };
       });
        
        this.strandGroup = new Group(dialogComposite, SWT.SHADOW_ETCHED_IN);
        this.strandGroup.setText(" Strand options ");
        GridData strandGroupData = new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1);
        this.strandGroup.setLayoutData(strandGroupData);
        GridLayout strandGroupLayout = new GridLayout(1, false);
        strandGroupLayout.marginBottom = 10;
        strandGroupLayout.marginLeft = 10;
        strandGroupLayout.marginRight = 10;
        strandGroupLayout.marginTop = 10;
        this.strandGroup.setLayout(strandGroupLayout);
        
        this.singleStrandedRadio = new Button(this.strandGroup, SWT.RADIO);
        this.singleStrandedRadio.setText("Single stranded");
        GridData singleStrandedRadioData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        singleStrandedRadio.setLayoutData(singleStrandedRadioData);
        // With an all-false snapshot, single stranded starts selected and neither nucleotide radio
        // does.
        this.singleStrandedRadio.setSelection(!this.oldDoubleStranded);
        
        this.doubleStrandedRadio = new Button(this.strandGroup, SWT.RADIO);
        this.doubleStrandedRadio.setText("Double stranded");
        GridData doubleStrandedRadioData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        this.doubleStrandedRadio.setLayoutData(doubleStrandedRadioData);
        this.doubleStrandedRadio.setSelection(this.oldDoubleStranded);
        
        return parent;
    }
    
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        super.createButtonsForButtonBar(parent);
    }
    
    /**
     * Acts only on a GeneticSequenceSashForm, and only when a radio differs from the snapshot. In
     * every other case, and on cancel or error below, the dialog stays open because neither close
     * nor super.okPressed is called.
     */
    @Override
    protected void okPressed()
    {
        if(this.bssf instanceof GeneticSequenceSashForm)
        {
            // check if anything new
            final GeneticSequenceView gsv = (GeneticSequenceView)((GeneticSequenceSashForm)this.bssf).getView();
            // For example, with a DNA double snapshot, picking RNA also flips the strand choice to
            // single through the RNA listener, so two of the three comparisons differ.
            if(this.dnaRadio.getSelection()!=this.oldDnaEnabled || this.rnaRadio.getSelection()!=this.oldRnaEnabled || this.doubleStrandedRadio.getSelection()!=this.oldDoubleStranded)
            {
                if(this.dnaRadio.getSelection()) // switched to DNA so change the strandGroup
                {
                    // DNA branch: DNA forward is turned on and both RNA strands off. Single
                    // stranded also turns off the complement and the R1 to R3 frames.
                    gsv.setDnaDirectEnabled(true);
                    gsv.setRnaForwardEnabled(false);
                    gsv.setRnaComplementEnabled(false);
                    if(this.doubleStrandedRadio.getSelection()) gsv.setDnaComplementEnabled(true);
                    else
                    {
                        gsv.setDnaComplementEnabled(false);
                        gsv.setFrameR1Enabled(false);
                        gsv.setFrameR2Enabled(false);
                        gsv.setFrameR3Enabled(false);
                    }
                }
                else if(this.rnaRadio.getSelection()) // switched to RNA so change the strandGroup
                {
                    // Same pattern for RNA, swapping which strands are turned on and off.
                    gsv.setRnaForwardEnabled(true);
                    gsv.setDnaDirectEnabled(false);
                    gsv.setDnaComplementEnabled(false);
                    if(this.doubleStrandedRadio.getSelection()) gsv.setRnaComplementEnabled(true);
                    else
                    {
                        gsv.setRnaComplementEnabled(false);
                        gsv.setFrameR1Enabled(false);
                        gsv.setFrameR2Enabled(false);
                        gsv.setFrameR3Enabled(false);
                    }
                }
                
                // at this point one of DNA, RNA or double stranded has changed
                final boolean fork = true;
                // If neither nucleotide radio is selected, no view flag is set above, yet the view
                // is still rebuilt here. The runnable reports its work against a total equal to
                // the sequence length.
                IRunnableWithProgress runnable = new IRunnableWithProgress()
                {
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                    {
                        try
                        {
                            monitor.beginTask("Switching sequence geometry. Please wait...", bssf.getSequence().getLength());
                            // The view is rebuilt from the form's sequence, cast to DNASequence,
                            // and its genetic code. An exception here reaches okPressed wrapped in
                            // InvocationTargetException.
                            gsv.updateView((DNASequence)bssf.getSequence(), ((GeneticSequenceSashForm)bssf).getGeneticCode(), monitor);
                        }
                        finally
                        {
                            monitor.done();
                        }
                    }
                };
                
                try
                {
                    ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
                    // With fork true, the rebuild runs outside the UI thread, and the second true
                    // makes it cancelable. run blocks until the rebuild ends, so listeners are
                    // notified and the dialog is closed only after a successful rebuild.
                    progressMonitorDialog.run(fork, true, runnable);
                    gsv.notifyListenersAfter();
                    this.close();
                }catch(InvocationTargetException e)
                {
                    MessageDialog.openError(getShell(), "Error: "+e.getClass().getName(), "An unexpected error happened while modifying the geometry.\n"+e.getMessage());
                }
                catch (InterruptedException e1)
                {
                    
                }
            }
        }
    }
}
