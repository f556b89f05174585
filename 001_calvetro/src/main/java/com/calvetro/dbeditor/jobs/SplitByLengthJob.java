/*
 * Sorts the FASTA records of each listed file into two outputs by length: records whose count of
 * non-whitespace characters passes the chosen comparison go to a file with the input's name in
 * outputDir, and the rest go to "<basename>_nomatch.fasta" there. run handles one file at a time
 * and passes it to ReadFastaFile, which collects each record and asks match where it belongs. When
 * the output would overwrite the input, the input is read from a temporary copy. When the job
 * ends, a listener shows a dialog and refreshes the file explorer.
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

public class SplitByLengthJob extends Job {

	/**
	 * Values for mode as read by match; any value other than COM_EQ or COM_GT is handled as
	 * COM_LT.
	 */
	public static final short COM_EQ = 0;
	public static final short COM_GT = 1;
	public static final short COM_LT = 2;

	private String[] fileList;
	private String outputDir;
	short mode;
	private long length;

	public SplitByLengthJob(String[] fileList, long len, short mode, String outputFile) {
		super("Split Sequences");
		this.fileList = fileList;
		this.length = len;
		this.outputDir = outputFile;
		this.mode = mode;

		// done fires once the job completes with any status, including cancel; the dialog and
		// refresh are posted with asyncExec because the job runs off the UI thread.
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
	 * A line starting with ">" begins a record, and the lines after it are kept with "\n" endings
	 * and written unchanged after the header. Each writer is opened only when the first record of
	 * its kind arrives. A run with no match therefore never creates or truncates matchFile, and a
	 * run with no non-match never touches nonMatchFile.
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
					// A record is known to be complete only when the next header arrives, so it is
					// written here; the first header has no record before it.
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

	/**
	 * Counts every character except tab, CR, LF and space, so line breaks don't add to the length.
	 * For example, "ACGT\nAC\n" gives 6, which passes COM_GT with length 5 and fails COM_EQ.
	 */
	private boolean match(String seqData) {
		long seqlen = 0;
		for (int i = 0; i < seqData.length(); i++) {
			if (seqData.charAt(i) != '\t' && seqData.charAt(i) != '\r' && seqData.charAt(i) != '\n'
					&& seqData.charAt(i) != ' ') {
				seqlen++;
			}

		}
		if (mode == SplitByLengthJob.COM_EQ) {
			if (seqlen == length) {
				return true;
			} else {
				return false;
			}
		} else if (mode == SplitByLengthJob.COM_GT) {
			if (seqlen > length) {
				return true;
			} else {
				return false;
			}
		} else {
			if (seqlen < length) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(super.getName(), fileList.length);
		for (int i = 0; i < fileList.length; i++) {
			monitor.subTask("Splitting: " + fileList[i]);

			File inputFile = new File(fileList[i]);
			// The match file keeps the input's name, so pointing outputDir at the input directory
			// overwrites the source; the records are then read from a temporary copy of it.
			File matchFile = new File(outputDir + File.separator + FilenameUtils.getName(fileList[i]));
			File nonMatchFile = new File(
					outputDir + File.separator + FilenameUtils.getBaseName(fileList[i]) + "_nomatch.fasta");

			File sourceFile = inputFile;
			try {
				// Comparing canonical paths also catches the same file reached by a relative path.
				// The copy is needed because opening matchFile for writing would truncate the file
				// still being read.
				if (inputFile.getCanonicalFile().equals(matchFile.getCanonicalFile())) {
					sourceFile = File.createTempFile("split", ".fasta");
					java.nio.file.Files.copy(inputFile.toPath(), sourceFile.toPath(),
							java.nio.file.StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// On a failed copy the file is skipped but still counted as worked, so the
				// progress total still reaches fileList.length.
				if (sourceFile != inputFile) {
					sourceFile.delete();
				}
				monitor.worked(1);
				continue;
			}

			ReadFastaFile(sourceFile, matchFile, nonMatchFile);

			if (sourceFile != inputFile) {
				sourceFile.delete();
			}

			// Cancellation is checked only after a whole file is done, so the current file is
			// always finished.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			monitor.worked(1);
		}
		monitor.done();
		return Status.OK_STATUS;
	}

	/**
	 * outputDir may name a directory or a file; for a file, its parent folder is refreshed.
	 * Nothing happens if the explorer view is not open.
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
