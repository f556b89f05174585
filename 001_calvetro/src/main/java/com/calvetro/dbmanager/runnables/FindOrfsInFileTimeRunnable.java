/*
 * Scans each input FASTA file for open reading frames and writes up to four optional output files
 * per input: a tab-separated coordinate table, the ORF regions, the ORF translations, and the
 * whole sequences that contain at least one reported ORF. run walks the files in order.
 * findORFsInFileTime opens the requested writers, then reads one sequence at a time. For each
 * sequence it searches the forward strand once and the reverse complement once, splits the hits by
 * reading frame with getORFbyFrame, and hands each frame to checkIfExportRangesAndCoords. That
 * method drives exportRanges and exportRegions, which both turn positions into 1-based
 * forward-strand numbers through normalizeStart and normalizeEnd.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;
import com.calvetro.fileSequenceUtils.SequenceUtils;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Eclipse job that holds the search and export settings given at construction. It reads them in
 * run, so each setting applies to every input file.
 */
public class FindOrfsInFileTimeRunnable extends Job{

	/**
	 * Minimum ORF length as it is printed, with the stop codon counted; the search itself is given
	 * three less.
	 */
	private int minLen;
	private boolean translateTranscripts;
	
	/**
	 * Input files, processed in array order.
	 */
	private File[] fileInput;
	private File fileOutputFolder;
	
	/**
	 * Requested frames: 1 to 3 for the forward strand, -1 to -3 for the reverse complement; any
	 * other value is ignored.
	 */
	private List<Integer> listFrames;
	private GeneticCode geneticCode;
	
	/**
	 * Each export flag decides whether its writer is opened and filled. A false flag leaves that
	 * writer null for the whole file.
	 */
	private boolean exportOrfRegions = false;
	private boolean exportMatchingSequences = false;
	private boolean exportCoordinates = false;
	
	public FindOrfsInFileTimeRunnable(GeneticCode geneticCode,
													int minLen,
													boolean translateTranscripts,
													List<Integer> listFrames,
													boolean exportOrfRegions, 
													boolean exportMatchingSequences, 
													boolean exportCoordinates,
													File[] inputFiles,
													File fileOutputFolder) {

		super("Find ORFs");
		
		this.geneticCode = geneticCode;
		this.minLen = minLen;
		this.translateTranscripts = translateTranscripts;
		this.fileInput = inputFiles;
		this.fileOutputFolder = fileOutputFolder;
		this.listFrames = listFrames;
		this.exportOrfRegions = exportOrfRegions;
		this.exportMatchingSequences = exportMatchingSequences;
		this.exportCoordinates = exportCoordinates;
	}
	
