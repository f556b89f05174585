/*
 * Sorts the records of each input FASTA file by sequence length and writes them, in that order, to
 * a file of the same name in the output folder. run handles one file at a time. readFastaFile
 * parses the file and sorts its records into the shared listRecords field. writeOutputFile then
 * reads each record's bytes back from the input by offset, so both calls must run in that order
 * for the same file. Each written header gets the record's byte count appended, and an optional
 * log lists the description and length of each record.
 */
package com.calvetro.dbeditor.jobs;

import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;
import com.calvetro.javabiotoolkit.io.FASTAReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class SortSequencesByLengthRunnable implements IRunnableWithProgress{

	/**
	 * Input files are processed in array order; the String[] constructor builds this array from
	 * paths.
	 */
	private File[] listFileInput;
	private File folderOutput;
	/**
	 * Records of the file currently being handled; each readFastaFile call replaces them, and
	 * writeOutputFile reads them.
	 */
	private List< FASTAFileRecord> listRecords;

	
	public static short SORT_MODE_ASCENDING = 0;
	public static short SORT_MODE_DESCENDING = 1;
	/**
	 * Any value other than SORT_MODE_ASCENDING sorts longest first, because the comparator only
	 * tests for equality with 0.
	 */
	public int sortMode = SORT_MODE_DESCENDING;
	
	private boolean verbose = false;
	private boolean exportLog = false;
	
	/**
	 * Runs one hard-coded input through the sorter with a NullProgressMonitor, which ignores the
	 * progress calls.
	 */
	public static void main(String[] args) 
	{
		
		SortSequencesByLengthRunnable test = 
				new SortSequencesByLengthRunnable( new File[] {
						new File("/home/user/Escritorio/proves/prueba_join/seabass_lubina.fa")
						}, 
				
				new File("/home/user/Escritorio/proves/prueba_join/sb.fa"), 
				SORT_MODE_DESCENDING);

		try {
			test.run( new NullProgressMonitor());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
		}
	}
	

	public SortSequencesByLengthRunnable(String[] listFileInput, File folderOutput, int sortMode) {
		
		List<File> arrayInput = new ArrayList<File>();
		for(String path: listFileInput) { arrayInput.add( new File( path ) ); }
		
		this.listFileInput = arrayInput.toArray( new File[arrayInput.size()]);
		this.folderOutput = folderOutput;
		this.sortMode = sortMode;
	}

	public SortSequencesByLengthRunnable(File[] listFileInput, File folderOutput, int sortMode) {
		this.listFileInput = listFileInput;
		this.folderOutput = folderOutput;
		this.sortMode = sortMode;
	}
	

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}
	
	public void setExportLog(boolean exportLog) {
		this.exportLog = exportLog;
	}
	
	
	private void printMessage( String message ) 
	{
		if( verbose )
		{
			System.out.println( message );
		}
	}


	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,InterruptedException 
	{
		// Counts the files already finished, so the first sub-task reads "Sorting file 0 of N".
		int counter=0;

		monitor.beginTask("Sort files by sequence length", listFileInput.length);

		for(File inputFile : listFileInput)
		{
			monitor.subTask("Sorting file " + (counter) +  " of " + listFileInput.length);
			
			// Any exception from reading or writing is wrapped in InvocationTargetException and
			// ends the run, so later files are not processed and monitor.done is not reached.
			try {
				
				printMessage("Reading input file");
				readFastaFile( inputFile, monitor);
				printMessage("Done");
				
				printMessage("Writing output file");
				writeOutputFile(inputFile, monitor );
				printMessage("Done");
				
				
			} 
			catch (Exception e) { throw new InvocationTargetException( e ); }
			
			
			counter++;
			monitor.worked( 1 );
		}
		
		
		monitor.done();

	}

	private void readFastaFile(File fileInput, IProgressMonitor monitor ) throws FileNotFoundException, IOException, FastaReaderNotParsedException
	{	
		FASTAReader fastaReader = new FASTAReader( fileInput );
		fastaReader.parse(true);

		listRecords = fastaReader.getFastaRecords();

		printMessage("Sorting by len");

		// Orders records by sequenceBytes. In ascending mode, records of 300 and 120 bytes come
		// out as 120 then 300; the descending branch swaps the operands and gives 300 then 120.
		Collections.sort(listRecords, new Comparator<FASTAFileRecord> ()
		{
			@Override
			public int compare(FASTAFileRecord o1, FASTAFileRecord o2) {
				
				if( sortMode == SORT_MODE_ASCENDING)
				{
					return (int) (o1.sequenceBytes() - o2.sequenceBytes());
				}
				else{
					return (int) (o2.sequenceBytes() - o1.sequenceBytes());
				}
			}
		});

		printMessage("Done");
	}


	private void writeOutputFile(File fileInput, IProgressMonitor monitor) throws IOException, InterruptedException
	{		
		String inputBasename = FilenameUtils.getBaseName( fileInput.getName() );
		// The extension keeps its leading dot, so for "a.fa" the output name becomes "a.fa".
		String inputExtension = fileInput.getName().substring( inputBasename.length() );
		// With the input's own folder as output, the output is the input, which is still read
		// below; so it is written beside it first and moved over it at the end.
		File outputFile = new File(folderOutput, inputBasename + inputExtension);
		// Created in the output folder itself, so the final move stays within one folder.
		File tempFile = File.createTempFile("sort", ".tmp", folderOutput);
		
		BufferedWriter writer = new BufferedWriter( 
				new FileWriter(tempFile));
		
		BufferedWriter logWriter = null;
		if( exportLog )
		{
			// One log per input, named from its base name, so a.fa gives a_log.txt; an existing
			// log of that name is overwritten.
			File logFile = new File(folderOutput, inputBasename + "_log.txt");
			logWriter = new BufferedWriter(new FileWriter(logFile));
		}
		
		RandomAccessFile raf = new RandomAccessFile( fileInput, "r");

		try {
			for(FASTAFileRecord record: listRecords)
			{
				// Reads exactly sequenceBytes bytes from the record's offset in the original
				// input. A read result of -1 means the offset is at end of file, and that record
				// is skipped.
				raf.seek( record.sequenceOffset());
				byte[] buffer = new byte[ (int) record.sequenceBytes()];

				int bytesRead = raf.read( buffer );

				if( bytesRead > -1 )
				{
					// A record described as chr1 with 1500 sequence bytes gets the header
					// >chr1_1500. Its sequence bytes follow unchanged, and this code adds no line
					// break after them.
					writer.append( ">" + record.getDescriptionSB().toString() + "_" + String.valueOf(record.sequenceBytes()) );
					writer.append( "\n" );
					String seq = new String( buffer );
					writer.append( seq );
					
					if( logWriter != null )
					{
						logWriter.append( record.getDescriptionSB().toString() + "\t" + String.valueOf(record.sequenceBytes()) );
						logWriter.append( "\n" );
					}
				}
			}
		}
		finally
		{
			// Closing in finally releases the input and flushes the writers even when a record
			// fails. The move below runs only when the loop finished without an exception.
			writer.close();
			raf.close();
			
			if( logWriter != null )
			{
				logWriter.close();
			}
		}
		// REPLACE_EXISTING lets the sorted data overwrite an earlier output, or the input itself.
		Files.move(tempFile.toPath(), outputFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
