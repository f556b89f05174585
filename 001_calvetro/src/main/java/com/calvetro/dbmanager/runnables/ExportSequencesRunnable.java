/*
 * Reads a FASTA file record by record and writes selected records to an output file. A record is a
 * header line starting with '>' plus all following lines joined without newlines. Records are
 * written only when their full header line, including '>', is a key in the motif map with a
 * non-empty range list. The exportMode value picks full, trimmed or report output through static
 * FindMotifsRunnable methods. An IOException is rethrown wrapped in InvocationTargetException.
 */
package com.calvetro.dbmanager.runnables;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Runnable class to perform file export
 * 
 */
public class ExportSequencesRunnable implements IRunnableWithProgress
{
	private File fileInput;
	private Map<String, List<MotifRange>> mapMotifRanges;
	private File fileOutput;
	private int exportMode;
	private final static String	TITLE = "Export motifs";

	public ExportSequencesRunnable(File fileInput, Map<String, List<MotifRange>> mapMotifRanges, File fileOutput, int exportMode)
	{
		this.fileInput = fileInput;
		this.mapMotifRanges = mapMotifRanges;
		this.fileOutput = fileOutput;
		this.exportMode = exportMode;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		// The total is the map size, and one unit is reported per record that has ranges, so the
		// bar fills only if every mapped name is found.
		monitor.beginTask(TITLE, mapMotifRanges.size());
		
		try
		{
			scanFile(monitor);
		}
		catch(IOException ioex)
		{
			throw new InvocationTargetException(ioex);
		}
		monitor.done();
	}

	private void scanFile(IProgressMonitor monitor) throws IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader(fileInput));
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		try
		{
			String currentSequenceName = null;
			StringBuilder builder = null;

			String line = null;
			while( (line = reader.readLine()) != null)
			{
				if(line.isEmpty())
					continue;
				
				// The previous record is complete once the next header appears, so it is exported
				// before the header replaces it.
				if(line.charAt(0) == '>')
				{
					if(currentSequenceName!=null)
					{
						//Export this motif
						exportMotif(currentSequenceName, builder.toString(), writer, monitor);
					}
					
					//Prepare for new sequence
					currentSequenceName = line;
					builder = new StringBuilder();
				}
				else
				{
					builder.append(line);
				}
			}

			//Process last sequence
			if(currentSequenceName!=null)
			{
				exportMotif(currentSequenceName, builder.toString(), writer, monitor);
			}
		}
		finally
		{
			reader.close();
			writer.close();
		}
	}

	private void exportMotif(String sequenceName, String sequence, BufferedWriter writer, IProgressMonitor monitor) throws IOException
	{
		if(mapMotifRanges.containsKey(sequenceName))
		{
			List<MotifRange> listMotifRanges = mapMotifRanges.get(sequenceName);
			if(listMotifRanges.size()>0)
			{
				// An exportMode other than 1, 2 or 3 writes nothing for the record but still
				// advances progress.
				if(exportMode==1)
					FindMotifsRunnable.exportFastaFull(writer, sequenceName, sequence);
				else if(exportMode==2)
					FindMotifsRunnable.exportFastaTrim(writer, sequenceName, sequence, listMotifRanges);
				else if(exportMode==3)
					FindMotifsRunnable.exportFastaReport(writer, sequenceName, listMotifRanges);

				monitor.worked(1);
			}
		}
	}
}
