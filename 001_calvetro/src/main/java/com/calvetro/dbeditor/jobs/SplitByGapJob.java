package com.calvetro.dbeditor.jobs;

import com.calvetro.utils.FilenameUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Splits each FASTA record into pieces of at most roughly blockSize characters, preferring cut
 * points with no 'N', 'n', 'a', 'g', 'c' or 't' within padding characters on either side.
 */
public class SplitByGapJob extends Job {

	private File[] fileList;
	private File outputDir;
	private int blockSize;
	private int padding;
	private boolean replaceOriginals;
	private boolean readFailed;

	public SplitByGapJob(File[] fileList, int gap, int padding, File outputFile, boolean replaceOriginals) {
		super("Split Sequences");
		this.fileList = fileList;
		this.blockSize = gap;
		this.outputDir = outputFile;
		this.padding = padding;
		this.replaceOriginals = replaceOriginals;

		// The dialog runs on the UI thread through asyncExec because done() fires on a job thread;
		// it also appears when the job is cancelled.
		addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								"Split sequences", "Splitting sequences finished");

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
	 * Writes every record of fastaFile, split into blocks, to matchFile. The output file is
	 * created, or truncated, before the input is opened.
	 */
	private void ReadFastaFile(File fastaFile, File matchFile) {
		try {

			BufferedWriter writerMatch = null;

			writerMatch = new BufferedWriter(new java.io.FileWriter(matchFile));

			BufferedReader br = new BufferedReader(new FileReader(fastaFile));
			String line = br.readLine();
			String seqData;
			String seqHead = null;
			FastaRec newRec = new FastaRec();
			StringBuilder sb = new StringBuilder();
			// Text before the first '>' line is kept in sb and ends up at the front of the first
			// record's data.
			while (line != null) {
				if (line.startsWith(">")) { // new record
					if (seqHead != null) {
						seqData = sb.toString();
						sb = new StringBuilder();
						newRec.name = seqHead;
						newRec.Data = seqData;

						// Line breaks are stripped, so cut positions count only sequence
						// characters.
						ProcessSeq(seqHead, seqData.replace("\n", ""), writerMatch);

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
				ProcessSeq(seqHead, seqData.replace("\n", ""), writerMatch);
			}

			if (writerMatch != null) {
				writerMatch.close();
			}

			br.close();

		} catch (FileNotFoundException e) {
			readFailed = true;
			e.printStackTrace(System.out);
			e.printStackTrace();

		} catch (IOException ioe) {
			readFailed = true;
			ioe.printStackTrace(System.out);
			ioe.printStackTrace();
		}
	}

	private void ProcessSeq(String seqHead, String seqData, BufferedWriter writerMatch) throws IOException {

		// The integrity check only logs a failure. The blocks are still written.
		ArrayList<String> list_blocks = this.parse_sequence(seqHead, seqData);
		if (!this.check_sequence_integrity(seqData, list_blocks)) {
			System.out.println("Integrity check failed for: " + seqHead);
		}

		export_blocks(writerMatch, seqHead, list_blocks);

	}

	private void export_blocks(BufferedWriter writerMatch, String seqHead, ArrayList<String> list_blocks)
			throws IOException {

		int counter = 1;
		for (String block : list_blocks) {
			// Each block gets the full header line plus a 1-based suffix, e.g. ">seq1_1",
			// ">seq1_2".
			writerMatch.write(seqHead + "_" + counter + "\n");
			writerMatch.write(block + "\n");
			counter++;
		}

	}

	private boolean check_sequence_integrity(String seqData, ArrayList<String> list_blocks) {

		StringBuilder sb = new StringBuilder();
		for (String block : list_blocks) {
			sb.append(block);
		}
		if (seqData.equals(sb.toString())) {
			return true;
		} else {
			return false;
		}
	}

	private ArrayList<String> parse_sequence(String seqHead, String seqData) {

		ArrayList<String> list_blocks = new ArrayList<String>();

		int seq_len = seqData.length();
		// A sequence exactly blockSize long also ends up as one block, because the loop below
		// needs seq_len > blockSize.
		if (seq_len < this.blockSize) { // if sequence length is less than gap at all
			list_blocks.add(seqData);

			return list_blocks;
		}

		boolean is_valid_before_flag = false;
		boolean is_valid_after_flag = false;
		// Each pass cuts one piece off the front of seqData. The rest goes to the next pass, or is
		// added after the loop.
		while (seq_len > this.blockSize) {
			// Each cut is checked anew
			is_valid_before_flag = false;
			is_valid_after_flag = false;
			int rewind_position = this.blockSize;

			while (rewind_position > 0) {
				if (is_valid_before_flag && is_valid_after_flag) { // both rewind and forward are ok ->
																	// cut sequence at rewind position
					break;
				}
				rewind_position = rewind_sequence(seqData, rewind_position);
				is_valid_before_flag = is_valid_before(seqData, rewind_position);
				is_valid_after_flag = is_valid_after(seqData, rewind_position);
			}

			// A cut closer to the start than padding counts as unusable, so the search moves
			// forward from that point instead.
			if (rewind_position == 0 || rewind_position < this.padding) { // rewind can't find a valid position ->
																			// try to move forward
				is_valid_before_flag = false;
				is_valid_after_flag = false;
				while (rewind_position < seqData.length()) {
					if (is_valid_before_flag && is_valid_after_flag) {
						break;
					}

					rewind_position = forward_sequence(seqData, rewind_position);

					is_valid_before_flag = is_valid_before(seqData, rewind_position);
					is_valid_after_flag = is_valid_after(seqData, rewind_position);
				}
			}

			// Position 0 takes the whole remainder as one piece. seqData then becomes empty and
			// the loop ends.
			if (rewind_position == 0) { // even moving forward can't fix the issue ->
										// cut sequence as is - no need to add padding
				rewind_position = seqData.length();

			}

			list_blocks.add(seqData.substring(0, rewind_position)); // add sequence piece to list

			seqData = seqData.substring(rewind_position);
			seq_len = seqData.length();

		}

		if (seqData.length() > 0) {
			list_blocks.add(seqData);
		}

		return list_blocks;
	}

	private int forward_sequence(String sequence, int index) {

		int forward_position = index + this.padding;
		if (forward_position > sequence.length()) {
			forward_position = sequence.length();
		}

		for (int i = forward_position - 1; i >= index; i--) {
			// forward to position that sequence doesn't contain invalid charechter

			if (sequence.charAt(i) == 'N' || sequence.charAt(i) == 'n' || sequence.charAt(i) == 'a' || sequence.charAt(i) == 'g'
					|| sequence.charAt(i) == 'c' || sequence.charAt(i) == 't') {

				forward_position = i + 1 + this.padding;
				if (forward_position > sequence.length()) {
					forward_position = sequence.length();
				}
				return forward_position;
			}

		}

		return forward_position;
	}

	/**
	 * True when none of the next padding characters from index (clamped at the end) is 'N', 'n',
	 * 'a', 'g', 'c' or 't'. For example, padding 3 and index 10 check 10..12.
	 */
	private boolean is_valid_after(String sequence, int index) {

		int forward_position = index + this.padding;
		if (forward_position > sequence.length()) {
			forward_position = sequence.length();
		}

		for (int i = index; i < forward_position; i++) {
			if (sequence.charAt(i) == 'N' || sequence.charAt(i) == 'n' || sequence.charAt(i) == 'a' || sequence.charAt(i) == 'g'
					|| sequence.charAt(i) == 'c' || sequence.charAt(i) == 't') {
				return false;
			}
		}

		return true;
	}

	/**
	 * True when none of the padding characters before index is 'N', 'n', 'a', 'g', 'c' or 't'. For
	 * example, padding 3 and index 10 check 7..9, and the start is clamped to 0.
	 */
	private boolean is_valid_before(String sequence, int index) {

		int rewind_position = index - this.padding;
		if (rewind_position < 0) {
			rewind_position = 0;
		}

		for (int i = rewind_position; i < index; i++) {
			// forward from rewind position and check to see if sequence doesn't contain
			// invalid charachter
			if (sequence.charAt(i) == 'N' || sequence.charAt(i) == 'n' || sequence.charAt(i) == 'a' || sequence.charAt(i) == 'g'
					|| sequence.charAt(i) == 'c' || sequence.charAt(i) == 't') {

				return false;
			}

		}

		return true;
	}

	/**
	 * Steps back by padding. If the window [index-padding, index) holds a listed character, the
	 * result lands padding before the first one. For example, index 10, padding 3 and a hit at 8
	 * give 5. Results never go below 0.
	 */
	private int rewind_sequence(String sequence, int index) {
		int rewind_position = index - this.padding;
		if (rewind_position < 0) {
			rewind_position = 0;
		}

		for (int i = rewind_position; i < index; i++) {
			// forward from rewind position and rewind to position that sequence doesn't
			// contain invalid charechter

			if (sequence.charAt(i) == 'N' || sequence.charAt(i) == 'n' || sequence.charAt(i) == 'a' || sequence.charAt(i) == 'g'
					|| sequence.charAt(i) == 'c' || sequence.charAt(i) == 't') {

				rewind_position = i - this.padding;
				if (rewind_position < 0) {
					rewind_position = 0;
				}

				return rewind_position;
			}
		}

		rewind_position = index - this.padding;
		if (rewind_position < 0) {
			rewind_position = 0;
		}

		return rewind_position;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(super.getName(), fileList.length);
		for (int i = 0; i < fileList.length; i++) {
			monitor.subTask("Splitting: " + fileList[i]);

			File inputFile = fileList[i];
			// The "_contigs" suffix keeps the input from being truncated when the output folder is
			// its own.
			File matchFile = new File(outputDir, FilenameUtils.getBasename(fileList[i].getName()) + "_contigs"
					+ FilenameUtils.getExtension(fileList[i].getName()));

			readFailed = false;
			ReadFastaFile(inputFile, matchFile);

			// replace
			if (this.replaceOriginals && !readFailed) {
				try {
					FileUtils.copyFile(matchFile, fileList[i]);
					FileUtils.deleteQuietly(matchFile);

				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			// Cancellation is checked only after a whole file has finished.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			monitor.worked(1);
		}
		monitor.done();
		return Status.OK_STATUS;
	}

}
