/*
 * A modal JFace dialog that writes the checked annotations of a sequence to FASTA files: one file
 * of nucleotide subsequences, one of amino acid sequences, or both. createDialogArea builds a
 * checkbox, a path field and a Browse button for each file, and one shared listener enables Export
 * only when every checked row has a non-blank path. okPressed reads the widgets into fields, then
 * creates or checks the target files and counts them. It then runs a forked, cancelable writer
 * under a progress dialog and shows a summary built by that writer. Protein sequences drop the
 * nucleotide row, so only amino acids can be exported.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.file_dialogs.FileDialogFactory;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A dialog's values live in its fields, so each Export press must reset them before reading the
 * widgets again.
 */
public class SequenceAnnotationsExportFastaDialog extends Dialog
{
	// Static class variables
	private static final NumberFormat numberFormat = NumberFormat.getInstance();
	
	// Constants
	private static final int parentShellWidthPercent = 80, shellMinimumWidth = 200;
	
	// UI variables
	private int shellWidth;
	/**
	 * Nucleotide widgets stay created for protein sequences but are excluded from layout and
	 * unchecked, so code reading them checks selection rather than existence.
	 */
	private Button nucleotidesCheck, aminoAcidsCheck;
	private Text nucleotidesFileText, aminoAcidsFileText;
	private Button nucleotidesFileBrowseButton, aminoAcidsFileBrowseButton;
	
	// Dialog variables
	private boolean exportNucleotides = false, exportAminoAcids = false;
	/**
	 * Set only when the matching checkbox is selected on Export; a file left from an earlier press
	 * is not used unless its flag is set again.
	 */
	private File exportNucleotidesFile = null, exportAminoAcidsFile = null;
	/**
	 * fileCount is filled in by okPressed after the runnable is built but before it runs, and the
	 * runnable reads it for the total work and the task wording; the two sequence counts feed the
	 * summary message.
	 */
	private int fileCount = 0, exportedNucleotideSequencesCount = 0, exportedAminoSequencesCount = 0;
	
	// Request
	private BioSequenceSashForm bioSeqSash;
	
	/**
	 * Keeps the sash form as the source of the sequence, its file path, its annotations and its
	 * genetic code.
	 */
	public SequenceAnnotationsExportFastaDialog(BioSequenceSashForm parent)
	{
		// Parents the dialog to the sash form's shell, so the dialog is modal over that window.
		super(parent.getShell());
		
		// Compute dinamic size
		this.shellWidth = Math.min(parent.getShell().getSize().x * parentShellWidthPercent / 100, shellMinimumWidth);
		
		// Adds RESIZE to the default dialog style so the user can widen the path fields.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		this.bioSeqSash = parent;
	}
	
