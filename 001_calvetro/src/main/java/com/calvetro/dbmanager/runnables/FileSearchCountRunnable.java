/*
 * Counts, for each input file, the sequences whose header matches a search term, and can also copy
 * the matching sequences of all files into one output file. run walks the files in order, resets
 * countMatches, calls parseFasta or parseFastq by file type and then stores a DBManagerSearchMatch
 * holding the file and its count. Both parse methods compile the pattern from the term, test only
 * header lines, and share a writer that is opened lazily. run closes that writer once the loop
 * ends, whether it finishes or an exception stops it. A cancel throws InterruptedException out of
 * run.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FileSearchCountRunnable implements IRunnableWithProgress {

	private List<SequenceFileInfo> listFileInfo;
	private File fileOutput = null;

	private int itemCount = 1;
	private int index = 0;
	private int stepSize = 1;

	private char fastaStart = '>';

	private String term;
	private boolean regexp;
	private boolean caseSensitive;
	private boolean exact;
	private Pattern pattern;

	private int countMatches = 0;
	private List<DBManagerSearchMatch> listMatches;

	/**
	 * Opened by the first parse call when fileOutput is set and kept open across files, so the
	 * matches from every file land in one output.
	 */
	private BufferedWriter writer = null;

	public static void main(String[] args) {

		try {

			SequenceFileInfo fileInfo = new SequenceFileInfo(new File(
					"/data/temp/C3NBNACXX_6_6_1.fastq"));
			fileInfo.printInfo();

			List<SequenceFileInfo> listFileInfo = new ArrayList<SequenceFileInfo>();
			listFileInfo.add(fileInfo);

			FileSearchCountRunnable runnable = new FileSearchCountRunnable(
					listFileInfo, "1326", false, false, false);

			runnable.run(new NullProgressMonitor());

			System.out.println("matches: " + runnable.getCountMatches());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public FileSearchCountRunnable(List<SequenceFileInfo> listFileInfo,
			String term, boolean regexp, boolean caseSensitive, boolean exact) {
		this(listFileInfo, term, regexp, caseSensitive, exact, null);
	}

	public FileSearchCountRunnable(List<SequenceFileInfo> listFileInfo,
			String term, boolean regexp, boolean caseSensitive, boolean exact,
			File fileOutput) {

		this.listFileInfo = listFileInfo;
		this.fileOutput = fileOutput;
		this.term = term;
		this.regexp = regexp;
		this.caseSensitive = caseSensitive;
		this.exact = exact;

		// The list must hold at least one file, since get(0) is read otherwise. With one file the
		// task gets 100 units, and 5000 sequences give a stepSize of 50. With several files the
		// total is the file count and stepSize stays 1.
		if (listFileInfo.size() > 1) {
			itemCount = listFileInfo.size();
			stepSize = 1;

		} else {
			itemCount = listFileInfo.get(0).getSequenceCount();

			if (itemCount > 100)
				stepSize = this.itemCount / 100;

			itemCount = 100;
		}

		listMatches = new ArrayList<DBManagerSearchMatch>();
	}

	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {

		monitor.beginTask("Count", itemCount);

		try {
			for (SequenceFileInfo sfi : listFileInfo) {

				// The count is reset for each file, so each DBManagerSearchMatch holds only that
				// file's count.
				countMatches = 0;

				try {

					if (sfi.isFASTA())
						parseFasta(sfi, monitor);
					else
						parseFastq(sfi, monitor);

				} catch (IOException e) {
					throw new InvocationTargetException(e);
				}

				// This is reached only when the file was read to its end, so a cancel or read
				// failure leaves that file out of listMatches.
				listMatches.add(new DBManagerSearchMatch(sfi.getInputFile(),
						countMatches));

			}
		} finally {
			// the single output writer is shared by all files
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					throw new InvocationTargetException(e);
				}
			}
		}

		monitor.done();
	}

	private void parseFasta(SequenceFileInfo fileInfo, IProgressMonitor monitor)
			throws IOException, InterruptedException {

		BufferedReader reader = new BufferedReader(new FileReader(
				fileInfo.getInputFile()));

		if (fileOutput != null) {

			// create single writer for the output

			if (writer == null) {
				writer = new BufferedWriter(new FileWriter(fileOutput));
			}
		}

		// term keeps its original form and only the pattern is built from its escaped form, so
		// every file is searched with the same pattern.
		pattern = Pattern.compile(TermMatcher.escapeTermForReplace(term,
				exact, caseSensitive, regexp));
		Matcher matcher;
		boolean sequenceMatches = false;

		try {

			String line;
			while ((line = reader.readLine()) != null) {

				// new sequence, reset matching
				if (line.length() > 0 && line.charAt(0) == fastaStart) {
					// The flag set on a header carries over the sequence lines that follow, so a
					// matching header brings its whole record to the output. Lines before the
					// first header are never written.
					sequenceMatches = false;

					// Only the header is searched, never the sequence lines. find() counts a
					// header once, however often the term occurs in it.
					matcher = pattern.matcher(line);
					if (matcher.find()) {
						countMatches++;
						sequenceMatches = true;
					}

					if (writer != null && sequenceMatches)
						writer.append(line + "\n");

					index++;

					if ((index % stepSize) == 0) {
						monitor.worked(1);
					}

					// cancelled by user
					if (monitor.isCanceled())
						throw new InterruptedException();

				} else {

					if (writer != null && sequenceMatches)
						writer.append(line + "\n");
				}
			}

		} finally {
			reader.close();
		}
	}

	private void parseFastq(SequenceFileInfo fileInfo, IProgressMonitor monitor)
			throws IOException, InterruptedException {

		BufferedReader reader = new BufferedReader(new FileReader(
				fileInfo.getInputFile()));

		if (fileOutput != null) {

			// create single writer for the output

			if (writer == null) {
				writer = new BufferedWriter(new FileWriter(fileOutput));
			}
		}

		pattern = Pattern.compile(TermMatcher.escapeTermForReplace(term,
				exact, caseSensitive, regexp));
		Matcher matcher;
		boolean sequenceMatches = false;

		try {

			String line;
			while ((line = reader.readLine()) != null) {

				// Records are read as four lines with the header first. The three lines after the
				// header are either written with it or read and dropped, which keeps the reader on
				// the next header.
				sequenceMatches = false;

				matcher = pattern.matcher(line);
				if (matcher.find()) {
					sequenceMatches = true;
					countMatches++;
				}

				if (writer != null && sequenceMatches) {
					writer.write(line + "\n");
					writer.write(reader.readLine() + "\n");
					writer.write(reader.readLine() + "\n");
					writer.write(reader.readLine() + "\n");
				} else {
					reader.readLine();
					reader.readLine();
					reader.readLine();
				}

				index++;

				if ((index % stepSize) == 0) {
					monitor.worked(1);
				}

				// cancelled by user
				if (monitor.isCanceled())
					throw new InterruptedException();
			}

		} finally {
			reader.close();
		}
	}

	/**
	 * Returns the per-file results in input order. The list is empty until run has finished at
	 * least one file.
	 */
	public List<DBManagerSearchMatch> getCountMatches() {
		return listMatches;
	}
}
