/*
 * Reorders each input FASTA or FASTQ file by a list of record names read from fileSort and writes
 * a "_sort" copy into the folder fileOutput. For each file, every listed name is binary-searched
 * in the parser's records, and matches are written in list order and marked. The unmarked records
 * follow in order of their offset in the input. Records are read back by seeking a
 * RandomAccessFile to their stored offsets. With replaceOriginal set, the copy overwrites the
 * input and is then deleted.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.dbmanager.DBManagerSearchMatch;
import com.calvetro.dbmanager.FastqFileRecord;
import com.calvetro.dbmanager.FastqScanner;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.utils.SequenceFileInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Writes each input FASTA file's records in the order given by a list of names in fileSort,
 * skipping any names that are not found; the records not in the list follow, in file order.
 */
public class FileSortWithFileSequencesInfileRunnable implements IRunnableWithProgress
{
	private File[] arrayFileInput;
	
	private File fileSort;
	
	private boolean debug = true;
	
	private final char fastaStart = '>';
	
	private List<DBManagerSearchMatch> listMatches = new ArrayList<>();
	
	private boolean replaceOriginal = false;	
	
	/**
	 * Used as a folder: each sorted copy is created inside it under the input's base name plus
	 * "_sort", e.g. reads.fastq becomes reads_sort.fastq.
	 */
	private File fileOutput;
	
	/**
	 * Used both as the monitor's task name and as the title of the error dialogs.
	 */
	public static String TITLE = "Sort sequence names with file";
	
	public FileSortWithFileSequencesInfileRunnable(File[] arrayFileInput, File fileSort, File fileOutput, boolean replaceOriginal)
	{
		this.arrayFileInput = arrayFileInput;
		this.fileSort = fileSort;
		this.fileOutput = fileOutput;	
		this.replaceOriginal = replaceOriginal;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		monitor.beginTask(TITLE, arrayFileInput.length);
		
		for (File fi : arrayFileInput)
		{						
			try
			{
				// Anything not detected as FASTQ goes through the FASTA path.
				if (new SequenceFileInfo(fi).isFASTQ())
					sortFastq(fi);
				else
					sortFasta(fi);
			}
			catch (IOException e)
			{
				// The error is shown in a dialog and the loop continues with the next file, so
				// this file's output may be missing or partial.
				MessageDialog.openError(WorkspaceUtils.getShell(), TITLE , "Cannot read file: " + fi.getName());
				e.printStackTrace();
			} catch (FastaReaderNotParsedException e) {
				MessageDialog.openError(WorkspaceUtils.getShell(), TITLE , "Cannot parse FASTA file: " + fi.getName());
				e.printStackTrace();
			}
			monitor.worked(1);
			if (monitor.isCanceled())
				throw new InterruptedException();
			
		}
		
		monitor.done();
	}
	
	private void sortFasta(File fileInfo) throws IOException, FastaReaderNotParsedException
	{
		if (debug)
			System.out.println("Scanning fasta offsets. This may take a very long time depending on number of sequences.");		
		
		File inputFile = fileInfo;
		File outputFile = new File(fileOutput, FilenameUtils.getBaseName(inputFile.getName()) + "_sort." + FilenameUtils.getExtension(inputFile.getName()));
		FASTAReader fastaReader = new FASTAReader(fileInfo);
		// The binary search below is only correct if getFastaRecords is ordered by description
		// under the same String.compareTo the comparator uses.
		fastaReader.setSortMethod(1);
		fastaReader.parse();
		
		if (debug)
			System.out.println("Writing output");
		
		//read data
		RandomAccessFile raf = new RandomAccessFile(inputFile, "r");
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		BufferedReader readerSort = new BufferedReader(new FileReader(fileSort));
		List<FASTAFileRecord> listRecords = fastaReader.getFastaRecords();
		// One flag per parsed record, indexed like listRecords, marking the records already
		// written from the list.
		boolean[] written = new boolean[listRecords.size()];
		
		//applying sort
		try
		{			
			String line;
			while((line = readerSort.readLine()) != null)
			{
				line = line.trim();
				if (!line.isEmpty())
				{
					// A leading '>' is dropped so names copied from FASTA headers match the stored
					// descriptions.
					if (line.charAt(0) == fastaStart)
						line = line.substring(1);
				
					//find sequence in fasta file
					int pos = Collections.binarySearch(listRecords, line, new Comparator<Object>()
					{
						// Collections.binarySearch passes the list element first and the searched
						// name second, hence the casts in this order.
						@Override
						public int compare(Object o1, Object o2)
						{
							return ((FASTAFileRecord)o1).getDescriptionSB().toString().compareTo((String)o2);
						}					
					});
					
					//write
					if (pos >= 0)
					{
						written[pos] = true;
						writeFastaRecord(raf, writer, listRecords.get(pos));
					}
				}
			}
			
			//records not in the list, in file order
			List<FASTAFileRecord> listRest = new ArrayList<>();
			for (int i = 0; i < listRecords.size(); i++)
				if (!written[i])
					listRest.add(listRecords.get(i));
			// Restores input order for the unlisted records, because listRecords is in search
			// order rather than file order.
			listRest.sort(Comparator.comparingLong(FASTAFileRecord::sequenceOffset));
			for (FASTAFileRecord rec : listRest)
				writeFastaRecord(raf, writer, rec);
		}
		finally
		{
			raf.close();
			writer.close();
			readerSort.close();
		}		
		
		if (replaceOriginal)
		{
			FileUtils.copyFile(outputFile, inputFile);
			FileUtils.deleteQuietly(outputFile);
		}
	}
	
