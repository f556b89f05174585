/*
 * Shows a dialog that picks which of six reading frames (three forward, three reverse) a genetic
 * sequence view translates, which genetic code it uses, and the colours for start and stop amino
 * acids. The constructor copies the current view and sash-form settings into the old* fields.
 * createDialogArea builds the widgets from that copy, and its listeners keep the All frames box in
 * step with the frame boxes and record newCode and the chosen colours. okPressed compares the
 * widgets with the copy, rebuilds the view in a progress dialog when frames or the translation
 * changed, applies the colours, and restores the copy if the rebuild fails or is cancelled. Swatch
 * images made for the colour buttons are collected in imageList and disposed in close.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Three kinds of state live side by side: the snapshot taken at construction, the live SWT
 * widgets, and the choices made but not yet applied. Nothing in the listeners writes to the view
 * or the sash form; all changes are pushed out from okPressed.
 */
public class TranslateDialog extends Dialog
{
    // Configurations when this dialog is opened.
    private boolean oldAllFramesEnabled;
    /**
     * One flag per reading frame, copied from the view in the constructor. okPressed compares each
     * with its checkbox to decide whether the view must be rebuilt, and writes them back if that
     * rebuild fails.
     */
    private boolean oldFrameF3Enabled;
    private boolean oldFrameF2Enabled;
    private boolean oldFrameF1Enabled;
    private boolean oldFrameR1Enabled;
    private boolean oldFrameR2Enabled;
    private boolean oldFrameR3Enabled;
    /**
     * Exactly one of the two is true, chosen by whether the sash form's code reports itself as
     * standard. They are only used to set the initial state of the radio buttons.
     */
    private boolean oldStandardGeneticCode;
    private boolean oldCustomGeneticCode;
    private RGB oldStartAminosColour;
    private RGB oldStopAminosColour;

    // Other informations when this dialog is closed.
    private boolean codeChanged;
    /**
     * Both are reset at the start of every okPressed. codeChanged means newCode is not equal to
     * oldCode. translationChanged also needs the two codes to translate differently and at least
     * one frame to be ticked. It decides between a full view rebuild and a plain redraw.
     */
    private boolean translationChanged;
    
    // Currently chosen start / stop amino acid colours
    private RGB startAminosColour;
    /**
     * These start as the very same RGB objects as the old colours. A colour dialog replaces them
     * only when it returns a non-null RGB, and okPressed compares them with the old values by
     * reference.
     */
    private RGB stopAminosColour;
        
    // for the colors
    private List<Image> imageList;

    // SWT components
    private Group framesGroup;
    private Button allFramesCheck;
    private Button frameF3Check;
    private Button frameF2Check;
    private Button frameF1Check;
    private Button frameR1Check;
    private Button frameR2Check;
    private Button frameR3Check;
    private Group geneticCodeGroup;
    private Button standardGeneticCodeRadio;
    private Button customGeneticCodeRadio;
    private Button editCustomGeneticCodeButton;
    private Group aminosColourGroup;
    private Label startAminosColourLabel; 
    private Button startAminosColourButton;
    private Label stopAminosColourLabel;
    private Button stopAminosColourButton;
    
    // Other field
    private GeneticSequenceSashForm gssf;
    /**
     * Cast from gssf.getView() in the constructor, so the sash form must hold a
     * GeneticSequenceView or construction throws ClassCastException.
     */
    private GeneticSequenceView gsv;
    /**
     * oldCode is the code at construction and is put back on the restore path. newCode stays null
     * until the Standard radio or the Edit button sets it; null tells okPressed that the code did
     * not change.
     */
    private GeneticCode oldCode;
    private GeneticCode newCode;
    
    // Sets the shell title
    @Override
    protected void configureShell(Shell shell)
    {
    	super.configureShell(shell);
    	shell.setText("Translate");
    }

