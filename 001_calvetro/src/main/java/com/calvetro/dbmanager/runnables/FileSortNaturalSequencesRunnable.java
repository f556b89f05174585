/*
 * Sorts one FASTA or FASTQ file into a given output file and reports progress in percent. run
 * takes the FASTA path when SequenceFileInfo says FASTA and the FASTQ path otherwise. Each path
 * parses the input into a list of record offsets, then seeks into the input with a
 * RandomAccessFile and writes the records in list order. FASTA records get a rebuilt '>' header
 * and a trimmed sequence, while FASTQ records are copied byte for byte. Failures reach the caller
 * wrapped in InvocationTargetException.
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

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FileSortNaturalSequencesRunnable implements IRunnableWithProgress
{
	private SequenceFileInfo fileInfo;
	private File fileOutput;
	
	private boolean debug = true;
	
	private final char fastaStart = '>';
	
	private int itemCount = 0;
	/**
	 * Records per progress tick, set by the constructor from the file's sequence count.
	 */
	private int stepSize = 1;
	/**
	 * Records written so far; as a field it keeps counting if run is called again on the same
	 * instance.
	 */
	private int counter = 0;
	
	/**
	 * Sorts a sample file into a fixed output path with a monitor that ignores progress; an
	 * interruption is silently ignored.
	 */
	public static void main(String[] args)
	{
		System.out.println("Scanning file");
		try
		{
			SequenceFileInfo fileInfo = new SequenceFileInfo(new File("/data/temp/40000.fastq"));
			fileInfo.printInfo();
			
			File outputFile = new File("/data/temp/output.fastq");
			FileSortNaturalSequencesRunnable runnable = new FileSortNaturalSequencesRunnable(fileInfo, outputFile);
			runnable.run(new NullProgressMonitor());
			
			System.out.println("Finished");
		}
		catch (IOException e)
		{
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
		}
		
	}
	
	public FileSortNaturalSequencesRunnable(SequenceFileInfo fileInfo, File fileOutput)
	{
		this.fileInfo = fileInfo;
		this.fileOutput = fileOutput;
		
		this.itemCount = fileInfo.getSequenceCount();
		// Above 100 sequences each tick covers count/100 records, so 40,000 sequences give
		// stepSize 400 and 100 ticks. Up to 100 sequences, each record is one tick. Integer
		// division leaves a remainder: 250 sequences give stepSize 2 and 125 ticks.
		if (this.itemCount > 100)
			this.stepSize = this.itemCount / 100;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		// 100 units, matching the percent ticks driven by stepSize.
		monitor.beginTask("Sort sequence names", 100);			
		
		try 
		{
			if (fileInfo.isFASTA())
				sortFasta(monitor);
			else
				sortFastq(monitor);
		} 
		catch (IOException e)
		{
			// Unlike the batch runnables, a failure is not swallowed; it ends run before
			// monitor.done.
			throw new InvocationTargetException(e);
		} catch (FastaReaderNotParsedException e) {
			throw new InvocationTargetException(e);
		}
		
		monitor.done();
	}
	
	private void sortFasta(IProgressMonitor monitor) throws IOException, FastaReaderNotParsedException
	{
		if (debug)
			System.out.println("Scanning fasta offsets. This may take a very long time depending on number of sequences.");		
		
		monitor.subTask("Scanning FASTA offsets");
		FASTAReader fastaReader = new FASTAReader(fileInfo.getInputFile());
		fastaReader.setSortMethod(2);
		// parse must run before getFastaRecords, and the full scan of offsets happens here.
		fastaReader.parse();
		
		if (debug)
			System.out.println("Writing output");
		
		//write output
		monitor.subTask("Writing output");
		RandomAccessFile raf = new RandomAccessFile(fileInfo.getInputFile(), "r");
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		try
		{			
			for (FASTAFileRecord rec : fastaReader.getFastaRecords())
			{	
				//read seqs
				raf.seek(rec.sequenceOffset());
				byte[] buffer = new byte[(int)rec.sequenceBytes()];
				raf.read(buffer);
				
				//write description and sequence
				writer.write(fastaStart + rec.getDescriptionSB().toString() + "\n");
				// Trimming removes the block's trailing newline before exactly one is added, while
				// inner line breaks of a multi-line sequence stay.
				writer.write(new String(buffer).trim() + "\n");
				
				counter++;
				if (counter % stepSize == 0)
					monitor.worked(1);
				
				// Cancelling returns early, but the finally block still closes both files. The
				// output then holds the records written so far, and run still calls monitor.done.
				if (monitor.isCanceled())
					return;
			}
		}
		finally
		{
			raf.close();
			writer.close();
		}
	}
	
	private void sortFastq(IProgressMonitor monitor) throws IOException
	{
		if (debug)
			System.out.println("Scanning fastq offsets");
		monitor.subTask("Scanning FASTQ offsets. This may take a very long time depending on number of sequences.");
		
		FastqScanner fastqScanner = new FastqScanner();
		fastqScanner.setSortMethod(2);
		List<FastqFileRecord> listFastqRecords = fastqScanner.parse(fileInfo.getInputFile());		
		
		if (debug)
			System.out.println("Writing output");
		monitor.subTask("Writing");
		//output file
		RandomAccessFile raf = new RandomAccessFile(fileInfo.getInputFile(), "r");
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		
		try
		{			
			for (FastqFileRecord rec : listFastqRecords)
			{			
				raf.seek(rec.getOffset());				
				// The length is cast to int, so each record must fit in a single byte array.
				byte[] buffer = new byte[(int)rec.getLength()];
				raf.read(buffer);
				// FASTQ bytes are written unchanged, with nothing added between records.
				writer.write(new String(buffer));		
				
				counter++;
				if (counter % stepSize == 0)
					monitor.worked(1);
				
				if (monitor.isCanceled())
					return;
			}
		}
		finally
		{
			raf.close();
			writer.close();
		}
	}
}
