/*
 * Filters each FASTA input file by sequence length. Records whose length is equal to, strictly
 * below or strictly above a threshold go to a "_matching" file, and the rest go to a
 * "_non_matching" file in the output directory. run walks the input array, calling processFile
 * once per file and reporting one unit of progress per file. exportMode decides which of the two
 * outputs are opened. With replaceOriginals, the one chosen output is written and then copied over
 * the input file. All settings are fixed at construction and shared by every file of the run.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class SplitByLengthRunnable implements IRunnableWithProgress {
	
	private File[] inputFiles;
	private File outputFile;
	public static String TITLE = "Split files by sequence length";
	public static int COMPARE_MODE_EQUAL = 1;
	public static int COMPARE_MODE_LOWER = 2;
	public static int COMPARE_MODE_HIGHER = 3;
	
	private int sequenceLength;
	private int compareMode = COMPARE_MODE_EQUAL;
	public static int OUTPUT_MODE_MATCHING = 1;
	public static int OUTPUT_MODE_NON_MATCHING = 2;
	public static int OUTPUT_MODE_BOTH = 3;
	private int exportMode = OUTPUT_MODE_MATCHING;
	private boolean replaceOriginals = false;
	

	public SplitByLengthRunnable(File[] inputFiles, File outputFile, int sequenceLength,
			int compareMode, int exportMode, boolean replaceOriginals) {
		this.inputFiles = inputFiles;
		this.outputFile = outputFile;
		this.sequenceLength= sequenceLength;
		this.compareMode = compareMode;
		this.exportMode = exportMode;
		this.replaceOriginals = replaceOriginals;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// The task size is the file count, which matches the single worked(1) per file below.
		monitor.beginTask(TITLE, inputFiles.length);

		for (File file : inputFiles){

			try {
				processFile(file);
			} catch (IOException e) {
				// An I/O failure on any file aborts the whole run, and files processed earlier
				// keep their outputs.
				throw new InvocationTargetException(e);
			}
			
			monitor.worked(1);
			// Cancellation is checked only between files, so a file already being split is
			// finished first.
			if( monitor.isCanceled() )
				throw new InterruptedException();
		}
		monitor.done();
	}

	private void processFile(File fileInput) throws IOException {
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		String extension = FilenameUtils.getExtension(fileInput.getName());
		// For input reads.fasta and output directory /out this gives /out/reads_matching.fasta,
		// with the extension taken from the input name.
		String outputMatchingFileName= outputFile.getAbsolutePath() + "/" + FilenameUtils.getBaseName(fileInput.getName()) + "_matching." + extension;
		String outputNonMatchingFileName = outputFile.getAbsolutePath() + "/" + FilenameUtils.getBaseName(fileInput.getName()) + "_non_matching." + extension;
		BufferedWriter writerMatching = null;
		BufferedWriter writerNonMatching = null;
		// With replaceOriginals, OUTPUT_MODE_BOTH opens no writer, so every record is read but
		// nothing is written or copied back.
		if (replaceOriginals)
		{
			if (exportMode==OUTPUT_MODE_MATCHING)
				writerMatching = new BufferedWriter(new FileWriter(new File(outputMatchingFileName)));
			else if (exportMode==OUTPUT_MODE_NON_MATCHING) 
				writerNonMatching = new BufferedWriter(new FileWriter(new File(outputNonMatchingFileName)));
		}
		else
		{
			if ((exportMode==OUTPUT_MODE_MATCHING) || (exportMode==OUTPUT_MODE_BOTH))
				writerMatching = new BufferedWriter(new FileWriter(new File(outputMatchingFileName)));
			if ((exportMode==OUTPUT_MODE_NON_MATCHING) || (exportMode==OUTPUT_MODE_BOTH))
				writerNonMatching = new BufferedWriter(new FileWriter(new File(outputNonMatchingFileName)));
		}
		
		
		FastaSequence sequence;
		while ( (sequence=reader.readSequence()) != null ){
			// A compareMode other than the three constants leaves matches false, which sends every
			// record to the non-matching side.
			boolean matches = false;
			if (compareMode == COMPARE_MODE_EQUAL)
			{
				if (sequence.getSequence().length()==sequenceLength)
					matches = true;
			}
			else if (compareMode == COMPARE_MODE_HIGHER)
			{
				// HIGHER and LOWER are strict: a sequence of exactly sequenceLength matches only
				// in EQUAL mode.
				if (sequence.getSequence().length()>sequenceLength)
					matches = true;
			}
			else if (compareMode == COMPARE_MODE_LOWER)
			{
				// Example: with sequenceLength 100 in LOWER mode, a 99-base record matches and a
				// 100-base record does not.
				if (sequence.getSequence().length()<sequenceLength)
					matches = true;
			}
			
			if (matches)
			{
				// A null writer means that side was not requested, so the record is dropped.
				if (writerMatching!=null)
				{
					// Each record is written as exactly two lines: the name as returned by the
					// reader, then the whole sequence.
					writerMatching.append(sequence.getName()+"\n");
					writerMatching.append(sequence.getSequence()+"\n");
				}
			}
			else
			{
				if (writerNonMatching!=null)
				{
					writerNonMatching.append(sequence.getName()+"\n");
					writerNonMatching.append(sequence.getSequence()+"\n");
				}
			}
		}
		reader.close();
		// The writers must be closed before the copy below so that the buffered records reach the
		// file.
		if (writerMatching!=null) writerMatching.close();
		if (writerNonMatching!=null) writerNonMatching.close();
		
		if (replaceOriginals)
		{
			if (exportMode==OUTPUT_MODE_MATCHING)
			{
				// The temporary output in the output directory replaces the input's contents and
				// is then removed; deleteQuietly ignores a failed delete.
				FileUtils.copyFile(new File(outputMatchingFileName), fileInput);
				FileUtils.deleteQuietly(new File(outputMatchingFileName));
			}
			else if (exportMode==OUTPUT_MODE_NON_MATCHING)
			{
				FileUtils.copyFile(new File(outputNonMatchingFileName), fileInput);
				FileUtils.deleteQuietly(new File(outputNonMatchingFileName));
			}
		}
	}

}
