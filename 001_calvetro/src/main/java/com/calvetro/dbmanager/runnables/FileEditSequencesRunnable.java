/*
 * Rewrites the header of each sequence in a FASTA or FASTQ file so that it keeps only the chosen
 * columns of the old name, joined with a new separator, and writes the result to a new output
 * file. run chooses editFasta or editFastq from the file type. Both read the input line by line,
 * send headers through doEdit and copy every other line unchanged. doEdit splits the name and
 * joinColumns rebuilds it, while the index and stepSize fields pace the progress reports.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.utils.SequenceFileInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Changes the names of the sequences leaving the naming to the chosen columns
 * of the original name, joined with a new separator.
 */

public class FileEditSequencesRunnable implements IRunnableWithProgress {

	private SequenceFileInfo fileInfo;
	private File outputFile;

	private String oldSeparator;
	private String newSeparator;
	private List<Integer> columnIndices;

	private int itemCount;
	private int index = 0;
	private int stepSize = 1;

	private final char fastaStart = '>';

	public static void main(String[] args) {

		try {

			System.out.println("Scanning file");
			SequenceFileInfo fileInfo = new SequenceFileInfo(new File(
					"/data/temp/C3NBNACXX_6_6_1.fastq"));
			fileInfo.printInfo();

			File outputFile = new File("/data/temp/output.fastq");
			List<Integer> listIndices = new ArrayList<Integer>();
			listIndices.add(0);
			listIndices.add(1);
			FileEditSequencesRunnable runnable = new FileEditSequencesRunnable(
					fileInfo, outputFile, ":", "|", listIndices);
			runnable.run(new NullProgressMonitor());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public FileEditSequencesRunnable(SequenceFileInfo fileInfo, File outputFile,
			String oldSeparator, String newSeparator,
			List<Integer> columnIndices) {
		this.fileInfo = fileInfo;
		this.outputFile = outputFile;
		this.oldSeparator = oldSeparator;
		this.newSeparator = newSeparator;
		this.columnIndices = columnIndices;
		this.itemCount = fileInfo.getSequenceCount();

		// beginTask is given 100 units. With 2500 sequences stepSize is 25, so one unit is
		// reported for every 25 headers. With 100 or fewer sequences stepSize stays 1, so fewer
		// than 100 units are reported.
		if (itemCount > 100)
			stepSize = this.itemCount / 100;
	}

	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {

		monitor.beginTask("Edit sequence names", 100);

		try {

			if (fileInfo.isFASTA())
				editFasta(monitor);
			else
				editFastq(monitor);

		} catch (IOException e) {
			throw new InvocationTargetException(e);
		}

		monitor.done();
	}

	private void editFasta(IProgressMonitor monitor) throws IOException {

		String line;
		BufferedReader reader = new BufferedReader(new FileReader(
				fileInfo.getInputFile()));
		BufferedWriter writer = new BufferedWriter(
				new FileWriter(outputFile));

		try {
			while ((line = reader.readLine()) != null) {

				// The isEmpty check keeps charAt(0) from failing on blank lines, which are copied
				// like sequence lines.
				if (!line.isEmpty() && line.charAt(0) == fastaStart) {
					writer.write(doEdit(line, ">") + "\n");
					index++;

					if ((index % stepSize) == 0) {
						monitor.worked(1);
					}

				} else {
					writer.write(line + "\n");
				}

				// cancelled by user
				if (monitor.isCanceled()) {
					// A cancel ends the loop after the current line. The finally block still
					// closes both streams, so the output keeps only the lines written so far.
					monitor.done();
					break;
				}
			}

		} finally {
			reader.close();
			writer.close();
		}
	}

	private void editFastq(IProgressMonitor monitor) throws IOException {

		BufferedReader reader = new BufferedReader(new FileReader(
				fileInfo.getInputFile()));
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));

		try {
			String line;
			while ((line = reader.readLine()) != null) {

				// Records are read as four lines with the header first, and the three lines after
				// it are copied unchanged. For "@A:B:C" with old separator ":", new separator "|"
				// and columns 0 and 1, the header written is "@A|B".
				writer.write(doEdit(line, "@") + "\n");
				writer.write(reader.readLine() + "\n");
				writer.write(reader.readLine() + "\n");
				writer.write(reader.readLine() + "\n");

				index++;

				if ((index % stepSize) == 0) {
					monitor.worked(1);
				}

				// cancelled by user
				if (monitor.isCanceled()) {
					monitor.done();
					break;
				}
			}

		} finally {
			reader.close();
			writer.close();
		}
	}

	private String doEdit(String sequenceName, String prefix) {

		// The header's prefix is taken off before the split, so the first column does not carry
		// it, and put back on the edited name.
		if (sequenceName.startsWith(prefix))
			sequenceName = sequenceName.substring(prefix.length());
		// split sequence name in columns
		String[] parts = sequenceName.split(Pattern.quote(oldSeparator));

		List<String> listColumns = new ArrayList<String>();
		// The split quotes the old separator, so "|" or "." split on themselves. Columns follow
		// the order of columnIndices, so [1, 0] on "A:B:C" gives "B|A". An index past the end
		// throws, and the catch skips it, so [0, 5] on "A:B" keeps only "A".
		for (int i : columnIndices) {
			try {
				listColumns.add(parts[i]);
			} catch (Exception e) {
			}
		}

		return prefix + joinColumns(listColumns, newSeparator);
	}

	/**
	 * A null glue joins with nothing, and no columns give an empty name. A single column is
	 * trimmed, but several columns are joined untrimmed.
	 */
	private String joinColumns(List<String> parts, String glue) {

		if (glue == null) {
			glue = "";
		}

		StringBuilder builder = new StringBuilder();

		if (parts.isEmpty()) {
			return "";
		} else if (parts.size() == 1) {

			return parts.get(0).trim();
		} else {

			// For parts [A, B, C] and glue "|" the result is "A|B|C", because the glue goes before
			// every part except the first.
			builder.append(parts.get(0));
			for (int i = 1; i < parts.size(); i++)
				builder.append(glue + parts.get(i));

			return builder.toString();
		}
	}

}
