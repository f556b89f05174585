/*
 * Sorts the records of each input FASTA or FASTQ file and writes them to a "_sort" copy, either in
 * a chosen folder or beside the input. For each file, run picks the FASTQ or FASTA path from
 * SequenceFileInfo. Both paths first parse the file into an ordered list of record offsets. They
 * then seek into the input with a RandomAccessFile and copy each record in list order. In FASTA
 * mode, joinSequencesByIndex merges runs of records whose names differ only by consecutive numeric
 * suffixes under one header, and replaceOriginal makes the sorted copy overwrite the input before
 * the copy is deleted.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.dbmanager.FastqFileRecord;
import com.calvetro.dbmanager.FastqScanner;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.utils.SequenceFileInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FileSortNaturalSequencesInfileRunnable implements IRunnableWithProgress
{

	private File[] inputFiles;
	
	/**
	 * Starts true and has no setter, so the progress messages below are always printed to standard
	 * output.
	 */
	private boolean debug = true;
	
	private final char fastaStart = '>';
	
	private int counter = 0;
	
	private boolean replaceOriginal = false;
	
	/**
	 * Target folder for the sorted copies; when null, each copy is written into its input file's
	 * own folder.
	 */
	private File folderOutput;

	/**
	 * Read only by the FASTA path, and only when run reaches it, so it must be set before run.
	 */
	private boolean joinSequencesByIndex = false;
		
	
	/**
	 * Prints true for this pair, since both names have the prefix "seq" and 2 follows 1.
	 */
	public static void main(String[] args)
	{
		System.out.println(areSameSequences("seq_1", "seq_2"));
	}
	
	public FileSortNaturalSequencesInfileRunnable(File[] inputFiles, File folderOutput, boolean replaceOriginal)
	{
		this.inputFiles = inputFiles;
		
		this.folderOutput = folderOutput;
		
		this.replaceOriginal = replaceOriginal;		
	}

	public void setJoinSequencesByIndex(boolean joinSequencesByIndex)
	{
		this.joinSequencesByIndex = joinSequencesByIndex;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		// One unit of work per input file, reported after each file whether it succeeded or
		// failed.
		monitor.beginTask("Sort sequence names", inputFiles.length);
		
		for (File currentFile : inputFiles)
		{			
			try
			{
				SequenceFileInfo fileInfo = new SequenceFileInfo(currentFile);
				// Anything not recognised as FASTQ is treated as FASTA.
				if (fileInfo.isFASTQ())
					sortFastq(fileInfo, monitor);
				else
					sortFasta(currentFile);
			}
			catch (IOException e)
			{
				// A read or parse failure is printed and the loop moves on, so one bad file does
				// not stop the batch.
				e.printStackTrace();
			} catch (FastaReaderNotParsedException e) {
				e.printStackTrace();
			}
			monitor.worked(1);
			// Cancellation is checked only between files, so a file in progress is always finished
			// first.
			if (monitor.isCanceled())
				throw new InterruptedException();
		}		
		monitor.done();
	}
	
	private void sortFasta(File fileInfo) throws IOException, FastaReaderNotParsedException
	{
		if (debug)
			System.out.println("Scanning fasta offsets. This may take a very long time depending on number of sequences.");		
		
		FASTAReader fastaReader = new FASTAReader(fileInfo);
		// Records are written in the order getFastaRecords returns them after parsing with this
		// sort method; the loop below does no ordering of its own.
		fastaReader.setSortMethod(2);
		fastaReader.parse();
		
		if (debug)
			System.out.println("Writing output");
		
		//read data
		RandomAccessFile raf = new RandomAccessFile(fileInfo, "r");
		
		File outputFile = null;		
		// The "_sort" suffix keeps the input from being truncated when the output folder is its own
		if (folderOutput != null)
			outputFile = new File(folderOutput, FilenameUtils.getBaseName(fileInfo.getName()) + "_sort." + FilenameUtils.getExtension(fileInfo.getName()));
		else
			outputFile = new File(fileInfo.getParentFile(), FilenameUtils.getBaseName(fileInfo.getName()) + "_sort." + FilenameUtils.getExtension(fileInfo.getName()));
		
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		
		try
		{
			List<FASTAFileRecord> listRecords = fastaReader.getFastaRecords();

			for (int i=0; i<listRecords.size(); i++)
			{
				FASTAFileRecord rec = listRecords.get(i);

				// Only the sequence block is read from the input; the header is rebuilt from the
				// parsed description.
				raf.seek(rec.sequenceOffset());
				// The whole sequence block, line separators included; the length is cast to int, so a
				// record is assumed to fit in one array.
				byte[] buffer = new byte[(int)rec.sequenceBytes()];
				raf.read(buffer);

				// Example with sorted names seq_1, seq_2, x: seq_1 gets a header, and seq_2 gets
				// none because areSameSequences(seq_1, seq_2) holds. Its sequence is appended
				// right after seq_1's with no separator. A newline follows seq_2 because seq_2 and
				// x do not match, and x starts a new record.
				if (joinSequencesByIndex)	//write sequence elements for read sequence
				{
					//compare sequence names
					FASTAFileRecord recPrevious = null;
					FASTAFileRecord recNext = null;
					if (i > 0)
						recPrevious = listRecords.get(i - 1);
					if (i < listRecords.size() - 1)
						recNext = listRecords.get(i + 1);

					//write
					if (recPrevious == null || !areSameSequences(recPrevious.getDescriptionSB().toString(), rec.getDescriptionSB().toString()))
						writer.write(fastaStart + rec.getDescriptionSB().toString() + "\n");
					// Trim drops the block's leading and trailing whitespace, including its final
					// newline, so joined sequences run on; line breaks inside a multi-line block
					// stay.
					writer.write(new String(buffer).trim());
					
					//write new line
					if (recNext == null || !areSameSequences(rec.getDescriptionSB().toString(), recNext.getDescriptionSB().toString()))
						writer.write("\n");	
				}
				else //write single sequence
				{
					writer.write(fastaStart + rec.getDescriptionSB().toString() + "\n");
					writer.write(new String(buffer).trim() + "\n");		
				}
			}
		}
		finally
		{
			raf.close();
			writer.close();
		}		
		
		if (replaceOriginal)
		{
			// The copy runs only after both files are closed in the finally block, so the buffered
			// output is fully flushed before it overwrites the input.
			FileUtils.copyFile(outputFile, fileInfo);
			FileUtils.deleteQuietly(outputFile);
		}
	}
	
	/**
	 * True only when both names share the text before their last underscore and the second name's
	 * numeric suffix is exactly one more than the first. "a_b_3" and "a_b_4" give true; "seq_2"
	 * and "seq_1" give false. A name without an underscore gives false.
	 */
	private static boolean areSameSequences(String nameBefore, String nameAfter)
	{
		//find index in name
		int pos1 = nameBefore.lastIndexOf("_");
		int pos2 = nameAfter.lastIndexOf("_");
		if (pos1 < 0 || pos2 < 0)
			return false;
		String pre1 = nameBefore.substring(0, pos1);
		String pre2 = nameAfter.substring(0, pos2);
		if (pre1.compareTo(pre2) != 0)
			return false;
		String post1 = nameBefore.substring(pos1 + 1);
		String post2 = nameAfter.substring(pos2 + 1);
		
		//test index parts
		try
		{
			int index1 = Integer.parseInt(post1);
			int index2 = Integer.parseInt(post2);
			
			if (index2 != index1 + 1)
				return false;
			
			return true;
		}
		catch (Exception ex)
		{
			// Integer.parseInt throws NumberFormatException for a suffix such as "x" or one beyond
			// int range, and that counts as no match.
			return false;
		}
	}	
	
	/**
	 * FASTQ records are copied byte for byte; a newline is added to a record that lacks one (the
	 * last record of a file without a final newline).
	 */
	private void sortFastq(SequenceFileInfo fileInfo, IProgressMonitor monitor) throws IOException
	{
		if (debug)
			System.out.println("Scanning fastq offsets");
		monitor.subTask("Scanning FASTQ offsets. This may take a very long time depending on number of sequences.");
		File inputFile = null;
		FastqScanner fastqScanner = new FastqScanner();
		fastqScanner.setSortMethod(FastqScanner.SORT_NATURAL);
		// FastqScanner returns offset and length entries in the order the records are written
		// below.
		List<FastqFileRecord> listFastqRecords = fastqScanner.parse(fileInfo.getInputFile());
		
		if (debug)
			System.out.println("Writing output");
		monitor.subTask("Writing");
		//read data
		inputFile = fileInfo.getInputFile();
		RandomAccessFile raf = new RandomAccessFile(inputFile, "r");
		
		File outputFile = null;		
		if (folderOutput != null)
			outputFile = new File(folderOutput, FilenameUtils.getBaseName(inputFile.getName()) + "_sort." + FilenameUtils.getExtension(inputFile.getName()));
		else
			outputFile = new File(inputFile.getParentFile(), FilenameUtils.getBaseName(inputFile.getName()) + "_sort." + FilenameUtils.getExtension(inputFile.getName()));
		
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		
		try
		{
			for (FastqFileRecord rec : listFastqRecords)
			{
				// The shared helper copies getLength bytes from getOffset unchanged, so unlike the
				// FASTA path no header is rebuilt.
				FileSortWithFileSequencesInfileRunnable.writeFastqRecord(raf, writer, rec);
			}
		}
		finally
		{
			raf.close();
			writer.close();
		}		
		
		if (replaceOriginal)
		{
			FileUtils.copyFile(outputFile, inputFile);
			FileUtils.deleteQuietly(outputFile);
		}
	}
	
}
