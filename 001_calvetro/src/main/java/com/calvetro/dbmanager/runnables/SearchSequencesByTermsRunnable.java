/*
 * Filters each FASTA-style input file by sequence header against a list of terms. It writes
 * matching and/or non-matching records into an output folder, or overwrites the input with one of
 * them. run loops over the files with one progress tick each. processFile reads records with
 * FastaFileSequenceReader, decides a match by exact or partial mode and appends the header and
 * sequence lines to the writer that exportMode selected.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class SearchSequencesByTermsRunnable implements IRunnableWithProgress {
	private File[] inputFiles;
	private File outputFile;
	private List<String> listTerms;

	/**
	 * Match and export modes are plain int codes compared with ==. An unknown matchMode matches
	 * nothing, and an unknown exportMode opens no writer.
	 */
	public static int MATCH_EXACT = 1;
	public static int MATCH_PARTIAL = 2;
	private int matchMode = MATCH_EXACT;

	public static int EXPORT_MATCHING = 1;
	public static int EXPORT_NON_MATCHING = 2;
	public static int EXPORT_BOTH = 3;
	private int exportMode = EXPORT_MATCHING;
	private boolean replaceOriginal = false;

	/**
	 * Runnable for filtering sequences by name
	 * 
	 */
	public SearchSequencesByTermsRunnable(File[] inputFiles, File outputFile, List<String> listTerms, int matchMode,
			int exportMode, boolean replaceOriginal) {
		this.inputFiles = inputFiles;
		this.outputFile = outputFile;
		this.listTerms = listTerms;
		this.matchMode = matchMode;
		this.exportMode = exportMode;
		this.replaceOriginal = replaceOriginal;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime
	 * .IProgressMonitor)
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Progress is one tick per file. Cancellation is checked only after a file finishes, so a
		// file already started runs to its end.
		monitor.beginTask("Filter matching sequences by name", inputFiles.length);
		for (File file : inputFiles) {
			try {
				processFile(file);
			} catch (IOException e) {
				// An IOException ends the whole run, and the remaining files are not processed.
				throw new InvocationTargetException(e);
			}
			monitor.worked(1);
			if (monitor.isCanceled())
				throw new InterruptedException();
		}
		monitor.done();
	}

	private void processFile(File fileInput) throws IOException {
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		FastaSequence sequence;
		// "a.fa" gives "a_matching.fa" and "a_non_matching.fa"
		String outputMatchingFileName = outputFile.getAbsolutePath() + "/"
				+ FilenameUtils.getBaseName(
						fileInput.getName()) + "_matching." + FilenameUtils.getExtension(fileInput.getName());
		String outputNonMatchingFileName = outputFile.getAbsolutePath() + "/"
				+ FilenameUtils.getBaseName(
						fileInput.getName()) + "_non_matching." + FilenameUtils.getExtension(fileInput.getName());
		BufferedWriter writerMatching = null;
		BufferedWriter writerNonMatching = null;
		if (replaceOriginal) {
			// Just export one file to the output folder
			// This one will be later copied back to the original file name
			if (exportMode == EXPORT_MATCHING) {
				writerMatching = new BufferedWriter(new FileWriter(new File(outputMatchingFileName)));
			} else if (exportMode == EXPORT_NON_MATCHING) {
				writerNonMatching = new BufferedWriter(new FileWriter(new File(outputNonMatchingFileName)));
			}
		} else {
			if (exportMode == EXPORT_MATCHING || exportMode == EXPORT_BOTH) {
				writerMatching = new BufferedWriter(new FileWriter(new File(outputMatchingFileName)));
			}
			if (exportMode == EXPORT_NON_MATCHING || exportMode == EXPORT_BOTH) {
				writerNonMatching = new BufferedWriter(new FileWriter(new File(outputNonMatchingFileName)));
			}
		}
		boolean sequenceMatches;
		while ((sequence = reader.readSequence()) != null) {
			String sequenceName = sequence.getName();
			sequenceMatches = false;
			// Exact mode needs the whole header, with or without its leading '>', to be in the
			// list; partial mode needs any term to be a substring of it.
			if (matchMode == MATCH_EXACT) {
				if (listTerms.contains(sequenceName) || listTerms.contains(sequenceName.substring(1)))
					sequenceMatches = true;
			} else if (matchMode == MATCH_PARTIAL) {
				// The loop does not stop at the first hit; any term found anywhere in the header
				// makes the record match. For example, the term "chr1" matches ">chr10_x".
				for (String term : listTerms) {
					if (sequenceName.contains(term))
						sequenceMatches = true;
				}
			}
			// Export the sequence to the adequate file
			if (sequenceMatches) {
				if (writerMatching != null) {
					writerMatching.append(sequenceName + "\n");
					writerMatching.append(sequence.getSequence() + "\n");
				}
			} else {
				if (writerNonMatching != null) {
					writerNonMatching.append(sequenceName + "\n");
					writerNonMatching.append(sequence.getSequence() + "\n");
				}
			}
		}
		// Writers are closed before the copy below, so their buffered content is on disk when the
		// file is copied.
		reader.close();
		if (writerMatching != null) {
			writerMatching.close();
		}
		if (writerNonMatching != null) {
			writerNonMatching.close();
		}
		// In replace mode the single temporary result overwrites the input file and is then
		// deleted from the output folder.
		if (replaceOriginal) {
			if (exportMode == EXPORT_MATCHING) {
				FileUtils.copyFile(new File(outputMatchingFileName), fileInput);
				FileUtils.deleteQuietly(new File(outputMatchingFileName));
			} else if (exportMode == EXPORT_NON_MATCHING) {
				FileUtils.copyFile(new File(outputNonMatchingFileName), fileInput);
				FileUtils.deleteQuietly(new File(outputNonMatchingFileName));
			}
		}
	}

}
