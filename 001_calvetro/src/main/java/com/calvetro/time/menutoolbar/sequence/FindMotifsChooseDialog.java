package com.calvetro.time.menutoolbar.sequence;

import com.calvetro.javabiotoolkit.AminoAcid;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.annotations_composite.SaveAnnotationSetDialog;
import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorAminoAcids;
import com.calvetro.time.menutoolbar.find_motifs.MultipleMotifEditorNucleotides;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for searching one motif in the sequence shown by a BioSequenceSashForm. It steps through
 * hits one at a time with Previous and Next, or collects every hit into an annotations tab with
 * Find all. Nucleotide motifs are offered only for genetic sashes, and amino acid motifs are
 * offered for both kinds.
 */
public class FindMotifsChooseDialog extends Dialog {
	
	private Button nucleotideRadio;
	private Button aminoRadio;
	private Label motifLabel;
	private Text motifText;
	private Button nextButton;
	private Button previousButton;
	private ProgressMonitorDialog progressMonitorDialog;
	private VerifyListener nucleotideVerifyListener;
	private VerifyListener aminoVerifyListener;
	
	private BioSequenceSashForm bioSeqSash;
	
	/**
	 * Starts empty, so the first search always builds a motif, because a search only runs when the
	 * text field is not empty.
	 */
	private String lastMotifString = "";
	private BioSequence motif;
	/**
	 * Null means no hit has been found since the motif text last changed, so the next step starts
	 * from position instead of from a hit.
	 */
	private List<Annotation> previousSearchHit;
	private List<Annotation> currentSearchHit;
	/**
	 * Start offset for the next stepwise search. It is reset to 0 whenever the motif text changes.
	 * The value 0 is also what tells the "No occurrences" message apart from the "No more
	 * occurrences" message.
	 */
	private int position;
	private List<List<Annotation>> hits;

