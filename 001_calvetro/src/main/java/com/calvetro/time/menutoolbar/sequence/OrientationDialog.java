/*
 * Lets the user reverse, complement or reverse-complement the sequence held by the given sash
 * form, chosen through three radio buttons in a JFace dialog. The constructor stores the target
 * sash form, createDialogArea builds the buttons, and okPressed later reads which one is selected.
 * The chosen operation then runs on the sash form, which is marked changed and has its view text
 * reset. For a protein sash form the two complementary buttons are disabled and left out of the
 * grid layout.
 */
package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for selecting possible Orientation operations on sequences.
 * Complementary operations are only available for DNA/RNA sequences.
 *
 */
public class OrientationDialog extends Dialog {
	/**
	 * All three are radio buttons in the same composite, so SWT lets at most one be selected;
	 * okPressed relies on that and tests them in this order.
	 */
	private Button reverseButton;
	private Button complementaryButton;
	private Button reverseComplementaryButton;
	
	// Sequence interface
	private BioSequenceSashForm bssf;

	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Sequence orientation");
	}
	
	public OrientationDialog(Shell parentShell, BioSequenceSashForm bssf) {
		super(parentShell);
		this.bssf = bssf;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogComposite = (Composite) super.createDialogArea(parent);
		GridLayout dialogCompositeLayout = new GridLayout(1, false);
		dialogCompositeLayout.marginBottom = 10;
		dialogCompositeLayout.marginLeft = 10;
		dialogCompositeLayout.marginRight = 10;
		dialogCompositeLayout.marginTop = 10;
		dialogComposite.setLayout(dialogCompositeLayout);
		
		// Reverse selection
		reverseButton = new Button(dialogComposite, SWT.RADIO);
		reverseButton.setText("Reverse sequence");
		GridData reverseButtonData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		reverseButton.setLayoutData(reverseButtonData);
		
		// Complementary selection
		complementaryButton = new Button(dialogComposite, SWT.RADIO);
		complementaryButton.setText("Complementary sequence");
		GridData complementButtonData = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		complementaryButton.setLayoutData(complementButtonData);
		
		// Exclude layout and disable button
		if (bssf instanceof ProteinSequenceSashForm) {
			complementButtonData.exclude = true;
			complementaryButton.setEnabled(false);
		}
		
		// Reverse Complementary selection
		reverseComplementaryButton = new Button(dialogComposite, SWT.RADIO);
		reverseComplementaryButton.setText("Reverse complementary sequence");
		GridData reverseComplementButtonData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		reverseComplementaryButton.setLayoutData(reverseComplementButtonData);
		
		// Exclude layout and disable button
		if (bssf instanceof ProteinSequenceSashForm) {
			reverseComplementButtonData.exclude = true;
			reverseComplementaryButton.setEnabled(false);
		}
		
		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
	}
		
	@Override
	protected void okPressed() {
		// If no button is selected, no operation runs and the dialog still closes below.
		if (reverseButton.getSelection() || complementaryButton.getSelection() || reverseComplementaryButton.getSelection()) {
			if (reverseButton.getSelection()) {
				
				// Reverse is the only operation offered for both sash form types, so each type is
				// cast separately; both get the same three calls in the same order: transform,
				// mark changed, then redraw the text. NullProgressMonitor means no progress is
				// reported.
				if (bssf instanceof GeneticSequenceSashForm) {
					((GeneticSequenceSashForm) bssf).reverseSequence(new NullProgressMonitor());
					((GeneticSequenceSashForm) bssf).setChanged(true);
					((GeneticSequenceSashForm) bssf).resetViewText(true);
				} else if (bssf instanceof ProteinSequenceSashForm) {
					((ProteinSequenceSashForm) bssf).reverseSequence(new NullProgressMonitor());
					((ProteinSequenceSashForm) bssf).setChanged(true);
					((ProteinSequenceSashForm) bssf).resetViewText(true);
				}
			} else if (complementaryButton.getSelection()) {
				
				// Only a genetic sash form is acted on here; for any other type this branch does
				// nothing.
				if (bssf instanceof GeneticSequenceSashForm) {
					((GeneticSequenceSashForm) bssf).complementarySequence(new NullProgressMonitor());
					((GeneticSequenceSashForm) bssf).setChanged(true);
					((GeneticSequenceSashForm) bssf).resetViewText(true);
				}
			} else if (reverseComplementaryButton.getSelection()) {
				
				if (bssf instanceof GeneticSequenceSashForm) {
					((GeneticSequenceSashForm) bssf).reverseComplementarySequence(new NullProgressMonitor());
					((GeneticSequenceSashForm) bssf).setChanged(true);
					((GeneticSequenceSashForm) bssf).resetViewText(true);
				}
			}
		}
		
		// Called directly in place of the base okPressed, so the dialog closes whatever was or was
		// not selected.
		close();
	}
}
