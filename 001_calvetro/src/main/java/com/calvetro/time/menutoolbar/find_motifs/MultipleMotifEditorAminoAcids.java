/*
 * A resizable JFace dialog where the user builds a list of protein motifs, picks a search mode,
 * and searches the sequence of the open tab. The motifs come from empty rows edited in the table
 * or from a protein FASTA file. One list, searchMotifsList, backs the table viewer, the
 * add/remove/load handlers and okPressed, so every change to it is followed by a viewer refresh.
 * The handlers keep the OK button (relabelled "Find") enabled only while that list is non-empty.
 * On Find, okPressed branches on the tab type and the chosen mode, collects the hit lists, and
 * hands them to the tab as one annotations tab before closing.
 */
package com.calvetro.time.menutoolbar.find_motifs;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.PeptideSequenceDirectionality;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.javabiotoolkit.text.LineSeparatorFormat;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.annotations_composite.SaveAnnotationSetDialog;
import com.calvetro.time.img.TimeImageRegistry;
import com.calvetro.time.menutoolbar.file.ConvenienceDialogs;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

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
 * Relies on itc being both an SWT Composite, which is cast to reach its shell, and one of the two
 * sash-form tab types that okPressed and the spinner setup test for.
 */
public class MultipleMotifEditorAminoAcids extends Dialog {

	/**
	 * The tab whose sequence is searched and whose file path seeds the FASTA file dialog.
	 */
	private ITimeTab itc;

	/**
	 * Single backing list for the table (it is the viewer's input), so adding, removing or
	 * clearing entries here is only shown after motifsTableViewer.refresh().
	 */
	private List<SearchProteinMotif> searchMotifsList;

	@Override
	protected void configureShell(Shell shell) {

		super.configureShell(shell);
		shell.setText("Find protein motifs");

	}

	public MultipleMotifEditorAminoAcids(Shell parentShell, ITimeTab itc) {

		super(parentShell);
		// RESIZE is OR-ed into the inherited style bits so the dialog keeps its default trim and
		// can also be resized.
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
		this.itc = itc;
		// Created here, before createDialogArea runs, because createViewer passes this same list
		// to the viewer as its input.
		this.searchMotifsList = new ArrayList<SearchProteinMotif>();

	}

	private Group motifEditorGroup;
	private TableViewer motifsTableViewer;

	private Button loadButton, removeAllButton,
			addMotifButton, removeMotifButton;

	private Group multiMotifsGroup;

	private Button singleRadio, clusteredRadio;

	// Cluster options:
	private Group clusterOptionsGroup;
	private Label clusterSizeLabel;
	private Spinner clusterSizeSpinner;
	private Label minMotifsLabel;
	private Spinner minMotifsSpinner;
	private Button disjointRadio, overlappingRadio;

	/**
	 * One row of the motif table. Rows start checked, with direct and directReverse ticked, so
	 * new or loaded motifs are included in searches by default.
	 */
	class SearchProteinMotif {

		/**
		 * Toggled through the "?" column; only rows with this flag set are passed to any search in
		 * okPressed.
		 */
		boolean checked;

		/**
		 * Passed per row to the protein-tab searches together with directReverse.
		 */
		boolean direct;
		boolean directReverse;

		/**
		 * Shown in the Sequence column through toString() and in the Description column through
		 * getDescription().
		 */
		ProteinSequence sequence;

