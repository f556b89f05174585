package com.calvetro.fileSequenceUtils;

import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.utils.AlphanumComparator2;
import com.calvetro.utils.FilenameUtils;
import com.calvetro.utils.TermMatcher;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class SequenceUtils
{
	// Reading frame enumeration
	public static enum Frame
	{
		// Forward frames
		FRAME_1_PLUS(0, true), FRAME_2_PLUS(1, true), FRAME_3_PLUS(2, true),
		// Reverse frames
		FRAME_1_MINUS(0, false), FRAME_2_MINUS(1, false), FRAME_3_MINUS(2, false);
		
		private int startIndex;
		
		private boolean isForward;
		
		private Frame(int startIndex, boolean isForward)
		{
			this.startIndex = startIndex;
			this.isForward = isForward;
		}
		
		public int getStartIndex()
		{
			return startIndex;
		}
		
	};
	
	/**
	 * Sequence read direction
	 * 
	 */
	public static enum ReadDirection
	{
		// Reading from left to right (first to last)
		FORWARD,
		// Reading from right to left (last to first)
		REVERSE
	};
	
	/**
	 * Enumeration of sequence types
	 * 
	 */
	public static enum SequenceType
	{
		// DNA sequence
		DNA,
		// Amino acid
		AMINOACID
	};
	
	private final static String START_CODON_DNA = "ATG";
	
	private final static String START_CODON_RNA = "AUG";
	
	/**
	 * Sequences which stops transcription in DNA sequences
	 */
	private final static String[] END_CODONS_DNA = { "TAG", "TAA", "TGA" };
	
	/**
	 * Sequences which stops transcription in RNA sequences
	 */
	private final static String[] END_CODONS_RNA = { "UAG", "UAA", "UGA" };
	
	/**
	 * Codon length
	 */
	private final static int CODON_LENGTH = 3;
	
	/**
	 * FASTA file mark which indicates the beggining of a sequence
	 */
	private final static char FASTA_START_CHAR = '>';
	
	/**
	 * FASTA format code (integer)
	 */
	public final static int FORMAT_FASTA = 0;
	
	/**
	 * FASTQ format code (integer)
	 */
	public final static int FORMAT_FASTQ = 1;
	
	/**
	 * Motif export mode for whole sequence
	 */
	public final static int MOTIF_EXPORT_FULL_SEQUENCE = 1;
	
	/**
	 * Motif export mode for report
	 */
	public final static int MOTIF_EXPORT_REPORT = 2;
	
	/**
	 * Main method
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
		try
		{
			System.out.println("start");
			
			SequenceUtils.findMotifs(new File("/home/example_user/Escritorio/material_gpro/lubina/seabass_lubina.fa"), new File("/home/example_user/Escritorio/material_gpro/lubina/seabass_lubina_MOTIFS.fa"), new String[] {"TTGACATT"}, true, true, false, MOTIF_EXPORT_REPORT);
			
			System.out.println("finish");
		}
		catch (InterruptedException e)
		{
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Find the index of all start codon sequences from a read direction
	 * (forward or reverse)
	 * 
	 * @param sequence
	 * @param frame
	 *            Reading frame
	 * @return Index from start codons
	 */
	private static List<Integer> findStartCodonIndices(String sequence, Frame frame)
	{
		// Create list to save start codons indices
		List<Integer> listStartCodons = new ArrayList<Integer>();
		
		int codonsRead = 0;
		SequenceCodonReader reader = new SequenceCodonReader(sequence, frame);
		String codon = null;
		
		// Iterate over codons
		while ((codon = reader.getNextCodon()) != null)
		{
			if (isStartCodon(codon))
			{
				// Index into the searched string for codon n of a frame that starts at s is n*3+s.
				// For example, frame 2 (s=1) and the fourth codon (n=3) start at 10. For reverse
				// frames this index refers to the reverse-complemented string.
				listStartCodons.add(codonsRead * CODON_LENGTH + frame.startIndex);
			}
			codonsRead++;
		}
		
		return listStartCodons;
	}
	
	/**
	 * Finds the first codon which stops the transcription
	 * 
	 * @param sequence
	 * @param startCodonIndex
	 *            Index of start codon
	 * @return Index of first stop codon code
	 */
	private static int findFirstEndCodonIndex(String sequence, int startCodonIndex)
	{
		// The scan starts at the codon after the start codon, so the start codon itself is never
		// tested as a stop. The reader begins at that offset, which keeps it in the same frame.
		int currentIndex = startCodonIndex + CODON_LENGTH;
		SequenceCodonReader reader = new SequenceCodonReader(sequence, currentIndex);
		String codon = null;
		
		while ((codon = reader.getNextCodon()) != null)
		{
			// Stop codon found
			
			if (isEndCodon(codon))
			{
				// The returned index is the first base of the stop codon. Callers add 3 to include
				// the stop codon in the ORF.
				return currentIndex;
			}
			currentIndex += CODON_LENGTH;
		}
		
		// -1 means the sequence ended before any in-frame stop codon was found.
		return -1;
	}
	
	/**
	 * Search for possible open reading frames inside a sequence.
	 * 
	 * @param sequence
	 *            Sequence to be analyzed
	 * @param frame
	 *            Reading frame
	 * @param minimumLength
	 *            Minimum length of ORF sequence
	 * @return ORFs list
	 */
	public static List<ORF> findORFs(String sequence, Frame frame, int minimumLength)
	{
		// Create ORF list
		List<ORF> listORFs = new ArrayList<ORF>();
		
		// Reverse sequence if necessary to find transcripts (forward)
		if (frame.isForward == false)
		{
			// Reverse frames are searched on the reverse complement, so the same left-to-right
			// codon scan serves all six frames. Indices below refer to this reversed string until
			// they are translated back.
			sequence = SequenceUtils.reverseComplement(sequence);
		}
		
		// Find all start codon indices
		List<Integer> listStartIndices = findStartCodonIndices(sequence, frame);
		
		int i;
		int end;
		int distance;
		int sequenceLength = sequence.length();
		ORF newORF;
		
		// Find ORF for each start codon
		for (Integer integer : listStartIndices)
		{
			// The ORF length includes the stop codon: a start at 10 and a stop at 40 give
			// 40+3-10=33 bases. Without a stop, the length runs to the end of the sequence. The
			// length test is strictly greater than minimumLength, so an ORF of exactly that length
			// is dropped.
			i = integer;
			
			// Find first codon which stops the transcription
			end = findFirstEndCodonIndex(sequence, i);
			
			// Calculate distance between codons (ORF length)
			distance = end + CODON_LENGTH - i;
			
			// If no stop codon was found
			if (end == -1)
			{
				// Calculate ORF distance
				distance = sequenceLength - i;
			}
			
			// If ORF length satisfies minimum length
			if (distance > minimumLength)
			{
				// If read direction is reverse
				if (!frame.isForward)
				{
					// Initialize ORF
					if (end == -1)
					{
						// Translate coordinates from reversed to forward frame
						Point transCoords = translateReverseCoordinates(i, sequenceLength, sequenceLength);
						
						// Without a stop codon the ORF reaches the end of the reversed string,
						// which is position 0 on the forward strand, so the forward span is [0, L-i).
						// The stored bases are complemented back to forward-strand orientation.
						newORF = new ORF(transCoords.x, transCoords.y, frame, sequenceLength, reverseComplement(sequence.substring(i)));
					}
					else
					{
						// Translate coordinates from reversed to forward frame
						Point transCoords = translateReverseCoordinates(i, end + CODON_LENGTH, sequenceLength);
						
						// The reversed span [i, end+3) maps to the forward span [L-(end+3), L-i).
						// For example, L=100, i=10 and end=40 give 57..90. The stored bases are
						// reverse complemented back to forward-strand orientation.
						newORF = new ORF(transCoords.x, transCoords.y, frame, sequenceLength, reverseComplement(sequence.substring(i, end + CODON_LENGTH)));
					}
					// Start indices arrive in increasing order, so only the most recently added
					// ORF is compared. An ORF that isPartOf reports as inside that one is skipped.
					if (listORFs.size() == 0)
					{
						listORFs.add(newORF);
					}
					// Check if ORF is a sub-sequence from previous
					// If so, it's no necessary
					else if (newORF.isPartOf(listORFs.get(listORFs.size() - 1)) == false)
					{
						listORFs.add(newORF);
					}
				}
				// If read direction is forward
				else
				{
					// Initialize ORF
					if (end == -1)
					{
						// Without a stop codon the end is -1 (see ORF), and the ORF runs to the
						// last base.
						newORF = new ORF(i, -1, frame, sequenceLength, sequence.substring(i));
					}
					else
					{
						newORF = new ORF(i, end + CODON_LENGTH, frame, sequenceLength, sequence.substring(i, end + CODON_LENGTH));
					}
					// Same de-duplication as the reverse branch: the comparison is only against
					// the last ORF added.
					if (listORFs.size() == 0)
					{
						listORFs.add(newORF);
					}
					// Check if ORF is a sub-sequence from previous
					// If so, it's no necessary
					else if (newORF.isPartOf(listORFs.get(listORFs.size() - 1)) == false)
					{
						listORFs.add(newORF);
					}
				}
			}
		}
		
		return listORFs;
	}
	
	/**
	 * Translate coordinates from the reversed sequence to the forward sequence
	 * 
	 * @param actualStart
	 * @param actualEnd
	 * @param totalLength
	 * @return
	 */
	private static Point translateReverseCoordinates(int actualStart, int actualEnd, int totalLength)
	{
		// Calculate coordinates in forward frame (reversed frame) for 5' to 3'
		// transcription
		int end = totalLength - actualEnd;
		// Reversed index k maps to forward index L-k. The two ends swap so the returned point
		// stays ordered low to high. For example, L=100 with (10, 43) gives (57, 90).
		int start = totalLength - actualStart;
		return new Point(end, start);
	}
	
	/**
	 * Reverse complement masked sequences from a FASTA file
	 * 
	 * @param fileInput
	 *            Input masked sequences file
	 * @param fileOutput
	 *            Output FASTA file
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void reverseComplement(File fileInput, File fileOutput) throws IOException
	{
		try
		{
			reverseComplement(fileInput, fileOutput, new NullProgressMonitor());
		}
		catch (InterruptedException e)
		{
			
		}
	}
	
	/**
	 * Reverse complement masked sequences from a FASTQ file
	 * 
	 * @param fileInput
	 *            Input masked sequences file
	 * @param fileOutput
	 *            Output FASTQ file
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void reverseComplementFastq(File fileInput, File fileOutput) throws IOException
	{
		try
		{
			reverseComplementFastq(fileInput, fileOutput, new NullProgressMonitor());
		}
		catch (InterruptedException e)
		{
			
		}
	}
	
	/**
	 * Reverse complement masked sequences from a FASTA file
	 * 
	 * @param fileInput
	 *            Input masked sequences file
	 * @param fileOutput
	 *            Output FASTA file
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void reverseComplement(File fileInput, File fileOutput, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		// With a NullProgressMonitor the counting pass is skipped and the task length is unknown.
		// Otherwise the file is read once to count sequences, then read again to process them.
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Reverse complement sequences", IProgressMonitor.UNKNOWN);
		}
		else
		{
			sequenceCount = countSequences(fileInput);
			monitor.subTask("Fetching sequence count. Please wait...");
			
			// With 100 or more sequences there is one tick every stepSize sequences: 250 sequences
			// give stepSize 2. With fewer, there is one tick per sequence, and an empty file gives
			// a task of 0 steps.
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Reverse complement sequences", totalSteps);
		}
		
		// Create reader
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		FastaSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		try
		{
			int sequencesParsed = 0;
			
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				writer.append(sequence.getName());
				writer.append("\n");
				writer.append(SequenceUtils.reverseComplement(sequence.getSequence()));
				writer.append("\n");
				
				sequencesParsed++;
				
				if (sequencesParsed % stepSize == 0)
				{
					monitor.subTask("Parsed " + NumberFormat.getInstance().format(sequencesParsed) + " sequences.");
					monitor.worked(1);
				}
				
				// Check if task has been cancelled
				if (monitor.isCanceled())
				{
					// Cancellation is checked after each sequence is written. The finally block
					// still closes the output, leaving the sequences written so far.
					throw new InterruptedException();
				}
			}
		}
		finally
		{
			// Close streams
			reader.close();
			// Closing the writer flushes the buffered output. Without the close, the end of the
			// file may never reach disk.
			writer.close();
			
			monitor.done();
		}
	}
	
	/**
	 * Reverse complement masked sequences from a FASTQ file
	 * 
	 * @param fileInput
	 *            Input masked sequences file
	 * @param fileOutput
	 *            Output FASTQ file
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void reverseComplementFastq(File fileInput, File fileOutput, IProgressMonitor monitor) throws IOException,
			InterruptedException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		// Same progress scheme as the FASTA variant: the counting pass only runs for a real
		// monitor.
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Reverse complement sequences", IProgressMonitor.UNKNOWN);
		}
		else
		{
			sequenceCount = countSequences(fileInput);
			monitor.subTask("Fetching sequence count. Please wait...");
			
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Reverse complement sequences", totalSteps);
		}
		
		// Create reader
		FastqFileSequenceReader reader = new FastqFileSequenceReader(fileInput);
		FastqSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		try
		{
			int sequencesParsed = 0;
			
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				writer.append(sequence.getName());
				writer.append("\n");
				writer.append(SequenceUtils.reverseComplement(sequence.getSequence()));
				writer.append("\n");
				// A FASTQ record is written as four lines: name, bases, separator, quality.
				writer.append(sequence.getSeparator());
				writer.append("\n");
				// The quality string is reversed but not complemented, so each score stays aligned
				// with its base after the bases are reverse complemented.
				writer.append(SequenceUtils.reverse(sequence.getQuality()));
				writer.append("\n");
				
				sequencesParsed++;
				
				if (sequencesParsed % stepSize == 0)
				{
					monitor.subTask("Parsed " + NumberFormat.getInstance().format(sequencesParsed) + " sequences.");
					monitor.worked(1);
				}
				
				// Check if task has been cancelled
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
			}
		}
		finally
		{
			// Close streams
			reader.close();
			writer.close();
			
			monitor.done();
		}
	}
	
	/**
	 * Reverse complement sequences from a set of FASTA files
	 * 
	 * @param fileInput
	 *            Input files
	 * @param folderOutput
	 *            Output folder
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void reverseComplement(File[] fileInput, File folderOutput, IProgressMonitor monitor) throws IOException
	{
		monitor.beginTask("Reverse complement", fileInput.length);
		
		for (File f : fileInput)
		{
			// The single-file overload runs with a NullProgressMonitor, so only this per-file tick
			// is reported. Each output keeps its input file name inside folderOutput.
			SequenceUtils.reverseComplement(f, new File(folderOutput, f.getName()));
			
			monitor.worked(1);
		}
		
		monitor.done();
	}
	
	/**
	 * Reverse complement sequences from a set of FASTQ files
	 * 
	 * @param fileInput
	 *            Input files
	 * @param folderOutput
	 *            Output folder
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void reverseComplementFastq(File[] fileInput, File folderOutput, IProgressMonitor monitor) throws IOException
	{
		monitor.beginTask("Reverse complement", fileInput.length);
		
		for (File f : fileInput)
		{
			// Each output keeps its input file name inside folderOutput; only per-file ticks are
			// reported.
			SequenceUtils.reverseComplementFastq(f, new File(folderOutput, f.getName()));
			
			monitor.worked(1);
		}
		
		monitor.done();
	}
	
	/**
	 * Reverse complement about sequence
	 * 
	 * @param sequence
	 *            DNA sequence
	 * @return Reverse complemented sequence
	 */
	public static String reverseComplement(String sequence)
	{
		StringBuilder builder = new StringBuilder();
		char currentChar;
		int endIndex = sequence.length() - 1;
		
		// Walking from the last character while complementing each base yields the reverse
		// complement. For example, "AACG" becomes "CGTT". An empty string gives an empty result.
		for (int i = endIndex; i >= 0; i--)
		{
			currentChar = sequence.charAt(i);
			
			// Apply complement (mirror for one nucleotide)
			builder.append(complement(currentChar));
		}
		
		return builder.toString();
	}
	
	/**
	 * Reverse sequences in a FASTA file
	 * 
	 * @param fileInput
	 *            Input sequences file
	 * @param fileOutput
	 *            Output FASTA file
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void reverse(File fileInput, File fileOutput) throws IOException
	{
		SequenceUtils.reverse(fileInput, fileOutput, new NullProgressMonitor());
	}
	
	/**
	 * Reverse sequences in a FASTQ file
	 * 
	 * @param fileInput
	 *            Input sequences file
	 * @param fileOutput
	 *            Output FASTQ file
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void reverseFastq(File fileInput, File fileOutput) throws IOException
	{
		SequenceUtils.reverseFastq(fileInput, fileOutput, new NullProgressMonitor());
	}
	
	/**
	 * Reverse sequences in a FASTA file
	 * 
	 * @param fileInput
	 *            Input sequences file
	 * @param fileOutput
	 *            Output FASTA file
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void reverse(File fileInput, File fileOutput, IProgressMonitor monitor) throws IOException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		// Same progress scheme as reverseComplement. This variant has no cancellation check inside
		// the loop.
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Reverse sequences", IProgressMonitor.UNKNOWN);
		}
		else
		{
			sequenceCount = countSequences(fileInput);
			monitor.subTask("Fetching sequence count. Please wait...");
			
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Reverse sequences", totalSteps);
		}
		
		// Create reader
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		FastaSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		try
		{
			int sequencesParsed = 0;
			
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				writer.append(sequence.getName());
				writer.append("\n");
				// Bases are only reversed, not complemented.
				writer.append(SequenceUtils.reverse(sequence.getSequence()));
				writer.append("\n");
				
				sequencesParsed++;
				
				if (sequencesParsed % stepSize == 0)
				{
					monitor.subTask("Parsed " + NumberFormat.getInstance().format(sequencesParsed) + " sequences.");
					monitor.worked(1);
				}
			}
		}
		finally
		{
			// Close streams
			reader.close();
			writer.close();
			
			monitor.done();
		}
	}
	
	/**
	 * Reverse sequences in a FASTQ file
	 * 
	 * @param fileInput
	 *            Input sequences file
	 * @param fileOutput
	 *            Output FASTQ file
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void reverseFastq(File fileInput, File fileOutput, IProgressMonitor monitor) throws IOException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Reverse sequences", IProgressMonitor.UNKNOWN);
		}
		else
		{
			sequenceCount = countSequences(fileInput);
			monitor.subTask("Fetching sequence count. Please wait...");
			
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Reverse sequences", totalSteps);
		}
		
		// Create reader
		FastqFileSequenceReader reader = new FastqFileSequenceReader(fileInput);
		FastqSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		try
		{
			int sequencesParsed = 0;
			
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				writer.append(sequence.getName());
				writer.append("\n");
				// Bases and quality are reversed together, so each score stays aligned with its
				// base.
				writer.append(SequenceUtils.reverse(sequence.getSequence()));
				writer.append("\n");
				writer.append(sequence.getSeparator());
				writer.append("\n");
				writer.append(SequenceUtils.reverse(sequence.getQuality()));
				writer.append("\n");
				
				sequencesParsed++;
				
				if (sequencesParsed % stepSize == 0)
				{
					monitor.subTask("Parsed " + NumberFormat.getInstance().format(sequencesParsed) + " sequences.");
					monitor.worked(1);
				}
			}
		}
		finally
		{
			// Close streams
			reader.close();
			writer.close();
			
			monitor.done();
		}
	}
	
	/**
	 * Reverse sequences from a set of FASTA files
	 * 
	 * @param fileInput
	 *            Input files
	 * @param folderOutput
	 *            Output folder
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void reverse(File[] fileInput, File folderOutput, IProgressMonitor monitor) throws IOException
	{
		monitor.beginTask("Reverse sequences", fileInput.length);
		
		for (File f : fileInput)
		{
			monitor.subTask("Parsing file: " + f.getName());
			
			SequenceUtils.reverse(f, new File(folderOutput, f.getName()));
			
			monitor.worked(1);
		}
		
		monitor.done();
	}
	
	/**
	 * Reverse sequences from a set of FASTQ files
	 * 
	 * @param fileInput
	 *            Input files
	 * @param folderOutput
	 *            Output folder
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void reverseFastq(File[] fileInput, File folderOutput, IProgressMonitor monitor) throws IOException
	{
		monitor.beginTask("Reverse sequences", fileInput.length);
		
		for (File f : fileInput)
		{
			monitor.subTask("Parsing file: " + f.getName());
			
			SequenceUtils.reverseFastq(f, new File(folderOutput, f.getName()));
			
			monitor.worked(1);
		}
		
		monitor.done();
	}
	
	/**
	 * Reverse sequence
	 * 
	 * @param sequence
	 *            DNA sequence
	 * @return Reversed sequence
	 */
	public static String reverse(String sequence)
	{
		StringBuilder builder = new StringBuilder();
		char currentChar;
		int endIndex = sequence.length() - 1;
		
		// An empty string gives an empty result.
		for (int i = endIndex; i >= 0; i--)
		{
			currentChar = sequence.charAt(i);
			
			builder.append(currentChar);
		}
		
		return builder.toString();
	}
	
	/**
	 * Return complement related to one nucleotide
	 * 
	 * @param base
	 * @return
	 */
	private static char complement(char base)
	{
		// Every IUPAC code is complemented as the editor's DNABase does (R and Y, K and M, B and
		// V, D and H swap; S, W and N stay), and case is preserved. Every other character, such as
		// U or a gap, is returned unchanged.
		DNABase dnaBase = DNABase.valueOf(base);
		if (dnaBase == null || dnaBase == DNABase.__)
		{
			// Undefined nucleotides
			return base;
		}
		
		return Character.isLowerCase(base) ? dnaBase.getComplementary().getLowerCaseChar() : dnaBase.getComplementary().getUpperCaseChar();
	}
	
	/**
	 * Return complement sequence
	 * 
	 * @param sequence
	 * @return
	 */
	public static String complement(String sequence)
	{
		StringBuilder builder = new StringBuilder();
		int sequenceLength = sequence.length();
		char base;
		
		// Read each base
		for (int i = 0; i < sequenceLength; i++)
		{
			base = sequence.charAt(i);
			
			// Append base
			builder.append(complement(base));
		}
		
		return builder.toString();
	}
	
	/**
	 * Complement masked sequences from a FASTA file
	 * 
	 * @param fileInput
	 *            Input masked sequences file
	 * @param fileOutput
	 *            Output FASTA file
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void complement(File fileInput, File fileOutput) throws IOException
	{
		try
		{
			complement(fileInput, fileOutput, new NullProgressMonitor());
		}
		catch (InterruptedException e)
		{
			
		}
	}
	
	/**
	 * Complement masked sequences from a FASTQ file
	 * 
	 * @param fileInput
	 *            Input masked sequences file
	 * @param fileOutput
	 *            Output FASTQ file
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void complementFastq(File fileInput, File fileOutput) throws IOException
	{
		try
		{
			complementFastq(fileInput, fileOutput, new NullProgressMonitor());
		}
		catch (InterruptedException e)
		{
			
		}
	}
	
	/**
	 * Complement masked sequences from a FASTA file
	 * 
	 * @param fileInput
	 *            Input masked sequences file
	 * @param fileOutput
	 *            Output FASTA file
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void complement(File fileInput, File fileOutput, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Complement sequences", IProgressMonitor.UNKNOWN);
		}
		else
		{
			sequenceCount = countSequences(fileInput);
			monitor.subTask("Fetching sequence count. Please wait...");
			
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Complement sequences", totalSteps);
		}
		
		// Create reader
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		FastaSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		try
		{
			int sequencesParsed = 0;
			
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				writer.append(sequence.getName());
				writer.append("\n");
				writer.append(SequenceUtils.complement(sequence.getSequence()));
				writer.append("\n");
				
				sequencesParsed++;
				
				if (sequencesParsed % stepSize == 0)
				{
					monitor.subTask("Parsed " + NumberFormat.getInstance().format(sequencesParsed) + " sequences.");
					monitor.worked(1);
				}
				
				// Check if task has been cancelled
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
			}
		}
		finally
		{
			// Close streams
			reader.close();
			writer.close();
			
			monitor.done();
		}
	}
	
	/**
	 * Complement masked sequences from a FASTQ file
	 * 
	 * @param fileInput
	 *            Input masked sequences file
	 * @param fileOutput
	 *            Output FASTQ file
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void complementFastq(File fileInput, File fileOutput, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		// Same progress scheme as reverseComplement.
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Complement sequences", IProgressMonitor.UNKNOWN);
		}
		else
		{
			sequenceCount = countSequences(fileInput);
			monitor.subTask("Fetching sequence count. Please wait...");
			
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Complement sequences", totalSteps);
		}
		
		// Create reader
		FastqFileSequenceReader reader = new FastqFileSequenceReader(fileInput);
		FastqSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		try
		{
			int sequencesParsed = 0;
			
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				writer.append(sequence.getName());
				writer.append("\n");
				writer.append(SequenceUtils.complement(sequence.getSequence()));
				writer.append("\n");
				writer.append(sequence.getSeparator());
				writer.append("\n");
				// The quality line is written unchanged, because complementing keeps every base at
				// its position.
				writer.append(sequence.getQuality());
				writer.append("\n");
				
				sequencesParsed++;
				
				if (sequencesParsed % stepSize == 0)
				{
					monitor.subTask("Parsed " + NumberFormat.getInstance().format(sequencesParsed) + " sequences.");
					monitor.worked(1);
				}
				
				// Check if task has been cancelled
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
			}
		}
		finally
		{
			// Close streams
			reader.close();
			writer.close();
			
			monitor.done();
		}
	}
	
	/**
	 * Complement sequences from a set of FASTA files.
	 * 
	 * @param fileInput
	 *            Input files
	 * @param folderOutput
	 *            Output folder
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void complement(File[] fileInput, File folderOutput, IProgressMonitor monitor) throws IOException
	{
		monitor.beginTask("Complement", fileInput.length);
		
		for (File f : fileInput)
		{
			monitor.subTask("Parsing file: " + f.getName());
			
			SequenceUtils.complement(f, new File(folderOutput, f.getName()));
			
			monitor.worked(1);
		}
		
		monitor.done();
	}
	
	/**
	 * Complement sequences from a set of FASTQ files.
	 * 
	 * @param fileInput
	 *            Input files
	 * @param folderOutput
	 *            Output folder
	 * @throws IOException
	 *             If some IO error occurred
	 */
	public static void complementFastq(File[] fileInput, File folderOutput, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		monitor.beginTask("Complement", fileInput.length);
		
		for (File f : fileInput)
		{
			monitor.subTask("Parsing file: " + f.getName());
			
			SequenceUtils.complementFastq(f, new File(folderOutput, f.getName()));
			
			// Cancellation is checked only between files. A file in progress is completed first.
			if (monitor.isCanceled())
			{
				throw new InterruptedException();
			}
			
			monitor.worked(1);
		}
		
		monitor.done();
	}
	
	/**
	 * Check if codon is a start code
	 * 
	 * @param codon
	 * @return True if codon is a transcription start code. False if not.
	 */
	public static boolean isStartCodon(String codon)
	{
		if (codon == null)
		{
			return false;
		}
		
		// Start codon found
		if (codon.equalsIgnoreCase(START_CODON_DNA) == true || codon.equalsIgnoreCase(START_CODON_RNA) == true)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Check if codon is a stop code
	 * 
	 * @param codon
	 * @return True if codon is a transcription stop code. False if not.
	 */
	public static boolean isEndCodon(String codon)
	{
		if (codon == null)
		{
			return false;
		}
		
		// Stop codon found
		if (codon.equalsIgnoreCase(END_CODONS_DNA[0]) == true || codon.equalsIgnoreCase(END_CODONS_RNA[0]) == true
				|| codon.equalsIgnoreCase(END_CODONS_DNA[1]) == true || codon.equalsIgnoreCase(END_CODONS_RNA[1]) == true
				|| codon.equalsIgnoreCase(END_CODONS_DNA[2]) == true || codon.equalsIgnoreCase(END_CODONS_RNA[2]) == true)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Translate DNA sequence into RNA sequence.
	 * This methods is not able to differentiate between mask codes (such as
	 * IUPAC),
	 * so it will replace all occurrences of T with U
	 * 
	 * @param DNASequence
	 * @return
	 */
	public static String translateDNAToRNA(String DNASequence)
	{
		// Case is preserved: T becomes U and t becomes u.
		return DNASequence.replace("T", "U").replace("t", "u");
	}
	
	/**
	 * Translate DNA sequences into RNA sequences in a FASTA file.
	 * This methods is not able to differentiate between mask codes (such as
	 * IUPAC),
	 * so it will replace all occurrences of T with U
	 * 
	 * @param fileInput
	 *            Input DNA sequences file
	 * @param fileOutput
	 *            Output RNA sequences file
	 * @throws IOException
	 */
	public static void translateDNAToRNA(File fileInput, File fileOutput) throws IOException
	{
		SequenceUtils.translateDNAToRNA(fileInput, fileOutput, new NullProgressMonitor());
	}
	
	/**
	 * Translate DNA sequences into RNA sequences in a FASTA file.
	 * This methods is not able to differentiate between mask codes (such as
	 * IUPAC),
	 * so it will replace all occurrences of T with U
	 * 
	 * @param fileInput
	 *            Input DNA sequences file
	 * @param fileOutput
	 *            Output RNA sequences file
	 * @throws IOException
	 */
	public static void translateDNAToRNA(File fileInput, File fileOutput, IProgressMonitor monitor) throws IOException
	{
		// Create reader
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		FastaSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		try
		{
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				writer.append(sequence.getName());
				writer.append("\n");
				writer.append(SequenceUtils.translateDNAToRNA(sequence.getSequence()));
				writer.append("\n");
				
				// Each sequence reports one unit of work; no beginTask is issued here, so the
				// caller sets the task size.
				monitor.worked(1);
			}
		}
		finally
		{
			// Close streams
			reader.close();
			writer.close();
		}
	}
	
	/**
	 * Translate RNA sequence into DNA sequence.
	 * This methods is not able to differentiate between mask codes (such as
	 * IUPAC),
	 * so it will replace all occurrences of U with T
	 * 
	 * @param RNASequence
	 * @return
	 */
	public static String translateRNAToDNA(String RNASequence)
	{
		// Case is preserved: U becomes T and u becomes t.
		return RNASequence.replace("U", "T").replace("u", "t");
	}
	
	/**
	 * Translate RNA sequences into DNA sequences in a FASTA file.
	 * This methods is not able to differentiate between mask codes (such as
	 * IUPAC),
	 * so it will replace all occurrences of U with T
	 * 
	 * @param fileInput
	 *            Input RNA sequences file
	 * @param fileOutput
	 *            Output DNA sequences file
	 * @throws IOException
	 */
	public static void translateRNAToDNA(File fileInput, File fileOutput) throws IOException
	{
		SequenceUtils.translateRNAToDNA(fileInput, fileOutput, new NullProgressMonitor());
	}
	
	/**
	 * Translate RNA sequences into DNA sequences in a FASTA file.
	 * This methods is not able to differentiate between mask codes (such as
	 * IUPAC),
	 * so it will replace all occurrences of U with T
	 * 
	 * @param fileInput
	 *            Input RNA sequences file
	 * @param fileOutput
	 *            Output DNA sequences file
	 * @throws IOException
	 */
	public static void translateRNAToDNA(File fileInput, File fileOutput, IProgressMonitor monitor) throws IOException
	{
		// Create reader
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		FastaSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		try
		{
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				writer.append(sequence.getName());
				writer.append("\n");
				writer.append(SequenceUtils.translateRNAToDNA(sequence.getSequence()));
				writer.append("\n");
				
				monitor.worked(1);
			}
		}
		finally
		{
			// Close streams
			reader.close();
			writer.close();
		}
	}
	
	/**
	 * Translate a valid RNA sequence into aminoacid using a defined reading
	 * frame
	 * 
	 * @param RNASequence
	 *            RNA sequence
	 * @return Aminoacid sequence. The symbol '*' denote stop codons and 'X'
	 *         denote invalid triplets
	 */
	public static String translateRNASequenceToAminoacid(String RNASequence, Frame frame)
	{
		return SequenceUtils.translateDNASequenceToAminoacid(RNASequence, frame);
	}
	
	/**
	 * Find all possible Open Reading Frames (ORF) inside a sequence
	 * 
	 * @param fileInput
	 *            Input file
	 * @param fileOutput
	 *            Output FASTA file which will save all ORFs
	 * @param minumumLength
	 *            Minimum ORF length
	 * @param translateToAminoacids
	 *            Flag which indicates if ORFs should be translated to aminoacids
	 * @throws IOException
	 */
	public static void findORFs(File fileInput, File fileOutput, int minumumLength, boolean translateToAminoacids) throws IOException
	{
		try
		{
			findORFs(fileInput, fileOutput, minumumLength, translateToAminoacids, new NullProgressMonitor());
		}
		catch (InterruptedException e)
		{
			
		}
	}
	
	/**
	 * Find all possible Open Reading Frames (ORF) inside a sequence
	 * 
	 * @param fileInput
	 *            Input file
	 * @param fileOutput
	 *            Output FASTQ file which will save all ORFs
	 * @param minumumLength
	 *            Minimum ORF length
	 * @param translateToAminoacids
	 *            Flag which indicates if ORFs should be translated to aminoacids
	 * @throws IOException
	 */
	public static void findORFsFastq(File fileInput, File fileOutput, int minumumLength, boolean translateToAminoacids) throws IOException
	{
		try
		{
			findORFsFastq(fileInput, fileOutput, minumumLength, translateToAminoacids, new NullProgressMonitor());
		}
		catch (InterruptedException e)
		{
			
		}
	}
	
	/**
	 * Find all possible Open Reading Frames (ORF) inside a sequence
	 * 
	 * @param fileInput
	 *            Input FASTA file from which the sequences are being readed
	 * @param fileOutput
	 *            File where ORFs will be saved
	 * @param minumumLength
	 *            Minimum ORF length (bases or aminoacids)
	 * @param translateToAminoacids
	 *            Flag which indicate if ORFs sequence should be translated to
	 *            aminoacids
	 * @param monitor
	 *            Progress monitor to show the user process status
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static void findORFs(File fileInput, File fileOutput, int minumumLength, boolean translateToAminoacids, IProgressMonitor monitor)
			throws IOException, InterruptedException
	{
		// All six frames are searched: the three forward frames first, then the three reverse
		// frames. ORF numbering in the output follows this order.
		Frame[] arrayFrames = { Frame.FRAME_1_PLUS, Frame.FRAME_2_PLUS, Frame.FRAME_3_PLUS, Frame.FRAME_1_MINUS, Frame.FRAME_2_MINUS,
				Frame.FRAME_3_MINUS };
		
		SequenceUtils.findORFs(fileInput, fileOutput, arrayFrames, minumumLength, translateToAminoacids, monitor);
	}
	
	/**
	 * Find all possible Open Reading Frames (ORF) inside a sequence
	 * 
	 * @param fileInput
	 *            Input FASTQ file from which the sequences are being readed
	 * @param fileOutput
	 *            File where ORFs will be saved
	 * @param minumumLength
	 *            Minimum ORF length (bases or aminoacids)
	 * @param translateToAminoacids
	 *            Flag which indicate if ORFs sequence should be translated to
	 *            aminoacids
	 * @param monitor
	 *            Progress monitor to show the user process status
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static void findORFsFastq(File fileInput, File fileOutput, int minumumLength, boolean translateToAminoacids, IProgressMonitor monitor)
			throws IOException, InterruptedException
	{
		Frame[] arrayFrames = { Frame.FRAME_1_PLUS, Frame.FRAME_2_PLUS, Frame.FRAME_3_PLUS, Frame.FRAME_1_MINUS, Frame.FRAME_2_MINUS,
				Frame.FRAME_3_MINUS };
		
		SequenceUtils.findORFsFastq(fileInput, fileOutput, arrayFrames, minumumLength, translateToAminoacids, monitor);
	}
	
	/**
	 * Find all possible Open Reading Frames (ORF) inside a sequence
	 * 
	 * @param fileInput
	 *            File containing masked sequences
	 * @param fileOutput
	 *            Output FASTA file
	 * @param frame
	 *            Reference frame for all ORFs
	 * @param minumumLength
	 *            Minimum ORF length
	 * @param translateToAminoacids
	 *            Flag which indicates if ORFs should be translated to aminoacids
	 * @throws IOException
	 */
	public static void findORFs(File fileInput, File fileOutput, Frame frame, int minumumLength, boolean translateToAminoacids)
			throws IOException
	{
		try
		{
			findORFs(fileInput, fileOutput, new Frame[] { frame }, minumumLength, translateToAminoacids, new NullProgressMonitor());
		}
		catch (InterruptedException e)
		{
			
		}
	}
	
	/**
	 * Find all possible Open Reading Frames (ORF) inside a sequence for a file
	 * 
	 * @param fileInput
	 *            File containing masked sequences
	 * @param fileOutput
	 *            Output FASTQ file
	 * @param frame
	 *            Reference frame for all ORFs
	 * @param minumumLength
	 *            Minimum ORF length
	 * @param translateToAminoacids
	 *            Flag which indicates if ORFs should be translated to aminoacids
	 * @throws IOException
	 */
	public static void findORFsFastq(File fileInput, File fileOutput, Frame frame, int minumumLength, boolean translateToAminoacids)
			throws IOException
	{
		try
		{
			findORFsFastq(fileInput, fileOutput, new Frame[] { frame }, minumumLength, translateToAminoacids, new NullProgressMonitor());
		}
		catch (InterruptedException e)
		{
			
		}
	}
	
	/**
	 * Find all possible Open Reading Frames (ORF) inside a sequence for a file
	 * 
	 * @param fileInput
	 *            File containing masked sequences
	 * @param fileOutput
	 *            Output FASTA file
	 * @param frame
	 *            Reference frame for all ORFs
	 * @param minumumLength
	 *            Minimum ORF length
	 * @param translateToAminoacids
	 *            Flag which indicates if ORFs should be translated to aminoacids
	 * @param monitor
	 *            Progress monitor
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static void findORFs(File fileInput, File fileOutput, Frame frame, int minumumLength, boolean translateToAminoacids, IProgressMonitor monitor)
			throws IOException, InterruptedException
	{
		SequenceUtils.findORFs(fileInput, fileOutput, new Frame[] { frame }, minumumLength, translateToAminoacids, monitor);
	}
	
	/**
	 * Find all possible Open Reading Frames (ORF) inside a sequence for a file
	 * 
	 * @param fileInput
	 *            File containing masked sequences
	 * @param fileOutput
	 *            Output FASTQ file
	 * @param frame
	 *            Reference frame for all ORFs
	 * @param minumumLength
	 *            Minimum ORF length
	 * @param translateToAminoacids
	 *            Flag which indicates if ORFs should be translated to aminoacids
	 * @param monitor
	 *            Progress monitor
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static void findORFsFastq(File fileInput, File fileOutput, Frame frame, int minumumLength, boolean translateToAminoacids, IProgressMonitor monitor)
			throws IOException, InterruptedException
	{
		SequenceUtils.findORFsFastq(fileInput, fileOutput, new Frame[] { frame }, minumumLength, translateToAminoacids, monitor);
	}
	
	/**
	 * Find all possible Open Reading Frames (ORF) inside a sequence
	 * 
	 * @param fileInput
	 *            File containing masked sequences
	 * @param fileOutput
	 *            Output FASTA file
	 * @param frames
	 *            Reference frames for all ORFs
	 * @param minumumLength
	 *            Minimum ORF length
	 * @param translateToAminoacids
	 *            Flag which indicates if ORFs should be translated to aminoacids
	 * @throws IOException
	 */
	public static void findORFs(File fileInput, File fileOutput, Frame[] frames, int minumumLength, boolean translateToAminoacids) throws IOException
	{
		try
		{
			SequenceUtils.findORFs(fileInput, fileOutput, frames, minumumLength, translateToAminoacids, new NullProgressMonitor());
		}
		catch (InterruptedException e)
		{
			
		}
	}
	
	/**
	 * Find all possible Open Reading Frames (ORF) inside a sequence
	 * 
	 * @param fileInput
	 *            File containing masked sequences
	 * @param fileOutput
	 *            Output FASTQ file
	 * @param frames
	 *            Reference frames for all ORFs
	 * @param minumumLength
	 *            Minimum ORF length
	 * @param translateToAminoacids
	 *            Flag which indicates if ORFs should be translated to aminoacids
	 * @throws IOException
	 */
	public static void findORFsFastq(File fileInput, File fileOutput, Frame[] frames, int minumumLength, boolean translateToAminoacids) throws IOException
	{
		try
		{
			SequenceUtils.findORFsFastq(fileInput, fileOutput, frames, minumumLength, translateToAminoacids, new NullProgressMonitor());
		}
		catch (InterruptedException e)
		{
			
		}
	}
	
	/**
	 * Find all possible Open Reading Frames (ORF) inside a sequence
	 * 
	 * @param fileInput
	 *            Input FASTA file from which the sequences are being readed
	 * @param fileOutput
	 *            File where ORFs will be saved
	 * @param frames
	 *            Reading frames to search for ORFs
	 * @param minumumLength
	 *            Minimum ORF length (bases or aminoacids)
	 * @param translateToAminoacid
	 *            Flag which indicate if ORFs sequence should be translated to
	 *            aminoacids
	 * @param monitor
	 *            Progress monitor to show the user process status
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static File findORFs(File fileInput, File fileOutput, Frame[] frames, int minumumLength, boolean translateToAminoacid, IProgressMonitor monitor)
			throws IOException, InterruptedException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		// Same progress scheme as reverseComplement; the counting pass uses the file extension to
		// pick the reader.
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Find ORFs", IProgressMonitor.UNKNOWN);
		}
		else
		{
			sequenceCount = countSequences(fileInput);
			monitor.subTask("Fetching sequence count. Please wait...");
			
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Find ORFs", totalSteps);
		}
		
		// Check if input file and output are the same
		if (fileOutput.getAbsolutePath().equals(fileInput.getAbsolutePath()))
		{
			String extension = FilenameUtils.getExtension(fileInput.getName());
			fileOutput = new File(fileOutput.getParentFile(), FilenameUtils.getBasename(fileOutput.getName() + "_orfs" + extension));
		}
		
		// Create reader
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		FastaSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		BufferedWriter writerTranslated = null;
		if (translateToAminoacid)
		{
			String extension = FilenameUtils.getExtension(fileOutput.getName());
			String basename = FilenameUtils.getBasename(fileOutput.getName());
			// The amino acid file sits next to the DNA output, with "_aa" inserted before the
			// extension taken from the output name.
			File aaFile = new File(fileOutput.getParentFile(), basename + "_aa" + extension);
			
			writerTranslated = new BufferedWriter(new FileWriter(aaFile));
		}
		
		try
		{
			int sequencesParsed = 0;
			int countORF;
			List<ORF> listORFs;
			String header;
			String start;
			String end;
			
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				// ORF numbers restart for each input sequence and continue across frames, so each
				// header is unique within one sequence.
				countORF = 1;
				
				// Read all frames
				for (Frame f : frames)
				{
					// Find all valid ORFs for current frame
					listORFs = findORFs(sequence.getSequence(), f, minumumLength);
					
					if (listORFs.size() > 0)
					{
						// Write ORF sequence if there is any
						for (ORF orf : listORFs)
						{
							header = "";
							
							if (orf.getFrame().isForward)
							{
								// Header coordinates are 1-based and inclusive. The 0-based start
								// gets +1, and the exclusive end index is already the last base in
								// 1-based terms. A leading ">" on the end marks an ORF that runs
								// off the sequence without a stop codon.
								start = String.valueOf(orf.getStartIndex() + 1);
								end = String.valueOf(orf.getEndIndex());
								
								// Check if it has stop codon
								if (orf.hasEndCodon() == false)
								{
									end = ">" + orf.getSequenceLength();
								}
								
								header = sequence.getName() + "_ORF" + countORF + "(" + start + ":" + end + ") [" + orf.getFrame() + "]";
							}
							else
							{
								// Reverse-frame ORFs print the higher forward coordinate first, to
								// show the minus-strand direction. A "<" after it marks an ORF
								// without a stop codon.
								start = String.valueOf(orf.getEndIndex());
								end = String.valueOf(orf.getStartIndex() + 1);
								
								// Check if it has stop codon
								if (orf.hasEndCodon() == false)
								{
									start = start + "<";
								}
								
								header = sequence.getName() + "_ORF" + countORF + "(" + start + ":" + end + ") [" + orf.getFrame() + "]";
							}
							
							writer.append(header);
							writer.append("\n");
							writer.append(orf.getSequence());
							writer.append("\n");
							
							if (writerTranslated != null)
							{
								writerTranslated.append(header);
								writerTranslated.append("\n");
								if (orf.getFrame().isForward)
								{
									writerTranslated.append(translateDNASequenceToAminoacid(orf.getSequence()));
								}
								else
								{
									// Reverse ORFs are stored in forward-strand orientation, so
									// they are reverse complemented again to translate them from
									// their own start codon in frame 1.
									writerTranslated.append(translateDNASequenceToAminoacid(SequenceUtils.reverseComplement(orf.getSequence())));
								}
								writerTranslated.append("\n");
							}
							
							countORF++;
						}
					}
				}
				
				sequencesParsed++;
				
				// Check if task has been cancelled
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
				
				// Progress is updated after the cancellation check; a cancelled run never reports
				// the last tick.
				if (sequencesParsed % stepSize == 0)
				{
					monitor.worked(1);
					monitor.subTask("Parsed " + NumberFormat.getInstance().format(sequencesParsed) + " sequences");
				}
			}
		}
		finally
		{
			// Close streams
			writer.close();
			reader.close();
			
			if (writerTranslated != null)
			{
				writerTranslated.close();
			}
			
			monitor.done();
		}
		
		return fileOutput;
	}
	
	/**
	 * Find all possible Open Reading Frames (ORF) inside a sequence
	 * 
	 * @param fileInput
	 *            Input FASTQ file from which the sequences are being readed
	 * @param fileOutput
	 *            File where ORFs will be saved
	 * @param frames
	 *            Reading frames to search for ORFs
	 * @param minumumLength
	 *            Minimum ORF length (bases or aminoacids)
	 * @param translateToAminoacid
	 *            Flag which indicate if ORFs sequence should be translated to
	 *            aminoacids
	 * @param monitor
	 *            Progress monitor to show the user process status
	 * @throws InterruptedException
	 * @throws IOException
	 */
	public static File findORFsFastq(File fileInput, File fileOutput, Frame[] frames, int minumumLength, boolean translateToAminoacid, IProgressMonitor monitor)
			throws IOException, InterruptedException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Find ORFs", IProgressMonitor.UNKNOWN);
		}
		else
		{
			sequenceCount = countSequences(fileInput);
			monitor.subTask("Fetching sequence count. Please wait...");
			
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Find ORFs", totalSteps);
		}
		
		// Check if input file and output are the same
		if (fileOutput.getAbsolutePath().equals(fileInput.getAbsolutePath()))
		{
			String extension = FilenameUtils.getExtension(fileInput.getName());
			fileOutput = new File(fileOutput.getParentFile(), FilenameUtils.getBasename(fileOutput.getName() + "_orfs" + extension));
		}
		
		// Create reader
		FastqFileSequenceReader reader = new FastqFileSequenceReader(fileInput);
		FastqSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		BufferedWriter writerTranslated = null;
		if (translateToAminoacid)
		{
			String extension = FilenameUtils.getExtension(fileOutput.getName());
			String basename = FilenameUtils.getBasename(fileOutput.getName());
			File aaFile = new File(fileOutput.getParentFile(), basename + "_aa" + extension);
			
			writerTranslated = new BufferedWriter(new FileWriter(aaFile));
		}
		
		try
		{
			int sequencesParsed = 0;
			int countORF;
			List<ORF> listORFs;
			String header;
			String start;
			String end;
			
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				countORF = 1;
				
				// Read all frames
				for (Frame f : frames)
				{
					// Find all valid ORFs for current frame
					listORFs = findORFs(sequence.getSequence(), f, minumumLength);
					
					if (listORFs.size() > 0)
					{
						// Write ORF sequence if there is any
						for (ORF orf : listORFs)
						{
							header = "";
							
							if (orf.getFrame().isForward)
							{
								// Same header rules as the FASTA variant: 1-based coordinates, and
								// ">" or "<" for a missing stop codon.
								start = String.valueOf(orf.getStartIndex() + 1);
								end = String.valueOf(orf.getEndIndex());
								
								// Check if it has stop codon
								if (orf.hasEndCodon() == false)
								{
									end = ">" + orf.getSequenceLength();
								}
								
								header = sequence.getName() + "_ORF" + countORF + "(" + start + ":" + end + ") [" + orf.getFrame() + "]";
							}
							else
							{
								start = String.valueOf(orf.getEndIndex());
								end = String.valueOf(orf.getStartIndex() + 1);
								
								// Check if it has stop codon
								if (orf.hasEndCodon() == false)
								{
									start = start + "<";
								}
								
								header = sequence.getName() + "_ORF" + countORF + "(" + start + ":" + end + ") [" + orf.getFrame() + "]";
							}
							
							writer.append(header);
							writer.append("\n");
							writer.append(orf.getSequence());
							writer.append("\n");
							
							if (writerTranslated != null)
							{
								writerTranslated.append(header);
								writerTranslated.append("\n");
								if (orf.getFrame().isForward)
								{
									writerTranslated.append(translateDNASequenceToAminoacid(orf.getSequence()));
								}
								else
								{
									// Reverse ORFs are re-oriented before translation, as in the
									// FASTA variant.
									writerTranslated.append(translateDNASequenceToAminoacid(SequenceUtils.reverseComplement(orf.getSequence())));
								}
								writerTranslated.append("\n");
							}
							
							countORF++;
						}
					}
				}
				
				sequencesParsed++;
				
				// Check if task has been cancelled
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
				
				if (sequencesParsed % stepSize == 0)
				{
					monitor.worked(1);
					monitor.subTask("Parsed " + NumberFormat.getInstance().format(sequencesParsed) + " sequences");
				}
			}
		}
		finally
		{
			// Close streams
			writer.close();
			reader.close();
			
			if (writerTranslated != null)
			{
				writerTranslated.close();
			}
			
			monitor.done();
		}
		
		return fileOutput;
	}
	
	/**
	 * Find ORFs for a set of FASTA files
	 * 
	 * @param inputFiles
	 *            Input files
	 * @param outputFolder
	 *            Path to output folder where output files will be saved
	 * @param minimumLength
	 *            Minimum ORF length
	 * @param translateToAminoacids
	 *            Defines if ORF sequences should be also translated to
	 *            aminoacids
	 * @param monitor
	 *            Process monitor (used to run on background)
	 * @throws IOException
	 *             Raised if some IO error occurred
	 * @throws InterruptedException
	 *             Raised if task was cancelled
	 */
	public static void findORFs(File[] inputFiles, File outputFolder, Frame[] frames, int minimumLength, boolean translateToAminoacids, IProgressMonitor monitor)
			throws IOException, InterruptedException
	{
		monitor.beginTask("Find ORFs", inputFiles.length);
		
		for (File f : inputFiles)
		{
			monitor.subTask("Reading file: " + f.getName());
			
			// Call method to read a DNA file
			findORFs(f, new File(outputFolder, FilenameUtils.getBasename(f.getName()) + "_orfs.fa"), frames, minimumLength, translateToAminoacids);
			
			monitor.worked(1);
			
			// Check if task has been cancelled
			if (monitor.isCanceled())
			{
				throw new InterruptedException();
			}
		}
		
		monitor.done();
	}
	
	/**
	 * Find ORFs for a set of FASTQ files
	 * 
	 * @param inputFiles
	 *            Input files
	 * @param outputFolder
	 *            Path to output folder where output files will be saved
	 * @param minimumLength
	 *            Minimum ORF length
	 * @param translateToAminoacids
	 *            Defines if ORF sequences should be also translated to
	 *            aminoacids
	 * @param monitor
	 *            Process monitor (used to run on background)
	 * @throws IOException
	 *             Raised if some IO error occurred
	 * @throws InterruptedException
	 *             Raised if task was cancelled
	 */
	public static void findORFsFastq(File[] inputFiles, File outputFolder, Frame[] frames, int minimumLength, boolean translateToAminoacids, IProgressMonitor monitor)
			throws IOException, InterruptedException
	{
		monitor.beginTask("Find ORFs", inputFiles.length);
		
		for (File f : inputFiles)
		{
			monitor.subTask("Reading file: " + f.getName());
			
			// Call method to read a DNA file
			findORFsFastq(f, new File(outputFolder, f.getName()), frames, minimumLength, translateToAminoacids);
			
			monitor.worked(1);
			
			// Check if task has been cancelled
			if (monitor.isCanceled())
			{
				throw new InterruptedException();
			}
		}
		
		monitor.done();
	}
	
	/**
	 * Find ORFs for a set of FASTA files
	 * 
	 * @param inputFiles
	 *            Input files
	 * @param outputFolder
	 *            Path to output folder where output files will be saved
	 * @param minimumLength
	 *            Minimum ORF length
	 * @param translateToAminoacids
	 *            Defines if ORF sequences should be also translated to
	 *            aminoacids
	 * @throws IOException
	 *             Raised if some IO error occurred
	 */
	public static void findORFs(File[] inputFiles, File outputFolder, Frame[] frames, int minimumLength, boolean translateToAminoacids) throws IOException
	{
		try
		{
			SequenceUtils.findORFs(inputFiles, outputFolder, frames, minimumLength, translateToAminoacids, new NullProgressMonitor());
		}
		catch (InterruptedException e)
		{
			
		}
	}
	
	/**
	 * Find ORFs for a set of FASTQ files
	 * 
	 * @param inputFiles
	 *            Input files
	 * @param outputFolder
	 *            Path to output folder where output files will be saved
	 * @param minimumLength
	 *            Minimum ORF length
	 * @param translateToAminoacids
	 *            Defines if ORF sequences should be also translated to
	 *            aminoacids
	 * @throws IOException
	 *             Raised if some IO error occurred
	 */
	public static void findORFsFastq(File[] inputFiles, File outputFolder, Frame[] frames, int minimumLength, boolean translateToAminoacids) throws IOException
	{
		try
		{
			SequenceUtils.findORFsFastq(inputFiles, outputFolder, frames, minimumLength, translateToAminoacids, new NullProgressMonitor());
		}
		catch (InterruptedException e)
		{
			
		}
	}
	
	/**
	 * Translate a valid DNA sequence into aminoacid using a defined reading
	 * frame
	 * 
	 * @param DNASequence
	 *            DNA sequence
	 * @return Aminoacid sequence. The symbol '*' denote stop codons and 'X'
	 *         denote invalid triplets
	 */
	public static String translateDNASequenceToAminoacid(String DNASequence, Frame frame)
	{
		StringBuilder builder = new StringBuilder();
		
		// If it has reverse direction
		if (frame.isForward == false)
		{
			// Get complement
			DNASequence = SequenceUtils.reverseComplement(DNASequence);
		}
		
		// The reader starts at the frame offset, so frames 2 and 3 skip the first one or two
		// bases.
		SequenceCodonReader reader = new SequenceCodonReader(DNASequence, frame);
		String codon = null;
		
		// Iterate over codons
		while ((codon = reader.getNextCodon()) != null)
		{
			builder.append(translateDNACodonToAminoacid(codon));
		}
		
		// Reverse sequence if necessary to return to original state
		if (frame.isForward == false)
		{
			// Reverse frames are translated on the reverse complement. The protein is reversed
			// again so its residues line up with forward-strand order.
			return reverse(builder.toString());
		}
		
		return builder.toString();
	}
	
	/**
	 * Translate a valid DNA sequence into aminoacid in frame 1
	 * 
	 * @param DNASequence
	 *            DNA sequence
	 * @return Aminoacid sequence. The symbol '*' denote stop codons and 'X'
	 *         denote invalid triplets
	 */
	public static String translateDNASequenceToAminoacid(String DNASequence)
	{
		// Frame 1, forward: translation starts at the first base.
		return translateDNASequenceToAminoacid(DNASequence, Frame.FRAME_1_PLUS);
	}
	
	/**
	 * Translate a DNA codon to aminoacid
	 * 
	 * @param DNACodon
	 *            Three letter DNA codon. If codons has a character which is
	 *            invalid, it
	 *            will be translated to 'X'
	 * @return Aminoacid. It can be 'X' if the codon is invalid, or '*' if it is
	 *         an end triplet (stop code)
	 */
	public static String translateDNACodonToAminoacid(String DNACodon)
	{
		// Uppercasing lets lowercase bases translate like uppercase ones. Any triplet not listed
		// below, such as one containing N, falls through to "X".
		DNACodon = translateRNAToDNA(DNACodon.toUpperCase());
		
		// TTT, TTC = F: Phe
		if (DNACodon.equals("TTT") || translateDNAToRNA(DNACodon).equals("TTT"))
		{
			return "F";
		}
		if (DNACodon.equals("TTC") || translateDNAToRNA(DNACodon).equals("TTC"))
		{
			return "F";
		}
		
		// TTA, TTG, CTT, CTC, CTA, CTG = L: Leu
		if (DNACodon.equals("TTA") || translateDNAToRNA(DNACodon).equals("TTA"))
		{
			return "L";
		}
		if (DNACodon.equals("TTG") || translateDNAToRNA(DNACodon).equals("TTG"))
		{
			return "L";
		}
		if (DNACodon.equals("CTT") || translateDNAToRNA(DNACodon).equals("CTT"))
		{
			return "L";
		}
		if (DNACodon.equals("CTC") || translateDNAToRNA(DNACodon).equals("CTC"))
		{
			return "L";
		}
		if (DNACodon.equals("CTA") || translateDNAToRNA(DNACodon).equals("CTA"))
		{
			return "L";
		}
		if (DNACodon.equals("CTG") || translateDNAToRNA(DNACodon).equals("CTG"))
		{
			return "L";
		}
		
		// ATT, ATC, ATA = I: Ile
		if (DNACodon.equals("ATT") || translateDNAToRNA(DNACodon).equals("ATT"))
		{
			return "I";
		}
		if (DNACodon.equals("ATC") || translateDNAToRNA(DNACodon).equals("ATC"))
		{
			return "I";
		}
		if (DNACodon.equals("ATA") || translateDNAToRNA(DNACodon).equals("ATA"))
		{
			return "I";
		}
		
		// ATG = M: Met
		if (DNACodon.equals("ATG") || translateDNAToRNA(DNACodon).equals("ATG"))
		{
			return "M";
		}
		
		// GTT, GTC, GTA, GTG = V: Val
		if (DNACodon.equals("GTT") || translateDNAToRNA(DNACodon).equals("GTT"))
		{
			return "V";
		}
		if (DNACodon.equals("GTC") || translateDNAToRNA(DNACodon).equals("GTC"))
		{
			return "V";
		}
		if (DNACodon.equals("GTA") || translateDNAToRNA(DNACodon).equals("GTA"))
		{
			return "V";
		}
		if (DNACodon.equals("GTG") || translateDNAToRNA(DNACodon).equals("GTG"))
		{
			return "V";
		}
		
		// TCT, TCC, TCA, TCG = S: Ser
		if (DNACodon.equals("TCT") || translateDNAToRNA(DNACodon).equals("TCT"))
		{
			return "S";
		}
		if (DNACodon.equals("TCC") || translateDNAToRNA(DNACodon).equals("TCC"))
		{
			return "S";
		}
		if (DNACodon.equals("TCA") || translateDNAToRNA(DNACodon).equals("TCA"))
		{
			return "S";
		}
		if (DNACodon.equals("TCG") || translateDNAToRNA(DNACodon).equals("TCG"))
		{
			return "S";
		}
		
		// CCT, CCC, CCA, CCG = P: Pro
		if (DNACodon.equals("CCT") || translateDNAToRNA(DNACodon).equals("CCT"))
		{
			return "P";
		}
		if (DNACodon.equals("CCC") || translateDNAToRNA(DNACodon).equals("CCC"))
		{
			return "P";
		}
		if (DNACodon.equals("CCA") || translateDNAToRNA(DNACodon).equals("CCA"))
		{
			return "P";
		}
		if (DNACodon.equals("CCG") || translateDNAToRNA(DNACodon).equals("CCG"))
		{
			return "P";
		}
		
		// ACT, ACC, ACA, ACG = T: Thr
		if (DNACodon.equals("ACT") || translateDNAToRNA(DNACodon).equals("ACT"))
		{
			return "T";
		}
		if (DNACodon.equals("ACC") || translateDNAToRNA(DNACodon).equals("ACC"))
		{
			return "T";
		}
		if (DNACodon.equals("ACA") || translateDNAToRNA(DNACodon).equals("ACA"))
		{
			return "T";
		}
		if (DNACodon.equals("ACG") || translateDNAToRNA(DNACodon).equals("ACG"))
		{
			return "T";
		}
		
		// GCT, GCC, GCA, GCG = A: Ala
		if (DNACodon.equals("GCT") || translateDNAToRNA(DNACodon).equals("GCT"))
		{
			return "A";
		}
		if (DNACodon.equals("GCC") || translateDNAToRNA(DNACodon).equals("GCC"))
		{
			return "A";
		}
		if (DNACodon.equals("GCA") || translateDNAToRNA(DNACodon).equals("GCA"))
		{
			return "A";
		}
		if (DNACodon.equals("GCG") || translateDNAToRNA(DNACodon).equals("GCG"))
		{
			return "A";
		}
		
		// TAT, TAC = Y: Tyr
		if (DNACodon.equals("TAT") || translateDNAToRNA(DNACodon).equals("TAT"))
		{
			return "Y";
		}
		if (DNACodon.equals("TAC") || translateDNAToRNA(DNACodon).equals("TAC"))
		{
			return "Y";
		}
		
		// TAA, TAG = * Stop
		if (DNACodon.equals("TAA") || translateDNAToRNA(DNACodon).equals("TAA"))
		{
			return "*";
		}
		if (DNACodon.equals("TAG") || translateDNAToRNA(DNACodon).equals("TAG"))
		{
			return "*";
		}
		
		// CAT, CAC = H: His
		if (DNACodon.equals("CAT") || translateDNAToRNA(DNACodon).equals("CAT"))
		{
			return "H";
		}
		if (DNACodon.equals("CAC") || translateDNAToRNA(DNACodon).equals("CAC"))
		{
			return "H";
		}
		
		// CAA, CAG = Q: Gln
		if (DNACodon.equals("CAA") || translateDNAToRNA(DNACodon).equals("CAA"))
		{
			return "Q";
		}
		if (DNACodon.equals("CAG") || translateDNAToRNA(DNACodon).equals("CAG"))
		{
			return "Q";
		}
		
		// AAT, AAC = N: Asn
		if (DNACodon.equals("AAT") || translateDNAToRNA(DNACodon).equals("AAT"))
		{
			return "N";
		}
		if (DNACodon.equals("AAC") || translateDNAToRNA(DNACodon).equals("AAC"))
		{
			return "N";
		}
		
		// AAA, AAG = K: Lys
		if (DNACodon.equals("AAA") || translateDNAToRNA(DNACodon).equals("AAA"))
		{
			return "K";
		}
		if (DNACodon.equals("AAG") || translateDNAToRNA(DNACodon).equals("AAG"))
		{
			return "K";
		}
		
		// GAT, GAC = D: Asp
		if (DNACodon.equals("GAT") || translateDNAToRNA(DNACodon).equals("GAT"))
		{
			return "D";
		}
		if (DNACodon.equals("GAC") || translateDNAToRNA(DNACodon).equals("GAC"))
		{
			return "D";
		}
		
		// GAA, GAG = E: Glu
		if (DNACodon.equals("GAA") || translateDNAToRNA(DNACodon).equals("GAA"))
		{
			return "E";
		}
		if (DNACodon.equals("GAG") || translateDNAToRNA(DNACodon).equals("GAG"))
		{
			return "E";
		}
		
		// TGT, TGC = C: Cys
		if (DNACodon.equals("TGT") || translateDNAToRNA(DNACodon).equals("TGT"))
		{
			return "C";
		}
		if (DNACodon.equals("TGC") || translateDNAToRNA(DNACodon).equals("TGC"))
		{
			return "C";
		}
		
		// TGA = * Stop
		if (DNACodon.equals("TGA") || translateDNAToRNA(DNACodon).equals("TGA"))
		{
			return "*";
		}
		
		// TGG = W: Trp
		if (DNACodon.equals("TGG") || translateDNAToRNA(DNACodon).equals("TGG"))
		{
			return "W";
		}
		
		// CGT, CGC, CGA, CGG = R: Arg
		if (DNACodon.equals("CGT") || translateDNAToRNA(DNACodon).equals("CGT"))
		{
			return "R";
		}
		if (DNACodon.equals("CGC") || translateDNAToRNA(DNACodon).equals("CGC"))
		{
			return "R";
		}
		if (DNACodon.equals("CGA") || translateDNAToRNA(DNACodon).equals("CGA"))
		{
			return "R";
		}
		if (DNACodon.equals("CGG") || translateDNAToRNA(DNACodon).equals("CGG"))
		{
			return "R";
		}
		
		// AGT, AGC = S: Ser
		if (DNACodon.equals("AGT") || translateDNAToRNA(DNACodon).equals("AGT"))
		{
			return "S";
		}
		if (DNACodon.equals("AGC") || translateDNAToRNA(DNACodon).equals("AGC"))
		{
			return "S";
		}
		
		// AGA, AGG = R: Arg
		if (DNACodon.equals("AGA") || translateDNAToRNA(DNACodon).equals("AGA"))
		{
			return "R";
		}
		if (DNACodon.equals("AGG") || translateDNAToRNA(DNACodon).equals("AGG"))
		{
			return "R";
		}
		
		// GGT,GGC,GGA,GGG = G: Gly
		if (DNACodon.equals("GGT") || translateDNAToRNA(DNACodon).equals("GGT"))
		{
			return "G";
		}
		if (DNACodon.equals("GGC") || translateDNAToRNA(DNACodon).equals("GGC"))
		{
			return "G";
		}
		if (DNACodon.equals("GGA") || translateDNAToRNA(DNACodon).equals("GGA"))
		{
			return "G";
		}
		if (DNACodon.equals("GGG") || translateDNAToRNA(DNACodon).equals("GGG"))
		{
			return "G";
		}
		
		// Probably a random assample of bases at the end of sequence
		return "X";
	}
	
	/**
	 * Count the number of sequences in a FASTA or FASTQ file
	 * 
	 * @param fileInput
	 *            File to be counted
	 * @return Number of sequences in file
	 * @throws IOException
	 *             Raised if some IO error occurred
	 */
	public static int countSequences(File fileInput) throws IOException
	{
		// The format is decided by the file extension alone: .fq or .fastq count as FASTQ, and
		// anything else is read as FASTA.
		if (SequenceUtils.getFileFormat(fileInput.getName()) == FORMAT_FASTQ)
		{
			return countSequencesFastq(fileInput);
		}
		
		return countSequencesFasta(fileInput);
	}
	
	/**
	 * Count the number of sequences in FASTA file
	 * 
	 * @param fileInput
	 *            File to be counted
	 * @return Number of sequences in file
	 * @throws IOException
	 *             Raised if some IO error occurred
	 */
	private static int countSequencesFasta(File fileInput) throws IOException
	{
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		int countSequences = 0;
		
		while (reader.readSequence() != null)
		{
			countSequences++;
		}
		
		reader.close();
		
		return countSequences;
	}
	
	/**
	 * Count the number of sequences in FASTQ file
	 * 
	 * @param fileInput
	 *            File to be counted
	 * @return Number of sequences in file
	 * @throws IOException
	 *             Raised if some IO error occurred
	 */
	private static int countSequencesFastq(File fileInput) throws IOException
	{
		FastqFileSequenceReader reader = new FastqFileSequenceReader(fileInput);
		int countSequences = 0;
		
		while (reader.readSequence() != null)
		{
			countSequences++;
		}
		
		reader.close();
		
		return countSequences;
	}
	
	/**
	 * Format a sequence putting each specified number of characters per line
	 * 
	 * @param sequence
	 *            Sequence to be formatted
	 * @param charsPerLine
	 *            Max number of characters per line
	 * @return
	 */
	public static String format(String sequence, int charsPerLine)
	{
		// No formatting for non-positive line lengths
		if (charsPerLine < 1)
		{
			// The sequence is returned unchanged, including any whitespace it contains.
			return sequence;
		}
		
		StringBuilder builder = new StringBuilder();
		int sequenceLength = sequence.length();
		int countSequenceChars = 0;
		
		for (int i = 0; i < sequenceLength; i++)
		{
			char c = sequence.charAt(i);
			
			// Check if character is not whitespace
			if (c != '\n' && c != '\r' && c != '\t' && c != ' ')
			{
				// Max reached, append a line break
				if (countSequenceChars != 0 && countSequenceChars % charsPerLine == 0)
				{
					// A break goes before every charsPerLine-th base. For example, 10 bases at 4
					// per line give lines of 4, 4 and 2.
					builder.append("\n");
				}
				
				builder.append(c);
				
				countSequenceChars++;
			}
		}
		
		return builder.toString().trim();
	}
	
	/**
	 * Format a FastA file putting each specified number of characters per line
	 * 
	 * @param fileInput
	 * @param fileOutput
	 * @param charsPerLine
	 * @throws IOException
	 */
	public static void format(File fileInput, File fileOutput, int charsPerLine) throws IOException
	{
		SequenceUtils.format(fileInput, fileOutput, charsPerLine, new NullProgressMonitor());
	}
	
	/**
	 * Format a FastA file putting each specified number of characters per line
	 * 
	 * @param fileInput
	 * @param fileOutput
	 * @param charsPerLine
	 * @throws IOException
	 */
	public static void format(File fileInput, File fileOutput, int charsPerLine, IProgressMonitor monitor) throws IOException
	{
		// Create reader
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		FastaSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		try
		{
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				writer.append(sequence.getName());
				writer.append("\n");
				writer.append(SequenceUtils.format(sequence.getSequence(), charsPerLine));
				writer.append("\n");
				
				monitor.worked(1);
			}
		}
		finally
		{
			// Close streams
			writer.close();
			reader.close();
		}
	}
	
	/**
	 * Translate a sequence transcript to a protein
	 * 
	 * @param DNASequence
	 * @return
	 */
	public static List<String> translateTranscriptToProtein(String DNASequence, Frame frame, int minimumLength)
	{
		List<String> listTranslatedORFs = new ArrayList<String>();
		
		List<ORF> listORFs = findORFs(DNASequence, frame, minimumLength);
		if (listORFs.size() > 0)
		{
			for (ORF orf : listORFs)
			{
				// Translate ORF to protein
				String translatedAASequence = frame.isForward ? translateDNASequenceToAminoacid(orf.getSequence())
						: translateDNASequenceToAminoacid(reverseComplement(orf.getSequence()));
				// The ORF already begins at its start codon, so it is translated in frame 1; reverse
				// ORFs are first returned to their own orientation.
				listTranslatedORFs.add(translatedAASequence);
			}
		}
		
		return listTranslatedORFs;
	}
	
	/**
	 * Translate a transcript to a protein
	 * 
	 * @param fileInput
	 * @param fileOutput
	 * @param frame
	 * @param minimumLength
	 * @param monitor
	 * @throws IOException
	 */
	public static void translateTranscriptToProtein(File fileInput, File fileOutput, Frame[] frame, int minimumLength, IProgressMonitor monitor)
			throws IOException
	{
		// Create reader
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		FastaSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		try
		{
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				// Translate DNA ORF sequences to aminoacids
				int counterORF = 1;
				
				// Iterate over each frame
				for (Frame f : frame)
				{
					// Find all valid ORFs for current frame
					List<ORF> listORFs = findORFs(sequence.getSequence(), f, minimumLength);
					if (listORFs.size() > 0)
					{
						for (ORF orf : listORFs)
						{
							// Translate ORF sequence to aminoacids (using
							// standard
							// notation)
							String translatedAASequence = null;
							
							if (f.isForward)
							{
								// Forward ORFs already begin at their start codon, so they are
								// translated in frame 1.
								translatedAASequence = translateDNASequenceToAminoacid(orf.getSequence(), Frame.FRAME_1_PLUS);
							}
							else
							{
								// Reverse ORFs are stored in forward-strand orientation, so they
								// are reverse complemented before translating from their start
								// codon.
								translatedAASequence = SequenceUtils.translateDNASequenceToAminoacid(SequenceUtils.reverseComplement(orf.getSequence()),
										Frame.FRAME_1_PLUS);
							}
							// Save in FastA format
							writer.append(sequence.getName() + "_ORF_" + counterORF++);
							writer.append("\n");
							writer.append(translatedAASequence);
							writer.append("\n");
						}
					}
				}
				
				monitor.worked(1);
			}
		}
		finally
		{
			// Close streams
			writer.close();
			reader.close();
		}
	}
	
	/**
	 * Search sequences by terms
	 * 
	 * @param fileInput
	 * @param fileOutput
	 * @param listNames
	 * @param exactMatch
	 * @param caseSensitive
	 * @param regularExpression
	 * @param monitor
	 * @return
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static int searchSequencesByName(File fileInput, File fileOutput, List<String> listNames, boolean exactMatch, boolean caseSensitive, boolean regularExpression,
			IProgressMonitor monitor) throws IOException, InterruptedException
	{
		return searchSequencesByName(fileInput, fileOutput, listNames.toArray(new String[listNames.size()]), exactMatch, caseSensitive, regularExpression, monitor);
	}
	
	/**
	 * Search sequences by terms
	 * 
	 * @param arrayFileInput
	 * @param folderOutput
	 * @param listNames
	 * @param exactMatch
	 * @param caseSensitive
	 * @param regularExpression
	 * @param monitor
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void searchSequencesByName(File[] arrayFileInput, File folderOutput, String[] listNames, boolean exactMatch, boolean caseSensitive,
			boolean regularExpression, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		int sequenceCount = arrayFileInput.length;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Search sequences by terms", IProgressMonitor.UNKNOWN);
		}
		else
		{
			// Progress here counts files, not sequences.
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Search sequences by terms", totalSteps);
		}
		
		int filesParsed = 0;
		File outputFile;
		
		// Iterate over all files
		for (File f : arrayFileInput)
		{
			monitor.subTask(f.getName());
			
			outputFile = new File(folderOutput, f.getName());
			
			// Check if there is any file with the same name
			if (outputFile.exists())
			{
				String basename = FilenameUtils.getBasename(f.getName());
				String extension = FilenameUtils.getExtension(f.getName());
				
				// This fallback name is used when a file with the input's name already exists in
				// the output folder.
				outputFile = new File(folderOutput + "/" + basename + "_search" + extension);
			}
			
			// The per-file search runs without a monitor, so only file-level progress is shown.
			searchSequencesByName(f, outputFile, listNames, exactMatch, caseSensitive, regularExpression, new NullProgressMonitor());
			
			filesParsed++;
			
			if (filesParsed % stepSize == 0)
			{
				monitor.worked(1);
			}
		}
		
		monitor.done();
	}
	
	/**
	 * Search FASTQ sequences by terms
	 * 
	 * @param arrayFileInput
	 * @param folderOutput
	 * @param listNames
	 * @param exactMatch
	 * @param caseSensitive
	 * @param regularExpression
	 * @param monitor
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void searchSequencesByNameFastq(File[] arrayFileInput, File folderOutput, String[] listNames, boolean exactMatch, boolean caseSensitive,
			boolean regularExpression, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		int sequenceCount = arrayFileInput.length;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Search sequences by terms", IProgressMonitor.UNKNOWN);
		}
		else
		{
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Search sequences by terms", totalSteps);
		}
		
		int filesParsed = 0;
		File outputFile;
		
		// Iterate over all files
		for (File f : arrayFileInput)
		{
			monitor.subTask(f.getName());
			
			outputFile = new File(folderOutput, f.getName());
			
			// Check if there is any file with the same name
			if (outputFile.exists())
			{
				String basename = FilenameUtils.getBasename(f.getName());
				String extension = FilenameUtils.getExtension(f.getName());
				
				outputFile = new File(folderOutput + "/" + basename + "_search" + extension);
			}
			
			searchSequencesByNameFastq(f, outputFile, listNames, exactMatch, caseSensitive, regularExpression, new NullProgressMonitor());
			
			filesParsed++;
			
			if (filesParsed % stepSize == 0)
			{
				monitor.worked(1);
			}
		}
		
		monitor.done();
	}
	
	/**
	 * Search sequences by terms
	 * 
	 * @param fileInput
	 * @param fileOutput
	 * @param listNames
	 * @param exactMatch
	 * @param caseSensitive
	 * @param regularExpression
	 * @param monitor
	 * @return
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static int searchSequencesByName(File fileInput, File fileOutput, String[] listNames, boolean exactMatch, boolean caseSensitive,
			boolean regularExpression, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Search sequences by terms", IProgressMonitor.UNKNOWN);
		}
		else
		{
			sequenceCount = countSequences(fileInput);
			monitor.subTask("Fetching sequence count. Please wait...");
			
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Search sequences by terms", totalSteps);
		}
		
		// Create reader
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		FastaSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		int sequencesMatched = 0;
		
		try
		{
			int sequencesParsed = 0;
			String sequenceName;
			
			// Patterns are compiled once per file, in the same order as listNames.
			List<Pattern> listPatterns = termsToPattern(listNames, exactMatch, caseSensitive, regularExpression);
			
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				sequenceName = sequence.getName();
				boolean matches = false;
				
				// Try all terms
				for (int i = 0; i < listPatterns.size() && matches == false; i++)
				{
					Matcher matcher = listPatterns.get(i).matcher(sequenceName);
					if (matcher.matches())
					{
						matches = true;
					}
				}
				
				// Sequence matched, must be saved
				if (matches)
				{
					// Matched sequences are copied whole. Unmatched ones are left out of the
					// output.
					sequence.appendToFile(writer);
					sequencesMatched++;
				}
				
				sequencesParsed++;
				
				if (sequencesParsed % stepSize == 0)
				{
					monitor.worked(1);
				}
				
				// Check if task has been cancelled
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
			}
		}
		finally
		{
			// Close streams
			writer.close();
			reader.close();
			
			monitor.done();
		}
		
		return sequencesMatched;
	}
	
	/**
	 * Search sequences by terms in FASTQ file
	 * 
	 * @param fileInput
	 * @param fileOutput
	 * @param listNames
	 * @param exactMatch
	 * @param caseSensitive
	 * @param regularExpression
	 * @param monitor
	 * @return
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static int searchSequencesByNameFastq(File fileInput, File fileOutput, String[] listNames, boolean exactMatch, boolean caseSensitive,
			boolean regularExpression, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Search sequences by terms", IProgressMonitor.UNKNOWN);
		}
		else
		{
			sequenceCount = countSequences(fileInput);
			monitor.subTask("Fetching sequence count. Please wait...");
			
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Search sequences by terms", totalSteps);
		}
		
		// Create reader
		FastqFileSequenceReader reader = new FastqFileSequenceReader(fileInput);
		FastqSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		int sequencesMatched = 0;
		
		try
		{
			int sequencesParsed = 0;
			String sequenceName;
			
			List<Pattern> listPatterns = termsToPattern(listNames, exactMatch, caseSensitive, regularExpression);
			
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				sequenceName = sequence.getName();
				boolean matches = false;
				
				// Try all terms
				for (int i = 0; i < listPatterns.size() && matches == false; i++)
				{
					Matcher matcher = listPatterns.get(i).matcher(sequenceName);
					if (matcher.matches())
					{
						matches = true;
					}
				}
				
				// Sequence matched, must be saved
				if (matches)
				{
					sequence.appendToFile(writer);
					sequencesMatched++;
				}
				
				sequencesParsed++;
				
				if (sequencesParsed % stepSize == 0)
				{
					monitor.worked(1);
				}
				
				// Check if task has been cancelled
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
			}
		}
		finally
		{
			// Close streams
			writer.close();
			reader.close();
			
			monitor.done();
		}
		
		return sequencesMatched;
	}
	
	/**
	 * Replace sequence names matching terms by another name
	 * 
	 * @param fileInput
	 * @param fileOutput
	 * @param listSearch
	 * @param listReplace
	 * @param exactMatch
	 * @param caseSensitive
	 * @param regularExpression
	 * @param monitor
	 * @return
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static int replaceSequenceNamesByTerms(File fileInput, File fileOutput, List<String> listSearch, List<String> listReplace, boolean exactMatch,
			boolean caseSensitive, boolean regularExpression, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		return replaceSequenceNamesByTerms(fileInput, fileOutput, listSearch.toArray(new String[listSearch.size()]),
				listReplace.toArray(new String[listReplace.size()]), exactMatch, caseSensitive, regularExpression, monitor);
	}
	
	/**
	 * Replace sequence names matching terms by another name
	 * 
	 * @param fileInput
	 * @param fileOutput
	 * @param listSearch
	 * @param listReplace
	 * @param exactMatch
	 * @param caseSensitive
	 * @param regularExpression
	 * @param monitor
	 * @return
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static int replaceSequenceNamesByTermsFastq(File fileInput, File fileOutput, List<String> listSearch, List<String> listReplace, boolean exactMatch,
			boolean caseSensitive, boolean regularExpression, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		return replaceSequenceNamesByTermsFastq(fileInput, fileOutput, listSearch.toArray(new String[listSearch.size()]),
				listReplace.toArray(new String[listReplace.size()]), exactMatch, caseSensitive, regularExpression, monitor);
	}
	
	/**
	 * Replace sequence names matching terms by another name for a set of files
	 * 
	 * @param fileInput
	 * @param fileOutput
	 * @param listSearch
	 * @param listReplace
	 * @param exactMatch
	 * @param caseSensitive
	 * @param regularExpression
	 * @param monitor
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void replaceSequenceNamesByTerms(File[] fileInput, File fileOutput, String[] listSearch, String[] listReplace, boolean exactMatch,
			boolean caseSensitive, boolean regularExpression, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		int sequenceCount = fileInput.length;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Replace sequences by terms", IProgressMonitor.UNKNOWN);
		}
		else
		{
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Search sequences by terms", totalSteps);
		}
		
		int filesParsed = 0;
		
		// Iterate over all files
		for (File f : fileInput)
		{
			monitor.subTask(f.getName());
			
			// The first file writes fileOutput directly; later files are appended to it.
			writeOrAppend(fileOutput, filesParsed == 0, false, target -> replaceSequenceNamesByTerms(f, target, listSearch, listReplace, exactMatch, caseSensitive, regularExpression, new NullProgressMonitor()));
			
			filesParsed++;
			
			if (filesParsed % stepSize == 0)
			{
				monitor.worked(1);
			}
		}
		
		monitor.done();
	}
	
	/**
	 * Replace sequence names matching terms by another name for a set of FASTQ
	 * files
	 * 
	 * @param fileInput
	 * @param fileOutput
	 * @param listSearch
	 * @param listReplace
	 * @param exactMatch
	 * @param caseSensitive
	 * @param regularExpression
	 * @param monitor
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void replaceSequenceNamesByTermsFastq(File[] fileInput, File fileOutput, String[] listSearch, String[] listReplace, boolean exactMatch,
			boolean caseSensitive, boolean regularExpression, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		int sequenceCount = fileInput.length;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Replace sequences by terms", IProgressMonitor.UNKNOWN);
		}
		else
		{
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Search sequences by terms", totalSteps);
		}
		
		int filesParsed = 0;
		
		// Iterate over all files
		for (File f : fileInput)
		{
			monitor.subTask(f.getName());
			
			// The first file writes fileOutput directly; later files are appended to it.
			writeOrAppend(fileOutput, filesParsed == 0, false, target -> replaceSequenceNamesByTermsFastq(f, target, listSearch, listReplace, exactMatch, caseSensitive, regularExpression, new NullProgressMonitor()));
			
			filesParsed++;
			
			if (filesParsed % stepSize == 0)
			{
				monitor.worked(1);
			}
		}
		
		monitor.done();
	}
	
	/**
	 * Replace sequence names matching terms by another name
	 * 
	 * @param fileInput
	 * @param fileOutput
	 * @param listSearch
	 * @param listReplace
	 * @param exactMatch
	 * @param caseSensitive
	 * @param regularExpression
	 * @param monitor
	 * @return
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static int replaceSequenceNamesByTerms(File fileInput, File fileOutput, String[] listSearch, String[] listReplace, boolean exactMatch,
			boolean caseSensitive, boolean regularExpression, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Replace sequences by terms", IProgressMonitor.UNKNOWN);
		}
		else
		{
			sequenceCount = countSequences(fileInput);
			monitor.subTask("Fetching sequence count. Please wait...");
			
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Search sequences by terms", totalSteps);
		}
		
		// Create reader
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		FastaSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		int sequencesMatched = 0;
		
		try
		{
			int sequencesParsed = 0;
			String sequenceName;
			
			List<Pattern> listPatterns = termsToPattern(listSearch, exactMatch, caseSensitive, regularExpression);
			
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				sequenceName = sequence.getName();
				int matchingIndex = -1;
				
				// Try all terms
				for (int i = 0; i < listPatterns.size() && matchingIndex == -1; i++)
				{
					Matcher matcher = listPatterns.get(i).matcher(sequenceName);
					if (matcher.matches())
					{
						matchingIndex = i;
					}
				}
				
				// Sequence matched, must be saved
				if (matchingIndex != -1)
				{
					// With no replacement terms the matched text is removed. With one, that text
					// replaces every term. Otherwise replacements pair with search terms by index,
					// so listReplace needs at least as many entries as listSearch.
					if (listReplace.length == 0)
					{
						// Remove the matched term
						writer.append(sequence.getName().replaceAll(TermMatcher.escapeTermForReplace(listSearch[matchingIndex], exactMatch, caseSensitive, regularExpression), ""));
					}
					else if (listReplace.length == 1)
					{
						// Use an unique term to replace
						writer.append(sequence.getName().replaceAll(
								TermMatcher.escapeTermForReplace(listSearch[matchingIndex], exactMatch, caseSensitive, regularExpression), listReplace[0]));
					}
					else
					{
						// Replace with the same index
						writer.append(sequence.getName().replaceAll(
								TermMatcher.escapeTermForReplace(listSearch[matchingIndex], exactMatch, caseSensitive, regularExpression),
								listReplace[matchingIndex]));
					}
					writer.append("\n");
					sequencesMatched++;
				}
				else
				{
					// Write sequence name unchanged
					writer.append(sequenceName);
					writer.append("\n");
				}
				
				writer.append(sequence.getSequence());
				writer.append("\n");
				
				sequencesParsed++;
				
				if (sequencesParsed % stepSize == 0)
				{
					monitor.worked(1);
				}
				
				// Check if task has been cancelled
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
			}
		}
		finally
		{
			// Close streams
			writer.close();
			reader.close();
			
			monitor.done();
		}
		
		return sequencesMatched;
	}
	
	/**
	 * Replace sequence names matching terms by another name in FASTQ format
	 * 
	 * @param fileInput
	 * @param fileOutput
	 * @param listSearch
	 * @param listReplace
	 * @param exactMatch
	 * @param caseSensitive
	 * @param regularExpression
	 * @param monitor
	 * @return
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static int replaceSequenceNamesByTermsFastq(File fileInput, File fileOutput, String[] listSearch, String[] listReplace, boolean exactMatch,
			boolean caseSensitive, boolean regularExpression, IProgressMonitor monitor) throws IOException, InterruptedException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Replace sequences by terms", IProgressMonitor.UNKNOWN);
		}
		else
		{
			sequenceCount = countSequences(fileInput);
			monitor.subTask("Fetching sequence count. Please wait...");
			
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Search sequences by terms", totalSteps);
		}
		
		// Create reader
		FastqFileSequenceReader reader = new FastqFileSequenceReader(fileInput);
		FastqSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		int sequencesMatched = 0;
		
		try
		{
			int sequencesParsed = 0;
			String sequenceName;
			
			List<Pattern> listPatterns = termsToPattern(listSearch, exactMatch, caseSensitive, regularExpression);
			
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				sequenceName = sequence.getName();
				int matchingIndex = -1;
				
				// Try all terms
				for (int i = 0; i < listPatterns.size() && matchingIndex == -1; i++)
				{
					Matcher matcher = listPatterns.get(i).matcher(sequenceName);
					if (matcher.matches())
					{
						matchingIndex = i;
					}
				}
				
				// Sequence matched, must be saved
				if (matchingIndex != -1)
				{
					if (listReplace.length == 0)
					{
						// Remove the matched term
						writer.append(sequence.getName().replaceAll(TermMatcher.escapeTermForReplace(listSearch[matchingIndex], exactMatch, caseSensitive, regularExpression), ""));
					}
					else if (listReplace.length == 1)
					{
						// Use an unique term to replace
						writer.append(sequence.getName().replaceAll(
								TermMatcher.escapeTermForReplace(listSearch[matchingIndex], exactMatch, caseSensitive, regularExpression), listReplace[0]));
					}
					else
					{
						// Replace with the same index
						writer.append(sequence.getName().replaceAll(
								TermMatcher.escapeTermForReplace(listSearch[matchingIndex], exactMatch, caseSensitive, regularExpression),
								listReplace[matchingIndex]));
					}
					writer.append("\n");
					sequencesMatched++;
				}
				else
				{
					// Write sequence name unchanged
					writer.append(sequenceName);
					writer.append("\n");
				}
				
				// The rest of the FASTQ record is copied unchanged after the possibly renamed
				// header.
				writer.append(sequence.getSequence());
				writer.append("\n");
				writer.append(sequence.getSeparator());
				writer.append("\n");
				writer.append(sequence.getQuality());
				writer.append("\n");
				
				sequencesParsed++;
				
				if (sequencesParsed % stepSize == 0)
				{
					monitor.worked(1);
				}
				
				// Check if task has been cancelled
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
			}
		}
		finally
		{
			// Close streams
			writer.close();
			reader.close();
			
			monitor.done();
		}
		
		return sequencesMatched;
	}
	
	/**
	 * Convert terms into patterns
	 * 
	 * @param listTerms
	 * @param exact
	 * @param caseSensitive
	 * @param regexp
	 * @return
	 */
	private static List<Pattern> termsToPattern(String[] listTerms, boolean exact, boolean caseSensitive, boolean regexp)
	{
		List<Pattern> listPatterns = new ArrayList<Pattern>();
		Pattern p;
		
		// Read all terms
		for (String term : listTerms)
		{
			// Escape term into regex
			p = Pattern.compile(TermMatcher.escapeTerm(term, exact, caseSensitive, regexp));
			listPatterns.add(p);
		}
		
		return listPatterns;
	}
	
	/**
	 * Sort the sequences of a set of files in alphabetical order. Sequence
	 * names are not changed, and each sequence is always returned with its
	 * name.
	 * 
	 * @param arrayFilesInput
	 *            Input files
	 * @param folderOutput
	 *            Output folder
	 * @throws InterruptedException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public static void sort(File[] arrayFilesInput, File folderOutput) throws InterruptedException, NoSuchAlgorithmException, IOException
	{
		SequenceUtils.sort(arrayFilesInput, folderOutput, new NullProgressMonitor());
	}
	
	/**
	 * Sort the sequences of a set of files in alphabetical order. Sequence
	 * names are not changed, and each sequence is always returned with its
	 * name.
	 * 
	 * @param arrayFilesInput
	 *            Input files
	 * @param folderOutput
	 *            Output folder
	 * @throws InterruptedException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public static void sort(File[] arrayFilesInput, File folderOutput, IProgressMonitor monitor) throws InterruptedException, NoSuchAlgorithmException,
			IOException
	{
		int sequenceCount = arrayFilesInput.length;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Sort sequences", IProgressMonitor.UNKNOWN);
		}
		else
		{
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Sort sequences", totalSteps);
		}
		
		// mkdir creates only the last level, so the parent of folderOutput is expected to exist.
		if (folderOutput.exists() == false)
		{
			folderOutput.mkdir();
		}
		
		int filesDone = 0;
		
		// Run all files
		for (File f : arrayFilesInput)
		{
			monitor.subTask(f.getName());
			
			String basename = FilenameUtils.getBasename(f.getName());
			String extension = FilenameUtils.getExtension(f.getName());
			File outputFile = new File(folderOutput, f.getName());
			
			// Check if there is any file with the same name
			if (outputFile.exists())
			{
				// This fallback name is used when a file with the input's name already exists in
				// the output folder.
				outputFile = new File(folderOutput + "/" + basename + "_sort" + extension);
			}
			
			SequenceUtils.sort(f, outputFile);
			
			filesDone++;
			
			if (filesDone % stepSize == 0)
			{
				monitor.worked(1);
			}
			
			// Check if task has been cancelled
			if (monitor.isCanceled())
			{
				throw new InterruptedException();
			}
		}
		
		monitor.done();
	}
	
	/**
	 * Sort the sequences of a set of FASTQ files in alphabetical order.
	 * Sequence names are not changed, and each sequence is always returned
	 * with its name.
	 * 
	 * @param arrayFilesInput
	 *            Input files
	 * @param folderOutput
	 *            Output folder
	 * @throws InterruptedException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public static void sortFastq(File[] arrayFilesInput, File folderOutput, IProgressMonitor monitor) throws InterruptedException, NoSuchAlgorithmException,
			IOException
	{
		int sequenceCount = arrayFilesInput.length;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Sort sequences", IProgressMonitor.UNKNOWN);
		}
		else
		{
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Sort sequences", totalSteps);
		}
		
		if (folderOutput.exists() == false)
		{
			folderOutput.mkdir();
		}
		
		int filesDone = 0;
		
		// Run all files
		for (File f : arrayFilesInput)
		{
			monitor.subTask(f.getName());
			
			String basename = FilenameUtils.getBasename(f.getName());
			String extension = FilenameUtils.getExtension(f.getName());
			File outputFile = new File(folderOutput, f.getName());
			
			// Check if there is any file with the same name
			if (outputFile.exists())
			{
				outputFile = new File(folderOutput + "/" + basename + "_sort" + extension);
			}
			
			SequenceUtils.sortFastq(f, outputFile);
			
			filesDone++;
			
			if (filesDone % stepSize == 0)
			{
				monitor.worked(1);
			}
			
			// Check if task has been cancelled
			if (monitor.isCanceled())
			{
				throw new InterruptedException();
			}
		}
		
		monitor.done();
	}
	
	/**
	 * Sort a set of sequences in alphabetical order. Sequence names are not
	 * changed, and each sequence is always returned with its name.
	 * 
	 * @param fileInput
	 *            Input file
	 * @param fileOutput
	 *            Output sorted sequences
	 * @throws InterruptedException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public static void sort(File fileInput, File fileOutput) throws IOException, InterruptedException, NoSuchAlgorithmException
	{
		SequenceUtils.sort(fileInput, fileOutput, new NullProgressMonitor());
	}
	
	/**
	 * Sort a set of FASTQ sequences in alphabetical order. Sequence names are
	 * not changed, and each sequence is always returned with its name.
	 * 
	 * @param fileInput
	 *            Input file
	 * @param fileOutput
	 *            Output sorted sequences
	 * @throws InterruptedException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public static void sortFastq(File fileInput, File fileOutput) throws IOException, InterruptedException, NoSuchAlgorithmException
	{
		SequenceUtils.sortFastq(fileInput, fileOutput, new NullProgressMonitor());
	}
	
	/**
	 * Sort a set of sequences in alphabetical order. Sequence names are not
	 * changed, and each sequence is always returned with its name.
	 * 
	 * @param fileInput
	 *            Input file
	 * @param fileOutput
	 *            Output sorted sequences
	 * @throws InterruptedException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public static void sort(File fileInput, File fileOutput, IProgressMonitor monitor) throws IOException, InterruptedException, NoSuchAlgorithmException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Sort sequences", IProgressMonitor.UNKNOWN);
		}
		else
		{
			sequenceCount = countSequences(fileInput);
			monitor.subTask("Fetching sequence count. Please wait...");
			
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Sort sequences", totalSteps);
		}
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		// Create temp folder
		String tmpRoot = System.getProperty("java.io.tmpdir");
		// The nanoTime suffix gives each call its own temporary folder under the system temp
		// directory.
		String nanotime = Long.toString(System.nanoTime());
		File parentTempFile = new File(tmpRoot, "gpro_sort_" + nanotime);
		parentTempFile.mkdir();
		
		monitor.subTask("Splitting sequences...");
		
		// Split sequences into temporary folder
		Map<String, String> map = splitFile(fileInput, parentTempFile);
		
		try
		{
			monitor.subTask("Writing output file...");
			
			int sequencesParsed = 0;
			String hash;
			char hashFirstChar;
			File sequenceFile;
			
			// Sequence names are iterated in sorted order
			for (String key : map.keySet())
			{
				hash = map.get(key);
				// The temporary file sits in a sub-folder named after the first hex character of
				// its hash, matching the layout splitFile creates.
				hashFirstChar = hash.charAt(0);
				
				// Load sequence
				sequenceFile = new File(parentTempFile + "/" + hashFirstChar + "/" + hash);
				
				// Write it to output file
				appendSequenceToFile(sequenceFile, writer);
				
				sequencesParsed++;
				
				if (sequencesParsed % stepSize == 0)
				{
					monitor.worked(1);
				}
				
				// Check if task has been cancelled
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
			}
		}
		finally
		{
			// Close streams
			writer.close();
			
			monitor.done();
			
			// Delete master temp folder if any
			if (parentTempFile != null && parentTempFile.exists())
			{
				// Temporary files are removed even when the run is cancelled or fails while
				// writing.
				deleteTempFolderRecursive(parentTempFile);
			}
		}
	}
	
	/**
	 * Sort a set of FASTQ sequences in alphabetical order. Sequence names are
	 * not changed, and each sequence is always returned with its name.
	 * 
	 * @param fileInput
	 *            Input file
	 * @param fileOutput
	 *            Output sorted sequences
	 * @throws InterruptedException
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	public static void sortFastq(File fileInput, File fileOutput, IProgressMonitor monitor) throws IOException, InterruptedException, NoSuchAlgorithmException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Sort sequences", IProgressMonitor.UNKNOWN);
		}
		else
		{
			sequenceCount = countSequences(fileInput);
			monitor.subTask("Fetching sequence count. Please wait...");
			
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Sort sequences", totalSteps);
		}
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		// Create temp folder
		String tmpRoot = System.getProperty("java.io.tmpdir");
		String nanotime = Long.toString(System.nanoTime());
		File parentTempFile = new File(tmpRoot, "gpro_sort_" + nanotime);
		parentTempFile.mkdir();
		
		monitor.subTask("Splitting sequences...");
		
		// Split sequences into temporary folder
		Map<String, String> map = splitFileFastq(fileInput, parentTempFile);
		
		try
		{
			monitor.subTask("Writing output file...");
			
			int sequencesParsed = 0;
			String hash;
			char hashFirstChar;
			File sequenceFile;
			
			// Sequence names are iterated in sorted order
			for (String key : map.keySet())
			{
				hash = map.get(key);
				hashFirstChar = hash.charAt(0);
				
				// Load sequence
				sequenceFile = new File(parentTempFile + "/" + hashFirstChar + "/" + hash);
				
				// Write it to output file
				appendSequenceToFile(sequenceFile, writer);
				
				sequencesParsed++;
				
				if (sequencesParsed % stepSize == 0)
				{
					monitor.worked(1);
				}
				
				// Check if task has been cancelled
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
			}
		}
		finally
		{
			// Close streams
			writer.close();
			
			monitor.done();
			
			// Delete master temp folder if any
			if (parentTempFile != null && parentTempFile.exists())
			{
				deleteTempFolderRecursive(parentTempFile);
			}
		}
	}
	
	/**
	 * Sort a set of sequence files following the order given in a names file.
	 * Sequence names are not changed.
	 * 
	 * @param fileInput
	 *            Source files
	 * @param fileOutput
	 *            Destination file with sorted sequences
	 * @param fileNames
	 *            File which contains the sequence names (1 by line) in the
	 *            wanted order
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void sort(File[] fileInput, File fileOutput, File fileNames, IProgressMonitor monitor) throws NoSuchAlgorithmException, IOException,
			InterruptedException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Sort sequence files", IProgressMonitor.UNKNOWN);
		}
		else
		{
			// sequenceCount stays 1 here, so a real monitor gets a single-step task.
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Sort sequence files", totalSteps);
		}
		
		int filesParsed = 0;
		
		// Iterate over all files
		for (File f : fileInput)
		{
			monitor.subTask(f.getName());
			
			// The first file writes fileOutput directly; later files are appended to it.
			writeOrAppend(fileOutput, filesParsed == 0, false, target -> sort(f, target, fileNames, new NullProgressMonitor()));
			
			filesParsed++;
			
			if (filesParsed % stepSize == 0)
			{
				monitor.worked(1);
			}
		}
		
		monitor.done();
	}
	
	/**
	 * Sort a set of FASTQ sequence files following the order given in a names
	 * file. Sequence names are not changed.
	 * 
	 * @param fileInput
	 *            Source files
	 * @param fileOutput
	 *            Destination file with sorted sequences
	 * @param fileNames
	 *            File which contains the sequence names (1 by line) in the
	 *            wanted order
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void sortFastq(File[] fileInput, File fileOutput, File fileNames, IProgressMonitor monitor) throws NoSuchAlgorithmException, IOException,
			InterruptedException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Sort sequence files", IProgressMonitor.UNKNOWN);
		}
		else
		{
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Sort sequence files", totalSteps);
		}
		
		int filesParsed = 0;
		
		// Iterate over all files
		for (File f : fileInput)
		{
			monitor.subTask(f.getName());
			
			// The first file writes fileOutput directly; later files are appended to it.
			writeOrAppend(fileOutput, filesParsed == 0, false, target -> sortFastq(f, target, fileNames, new NullProgressMonitor()));
			
			filesParsed++;
			
			if (filesParsed % stepSize == 0)
			{
				monitor.worked(1);
			}
		}
		
		monitor.done();
	}
	
	/**
	 * Sort a sequence file following the order given in a names file.
	 * Sequence names are not changed.
	 * 
	 * @param fileInput
	 *            Source file
	 * @param fileOutput
	 *            Destination file with sorted sequences
	 * @param fileNames
	 *            File which contains the sequence names (1 by line) in the
	 *            wanted order
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void sort(File fileInput, File fileOutput, File fileNames, IProgressMonitor monitor) throws NoSuchAlgorithmException, IOException,
			InterruptedException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Sort sequences", IProgressMonitor.UNKNOWN);
		}
		else
		{
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Sort sequences", totalSteps);
		}
		
		// Create temp folder
		String tmpRoot = System.getProperty("java.io.tmpdir");
		String nanotime = Long.toString(System.nanoTime());
		File parentTempFile = new File(tmpRoot, "gpro_sort_" + nanotime);
		parentTempFile.mkdir();
		
		monitor.subTask("Splitting sequences...");
		
		// Split sequences into temporary folder
		Map<String, String> map = splitFile(fileInput, parentTempFile);
		monitor.subTask("Reading sequence file...");
		
		BufferedReader reader = new BufferedReader(new FileReader(fileNames));
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		try
		{
			String line = null;
			int namesFound = 0;
			String hash;
			char hashFirstChar;
			File sequenceFile;
			
			// Iterate over each name from file
			while ((line = reader.readLine()) != null)
			{
				// Blank lines are skipped before trimming.
				if (line.isEmpty() == false)
				{
					// Trim name to be find
					line = line.trim();
					
					// Remove character '>'
					if (line.charAt(0) == '>')
					{
						line = line.substring(1);
					}
					
					// If name was found
					if ((hash = map.get(line)) != null)
					{
						hashFirstChar = hash.charAt(0);
						
						// Load sequence
						sequenceFile = new File(parentTempFile + "/" + hashFirstChar + "/" + hash);
						
						// Write it to output file
						appendSequenceToFile(sequenceFile, writer);
						
						namesFound++;
						
						// Update progress
						if (namesFound % stepSize == 0)
						{
							monitor.worked(1);
						}
						// Check if task has been cancelled
						if (monitor.isCanceled())
						{
							throw new InterruptedException();
						}
					}
				}
			}
		}
		finally
		{
			// Close streams
			reader.close();
			writer.close();
			
			monitor.done();
			
			// Delete master temp folder
			deleteTempFolderRecursive(parentTempFile);
		}
	}
	
	/**
	 * Sort a FASTQ sequence file following the order given in a names file.
	 * Sequence names are not changed.
	 * 
	 * @param fileInput
	 *            Source file
	 * @param fileOutput
	 *            Destination file with sorted sequences
	 * @param fileNames
	 *            File which contains the sequence names (1 by line) in the
	 *            wanted order
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void sortFastq(File fileInput, File fileOutput, File fileNames, IProgressMonitor monitor) throws NoSuchAlgorithmException, IOException,
			InterruptedException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Sort sequences", IProgressMonitor.UNKNOWN);
		}
		else
		{
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Sort sequences", totalSteps);
		}
		
		// Create temp folder
		String tmpRoot = System.getProperty("java.io.tmpdir");
		String nanotime = Long.toString(System.nanoTime());
		File parentTempFile = new File(tmpRoot, "gpro_sort_" + nanotime);
		parentTempFile.mkdir();
		
		monitor.subTask("Splitting sequences...");
		
		// Split sequences into temporary folder
		Map<String, String> map = splitFileFastq(fileInput, parentTempFile);
		monitor.subTask("Reading sequence file...");
		
		BufferedReader reader = new BufferedReader(new FileReader(fileNames));
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		try
		{
			String line = null;
			int namesFound = 0;
			String hash;
			char hashFirstChar;
			File sequenceFile;
			
			// Iterate over each name from file
			while ((line = reader.readLine()) != null)
			{
				if (line.isEmpty() == false)
				{
					// Trim name to be find
					line = line.trim();
					
					// Remove character '>'
					if (line.charAt(0) == '>')
					{
						// Same lookup rule as the FASTA variant: the leading '>' is removed, and
						// names are compared exactly against keys that drop the header's first
						// character.
						line = line.substring(1);
					}
					
					// If name was found
					if ((hash = map.get(line)) != null)
					{
						hashFirstChar = hash.charAt(0);
						
						// Load sequence
						sequenceFile = new File(parentTempFile + "/" + hashFirstChar + "/" + hash);
						
						// Write it to output file
						appendSequenceToFile(sequenceFile, writer);
						
						namesFound++;
						
						// Update progress
						if (namesFound % stepSize == 0)
						{
							monitor.worked(1);
						}
						// Check if task has been cancelled
						if (monitor.isCanceled())
						{
							throw new InterruptedException();
						}
					}
				}
			}
		}
		finally
		{
			// Close streams
			reader.close();
			writer.close();
			
			monitor.done();
			
			// Delete master temp folder
			deleteTempFolderRecursive(parentTempFile);
		}
	}
	
	/**
	 * Find sequence motifs in a set of files using regular expressions
	 * 
	 * @param arrayFileInput
	 * @param fileOutput
	 * @param motif
	 * @param exact
	 * @param caseSensitive
	 * @param regexp
	 * @param exportMode
	 *            Argument which indicates what should be exported as result. Values must be equals to:
	 *            <ul>
	 *            <li>SequenceUtils.MOTIF_EXPORT_FULL_SEQUENCE</li>
	 *            <li>SequenceUtils.MOTIF_EXPORT_REPORT</li>
	 *            </ul>
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void findMotifs(File[] arrayFileInput, File fileOutput, String[] motif, boolean exact, boolean caseSensitive, boolean regexp, int exportMode)
			throws NoSuchAlgorithmException, IOException, InterruptedException
	{
		findMotifs(arrayFileInput, fileOutput, motif, exact, caseSensitive, regexp, exportMode, new NullProgressMonitor());
	}
	
	/**
	 * Find sequence motifs in a set of files using regular expressions
	 * 
	 * @param arrayFileInput
	 * @param fileOutput
	 * @param motif
	 * @param exact
	 * @param caseSensitive
	 * @param regexp
	 * @param exportMode
	 *            Argument which indicates what should be exported as result. Values must be equals to:
	 *            <ul>
	 *            <li>SequenceUtils.MOTIF_EXPORT_FULL_SEQUENCE</li>
	 *            <li>SequenceUtils.MOTIF_EXPORT_REPORT</li>
	 *            </ul>
	 * @param monitor
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void findMotifs(File[] arrayFileInput, File fileOutput, String[] motif, boolean exact, boolean caseSensitive, boolean regexp, int exportMode,
			IProgressMonitor monitor) throws NoSuchAlgorithmException, IOException, InterruptedException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Find motifs", IProgressMonitor.UNKNOWN);
		}
		else
		{
			// sequenceCount stays 1 here, so a real monitor gets a single-step task.
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Find motifs", totalSteps);
		}
		
		int filesParsed = 0;
		
		// Iterate over all files
		for (File f : arrayFileInput)
		{
			monitor.subTask(f.getName());
			
			// The first file writes fileOutput directly; later files are appended to it.
			writeOrAppend(fileOutput, filesParsed == 0, exportMode == MOTIF_EXPORT_REPORT, target -> SequenceUtils.findMotifs(f, target, motif, exact, caseSensitive, regexp, exportMode, new NullProgressMonitor()));
			
			filesParsed++;
			
			if (filesParsed % stepSize == 0)
			{
				monitor.worked(1);
			}
		}
		
		monitor.done();
	}
	
	/**
	 * Find sequence motifs in a set of FASTQ files using regular expressions
	 * 
	 * @param arrayFileInput
	 * @param fileOutput
	 * @param motif
	 * @param exact
	 * @param caseSensitive
	 * @param regexp
	 * @param exportMode
	 *            Argument which indicates what should be exported as result. Values must be equals to:
	 *            <ul>
	 *            <li>SequenceUtils.MOTIF_EXPORT_FULL_SEQUENCE</li>
	 *            <li>SequenceUtils.MOTIF_EXPORT_REPORT</li>
	 *            </ul>
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void findMotifsFastq(File[] arrayFileInput, File fileOutput, String[] motif, boolean exact, boolean caseSensitive, boolean regexp, int exportMode)
			throws NoSuchAlgorithmException, IOException, InterruptedException
	{
		findMotifsFastq(arrayFileInput, fileOutput, motif, exact, caseSensitive, regexp, exportMode, new NullProgressMonitor());
	}
	
	/**
	 * Find sequence motifs in a set of FASTQ files using regular expressions
	 * 
	 * @param arrayFileInput
	 * @param fileOutput
	 * @param motif
	 * @param exact
	 * @param caseSensitive
	 * @param regexp
	 * @param exportMode
	 *            Argument which indicates what should be exported as result. Values must be equals to:
	 *            <ul>
	 *            <li>SequenceUtils.MOTIF_EXPORT_FULL_SEQUENCE</li>
	 *            <li>SequenceUtils.MOTIF_EXPORT_REPORT</li>
	 *            </ul>
	 * @param monitor
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static void findMotifsFastq(File[] arrayFileInput, File fileOutput, String[] motif, boolean exact, boolean caseSensitive, boolean regexp, int exportMode,
			IProgressMonitor monitor) throws NoSuchAlgorithmException, IOException, InterruptedException
	{
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Find motifs", IProgressMonitor.UNKNOWN);
		}
		else
		{
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Find motifs", totalSteps);
		}
		
		int filesParsed = 0;
		
		// Iterate over all files
		for (File f : arrayFileInput)
		{
			monitor.subTask(f.getName());
			
			// The first file writes fileOutput directly; later files are appended to it.
			writeOrAppend(fileOutput, filesParsed == 0, exportMode == MOTIF_EXPORT_REPORT, target -> SequenceUtils.findMotifsFastq(f, target, motif, exact, caseSensitive, regexp, exportMode, new NullProgressMonitor()));
			
			filesParsed++;
			
			if (filesParsed % stepSize == 0)
			{
				monitor.worked(1);
			}
		}
		
		monitor.done();
	}
	
	/**
	 * Find sequence motifs in a file using regular expressions
	 * 
	 * @param fileInput
	 * @param fileOutput
	 * @param motif
	 * @param exact
	 * @param caseSensitive
	 * @param regexp
	 * @param exportMode
	 *            Argument which indicates what should be exported as result. Values must be equals to:
	 *            <ul>
	 *            <li>SequenceUtils.MOTIF_EXPORT_FULL_SEQUENCE</li>
	 *            <li>SequenceUtils.MOTIF_EXPORT_REPORT</li>
	 *            </ul>
	 * @return Number of sequences that matched
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static int findMotifs(File fileInput, File fileOutput, String[] motif, boolean exact, boolean caseSensitive, boolean regexp, int exportMode)
			throws IOException, InterruptedException
	{
		return findMotifs(fileInput, fileOutput, motif, exact, caseSensitive, regexp, exportMode, new NullProgressMonitor());
	}
	
	/**
	 * Find sequence motifs in a file using regular expressions
	 * 
	 * @param fileInput
	 * @param fileOutput
	 * @param motif
	 * @param exact
	 * @param caseSensitive
	 * @param regexp
	 * @param exportMode
	 *            Argument which indicates what should be exported as result. Values must be equals to:
	 *            <ul>
	 *            <li>SequenceUtils.MOTIF_EXPORT_FULL_SEQUENCE</li>
	 *            <li>SequenceUtils.MOTIF_EXPORT_REPORT</li>
	 *            </ul>
	 * @param monitor
	 * @return Number of sequences that matched
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static int findMotifs(File fileInput, File fileOutput, String[] motif, boolean exact, boolean caseSensitive, boolean regexp, int exportMode,
			IProgressMonitor monitor) throws IOException, InterruptedException
	{
		int counterSequencesMatching = 0;
		int counterSequencesRead = 0;
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		boolean sequenceMatches;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Find motifs", IProgressMonitor.UNKNOWN);
		}
		else
		{
			// sequenceCount stays 1 here, so a real monitor gets a single-step task.
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Find motifs", totalSteps);
		}
		
		// Create reader
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		FastaSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		try
		{
			List<Pattern> patternMotif = termsToPattern(motif, exact, caseSensitive, regexp);
			
			// In report mode a semicolon-separated header line is written once per output file.
			if (exportMode == MOTIF_EXPORT_REPORT)
			{
				writer.append("Sequence;Start;End;Motif");
				writer.append("\n");
			}
			
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				sequenceMatches = false;
				
				// Iterate over all motifs
				for (int i = 0; i < patternMotif.size() && sequenceMatches == false; i++)
				{
					Matcher matcher = patternMotif.get(i).matcher(sequence.getSequence());
					
					if (matcher.find())
					{
						// Set flag to save sequence
						sequenceMatches = true;
					}
				}
				
				// Sequence matches some motif
				if (sequenceMatches)
				{
					// Write report
					if (exportMode == MOTIF_EXPORT_REPORT)
					{
						for (Pattern p : patternMotif)
						{
							Matcher matcher = p.matcher(sequence.getSequence());
							int start, end, offset = 0;
							// find(offset) restarts the search at offset. Setting it to start+1
							// reports overlapping hits: "AA" in "AAAA" is found at 1, 2 and 3.
							// Start is 1-based and end is inclusive.
							while (matcher.find(offset))
							{
								start = matcher.start();
								end = matcher.end();
								
								// Update offset to search for another occurrence (without start in loop)
								offset = matcher.start() + 1;
								
								writer.append(sequence.getName() + ";" + String.valueOf(start + 1) + ";" + String.valueOf(end) + ";" + matcher.group());
								writer.append("\n");
							}
						}
					}
					else
					// Write whole sequence
					{
						sequence.appendToFile(writer);
					}
					
					counterSequencesMatching++;
				}
				
				// The counter is tested before it is incremented, so the first sequence always
				// ticks.
				if (counterSequencesRead % stepSize == 0)
				{
					monitor.worked(1);
				}
				
				// Check if task has been cancelled
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
				
				counterSequencesRead++;
			}
		}
		finally
		{
			// Close streams
			writer.close();
			reader.close();
			
			monitor.done();
		}
		
		return counterSequencesMatching;
	}
	
	/**
	 * Find sequence motifs in a FASTQ file using regular expressions
	 * 
	 * @param fileInput
	 * @param fileOutput
	 * @param motif
	 * @param exact
	 * @param caseSensitive
	 * @param regexp
	 * @param exportMode
	 *            Argument which indicates what should be exported as result. Values must be equals to:
	 *            <ul>
	 *            <li>SequenceUtils.MOTIF_EXPORT_FULL_SEQUENCE</li>
	 *            <li>SequenceUtils.MOTIF_EXPORT_REPORT</li>
	 *            </ul>
	 * @return Number of sequences that matched
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static int findMotifsFastq(File fileInput, File fileOutput, String[] motif, boolean exact, boolean caseSensitive, boolean regexp, int exportMode)
			throws IOException, InterruptedException
	{
		return findMotifsFastq(fileInput, fileOutput, motif, exact, caseSensitive, regexp, exportMode, new NullProgressMonitor());
	}
	
	/**
	 * Find sequence motifs in a FASTQ file using regular expressions
	 * 
	 * @param fileInput
	 * @param fileOutput
	 * @param motif
	 * @param exact
	 * @param caseSensitive
	 * @param regexp
	 * @param exportMode
	 *            Argument which indicates what should be exported as result. Values must be equals to:
	 *            <ul>
	 *            <li>SequenceUtils.MOTIF_EXPORT_FULL_SEQUENCE</li>
	 *            <li>SequenceUtils.MOTIF_EXPORT_REPORT</li>
	 *            </ul>
	 * @param monitor
	 * @return Number of sequences that matched
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public static int findMotifsFastq(File fileInput, File fileOutput, String[] motif, boolean exact, boolean caseSensitive, boolean regexp, int exportMode,
			IProgressMonitor monitor) throws IOException, InterruptedException
	{
		int counterSequencesMatching = 0;
		int counterSequencesRead = 0;
		int sequenceCount = 1;
		int stepSize = 1;
		int totalSteps = 100;
		
		boolean sequenceMatches;
		
		if (monitor instanceof NullProgressMonitor)
		{
			monitor.beginTask("Find motifs", IProgressMonitor.UNKNOWN);
		}
		else
		{
			if (sequenceCount >= totalSteps)
			{
				stepSize = sequenceCount / totalSteps;
			}
			else
			{
				totalSteps = sequenceCount;
				stepSize = 1;
			}
			
			monitor.beginTask("Find motifs", totalSteps);
		}
		
		// Create reader
		FastqFileSequenceReader reader = new FastqFileSequenceReader(fileInput);
		FastqSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		try
		{
			// Motif patterns are compiled once per file, in the order given.
			List<Pattern> patternMotif = termsToPattern(motif, exact, caseSensitive, regexp);
			
			if (exportMode == MOTIF_EXPORT_REPORT)
			{
				writer.append("Sequence;Start;End;Motif");
				writer.append("\n");
			}
			
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				sequenceMatches = false;
				
				// Iterate over all motifs
				for (int i = 0; i < patternMotif.size() && sequenceMatches == false; i++)
				{
					Matcher matcher = patternMotif.get(i).matcher(sequence.getSequence());
					
					if (matcher.find())
					{
						// Set flag to save sequence
						sequenceMatches = true;
					}
				}
				
				// Sequence matches some motif
				if (sequenceMatches)
				{
					// Write report
					if (exportMode == MOTIF_EXPORT_REPORT)
					{
						for (Pattern p : patternMotif)
						{
							Matcher matcher = p.matcher(sequence.getSequence());
							int start, end, offset = 0;
							// Overlapping hits are reported, as in the FASTA variant: the next
							// search starts one position after the previous start.
							while (matcher.find(offset))
							{
								start = matcher.start();
								end = matcher.end();
								
								// Update offset to search for another occurrence (without start in loop)
								offset = matcher.start() + 1;
								
								writer.append(sequence.getName() + ";" + String.valueOf(start + 1) + ";" + String.valueOf(end) + ";" + matcher.group());
								writer.append("\n");
							}
						}
					}
					else
					// Write whole sequence
					{
						sequence.appendToFile(writer);
					}
					
					counterSequencesMatching++;
				}
				
				if (counterSequencesRead % stepSize == 0)
				{
					monitor.worked(1);
				}
				
				// Check if task has been cancelled
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}
				
				counterSequencesRead++;
			}
		}
		finally
		{
			// Close streams
			writer.close();
			reader.close();
			
			monitor.done();
		}
		
		return counterSequencesMatching;
	}
	
	/**
	 * Split the sequences of a file into temporary files, used for sorting.
	 * Each sequence is saved in a file named after the MD5 hash of its name,
	 * inside a sub-folder named after the first character of the hash.
	 * Example:
	 * 
	 * <pre>
	 * (output folder)
	 * 	+
	 * 	---- 1
	 * 	---- 2
	 * 	---- a
	 * 	---- b
	 * </pre>
	 * 
	 * @param fileInput
	 *            Input sequence file
	 * @param fileOutput
	 *            Output folder. Should be unique for current file
	 * @return Map containing sequence name as key, represented with decoded (do
	 *         not use '>') sequence name and the value with MD5 hash as String
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	private static Map<String, String> splitFile(File fileInput, File fileOutput) throws NoSuchAlgorithmException, IOException
	{
		// Create map
		Map<String, String> map = new TreeMap<String, String>(new AlphanumComparator2());
		String hash;
		
		// Create MD5 digest
		MessageDigest digest = MessageDigest.getInstance("MD5");
		
		// Create reader
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		FastaSequence sequence;
		
		try
		{
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				// substring(1) drops the header's first character (the '>' marker), so keys match
				// the names read from a names file.
				String name = sequence.getName().substring(1);
				
				// Create MD5 digest from sequence code
				digest.update(name.getBytes(), 0, name.length());
				
				// Get digested string
				hash = new BigInteger(1, digest.digest()).toString(16);
				
				// Save name
				map.put(name, hash);
				
				// Save into file in disk
				char hashFirstChar = hash.charAt(0);
				File outputHashDir = new File(fileOutput + "/" + hashFirstChar);
				
				if (outputHashDir.exists() == false)
				{
					outputHashDir.mkdir();
				}
				
				File outputFile = new File(outputHashDir, hash);
				sequence.saveToFile(outputFile);
			}
			
			return map;
		}
		finally
		{
			// Close stream
			reader.close();
		}
	}
	
	/**
	 * Split the sequences of a FASTQ file into temporary files, used for
	 * sorting. Each sequence is saved in a file named after the MD5 hash of
	 * its name, inside a sub-folder named after the first character of the
	 * hash. Example:
	 * 
	 * <pre>
	 * (output folder)
	 * 	+
	 * 	---- 1
	 * 	---- 2
	 * 	---- a
	 * 	---- b
	 * </pre>
	 * 
	 * @param fileInput
	 *            Input sequence file
	 * @param fileOutput
	 *            Output folder. Should be unique for current file
	 * @return Map containing sequence name as key, without its first character,
	 *         and the value with MD5 hash as String
	 * @throws NoSuchAlgorithmException
	 * @throws IOException
	 */
	private static Map<String, String> splitFileFastq(File fileInput, File fileOutput) throws NoSuchAlgorithmException, IOException
	{
		// Create map
		Map<String, String> map = new TreeMap<String, String>(new AlphanumComparator2());
		String hash;
		
		// Create MD5 digest
		MessageDigest digest = MessageDigest.getInstance("MD5");
		
		// Create reader
		FastqFileSequenceReader reader = new FastqFileSequenceReader(fileInput);
		FastqSequence sequence;
		
		try
		{
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				// Same hashing and layout as splitFile: the first header character is dropped, and
				// one file per distinct name is stored under the first hash character.
				String name = sequence.getName().substring(1);
				
				// Create MD5 digest from sequence code
				digest.update(name.getBytes(), 0, name.length());
				
				// Get digested string
				hash = new BigInteger(1, digest.digest()).toString(16);
				
				// Save name
				map.put(name, hash);
				
				// Save into file in disk
				char hashFirstChar = hash.charAt(0);
				File outputHashDir = new File(fileOutput + "/" + hashFirstChar);
				
				if (outputHashDir.exists() == false)
				{
					outputHashDir.mkdir();
				}
				
				File outputFile = new File(outputHashDir, hash);
				sequence.saveToFile(outputFile);
			}
			
			return map;
		}
		finally
		{
			// Close stream
			reader.close();
		}
	}
	
	/**
	 * Recursively delete folder
	 * 
	 * @param parent
	 */
	private static void deleteTempFolderRecursive(File parent)
	{
		if (parent.isDirectory() == true)
		{
			// Children are deleted first, because File.delete removes a directory only when it is
			// empty.
			for (File f : parent.listFiles())
			{
				deleteTempFolderRecursive(f);
			}
		}
		
		parent.delete();
	}
	
	/**
	 * Append the lines of a file to a writer
	 * 
	 * @param inputFile
	 * @param writer
	 * @throws IOException
	 */
	private static void appendSequenceToFile(File inputFile, BufferedWriter writer) throws IOException
	{
		BufferedReader inputReader = new BufferedReader(new FileReader(inputFile));
		
		try
		{
			String line;
			// Lines are copied with "\n" endings whatever line endings the temporary file used.
			while ((line = inputReader.readLine()) != null)
			{
				writer.append(line);
				writer.append("\n");
			}
		}
		finally
		{
			// Close stream
			inputReader.close();
		}
	}
	
	/**
	 * Append the lines of a file to the end of another file
	 * 
	 * @param source
	 * @param target
	 * @param skipFirstLine
	 *            Leaves out the first line of source, such as a report header already in target
	 * @throws IOException
	 */
	private static void appendFileTo(File source, File target, boolean skipFirstLine) throws IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader(source));
		BufferedWriter writer = new BufferedWriter(new FileWriter(target, true));
		
		try
		{
			if (skipFirstLine)
			{
				reader.readLine();
			}
			
			String line;
			while ((line = reader.readLine()) != null)
			{
				writer.append(line);
				writer.append("\n");
			}
		}
		finally
		{
			reader.close();
			writer.close();
		}
	}
	
	/**
	 * Step of a several-file operation that writes the result of one input file
	 */
	private interface OutputStep<E extends Exception>
	{
		void writeTo(File target) throws IOException, InterruptedException, E;
	}
	
	/**
	 * Runs the step of one input file of a several-file operation: the first file writes the
	 * output directly; a later one writes a temporary file that is then appended to the output
	 * 
	 * @param skipFirstLine
	 *            Leaves out the first line of a later file, such as a report header
	 */
	private static <E extends Exception> void writeOrAppend(File fileOutput, boolean first, boolean skipFirstLine, OutputStep<E> step)
			throws IOException, InterruptedException, E
	{
		if (first)
		{
			step.writeTo(fileOutput);
			return;
		}
		
		File target = File.createTempFile("gpro_", null);
		try
		{
			step.writeTo(target);
			appendFileTo(target, fileOutput, skipFirstLine);
		}
		finally
		{
			target.delete();
		}
	}
	
	/**
	 * Get the file format based on the extension
	 * 
	 * @param filename
	 * @return
	 */
	public static int getFileFormat(String filename)
	{
		// The dot and surrounding spaces are removed, so ".FQ" and "fq" both match, ignoring case.
		String extension = FilenameUtils.getExtension(filename).replace(".", "").trim();
		
		if (extension.equalsIgnoreCase("fq") || extension.equalsIgnoreCase("fastq"))
		{
			return FORMAT_FASTQ;
		}
		
		return FORMAT_FASTA;
	}
	
	/**
	 * Slice the input file from the initial index (inclusive), and saves a new file.
	 * Sequence name is maintained.
	 * 
	 * @param inputFile
	 * @param startIndex
	 * @param outputFile
	 * @throws IOException
	 */
	public static void slice(File inputFile, int startIndex, File outputFile) throws IOException
	{
		// An end index of -1 means slicing runs to the last sequence.
		slice(inputFile, startIndex, -1, outputFile);
	}
	
	/**
	 * Slice the input file from the initial index (inclusive) to the final index (exclusive), and saves a new file.
	 * Sequence name is maintained.
	 * 
	 * @param inputFile
	 * @param startIndex
	 * @param endIndex
	 * @param outputFile
	 * @throws IOException
	 */
	public static void slice(File inputFile, int startIndex, int endIndex, File outputFile) throws IOException
	{
		// Create reader
		FastaFileSequenceReader reader = new FastaFileSequenceReader(inputFile);
		FastaSequence sequence;
		
		// Create writer
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		
		try
		{
			int sequenceCounter = 0;
			
			// Read each sequence
			while ((sequence = reader.readSequence()) != null)
			{
				// Only write if index satisfies range
				if (sequenceCounter >= startIndex && (endIndex == -1 || sequenceCounter < endIndex))
				{
					sequence.appendToFile(writer);
				}
				
				sequenceCounter++;
			}
		}
		
		finally
		{
			// Close streams
			reader.close();
			writer.close();
		}
	}
}
