/*
 * Writes the records of a FASTA or FASTQ input file to an output file, in the order of a list of
 * names given one per line in a separate sort file. run counts the sort-file lines to size the
 * progress steps. It then takes the FASTA or FASTQ path, depending on the format SequenceFileInfo
 * detects. Each path first indexes every record's byte offset. For each name it then
 * binary-searches that index and copies the record's bytes through a RandomAccessFile. Names with
 * no match are skipped, and written records are counted for getSequencesFoundCount.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.dbmanager.FastqFileRecord;
import com.calvetro.dbmanager.FastqScanner;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FileSortWithFileSequencesRunnable implements IRunnableWithProgress
{

	private SequenceFileInfo fileInfo;
	private File fileSort;
	private File fileOutput;
	/**
	 * When true, each phase also prints a message to standard output alongside the monitor
	 * subtask.
	 */
	private boolean debug = true;
	private final char fastaStart = '>';

	/**
	 * Builds the runnable on fixed local paths and runs it with a NullProgressMonitor, so it can
	 * execute without a UI; an InterruptedException is dropped silently.
	 */
	public static void main(String[] args)
	{

		try
		{
			System.out.println("Scanning file");
			SequenceFileInfo fileInfo = new SequenceFileInfo(new File("/data/material_gpro/lubina/seabass_lubina.fa"));
			fileInfo.printInfo();
			File outputFile = new File("/data/temp/output.fastq");
			File fileSort = new File("/data/material_gpro/lubina/orden.csv");
			FileSortWithFileSequencesRunnable runnable = new FileSortWithFileSequencesRunnable(fileInfo, fileSort, outputFile);
			runnable.run(new NullProgressMonitor());
			System.out.println("Finished");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (InvocationTargetException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
		}
	}
	

	public FileSortWithFileSequencesRunnable(SequenceFileInfo fileInfo, File fileSort, File fileOutput)
	{
		this.fileInfo = fileInfo;
		this.fileSort = fileSort;
		this.fileOutput = fileOutput;
	}

	/**
	 * Set by run: itemCount is the sort file's line count, blank lines included, and stepSize is
	 * how many written records make one progress unit.
	 */
	private int itemCount = 0;
	private int stepSize = 1;

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		monitor.beginTask("Sort sequence names", 100);

		try
		{
			itemCount = getSortFileLineCount();

			// With 100 lines or fewer, stepSize stays 1; with 2,500 lines it becomes 25, so
			// worked(1) fires on every 25th written record.
			if (itemCount > 100)
			{
				stepSize = itemCount / 100;
			}

			if (fileInfo.isFASTA())
			{
				sortFasta(monitor);
			}
			else
			{
				sortFastq(monitor);
			}

		}
		catch (IOException e)
		{
			// Failures are wrapped because IRunnableWithProgress.run may throw only
			// InvocationTargetException or InterruptedException; monitor.done is not reached on
			// this path.
			throw new InvocationTargetException(e);
		}
		catch (FastaReaderNotParsedException e)
		{
			throw new InvocationTargetException(e);
		}
		monitor.done();
	}

	/**
	 * Both count written records over every call on this instance; run never resets them.
	 */
	private int counter = 0;
	private int sequencesFound = 0;

	private void sortFasta(IProgressMonitor monitor) throws IOException, FastaReaderNotParsedException
	{
		if (debug)
		{
			System.out.println("Scanning fasta offsets. This may take a very long time depending on number of sequences.");
		}

		monitor.subTask("Scanning FASTA offsets");
		FASTAReader fastaReader = new FASTAReader(fileInfo.getInputFile());
		fastaReader.setSortMethod(1);
		fastaReader.parse();

		if (debug)
		{
			System.out.println("Writing output");
		}

		monitor.subTask("Writing output");
		RandomAccessFile raf = new RandomAccessFile(fileInfo.getInputFile(), "r");
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		BufferedReader readerSort = new BufferedReader(new FileReader(fileSort));

		// Collections.binarySearch below assumes this list is ordered by description under
		// String.compareTo; in any other order its result is undefined.
		List<FASTAFileRecord> listRecords = fastaReader.getFastaRecords();
		try
		{

			String line;
			while ((line = readerSort.readLine()) != null)
			{
				int pos = -1;
				if (!line.trim().isEmpty())
				{
					line = line.trim();
					// A leading '>' is dropped so names copied from FASTA headers match the
					// descriptions, which are compared without it and get it back when written.
					if (line.charAt(0) == fastaStart)
					{
						line = line.substring(1);
					}

					// binarySearch passes the list element as o1 and the searched name as o2,
					// hence the casts; a negative pos means no record has exactly this name.
					pos = Collections.binarySearch(listRecords, line, new Comparator<Object>()
					{

						@Override
						public int compare(Object o1, Object o2)
						{
							return ((FASTAFileRecord) o1).getDescriptionSB().toString().compareTo(((String) o2));
						}
					});

					if (pos >= 0)
					{
						sequencesFound++;
						FASTAFileRecord rec = listRecords.get(pos);
						// Only the sequence bytes are read from their stored offset; the header
						// line is rebuilt from the description rather than copied.
						raf.seek(rec.sequenceOffset());
						byte[] buffer = new byte[(int) rec.sequenceBytes()];
						raf.read(buffer);
						writer.write(fastaStart + rec.getDescriptionSB().toString() + "\n");
						// trim strips whitespace at both ends of the read bytes; line breaks
						// inside a wrapped sequence stay as they were.
						writer.write(new String(buffer).trim() + "\n");
						counter++;
						if (counter % stepSize == 0)
						{
							monitor.worked(1);
						}
						// Cancellation is checked only after a record is written, so a sort file
						// with no matching names is read to its end.
						if (monitor.isCanceled())
						{
							raf.close();
							writer.close();
							readerSort.close();
							return;
						}
					}
				}

			}
		}
		finally
		{
			raf.close();
			writer.close();
			readerSort.close();
		}
	}

	private void sortFastq(IProgressMonitor monitor) throws IOException
	{

		if (debug)
		{
			System.out.println("Scanning fastq offsets");
		}

		monitor.subTask("Scanning FASTQ offsets. This may take a very long time depending on number of sequences.");
		FastqScanner fastqScanner = new FastqScanner();
		fastqScanner.setSortMethod(FastqScanner.SORT_REGULAR);
		// The binary search below finds records only if this list is ordered by name under
		// String.compareTo.
		List<FastqFileRecord> listFastqRecords = fastqScanner.parse(fileInfo.getInputFile());

		if (debug)
		{
			System.out.println("Writing output");
		}

		monitor.subTask("Writing");

		RandomAccessFile raf = new RandomAccessFile(fileInfo.getInputFile(), "r");
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		BufferedReader reader = new BufferedReader(new FileReader(fileSort));

		try
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				int pos = -1;
				if (!line.trim().isEmpty())
				{
					line = line.trim();
					// Either '@' or '>' is removed, because FASTQ record names are compared
					// without their leading '@'.
					if (line.charAt(0) == '@' || line.charAt(0) == fastaStart)
					{
						line = line.substring(1);
					}

					pos = Collections.binarySearch(listFastqRecords, line, new Comparator<Object>()
					{

						@Override
						public int compare(Object o1, Object o2)
						{
							return ((FastqFileRecord) o1).getName().compareTo(((String) o2));
						}
					});

					if (pos >= 0)
					{
						sequencesFound++;
						FastqFileRecord rec = listFastqRecords.get(pos);
						// The whole stored record, header and quality lines included, is copied
						// byte for byte with no reformatting.
						raf.seek(rec.getOffset());
						byte[] buffer = new byte[(int) rec.getLength()];
						raf.read(buffer);
						writer.write(new String(buffer));
						counter++;
						if (counter % stepSize == 0)
						{
							monitor.worked(1);
						}
						if (monitor.isCanceled())
						{
							raf.close();
							writer.close();
							return;
						}
					}
				}

			}
		}
		finally
		{
			raf.close();
			writer.close();
			reader.close();
		}

	}

	/**
	 * Reads the sort file once more before the main pass and counts every line, blank ones too.
	 */
	private int getSortFileLineCount() throws IOException
	{
		int sortCount = 0;
		BufferedReader reader = new BufferedReader(new FileReader(fileSort));
		try
		{
			while ((reader.readLine()) != null)
			{
				sortCount++;
			}
		}
		finally
		{
			reader.close();
		}
		return sortCount;
	}

	public int getSequencesFoundCount()
	{
		return this.sequencesFound;
	}
}
