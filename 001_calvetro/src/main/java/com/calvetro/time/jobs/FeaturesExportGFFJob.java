/*
 * Writes a collection of annotations as GFF lines in a background Eclipse job. run casts each
 * annotation to Feature, fills a FeaturesModel and then writes one tab-separated line per feature
 * through annotationToGFFRecord. That method takes the nine columns straight from the feature's
 * own getters and builds the attribute column from getGFFAttributes. Error and count dialogs go to
 * the editor's UI thread through asyncExec. jobStatus turns to jobFailed only in the three catch
 * blocks.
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
 * Job to export GFF files
 *
 */
public class FeaturesExportGFFJob extends Job {
	static final String JOB_NAME = "GFF Export";

	private static NumberFormat numberFormat = NumberFormat.getInstance();

	TimeEditor editor;
	Collection<Annotation> annotations;
	String outFileName;

	public FeaturesExportGFFJob(TimeEditor editor, Collection<Annotation> annotations, String outFileName) {
		super(JOB_NAME);
		this.editor = editor;
		this.annotations = annotations;
		this.outFileName = outFileName;

	}

	/**
	 * Tabs separate the nine GFF columns; ";" separates key=value pairs inside the ninth column.
	 */
	String clmSep = "\t";
	String attSep = ";";
	String fieldQuate = "\"";
	String rowEnd = "\n";
	int exportedRecordsCount = 0;

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Only the three catch blocks replace this with jobFailed; a failed close shows a dialog
		// but leaves the status unchanged.
		IStatus jobStatus = Status.OK_STATUS;
		IStatus jobFailed = new Status(IStatus.ERROR, "com.calvetro.dbeditor", "Export GFF Failed");
		BufferedWriter bufferedFileWriter = null;
		try {
			bufferedFileWriter = new BufferedWriter(new FileWriter(new File(outFileName)));
			// The header is computed as in the CSV job, but annotationToGFFRecord takes its
			// attribute keys from each feature's getGFFAttributes, not from this array.
			FeaturesModel model = new FeaturesModel(outFileName);
			for (Annotation ea : annotations)
				model.addFeature((Feature) ea);
			String[] header = model.getHeader();
			// Feature entries
			for (Annotation ea : annotations) {
				bufferedFileWriter.write(annotationToGFFRecord((Feature) ea, header));
				bufferedFileWriter.newLine();
				exportedRecordsCount++;
			}
		} catch (ArrayIndexOutOfBoundsException exception) {
			// The handler order matters: the specific ArrayIndexOutOfBoundsException must come
			// before the general Exception handler, or Java rejects the code as unreachable.
			editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(editor.getSite().getShell(),
							"Error: " + exception.getClass().getName(), "Index out of bounds when exporting to GFF file.\n"
									+ exception.getMessage());
				}
			});
			jobStatus = jobFailed;
		} catch (IOException exception) {
			editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(editor.getSite().getShell(),
							"Error: " + exception.getClass().getName(), "I/O exception when exporting to GFF file.\n"
									+ exception.getMessage());
				}
			});
			jobStatus = jobFailed;
		} catch (Exception exception) {
			editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(editor.getSite().getShell(),
							"Error: " + exception.getClass().getName(), "Exception when exporting to GFF file.\n"
									+ exception.getMessage());
				}
			});
			jobStatus = jobFailed;
		} finally {
			// Flush and close run after success or failure, keeping any lines already written.
			if (bufferedFileWriter != null)
				try {
					bufferedFileWriter.flush();
					bufferedFileWriter.close();
				} catch (IOException exception) {
					editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							MessageDialog.openError(editor.getSite().getShell(),
									"Error: " + exception.getClass().getName(),
									"Error closing GFF file.\n" + exception.getMessage());
						}
					});
				}
			// The count dialog is built and posted inside finally with no check of jobStatus, e.g.
			// 3 lines give "3 GFF records exported.".
			StringBuilder informationDialogMessageSB = new StringBuilder();
			if (exportedRecordsCount == 1)
				informationDialogMessageSB.append(" GFF record exported.");
			else
				informationDialogMessageSB.append(" GFF records exported.");
			editor.getSite().getShell().getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openInformation(editor.getSite().getShell(), "File saved sucessfully",
							numberFormat.format(exportedRecordsCount) + informationDialogMessageSB.toString());
				}
			});
		}
		return jobStatus;
	}

	/**
	 * Column four adds 1 to normalizedStart while column five writes normalizedEnd unchanged, e.g.
	 * normalizedStart 99 and normalizedEnd 250 give "100\t250". Score, strand and phase are
	 * written as their getters return them.
	 */
	private String annotationToGFFRecord(Feature ea, String[] header) {
		StringBuilder lineSB = new StringBuilder();
		lineSB.append(ea.getSeqName() + clmSep);
		lineSB.append(ea.getSource() + clmSep);
		lineSB.append(ea.getFeatureType() + clmSep);
		lineSB.append((ea.normalizedStart() + 1) + clmSep);
		lineSB.append(ea.normalizedEnd() + clmSep);
		lineSB.append(ea.getScore() + clmSep);
		lineSB.append(ea.getStrand() + clmSep);
		lineSB.append(ea.getPhase() + clmSep);
		String attString = "";
		// Each attribute becomes key=value followed by ";", e.g. "ID=g1;Name=abc;" before the trim
		// below.
		for (String clmName : ea.getGFFAttributes()) {
			attString = attString + clmName + "=" + ea.getAttribute(clmName) + attSep;
		}
		// drop the trailing separator
		if (!attString.isEmpty())
			attString = attString.substring(0, (attString.length() - 1));
		// With no attributes the ninth column is empty, so the line ends with the tab after the
		// phase.
		lineSB.append(attString);
		return lineSB.toString();
	}

}
