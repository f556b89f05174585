/*
 * Sorts the FASTA records of each listed file by their share of 'N'/'n' characters. Records
 * passing the percentage test go to a file named like the input in outputDir, and the others go to
 * "<basename>_nomatch.fasta". run resolves both paths per file and calls ReadFastaFile, which
 * groups lines into records and routes each through match. When the match output is the input
 * itself, matches go to a temporary file that replaces the input only after reading ends. A
 * completion listener shows a dialog and refreshes the file explorer.
 */
package com.calvetro.dbeditor.jobs;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class SplitByNPercentJob extends Job {

	/**
	 * There is no equality mode; with any mode value other than these two, match returns false and
	 * every record goes to the nomatch file.
	 */
	public static final short COM_GT = 1;
	public static final short COM_LT = 2;

	private String[] fileList;
	private String outputDir;
	/**
	 * A threshold in percent (0 to 100), compared against the value match computes.
	 */
	private double nPercent;
	short mode;

	public SplitByNPercentJob(String[] fileList, double percent, short mode, String outputFile) {
		super("Split Sequences");
		this.fileList = fileList;
		this.nPercent = percent;
		this.outputDir = outputFile;
		this.mode = mode;

		// Runs for any final status of the job; asyncExec moves the dialog and the explorer
		// refresh onto the UI thread.
		addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								"Split sequences", "Splitting sequences finished");

						refreshFileExplorer();
					}
				});

			}
		});
	}

	class FastaRec {
		public String name;
		public String Data;
	}

	/**
	 * The header of each record is written with its data lines unchanged, including their "\n"
	 * endings. Writers are created on first need, so an output file that gets no record is never
	 * opened.
	 */
	private void ReadFastaFile(File fastaFile, File matchFile, File nonMatchFile) {
		try {

			BufferedWriter writerMatch = null;
			BufferedWriter writernonMatch = null;

			BufferedReader br = new BufferedReader(new FileReader(fastaFile));
			String line = br.readLine();
			String seqData;
			String seqHead = null;
			FastaRec newRec = new FastaRec();
			StringBuilder sb = new StringBuilder();
			while (line != null) {
				if (line.startsWith(">")) { // new record
					// The record is written only when the next header appears; on the first header
					// seqHead is still null, so nothing is written.
					if (seqHead != null) {
						seqData = sb.toString();
						sb = new StringBuilder();
						newRec.name = seqHead;
						newRec.Data = seqData;

						if (match(seqData)) {
							if (writerMatch == null) {
								writerMatch = new BufferedWriter(new java.io.FileWriter(matchFile));
							}

							writerMatch.write(newRec.name + "\n");
							writerMatch.write(newRec.Data);

						} else {
							if (writernonMatch == null) {
								writernonMatch = new BufferedWriter(new java.io.FileWriter(nonMatchFile));
							}
							writernonMatch.write(newRec.name + "\n");
							writernonMatch.write(newRec.Data);
						}

					}
					seqHead = line;
				} else {
					sb.append(line + "\n");
				}
				line = br.readLine();
			}
			// add final record
			if (seqHead != null) {
				seqData = sb.toString();
				newRec.name = seqHead;
				newRec.Data = seqData;

				if (match(seqData)) {
					if (writerMatch == null) {
						writerMatch = new BufferedWriter(new java.io.FileWriter(matchFile));
					}

					writerMatch.write(newRec.name + "\n");
					writerMatch.write(newRec.Data);
				} else {
					if (writernonMatch == null) {
						writernonMatch = new BufferedWriter(new java.io.FileWriter(nonMatchFile));
					}
					writernonMatch.write(newRec.name + "\n");
					writernonMatch.write(newRec.Data);
				}
			}

			if (writerMatch != null) {
				writerMatch.close();
			}
			if (writernonMatch != null) {
				writernonMatch.close();
			}

			br.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace(System.out);
			e.printStackTrace();

		} catch (IOException ioe) {
			ioe.printStackTrace(System.out);
			ioe.printStackTrace();
		}
	}

	private boolean match(String seqData) {
		double seqlen = 0;
		double nCount = 0;
		for (int i = 0; i < seqData.length(); i++) {
			if (seqData.charAt(i) != '\t' && seqData.charAt(i) != '\r' && seqData.charAt(i) != '\n'
					&& seqData.charAt(i) != ' ') {
				seqlen++;
			}
			// 'N' and 'n' also count toward seqlen, so the percentage is of all non-whitespace
			// characters.
			if (seqData.charAt(i) == 'n' || seqData.charAt(i) == 'N') {
				nCount++;
			}

		}
		// For example, "NNACGTACGT\n" gives nCount 2 and seqlen 10, so 20.0. A record with no data
		// gives 0/0 = NaN, which fails both comparisons and goes to nomatch.
		double curPercent = nCount / seqlen * 100.00;

		if (mode == SplitByNPercentJob.COM_GT) {
			if (curPercent > nPercent) {
				return true;
			} else {
				return false;
			}
		} else if (mode == SplitByNPercentJob.COM_LT) {
			// Unlike COM_GT, this comparison includes the boundary, so a record at exactly
			// nPercent counts as a match here.
			if (curPercent <= nPercent) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(super.getName(), fileList.length);
		for (int i = 0; i < fileList.length; i++) {
			monitor.subTask("Splitting: " + fileList[i]);

			File inputFile = new File(fileList[i]);
			// For example, "/d/x.fa" gives outputDir/x.fa and outputDir/x_nomatch.fasta.
			File matchFile = new File(outputDir + File.separator + FilenameUtils.getName(fileList[i]));
			File nonMatchFile = new File(
					outputDir + File.separator + FilenameUtils.getBaseName(fileList[i]) + "_nomatch.fasta");

			try {
				if (matchFile.getCanonicalFile().equals(inputFile.getCanonicalFile())) {
					// Write matches beside the input first, then move them over it once reading is done.
					File tmpFile = File.createTempFile("split", ".fasta", matchFile.getAbsoluteFile().getParentFile());
					// Deleting the file leaves only its unique name, so the exists check below
					// shows whether any record matched.
					tmpFile.delete();
					ReadFastaFile(inputFile, tmpFile, nonMatchFile);
					// With no match, the temporary file was never created, so the input is left as
					// it was.
					if (tmpFile.exists()) {
						Files.move(tmpFile.toPath(), matchFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				} else {
					ReadFastaFile(inputFile, matchFile, nonMatchFile);
				}
			} catch (IOException ioe) {
				ioe.printStackTrace(System.out);
				ioe.printStackTrace();
			}

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			monitor.worked(1);
		}
		monitor.done();
		return Status.OK_STATUS;
	}

	/**
	 * Refreshes outputDir itself when it is a directory, and otherwise its parent; nothing happens
	 * without an open explorer view.
	 */
	private void refreshFileExplorer() {
		IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
		if (viewPart != null) {
			FileExplorerBasic fileExplorer = (FileExplorerBasic) viewPart;
			File outFile = new File(this.outputDir);
			if (outFile.isDirectory()) {
				fileExplorer.getFileViewer().refresh(new File(this.outputDir));
			} else {
				fileExplorer.getFileViewer().refresh(new File(this.outputDir).getParentFile());
			}

		}
	}

}
