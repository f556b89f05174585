/*
 * Splits each FASTA-style input file into numbered part files of at most sequencesPerFile records
 * each, written to the output folder. run handles the files in order with one progress tick each.
 * processFile streams records from FastaFileSequenceReader into the current part and opens the
 * next part after every full block.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;
import com.calvetro.utils.FilenameUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class SplitByBlocksRunnable implements IRunnableWithProgress {
	private File[] inputFiles;
	private File outputFile;
	private int sequencesPerFile;
	
	public static String TITLE = "Split sequence files by blocks";

	/**
	 * Runnable for splitting sequence files into blocks of sequences
	 * 
	 */
	public SplitByBlocksRunnable(File[] inputFiles, File outputFile, int sequencesPerFile) {
		this.inputFiles = inputFiles;
		this.outputFile = outputFile;
		this.sequencesPerFile = sequencesPerFile;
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
		// Cancellation is checked only after a file finishes. An IOException ends the run, and the
		// remaining files are not processed.
		monitor.beginTask("Split sequence files", inputFiles.length);
		for (File file : inputFiles) {
			try {
				processFile(file);
			} catch (IOException e) {
				throw new InvocationTargetException(e);
			}
			monitor.worked(1);
			if (monitor.isCanceled())
				throw new InterruptedException();
		}
		monitor.done();
	}

	private void processFile(File fileInput) throws IOException {
		int fileSplitCounter = 1;
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		FastaSequence sequence;
		// Outputs are named "<name>_1.<ext>", "<name>_2.<ext>" and so on ("<name>_1" for a name
		// without an extension).
		String outputMatchingFileBaseName = outputFile.getAbsolutePath() + "/"
				+ FilenameUtils.getBasename(fileInput.getName());
		String extension = FilenameUtils.getExtension(fileInput.getName());
		// The first part is opened before any record is read, so an input with no records still
		// leaves an empty part 1.
		BufferedWriter writerMatching = new BufferedWriter(
				new FileWriter(new File(outputMatchingFileBaseName + "_" + String.valueOf(fileSplitCounter) + extension)));
		int sequenceCounter = 0;
		// Each record is written as its header line followed by its sequence on a single line.
		while ((sequence = reader.readSequence()) != null) {
			writerMatching.append(sequence.getName() + "\n");
			writerMatching.append(sequence.getSequence() + "\n");
			sequenceCounter++;
			// After every sequencesPerFile sequences a new file is opened; the last one is removed
			// below when it stays empty. A sequencesPerFile of zero throws ArithmeticException.
			if (sequenceCounter != 0 && (sequenceCounter % sequencesPerFile) == 0) {
				writerMatching.close();
				fileSplitCounter++;
				writerMatching = new BufferedWriter(
						new FileWriter(new File(outputMatchingFileBaseName + "_" + String.valueOf(fileSplitCounter) + extension)));			
			}
		}
		reader.close();
		if (writerMatching != null) {
			writerMatching.close();
		}
		// When the record count is an exact multiple, the last part opened holds nothing and is
		// removed. For example, 10 records at 5 per file write parts 1 and 2; part 3 is opened
		// after the tenth record and deleted here.
		if (sequenceCounter > 0 && (sequenceCounter % sequencesPerFile) == 0) {
			new File(outputMatchingFileBaseName + "_" + String.valueOf(fileSplitCounter) + extension).delete();
		}
	}

}
