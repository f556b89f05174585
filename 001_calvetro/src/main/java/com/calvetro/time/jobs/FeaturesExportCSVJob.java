/*
 * Writes a collection of annotations as a semicolon-separated CSV file in a background Eclipse
 * job. run first loads every annotation, cast to Feature, into a FeaturesModel to get the column
 * names. It then writes one quoted header row and one row per annotation, built by
 * annotationToCSVRecord in that same column order. Outcome dialogs are posted to the editor's UI
 * thread with asyncExec, because the job runs off that thread. The success dialog appears only if
 * jobStatus is still OK after the file is closed.
 */
package com.calvetro.time.jobs;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.primers.Feature;
import com.calvetro.primers.FeaturesModel;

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
 * Job to export CSV files
 *
 */
public class FeaturesExportCSVJob extends Job {
	static final String JOB_NAME = "CSV Export";

	/**
	 * Formats the exported-row count with default-locale grouping, e.g. 1234 becomes "1,234" in an
	 * English locale.
	 */
	private static NumberFormat numberFormat = NumberFormat.getInstance();

	TimeEditor editor;
	Collection<Annotation> annotations;
	String outFileName;

	/**
	 * Keeps references only; the annotations are read later, on the job's thread, when run
	 * executes.
	 */
	public FeaturesExportCSVJob(TimeEditor editor, Collection<Annotation> annotations, String outFileName) {
		super(JOB_NAME);
		this.editor = editor;
		this.annotations = annotations;
		this.outFileName = outFileName;

	}

	/**
	 * Every field is wrapped in double quotes and followed by the separator, the last one
	 * included, so header ["ID","Name"] becomes "ID";"Name"; on disk.
	 */
	String clmSep = ";";
	String fieldQuate = "\"";
	String rowEnd = "\n";
	int exportedRecordsCount = 0;

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Starts as OK; each catch and a failed close swap in jobFailed, which decides whether the
		// success dialog is shown.
		IStatus jobStatus = Status.OK_STATUS;
		IStatus jobFailed = new Status(IStatus.ERROR, "com.calvetro.dbeditor", "Export CSV Failed");
		BufferedWriter bufferedFileWriter = null;
		try {
			// FileWriter creates the file or overwrites an existing one.
			bufferedFileWriter = new BufferedWriter(new FileWriter(new File(outFileName)));
			// The model sees all features before the header is read, so the header covers the
			// columns of the whole set. A non-Feature element throws ClassCastException, which
			// reaches the general Exception handler.
			FeaturesModel model = new FeaturesModel(outFileName);
			for (Annotation ea : annotations)
				model.addFeature((Feature) ea);
			String[] header = model.getHeader();
			// Header
			for (String headTitle : header)
				bufferedFileWriter.append(fieldQuate + headTitle + fieldQuate + clmSep);
			bufferedFileWriter.newLine();
			// Feature entries
			for (Annotation ea : annotations) {
				// Rows use the same header array as the header row, so each value lands under its
				// column title.
				bufferedFileWriter.write(annotationToCSVRecord((Feature) ea, header));
				bufferedFileWriter.newLine();
				exportedRecordsCount++;
			}
		} catch (ArrayIndexOutOfBoundsException exception) {
			// The Runnable captures the exception and opens the dialog later on the UI thread,
			// while the job goes on to close the file.
			editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(editor.getSite().getShell(),
							"Error: " + exception.getClass().getName(), "Index out of bounds when exporting to CSV file.\n"
									+ exception.getMessage());
				}
			});
			jobStatus = jobFailed;
		} catch (IOException exception) {
			editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(editor.getSite().getShell(),
							"Error: " + exception.getClass().getName(), "I/O exception when exporting to CSV file.\n"
									+ exception.getMessage());
				}
			});
			jobStatus = jobFailed;
		} catch (Exception exception) {
			editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(editor.getSite().getShell(),
							"Error: " + exception.getClass().getName(), "Exception when exporting to CSV file.\n"
									+ exception.getMessage());
				}
			});
			jobStatus = jobFailed;
		} finally {
			// Flushing and closing happen after both success and failure, so rows written before
			// an error stay in the file.
			if (bufferedFileWriter != null)
				try {
					bufferedFileWriter.flush();
					bufferedFileWriter.close();
				} catch (IOException exception) {
					jobStatus = jobFailed;
					editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openError(editor.getSite().getShell(),
									"Error: " + exception.getClass().getName(),
									"Error closing CSV file.\n" + exception.getMessage());
						}
					});
				}
			// This runs in finally, but the success dialog is shown only when no error was reported.
			if (jobStatus.isOK()) {
			// The count goes in front of the text, e.g. 1 gives "1 CSV record exported." and 0
			// gives "0 CSV records exported.".
			StringBuilder informationDialogMessageSB = new StringBuilder();
			if (exportedRecordsCount == 1)
				informationDialogMessageSB.append(" CSV record exported.");
			else
				informationDialogMessageSB.append(" CSV records exported.");
			editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openInformation(editor.getSite().getShell(), "File saved sucessfully",
							numberFormat.format(exportedRecordsCount) + informationDialogMessageSB.toString());
				}
			});
			}
		}
		return jobStatus;
	}

	/**
	 * Looks up each header column on the feature in header order. String concatenation turns a
	 * null value into the text null.
	 */
	private String annotationToCSVRecord(Feature ea, String[] header) {
		StringBuilder lineSB = new StringBuilder();
		for (String clmName : header) {
			String value = ea.getAttribute(clmName);
			lineSB.append(fieldQuate + value + fieldQuate + clmSep);
		}
		return lineSB.toString();
	}

}
