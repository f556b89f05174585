/*
 * For each record of each FASTA input file, measures what percentage is covered by a single
 * nucleotide or by a regex motif. Records at or above a threshold are removed, or masked with N.
 * run loops over the input files and calls processFile for each, one progress unit per file.
 * processFile picks the counting method from the motif length. It then sends kept or masked
 * records to the "_matching" output and removed records to the "_non_matching" output. The helper
 * methods share the motif field, and replaceOriginals copies the chosen output back over the
 * input.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class SplitByNBasePercentRunnable implements IRunnableWithProgress {
	
	private File[] inputFiles;
	private File outputFile;
	public static String TITLE = "Remove sequences having x% of a nucleotide/motif";
	/**
	 * Threshold in percent, compared against the measured fraction multiplied by 100.
	 */
	private float nPercentage;
	public static int EXPORT_MATCHING = 1;
	public static int EXPORT_NON_MATCHING = 2;
	public static int EXPORT_BOTH = 3;
	private int exportMode = EXPORT_MATCHING;
	private boolean replaceOriginals = false;

	/**
	 * If its trimmed length is above one it is used as a regular expression; otherwise its first
	 * character is counted as a single nucleotide.
	 */
	private String motif;
	
	public static final int OPERATION_REMOVE = 0;
	public static final int OPERATION_MASK = 1;
	private int operation = OPERATION_REMOVE;
	

	
	public SplitByNBasePercentRunnable(File[] inputFiles, File outputFile, String motif, float nPercentage, 
			int operation, int exportMode, boolean replaceOriginals) {
		this.inputFiles = inputFiles;
		this.outputFile = outputFile;
		this.nPercentage = nPercentage;
		this.replaceOriginals = replaceOriginals;
		this.operation = operation;
		this.exportMode = exportMode;
		this.motif = motif;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(TITLE, inputFiles.length);

		for (File file : inputFiles){

			try {
				// Any I/O error stops the run at this file, wrapped for the progress framework.
				processFile(file);
			} catch (IOException e) {
				throw new InvocationTargetException(e);
			}
			
			monitor.worked(1);
			// Cancellation is only seen between files, so the current file is always completed
			// first.
			if( monitor.isCanceled() )
				throw new InterruptedException();
		}
		monitor.done();
	}

	private void processFile(File fileInput) throws IOException {
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		String extension = FilenameUtils.getExtension(fileInput.getName());
		// Example: input sample.fa written to /out gives /out/sample_matching.fa and
		// /out/sample_non_matching.fa.
		String outputMatchingFileName= outputFile.getAbsolutePath() + "/" + FilenameUtils.getBaseName(fileInput.getName()) +  "_matching." + extension;
		String outputNonMatchingFileName = outputFile.getAbsolutePath() + "/" + FilenameUtils.getBaseName(fileInput.getName()) +  "_non_matching." + extension;
		BufferedWriter writerMatching = null;
		BufferedWriter writerNonMatching = null;
		if (replaceOriginals)
		{
			// With replaceOriginals only one side can take the input's place, so EXPORT_BOTH opens
			// no writer here; the output is copied onto the input below.
			if (exportMode==EXPORT_MATCHING)
				writerMatching = new BufferedWriter(new FileWriter(new File(outputMatchingFileName)));
			else if (exportMode==EXPORT_NON_MATCHING) 
				writerNonMatching = new BufferedWriter(new FileWriter(new File(outputNonMatchingFileName)));
		}
		else
		{
			if ((exportMode==EXPORT_MATCHING) || (exportMode==EXPORT_BOTH))
				writerMatching = new BufferedWriter(new FileWriter(new File(outputMatchingFileName)));
			if ((exportMode==EXPORT_NON_MATCHING) || (exportMode==EXPORT_BOTH))
				writerNonMatching = new BufferedWriter(new FileWriter(new File(outputNonMatchingFileName)));
		}
		
		
		FastaSequence fastaSequence;
		float ratio;
		while ( (fastaSequence=reader.readSequence()) != null ){
			// Worked example: motif "N", threshold 50, record "NNAT" has 2 of 4 characters, so the
			// ratio is 50.0, which meets the >= test below.
			if (motif.trim().length()>1)
				ratio=getMotifPercentageInSequence(fastaSequence)*100.0f;
			else
				ratio=getNucleotidePercentageInSequence(fastaSequence)*100.0f;
			
			boolean hasToWrite = true;
			String seqName = fastaSequence.getName();
			String seq = fastaSequence.getSequence();
			// An empty sequence gives 0/0, i.e. NaN, which fails this comparison, so such a record
			// is kept unchanged.
			if (ratio >= nPercentage)
			{
				if (motif.trim().length()>1) // This is for motifs
				{
					// Masking keeps the record and its length, replacing only the motif matches,
					// so the record still goes to the matching writer.
					if (operation==OPERATION_MASK)
					{
						seq=maskMotifInSequence(fastaSequence);
					}
					else
					{
						hasToWrite = false;
					}
				}
				else if (operation==OPERATION_MASK)
					seq=replaceWholeSequenceByNs(fastaSequence);
				else
					hasToWrite = false;
			}
			else
			{				
				// Below the threshold the record is written unchanged, whatever the operation.
				hasToWrite = true;
			}
			
			// Kept sequences go to the matching writer; removed sequences go to the non-matching
			// writer, if opened.
			if (hasToWrite && writerMatching!=null)
			{
				writerMatching.append(seqName+"\n");
				writerMatching.append(seq+"\n");
			}
			else if (!hasToWrite && writerNonMatching!=null)
			{
				writerNonMatching.append(seqName+"\n");
				writerNonMatching.append(seq+"\n");
			}
		}
		reader.close();
		if (writerMatching!=null) writerMatching.close();
		if (writerNonMatching!=null) writerNonMatching.close();

		if (replaceOriginals)
		{
			if (exportMode==EXPORT_MATCHING)
			{
				FileUtils.copyFile(new File(outputMatchingFileName), fileInput);
				FileUtils.deleteQuietly(new File(outputMatchingFileName));
			}
			else if (exportMode==EXPORT_NON_MATCHING)
			{
				FileUtils.copyFile(new File(outputNonMatchingFileName), fileInput);
				FileUtils.deleteQuietly(new File(outputNonMatchingFileName));
			}
		}
	}
	
	/**
	 * Used when a single nucleotide reaches the threshold under OPERATION_MASK: the whole output
	 * is Ns, as long as the sequence with surrounding whitespace trimmed.
	 */
	private String replaceWholeSequenceByNs(FastaSequence fastaSequence) {
		String sequence = fastaSequence.getSequence().trim();
		return createMaskSubstring(sequence.length());
	}

	/**
	 * Matches found by find() do not overlap, since each search resumes where the previous match
	 * ended, so the result is a fraction from 0 to 1. Example: motif "CG" in "ACGCGT" matches at
	 * 1-3 and 3-5, covering 4 characters of 6, about 0.667.
	 */
	private float getMotifPercentageInSequence(FastaSequence fastaSequence) {
		int counterMotif=0;
		String sequence = fastaSequence.getSequence();
		
		Pattern p = Pattern.compile(motif);
		Matcher m = p.matcher(sequence);
		// Obtain all matches of the pattern in the string
		while (m.find()) {
			// Each match counts the actual number of characters it matched.
			counterMotif+=m.end()-m.start();
		}
		
		return (float)counterMotif/(float)sequence.length();
	}
	
	/**
	 * Example: motif "CG" in "ACGCGT" yields "ANNNNT". The replacement holds only N, so
	 * appendReplacement finds no group references or escapes in it.
	 */
	private String maskMotifInSequence(FastaSequence fastaSequence) {
		String sequence = fastaSequence.getSequence();
		Matcher m = Pattern.compile(motif).matcher(sequence);
		StringBuffer masked = new StringBuffer();
		
		// The motif is used as a regex and each match is replaced by as many Ns as it matched
		// characters, so the sequence length is preserved.
		while (m.find()) {
			m.appendReplacement(masked, createMaskSubstring(m.end()-m.start()));
		}
		m.appendTail(masked);
		
		return masked.toString();
	}

	/**
	 * Returns len copies of N; zero gives an empty string.
	 */
	private String createMaskSubstring(int len) {
		StringBuilder builder = new StringBuilder(len);
		for(int i = 0 ; i < len ; i++) {
		 builder.append("N");
		}
		return builder.toString();
	}

	/**
	 * Case is ignored on both sides, so with motif "n" both 'n' and 'N' are counted. The regex
	 * path compiles the motif without case flags.
	 */
	private float getNucleotidePercentageInSequence(FastaSequence fastaSequence) {
		char charMotif = motif.toUpperCase().charAt(0);
		
		int counterN=0;
		String sequence = fastaSequence.getSequence();
		
		for (int i=0;i<sequence.length();i++){
			char c = Character.toUpperCase(sequence.charAt(i));
			if (c == charMotif)
				counterN++;
		}
		return (float)counterN/(float)sequence.length();
	}

}