    /**
     * GeneticSequenceView Translate dialog box
     * @param parentShell The shell parent window of this dialog box.
     * @param gssf The genetic sequence sash form holding the view and the genetic code.
     */
    public TranslateDialog(Shell parentShell, GeneticSequenceSashForm gssf)
    {
        // Only the parent shell goes to the JFace Dialog. Widgets are not built until open() calls
        // createDialogArea, so the constructor only reads state from the view and the sash form.
        super(parentShell);

        // gets the associated views and other information
        this.gssf = gssf;
        // Kept so okPressed can tell whether the code changed and put this code back after a
        // failed update.
        this.oldCode = gssf.getGeneticCode();
        this.gsv = (GeneticSequenceView) gssf.getView();
        
        // creates the image list
        imageList = new ArrayList<Image>();

        // information about the old enablement
        this.oldFrameF3Enabled = gsv.isFrameF3Enabled();
        this.oldFrameF2Enabled = gsv.isFrameF2Enabled();
        this.oldFrameF1Enabled = gsv.isFrameF1Enabled();
        this.oldFrameR1Enabled = gsv.isFrameR1Enabled();
        this.oldFrameR2Enabled = gsv.isFrameR2Enabled();
        this.oldFrameR3Enabled = gsv.isFrameR3Enabled();
        // All frames counts as on when F1 to F3 are on and either no complement is shown (reverse
        // frames then don't apply) or R1 to R3 are on too. Example: F1 to F3 on with a DNA
        // complement shown and R2 off gives false. The same forward frames with no complement give
        // true.
        if (gsv.isFrameF1Enabled() && gsv.isFrameF2Enabled() && gsv.isFrameF3Enabled())
        {
            if (!gsv.isDnaComplementEnabled() && !gsv.isRnaComplementEnabled()) this.oldAllFramesEnabled = true;
            else if (gsv.isFrameR1Enabled() && gsv.isFrameR2Enabled() && gsv.isFrameR3Enabled())
            {
                this.oldAllFramesEnabled = true;
            }
            else this.oldAllFramesEnabled = false;
        }
        else this.oldAllFramesEnabled = false;
        
        // information about the old genetic code
        if (gssf.getGeneticCode().isStandard())
        {
            // The two radio flags follow isStandard(), so any code that is not standard is shown
            // as custom.
            this.oldStandardGeneticCode = true;
            this.oldCustomGeneticCode = false;
        }
        else
        {
            this.oldStandardGeneticCode = false;
            this.oldCustomGeneticCode = true;
        }

        // information about the amino color
        this.oldStartAminosColour = gssf.getStyledTextWrapper().getStartAminosColourRGB();
        this.startAminosColour = oldStartAminosColour;
        this.oldStopAminosColour = gssf.getStyledTextWrapper().getStopAminosColourRGB();
        this.stopAminosColour = oldStopAminosColour;
    }