	public FindMotifsChooseDialog(final Shell shell, final BioSequenceSashForm bioSeqSash) {
		super(shell);
		// Adds resizing to the default dialog style, so the text field can grow with the window.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.bioSeqSash = bioSeqSash;
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setText("Find motifs");
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// Get parent composite
		final Composite dialogComposite = (Composite) super.createDialogArea(parent);
		// Layout
		final GridLayout dialogCompositeLayout = new GridLayout(4, false);
		dialogCompositeLayout.marginBottom = 10;
		dialogCompositeLayout.marginLeft = 10;
		dialogCompositeLayout.marginRight = 10;
		dialogCompositeLayout.marginTop = 10;
		dialogComposite.setLayout(dialogCompositeLayout);
		// Widget which allows the user to select the type of the motif, either nucleotide or amino acid
		nucleotideRadio = new Button(dialogComposite, SWT.RADIO);
		nucleotideRadio.setText("Nucleotide motif");
		// Nucleotide is the default type. For protein sashes this is undone near the end of
		// createDialogArea.
		nucleotideRadio.setSelection(true);
		final GridData nucleotideRadioData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		nucleotideRadio.setLayoutData(nucleotideRadioData);
		// Widget which allows the user to select the type of the motif, either nucleotide or amino acid
		aminoRadio = new Button(dialogComposite, SWT.RADIO);
		aminoRadio.setText("Amino acid motif");
		aminoRadio.setSelection(false);
		final GridData aminoRadioData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		aminoRadio.setLayoutData(aminoRadioData);
		// Just a separator
		final Label separatorLabel = new Label(dialogComposite, SWT.SEPARATOR | SWT.HORIZONTAL);
		// The separator is hidden and only reserves a row of space between the radios and the
		// motif field.
		separatorLabel.setVisible(false);
		final GridData separatorLabelData = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		separatorLabel.setLayoutData(separatorLabelData);
		// Label which shows the "Consensus sequence:" text
		motifLabel = new Label(dialogComposite, SWT.NONE);
		motifLabel.setText("Consensus sequence: ");
		final GridData motifLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		motifLabel.setLayoutData(motifLabelData);
		// Text field for the motif of the consensus sequence
		motifText = new Text(dialogComposite, SWT.BORDER);
		final GridData motifTextData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		motifText.setLayoutData(motifTextData);
		// Verify listeners that will be added and removed when clicking the corresponding Radio buttons
		nucleotideVerifyListener = new VerifyListener() {	
			@Override
			public void verifyText(final VerifyEvent event) {
				// The character class allows zero or more characters, so deletions arrive as empty
				// text and are always allowed. Accepted input is upper-cased before it is
				// inserted, so the motif text is always upper case.
				if (event.text.matches("[" + DNABase.getRegexes() + "]*")) {
					event.text = event.text.toUpperCase();
				} else {
					event.doit = false;
				}
			}
		};
		aminoVerifyListener = new VerifyListener() {			
			@Override
			public void verifyText(final VerifyEvent event) {
				if (event.text.matches("[" + AminoAcid.getRegexes() + "]*")) {
					event.text = event.text.toUpperCase();
				} else {
					event.doit = false;
				}
			}
		};
		// SelectionListener for the nucleotideRadio
		nucleotideRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				if (nucleotideRadio.getSelection()) {
					// Remove all prior verify listeners from the motifText
					for (final Listener vl : motifText.getListeners(SWT.Verify)) {
						motifText.removeListener(SWT.Verify, vl);
					}
					// Add the nucleotide verify listener to the motifText
					motifText.addVerifyListener(nucleotideVerifyListener);
				} else {
					// Both radios receive a selection event when the choice changes. The one being
					// deselected clears the text, which fires the modify listener and resets the
					// search state.
					motifText.setText("");
				}
			}
		});
		// SelectionListener for the aminoRadio
		aminoRadio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				if (aminoRadio.getSelection()) {
					// Remove all prior verify listeners from the motifText
					for (final Listener vl : motifText.getListeners(SWT.Verify)) {
						motifText.removeListener(SWT.Verify, vl);
					}
					// Add the amino verify listener to the motifText
					motifText.addVerifyListener(aminoVerifyListener);
				} else {
					motifText.setText("");
				}
			}
		});
		// Button to go to the previous occurrence of the consensus sequence
		previousButton = new Button(dialogComposite, SWT.PUSH);
		previousButton.setText("< Previous");
		final GridData previousButtonData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		previousButton.setEnabled(false);
		previousButton.setData(previousButtonData);
		previousButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Check whether there is no text entered in motifText
				if (motifText.getText().length() == 0) {
					// No motif specified, warn the user
					MessageDialog.openWarning(getShell(), "Warning", "No motifs entered. Please enter a motif.");
				} else {
					// Check whether nucleotideRadio is selected
					if (nucleotideRadio.getSelection() && (!lastMotifString.equals(motifText.getText()) || motif instanceof ProteinSequence)) {
						lastMotifString = motifText.getText();
						motif = new DNASequence(lastMotifString);
						motif.setDescription(new StringBuilder("Motif " + lastMotifString));
					} else if (aminoRadio.getSelection() && (!lastMotifString.equals(motifText.getText()) || motif instanceof DNASequence)) {
						lastMotifString = motifText.getText();
						motif = new ProteinSequence(lastMotifString);
						motif.setDescription(new StringBuilder("Motif " + lastMotifString));
					}
					// Search the sequence for the motif, using the "Search the ... " String as the text in the monitor shown when
					// searching, and the length of the current Sequence the number which will be used for finishing the monitor
					final IRunnableWithProgress runnable = new IRunnableWithProgress() {
						@Override
						public void run(final IProgressMonitor progressMonitor) {
							// Setup the position in the sequence where to search from
							if (previousSearchHit != null) {
								// A backward search starts two below the end of the current hit.
								// For example, a hit whose range y is 120 makes the search start
								// at 118, so the current hit itself is not found again.
								position = previousSearchHit.get(0).getRange().y - 1 - 1;
							}
							// Differentiate between genetic and protein search
							if ((bioSeqSash instanceof GeneticSequenceSashForm && motif instanceof DNASequence)) {
								try {
									// Start the progress monitor for the nucleotide search
									progressMonitor.beginTask("Searching nucleotide sequence. Please wait...", bioSeqSash.getSequence().getLength());
									// Backward progress is pre-filled with the part of the
									// sequence after the start. For example, a length of 1000 and
									// a position of 118 show 882 units as already done.
									progressMonitor.worked(bioSeqSash.getSequence().getLength() - position);
									// Search now
									currentSearchHit = bioSeqSash.getSequence().findPreviousMotif(position, motif, true, progressMonitor);
								} finally {	
									progressMonitor.done();
								}
							}else if(bioSeqSash instanceof GeneticSequenceSashForm && motif instanceof ProteinSequence){
								try {
									// Start the progress monitor for the amino acid search
									progressMonitor.beginTask("Searching encoded frames. Please wait...", bioSeqSash.getSequence().getLength());
									progressMonitor.worked(bioSeqSash.getSequence().getLength() - position);
									// Search now
									currentSearchHit = ((GeneticSequenceSashForm)bioSeqSash).getGeneticCode().findPreviousEncodedMotif(false,(ProteinSequence) motif,
											bioSeqSash.getSequence(), position, true, false, progressMonitor);
								} finally {	
									progressMonitor.done();
								}
							} else if ((bioSeqSash instanceof ProteinSequenceSashForm && motif instanceof ProteinSequence)) {
								try {
									// Start the progress monitor for the protein search
									progressMonitor.beginTask("Searching protein sequence. Please wait...", bioSeqSash.getSequence().getLength());
									progressMonitor.worked(bioSeqSash.getSequence().getLength() - position);
									// Search now
									currentSearchHit = bioSeqSash.getSequence().findPreviousMotif(position, motif, true, progressMonitor);
								} finally {	
									progressMonitor.done();
								}
							}
						}
					};
					try {
						progressMonitorDialog = new ProgressMonitorDialog(getShell());
						// Open the progressMonitorDialog
						progressMonitorDialog.run(true, true, runnable);
						// A null result means the search found nothing. It is also reset to null
						// on every text change, so a stale hit is not reused.
						if (currentSearchHit != null) {
							// Save the previous search hit
							previousSearchHit  = currentSearchHit;
							nextButton.setEnabled(true);
							// Differentiate between genetic and protein sashforms
							if(bioSeqSash instanceof GeneticSequenceSashForm){
								bioSeqSash.select(previousSearchHit);
							}else{
								bioSeqSash.select(previousSearchHit);
							}
						} else {
							// Motif not found, warn the user
							if (position == 0) {
								MessageDialog.openInformation(getShell(), "Find motifs", "No occurrences found.");
							} else {
								MessageDialog.openInformation(getShell(), "Find motifs", "No more occurrences found.");
							}
							// Only the button for the exhausted direction is disabled. The
							// opposite direction stays usable.
							previousButton.setEnabled(false);
						}
					} catch (final InvocationTargetException exception) {
						MessageDialog.openError(getShell(), "Error: " + exception.getClass().getName(),
								"An unexpected error happened while searching backwards.\n" + exception.getMessage());
					} catch (final InterruptedException e) {
						// Do nothing here
					}
				}
			}
		});
		// Button to go to the next occurrence of the consensus sequence
		nextButton = new Button(dialogComposite, SWT.PUSH);
		nextButton.setText("Next >");
		final GridData nextButtonData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		nextButton.setEnabled(false);
		nextButton.setData(nextButtonData);
		nextButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				// Check whether there is no text entered in motifText
				if (motifText.getText().length() == 0) {
					// No motif specified, warn the user
					MessageDialog.openWarning(getShell(), "Warning", "No motifs entered. Please enter a motif.");
				} else {
					// Check whether nucleotideRadio is selected
					if (nucleotideRadio.getSelection() && (!lastMotifString.equals(motifText.getText()) || motif instanceof ProteinSequence)) {
						lastMotifString = motifText.getText();
						motif = new DNASequence(lastMotifString);
						motif.setDescription(new StringBuilder("Motif " + lastMotifString));
					} else if (aminoRadio.getSelection() && (!lastMotifString.equals(motifText.getText()) || motif instanceof DNASequence)) {
						lastMotifString = motifText.getText();
						motif = new ProteinSequence(lastMotifString);
						motif.setDescription(new StringBuilder("Motif " + lastMotifString));
					}
					// Search the sequence for the motif, using the "Search the ... " String as the text in the monitor shown when
					// searching, and the length of the current Sequence the number which will be used for finishing the monitor
					final IRunnableWithProgress runnable = new IRunnableWithProgress() {
						@Override
						public void run(final IProgressMonitor progressMonitor) {
							// Setup the position in the sequence where to search from
							if (previousSearchHit != null) {
								// A forward search starts one past the start of the current hit,
								// so overlapping occurrences are still found. For example, a hit
								// at x = 50 makes the next search start at 51.
								position = previousSearchHit.get(0).getRange().x + 1;
							}
							// Differentiate between genetic and protein search
							if ((bioSeqSash instanceof GeneticSequenceSashForm && motif instanceof DNASequence)) {
								try {
									// Start the progress monitor for the nucleotide search
									progressMonitor.beginTask("Searching nucleotide sequence. Please wait...", bioSeqSash.getSequence().getLength());
									// Forward progress is pre-filled with the part of the sequence
									// before the start offset.
									progressMonitor.worked(position);
									// Search now
									currentSearchHit = bioSeqSash.getSequence().findNextMotif(position, motif, true, progressMonitor);
								} finally {	
									progressMonitor.done();
								}
							}else if(bioSeqSash instanceof GeneticSequenceSashForm && motif instanceof ProteinSequence){
								try {
									// Retrieve the genetic code
									final GeneticCode gc = ((GeneticSequenceSashForm)bioSeqSash).getGeneticCode();
									// Start the progress monitor for the amino acid search
									progressMonitor.beginTask("Searching encoded frames. Please wait...", ((GeneticSequenceSashForm)bioSeqSash).getSequence().getLength());
									progressMonitor.worked(position);
									// Search now
									currentSearchHit = gc.findNextEncodedMotif(false, (ProteinSequence) motif,
											((GeneticSequenceSashForm)bioSeqSash).getSequence(), position, true, false, progressMonitor);
								} finally {	
									progressMonitor.done();
								}
							} else if ((bioSeqSash instanceof ProteinSequenceSashForm && motif instanceof ProteinSequence)) {
								try {
									// Start the progress monitor for the protein search
									progressMonitor.beginTask("Searching protein sequence. Please wait...", bioSeqSash.getSequence().getLength());
									progressMonitor.worked(position);
									// Search now
									currentSearchHit = bioSeqSash.getSequence().findNextMotif(position, motif, true, progressMonitor);
								} finally {	
									progressMonitor.done();
								}
							}
						}
					};
					try {
						progressMonitorDialog = new ProgressMonitorDialog(getShell());
						// Open the progressMonitorDialog
						progressMonitorDialog.run(true, true, runnable);
						if (currentSearchHit != null) {
							// Save the previous search hit
							previousSearchHit  = currentSearchHit;
							// After any forward hit, stepping back becomes possible.
							previousButton.setEnabled(true);
							// Differentiate between genetic and protein sashforms
							if(bioSeqSash instanceof GeneticSequenceSashForm){
								bioSeqSash.select(previousSearchHit);
							}else{
								bioSeqSash.select(previousSearchHit);
							}
						} else {
							// Motif not found, warn the user
							if (position == 0) {
								MessageDialog.openInformation(getShell(), "Find motifs", "No occurrences found.");
							} else {
								MessageDialog.openInformation(getShell(), "Find motifs", "No more occurrences found.");
							}
							nextButton.setEnabled(false);
						}
					} catch (final InvocationTargetException exception) {
						MessageDialog.openError(getShell(), "Error: " + exception.getClass().getName(),
								"An unexpected error happened while searching forwards.\n" + exception.getMessage());
					} catch (final InterruptedException e) {
						// Do nothing here
					}
				}
			}
		});
		// Determine whether the current sequence is a genetic or a protein sequence.
		// If it is a genetic sequence, allow the user to choose whether he or she wishes to search amino acids as well
		if (bioSeqSash instanceof GeneticSequenceSashForm) {
			// Add the appropriate nucleotide VerifyListener to the motifText
			motifText.addVerifyListener(nucleotideVerifyListener);
		} else if (bioSeqSash instanceof ProteinSequenceSashForm) {
			// Since we are working with protein only, deactivate the nucleotideRadio
			nucleotideRadio.setSelection(false);
			// Excluding the radio's layout data removes its row, so protein sashes show only the
			// amino acid choice. Both the radio selection and the verify listener have to match
			// this.
			nucleotideRadioData.exclude = true;
			aminoRadio.setSelection(true);
			// Add the verify listener to guarantee valid input
			motifText.addVerifyListener(aminoVerifyListener);
		}
		// Any edit invalidates the stepping state. The first search then goes forward from 0,
		// which is why Previous is disabled until Next finds a hit.
		motifText.addModifyListener(new ModifyListener() {				
			@Override
			public void modifyText(final ModifyEvent e) {
				if (motifText.getText().length() > 0) {
					// Button 0 is the OK button, relabelled "Find all" in
					// createButtonsForButtonBar.
					getButton(0).setEnabled(true);
					previousButton.setEnabled(false);
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
					previousButton.setEnabled(false);
					getButton(0).setEnabled(false);
				}
				// These three resets together make the next Next search start fresh from offset 0.
				position = 0;
				previousSearchHit = null;
				currentSearchHit = null;
			}
		});
		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// YES_ID is reused as the identifier for the multiple motif editor button, and
		// buttonPressed dispatches on it.
		createButton(parent, IDialogConstants.YES_ID, "Multiple motif editor...", false); 
		parent.pack();	
		// The OK button becomes "Find all". It starts disabled until text is entered, as the
		// modify listener controls.
		getButton(0).setText("Find all");
		getButton(0).setEnabled(false);
	}
	
	protected void buttonPressed(int buttonId) {
		// Cancel Button
		if (buttonId == IDialogConstants.CANCEL_ID) {
			cancelPressed();
		// Ok button
		} else if (buttonId == IDialogConstants.OK_ID) {
			okPressed();
		// Multiple motif editor button
		} else if (buttonId == IDialogConstants.YES_ID) {
			if (nucleotideRadio.getSelection()) {
				// The cast holds because the nucleotide radio can only stay selected for genetic
				// sashes.
				final MultipleMotifEditorNucleotides nucleotidesDialog = new MultipleMotifEditorNucleotides(getShell(), (GeneticSequenceSashForm)bioSeqSash);
				// Close the current dialog
				close();
				// Open the multimotif dialog
				nucleotidesDialog.create();
				nucleotidesDialog.open();
			} else if (aminoRadio.getSelection()) {
				// The amino acid editor takes any sash, since amino acid motifs apply to both
				// genetic and protein sequences.
				final MultipleMotifEditorAminoAcids aminoAcidsDialog = new MultipleMotifEditorAminoAcids(getShell(), bioSeqSash);
				// Close the current dialog
				close();
				// Open the multimotif dialog
				aminoAcidsDialog.create();
				aminoAcidsDialog.open();
			}
		}
	}

	/**
	 * Searches the whole sequence for all occurrences of the entered motif
	 * and adds the hits as a motif annotations tab.
	 */
	@Override
	protected void okPressed() {
		// Check whether there is no text entered in motifText
		if (motifText.getText().length() == 0) {
			// No motif specified, warn the user
			MessageDialog.openWarning(getShell(), "Warning", "No motifs entered. Please enter a motif.");
		} else {
			try {		
				// Determine what kind of bioseqsash we are working with
				if (bioSeqSash instanceof GeneticSequenceSashForm){
					final GeneticSequenceSashForm gssf = (GeneticSequenceSashForm)bioSeqSash;
					final BioSequence bs = gssf.getSequence();
					final GeneticCode gc = gssf.getGeneticCode();
					// We assume a nucleotide sequence
					if (nucleotideRadio.getSelection()) {
						// Unlike stepping, Find all always builds a fresh motif from the current
						// text and does not touch the stepping state.
						final BioSequence motif = new DNASequence(motifText.getText());
						motif.setDescription(new StringBuilder("Motif " + motif.toString()));
						// Search the sequence for motif, using the "Search the ... " String as the text in the monitor shown when
						// searching, and the length of the current Sequence the number which will be used for finishing the monitor
						final IRunnableWithProgress runnable = new IRunnableWithProgress() {
							@Override
							public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
									// Start the progress monitor
									try {
										monitor.beginTask("Searching nucleotide sequence. Please wait...", bs.getLength());
										// Perform the search
										hits = ((DNASequence) bs).findMotifsList(0, motif, true, true, true, true, true, monitor);
									} finally {	
										monitor.done();
									}
								
							}
						};
						final ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
						progressMonitorDialog.run(true, true, runnable);
						// hits is a field written inside the forked runnable and read here only
						// after run returns.
						if (hits.size() == 0) {
							MessageDialog.openWarning(getShell(), "Warning", 
									"No hits found matching your query:" + 
									"\n\n" + motif.toString());
						} else {
							// Name for the tabs panel
							String setTitle = "Single motif search";
							// Ask for the sets title
							final SaveAnnotationSetDialog confirmDialog = new SaveAnnotationSetDialog(getShell());
							// If the naming dialog is not confirmed with OK, the default title is
							// still used and the hits are still added.
							confirmDialog.setInitSetName("Single motif search");
							// Open up the dialog
							final int confirmRes = confirmDialog.open();
							// OK has been pressed
							if (confirmRes == Window.OK) {
								setTitle = confirmDialog.getSetName();
							}
							// Marks the sash as modified before adding the tab, so the new
							// annotations count as unsaved changes.
							gssf.setChanged(true);
							gssf.addMotifsAnnotationsTab(setTitle, hits);
						}
					} else if (aminoRadio.getSelection()) {
						final ProteinSequence motif = new ProteinSequence(motifText.getText());
						motif.setDescription(new StringBuilder("Motif " + motif.toString()));
						// Search the sequence for motif, using the "Search the ... " String as the text in the monitor shown when
						// searching, and the length of the current Sequence the number which will be used for finishing the monitor
						final IRunnableWithProgress runnable = new IRunnableWithProgress() {
							@Override
							public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								// Start the progress monitor
								try {
									monitor.beginTask("Searching encoded frames. Please wait...", gssf.getSequence().getLength());
									// Perform the search
									hits = gc.findEncodedMotifsList(false, motif, bs, 0, true, false, monitor);
								} finally {	
									monitor.done();
								}
							}
						};
						final ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
						progressMonitorDialog.run(true, true, runnable);
						if (hits.size() == 0) {
							MessageDialog.openWarning(getShell(), "Warning", 
									"No hits found matching your query:" + 
									"\n\n" + motif.toString());
						} else {
							gssf.setChanged(true);
							// Amino acid hits on a genetic sequence use the fixed title and are
							// not offered the naming dialog.
							gssf.addMotifsAnnotationsTab("Single motif search", hits);
						}
					}
				} else if (bioSeqSash instanceof ProteinSequenceSashForm) {
					final ProteinSequenceSashForm pssf = (ProteinSequenceSashForm)bioSeqSash;
					final BioSequence bs = pssf.getSequence();
					// We assume a protein sequence
					final BioSequence motif = new ProteinSequence(motifText.getText());
					motif.setDescription(new StringBuilder("Motif " + motif.toString()));
					// Search the sequence for motif, using the "Search the ... " String as the text in the monitor shown when
					// searching, and the length of the current Sequence the number which will be used for finishing the monitor
					final IRunnableWithProgress runnable = new IRunnableWithProgress() {
						@Override
						public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								// Start the progress monitor
								try {
									monitor.beginTask("Searching protein sequence. Please wait...", pssf.getSequence().getLength());
									// Perform search
									hits = ((ProteinSequence) bs).findMotifsList(0, motif, true, true, true, monitor);
								} finally {	
									monitor.done();
								}
							
						}
					};
					final ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
					progressMonitorDialog.run(true, true, runnable);
					if (hits.size() == 0) {
						MessageDialog.openWarning(getShell(), "Warning", 
								"No hits found matching your query:" + 
								"\n\n" + motif.toString());
					} else {
						pssf.setChanged(true);
						pssf.addMotifsAnnotationsTab("Single motif search", hits);
					}
				}
			} catch (final InvocationTargetException exception) {
				// Create a ByteArrayOutputStream
				final ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
				// and print our exception stack trace into it
				exception.printStackTrace(new PrintStream(baos));
				// Show an error dialog that shows our error stack
				MessageDialog.openError(getShell(), "Error: " + exception.getClass().getName(),
						"An unexpected error happened while searching.\n" + baos.toString());
			} catch	(final InterruptedException e) {
				// Do nothing here
			}
		}
	}
	
}