	@Override
	public IStatus run(IProgressMonitor monitor) {

		// Total work is unknown, so the single worked(1) per file only signals activity.
		monitor.beginTask("Find ORFs", IProgressMonitor.UNKNOWN);
		
		for (File file : fileInput) {
			
			try {
				
				monitor.subTask("Processing File : " + file.getName());
				// Any IOException or InterruptedException stops the whole job, and the files after
				// the failing one are not processed.
				findORFsInFileTime(file, monitor);
				
			} catch (IOException e) {
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			} catch (InterruptedException e) {
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			}
			
			monitor.worked(1);
			
			// Cancellation is checked only between files, so a file that has started is always
			// finished.
			if (monitor.isCanceled())
				return Status.CANCEL_STATUS;
		}
		
		monitor.done();

		return Status.OK_STATUS;

	}

	
	/**
	 * Processes one input file. Outputs go into fileOutputFolder as the input's base name plus a
	 * suffix and the input's own extension, so reads.fa yields reads_coords.fa, reads_orfs.fa,
	 * reads_sequences.fa and reads_translated_orfs.fa. FileWriter truncates any existing file with
	 * those names.
	 */
	private void findORFsInFileTime(File sequenceFile, IProgressMonitor monitor)
																		throws IOException,
																			   InterruptedException
	{
		
		BufferedWriter writerRegion = null;
		BufferedWriter writerFullSequence = null;
		BufferedWriter writerCoordinates = null;
		BufferedWriter writerTranslated = null;
		
		String inputFileBaseName = FilenameUtils.getBaseName(sequenceFile.getName());
		String inputFileExtension = FilenameUtils.getExtension(sequenceFile.getName());
		
		// Reused for each sequence and cleared at the start of each loop pass, so hits never carry
		// over between sequences.
		ArrayList<List<Annotation>> orfsAnnotationsForward = new ArrayList<>();
		ArrayList<List<Annotation>> orfsAnnotationsReverse = new ArrayList<>();
			
		if (exportCoordinates) {
			writerCoordinates = new BufferedWriter(
										new FileWriter(
												new File(fileOutputFolder, 
														inputFileBaseName + "_coords" + "." + inputFileExtension)));
			// Writes the header row before any data, because exportRanges appends rows in the same
			// column order.
			initRangeFile(writerCoordinates);
		}
		
		if (exportOrfRegions) {
			writerRegion = new BufferedWriter(
									new FileWriter(
											new File(fileOutputFolder, 
													inputFileBaseName + "_orfs" + "." + inputFileExtension)));
		}
		
		if (exportMatchingSequences) {
			writerFullSequence = new BufferedWriter(
										new FileWriter(
												new File(fileOutputFolder, 
														inputFileBaseName + "_sequences" + "." + inputFileExtension)));
		}
		

		// The translated file is opened here and receives data from exportRegions, which runs
		// whether or not ORF regions are also exported.
		if (translateTranscripts) {
			writerTranslated = new BufferedWriter(
										new FileWriter(
												new File(fileOutputFolder, 
														inputFileBaseName + "_translated_orfs" + "." + inputFileExtension)));
		}

		// The writers are opened before the try, so an exception while opening a later writer
		// leaves the earlier ones unclosed.
		FastaFileSequenceReader reader = new FastaFileSequenceReader(sequenceFile);
	
		try {
			
			FastaSequence seq;
			while((seq = reader.readSequence()) != null) {

			 
				DNASequence dnaSeq = new DNASequence(seq.getSequence());
				
				// Non-zero only when some requested frame had at least one ORF. It decides whether
				// the full sequence is written.
				int countAnnotations = 0;
				
				orfsAnnotationsForward.clear();
				orfsAnnotationsReverse.clear();
				
				if (listFrames.contains(1) ||
					listFrames.contains(2) ||
					listFrames.contains(3)) {
					
					// The minimum applies to the printed length, which ends with the stop codon;
					// findORFs2 leaves the stop codon out.
					orfsAnnotationsForward.addAll(geneticCode.findORFs2(dnaSeq, 0, minLen - 3, monitor));
					
					if (listFrames.contains(1)) {
						List<List<Annotation>> listFrameAnnotations = getORFbyFrame(orfsAnnotationsForward, 1, dnaSeq, false);
						countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, 1, false, writerCoordinates, writerRegion, writerTranslated);
					}
					
					if (listFrames.contains(2)) {
						List<List<Annotation>> listFrameAnnotations = getORFbyFrame(orfsAnnotationsForward, 2, dnaSeq, false);
						countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, 2, false, writerCoordinates, writerRegion, writerTranslated);
					}
					
					if (listFrames.contains(3)) {
						List<List<Annotation>> listFrameAnnotations = getORFbyFrame(orfsAnnotationsForward, 3, dnaSeq, false);
						countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, 3, false, writerCoordinates, writerRegion, writerTranslated);
					}
				}
				
				if (listFrames.contains(-1) ||
					listFrames.contains(-2) ||
					listFrames.contains(-3)) {
					
					// Turns dnaSeq into its reverse complement in place, and the reverse-strand
					// search then runs on it as a forward search.
					dnaSeq.complement(monitor).reverse(monitor);
					
					orfsAnnotationsReverse.addAll(geneticCode.findORFs2(dnaSeq, 0, minLen - 3, monitor));
					// Puts the reverse-strand groups in the opposite order from the search result.
					Collections.reverse(orfsAnnotationsReverse);
					
					if (listFrames.contains(-1)) {
						List<List<Annotation>> listFrameAnnotations = getORFbyFrame(orfsAnnotationsReverse, -1, dnaSeq, true);
						// The frame passed on is positive, and isReverseComplement=true makes the
						// exporters write it as negative or as MINUS.
						countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, 1, true, writerCoordinates, writerRegion, writerTranslated);
					}
					