    /**
     * Creates the Dialog box components.
     * @param parent The shell parent window of this dialog box.
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        // A single-column grid with 10-pixel margins stacks the three groups vertically inside the
        // area that the superclass provides.
        final Composite dialogComposite = (Composite) super.createDialogArea(parent);
        GridLayout dialogCompositeLayout = new GridLayout(1, false);
        dialogCompositeLayout.marginBottom = 10;
        dialogCompositeLayout.marginLeft = 10;
        dialogCompositeLayout.marginRight = 10;
        dialogCompositeLayout.marginTop = 10;
        dialogComposite.setLayout(dialogCompositeLayout);

        // Frames GUI
        framesGroup = new Group(dialogComposite, SWT.SHADOW_ETCHED_IN);
        framesGroup.setText(" Reading frames ");
        GridData framesGroupData = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
        framesGroup.setLayoutData(framesGroupData);
        GridLayout framesGroupLayout = new GridLayout(2, true);
        framesGroupLayout.marginBottom = 10;
        framesGroupLayout.marginLeft = 10;
        framesGroupLayout.marginRight = 10;
        framesGroupLayout.marginTop = 10;
        framesGroup.setLayout(framesGroupLayout);
        allFramesCheck = new Button(framesGroup, SWT.CHECK);
        allFramesCheck.setText("All frames");
        GridData allFramesCheckData = new GridData(SWT.CENTER, SWT.CENTER, false, false, 2, 1);
        allFramesCheck.setLayoutData(allFramesCheckData);
        allFramesCheck.setSelection(oldAllFramesEnabled);
        // Ticking or unticking All frames copies its state to F1 to F3. It copies it to R1 to R3
        // only when a DNA or RNA complement is shown; otherwise the disabled reverse boxes keep
        // their old state.
        allFramesCheck.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // SWT's setSelection raises no selection event, so the frame listeners below do
                // not run during this copy.
                frameF1Check.setSelection(allFramesCheck.getSelection());
                frameF2Check.setSelection(allFramesCheck.getSelection());
                frameF3Check.setSelection(allFramesCheck.getSelection());
                if (gsv.isDnaComplementEnabled() || gsv.isRnaComplementEnabled())
                {
                    frameR1Check.setSelection(allFramesCheck.getSelection());
                    frameR2Check.setSelection(allFramesCheck.getSelection());
                    frameR3Check.setSelection(allFramesCheck.getSelection());
                }
            }
        });        
        frameF1Check = new Button(framesGroup, SWT.CHECK);
        frameF1Check.setText("Frame + 1");
        GridData frameF1CheckData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        frameF1Check.setLayoutData(frameF1CheckData);
        frameF1Check.setSelection(oldFrameF1Enabled);
        // The listener reads boxes that are created further down; this works because it fires only
        // on user clicks, after the whole area is built. Ticking F1 sets All frames when every
        // usable box is ticked. With reverse frames enabled, that means F2, F3 and R1 to R3; with
        // them disabled, only F2 and F3. Unticking clears All frames.
        frameF1Check.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                if (frameF1Check.getSelection())
                {
                    if (frameR1Check.isEnabled() && frameF2Check.getSelection() && frameF3Check.getSelection() && frameR1Check.getSelection() && frameR2Check.getSelection() && frameR3Check.getSelection()) allFramesCheck.setSelection(true);
                    else if (!frameR1Check.isEnabled() && frameF2Check.getSelection() && frameF3Check.getSelection()) allFramesCheck.setSelection(true);
                }
                else allFramesCheck.setSelection(false);
            }
        });            
        frameR1Check = new Button(framesGroup, SWT.CHECK);
        frameR1Check.setText("Frame -1");
        GridData frameR1CheckData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        frameR1Check.setLayoutData(frameR1CheckData);
        frameR1Check.setSelection(oldFrameR1Enabled);
        // Reverse frames can be chosen only when the view shows a DNA or RNA complement, the same
        // rule used for oldAllFramesEnabled. The forward listeners test R1's enabled state to
        // choose which set of boxes must be ticked.
        frameR1Check.setEnabled(gsv.isDnaComplementEnabled() || gsv.isRnaComplementEnabled());
        // Ticking R1 sets All frames only when the other five boxes are ticked too; unticking
        // clears it.
        frameR1Check.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                if (frameR1Check.getSelection())
                {
                    if (frameR1Check.isEnabled() && frameF1Check.getSelection() && frameF2Check.getSelection() && frameF3Check.getSelection() && frameR2Check.getSelection() && frameR3Check.getSelection())
                    	allFramesCheck.setSelection(true);
                }
                else allFramesCheck.setSelection(false);
            }
        });
        frameF2Check = new Button(framesGroup, SWT.CHECK);
        frameF2Check.setText("Frame + 2");
        GridData frameF2CheckData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        frameF2Check.setLayoutData(frameF2CheckData);
        frameF2Check.setSelection(oldFrameF2Enabled);
        // Same rule as the F1 listener, with F2 in place of F1.
        frameF2Check.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                if (frameF2Check.getSelection())
                {
                    if (frameR1Check.isEnabled() && frameF1Check.getSelection() && frameF3Check.getSelection() && frameR1Check.getSelection() && frameR2Check.getSelection() && frameR3Check.getSelection()) allFramesCheck.setSelection(true);
                    else if (!frameR1Check.isEnabled() && frameF1Check.getSelection() && frameF3Check.getSelection()) allFramesCheck.setSelection(true);
                }
                else allFramesCheck.setSelection(false);
            }
        });
        frameR2Check = new Button(framesGroup, SWT.CHECK);
        frameR2Check.setText("Frame -2");
        GridData frameR2CheckData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        frameR2Check.setLayoutData(frameR2CheckData);
        frameR2Check.setSelection(oldFrameR2Enabled);
        frameR2Check.setEnabled(gsv.isDnaComplementEnabled() || gsv.isRnaComplementEnabled());
        // Ticking R2 sets All frames when the other five boxes are ticked; unticking clears it.
        frameR2Check.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                if (frameR2Check.getSelection())
                {
                    if (frameF1Check.getSelection() && frameF2Check.getSelection() && frameF3Check.getSelection() && frameR1Check.getSelection() && frameR3Check.getSelection())
                    	allFramesCheck.setSelection(true);
                }
                else allFramesCheck.setSelection(false);
            }
        });
        frameF3Check = new Button(framesGroup, SWT.CHECK);
        frameF3Check.setText("Frame + 3");
        GridData frameF3CheckData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        frameF3Check.setLayoutData(frameF3CheckData);
        frameF3Check.setSelection(oldFrameF3Enabled);
        // Same rule as the F1 listener, with F3 in place of F1.
        frameF3Check.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                if (frameF3Check.getSelection())
                {
                    if (frameR1Check.isEnabled() && frameF1Check.getSelection() && frameF2Check.getSelection() && frameR1Check.getSelection() && frameR2Check.getSelection() && frameR3Check.getSelection()) allFramesCheck.setSelection(true);
                    else if (!frameR1Check.isEnabled() && frameF1Check.getSelection() && frameF2Check.getSelection()) allFramesCheck.setSelection(true);
                }
                else allFramesCheck.setSelection(false);
            }
        });
        frameR3Check = new Button(framesGroup, SWT.CHECK);
        frameR3Check.setText("Frame -3");
        GridData frameR3CheckData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        frameR3Check.setLayoutData(frameR3CheckData);
        frameR3Check.setSelection(oldFrameR3Enabled);
        frameR3Check.setEnabled(gsv.isDnaComplementEnabled() || gsv.isRnaComplementEnabled());
        // Ticking R3 sets All frames when the other five boxes are ticked; unticking clears it.
        frameR3Check.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                if (frameR3Check.getSelection())
                {
                    if (frameF1Check.getSelection() && frameF2Check.getSelection() && frameF3Check.getSelection() && frameR1Check.getSelection() && frameR2Check.getSelection())
                    	allFramesCheck.setSelection(true);
                }
                else allFramesCheck.setSelection(false);
            }
        });

        // Genetic code GUI
        geneticCodeGroup = new Group(dialogComposite, SWT.SHADOW_ETCHED_IN);
        geneticCodeGroup.setText(" Genetic code ");
        GridData geneticCodeGroupData = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
        geneticCodeGroup.setLayoutData(geneticCodeGroupData);
        GridLayout geneticCodeGroupLayout = new GridLayout(2, false);
        geneticCodeGroupLayout.marginBottom = 10;
        geneticCodeGroupLayout.marginLeft = 10;
        geneticCodeGroupLayout.marginRight = 10;
        geneticCodeGroupLayout.marginTop = 10;
        geneticCodeGroup.setLayout(geneticCodeGroupLayout);
        standardGeneticCodeRadio = new Button(geneticCodeGroup, SWT.RADIO);
        standardGeneticCodeRadio.setText("Standard genetic code");
        GridData stdGeneticCodeRadioData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        standardGeneticCodeRadio.setLayoutData(stdGeneticCodeRadioData);
        standardGeneticCodeRadio.setSelection(oldStandardGeneticCode);
        // Choosing Standard puts a fresh standard code in newCode. okPressed then uses
        // GeneticCode.equals to decide whether it differs from oldCode.
        standardGeneticCodeRadio.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                if (standardGeneticCodeRadio.getSelection()) newCode = GeneticCode.standardGeneticCode();
            }
        });
        // The Custom radio has no listener of its own. A custom newCode is set only through the
        // Edit button.
        customGeneticCodeRadio = new Button(geneticCodeGroup, SWT.RADIO);
        customGeneticCodeRadio.setText("Custom genetic code");
        GridData customGeneticCodeRadioData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        customGeneticCodeRadio.setLayoutData(customGeneticCodeRadioData);
        customGeneticCodeRadio.setSelection(oldCustomGeneticCode);
        editCustomGeneticCodeButton = new Button(geneticCodeGroup, SWT.PUSH);
        editCustomGeneticCodeButton.setText("Edit...");
        GridData editCustomGeneticCodeButtonData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        editCustomGeneticCodeButton.setLayoutData(editCustomGeneticCodeButtonData);
        // Edit forces the Custom radio on, then opens the code editor seeded with the sash form's
        // current code. Because the sash form is not updated before okPressed, that is still
        // oldCode, not any code picked earlier in this dialog. A null result falls back to that
        // same code, which okPressed then finds equal to oldCode. The Custom radio stays selected
        // either way.
        editCustomGeneticCodeButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                standardGeneticCodeRadio.setSelection(false);
                customGeneticCodeRadio.setSelection(true);
                TranslateDialogCodeEditorDialog codeDialog = new TranslateDialogCodeEditorDialog(getShell(), TranslateDialog.this.gssf.getGeneticCode());
                newCode = codeDialog.openCode();
                if (newCode == null)
                {
                    newCode = gssf.getGeneticCode();
                }
            }
            });

        // Amino acid color GUI
        aminosColourGroup = new Group(dialogComposite, SWT.SHADOW_ETCHED_IN);
        aminosColourGroup.setText(" Start / Stop amino acids colors ");
        GridData codonColourData = new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1);
        aminosColourGroup.setLayoutData(codonColourData);
        GridLayout codonColourGroupLayout = new GridLayout(2, false);
        codonColourGroupLayout.marginBottom = 10;
        codonColourGroupLayout.marginLeft = 10;
        codonColourGroupLayout.marginRight = 10;
        codonColourGroupLayout.marginTop = 10;
        aminosColourGroup.setLayout(codonColourGroupLayout);
        startAminosColourLabel = new Label(aminosColourGroup, SWT.NONE);
        startAminosColourLabel.setText("Start amino acid color: ");
        GridData startCodonColourLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        startAminosColourLabel.setLayoutData(startCodonColourLabelData);
        startAminosColourButton = new Button(aminosColourGroup, SWT.PUSH);
        // Each call builds a new swatch image from the working colour and records it for disposal.
        fillButtonWithColour(startAminosColourButton, startAminosColour);
        GridData startCodonColourButtonData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        startAminosColourButton.setLayoutData(startCodonColourButtonData);
        startAminosColourButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Opens the system colour picker preset to the current start colour. A null return
                // keeps the colour as it was. The swatch is redrawn either way, which adds one
                // more image to imageList.
                ColorDialog colourDialog = new ColorDialog(dialogComposite.getShell());
                colourDialog.setRGB(startAminosColour);
                RGB newStartAminosColour = colourDialog.open();
                if (newStartAminosColour != null) startAminosColour = newStartAminosColour;
                fillButtonWithColour(startAminosColourButton, startAminosColour);
            }
        });
        stopAminosColourLabel = new Label(aminosColourGroup, SWT.NONE);
        stopAminosColourLabel.setText("Stop amino acid color: ");
        GridData stopCodonColourLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        stopAminosColourLabel.setLayoutData(stopCodonColourLabelData);
        stopAminosColourButton = new Button(aminosColourGroup, SWT.PUSH);
        fillButtonWithColour(stopAminosColourButton, stopAminosColour);
        GridData stopCodonColourButtonData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        stopAminosColourButton.setLayoutData(stopCodonColourButtonData);
        stopAminosColourButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // Same flow as the start colour button, applied to the stop colour.
                ColorDialog colourDialog = new ColorDialog(dialogComposite.getShell());
                colourDialog.setRGB(stopAminosColour);
                RGB newStopAminosColour = colourDialog.open();
                if (newStopAminosColour != null) stopAminosColour = newStopAminosColour;
                fillButtonWithColour(stopAminosColourButton, stopAminosColour);
            }
        });

        return parent;
    }

    /**
     * Utility method to fill a button with a color.
     */
    private void fillButtonWithColour(Button button, RGB colorRGB)
    {
        final GC buttonGC = new GC(button);
        // The swatch side is twice the width of 'M' in the button's font. With an 8-pixel M, for
        // example, the image is 16 by 16.
        final Rectangle square = new Rectangle(0,0, buttonGC.getCharWidth('M') * 2, buttonGC.getCharWidth('M') * 2);

        final Image squareImage = new Image(button.getDisplay(), square);
        final GC squareImageGC = new GC(squareImage);

        // The Color can be disposed as soon as the fill is done, because the image keeps the
        // pixels and not the Color object. The image itself must outlive this call because the
        // button shows it.
        final Color backgroundColour = new Color(button.getDisplay(), colorRGB);
        squareImageGC.setBackground(backgroundColour);
        squareImageGC.fillRectangle(square);
        backgroundColour.dispose();

        // Both GCs are released before the image is set on the button; the image stays owned by
        // this dialog.
        squareImageGC.dispose();
        buttonGC.dispose();
        button.setImage(squareImage);
        // Each call adds one image. Images no longer shown on a button stay in the list until
        // close disposes them all.
        imageList.add(squareImage);
    }

