/*
 * Writes the nucleotide sequences of a collection of annotations as a FASTA file in a background
 * Eclipse job. run casts every annotation to Feature and writes one record per annotation.
 * annotationToFastaRecord builds each record from the editor's sequence for that feature: a ">"
 * title line with name, description, type and range, then the subsequence. Only IOException is
 * handled; after any I/O error run returns the failure without the success dialog. On success it
 * posts a count dialog and, if openInEditor is set, opens the written file in the editor.
 */
package com.calvetro.time.jobs;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.primers.Feature;
import com.calvetro.primers.FeaturesModel;
import com.calvetro.time.editor.actions.TimeEditorOpenAction;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Job to export FASTA file
 *
 */
public class FeaturesExportFastaJob extends Job {
	static final String JOB_NAME = "CSV Export";

	private static NumberFormat numberFormat = NumberFormat.getInstance();

	TimeEditor editor;
	Collection<Annotation> annotations;
	String outFileName;
	boolean openInEditor;

	public FeaturesExportFastaJob(TimeEditor editor, Collection<Annotation> annotations, String outFileName, boolean openInEditor) {
		super(JOB_NAME);
		this.editor = editor;
		this.annotations = annotations;
		this.outFileName = outFileName;
		this.openInEditor = openInEditor;

	}

	String clmSep = ";";
	String fieldQuate = "\"";
	/**
	 * Only rowEnd is used in records, as "\n" between title line and sequence; records themselves
	 * are separated by BufferedWriter.newLine, the platform line separator.
	 */
	String rowEnd = "\n";
	int exportedNucleotideSequencesCount = 0;

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Later compared by identity with Status.OK_STATUS, so any reassignment to jobFailed skips
		// the success path.
		IStatus jobStatus = Status.OK_STATUS;
		IStatus jobFailed = new Status(IStatus.ERROR, "com.calvetro.dbeditor", "Export CSV Failed");
		BufferedWriter bufferedFileWriter = null;
		// Created before the try so the success Runnable can capture it after the file is closed.
		StringBuilder informationDialogMessageSB = new StringBuilder();
		try {
			bufferedFileWriter = new BufferedWriter(new FileWriter(new File(outFileName)));
			// The file starts with one empty line before the first record.
			bufferedFileWriter.newLine();
			FeaturesModel model = new FeaturesModel(outFileName);
			for (Annotation ea : annotations)
				model.addFeature((Feature) ea);
			String[] header = model.getHeader();
			// Feature entries
			for (Annotation ea : annotations) {
				// Each record ends without a line break; the newLine call here separates it from
				// the next.
				bufferedFileWriter.write(annotationToFastaRecord((Feature) ea, header));
				bufferedFileWriter.newLine();
				exportedNucleotideSequencesCount++;

			}
		} catch (IOException exception) {
			jobStatus = jobFailed;
			displayErrorDialog("Error: " + exception.getClass().getName(), String.format
					("An input/output error happened while saving the nucleotides file.%n") + exception.getMessage());
		} finally {
			// Closing runs even after a write error; a failed close also marks the job failed and
			// shows its own dialog.
			try {
				if (bufferedFileWriter != null) {
					bufferedFileWriter.flush();
					bufferedFileWriter.close();
				}
			} catch (IOException exception) {
				jobStatus = jobFailed;
				displayErrorDialog("Error: " + exception.getClass().getName(),
						"An input/output error happened while closing the nucleotides file.\n"
								+ exception.getMessage());
			}
		}
		// Runs after the try block and shows "exported" only when no I/O error occurred.
		if (jobStatus != Status.OK_STATUS)
			return jobStatus;
		// Only reached when no I/O error occurred, e.g. 1500 sequences give "1,500 nucleotide
		// sequences exported." in an English locale.
		informationDialogMessageSB.append(numberFormat.format(exportedNucleotideSequencesCount));
		if (exportedNucleotideSequencesCount == 1)
			informationDialogMessageSB.append(" nucleotide sequence exported.");
		else
			informationDialogMessageSB.append(" nucleotide sequences exported.");
		// openInformation blocks until the user dismisses it, so the file is opened in the editor
		// only after the dialog closes, on the UI thread.
		editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openInformation(editor.getSite().getShell(), "File saved sucessfully",
						informationDialogMessageSB.toString());
				// The written file is then loaded and opened in a sequence editor, as File > Open
				// file does.
				if (openInEditor)
					new TimeEditorOpenAction(outFileName).run();
			}
		});
		return jobStatus;
	}

	/**
	 * Example: ID "g1", description "chr1", type "gene", start 100, end 250 give ">g1|chr1|gene
	 * (100..250)", then "\n" and the subsequence. If ID is empty, Name is used; if both are empty,
	 * the name and its bar are omitted.
	 */
	private String annotationToFastaRecord(Feature ea, String[] header) {
		StringBuilder lineSB = new StringBuilder();
		// The editor supplies the sequence the feature belongs to; its description fills the title
		// line and it cuts out the feature's subsequence.
		BioSequence bs = editor.getSequence(ea);
		String name = ea.getAttribute("ID");
		if (name.isEmpty())
			name = ea.getAttribute("Name");
		if (!name.isEmpty())
			name += "|";
		String featureType = ea.getFeatureType();
		// A type of "." or an empty type is left as is and adds nothing to the title.
		if (!featureType.equals(".") && !featureType.isEmpty())
			featureType = "|" + featureType;
		lineSB.append(">" + name + bs.getDescription() + featureType);
		// Positions also pass through NumberFormat, so 12345 appears as "12,345" in an English
		// locale.
		lineSB.append(" (" + numberFormat.format(ea.humanReadableStart()));
		lineSB.append(".." + numberFormat.format(ea.humanReadableEnd()) + ")");
		lineSB.append(rowEnd);
		lineSB.append(bs.getAnnotationSubsequence(ea));
		return lineSB.toString();
	}

	/**
	 * Posts the dialog to the UI thread; the shell is looked up when the Runnable runs, not when
	 * this method is called.
	 */
	private void displayErrorDialog(final String title, final String msg) {
		editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog.openError(editor.getSite().getShell(), title, msg);
			}
		});
	}

}