		private SearchProteinMotif(ProteinSequence motif) {

			this.sequence = motif;
			this.checked = true;
			this.direct = true;
			this.directReverse = true;
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		final Composite dialogComposite = (Composite) super.createDialogArea(parent);

		// Two columns: the motif group fills the left column across two rows, and the
		// multiple-motifs and cluster-options groups stack in the right column.
		final GridLayout dialogCompositeLayout = new GridLayout(2, false);
		dialogComposite.setLayout(dialogCompositeLayout);

		motifEditorGroup = new Group(dialogComposite, SWT.SHADOW_ETCHED_IN);
		motifEditorGroup.setText(" Motifs ");

		// Four columns so the table, which spans all four, sits on the first row and the four push
		// buttons created next share the row beneath it.
		final GridLayout motifEditorGroupLayout = new GridLayout(4, false);
		motifEditorGroup.setLayout(motifEditorGroupLayout);

		// Called before the buttons are created so the table takes the first grid row; it also
		// assigns motifsTableViewer, which every handler below uses.
		createViewer(motifEditorGroup);

		addMotifButton = new Button(motifEditorGroup, SWT.PUSH);
		addMotifButton.setText("Add motif");
		addMotifButton.setToolTipText("Add a new empty motif to the end of the current list");
		final GridData addMotifButtonData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		addMotifButton.setLayoutData(addMotifButtonData);
		addMotifButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {

				// The new row has an empty sequence, N-C directionality and an empty description;
				// the user fills it in through the cell editor opened below.
				searchMotifsList.add(new SearchProteinMotif(new ProteinSequence("",
					PeptideSequenceDirectionality.N_C, "")));

				motifsTableViewer.refresh();

				// The refresh must come first so the viewer has an item for the new element;
				// column 4 is the Sequence column, so its editor opens straight away.
				motifsTableViewer.editElement(searchMotifsList.get(searchMotifsList.size() - 1), 4);

				if (searchMotifsList.size() > 0) {

					removeMotifButton.setEnabled(true);
					removeAllButton.setEnabled(true);

					// Button 0 is the dialog's OK button (IDialogConstants.OK_ID), which
					// createButtonsForButtonBar relabels "Find".
					MultipleMotifEditorAminoAcids.this.getButton(0).setEnabled(true);

				}
			}
		});