    /**
     * Creates the Translate button for this Dialog box
     * Keeps the default text for Close
     * @param parent the parent composite
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
    	// create OK and Cancel buttons by default
    	super.createButtonsForButtonBar(parent);
    	// sets the Translate button
        getButton(IDialogConstants.OK_ID).setText("Translate");
    	
    }
    /**
     * This function update the Genetic sequence view window to reflect the changes
     * done with the translate dialog, if an exception occur or the translation is cancelled
     * it resets everything to the old configuration.
     * Closes the Dialog box when something was applied or restored.
     */
    @Override
    protected void okPressed()
    {
        // Keeps the new enablements frame.
        boolean newFrameF3Enabled = frameF3Check.getSelection();
        // All widget states are read first, because the close() calls later in this method dispose
        // the widgets.
        boolean newFrameF2Enabled = frameF2Check.getSelection();
        boolean newFrameF1Enabled = frameF1Check.getSelection();
        boolean newFrameR1Enabled = frameR1Check.getSelection();
        boolean newFrameR2Enabled = frameR2Check.getSelection();
        boolean newFrameR3Enabled = frameR3Check.getSelection();
        boolean newAllFramesEnabled = allFramesCheck.getSelection();

        // sets the new genetic code if it changed
        codeChanged = false;
        translationChanged = false;
        // A change is considered only when a radio or Edit has set newCode. Example: switching
        // from a custom code to standard makes codeChanged true. If the two codes translate the
        // same, or no frame is ticked, translationChanged stays false and only a redraw follows.
        // The new code goes into the sash form before the rebuild, so the runnable's
        // gssf.getGeneticCode() returns it.
        if (newCode != null && !newCode.equals(oldCode)) 
        {
            // indicates the code changed
            codeChanged = true;

            // was there actually a change in the translation?
            if (!newCode.translateEquals(oldCode)
            && (newFrameF3Enabled || newFrameF2Enabled || newFrameF1Enabled || newFrameR3Enabled || newFrameR2Enabled || newFrameR1Enabled))
            {
                translationChanged = true;
            }

            // sets the new genetic code in the properties
            gssf.setGeneticCode(newCode);
        }

        // depending on what has changed on the frames, shows the changes
        // (by launching a Runnable to update the sequence view)
        boolean appended = true;
        // error marks a failed or cancelled rebuild and selects the restore path below.
        boolean error = false;
        // The view is rebuilt when All frames or any frame box differs from its snapshot, or when
        // the translation changed. The frame flags are set on the view before updateView runs.
        if (oldAllFramesEnabled != newAllFramesEnabled
        || oldFrameF3Enabled != newFrameF3Enabled
        || oldFrameF2Enabled != newFrameF2Enabled
        || oldFrameF1Enabled != newFrameF1Enabled
        || oldFrameR1Enabled != newFrameR1Enabled
        || oldFrameR2Enabled != newFrameR2Enabled
        || oldFrameR3Enabled != newFrameR3Enabled
        || translationChanged)
        {
            // sets the new enablement frame.
            gsv.setFrameF1Enabled(newFrameF1Enabled);
            gsv.setFrameF2Enabled(newFrameF2Enabled);
            gsv.setFrameF3Enabled(newFrameF3Enabled);
            gsv.setFrameR1Enabled(newFrameR1Enabled);
            gsv.setFrameR2Enabled(newFrameR2Enabled);
            gsv.setFrameR3Enabled(newFrameR3Enabled);

            // Describes the runnable to translate the sequence and update the GUI.
            IRunnableWithProgress updateViewRunnable = new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {
                    try
                    {
                        // The monitor's total work is the sequence length. finally makes sure
                        // done() is called even when updateView throws.
                        monitor.beginTask("Translating nucleotide sequence. Please wait...", gssf.getSequence().getLength());
                        gsv.updateView(gssf.getSequence(), gssf.getGeneticCode(), monitor);
                    }
                    finally
                    {
                        monitor.done();
                    }
                }
            };

            try
            {
                // Runs the update runnable.
                ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());  
                // With fork set to true the runnable runs off the UI thread while the progress
                // dialog stays responsive, and cancelable set to true lets the user press Cancel.
                // An exception thrown inside the runnable reaches this method wrapped in
                // InvocationTargetException.
                progressMonitorDialog.run(true, true, updateViewRunnable);
                // Reached only after the run completes normally, back on the UI thread.
                gsv.notifyListenersAfter();

                // Colours are applied on this path as well, so a frame change and a colour change
                // in one OK both take effect.
                gssf.getStyledTextWrapper().setStartAminosColour(startAminosColour);
                gssf.getStyledTextWrapper().setStopAminosColour(stopAminosColour);

                // closes the dialog
                close();

            } 
            catch (InvocationTargetException exception)
            {
                // Shows the wrapped exception's class name and message, then falls through to the
                // restore path.
                MessageDialog.openError(getShell(), "Error: " + exception.getClass().getName(), "An unexpected error happened while translating.\n" + exception.getMessage());
                error = true;
            }
            catch (InterruptedException exception)
            {
                // Cancellation shows no message but is handled like a failure, so the previous
                // configuration is restored.
                error = true;
            }
        }

        // changes just the amino acid colouring and redraws the text.
        if (!error && (startAminosColour != oldStartAminosColour
        || stopAminosColour != oldStopAminosColour
        || (codeChanged && !translationChanged)))
        {
            // Reached when a colour was picked (a new RGB object) or the code changed without
            // changing any translated text. Only the colours and a repaint are needed then, not a
            // rebuild.
            gssf.getStyledTextWrapper().setStartAminosColour(startAminosColour);
            gssf.getStyledTextWrapper().setStopAminosColour(stopAminosColour);
            gssf.getStyledTextWrapper().redraw();

            // closes the dialog
            close();
		}
        else if (error)
        {
            // Restores the old enablement frames
            gsv.setFrameF1Enabled(oldFrameF1Enabled);
            // Restore path: every frame flag and the genetic code go back to the snapshot before
            // the rebuild, so the view is rebuilt from the settings it had when the dialog opened.
            gsv.setFrameF2Enabled(oldFrameF2Enabled);
            gsv.setFrameF3Enabled(oldFrameF3Enabled);
            gsv.setFrameR1Enabled(oldFrameR1Enabled);
            gsv.setFrameR2Enabled(oldFrameR2Enabled);
            gsv.setFrameR3Enabled(oldFrameR3Enabled);
            gssf.setGeneticCode(oldCode);

            // Same work as the update runnable, reading the restored code from the sash form.
            IRunnableWithProgress restoreViewRunnable = new IRunnableWithProgress()
            {
                public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {
                    try
                    {
                        monitor.beginTask("Restoring sequence view. Please wait...", gssf.getSequence().getLength());
                        gsv.updateView(gssf.getSequence(), gssf.getGeneticCode(), monitor);
                    }
                    finally
                    {
                        monitor.done();
                    }
                }
            };

            // Re-runs the update runnable.
            try
            {
                // The rebuild is repeated only under the condition that started the failed one;
                // otherwise only the colours are reset. It runs with cancel turned off, so the
                // user cannot interrupt the restore.
                if (oldAllFramesEnabled != newAllFramesEnabled
                || oldFrameF3Enabled != newFrameF3Enabled
                || oldFrameF2Enabled != newFrameF2Enabled
                || oldFrameF1Enabled != newFrameF1Enabled
                || oldFrameR1Enabled != newFrameR1Enabled
                || oldFrameR2Enabled != newFrameR2Enabled
                || oldFrameR3Enabled != newFrameR3Enabled
                || translationChanged)
                {
                    ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());  
                    progressMonitorDialog.run(true, false, restoreViewRunnable);
                    gsv.notifyListenersAfter();
                }
                // The old colours are applied again whether or not a rebuild ran, then the text is
                // repainted.
                gssf.getStyledTextWrapper().setStartAminosColour(oldStartAminosColour);
                gssf.getStyledTextWrapper().setStopAminosColour(oldStopAminosColour);
                gssf.getStyledTextWrapper().redraw();

                close();
            } 
            catch (InvocationTargetException exception)
            {
                // A failure during the restore is reported, and the dialog still closes.
                MessageDialog.openError(getShell(), "Error: " + exception.getClass().getName(), "An unexpected error happened while searching backwards.\n" + exception.getMessage());
                close();
            }
            catch (InterruptedException exception)
            {
                // Interruption during the restore is reported the same way, and the dialog closes.
                MessageDialog.openError(getShell(), "Error: " + exception.getClass().getName(), "An unexpected error happened while searching backwards.\n" + exception.getMessage());
                close();
            }
        }
    }

    /**
     * Override the close() method to dispose the image list.
     */
    @Override
    public boolean close()
    {
        // disposes the image list
        if (imageList != null)
        {
            // Disposes every swatch image that fillButtonWithColour made, including those no
            // longer shown on a button, before super.close() disposes the shell.
            for (Image squareImage:imageList) squareImage.dispose();
        }

        return super.close();
    }
}