					if (listFrames.contains(-2)) {
						List<List<Annotation>> listFrameAnnotations = getORFbyFrame(orfsAnnotationsReverse, -2, dnaSeq, true);
						countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, 2, true, writerCoordinates, writerRegion, writerTranslated);
					}
					
					if (listFrames.contains(-3)) {
						List<List<Annotation>> listFrameAnnotations = getORFbyFrame(orfsAnnotationsReverse, -3, dnaSeq, true);
						countAnnotations += checkIfExportRangesAndCoords(seq.getName(), dnaSeq, listFrameAnnotations, 3, true, writerCoordinates, writerRegion, writerTranslated);
					}
					
					// restore the original strand
					dnaSeq.complement(monitor).reverse(monitor);

				}
				
				// dnaSeq is back on the original strand at this point, so the written sequence is
				// the input as read.
				if (exportMatchingSequences && countAnnotations > 0)
					exportFullSequence(seq.getName(), dnaSeq, writerFullSequence);
				}
			}
		
		finally {

			// Runs on success and on any exception, so each writer that was opened is flushed and
			// closed.
			reader.close();
			if (writerRegion!= null)
				writerRegion.close();
			if (writerFullSequence!= null)
				writerFullSequence.close();
			if (writerCoordinates!= null)
				writerCoordinates.close();
			if (writerTranslated!= null)
				writerTranslated.close();

		}
	
	}
		
	/**
	 * Keeps the groups whose first annotation's 0-based start x gives the wanted frame: 1 + x % 3,
	 * negated for the reverse strand. For example, x = 7 gives 7 % 3 = 1, which is frame 2 forward
	 * or frame -2 reverse. Only the first annotation of a group is checked, and empty groups are
	 * dropped.
	 */
	private List<List<Annotation>> getORFbyFrame(ArrayList<List<Annotation>> orfsAnnotations,
																							int frame,
																							BioSequence sequence,
																							boolean isReverseComplement) {
		
		List<List<Annotation>> finalResult = new ArrayList<List<Annotation>>();
		
		for (List<Annotation> annotationList : orfsAnnotations) {
			
			if (annotationList.size() == 0)
				continue;
			
			int orfFrame = 0;
			
			if (isReverseComplement)
				orfFrame = -1 * (1+ (annotationList.get(0).getRange().x % 3) );
			else
				orfFrame = 1 + (annotationList.get(0).getRange().x % 3);
					
			if (orfFrame == frame)
				finalResult.add(annotationList);
		}
		
		return finalResult;
		
	}
	
	private void initRangeFile(BufferedWriter writer) throws IOException {
		
		writer.append("sequence");
		writer.append("\t");
		writer.append("frame");
		writer.append("\t");
		writer.append("start");
		writer.append("\t");
		writer.append("end");
		writer.append("\t");
		writer.append("length");
		writer.append("\n");
		
	}
		
	/**
	 * Exports one frame's groups and returns the size of the first group. That size is at least 1
	 * whenever any group exists, because getORFbyFrame drops empty groups, and 0 for null or empty
	 * input.
	 */
	private int checkIfExportRangesAndCoords(String sequenceName,
													   		  DNASequence dnaSeq, 
													   		  List<List<Annotation>> listFrameAnnotations, 
													   		  int frame, 
													   		  boolean isReverseComplement, 
													   		  BufferedWriter writerCoordinates, 
													   		  BufferedWriter writerRegion, 
													   		  BufferedWriter writerTranslated) throws IOException {
		
		int countAnnotations = 0;
		
		if (listFrameAnnotations != null && listFrameAnnotations.size() != 0) {
			
			countAnnotations = listFrameAnnotations.get(0).size();
			
			if (exportCoordinates)
				exportRanges(sequenceName, dnaSeq, listFrameAnnotations, frame, isReverseComplement, writerCoordinates);
			
			// Runs when either the region file or the translated file is wanted. exportRegions
			// then writes only to the writers that are not null.
			if (exportOrfRegions || translateTranscripts)
				exportRegions(sequenceName, dnaSeq, listFrameAnnotations, frame, isReverseComplement, writerRegion, writerTranslated);
		}
		
		return countAnnotations;
		
	}
	
	/**
	 * Writes the FASTA name line exactly as stored, followed by the whole sequence on one line.
	 */
	private void exportFullSequence(String sequenceName,
														 	  DNASequence dna,
															  BufferedWriter writer) throws IOException {

		writer.append(sequenceName);
		writer.append("\n");
		writer.append(dna.getSequenceStringBuilder());
		writer.append("\n");

		
	}
	
	
	/**
	 * Writes one tab-separated row per annotation: the name without any '>' characters, the signed
	 * frame, the 1-based forward-strand start and end, and the length.
	 */
	private void exportRanges(String sequenceName,
													DNASequence dnaSeq,
													List<List<Annotation>> listAnnotations, 
													int frame, 
													boolean isReverseComplement,
													BufferedWriter writer) throws IOException {

		if (listAnnotations.size() == 0)
			return;
		
		// Negates the frame for the reverse strand, so frame 2 with isReverseComplement becomes -2
		// in the table.
		if (isReverseComplement)
			frame *= -1;
		
		for (List<Annotation> la : listAnnotations) {
			for (Annotation annotation : la) {
		
				writer.append(sequenceName.replace(">", ""));
				writer.append("\t");
					
				String startPosition = normalizeStart(annotation.getRange().x, dnaSeq.getLength(), isReverseComplement);
				String endPosition = normalizeEnd(annotation.getRange().y, dnaSeq.getLength(), isReverseComplement);
					
				writer.append(String.valueOf(frame));
				writer.append("\t");
				writer.append(String.valueOf(startPosition));
				writer.append("\t");
				writer.append(String.valueOf(endPosition));
				writer.append("\t");
				// Adds the three bases the search leaves out of each annotation, so the printed
				// length matches the minLen rule.
				writer.append(String.valueOf(annotation.getLength() + 3));
				writer.append("\n");
			}
		}
	}
		
	/**
	 * For each annotation, builds a header in the form name(start-end) [FRAME_n_PLUS] or
	 * [FRAME_n_MINUS] and writes it with the DNA region and/or its translation. writer is null
	 * when only translations were requested.
	 */
	private void exportRegions(String seqName,
													 DNASequence dnaSeq,
													 List<List<Annotation>> listAnnotations, 
													 int frame, 
													 boolean isReverseComplement,
													 BufferedWriter writer,
													 BufferedWriter writerTranslated) throws IOException {
		
		if (listAnnotations.size() > 0) {
			for (List<Annotation> annotationGroup : listAnnotations) {
				for (Annotation annotation : annotationGroup) {
						
					// Wraps the annotation in a one-element list so that getAnnotationSubsequence
					// extracts only this ORF.
					List<Annotation> singleList = new ArrayList<Annotation>();
					singleList.add(annotation);
					
					String startPosition = normalizeStart(annotation.getRange().x, dnaSeq.getLength(), isReverseComplement);
					String endPosition = normalizeEnd(annotation.getRange().y, dnaSeq.getLength(), isReverseComplement);
					
					if(writer != null || writerTranslated != null) {
						
						StringBuilder headerRegion = new StringBuilder();
								
						headerRegion.append(seqName);
						if (isReverseComplement)
							headerRegion.append("(" + startPosition + "-" + endPosition + ")");
						else
							headerRegion.append("(" + startPosition + "-" + endPosition + ")");
						headerRegion.append(" [FRAME_" + frame + "_");
						
						if (!isReverseComplement)
							headerRegion.append("PLUS");
						else
							headerRegion.append("MINUS");
						
						headerRegion.append("]");
						
						if (writer != null) {
							writer.append(headerRegion);
							writer.append("\n");
							writer.append(dnaSeq.getAnnotationSubsequence(singleList));
							writer.append("\n");
						}
						
						if (writerTranslated != null) {
							writerTranslated.append(headerRegion);
							writerTranslated.append("\n");
							DNASequence orf = new DNASequence(dnaSeq.getAnnotationSubsequence(singleList));
							// Translates the extracted region from position 0 through its full
							// length. A NullProgressMonitor is used, so the job's monitor gets no
							// reports or cancellation from this step.
							writerTranslated.append(geneticCode.translateSequence(orf, 0, orf.getLength(), new NullProgressMonitor()).getSequenceStringBuilder());
							writerTranslated.append("\n");
						}
					}
						
				}
			}
		}
	}
	
	/**
	 * Converts a 0-based start to a 1-based forward-strand position. Forward gives start + 1. On
	 * the reverse complement, index k maps to length - k; for example, length 100 and start 0 give
	 * 100.
	 */
	private String normalizeStart(int start,
								  int	length,
								  boolean isReverseComplement) {
		
		int startPosition = start + 1;
		
		if (isReverseComplement)
			startPosition = length - start;
		
		return String.valueOf(startPosition);
		
	}
	
	
	/**
	 * Gives the 1-based position of the base at 0-based index end + 2. Forward gives end + 3.
	 * Reverse maps that index back as length - (end + 2); for example, length 100 and end 9 give
	 * 12 forward and 89 reverse.
	 */
	private String normalizeEnd(int end,
								  int	length,
								  boolean isReverseComplement) {
		
		int endPosition = end + 3;
		
		if (isReverseComplement)
			endPosition = length - end - 2;
		
		
		return String.valueOf(endPosition);
		
	}
	
	

	
	/**
	 * Searches one frame with findORFs and prints every hit to standard output. It writes headers
	 * and regions only when writerRegion is set, and translations only when writerRegion and
	 * writerTranslated are both set. It returns the search result unchanged.
	 */
	private List<List<Annotation>> findORFsInSequenceTime(String seqName,
												   		  DNASequence dnaSeq, 
												   		  int frame, 
												   		  int minLen, 
												   		  boolean isReverseComplement,
												   		  BufferedWriter writerRegion,
												   		  BufferedWriter writerFullSequence,
												   		  BufferedWriter writerCoordinates,
												   		  BufferedWriter writerTranslated,
												   		  IProgressMonitor monitor)
	throws IOException
	{

		int startPosition ;
		int endPosition ;

		// RC ORFs are searched as normal ORFs
		List<List<Annotation>> listAnnotations = geneticCode.findORFs(false, dnaSeq, frame, minLen, monitor);
		
		if (listAnnotations.size() > 0) {
			for (List<Annotation> annotationGroup : listAnnotations) {
				for (Annotation annotation : annotationGroup) {
					
					List<Annotation> singleList = new ArrayList<Annotation>();
				
					singleList.add(annotation);
					
					System.out.println("seqname: " + seqName + " frame: " + frame);
					
					System.out.println(annotation.getDescription() + ": " +  
							annotation.humanReadableStart() + "-" + annotation.humanReadableEnd() );
					System.out.println("--------------");
						
					startPosition = annotation.getRange().x + 1;
					endPosition = annotation.getRange().x + 1;
						
					// On the reverse strand, both positions are taken from length minus the index,
					// as in normalizeStart and normalizeEnd.
					if (isReverseComplement) {

						startPosition = dnaSeq.getLength() - annotation.getRange().x ;
						endPosition = dnaSeq.getLength() - annotation.getRange().y - 2;
					}

					if(writerRegion != null) {
						
						StringBuilder headerRegion = new StringBuilder();
								
						headerRegion.append(seqName);
						if (isReverseComplement)
							headerRegion.append("(" + startPosition + "-" + endPosition + ")");
						else
							headerRegion.append("(" + startPosition + "-" + endPosition + ")");
						headerRegion.append(" [FRAME_" + frame + "_");
						
						if (!isReverseComplement)
							headerRegion.append("PLUS");
						else
							headerRegion.append("MINUS");
						
						headerRegion.append("]");
						
						writerRegion.append(headerRegion);
						writerRegion.append("\n");
						writerRegion.append(dnaSeq.getAnnotationSubsequence(singleList));
						writerRegion.append("\n");
						
						if (writerTranslated != null) {
							writerTranslated.append(headerRegion);
							writerTranslated.append("\n");
							// Translates with SequenceUtils rather than with geneticCode, unlike
							// exportRegions.
							writerTranslated.append(SequenceUtils.translateDNASequenceToAminoacid(dnaSeq.getAnnotationSubsequence(singleList)));
							writerTranslated.append("\n");
						}
					}
						
				}
			}
		
		}
		
		return listAnnotations;
	
	}


	
	
}
