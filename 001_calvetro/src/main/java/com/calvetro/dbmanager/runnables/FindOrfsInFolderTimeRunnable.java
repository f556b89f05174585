/*
 * Scans each input FASTA file for open reading frames in the requested frames and writes every hit
 * to a region file. When translations are requested, it also writes each hit's amino-acid sequence
 * to a second file. run processes the files in order. findORFsInFileTime counts the file's
 * sequences to size the progress steps, then reads one sequence at a time and calls
 * findORFsInSequenceTime once per requested frame. The reverse-strand frames run after the
 * sequence has been reverse-complemented in place.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;
import com.calvetro.fileSequenceUtils.SequenceUtils;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class FindOrfsInFolderTimeRunnable extends Job{

	private int minLen;
	private boolean translateTranscripts;
	
	private File[] inputFiles;
	private File fileOutputFolder;
	
	private List<Integer> listFrames;
	private GeneticCode geneticCode;
	
	/**
	 * Stores settings that run applies to every file.
	 */
	public FindOrfsInFolderTimeRunnable(GeneticCode geneticCode,
													int minLen,
													boolean translateTranscripts,
													List<Integer> listFrames,
													File[] inputFiles,
													File fileOutputFolder) {
		
		super("Find ORFs");
		
		this.geneticCode = geneticCode;
		this.minLen = minLen;
		this.translateTranscripts = translateTranscripts;
		this.inputFiles = inputFiles;
		this.fileOutputFolder = fileOutputFolder;
		this.listFrames = listFrames;
	}
	
	@Override
	public IStatus run(IProgressMonitor monitor) {
	
		monitor.beginTask("Find ORFs", IProgressMonitor.UNKNOWN);
		
		for (File file : inputFiles) {
			
			try {

				// An IOException, or an InterruptedException raised on cancellation inside a file,
				// ends the job and skips the remaining files.
				findORFsInFileTime(file, fileOutputFolder, monitor);

			} catch (InterruptedException e) {
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			} catch (IOException e) {
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			}
			
			monitor.worked(1);
			
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
		}
		
		monitor.done();

		return Status.OK_STATUS;
	}

	private void findORFsInFileTime(File fileInput, File folderOutput, IProgressMonitor monitor)
																		throws IOException,
																			   InterruptedException
	{
		
		// report progress roughly every 1% of the sequences
		int sequencesInFile = SequenceUtils.countSequences(fileInput);
		// Reads the file once just to count sequences. A count above 100 gives about 100 progress
		// ticks; for example, 250 sequences give stepSize 2. Smaller counts give one tick per
		// sequence, and an empty file keeps stepSize 1, so the modulo never divides by zero.
		int stepSize = 1;
		if (sequencesInFile > 100)
			stepSize = sequencesInFile / 100;
			
		int counterSteps = 0;
		

				
		// For example, reads.fa gives reads_orfs.fa. The translated name is built from this output
		// name, so it becomes reads_orfs_aa.fa in the same folder.
		String outputName = folderOutput.getAbsolutePath() + "/" + 
							FilenameUtils.getBaseName(fileInput.getName()) + "_orfs" + "." +
							FilenameUtils.getExtension(fileInput.getName());

		BufferedWriter writer = new BufferedWriter(
				new FileWriter(new File(outputName)));
		
		BufferedWriter writerTranslated = null;

		if (translateTranscripts) {
				
			String outputTranslatedName = FilenameUtils.getFullPath(outputName) + FilenameUtils.getBaseName(outputName) + "_aa" + "." + FilenameUtils.getExtension(outputName);
			writerTranslated = new BufferedWriter(new FileWriter(new File(outputTranslatedName)));
		}

		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		
		try {
			
			FastaSequence seq;
			while((seq = reader.readSequence()) != null) {

				DNASequence dnaSeq = new DNASequence(seq.getSequence());

				if (listFrames.contains(1))
					findORFsInSequenceTime(seq.getName(), dnaSeq, 1, minLen, false, writer, writerTranslated, monitor);
				
				if (listFrames.contains(2))
					findORFsInSequenceTime(seq.getName(), dnaSeq, 2, minLen, false, writer, writerTranslated, monitor);
				
				if (listFrames.contains(3))
					findORFsInSequenceTime(seq.getName(), dnaSeq, 3, minLen, false, writer, writerTranslated, monitor);
				
				if (listFrames.contains(-1) ||
					listFrames.contains(-2) ||
					listFrames.contains(-3)) {

					// Reverse-complements once for all three reverse frames. dnaSeq is discarded
					// after this pass, so the strand is not restored.
					dnaSeq.complement(new NullProgressMonitor()).reverse(new NullProgressMonitor());
				
					
					if (listFrames.contains(-1))
						findORFsInSequenceTime(seq.getName(), dnaSeq, 1, minLen, true, writer, writerTranslated, monitor);

					if (listFrames.contains(-2))
						findORFsInSequenceTime(seq.getName(), dnaSeq, 2, minLen, true, writer, writerTranslated, monitor);
					
					if (listFrames.contains(-3))
						findORFsInSequenceTime(seq.getName(), dnaSeq, 3, minLen, true, writer, writerTranslated, monitor);

				}
				
				counterSteps++;
				if (counterSteps%stepSize==0) {
					monitor.worked(1);
					monitor.subTask(NumberFormat.getInstance().format(counterSteps) + " sequences parsed.");
				}
			
				// Raises InterruptedException on cancellation so the finally block closes the
				// files, and run then returns CANCEL_STATUS.
				if (monitor.isCanceled())
					throw(new InterruptedException());
			
			}
		
		}	finally{
			
			reader.close();
			writer.close();
			
			if (writerTranslated != null)
				writerTranslated.close();
		}
			
	}
		
	
	/**
	 * Writes each ORF found in one frame as a FASTA header and region, plus its translation when
	 * writerTranslated is set. Forward positions are x+1 to y+3. Reverse positions are length-x to
	 * length-y-2 in forward-strand numbering. For example, length 100, x=3 and y=20 give (4-23)
	 * forward and (97-78) reverse.
	 */
	private void findORFsInSequenceTime(String seqName,
		 	  							DNASequence dnaSeq, 
		 	  							int frame, 
		 	  							int minLen, 
		 	  							boolean isReverseComplement,
		 							BufferedWriter writer,
		 							BufferedWriter writerTranslated,
		 							IProgressMonitor monitor)
		 							
	throws IOException
	{


		// RC ORFs are searched as normal ORFs
		List<List<Annotation>> listAnnotations = geneticCode.findORFs(false, dnaSeq, frame, minLen, monitor);
		
		for (List<Annotation> annotationGroup : listAnnotations) {
			for (Annotation annotation : annotationGroup) {
				
				// Wraps the annotation in a one-element list so the extracted subsequence covers
				// only this ORF.
				List<Annotation> singleList = new ArrayList<Annotation>();
				singleList.add(annotation);
				
				StringBuilder newHeader = new StringBuilder();
				newHeader.append(seqName);
				
				if (isReverseComplement)
					newHeader.append("(" + (dnaSeq.getLength() - annotation.getRange().x) + "-" + (dnaSeq.getLength() - annotation.getRange().y-2) + ")");
				else
					newHeader.append("(" + (annotation.getRange().x+1) + "-" + (annotation.getRange().y + 3) + ")");
				newHeader.append(" [FRAME_" + frame + "_");

				if (!isReverseComplement)
					newHeader.append("PLUS");
				else
					newHeader.append("MINUS");

				newHeader.append("]");
				
				writer.append(newHeader);
				writer.append("\n");
				writer.append(dnaSeq.getAnnotationSubsequence(singleList));
				writer.append("\n");
				
				if (writerTranslated != null) {
					writerTranslated.append(newHeader);
					writerTranslated.append("\n");
					writerTranslated.append(SequenceUtils.translateDNASequenceToAminoacid(dnaSeq.getAnnotationSubsequence(singleList)));
					writerTranslated.append("\n");
				}
				
			}
		}
	
	
	}

	
}
