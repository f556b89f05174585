/*
 * Presents a resizable dialog where the user builds a list of nucleotide motifs and searches the
 * sequence held by the GeneticSequenceSashForm for them. The motifs live in searchMotifsList,
 * which is also the table viewer's input, so the add, remove, remove-all and load buttons change
 * that list, refresh the viewer, and enable the remove buttons and the Find (OK) button only while
 * the list has entries. Radio buttons choose between independent single-motif search and clustered
 * search with disjoint or overlapping clusters; the cluster spinners and radios are enabled only
 * in clustered mode. On Find, okPressed builds a runnable for the chosen mode, runs it under a
 * ProgressMonitorDialog, and passes any hits to the sash form as a new annotations tab before
 * closing.
 */
package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.javabiotoolkit.text.LineSeparatorFormat;
import com.calvetro.time.img.TimeImageRegistry;
import com.calvetro.time.menutoolbar.file.ConvenienceDialogs;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A JFace Dialog, so opening it calls configureShell, createDialogArea and
 * createButtonsForButtonBar in turn. gssf must return a non-null sequence before the dialog area
 * is built, because both spinner maxima are read from its length there.
 */
public class MultipleMotifEditorNucleotides extends Dialog {

	
	// Internal class to store the search parameters of a motif/sequence.
	public class SearchNucleotideMotif {
		/**
		 * When false, okPressed skips this motif both when counting progress work and when
		 * searching, in every mode.
		 */
		boolean checked;
		/**
		 * Passed unchanged, in this order, as the four orientation flags of the DNASequence search
		 * calls, matching the D, DR, C and CR columns.
		 */
		public boolean direct, directReverse, complementary, complementaryReverse;
		/**
		 * Always a DNASequence; RNA motifs are reverse-transcribed before they reach the
		 * constructor.
		 */
		public DNASequence sequence;
		
		/**
		 * The cast means any BioSequence that is not a DNASequence throws ClassCastException here.
		 * This is why the FASTA loader converts RNA records first.
		 */
		public SearchNucleotideMotif(BioSequence bioSequence){
			this.sequence = (DNASequence) bioSequence;
			this.checked = true;
			// A new motif starts included and searched in all four orientations; the user narrows
			// it through the checkbox columns.
			this.direct = true;
			this.directReverse = true;
			this.complementary = true;
			this.complementaryReverse = true;
		}
	}
	
	
	/**
	 * Runs before the dialog area is built; the super call keeps the default shell setup, and the
	 * title is then set on top.
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Find nucleotide motifs");
	}
	
	
	// Variables
	private GeneticSequenceSashForm gssf;
	/**
	 * The same list object is given to the viewer through setInput, so every change must be
	 * followed by motifsTableViewer.refresh(). Row order is also the order in which motifs are
	 * searched and passed to the cluster searches.
	 */
	private List<SearchNucleotideMotif> searchMotifsList;
	
	private Group motifEditorGroup;
	private TableViewer motifsTableViewer;
	private Button loadButton, removeAllButton, addMotifButton, removeMotifButton;
	
	private Group multiMotifsGroup;
	private Button singleRadio, clusteredRadio;
	