		removeMotifButton = new Button(motifEditorGroup, SWT.PUSH);
		removeMotifButton.setText("Remove selection");
		removeMotifButton.setToolTipText("Remove the selected motifs from the current list (this action cannot be undone)");
		removeMotifButton.setEnabled(false);
		final GridData removeMotifButtonData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		removeMotifButton.setLayoutData(removeMotifButtonData);
		removeMotifButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {

				// The viewer is built with SWT.MULTI, so the selection may hold several rows and
				// all of them are removed.
				final StructuredSelection selection = (StructuredSelection) motifsTableViewer.getSelection();

				if (!selection.isEmpty()) {

					/*
					 * Remove the element from the array and refresh the list:
					 */

					final Iterator<SearchProteinMotif> selectionIt = selection
						.iterator();

					while (selectionIt.hasNext()) {

						final SearchProteinMotif selectedMotif = selectionIt
							.next();

						// SearchProteinMotif does not override equals, so remove matches by
						// identity and drops only the selected row object.
						searchMotifsList.remove(selectedMotif);

						motifsTableViewer.refresh();
					}
				}

				// Checked even when nothing was selected, so the buttons and Find reflect the list
				// size after every click.
				if (searchMotifsList.size() == 0) {

					removeMotifButton.setEnabled(false);
					removeAllButton.setEnabled(false);

					MultipleMotifEditorAminoAcids.this.getButton(0).setEnabled(false);

				}
			}
		});

		removeAllButton = new Button(motifEditorGroup, SWT.PUSH);
		removeAllButton.setText("Remove all motifs");
		removeAllButton.setToolTipText("Clear the list of current motifs (this action cannot be undone)");
		removeAllButton.setEnabled(false);
		final GridData removeAllButtonData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		removeAllButton.setLayoutData(removeAllButtonData);
		removeAllButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				// Clears the list the viewer holds as input, so the refresh empties the table.
				searchMotifsList.clear();

				motifsTableViewer.refresh();

				removeMotifButton.setEnabled(false);
				removeAllButton.setEnabled(false);

				MultipleMotifEditorAminoAcids.this.getButton(0).setEnabled(false);

			}
		});

		loadButton = new Button(motifEditorGroup, SWT.PUSH);
		loadButton.setText("Load file...");
		loadButton.setToolTipText("Add a series of moitfs stored in a FASTA file to the current list");
		final GridData loadButtonData = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
		loadButton.setLayoutData(loadButtonData);
		loadButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {

				// The tab's own file path, or an empty string when the tab has no file, becomes
				// the dialog's starting location.
				final String pathString = (itc.getFile() != null) ? itc.getFile().getPath() : "";
				final FileDialog loadFastaFileDialog = ConvenienceDialogs.openFastaFile(((Composite) itc).getShell(), pathString);
				loadFastaFileDialog.open();
				// SWT's FileDialog returns an empty file name when the user cancels, which is what
				// the next test catches.
				final String fastaFileName = loadFastaFileDialog.getFileName();

				if (!"".equals(fastaFileName)) {

					try {

						// Rebuilds the full path from the directory the user browsed to (the
						// filter path) and the chosen file name.
						final File fastaFilePath = new File(
							loadFastaFileDialog.getFilterPath(), fastaFileName);

						// Reads with the platform default charset and the system line separator.
						final FASTAReader far = new FASTAReader(fastaFilePath,
							Charset.defaultCharset(), LineSeparatorFormat.SYSTEM_DEFAULT, true);

						final ProgressMonitorDialog progressMonitor = new ProgressMonitorDialog(
							((Composite) itc).getShell());

						// This runnable runs outside the UI thread (fork is true below), so it
						// only reports to the monitor and does not touch any widget.
						final IRunnableWithProgress runnable = new IRunnableWithProgress() {

							@Override
							public void run(IProgressMonitor progressMonitor) throws InvocationTargetException {

								try {

									// The total work is the file size in bytes, cast to int.
									progressMonitor.beginTask("Parsing FASTA file...",
										(int) fastaFilePath.length());

									far.parse(true, progressMonitor);

									progressMonitor.subTask("Finished reading file. Loading FASTA headers. This could take some\n"
										+ "time depending on the number of FASTA records in the file. Please wait...");

									progressMonitor.done();

								} catch (FileNotFoundException exception) {

									// Checked I/O exceptions cannot leave run() directly, so they
									// are wrapped; ProgressMonitorDialog.run rethrows the wrapper,
									// which the InvocationTargetException handler below reports.
									throw new InvocationTargetException(exception);

								} catch (IOException exception) {

									throw new InvocationTargetException(exception);
								}
							}
						};

						// Blocks until parsing ends; the first true forks the work to another
						// thread, the second makes it cancellable, and a cancel surfaces as
						// InterruptedException.
						progressMonitor.run(true, true, runnable);

						progressMonitor.close();

						// A file with zero records leaves the list and buttons untouched and only
						// warns.
						if (far.getFastaRecords().size() == 0) {

							MessageDialog.openWarning(((Composite) itc).getShell(),
								"Warning: empty file", "The file you selected contains no FASTA records.");

							return;

						} else {

							// Only protein files are accepted; any other file is reported as an
							// error and adds nothing.
							if (far.isProteinFile()) {

								// The first read acts as a guard: if it returns null, nothing is
								// appended and the viewer is not refreshed.
								ProteinSequence newProteinMotif = far.nextProteinSequence();

								if (newProteinMotif != null) {

									searchMotifsList.add(new SearchProteinMotif(newProteinMotif));

									// Reads records until nextProteinSequence returns null,
									// appending each after the existing rows, so loading the same
									// file twice lists its motifs twice.
									for (newProteinMotif = far.nextProteinSequence(); newProteinMotif != null; newProteinMotif = far
										.nextProteinSequence()) {

										searchMotifsList.add(new SearchProteinMotif(newProteinMotif));
									}

									motifsTableViewer.refresh();
								}
							} else {

								MessageDialog.openError(MultipleMotifEditorAminoAcids.this.getShell(), "Error",
									"Could not determine the type of the sequences stored in the file.\n\n"
										+ "Make sure that the chosen file corresponds to a protein FASTA file.");
							}

							// Also runs after the non-protein error, so motifs that were already
							// in the list still keep Find enabled.
							if (searchMotifsList.size() > 0) {

								removeMotifButton.setEnabled(true);
								removeAllButton.setEnabled(true);

								MultipleMotifEditorAminoAcids.this.getButton(0).setEnabled(true);
							}

							return;
						}

					} catch (FileNotFoundException exception) {

						// Each failure is shown with its exception class name and message, and the
						// handler returns with the dialog still open.
						MessageDialog.openError(MultipleMotifEditorAminoAcids.this.getShell(), "Error",
							exception.getClass().getName() + "\n\n" + exception.getMessage());

						return;

					} catch (IOException exception) {

						MessageDialog.openError(MultipleMotifEditorAminoAcids.this.getShell(),
							"Error", exception.getClass().getName()
								+ "\n\n" + exception.getMessage());

						return;

					} catch (IllegalArgumentException exception) {

						MessageDialog.openError(MultipleMotifEditorAminoAcids.this.getShell(),
							"Error", exception.getClass().getName()
								+ "\n\n" + exception.getMessage());

						return;

					} catch (InvalidSequenceCharacterException exception) {

						MessageDialog.openError(MultipleMotifEditorAminoAcids.this.getShell(),
							"Error", exception.getClass().getName()
								+ "\n\n" + exception.getMessage());

						return;

					} catch (SequenceTooLongException exception) {

						MessageDialog.openError(MultipleMotifEditorAminoAcids.this.getShell(),
							"Error", exception.getClass().getName()
								+ "\n\n" + exception.getMessage());

						return;

					} catch (FastaReaderNotParsedException exception) {

						MessageDialog.openError(MultipleMotifEditorAminoAcids.this.getShell(),
							"Error", exception.getClass().getName()
								+ "\n\n" + exception.getMessage());

						return;

					} catch (InvocationTargetException exception) {

						MessageDialog.openError(MultipleMotifEditorAminoAcids.this.getShell(), "Error",
							exception.getClass().getName() + "\n\n" + exception.getMessage());

						return;

					} catch (InterruptedException exception) {

						MessageDialog.openError(MultipleMotifEditorAminoAcids.this.getShell(), "Error",
							exception.getClass().getName() + "\n\n" + exception.getMessage());

						return;

					}
				}
			}
		});

		// Spans one column and two rows and grabs spare space both ways, so the table grows with
		// the dialog.
		final GridData motifEditorTableGroupData = new GridData(SWT.FILL, SWT.FILL,
			true, true, 1, 2);

		motifEditorGroup.setLayoutData(motifEditorTableGroupData);

		multiMotifsGroup = new Group(dialogComposite, SWT.SHADOW_ETCHED_IN);
		multiMotifsGroup.setText(" Multiple motifs ");

		final GridData multiMotifsGroupData = new GridData(SWT.FILL, SWT.CENTER,
			false, false, 1, 1);

		multiMotifsGroup.setLayoutData(multiMotifsGroupData);

		final GridLayout multiMotifsGroupLayout = new GridLayout(1, false);
		// Adds a 10-pixel inner margin on every side of the group.
		multiMotifsGroupLayout.marginBottom = 10;
		multiMotifsGroupLayout.marginLeft = 10;
		multiMotifsGroupLayout.marginRight = 10;
		multiMotifsGroupLayout.marginTop = 10;
		multiMotifsGroup.setLayout(multiMotifsGroupLayout);

		singleRadio = new Button(multiMotifsGroup, SWT.RADIO);
		singleRadio.setText("Single occurrences");
		singleRadio.setToolTipText("Motifs will be searched one by one, independently");
		// Single mode is the default, which matches the cluster controls below all starting
		// disabled.
		singleRadio.setSelection(true);
		final GridData singleRadioData = new GridData(SWT.LEFT,
			SWT.CENTER, false, false, 1, 1);
		singleRadio.setLayoutData(singleRadioData);
		singleRadio.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {

				// The cluster controls are editable only while clustered mode is chosen; this
				// handler and the clustered one flip the same four controls.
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
		final GridData clusteredRadioData = new GridData(SWT.LEFT,
			SWT.CENTER, false, false, 1, 1);
		clusteredRadio.setLayoutData(clusteredRadioData);
		clusteredRadio.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {

				clusterSizeSpinner.setEnabled(true);
				minMotifsSpinner.setEnabled(true);
				disjointRadio.setEnabled(true);
				overlappingRadio.setEnabled(true);
			}
		});

		clusterOptionsGroup = new Group(dialogComposite, SWT.SHADOW_ETCHED_IN);
		clusterOptionsGroup.setText(" Cluster options ");

		// Grabs spare space so the cluster options fill the right column under the mode radios.
		final GridData clusterOptionsGroupData = new GridData(SWT.FILL,
			SWT.TOP, true, true, 1, 1);
		clusterOptionsGroup.setLayoutData(clusterOptionsGroupData);

		final GridLayout clusterOptionsGroupLayout = new GridLayout(2, false);
		clusterOptionsGroupLayout.marginBottom = 10;
		clusterOptionsGroupLayout.marginLeft = 10;
		clusterOptionsGroupLayout.marginRight = 10;
		clusterOptionsGroupLayout.marginTop = 10;
		clusterOptionsGroup.setLayout(clusterOptionsGroupLayout);

		clusterSizeLabel = new Label(clusterOptionsGroup, SWT.NONE);
		clusterSizeLabel.setText("Cluster size:");
		final GridData clusterSizeLabelData = new GridData(SWT.LEFT,
			SWT.CENTER, false, false, 1, 1);
		clusterSizeLabel.setLayoutData(clusterSizeLabelData);

		clusterSizeSpinner = new Spinner(clusterOptionsGroup, SWT.BORDER);
		clusterSizeSpinner
			.setToolTipText("Maximum number of bases between two motifs");
		clusterSizeSpinner.setEnabled(false);
		final GridData clusterSizeSpinnerData = new GridData(SWT.FILL,
			SWT.CENTER, true, false, 1, 1);
		clusterSizeSpinner.setLayoutData(clusterSizeSpinnerData);
		// Range runs from 0 up to the length of the tab's sequence; if itc is neither known tab
		// type, SWT's default maximum stays in place.
		clusterSizeSpinner.setMinimum(0);

		if (itc instanceof GeneticSequenceSashForm) {

			clusterSizeSpinner.setMaximum(((GeneticSequenceSashForm) itc).getSequence().getLength());

		} else if (itc instanceof ProteinSequenceSashForm) {

			clusterSizeSpinner.setMaximum(((ProteinSequenceSashForm) itc).getSequence().getLength());
		}

		clusterSizeSpinner.setIncrement(1);

		minMotifsLabel = new Label(clusterOptionsGroup, SWT.NONE);
		minMotifsLabel.setText("Minimum number of motifs:");
		final GridData minMotifsLabelData = new GridData(SWT.LEFT,
			SWT.CENTER, true, false, 1, 1);
		minMotifsLabel.setLayoutData(minMotifsLabelData);

		minMotifsSpinner = new Spinner(clusterOptionsGroup, SWT.BORDER);
		minMotifsSpinner
			.setToolTipText("Find at least this amount of motifs in order to consider this region a cluster");
		minMotifsSpinner.setEnabled(false);
		final GridData minMotifsTextData = new GridData(SWT.FILL, SWT.CENTER,
			false, false, 1, 1);
		minMotifsSpinner.setLayoutData(minMotifsTextData);
		// At least one motif is needed to count a region as a cluster.
		minMotifsSpinner.setMinimum(1);

		if (itc instanceof GeneticSequenceSashForm) {

			minMotifsSpinner.setMaximum(((GeneticSequenceSashForm) itc).getSequence().getLength());

		} else if (itc instanceof ProteinSequenceSashForm) {

			minMotifsSpinner.setMaximum(((ProteinSequenceSashForm) itc).getSequence().getLength());
		}

		minMotifsSpinner.setIncrement(1);

		disjointRadio = new Button(clusterOptionsGroup, SWT.RADIO);
		disjointRadio.setText("Disjoint clusters");
		disjointRadio
			.setToolTipText("The beginning of a motif must start after the end of the previous motif");
		// These two radios sit in clusterOptionsGroup, a different parent from the
		// single/clustered pair, so SWT treats them as a separate radio group with disjoint
		// selected by default.
		disjointRadio.setSelection(true);
		disjointRadio.setEnabled(false);
		final GridData disjointRadioData = new GridData(SWT.LEFT,
			SWT.CENTER, true, false, 2, 1);
		disjointRadio.setLayoutData(disjointRadioData);

		overlappingRadio = new Button(clusterOptionsGroup, SWT.RADIO);
		overlappingRadio.setText("Overlapping clusters");
		overlappingRadio
			.setToolTipText("The beginning of a motif may overlap the previous motif");
		overlappingRadio.setSelection(false);
		overlappingRadio.setEnabled(false);
		final GridData overlappingRadioData = new GridData(SWT.LEFT,
			SWT.CENTER, true, false, 2, 1);
		overlappingRadio.setLayoutData(overlappingRadioData);

		return parent;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		super.createButtonsForButtonBar(parent);
		// Find stays disabled until a motif is added or loaded.
		getButton(IDialogConstants.OK_ID).setText("Find");
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	/**
	 * Overrides OK so the dialog closes only after hits are found and handed to the tab; on no
	 * hits it warns and stays open for a new query.
	 */
	@Override
	protected void okPressed() {

		/*
		 * Hits found for all the checked motifs:
		 */

		List<List<Annotation>> allHits = new ArrayList<List<Annotation>>();

		// Dispatches on the tab type: DNA tabs search encoded motifs, and protein tabs search the
		// protein sequence directly.
		if (itc instanceof GeneticSequenceSashForm) {

			final GeneticSequenceSashForm gssf = ((GeneticSequenceSashForm) itc);

			if (singleRadio.getSelection()) {

				final DNASequence ds = gssf.getSequence();

				for (SearchProteinMotif spm : searchMotifsList) {

					if (spm.checked) {

						// Each checked motif gets six calls: three with a false first argument and
						// int argument 0, 1, 2, then three with true on the complemented sequence.
						// For example, two checked motifs give twelve calls and up to twelve
						// result lists.
						allHits.addAll(gssf.getGeneticCode().findEncodedMotifsList(false,
							spm.sequence, ds, 0, true, true, new NullProgressMonitor()));

						allHits.addAll(gssf.getGeneticCode()
							.findEncodedMotifsList(false, spm.sequence, ds, 1, true, true,
								new NullProgressMonitor()));

						allHits.addAll(gssf.getGeneticCode()
							.findEncodedMotifsList(false, spm.sequence, ds, 2, true, true,
								new NullProgressMonitor()));

						// Search the complementary strand, then restore the original one:

						ds.complement(new NullProgressMonitor());

						allHits.addAll(gssf.getGeneticCode()
							.findEncodedMotifsList(true, spm.sequence, ds, 0, true, true,
								new NullProgressMonitor()));

						allHits.addAll(gssf.getGeneticCode()
							.findEncodedMotifsList(true, spm.sequence, ds, 1, true, true,
								new NullProgressMonitor()));

						allHits.addAll(gssf.getGeneticCode()
							.findEncodedMotifsList(true, spm.sequence, ds, 2, true, true,
								new NullProgressMonitor()));

						ds.complement(new NullProgressMonitor());
					}
				}

				// We didn't find any hits:

				if (allHits.size() == 0) {

					MessageDialog.openWarning(this.getShell(), "Warning",
						"No hits found matching your query");

					return;
				}

				// open() blocks until the naming dialog is dismissed, so getSetName is read only
				// after the user answers.
				SaveAnnotationSetDialog confirmDialog = new SaveAnnotationSetDialog(this.getShell());

				confirmDialog.open();

				// Hits are added as one annotation tab named as typed (OK), or "Single motif
				// search", and then the dialog closes.
				gssf.addMotifsAnnotationsTab(confirmDialog.getSetName().isEmpty() ? "Single motif search" : confirmDialog.getSetName(), allHits);

				// Closing happens only after the hits are passed to the tab.
				close();

				return;

			} else if (clusteredRadio.getSelection()) {

			}

		} else if (itc instanceof ProteinSequenceSashForm) {

			final ProteinSequenceSashForm pssf = ((ProteinSequenceSashForm) itc);

			if (singleRadio.getSelection()) {

				for (SearchProteinMotif spm : searchMotifsList) {

					if (spm.checked) {

						// One call per checked motif, passing the row's own direct and
						// directReverse flags.
						allHits.addAll(pssf
							.getSequence()
							.findMotifsList(0, spm.sequence, true, spm.direct, spm.directReverse,
								new NullProgressMonitor()));
					}
				}

				/*
				 * We didn't find any hits:
				 */

				if (allHits.size() == 0) {

					MessageDialog.openWarning(this.getShell(), "Warning",
						"No hits found matching your query");

					return;
				}

				// Protein single searches always use this fixed tab title, with no naming dialog.
				pssf.addMotifsAnnotationsTab("Single motif search", allHits);

				close();

				return;

			} else if (clusteredRadio.getSelection()) {

				// Four parallel lists share one index per checked motif. For example, with rows A
				// checked, B unchecked and C checked, index 0 holds A's values and index 1 holds
				// C's.
				final List<BioSequence> proteinMotifsList = new ArrayList<BioSequence>();
				final List<Boolean> matchAmbiguous = new ArrayList<Boolean>();
				final List<Boolean> direct = new ArrayList<Boolean>();
				final List<Boolean> directReverse = new ArrayList<Boolean>();

				for (SearchProteinMotif spm : searchMotifsList) {

					if (spm.checked) {

						proteinMotifsList.add(spm.sequence);

						// Ambiguous matching is turned on for every motif in the cluster search.
						matchAmbiguous.add(true);

						direct.add(spm.direct);

						directReverse.add(spm.directReverse);
					}
				}

				// The spinner text is parsed back to an int; for example, "25" gives a maximum
				// distance of 25.
				final int maxDistance = Integer.valueOf(clusterSizeSpinner.getText());
				final int minMotifs = Integer.valueOf(minMotifsSpinner.getText());
				final String searchTabTitle;
				// The disjoint/overlapping choice selects both the search method and the title of
				// the resulting tab.
				if (disjointRadio.getSelection()) {
					searchTabTitle = "Disjoint clusters search";
					allHits.addAll(pssf.getSequence().findDisjointClusters(0, proteinMotifsList, matchAmbiguous,
						direct, directReverse, maxDistance, minMotifs, new NullProgressMonitor()));
				} else {
					searchTabTitle = "Overlapping clusters search";
					allHits.addAll(pssf.getSequence().findOverlappingClusters(0, proteinMotifsList, matchAmbiguous,
						direct, directReverse, maxDistance, minMotifs, new NullProgressMonitor()));
				}

				if (allHits.size() == 0) {

					MessageDialog.openWarning(this.getShell(), "Warning",
						"No hits found matching your query");

					return;
				}

				pssf.addMotifsAnnotationsTab(searchTabTitle, allHits);

				close();

				return;
			}
		}

	}

	/**
	 * Columns are created before the content provider and input are set, so every element is shown
	 * through the column label providers.
	 */
	private void createViewer(Composite parent) {

		motifsTableViewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION
			| SWT.BORDER | SWT.VIRTUAL);

		createColumns(parent);

		final Table table = motifsTableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		final GridData motifsTableData = new GridData(SWT.FILL, SWT.FILL, true,
			true, 4, 1);
		table.setLayoutData(motifsTableData);

		// ArrayContentProvider exposes each list entry as one row, and the viewer keeps the list
		// reference, so refresh() picks up later changes.
		motifsTableViewer.setContentProvider(new ArrayContentProvider());
		motifsTableViewer.setInput(searchMotifsList);
	}

	/**
	 * 
	 * Creates all the columns for the table viewer:
	 */

	private void createColumns(final Composite parent) {

		// Array positions are the column indices used elsewhere: 0 "?", 1 D, 2 DR, 3 Description,
		// 4 Sequence, which the add button edits.
		final String[] titles = { "?", "D", "DR", "Description", "Sequence" };

		final String[] toolTips = {
			"Include or exclude this motif when searching motifs or clusters",
			"Search for this motif in the N-C direction",
			"Search for this motif in the C-N direction", "", "" };

		final int[] widths = new int[titles.length];

		// A temporary GC on the table measures the font and is disposed right after use.
		final GC tableGC = new GC(motifsTableViewer.getTable());

		final int advanceWidth = tableGC.getAdvanceWidth('M');

		tableGC.dispose();

		for (int i = 0; i < titles.length; i++) {

			// Width is the advance of 'M' times the title length plus one, with a floor of two:
			// "?" gets 2 x M and "Description" gets 12 x M, so an M of 8 pixels gives 16 and 96
			// pixels.
			widths[i] = advanceWidth * Math.max(titles[i].length() + 1, 2);
		}

		// The entries are never assigned, so each column receives a null header image.
		final Image[] images = new Image[5];

		TableViewerColumn searchColumn = createTableViewerColumn(titles[0],
			toolTips[0], widths[0], images[0], 0, false);
		searchColumn.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public Image getImage(Object element) {

				// Shows a checked or unchecked box according to the row's flag; getText returns an
				// empty string so only the image appears.
				if (((SearchProteinMotif) element).checked) {

					return TimeImageRegistry.get("label_checkbox_checked_12x12.png");

				} else {

					return TimeImageRegistry.get("label_checkbox_unchecked_12x12.png");
				}
			}

			@Override
			public String getText(Object element) {

				return "";
			}
		});

		// Editing support for this column receives the same viewer, so edits apply to the rows of
		// searchMotifsList.
		searchColumn.setEditingSupport(new AminoAcidEditingSupportSearchCheck(
			motifsTableViewer));

		TableViewerColumn directColumn = createTableViewerColumn(titles[1],
			toolTips[1], widths[1], images[1], 1, false);
		directColumn.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public Image getImage(Object element) {

				if (((SearchProteinMotif) element).direct) {

					return TimeImageRegistry.get("label_checkbox_checked_12x12.png");

				} else {

					return TimeImageRegistry.get("label_checkbox_unchecked_12x12.png");
				}
			}

			@Override
			public String getText(Object element) {

				return "";
			}
		});

		directColumn.setEditingSupport(new AminoAcidEditingSupportDirectCheck(
			motifsTableViewer));

		TableViewerColumn directReverseColumn = createTableViewerColumn(
			titles[2], toolTips[2], widths[2], images[2], 2, false);
		directReverseColumn.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public Image getImage(Object element) {

				if (((SearchProteinMotif) element).directReverse) {

					return TimeImageRegistry.get("label_checkbox_checked_12x12.png");

				} else {

					return TimeImageRegistry.get("label_checkbox_unchecked_12x12.png");
				}
			}

			@Override
			public String getText(Object element) {

				return "";
			}
		});

		directReverseColumn
			.setEditingSupport(new AminoAcidEditingSupportDirectReverseCheck(
				motifsTableViewer));

		// Only the two text columns can be resized by the user; the three checkbox columns keep
		// their computed widths.
		TableViewerColumn descriptionColumn = createTableViewerColumn(titles[3],
			toolTips[3], widths[3], images[3], 3, true);

		descriptionColumn.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				return ((SearchProteinMotif) element).sequence.getDescription();
			}
		});

		descriptionColumn
			.setEditingSupport(new AminoAcidEditingSupportDescription(
				motifsTableViewer));

		TableViewerColumn sequenceColumn = createTableViewerColumn(titles[4],
			toolTips[4], widths[4], images[4], 4, true);

		sequenceColumn.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {

				return ((SearchProteinMotif) element).sequence.toString();
			}
		});

		sequenceColumn
			.setEditingSupport(new AminoAcidEditingSupportSequence(
				motifsTableViewer));
	}

	/**
	 * Column order is not moveable, so each column index stays aligned with the titles array and
	 * with the index the add button edits.
	 */
	private TableViewerColumn createTableViewerColumn(String title,
		String toolTipText, int width, Image image, int index, boolean resizable) {

		final TableViewerColumn viewerColumn = new TableViewerColumn(
			motifsTableViewer, index);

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
