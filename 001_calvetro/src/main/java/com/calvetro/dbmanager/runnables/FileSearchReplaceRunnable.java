/*
 * Replaces a search term in the sequence headers of one FASTA or FASTQ file and writes the result
 * to a separate output file, leaving the input as it is. run turns the term into a pattern and
 * picks replaceFasta or replaceFastq by file type. Both copy the input line by line, while
 * doReplace edits the headers and counts the changed ones, which getReplacementCount returns.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.utils.SequenceFileInfo;
import com.calvetro.utils.TermMatcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FileSearchReplaceRunnable implements IRunnableWithProgress {

	private SequenceFileInfo fileInfo;
	private File outputFile;

	private String term;
	private String replacement;
	private boolean regexp;
	private boolean caseSensitive;
	private boolean exact;

	private int countReplacements = 0;

	private int itemCount;
	private int index = 0;
	private int stepSize;
	/**
	 * This is the number of units given to beginTask: 100, or 10 when the file has fewer than 100
	 * sequences.
	 */
	private int taskSteps = 100;

	private final char fastaStart = '>';

	public static void main(String[] args) {

		try {

			System.out.println("Scanning file");
			SequenceFileInfo fileInfo = new SequenceFileInfo(new File(
					"/data/temp/C3NBNACXX_6_6_1.fastq"));
			fileInfo.printInfo();

			File outputFile = new File("/data/temp/output.fastq");
			FileSearchReplaceRunnable runnable = new FileSearchReplaceRunnable(
					fileInfo, outputFile, "1326", "Kelmo", false, false, false);
			runnable.run(new NullProgressMonitor());

			System.out.println("replacements done: "
					+ runnable.getReplacementCount());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public FileSearchReplaceRunnable(SequenceFileInfo fileInfo,
			File outputFile, String term, String replacement, boolean regexp,
			boolean caseSensitive, boolean exact) {
		this.fileInfo = fileInfo;
		this.outputFile = outputFile;
		this.term = term;
		this.replacement = replacement;
		this.itemCount = fileInfo.getSequenceCount();
		this.regexp = regexp;
		this.caseSensitive = caseSensitive;
		this.exact = exact;

		// With 2000 sequences stepSize is 20, so one unit is reported per 20 headers, 100 in all.
		// Below 100 sequences the division gives 0, which would make index % stepSize throw, so
		// the branch below sets stepSize to 1.
		stepSize = this.itemCount / 100;

		// fix for a few sequences set steps to 10
		if (itemCount < 100) {
			taskSteps = 10;
			stepSize = 1;
		}
	}

	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {

		monitor.beginTask("Replace", taskSteps);

		// build term according to parameters
		term = TermMatcher.escapeTermForReplace(term, exact, caseSensitive,
				regexp);

		try {

			if (fileInfo.isFASTA())
				replaceFasta(monitor);
			else
				replaceFastq(monitor);

		} catch (IOException e) {
			// By the time the IOException arrives here, the finally blocks have already closed
			// both streams.
			throw new InvocationTargetException(e);
		}

		monitor.done();
	}

	private void replaceFasta(IProgressMonitor monitor) throws IOException {

		String line;

		BufferedReader reader = new BufferedReader(new FileReader(
				fileInfo.getInputFile()));
		BufferedWriter writer = new BufferedWriter(
				new FileWriter(outputFile));

		try {
			while ((line = reader.readLine()) != null) {

				// Only header lines go through replacement, and any other line is copied as it is.
				// An empty line is copied as it is.
				if (!line.isEmpty() && line.charAt(0) == fastaStart) {
					writer.write(doReplace(line) + "\n");
					index++;

					if ((index % stepSize) == 0) {
						monitor.worked(1);
					}

				} else {
					writer.write(line + "\n");
				}

				// cancelled by user
				if (monitor.isCanceled()) {
					// A cancel stops after the current line and leaves the output file holding
					// only the lines written so far.
					monitor.done();
					break;
				}
			}

		} finally {
			reader.close();
			writer.close();
		}

	}

	private void replaceFastq(IProgressMonitor monitor) throws IOException {

		BufferedReader reader = new BufferedReader(new FileReader(
				fileInfo.getInputFile()));
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));

		try {
			String line;
			while ((line = reader.readLine()) != null) {

				// Records are four lines with the header first. Only the header is passed to
				// doReplace, and the rest are copied as they are.
				writer.write(doReplace(line) + "\n");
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

	private String doReplace(String initialText) {

		// The term is used as a regular expression, and the count grows by one for each changed
		// line, not for each occurrence.
		String finalText = initialText.replaceAll(term, replacement);
		if (!initialText.equals(finalText))
			countReplacements++;

		return finalText;
	}

	/**
	 * The value holds the number of changed headers, not of single replacements.
	 */
	public int getReplacementCount() {
		return countReplacements;
	}

}
