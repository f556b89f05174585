/*
 * Scans each FASTA sequence of the input file for exact occurrences of one motif and writes one
 * table row per hit. run wraps I/O errors for the progress framework. findMotifsInFileTime reads
 * sequences one at a time, reports progress and handles cancellation.
 * findMotifsExactInSequenceTime writes the rows below the header from initOutputFile.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;
import com.calvetro.fileSequenceUtils.SequenceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Writes a tab-separated table of the positions of the motif within every FASTA sequence of a
 * file.
 */
public class FindMotifsInFileTimeRunnable implements IRunnableWithProgress
{

	private final String TITLE = "Find motifs";
	private String motif;
	private boolean partialMatch = false;
	private File fileInput;
	private File fileOutput;

	private int minSimilarity;

	public FindMotifsInFileTimeRunnable(File fileInput, String motif, int minSimilarity, boolean partialMatch, File fileOutput)
	{
		this.fileInput = fileInput;
		this.motif = motif;
		this.minSimilarity = minSimilarity;
		this.partialMatch = partialMatch;
		this.fileOutput = fileOutput;
	}

	/*
	 *  (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{

		monitor.beginTask(TITLE, 100);
		try
		{
			findMotifsInFileTime(monitor);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			throw new InvocationTargetException(e);
		}

		monitor.done();
	}

	private void findMotifsInFileTime(IProgressMonitor monitor) throws IOException, InterruptedException
	{
		// The sequences are counted before the main pass so progress can be split into about 100
		// units; for example, 5,000 sequences give a stepSize of 50.
		int sequencesInFile = SequenceUtils.countSequences(fileInput);
		int stepSize = 1;
		if (sequencesInFile > 100)
		{
			stepSize = sequencesInFile / 100;
		}

		int counterSteps = 0;
		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);

		try
		{
			FastaSequence seq;
			initOutputFile(writer);
			while ((seq = reader.readSequence()) != null)
			{
				this.findMotifsExactInSequenceTime(seq, writer);
				counterSteps++;
				if (counterSteps % stepSize == 0)
				{
					monitor.worked(1);
					monitor.subTask(NumberFormat.getInstance().format(counterSteps) + " sequences parsed.");
				}
				// Cancellation is raised as InterruptedException, which run passes on; the finally
				// block still closes both files.
				if (monitor.isCanceled())
				{
					throw new InterruptedException();
				}

			}
		}
		finally
		{
			reader.close();
			writer.close();
		}

	}

	private void findMotifsExactInSequenceTime(FastaSequence sequence, BufferedWriter writer) throws IOException
	{
		int fromIndex = 0;
		// Searches start at fromIndex, which moves to one past each hit, so each sequence is scanned
		// from successive offsets until indexOf returns -1.
		for (int position = sequence.getSequence().indexOf(this.motif, fromIndex); position != -1; position = sequence
				.getSequence().indexOf(this.motif, fromIndex))
		{
			writer.append(sequence.getName().replace(">", ""));
			writer.append("\t");
			writer.append(this.motif);
			writer.append("\t");
			// Positions are 1-based with an inclusive end, and hits may overlap: the motif AA in
			// AAAA gives the rows 1-2, 2-3 and 3-4.
			writer.append(String.valueOf(position + 1));
			writer.append("\t");
			writer.append(String.valueOf(position + motif.length()));
			writer.append("\n");

			fromIndex = position + 1;
		}
	}
	
	/**
	 * Writes the column header once; it must run before the read loop so the header comes before
	 * any rows.
	 */
	private void initOutputFile(BufferedWriter writer) throws IOException{
		writer.append("sequence");
		writer.append("\t");
		writer.append("motif");
		writer.append("\t");
		writer.append("start");
		writer.append("\t");
		writer.append("end");
		writer.append("\t");
		writer.append("\n");
	}
}
