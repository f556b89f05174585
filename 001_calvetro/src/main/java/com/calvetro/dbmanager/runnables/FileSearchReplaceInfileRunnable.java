/*
 * Replaces a search term in the sequence headers of several FASTA or FASTQ files. For each file,
 * replaceFasta or replaceFastq writes every line to a copy named "<base>_copy.<ext>" beside the
 * original, passing headers through doReplace. Unless createCopy is set, the copy is then written
 * over the original and marked for deletion when the JVM exits. run builds the pattern once,
 * resets countReplacements per file and stores one DBManagerSearchMatch per file. index and
 * stepSize are shared across files, so progress covers all the files together.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.dbmanager.DBManagerSearchMatch;
import com.calvetro.utils.SequenceFileInfo;
import com.calvetro.utils.TermMatcher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FileSearchReplaceInfileRunnable implements IRunnableWithProgress {

	private List<SequenceFileInfo> listFileInfo;

	private String term;
	private String replacement;
	private boolean regexp;
	private boolean caseSensitive;
	private boolean exact;
	private boolean createCopy;

	/**
	 * Counts the changed header lines of the file being processed, not the single occurrences.
	 */
	private int countReplacements = 0;

	private int itemCount = 0;
	private int index = 0;
	private int stepSize = 1;

	private final char fastaStart = '>';

	private List<DBManagerSearchMatch> listMatches = new ArrayList<DBManagerSearchMatch>();

	public static void main(String[] args) {

		try {

			System.out.println("Scanning file");
			SequenceFileInfo fileInfo1 = new SequenceFileInfo(new File(
					"/data/material_gpro/lubina/replace/L12.txt"));
			fileInfo1.printInfo();

			SequenceFileInfo fileInfo2 = new SequenceFileInfo(new File(
					"/data/material_gpro/lubina/replace/L12_b.txt"));
			fileInfo2.printInfo();

			List<SequenceFileInfo> listFileInfo = new ArrayList<SequenceFileInfo>();
			listFileInfo.add(fileInfo1);
			listFileInfo.add(fileInfo2);

			FileSearchReplaceInfileRunnable runnable = new FileSearchReplaceInfileRunnable(
					listFileInfo, "PPPP", "Zorvan", false, false, false, false);
			runnable.run(new NullProgressMonitor());

			System.out.println(runnable.getReplacementReport());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public FileSearchReplaceInfileRunnable(List<SequenceFileInfo> listFileInfo,
			String term, String replacement, boolean regexp,
			boolean caseSensitive, boolean exact, boolean createCopy) {
		this.listFileInfo = listFileInfo;
		this.term = term;
		this.replacement = replacement;
		this.regexp = regexp;
		this.caseSensitive = caseSensitive;
		this.exact = exact;
		this.createCopy = createCopy;

		for (SequenceFileInfo fi : listFileInfo)
			itemCount += fi.getSequenceCount();

		// Files of 250 and 50 sequences give 300 in total and a stepSize of 3. Below 100 in total
		// the division gives 0, and the check raises it to 1 so that index % stepSize cannot
		// divide by zero.
		stepSize = itemCount / 100;

		if (stepSize < 1)
			stepSize = 1;
	}

	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {

		monitor.beginTask("Replace", itemCount);

		// build term according to parameters
		term = TermMatcher.escapeTermForReplace(term, exact, caseSensitive,
				regexp);

		// term now holds the pattern string, which doReplace uses as a regular expression for
		// every file.
		for (SequenceFileInfo fi : listFileInfo) {

			// A cancel seen here skips the remaining files. A file whose loop was cancelled midway
			// still gets its entry, holding the count reached so far.
			if (monitor.isCanceled())
				break;

			countReplacements = 0;

			try {

				if (fi.isFASTA())
					replaceFasta(fi, monitor);
				else
					replaceFastq(fi, monitor);

			} catch (IOException e) {
				throw new InvocationTargetException(e);
			}

			listMatches.add(new DBManagerSearchMatch(fi.getInputFile(),
					countReplacements));
		}

		monitor.done();
	}

	private void replaceFasta(SequenceFileInfo fileInfo, IProgressMonitor monitor)
			throws IOException {

		File originalFile = fileInfo.getInputFile();
		// For "L12.txt" the copy is "L12_copy.txt" in the same folder, and an existing file of
		// that name is overwritten.
		File tmpFile = new File(originalFile.getParentFile(),
				FilenameUtils.getBaseName(originalFile.getName()) + "_copy."
						+ FilenameUtils.getExtension(originalFile.getName()));

		String line;
		BufferedReader reader = new BufferedReader(new FileReader(originalFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile));

		try {
			while ((line = reader.readLine()) != null) {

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
					monitor.done();
					break;
				}
			}

		} finally {
			reader.close();
			writer.close();
		}

		// a cancelled run leaves a partial copy, which must not overwrite the original
		if (!createCopy && !monitor.isCanceled()) {
			// FileUtils.copyFile writes the edited copy over the original. With createCopy set the
			// original stays untouched and the edits stay in the copy.
			FileUtils.copyFile(tmpFile, originalFile);
			tmpFile.deleteOnExit();
		}

	}

	private void replaceFastq(SequenceFileInfo fileInfo, IProgressMonitor monitor)
			throws IOException {

		File originalFile = fileInfo.getInputFile();
		File tmpFile = new File(originalFile.getParentFile(),
				FilenameUtils.getBaseName(originalFile.getName()) + "_copy."
						+ FilenameUtils.getExtension(originalFile.getName()));

		BufferedReader reader = new BufferedReader(new FileReader(originalFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(tmpFile));

		try {
			String line;
			while ((line = reader.readLine()) != null) {

				// Records are four lines with the header first. Only the header goes through
				// doReplace, and the other three lines are copied.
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

		// a cancelled run leaves a partial copy, which must not overwrite the original
		if (!createCopy && !monitor.isCanceled()) {
			FileUtils.copyFile(tmpFile, originalFile);
			tmpFile.deleteOnExit();
		}
	}

	private String doReplace(String initialText) {

		// replaceAll reads term as a regular expression and replacement as a replacement string,
		// in which "$" and "\" are special. A header with two occurrences counts once, because
		// only a changed line is counted.
		String finalText = initialText.replaceAll(term, replacement);
		if (!initialText.equals(finalText))
			countReplacements++;

		return finalText;
	}

	public List<DBManagerSearchMatch> getReplacementReport() {
		return listMatches;
	}

}