	private Group clusterOptionsGroup;
	private Label clusterSizeLabel;
	private Spinner clusterSizeSpinner;
	private Label minMotifsLabel;
	private Spinner minMotifsSpinner;
	private Button disjointRadio, overlappingRadio;	
	
	
	/**
	 * RESIZE is added to the inherited style so the table can be enlarged.
	 */
	public MultipleMotifEditorNucleotides(Shell parentShell, GeneticSequenceSashForm gssf) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.gssf = gssf;
		// The list is created here, not in createDialogArea, so the viewer's input already exists
		// when the table is built.
		this.searchMotifsList = new ArrayList<SearchNucleotideMotif>();
	}
	
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// Lays the area out as a two-column grid. The motif group spans two rows in column one, so
		// the "Multiple motifs" and "Cluster options" groups stack on top of each other in column
		// two.
		Composite dialogComposite = (Composite) super.createDialogArea(parent);
		
		// Set the layout of the dialog		
		GridLayout dialogCompositeLayout = new GridLayout(2, false);
		dialogComposite.setLayout(dialogCompositeLayout);

		//-------------------------------------------------------
		// Group 1: Motif editor
		
		motifEditorGroup = new Group(dialogComposite, SWT.SHADOW_ETCHED_IN);
		motifEditorGroup.setText(" Motifs ");		
		// Four columns, one per push button under the table; the table itself spans all four.
		GridLayout motifEditorGroupLayout = new GridLayout(4, false);
		motifEditorGroup.setLayout(motifEditorGroupLayout);
		
		// The viewer is created before the buttons so the table takes the first full row of the
		// group's grid.
		createViewer(motifEditorGroup);
		
		addMotifButton = new Button(motifEditorGroup, SWT.PUSH);
		addMotifButton.setText("Add motif");
		addMotifButton.setToolTipText("Add a new empty motif to the end of the current list");	
		GridData addMotifButtonData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		addMotifButton.setLayoutData(addMotifButtonData);
		addMotifButton.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// An empty 5'-3' DNA motif with an empty description is appended as a placeholder
				// for the user to fill in.
				searchMotifsList.add(new SearchNucleotideMotif(new DNASequence("", NucleotideSequenceDirectionality.C5_C3, "")));
				motifsTableViewer.refresh();
				// Column 6 is the Sequence column. This opens its editor on the new last row so
				// the motif can be typed straight away, and it only works after the refresh has
				// created the row.
				motifsTableViewer.editElement(searchMotifsList.get(searchMotifsList.size() - 1), 6);
				if (searchMotifsList.size() > 0) {
					removeMotifButton.setEnabled(true);
					removeAllButton.setEnabled(true);
					// The OK button exists because createButtonsForButtonBar has already run when
					// the dialog is open.
					getButton(IDialogConstants.OK_ID).setEnabled(true);
				}
			}
		});
		
		removeMotifButton = new Button(motifEditorGroup, SWT.PUSH);
		removeMotifButton.setText("Remove selection");
		removeMotifButton.setToolTipText("Remove the selected motifs from the current list (this action cannot be undone)");
		removeMotifButton.setEnabled(false);
		
		GridData removeMotifButtonData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		removeMotifButton.setLayoutData(removeMotifButtonData);
		removeMotifButton.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// List.remove(Object) matches by equals; SearchNucleotideMotif does not override
				// it, so each selected row removes exactly its own object even when two motifs
				// hold identical sequences.
				StructuredSelection selection = (StructuredSelection) motifsTableViewer.getSelection();
				if (!selection.isEmpty()) {
					Iterator<SearchNucleotideMotif> selectionIt = selection.iterator();
					while (selectionIt.hasNext()) {
						SearchNucleotideMotif selectedMotif = (SearchNucleotideMotif) selectionIt.next();
						searchMotifsList.remove(selectedMotif);
						motifsTableViewer.refresh();
					}
				}
				// Checked even when the selection was empty; once the list is empty, Find and both
				// remove buttons are disabled so a search cannot start with no motifs.
				if (searchMotifsList.size() == 0) {
					removeMotifButton.setEnabled(false);
					removeAllButton.setEnabled(false);
					getButton(IDialogConstants.OK_ID).setEnabled(false);
				}
			}
		});
		
		removeAllButton = new Button(motifEditorGroup, SWT.PUSH);
		removeAllButton.setText("Remove all motifs");
		removeAllButton.setToolTipText("Clear the list of current motifs (this action cannot be undone)");	
		removeAllButton.setEnabled(false);
		
		GridData removeAllButtonData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		removeAllButton.setLayoutData(removeAllButtonData);
		removeAllButton.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Clears the shared list in place rather than replacing it, so the viewer keeps
				// the same input object.
				searchMotifsList.clear();
				motifsTableViewer.refresh();
				removeMotifButton.setEnabled(false);
				removeAllButton.setEnabled(false);
				getButton(IDialogConstants.OK_ID).setEnabled(false);
			}
		});
		
		loadButton = new Button(motifEditorGroup, SWT.PUSH);
		loadButton.setText("Load file...");
		loadButton.setToolTipText("Add a series of moitfs stored in a FASTA file to the current list");	
		
		GridData loadButtonData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		loadButton.setLayoutData(loadButtonData);
		loadButton.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The file dialog starts at the path of the currently opened sequence file, or
				// with an empty path when the sequence has no file.
				String pathString = gssf.getFile() != null ? gssf.getFile().getPath() : "" ;
				FileDialog loadFastaFileDialog = ConvenienceDialogs.openFastaFile(gssf.getShell(), pathString);
				loadFastaFileDialog.open();
				// SWT's FileDialog reports an empty file name when the user cancels, so nothing is
				// loaded in that case.
				String fastaFileName = loadFastaFileDialog.getFileName();
				if (!"".equals(fastaFileName)) {
					try {
						// The full path is rebuilt from the chosen directory (filter path) and the
						// bare file name.
						final File fastaFilePath = new File(loadFastaFileDialog.getFilterPath(), fastaFileName);
						final FASTAReader far = new FASTAReader(fastaFilePath, Charset.defaultCharset(), LineSeparatorFormat.SYSTEM_DEFAULT, true);
						
						// Parse FASTA file with progress dialog
						ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(gssf.getShell());
						// run may only throw InvocationTargetException or InterruptedException, so
						// the reader's IO exceptions are wrapped. They come back out of
						// progressMonitor.run below and are shown by the matching catch.
						IRunnableWithProgress runnable = new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor progressMonitor) throws InvocationTargetException {
								try {
									// The file length in bytes is the total number of work units
									// for the parse.
									progressMonitor.beginTask("Parsing FASTA file...", (int) fastaFilePath.length());
									far.parse(true, progressMonitor);
									progressMonitor.subTask("Finished reading file. Loading FASTA headers. This could take some\ntime depending on the number of FASTA records in the file. Please wait...");
									progressMonitor.done();
								} catch (FileNotFoundException exception) {
									throw new InvocationTargetException(exception);
								} catch (IOException exception) {
									throw new InvocationTargetException(exception);
								}
							}							
						};
						// Forks the parse onto a worker thread with a Cancel button and blocks
						// until it ends. A cancel comes back as InterruptedException, shown by the
						// last catch.
						progressMonitor.run(true, true, runnable);
						progressMonitor.close();
						
						// Records are read only after parsing has finished; a file with no records
						// gets a warning and adds nothing.
						if (far.getFastaRecords().size() != 0) {
							// Load DNA FASTA file
							if (far.isDnaFile()) {
								// Records are pulled one by one until the reader returns null. The
								// first read is outside the loop so the viewer is refreshed only
								// when at least one record was added.
								DNASequence newDnaMotif = far.nextDnaSequence(false);
								if (newDnaMotif != null) {
									searchMotifsList.add(new SearchNucleotideMotif(newDnaMotif));
									newDnaMotif = far.nextDnaSequence(false);
									while (newDnaMotif != null) {
										searchMotifsList.add(new SearchNucleotideMotif(newDnaMotif));
										newDnaMotif = far.nextDnaSequence(false);
									}
									
									motifsTableViewer.refresh();								
								}
							}
							// Load RNA FASTA file
							else if (far.isRnaFile()) {	
								RNASequence newRnaMotif = far.nextRnaSequence(false);
								if (newRnaMotif != null) {
									// RNA records are reverse-transcribed to DNA because
									// SearchNucleotideMotif holds only DNASequence. A
									// NullProgressMonitor is used because no progress is shown for
									// this step.
									searchMotifsList.add(new SearchNucleotideMotif(newRnaMotif.reverseTranscribe(new NullProgressMonitor())));
									newRnaMotif = far.nextRnaSequence(false);
									while (newRnaMotif != null) {
										searchMotifsList.add(new SearchNucleotideMotif(newRnaMotif.reverseTranscribe(new NullProgressMonitor())));
										newRnaMotif = far.nextRnaSequence(false);
									}
									
									motifsTableViewer.refresh();
								}
							} 
							
							// The file type cannot be determined as nucleotide. Show an error message
							else {
								MessageDialog.openError(getShell(), "Error", "Could not determine the type of the sequences stored in the file.\n\nMake sure that the chosen file corresponds to a nucleotide FASTA file.");
							}
							
							// Checked on the whole list, not only on the new records, so earlier
							// motifs keep the buttons enabled even if the file added none.
							if (searchMotifsList.size() > 0) {
								removeMotifButton.setEnabled(true);
								removeAllButton.setEnabled(true);
								getButton(IDialogConstants.OK_ID).setEnabled(true);
							}
						} else {
							MessageDialog.openWarning(gssf.getShell(), "Warning: empty file", "The file you selected contains no FASTA records.");
						}
						
					} catch (FileNotFoundException exception) {
						MessageDialog.openError(getShell(), "Error", exception.getClass().getName() + "\n\n" + exception.getMessage());
					} catch (IOException exception) {
						MessageDialog.openError(getShell(), "Error", exception.getClass().getName() + "\n\n" + exception.getMessage());
					} catch (IllegalArgumentException exception) {
						MessageDialog.openError(getShell(), "Error", exception.getClass().getName() + "\n\n" + exception.getMessage());
					} catch (InvalidSequenceCharacterException exception) {
						MessageDialog.openError(getShell(), "Error", exception.getClass().getName() + "\n\n" + exception.getMessage());
					} catch (SequenceTooLongException exception) {
						MessageDialog.openError(getShell(), "Error", exception.getClass().getName() + "\n\n" + exception.getMessage());
					} catch (FastaReaderNotParsedException exception) {
						MessageDialog.openError(getShell(), "Error", exception.getClass().getName() + "\n\n" + exception.getMessage());
					} catch (InvocationTargetException exception) {
						MessageDialog.openError(getShell(), "Error", exception.getClass().getName() + "\n\n" + exception.getMessage());
					} catch (InterruptedException exception) {
						MessageDialog.openError(getShell(), "Error", exception.getClass().getName() + "\n\n" + exception.getMessage());
					}
				}
			}
		});
		
		// The motif group grabs the spare space in both directions and spans both rows of the
		// outer grid.
		GridData motifEditorTableGroupData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
		motifEditorGroup.setLayoutData(motifEditorTableGroupData);
		
		//-------------------------------------------------------
		// Group 2: Multiple motifs
		
		multiMotifsGroup = new Group(dialogComposite, SWT.SHADOW_ETCHED_IN);
		multiMotifsGroup.setText(" Multiple motifs ");
		GridData multiMotifsGroupData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		multiMotifsGroup.setLayoutData(multiMotifsGroupData);	
		GridLayout multiMotifsGroupLayout = new GridLayout(1, false);
		multiMotifsGroupLayout.marginBottom = 10;
		multiMotifsGroupLayout.marginLeft = 10;
		multiMotifsGroupLayout.marginRight = 10;
		multiMotifsGroupLayout.marginTop = 10;
		multiMotifsGroup.setLayout(multiMotifsGroupLayout);
		
		// Single mode is the default; both radios share multiMotifsGroup, so SWT keeps exactly one
		// of them selected.
		singleRadio = new Button(multiMotifsGroup, SWT.RADIO);
		singleRadio.setText("Single occurrences");
		singleRadio.setToolTipText("Motifs will be searched one by one, independently");			
		singleRadio.setSelection(true);
		GridData singleRadioData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		singleRadio.setLayoutData(singleRadioData);
		singleRadio.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Leaving clustered mode disables every cluster control, so only the controls that
				// okPressed reads in clustered mode are editable.
				clusterSizeSpinner.setEnabled(false);
				minMotifsSpinner.setEnabled(false);
				disjointRadio.setEnabled(false);
				overlappingRadio.setEnabled(false);
			}
		});
		
		clusteredRadio = new Button(multiMotifsGroup, SWT.RADIO);
		clusteredRadio.setText("Clustered motifs");
		clusteredRadio.setToolTipText("Motifs will be searched in clusters");
		clusteredRadio.setSelection(false);
		GridData clusteredRadioData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		clusteredRadio.setLayoutData(clusteredRadioData);
		clusteredRadio.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Enables the cluster controls that okPressed reads only when this radio is
				// selected.
				clusterSizeSpinner.setEnabled(true);
				minMotifsSpinner.setEnabled(true);
				disjointRadio.setEnabled(true);
				overlappingRadio.setEnabled(true);
			}
		});
		
		//-------------------------------------------------------
		// Group 3: Cluster options
		
		clusterOptionsGroup = new Group(dialogComposite, SWT.SHADOW_ETCHED_IN);
		clusterOptionsGroup.setText(" Cluster options ");
		GridData clusterOptionsGroupData = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
		clusterOptionsGroup.setLayoutData(clusterOptionsGroupData);	
		GridLayout clusterOptionsGroupLayout = new GridLayout(2, false);
		clusterOptionsGroupLayout.marginBottom = 10;
		clusterOptionsGroupLayout.marginLeft = 10;
		clusterOptionsGroupLayout.marginRight = 10;
		clusterOptionsGroupLayout.marginTop = 10;
		clusterOptionsGroup.setLayout(clusterOptionsGroupLayout);
	
		clusterSizeLabel = new Label(clusterOptionsGroup, SWT.NONE);
		clusterSizeLabel.setText("Cluster size:");
		GridData clusterSizeLabelData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		clusterSizeLabel.setLayoutData(clusterSizeLabelData);	
		
		// Maximum distance in bases between motifs, from 0 up to the length of the sequence being
		// searched.
		clusterSizeSpinner = new Spinner(clusterOptionsGroup, SWT.BORDER);
		clusterSizeSpinner.setToolTipText("Maximum number of bases between two motifs");
		clusterSizeSpinner.setEnabled(false);
		GridData clusterSizeSpinnerData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);		
		clusterSizeSpinner.setLayoutData(clusterSizeSpinnerData);
		clusterSizeSpinner.setMinimum(0);
		// The bound comes from the sequence length at the moment the dialog is built.
		clusterSizeSpinner.setMaximum(gssf.getSequence().getLength());
		clusterSizeSpinner.setIncrement(1);
		
		minMotifsLabel = new Label(clusterOptionsGroup, SWT.NONE);
		minMotifsLabel.setText("Minimum number of motifs:");
		GridData minMotifsLabelData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		minMotifsLabel.setLayoutData(minMotifsLabelData);
		
		minMotifsSpinner = new Spinner(clusterOptionsGroup, SWT.BORDER);
		minMotifsSpinner.setToolTipText("Find at least this amount of motifs in order to consider this region a cluster");
		minMotifsSpinner.setEnabled(false);
		GridData minMotifsTextData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		minMotifsSpinner.setLayoutData(minMotifsTextData);
		// At least one motif is needed to form a cluster, so the minimum is 1.
		minMotifsSpinner.setMinimum(1);
		minMotifsSpinner.setMaximum(gssf.getSequence().getLength());
		minMotifsSpinner.setIncrement(1);
		
		// Disjoint and overlapping share clusterOptionsGroup, so only one can be selected; each
		// spans both columns of that group's grid. Disjoint is the default.
		disjointRadio = new Button(clusterOptionsGroup, SWT.RADIO);
		disjointRadio.setText("Disjoint clusters");
		disjointRadio.setToolTipText("The beginning of a motif must start after the end of the previous motif");		
		disjointRadio.setSelection(true);
		disjointRadio.setEnabled(false);
		GridData disjointRadioData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		disjointRadio.setLayoutData(disjointRadioData);
		
		overlappingRadio = new Button(clusterOptionsGroup, SWT.RADIO);
		overlappingRadio.setText("Overlapping clusters");
		overlappingRadio.setToolTipText("The beginning of a motif may overlap the previous motif");		
		overlappingRadio.setSelection(false);
		overlappingRadio.setEnabled(false);
		GridData overlappingRadioData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		overlappingRadio.setLayoutData(overlappingRadioData);
		
		
		return parent;		
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// Find stays disabled until the list gets its first motif, because the list starts empty.
		getButton(IDialogConstants.OK_ID).setText("Find");
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	@Override
	protected void okPressed() {
		// Filled by the worker thread inside the runnable and read here only after the progress
		// dialog's run has returned.
		final List<List<Annotation>> allHits = new ArrayList<>();
		final DNASequence ds = gssf.getSequence();
		
		// Compute the total amount of work: The number of times the sequence has to be traversed (i.e., one pass per enabled direction of each selected motif)
		int motifSearchCount = 0;
		// Example: motif A checked with all four flags, motif B checked with only direct, motif C
		// unchecked gives 4 + 1 = 5 passes; on a 1000-base sequence totalWork is 5 × 1000 = 5000
		// units.
		for (SearchNucleotideMotif snm : searchMotifsList) {
			if (snm.checked) {
				if (snm.direct) motifSearchCount++;
				if (snm.directReverse) motifSearchCount++;
				if (snm.complementary) motifSearchCount++;
				if (snm.complementaryReverse) motifSearchCount++;
			}
		}			
		final int totalWork = motifSearchCount * ds.getLength();
		
		// Decide the runnable according to the selected options
		IRunnableWithProgress runnable = null;
		String searchTabTitle = "";		
		
		// Single motif search
		if (singleRadio.getSelection()) {
			searchTabTitle = "Motifs search";
			runnable = new IRunnableWithProgress() {			
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						monitor.beginTask("Searching for motifs occurrences. Please wait...", totalWork);							
						for (SearchNucleotideMotif snm : searchMotifsList) {
							if (snm.checked) {
								// Each checked motif is searched separately from position 0 with
								// its own orientation flags; its hit lists are appended in list
								// order.
								allHits.addAll(ds.findMotifsList(0, snm.sequence, true, snm.direct, snm.directReverse, snm.complementary, snm.complementaryReverse, monitor));
							}
						}
					} finally {
						// done runs in finally so the monitor is closed even when the search
						// throws or is cancelled.
						monitor.done();
					}
				}
			};
		}
		
		// Clustered motifs search
		else if (clusteredRadio.getSelection()) {
			// The spinner text holds only digits within the spinner's range, so Integer.valueOf
			// parses it directly.
			final int maxDistance = Integer.valueOf(clusterSizeSpinner.getText());
			final int minMotifs = Integer.valueOf(minMotifsSpinner.getText());
			// Parallel lists: index i in each one belongs to the same checked motif, so all six
			// must be filled together and stay the same length and order.
			final List<BioSequence> dnaMotifsList = new ArrayList<BioSequence>();
			final List<Boolean> matchAmbiguous = new ArrayList<Boolean>();
			final List<Boolean> direct = new ArrayList<Boolean>();
			final List<Boolean> directReverse = new ArrayList<Boolean>();
			final List<Boolean> complement = new ArrayList<Boolean>();
			final List<Boolean> complementReverse = new ArrayList<Boolean>();
			for (SearchNucleotideMotif snm : searchMotifsList) {
				if (snm.checked) {
					dnaMotifsList.add(snm.sequence);
					// Ambiguous matching is turned on for every motif in cluster searches.
					matchAmbiguous.add(true);
					direct.add(snm.direct);
					directReverse.add(snm.directReverse);
					complement.add(snm.complementary);
					complementReverse.add(snm.complementaryReverse);
				}
			}
			
			// Scan for disjoint clusters
			if (disjointRadio.getSelection()) {
				searchTabTitle = "Disjoint clusters search";
				runnable = new IRunnableWithProgress() {			
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							monitor.beginTask("Searching for disjoint clusters. Please wait...", totalWork);
							// Both cluster searches take the same arguments and differ only in
							// whether a motif may start before the previous one ends, as the radio
							// tooltips describe.
							allHits.addAll(ds.findDisjointClusters(0, dnaMotifsList, matchAmbiguous, direct, directReverse, complement, complementReverse, maxDistance, minMotifs, monitor));
						} finally {
							monitor.done();
						}
					}
				};
			} 
			
			// Scan for overlapping clusters
			else if (overlappingRadio.getSelection()) {
				searchTabTitle = "Overlapping clusters search";
				runnable = new IRunnableWithProgress() {			
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							monitor.beginTask("Searching for overlapping clusters. Please wait...", totalWork);
							allHits.addAll(ds.findOverlappingClusters(0, dnaMotifsList, matchAmbiguous, direct, directReverse, complement, complementReverse, maxDistance, minMotifs, monitor));
						} finally {
							monitor.done();
						}
					}
				};
			}
		}
		
		// Open progress dialog
		try {
			// Launch progress dialog 
			ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getParentShell());
			// Blocks until the worker finishes; cancellation and failures come back as the
			// exceptions caught below.
			progressMonitorDialog.run(true, true, runnable);
			// With no hits the dialog stays open so the query can be changed. Otherwise the hits
			// become a new tab titled after the search mode, and the dialog closes.
			if (allHits.size() == 0) {
				MessageDialog.openWarning(getShell(), "Warning", "No hits found matching your query");
			} else {
				gssf.addMotifsAnnotationsTab(searchTabTitle, allHits);
				close();
			}
		} catch (InvocationTargetException exception) {
			// The dialog stays open after a search error so the user can adjust the motifs and
			// retry.
			MessageDialog.openError(getShell(), "Error: " + exception.getClass().getName(), "An unexpected error happened while searching motifs.\n" + exception.getMessage());
		} catch (InterruptedException exception) {
			// A cancelled search drops any partial hits without a message, and the dialog stays
			// open.
			allHits.clear();
		}
	}
	
	
	
	
	
	
	// Creates the elements of the table.
	private void createViewer(Composite parent) {
		// MULTI allows several rows to be selected, which the remove-selection button relies on;
		// FULL_SELECTION highlights whole rows.
		motifsTableViewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.VIRTUAL);
		
		// Columns are created before the content provider and input are set, so every row is
		// rendered with its label providers.
		createColumns(parent);
		
		Table table = motifsTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		GridData motifsTableData = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		table.setLayoutData(motifsTableData);
		
		// Populate the table
		motifsTableViewer.setContentProvider(new ArrayContentProvider());
		// The live list is the input, which is why the buttons only need refresh() after changing
		// it.
		motifsTableViewer.setInput(this.searchMotifsList);
	}
	
	
	// Creates the checkboxes for different search options
	private void createColumns(Composite parent) {
		// Table column titles
		String[] titles = {"?", "D", "DR", "C", "CR", "Description", "Sequence"};
		// Table column tooltips
		String[] toolTips = {
			"Include or exclude this motif when searching motifs or clusters",
			"Search for this motif in the 5'-3' direction",
			"Search for this motif in the 3'-5' direction",
			"Search for this motif in the complement strand in the 5'-3' direction",
			"Search for this motif in the complement strand in the 3'-5' direction",
			"",
			""
		};
		// Table column widths (takes into account the length of the title and the width of an 'M' in the table font)
		int[] widths = new int[titles.length];
		// Column widths are measured with the table's own font. The GC is disposed as soon as the
		// width is known because it holds a native resource.
		GC tableGC = new GC(motifsTableViewer.getTable());
		int advanceWidth = tableGC.getAdvanceWidth('M');
		tableGC.dispose();
		for (int i = 0; i < titles.length; i++) {
			// Make sure all columns are at least 2 characters wide
			widths[i] = advanceWidth * Math.max(titles[i].length() + 1, 2);
		}
		// Table column images
		Image[] images = new Image[7];
		
		// Search column
		TableViewerColumn searchColumn = createTableViewerColumn(titles[0], toolTips[0], widths[0], images[0], 0, false);
		searchColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Image getImage(Object element) {				
				// The checkbox is drawn as an image chosen from the motif's flag, and getText
				// returns empty so no text appears next to it.
				if (((SearchNucleotideMotif) element).checked) return TimeImageRegistry.get("label_checkbox_checked_12x12.png");
				else return TimeImageRegistry.get("label_checkbox_unchecked_12x12.png");
			}		
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		// Each column gets its own editing support bound to the same viewer, so editing a cell
		// acts on the row's SearchNucleotideMotif.
		searchColumn.setEditingSupport(new NucleotideEditingSupportSearchCheck(motifsTableViewer));
		
		// Direct column
		TableViewerColumn directColumn = createTableViewerColumn(titles[1], toolTips[1], widths[1], images[1], 1, false);
		directColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Image getImage(Object element) {
				if (((SearchNucleotideMotif) element).direct) return TimeImageRegistry.get("label_checkbox_checked_12x12.png");
				else return TimeImageRegistry.get("label_checkbox_unchecked_12x12.png");
			}
			@Override
			public String getText(Object element) {				
				return "";
			}
		});
		directColumn.setEditingSupport(new NucleotideEditingSupportDirectCheck(motifsTableViewer));
		
		// Direct reverse column
		TableViewerColumn directReverseColumn = createTableViewerColumn(titles[2], toolTips[2], widths[2], images[2], 2, false);
		directReverseColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Image getImage(Object element) {
				if (((SearchNucleotideMotif) element).directReverse) return TimeImageRegistry.get("label_checkbox_checked_12x12.png");
				else return TimeImageRegistry.get("label_checkbox_unchecked_12x12.png");
			}
			@Override
			public String getText(Object element) {				
				return "";
			}
		});
		directReverseColumn.setEditingSupport(new NucleotideEditingSupportDirectReverseCheck(motifsTableViewer));
		
		// Complementary column
		TableViewerColumn complementaryColumn = createTableViewerColumn(titles[3], toolTips[3], widths[3], images[3], 3, false);
		complementaryColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Image getImage(Object element) {
				if (((SearchNucleotideMotif) element).complementary) return TimeImageRegistry.get("label_checkbox_checked_12x12.png");
				else return TimeImageRegistry.get("label_checkbox_unchecked_12x12.png");
			}
			@Override
			public String getText(Object element) {				
				return "";
			}
		});
		complementaryColumn.setEditingSupport(new NucleotideEditingSupportComplementaryCheck(motifsTableViewer));
		
		// Complementary reverse column
		TableViewerColumn complementaryReverseColumn = createTableViewerColumn(titles[4], toolTips[4], widths[4], images[4], 4, false);
		complementaryReverseColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Image getImage(Object element) {
				if (((SearchNucleotideMotif) element).complementaryReverse) return TimeImageRegistry.get("label_checkbox_checked_12x12.png");
				else return TimeImageRegistry.get("label_checkbox_unchecked_12x12.png");
			}
			@Override
			public String getText(Object element) {				
				return "";
			}
		});
		complementaryReverseColumn.setEditingSupport(new NucleotideEditingSupportComplementaryReverseCheck(motifsTableViewer));
		
		// Description column
		TableViewerColumn descriptionColumn = createTableViewerColumn(titles[5], toolTips[5], widths[5], images[5], 5, true);
		descriptionColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shows the description carried by the motif's DNASequence, which is the FASTA
				// header for loaded motifs.
				return ((SearchNucleotideMotif) element).sequence.getDescription();
			}
		});
		descriptionColumn.setEditingSupport(new NucleotideEditingSupportDescription(motifsTableViewer));		
		
		// Sequence column
		TableViewerColumn sequenceColumn = createTableViewerColumn(titles[6], toolTips[6], widths[6], images[6], 6, true);
		sequenceColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shows the motif's bases through the sequence's toString.
				return ((SearchNucleotideMotif) element).sequence.toString();
			}
		});		
		sequenceColumn.setEditingSupport(new NucleotideEditingSupportSequence(motifsTableViewer));	
	}
	
	
	// Creates one column of the table.
	private TableViewerColumn createTableViewerColumn(String title, String toolTipText, int width, Image image, int index, boolean resizable) {
		// The index places the column at that position. Columns cannot be moved, so the order
		// matches the titles array and the column number 6 used by editElement.
		final TableViewerColumn viewerColumn = new TableViewerColumn(motifsTableViewer, index);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setToolTipText(toolTipText);
		column.setImage(image);
		column.setWidth(width);
		column.setResizable(resizable);
		column.setMoveable(false);
		return viewerColumn;
	}
	
	
	
}
