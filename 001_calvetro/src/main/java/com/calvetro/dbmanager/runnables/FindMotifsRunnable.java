/*
 * Searches one or more FASTA or FASTQ files for a list of motifs, either as case-insensitive plain
 * strings or as regular expressions. It writes each file's matching records to that file's own
 * output in the output folder. The constructor compiles the patterns when regexp is set. run
 * resets the shared map of motif ranges and scans file by file, passing each record through
 * hasMotif or hasMotifRegexp. Records with at least one hit are exported in the form exportMode
 * selects, counted, and stored in the map under their header line; getFileMotifRanges returns that
 * map.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.utils.FilenameUtils;
import com.calvetro.utils.SequenceFileInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FindMotifsRunnable implements IRunnableWithProgress
{

	private File[] inputFile;
	private File outputFolder;
	private List<String> listMotifsSearchStrings;
	private boolean regexp;
	private boolean isFastq = false;
	/**
	 * Filled only when regexp is true, and then used in place of listMotifsSearchStrings; empty
	 * motifs get no pattern.
	 */
	private List<Pattern> listPatternMotifs;
	/**
	 * Counts matching records over every file, and over every run on this instance, because
	 * nothing resets it.
	 */
	private int countMatchingSequences = 0;

	// 1 = full sequences, 2 = motif regions removed, 3 = tab-separated report
	private int exportMode = 1;

	/**
	 * Null until run. It is keyed by the full header line across all input files, so a name seen
	 * again, in the same or another file, replaces the earlier ranges.
	 */
	private Map<String, List<MotifRange>> mapAllMotifRangesInFile = null;

	public FindMotifsRunnable(File[] inputFile, File outputFolder, List<String> listMotifsSearchStrings, boolean regexp,
			boolean isFastq, int exportMode)
	{
		this.inputFile = inputFile;
		this.outputFolder = outputFolder;
		this.listMotifsSearchStrings = listMotifsSearchStrings;
		this.regexp = regexp;
		this.exportMode = exportMode;
		setFastq(isFastq);
		if (regexp)
		{
			listPatternMotifs = new ArrayList<Pattern>();
			for (String m : listMotifsSearchStrings)
			{
				if (!m.isEmpty())
				{
					// prepareRegexpMotif doubles each backslash, so a backslash in a motif matches
					// a literal backslash and never starts a regex escape.
					listPatternMotifs.add(Pattern.compile(prepareRegexpMotif(m)));
				}
			}
		}
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		// A new map is made for each run. The monitor has one unit per input file, and
		// cancellation is noticed only after the current file is finished.
		mapAllMotifRangesInFile = new HashMap<String, List<MotifRange>>();
		monitor.beginTask("Find motifs", inputFile.length);
		for (File file : inputFile)
		{
			monitor.subTask("Processing file: " + file.getName());
			try
			{
				// Each file's own content tells FASTQ from FASTA, as in the sort runnables
				if (isFastq || new SequenceFileInfo(file).isFASTQ())
				{
					scanFastq(file);
				}
				else
				{
					scanFasta(file);
				}
			}
			catch (IOException e)
			{
				throw new InvocationTargetException(e);
			}
			monitor.worked(1);
			if (monitor.isCanceled())
			{
				throw new InterruptedException();
			}
		}
		monitor.done();
	}

	/**
	 * Null until run has been called.
	 */
	public Map<String, List<MotifRange>> getFileMotifRanges()
	{
		return mapAllMotifRangesInFile;
	}

	private void scanFasta(File fastaFile) throws IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader(fastaFile));
		// The output goes in the output folder, named from the input's base name plus _motifs and
		// its extension; report mode always uses .tsv instead.
		String outputName = outputFolder.getAbsolutePath() + "/"+FilenameUtils.getBasename(fastaFile.getName()) + "_motifs" + FilenameUtils.getExtension(fastaFile.getName());
		if (exportMode == 3)
		{
			outputName = outputFolder.getAbsolutePath() + "/" + FilenameUtils.getBasename(fastaFile.getName()) + "_motifs" + ".tsv";
		}
		BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outputName)));
		try
		{
			String lastSequenceName = null;
			StringBuilder builderCurrent = new StringBuilder();
			String line;
			if (exportMode == 3)
			{
				writer.append("Sequence\tMotif\tRegion\n");
			}
			while ((line = reader.readLine()) != null)
			{
				if (!line.isEmpty())
				{
					if (line.charAt(0) == '>')
					{
						if (lastSequenceName != null)
						{
							checkMotifAndwriteFastaOutput(lastSequenceName, builderCurrent.toString(), writer);
						}

						builderCurrent = new StringBuilder();
						lastSequenceName = line;
					}
					else
					{
						// Sequence lines are joined until the next header, so a wrapped FASTA
						// sequence is searched as one string and motifs that span a line break are
						// found.
						builderCurrent.append(line);
					}
				}
			}
			// Handles the last record, which no following header line would flush.
			checkMotifAndwriteFastaOutput(lastSequenceName, builderCurrent.toString(), writer);
		}
		finally
		{
			reader.close();
			writer.close();
		}
	}

	public void setFastq(boolean isFastq)
	{
		this.isFastq = isFastq;
	}

	/**
	 * Matches the same way as the FASTA variant; the extra separator and quality lines let the
	 * trim export keep the quality aligned with the sequence.
	 */
	private void checkMotifAndwriteFastqOutput(String sequenceName, String sequence, String separator, String quality,
			BufferedWriter writer) throws IOException
	{
		List<MotifRange> listMotifRanges = null;

		if (regexp)
		{
			listMotifRanges = hasMotifRegexp(sequence, listPatternMotifs);
		}
		else
		{
			listMotifRanges = hasMotif(sequence, listMotifsSearchStrings);
		}

		// Only sequences with at least one motif are exported
		if (listMotifRanges != null && listMotifRanges.size() > 0)
		{
			countMatchingSequences++;
			if (exportMode != 0 && writer == null)
			{
				writer = new BufferedWriter(new FileWriter(outputFolder));
				if (exportMode == 3)
				{
					writer.append("Sequence\tMotif\tRegion\n");
				}
			}
			// Any mode other than 1, 2 or 3 writes nothing, but the record is still counted and
			// stored in the map.
			if (exportMode == 1)
			{
				exportFastqFull(writer, sequenceName, sequence, separator, quality);
			}
			else if (exportMode == 2)
			{
				exportFastqTrim(writer, sequenceName, sequence, separator, quality, listMotifRanges);
			}
			else if (exportMode == 3)
			{
				exportFastqReport(writer, sequenceName, listMotifRanges);
			}

			mapAllMotifRangesInFile.put(sequenceName, listMotifRanges);
		}
	}

	private void checkMotifAndwriteFastaOutput(String sequenceName, String sequence, BufferedWriter writer)
			throws IOException
	{
		List<MotifRange> listMotifRanges = null;
		if (regexp)
		{
			listMotifRanges = hasMotifRegexp(sequence, listPatternMotifs);
		}
		else
		{
			listMotifRanges = hasMotif(sequence, listMotifsSearchStrings);
		}

		if (listMotifRanges != null && listMotifRanges.size() > 0)
		{
			countMatchingSequences++;
			if (exportMode == 1)
			{
				exportFastaFull(writer, sequenceName, sequence);
			}
			else if (exportMode == 2)
			{
				exportFastaTrim(writer, sequenceName, sequence, listMotifRanges);
			}
			else if (exportMode == 3)
			{
				exportFastaReport(writer, sequenceName, listMotifRanges);
			}
			mapAllMotifRangesInFile.put(sequenceName, listMotifRanges);
		}
	}

	private void exportFastqFull(BufferedWriter writer, String name, String sequence, String separator, String quality)
			throws IOException
	{
		writer.append(name + "\n");
		writer.append(sequence + "\n");
		writer.append(separator + "\n");
		writer.append(quality + "\n");
	}

	public static void exportFastaFull(BufferedWriter writer, String name, String sequence) throws IOException
	{
		writer.append(name + "\n");
		writer.append(sequence + "\n");
	}

	public static void exportFastaTrim(BufferedWriter writer, String name, String sequence,
			List<MotifRange> listMotifRanges) throws IOException
	{
		// Each range is overwritten with the same number of '%' marks instead of being deleted, so
		// the offsets of later ranges stay valid even when ranges overlap. All marks are removed
		// at the end: AACGTT with range 2-4 becomes AA%%TT, then AATT.
		StringBuilder builder = new StringBuilder(sequence);
		for (int i = 0; i < listMotifRanges.size(); i++)
		{
			MotifRange currentRange = listMotifRanges.get(i);
			builder.replace(currentRange.getStart(), currentRange.getEnd(),
					exportFastaTrimReplaceString(currentRange.getLength(), '%'));
		}

		writer.append(name + "\n");
		writer.append(builder.toString().replace("%", "") + "\n");
	}

	private void exportFastqTrim(BufferedWriter writer, String name, String sequence, String separator, String quality,
			List<MotifRange> listMotifRanges) throws IOException
	{
		StringBuilder builderSequence = new StringBuilder(sequence);
		StringBuilder builderQuality = new StringBuilder(quality);

		for (int i = 0; i < listMotifRanges.size(); i++)
		{
			MotifRange currentRange = listMotifRanges.get(i);
			builderSequence.replace(currentRange.getStart(), currentRange.getEnd(),
					exportFastaTrimReplaceString(currentRange.getLength(), '%'));
			// The quality string gets the same mask, so after trimming it stays the same length as
			// the sequence.
			builderQuality.replace(currentRange.getStart(), currentRange.getEnd(),
					exportFastaTrimReplaceString(currentRange.getLength(), '%'));
		}

		writer.append(name + "\n");
		writer.append(builderSequence.toString().replace("%", "") + "\n");
		writer.append(separator + "\n");
		writer.append(builderQuality.toString().replace("%", "") + "\n");
	}

	private static String exportFastaTrimReplaceString(int length, char fillChar)
	{
		StringBuilder builder = new StringBuilder(length);
		for (int i = 0; i < length; i++)
		{
			builder.append(fillChar);
		}
		return builder.toString();
	}

	public static void exportFastaReport(BufferedWriter writer, String name, List<MotifRange> listMotifRanges)
			throws IOException
	{
		for (MotifRange mr : listMotifRanges)
		{
			// The start is the 0-based index and the end is exclusive, so CG at the start of CGAT
			// is reported as 0-2.
			writer.append(name + "\t" + mr.getMotif() + "\t" + mr.getStart() + "-" + mr.getEnd() + "\n");
		}

	}

	private void exportFastqReport(BufferedWriter writer, String name, List<MotifRange> listMotifRanges)
			throws IOException
	{
		for (MotifRange mr : listMotifRanges)
		{
			writer.append(name + "\t" + mr.getMotif() + "\t" + mr.getStart() + "-" + mr.getEnd() + "\n");
		}
	}

	private void scanFastq(File fileFastq) throws IOException
	{
		BufferedReader reader = new BufferedReader(new FileReader(fileFastq));
		String outputName = outputFolder.getAbsolutePath() + "/"+FilenameUtils.getBasename(fileFastq.getName()) + "_motifs" + FilenameUtils.getExtension(fileFastq.getName());
		if (exportMode == 3)
		{
			outputName = outputFolder.getAbsolutePath() + "/" + FilenameUtils.getBasename(fileFastq.getName()) + "_motifs" + ".tsv";
		}
		BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outputName)));
		try
		{
			if (exportMode == 3)
			{
				writer.append("Sequence\tMotif\tRegion\n");
			}
			String name = "";
			String sequence = "";
			String separator = "";
			String quality = "";
			String line;
			while ((line = reader.readLine()) != null)
			{
				// A non-empty line is taken as a header and the next three lines as sequence,
				// separator and quality; blank lines are skipped only between records.
				if (!line.isEmpty())
				{
					name = line;
					sequence = reader.readLine();
					separator = reader.readLine();
					quality = reader.readLine();
					checkMotifAndwriteFastqOutput(name, sequence, separator, quality, writer);
				}
			}
		}
		finally
		{
			reader.close();
			writer.close();
		}
	}

	private List<MotifRange> hasMotif(String sequence, List<String> listMotifs)
	{
		// Ranges are grouped by motif in list order, not sorted by position.
		List<MotifRange> listMotifRanges = new ArrayList<MotifRange>();
		for (String m : listMotifs)
		{
			if (m.isEmpty())
			{
				continue;
			}
			// Both strings are upper-cased, so matching ignores case, while the range keeps the
			// motif as it was typed.
			int pos = sequence.toUpperCase().indexOf(m.toUpperCase());
			while (pos >= 0)
			{
				listMotifRanges.add(new MotifRange(m, pos, pos + m.length()));
				// Searching again from pos + 1 finds overlapping hits: AA in AAAA gives the ranges
				// 0-2, 1-3 and 2-4.
				pos = sequence.toUpperCase().indexOf(m.toUpperCase(), pos + 1);
			}
		}
		return listMotifRanges;
	}

	private List<MotifRange> hasMotifRegexp(String sequence, List<Pattern> patternMotifs)
	{
		List<MotifRange> listMotifRanges = new ArrayList<MotifRange>();
		for (int i = 0; i < patternMotifs.size(); i++)
		{
			Pattern currentPattern = patternMotifs.get(i);
			Matcher matcher = currentPattern.matcher(sequence);
			int pos = 0;
			// find(pos) resets the matcher and searches from pos. Moving on to the match end makes
			// regex hits non-overlapping, and the pos + 1 floor stops an empty match from
			// repeating forever.
			while (pos < sequence.length() && matcher.find(pos))
			{
				// The motif label is the compiled pattern's source, so any backslashes appear
				// doubled.
				listMotifRanges.add(new MotifRange(currentPattern.toString(), matcher.start(), matcher.end()));
				pos = Math.max(matcher.end(), pos + 1);
			}
		}
		return listMotifRanges;
	}

	private String prepareRegexpMotif(String motif)
	{
		motif = motif.replace("\\", "\\\\"); // Escape backslashes in the motif
		return motif;
	}

	public int getCountMatchingSequences()
	{
		return countMatchingSequences;
	}
}