	/**
	 * Rebuilds the header from the parsed description and writes the sequence block trimmed of
	 * surrounding whitespace. Every record then ends with exactly one newline, while inner line
	 * breaks of a multi-line sequence stay.
	 */
	private void writeFastaRecord(RandomAccessFile raf, BufferedWriter writer, FASTAFileRecord rec) throws IOException
	{
		//write sequence
		raf.seek(rec.sequenceOffset());
		byte[] buffer = new byte[(int)rec.sequenceBytes()];
		raf.read(buffer);
		
		writer.write(fastaStart + rec.getDescriptionSB().toString() + "\n");
		writer.write(new String(buffer).trim() + "\n");
	}
	
	private void sortFastq(File fileInfo) throws IOException
	{
		if (debug)
			System.out.println("Scanning fastq offsets");		
		
		File inputFile = fileInfo;
		File outputFile = new File(fileOutput, FilenameUtils.getBaseName(inputFile.getName()) + "_sort." + FilenameUtils.getExtension(inputFile.getName()));
		FastqScanner fastqScanner = new FastqScanner();
		// The binary search below assumes the scanner returns records ordered by getName under
		// String.compareTo.
		fastqScanner.setSortMethod(FastqScanner.SORT_REGULAR);
		List<FastqFileRecord> listFastqRecords = fastqScanner.parse(inputFile);
		// Same role as in the FASTA path: one flag per record, indexed like listFastqRecords.
		boolean[] written = new boolean[listFastqRecords.size()];
		
		if (debug)
			System.out.println("Writing output");
		
		//read data
		RandomAccessFile raf = new RandomAccessFile(inputFile, "r");
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));
		BufferedReader reader = new BufferedReader(new FileReader(fileSort));

		try
		{			
			String line;
			while((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (!line.isEmpty())
				{
					// FASTQ record names are compared without their '@', whatever prefix the list
					// used.
					if (line.charAt(0) == '@' || line.charAt(0) == '>')
						line = line.substring(1);
				
					//find sequence in fastq file
					int pos = Collections.binarySearch(listFastqRecords, line, new Comparator<Object>()
					{
						@Override
						public int compare(Object o1, Object o2)
						{
							return ((FastqFileRecord)o1).getName().compareTo((String)o2);
						}					
					});
					
					if (pos >= 0)
					{
						written[pos] = true;
						writeFastqRecord(raf, writer, listFastqRecords.get(pos));
					}
				}
			}
			
			//records not in the list, in file order
			List<FastqFileRecord> listRest = new ArrayList<>();
			for (int i = 0; i < listFastqRecords.size(); i++)
				if (!written[i])
					listRest.add(listFastqRecords.get(i));
			// Unlisted FASTQ records go back to input order by their byte offset.
			listRest.sort(Comparator.comparingLong(FastqFileRecord::getOffset));
			for (FastqFileRecord rec : listRest)
				writeFastqRecord(raf, writer, rec);
		}
		finally
		{
			raf.close();
			writer.close();
			reader.close();
		}		
		
		if (replaceOriginal)
		{
			FileUtils.copyFile(outputFile, inputFile);
			FileUtils.deleteQuietly(outputFile);
		}
	}	
	
	/**
	 * Package-private and static so FileSortNaturalSequencesInfileRunnable can share it. It copies
	 * getLength bytes from getOffset unchanged. The length is cast to int, so a record must fit in
	 * one array, and a zero-length record writes nothing.
	 */
	static void writeFastqRecord(RandomAccessFile raf, BufferedWriter writer, FastqFileRecord rec) throws IOException
	{
		raf.seek(rec.getOffset());		
		byte[] buffer = new byte[(int)rec.getLength()];
		raf.read(buffer);
		writer.write(new String(buffer));
		// The last record of a file without a final newline gets one, so the next record starts on
		// its own line
		if (buffer.length > 0 && buffer[buffer.length - 1] != '\n')
			writer.write("\n");
	}
	
	public List<DBManagerSearchMatch> getSequencesFoundCount()
	{
		return listMatches;
	}
}
