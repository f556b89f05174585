/*
 * Reads each input FASTA file in order and copies its records into matching.fa, non_matching.fa or
 * both inside the output folder. Each record is routed through sequenceMatch against the filter
 * terms and the matching criteria. run() is the entry point: joinSequences opens the writers and
 * walks the files, counting one monitor unit per file. The writers are closed in a finally block,
 * even on cancellation or an I/O failure. The seqNames map is shared by all files, so duplicate
 * record names are numbered across the whole input, not per file.
 */
package com.calvetro.dbeditor.editors.management;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Merges FASTA files into matching.fa and/or non_matching.fa, as the export type asks, keeping or
 * dropping each record according to whether its name matches the filter terms.
 */
public class JoinSequencesRunnable implements IRunnableWithProgress
{
	private File[] selectionInput;
	private String outputFolder;
	public static final int FILE_NOT_FOUND = -1;//Return error
	
	public static final short EXACT_MATCH = 0;
	public static final short PARTIAL_MATCH = 1;
	public static final short REGEX_MATCH = 2;
	/**
	 * Counts how many times each record name has been read so far, across all input files and
	 * across any later run on the same instance.
	 */
	private Map<String, Integer> seqNames = new HashMap<String, Integer>();
	private int matchingCriteria = EXACT_MATCH;	
	private List<String> filterList;
	private int countFilesRead = 0;
	
	public static final int EXPORT_MATCHING = 1;
	public static final int EXPORT_NON_MATCHING = 2;
	public static final int EXPORT_BOTH = 3;
	private int exportType = EXPORT_MATCHING;
	
	public JoinSequencesRunnable(File[] selectionInput, String outputFolder, int exportType,  int matchingCriteria, List<String> filterList)
	{
		this.selectionInput = selectionInput;
		this.outputFolder = outputFolder;
		this.exportType = exportType;
		this.matchingCriteria = matchingCriteria;
		this.filterList = filterList;
		
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		try
		{
			// IOException is wrapped in InvocationTargetException as IRunnableWithProgress
			// requires, while InterruptedException from cancellation passes through unchanged.
			joinSequences(monitor);	
		}
		catch (	IOException e)
		{			
			e.printStackTrace();
			throw new InvocationTargetException(e);
		}
	}
	
	private int joinSequences(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException, IOException
	{
		// Nothing is opened or written when there are no input files or no output folder; the
		// returned -1 is not seen by the caller of run().
		if((selectionInput.length == 0) || (outputFolder.isEmpty()))
		{
			return FILE_NOT_FOUND;
		}
	
		monitor.beginTask("Filtering sequences", selectionInput.length);
		
		File newMatchingFile = new File(outputFolder, "matching.fa" );
		
		// Overwrites any existing matching.fa, except in EXPORT_NON_MATCHING mode, which writes
		// non_matching.fa only.
		BufferedWriter writerMatching = null;
		if (exportType != EXPORT_NON_MATCHING)
		{
			writerMatching = new BufferedWriter(new FileWriter(newMatchingFile));
		}
		BufferedWriter writerNonMatching = null;
		if (exportType != EXPORT_MATCHING)
		{
			File newNonMatchingFile = new File(outputFolder, "non_matching.fa" );
			writerNonMatching = new BufferedWriter(new FileWriter(newNonMatchingFile));
		}
		
		try
		{
			for (File seqFile : selectionInput)
			{
				monitor.subTask("Reading File: "+ seqFile.getName());
				ReadFastaFileAndWrite( seqFile, writerMatching, writerNonMatching);
				monitor.worked(1);
				// Cancellation is checked only between files, so the file being read when the user
				// cancels is still written in full but not counted in countFilesRead.
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}

				countFilesRead++;
			}
		}
		finally
		{
			if (writerMatching != null)
			{
				writerMatching.close();
			}
			if (writerNonMatching != null)
			{
				writerNonMatching.close();
			}
		}
		
		monitor.done();

		return 1;

	}

	private void ReadFastaFileAndWrite(File fastaFile, BufferedWriter writerMatching, BufferedWriter writerNonMatching) throws IOException
	{
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fastaFile);
		
		FastaSequence sequence;
		while ((sequence = reader.readSequence()) != null)
		{
			// Repeated names get a "_n" suffix
			if (!seqNames.containsKey(sequence.getName()))
			{
				seqNames.put(sequence.getName(), 0);
			}
			// The count goes 1, 2, 3 for each occurrence of a name: the first copy keeps its name
			// and later ones become name_2, name_3. This happens even if earlier copies were
			// filtered out and never written.
			seqNames.put(sequence.getName(), seqNames.get(sequence.getName()) + 1);
			String appendIndex = "";
			if (seqNames.get(sequence.getName()) > 1)
			{				
				appendIndex = "_" + seqNames.get(sequence.getName());
			}
			if (exportType == EXPORT_BOTH)
			{
				if (sequenceMatch(sequence.getName()))
				{
					writerMatching.append(sequence.getName() + appendIndex);
					writerMatching.append("\n");
					writerMatching.append(sequence.getSequence());
					writerMatching.append("\n");
				}
				else
				{
					if (writerNonMatching != null)
					{						
						writerNonMatching.append(sequence.getName() + appendIndex);
						writerNonMatching.append("\n");
						writerNonMatching.append(sequence.getSequence());
						writerNonMatching.append("\n");
					}
				}
			}
			else if (exportType == EXPORT_MATCHING)
			{
				if (sequenceMatch(sequence.getName()))
				{
					writerMatching.append(sequence.getName() + appendIndex);
					writerMatching.append("\n");
					writerMatching.append(sequence.getSequence());
					writerMatching.append("\n");
				}
			}
			else if (exportType == EXPORT_NON_MATCHING)
			{
				if (!sequenceMatch(sequence.getName()))
				{
					writerNonMatching.append(sequence.getName() + appendIndex);
					writerNonMatching.append("\n");
					writerNonMatching.append(sequence.getSequence());
					writerNonMatching.append("\n");
				}				
			}
		}
		
		reader.close();
	}

	/**
	 * A leading '>' is removed before comparing, and an empty filter list lets every record match.
	 * The first term that matches returns true. Exact compares whole names ignoring case, and
	 * partial looks for the term as a substring after upper-casing both. Regex uses
	 * String.matches, which must cover the whole name and is case-sensitive, so the term abc
	 * matches the name ABC under exact but not under regex.
	 */
	private boolean sequenceMatch(String recordDesc)
	{
		if(recordDesc.charAt(0) == '>')
		{
			recordDesc = recordDesc.substring(1);
		}
		
		if(filterList.size()==0) return true;
		
		for (String filtername : filterList)
		{
			if(matchingCriteria == EXACT_MATCH)
			{
				if(recordDesc.equalsIgnoreCase(filtername)) return true;
			}
			else if(matchingCriteria == PARTIAL_MATCH)
			{
				if(recordDesc.toUpperCase().contains(filtername.toUpperCase())) return true;
			}
			else if(matchingCriteria == REGEX_MATCH)
			{
				if(recordDesc.matches(filtername)) return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Number of input files read to the end before the loop finished or was cancelled.
	 */
	public int getCountFilesRead()
	{
		return countFilesRead;
	}
}