	/**
	 * Only sets the title; the size comes from the width hints on the path fields.
	 */
	@Override
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		
		// Assign the dialog window title
		shell.setText("Export to FASTA file");
	}
	
	/**
	 * Builds a two-column grid: each checkbox spans both columns, and the path field and its
	 * Browse button share the row below it.
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite dialogComposite = (Composite) super.createDialogArea(parent);
		
		GridLayout dialogCompositeLayout = new GridLayout(2, false);
		dialogCompositeLayout.marginBottom = 10;
		dialogCompositeLayout.marginLeft = 10;
		dialogCompositeLayout.marginRight = 10;
		dialogCompositeLayout.marginTop = 10;
		dialogComposite.setLayout(dialogCompositeLayout);
		
		// Create the selection adapter for the export button enabling on checks selection
		final SelectionAdapter exportButtonEnabledOnSelection = new SelectionAdapter()
		{
			// The event argument is never read, so the modify listeners can call this with null.
			// Example: nucleotides checked with "a.fa" and amino acids checked with a blank path,
			// so Export is disabled.
			public void widgetSelected(SelectionEvent event)
			{
				// The exclude flag set for protein sequences switches to the amino-acid-only rule,
				// because the hidden nucleotide checkbox must not count.
				if (!((GridData) nucleotidesCheck.getLayoutData()).exclude)
				{
					if (!nucleotidesCheck.getSelection() && !aminoAcidsCheck.getSelection() ||
					(nucleotidesCheck.getSelection() && nucleotidesFileText.getText().trim().equals("")) ||
					(aminoAcidsCheck.getSelection() && aminoAcidsFileText.getText().trim().equals("")))
						getButton(IDialogConstants.OK_ID).setEnabled(false);
					else
						getButton(IDialogConstants.OK_ID).setEnabled(true);
				}
				else
				{
					// Protein case: Export needs amino acids checked and a non-blank path, since
					// nothing else can be exported.
					if (aminoAcidsCheck.getSelection() && !aminoAcidsFileText.getText().trim().equals(""))
						getButton(IDialogConstants.OK_ID).setEnabled(true);
					else
						getButton(IDialogConstants.OK_ID).setEnabled(false);
				}
			}
		};
		
		/**
		 * Nucleotides panel
		 */
		
		nucleotidesCheck = new Button(dialogComposite, SWT.CHECK);
		nucleotidesCheck.setText("Nucleotides FASTA file");
		// Nucleotides start checked; Export still starts disabled because the path is empty.
		nucleotidesCheck.setSelection(true);
		GridData nucleotideCheckData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
		nucleotidesCheck.setLayoutData(nucleotideCheckData);
		nucleotidesCheck.addSelectionListener(exportButtonEnabledOnSelection);

		nucleotidesFileText = new Text(dialogComposite, SWT.BORDER | SWT.SINGLE | SWT.LEFT);
		nucleotidesFileText.setEditable(true);
		GridData nucleotidesFileTextData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		// Gives the field a preferred width of shellWidth, so the dialog opens at that width and
		// grows from there.
		nucleotidesFileTextData.widthHint = shellWidth;
		nucleotidesFileText.setLayoutData(nucleotidesFileTextData);
		// Typing a path is enough to enable Export, without going through Browse.
		nucleotidesFileText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent event)
			{
				exportButtonEnabledOnSelection.widgetSelected(null);
			}
		});
		
		nucleotidesFileBrowseButton = new Button(dialogComposite, SWT.PUSH);
		nucleotidesFileBrowseButton.setText("Browse...");
		GridData nucleotidesFileBrowseButtonData = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		nucleotidesFileBrowseButton.setLayoutData(nucleotidesFileBrowseButtonData);
		nucleotidesFileBrowseButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				String filePathFilter;
				// Starts the save dialog from the sequence's own file path when it has one,
				// otherwise from an empty filter.
				if (bioSeqSash.getFile() != null)
					filePathFilter = bioSeqSash.getFile().getPath();
				else
					filePathFilter = "";
				
				// The suggested file name is the trimmed sequence description plus "_n", which
				// keeps it apart from the "_p" amino acid file.
				FileDialog exportFastaDialog = FileDialogFactory.getNucleicAcidFastaFileDialog(bioSeqSash.getShell(), SWT.SAVE, filePathFilter, bioSeqSash.getSequence().getDescription().trim() + "_n");
				
				// open returns null when the user cancels, and then the field keeps its old text.
				String fileName = exportFastaDialog.open();
				
				if (fileName != null)
					nucleotidesFileText.setText(fileName);
			}
		});
		// Added after the browse listener, so the enable check runs once more after a chosen path
		// has been written into the field.
		nucleotidesFileBrowseButton.addSelectionListener(exportButtonEnabledOnSelection);
		
		/**
		 * Amino acids panel
		 */
		
		aminoAcidsCheck = new Button(dialogComposite, SWT.CHECK);
		aminoAcidsCheck.setText("Amino acids FASTA file");
		// Amino acids start unchecked, so a new dialog defaults to a nucleotide-only export.
		aminoAcidsCheck.setSelection(false);
		GridData aminoAcidsCheckData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1);
		aminoAcidsCheck.setLayoutData(aminoAcidsCheckData);
		aminoAcidsCheck.addSelectionListener(exportButtonEnabledOnSelection);
		
		aminoAcidsFileText = new Text(dialogComposite, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE | SWT.LEFT);
		aminoAcidsFileText.setEditable(true);
		GridData aminoAcidsFileTextData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		aminoAcidsFileTextData.widthHint = shellWidth;
		aminoAcidsFileText.setLayoutData(aminoAcidsFileTextData);
		aminoAcidsFileText.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent event)
			{
				exportButtonEnabledOnSelection.widgetSelected(null);
			}
		});
		
		aminoAcidsFileBrowseButton = new Button(dialogComposite, SWT.PUSH);
		aminoAcidsFileBrowseButton.setText("Browse...");
		GridData aminoAcidsFileBrowseButtonData = new GridData(SWT.END, SWT.CENTER, false, false, 1, 1);
		aminoAcidsFileBrowseButton.setLayoutData(aminoAcidsFileBrowseButtonData);
		aminoAcidsFileBrowseButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				String filePathFilter;
				if (bioSeqSash.getFile() != null)
					filePathFilter = bioSeqSash.getFile().getPath();
				else
					filePathFilter = "";
				
				FileDialog exportFastaDialog = FileDialogFactory.getAminoAcidFastaFileDialog(bioSeqSash.getShell(), SWT.SAVE, filePathFilter, bioSeqSash.getSequence().getDescription().trim() + "_p");
				
				String fileName = exportFastaDialog.open();
				
				if (fileName != null)
					aminoAcidsFileText.setText(fileName);
			}
		});
		// Same order as the nucleotide row: fill the field first, then recheck Export.
		aminoAcidsFileBrowseButton.addSelectionListener(exportButtonEnabledOnSelection);
		
		// Protein sequences have no nucleotides to export
		if (bioSeqSash instanceof ProteinSequenceSashForm)
		{
			// Excluded GridData takes the row out of GridLayout's sizing; the enabling adapter
			// reads this same flag on nucleotideCheckData.
			nucleotideCheckData.exclude = true;
			nucleotidesFileTextData.exclude = true;
			nucleotidesFileBrowseButtonData.exclude = true;
			// Unchecks the row so okPressed, which reads only the selection, never exports
			// nucleotides for a protein.
			nucleotidesCheck.setSelection(false);
		}
		
		return parent;
	}
	
	/**
	 * Export is disabled here because the button bar is built after the dialog area, so nothing
	 * has been validated yet.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		getButton(IDialogConstants.OK_ID).setText("Export");
		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}
	
	@Override
	protected void okPressed()
	{
		// Records information about the exported objects for information dialog message
		final StringBuilder informationDialogMessageSB = new StringBuilder();
		
		// Resetting flags and counts on each press lets a retry after a failed or canceled export
		// start from zero instead of adding to old totals.
		exportNucleotides = false;
		exportAminoAcids = false;
		fileCount = 0;
		exportedNucleotideSequencesCount = 0;
		exportedAminoSequencesCount = 0;
		
		// Detect which sequence types are selected to export
		if (!nucleotidesCheck.isDisposed() && nucleotidesCheck.getSelection())
		{
			exportNucleotides = true;
			// The File is built from the raw field text; whether it can be written is checked
			// later, before the runnable starts.
			exportNucleotidesFile = new File(nucleotidesFileText.getText());
		}
		
		if (aminoAcidsCheck.getSelection())
		{
			exportAminoAcids = true;
			exportAminoAcidsFile = new File(aminoAcidsFileText.getText());
		}
		
		// Get the annotations to export
		final List<Annotation> exportAnnotations = bioSeqSash.getAnnotationsComposite().getSelectedAnnotationsTab().getCheckedAnnotations();
		
		// Reference the sequence
		final BioSequence bioSequence = bioSeqSash.getSequence();
		
		// Export with a progress monitor
		IRunnableWithProgress runnable = new IRunnableWithProgress()
		{
			// Runs on a forked thread under the progress dialog. The header format is
			// ">sequence|annotation (start..end)" with locale-grouped numbers, for example
			// ">chr1|geneA (1,200..1,850)".
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
			{
	            try
	            {
	            	// Total work is annotations times files: 3 annotations and both files give 6
	            	// units, and each written record adds 1.
	            	String monitorTask = fileCount == 1 ? "Exporting file." : "Exporting files.";
	            	monitor.beginTask(monitorTask + " Please wait...", exportAnnotations.size() * fileCount);
	            	
	            	if (exportNucleotides)
	            	{
	            		monitor.subTask("Exporting nucleotide sequences.");
		            	
		            	BufferedWriter bufferedFileWriter = null;
		            	
		            	try
		            	{
		            		bufferedFileWriter = new BufferedWriter(new FileWriter(exportNucleotidesFile));
		            		
		            		// Write the annotation sequences to the file
		            		for (Annotation annotation : exportAnnotations)
		            		{
		            			// Write the sequence header
		            			bufferedFileWriter.write(">" + bioSequence.getDescription() + "|" + annotation.getDescription());
		            			// humanReadableStart and humanReadableEnd are what the header
		            			// shows, while the amino acid length check below uses the
		            			// normalized positions.
		            			bufferedFileWriter.write(" (" + numberFormat.format(annotation.humanReadableStart()));
		            			bufferedFileWriter.write(".." + numberFormat.format(annotation.humanReadableEnd()) + ")");
		    					bufferedFileWriter.newLine();
		    					
		    					// Retrieve the sequence
		    					if (annotation instanceof AnnotationList)
		    						bufferedFileWriter.write(bioSequence.getAnnotationSubsequence(((AnnotationList) annotation).getAnnotations()));
		    					else
		    					{
		    						// A plain annotation is wrapped in a one-element list, because
		    						// getAnnotationSubsequence is called here with a list; an
		    						// AnnotationList instead passes all its member annotations at
		    						// once.
		    						ArrayList<Annotation> selections = new ArrayList<Annotation>();
		    						selections.add(annotation);
		    						bufferedFileWriter.write(bioSequence.getAnnotationSubsequence(selections));
		    					}
		    					bufferedFileWriter.newLine();
		    					
		    					exportedNucleotideSequencesCount++;
		    					
		    					// Progress and cancellation are checked after each record, so a
		    					// cancel leaves the records already written in the file.
		    					monitor.worked(1);
		    					
		    					// Check if user requested to cancel the operation
		    					if (monitor.isCanceled())
		    						throw new OperationCanceledException();
		            		}
		            	}
		            	catch (IOException exception)
		            	{
		            		// An I/O failure is reported here and not rethrown, so the summary
		            		// below still shows how many records reached the file before the
		            		// failure.
		            		MessageDialog.openError(getShell(), "Error: " + exception.getClass().getName(), String.format("An input/output error happened while saving the nucleotides file." + "%n" + exception.getMessage()));
		            	}
		            	finally
		            	{
		            		try
		            		{
		            			if (bufferedFileWriter != null)
		            			{
									// The finally block flushes and closes the file on normal end,
									// I/O failure and cancellation alike.
									bufferedFileWriter.flush();
									bufferedFileWriter.close();
		            			}
							}
		            		catch (IOException exception)
		            		{
		            			MessageDialog.openError(getShell(), "Error: " + exception.getClass().getName(), "An input/output error happened while closing the nucleotides file." + "\n" + exception.getMessage());
		            		}
		            	}
		            	
		            	// Uses the shared NumberFormat and picks singular or plural from the
		            	// count, for example "1 nucleotide sequence exported." or "1,024
		            	// nucleotide sequences exported."
		            	informationDialogMessageSB.append(numberFormat.format(exportedNucleotideSequencesCount));
						if (exportedNucleotideSequencesCount == 1)
							informationDialogMessageSB.append(" nucleotide sequence exported.");
						else
							informationDialogMessageSB.append(" nucleotide sequences exported.");
	            	}
	            	
	            	if (exportAminoAcids)
	            	{
	            		monitor.subTask("Translating and exporting amino acids sequences.");
	            		
	            		BufferedWriter bufferedFileWriter = null;
		            	
		            	try
		            	{
		            		bufferedFileWriter = new BufferedWriter(new FileWriter(exportAminoAcidsFile));
		            		
		            		// Write the translated annotation sequences to the file
		            		for (Annotation annotation : exportAnnotations)
		            		{
		            			// Continue to the next if the current annotation is smaller than the genetic code's codon length
		            			if (bioSeqSash instanceof GeneticSequenceSashForm && annotation.normalizedEnd() - annotation.normalizedStart() < ((GeneticSequenceSashForm) bioSeqSash).getGeneticCode().getCodonLength())
		            				continue;
		            			
		            			// Write the sequence header
		            			StringBuilder lineSB = new StringBuilder(">" + bioSequence.getDescription() + "|" + annotation.getDescription());
		            			lineSB.append(" (" + numberFormat.format(annotation.humanReadableStart()));
		            			lineSB.append(".." + numberFormat.format(annotation.humanReadableEnd()) + ")");
		            			bufferedFileWriter.write(lineSB.toString());
		    					bufferedFileWriter.newLine();
		    					
		    					// Translate the sequence as it is read (reverse complement on the complementary strand); a protein is written as read
		    					String readSequence = bioSequence.getAnnotationSubsequence(annotation);
		    					// A protein is written unchanged; any other sash form is cast to
		    					// GeneticSequenceSashForm and its genetic code translates the
		    					// whole read string from 0 to its length.
		    					String subSequenceP = bioSeqSash instanceof ProteinSequenceSashForm ? readSequence : ((GeneticSequenceSashForm) bioSeqSash).getGeneticCode().translateSequence(new DNASequence(readSequence), 0, readSequence.length(), new NullProgressMonitor()).toString();
		    					
		    					// Write the translated sequence
		    					bufferedFileWriter.write(subSequenceP.toString());
		    					bufferedFileWriter.newLine();
		    					
		    					// Counts only annotations that were written, so skipped short ones
		    					// do not appear in the summary.
		    					exportedAminoSequencesCount++;
		    					
		    					monitor.worked(1);
		    					
		    					// Check if user requested to cancel the operation
		    					if (monitor.isCanceled())
		    						throw new OperationCanceledException();
		            		}
		            	}
		            	catch (IOException exception)
		            	{
		            		MessageDialog.openError(getShell(), "Error: " + exception.getClass().getName(), String.format("An input/output error happened while saving the aminon acids file." + "%n" + exception.getMessage()));
		            	}
		            	finally
		            	{
		            		try
		            		{
		            			if (bufferedFileWriter != null)
		            			{
									bufferedFileWriter.flush();
									bufferedFileWriter.close();
		            			}
							}
		            		catch (IOException exception)
		            		{
		            			MessageDialog.openError(getShell(), "Error: " + exception.getClass().getName(), String.format("An input/output error happened while closing the amino acids file." + "%n" + exception.getMessage()));
		            		}
		            	}
		            	
	            		// Puts a blank line between the two summaries when both files were
	            		// exported; the nucleotide block always adds its line first.
	            		if (exportNucleotides && informationDialogMessageSB.length() > 0)
	            			informationDialogMessageSB.append(String.format("%n%n"));
	            			
		            	informationDialogMessageSB.append(numberFormat.format(exportedAminoSequencesCount));
						if (exportedAminoSequencesCount == 1)
							informationDialogMessageSB.append(" amino acids sequence exported.");
						else
							informationDialogMessageSB.append(" amino acids sequences exported.");
	            	}
	            }
	            finally
	            {
	                // done runs even when cancellation or an error leaves run early.
	                monitor.done();
	            }
	        }
	    };
	    
	    try
	    {
	    	// Prepare the files to be written
			if (exportNucleotides)
			{
				// Each selected file adds one to fileCount, which decides the progress total, the
				// task wording and the "File" or "Files" title.
				fileCount++;
				
				// Creates a missing file up front. A false return, or an IOException from
				// createNewFile itself (for example a missing folder), ends up in the same warning
				// dialog.
				if (!exportNucleotidesFile.exists() && !exportNucleotidesFile.createNewFile())
					throw new IOException(nucleotidesFileText.getText());
				
				// An existing file must be writable; the path text becomes the exception message
				// shown to the user.
				if (!exportNucleotidesFile.canWrite())
					throw new IOException(nucleotidesFileText.getText());
			}
			
			if (exportAminoAcids)
			{
				fileCount++;
				
				if (!exportAminoAcidsFile.exists() && !exportAminoAcidsFile.createNewFile())
					throw new IOException(aminoAcidsFileText.getText());
				
				if (!exportAminoAcidsFile.canWrite())
					throw new IOException(aminoAcidsFileText.getText());
			}
			
			// Run the export operation
			ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
			// fork=true runs the writer off the UI thread and cancelable=true shows a Cancel
			// button; this call blocks until the runnable finishes.
			progressMonitorDialog.run(true, true, runnable);
			
			// Show a message informing the user that the sequences were sucessfully exported
			String informationTitle = fileCount == 1 ? "File" : "Files";
			// Shown after a normal return of run, including when an inner I/O error was already
			// reported, so the summary carries the partial counts.
			MessageDialog.openInformation(getShell(), informationTitle + " saved sucessfully", informationDialogMessageSB.toString());
			
			// The dialog closes only on this path; every catch below leaves it open so the user
			// can change the paths and press Export again.
			close();
	    }
	    catch (InvocationTargetException exception)
		{
			// Unexpected runtime failures inside the runnable come back wrapped in
			// InvocationTargetException; the stack trace is printed and the user gets a generic
			// warning.
			exception.printStackTrace();
			MessageDialog.openWarning(getShell(), "Error", "There was an unexpected error while exporting.");
		}
	    catch (InterruptedException exception)
		{
	    	
		}
	    catch (IOException exception)
	    {
	    	// Covers the checks made before the export starts, so a bad path is reported before
	    	// any record is written.
	    	MessageDialog.openWarning(getShell(), "Error", String.format("The file name you entered is not valid or you do not have enough permissions" + "%n" + " to create or write to it.%n") + exception.getMessage());
	    }
	}
}
