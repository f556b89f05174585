package com.calvetro.csvUtils;

import com.calvetro.extractSequencesWithCSV.CSVUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Reads the layout of a CSV file (line count, separator, delimiter, column count and headers)
 * with the detection and counting of {@link CSVUtils}. Instances come from
 * {@link #createNewUtils(File, boolean, boolean)}, which returns a {@link GFFUtils} for GFF files.
 */
public class CSVUtils2 {

	/**
	 * The NotDone and NotParsed exceptions are thrown by getters called before parse() has
	 * produced the value.
	 */
	public static class LineCountNotDoneException extends Exception {
		private static final long serialVersionUID = 6214412378551396613L;
	}

	public static class ColumnCountNotDoneException extends Exception {
		private static final long serialVersionUID = -2693507385806215409L;
	}

	public static class SeparatorNotParsedException extends Exception {
		private static final long serialVersionUID = 4735541180624419772L;
	}

	public static class DelimiterNotParsedException extends Exception {
		private static final long serialVersionUID = -3370838542093962164L;
	}

	public static class CannotOpenFileException extends Exception {
		private static final long serialVersionUID = 1906412218367357050L;

		public CannotOpenFileException(String message) {
			super(message);
		}
	}

	public static class HeadersNotParsedException extends Exception {
		private static final long serialVersionUID = -1262817043717232811L;

		public HeadersNotParsedException(String message) {
			super(message);
		}
	}

	public static class CommentsNotParsedException extends Exception {
		private static final long serialVersionUID = 8391630120839513473L;
	}

	protected final File csvFile;
	protected final boolean hasHeaders;
	protected final CSVUtils csvUtils;

	private char separator;
	private char delimiter;
	private boolean separatorParsed = false;
	private boolean delimiterParsed = false;

	protected CSVUtils2(File csvFile, boolean hasHeaders) {
		this.csvFile = csvFile;
		this.hasHeaders = hasHeaders;
		this.csvUtils = new CSVUtils(csvFile);
	}

	public static CSVUtils2 createNewUtils(String csvFile, boolean hasHeaders, boolean isGFF) {
		return createNewUtils(new File(csvFile), hasHeaders, isGFF);
	}

	/**
	 * A GFF file gets a {@link GFFUtils}, which never has a header row.
	 */
	public static CSVUtils2 createNewUtils(File csvFile, boolean hasHeaders, boolean isGFF) {
		if (isGFF)
			return new GFFUtils(csvFile);

		return new CSVUtils2(csvFile, hasHeaders);
	}

	/**
	 * Counts the lines, detects the separator and the delimiter and counts the columns, in this
	 * order. With headers, the file must contain a header line.
	 * 
	 * @throws CannotOpenFileException
	 *             if the file is missing or unreadable
	 * @throws HeadersNotParsedException
	 *             if headers are expected and the file has no header line
	 */
	public void parse() throws IOException, InterruptedException, CannotOpenFileException, ColumnCountNotDoneException, HeadersNotParsedException {
		// Checked up front, so a missing or unreadable file gets a message with its full path.
		if (!csvFile.isFile() || !csvFile.canRead())
			throw new CannotOpenFileException("Cannot open file " + csvFile.getAbsolutePath());

		IProgressMonitor monitor = new NullProgressMonitor();
		// With a NullProgressMonitor this parse reports no progress and cannot be cancelled.
		csvUtils.parseFileLineCount(monitor);

		separator = detectSeparator();
		// Each flag is set only after its value is known. A parse that throws part way leaves the
		// later getters throwing.
		separatorParsed = true;

		// Delimiter detection needs the separator, and the column count needs both, so this order
		// is fixed.
		delimiter = detectDelimiter(separator);
		delimiterParsed = true;

		// The counter that takes a delimiter would toggle quotes on every 'N' for NULL_DELIMITER.
		if (delimiter == CSVUtils.NULL_DELIMITER)
			csvUtils.parseColumnCount(separator, monitor);
		else
			csvUtils.parseColumnCount(separator, delimiter, monitor);

		// The header line is read here only to check that it exists; getHeaders reads it again.
		if (hasHeaders && readHeaderLine(getColumnCount()) == null)
			throw new HeadersNotParsedException("No header line in " + csvFile.getName());
	}

	/**
	 * Overridden by GFFUtils, which fixes a tab separator and no delimiter.
	 */
	protected char detectSeparator() {
		return CSVUtils.autodetectSeparator(csvFile);
	}

	protected char detectDelimiter(char separator) {
		return CSVUtils.autodetectDelimiter(csvFile, separator);
	}

	public int getLineCount() throws LineCountNotDoneException {
		try {
			return csvUtils.getLineCount();
		} catch (CSVUtils.LineCountNotDoneException e) {
			// CSVUtils' nested exceptions are turned into this class's own.
			throw new LineCountNotDoneException();
		}
	}

	public char getSeparator() throws SeparatorNotParsedException {
		if (!separatorParsed)
			throw new SeparatorNotParsedException();

		return separator;
	}

	/**
	 * @return the quote char, or {@link CSVUtils#NULL_DELIMITER} when fields are not quoted
	 */
	public char getDelimiter() throws DelimiterNotParsedException {
		if (!delimiterParsed)
			throw new DelimiterNotParsedException();

		return delimiter;
	}

	/**
	 * Column names: those of the header line when the file has headers, "Col #i" (one-based)
	 * for the columns without a name.
	 */
	public List<String> getHeaders() throws IOException, ColumnCountNotDoneException, SeparatorNotParsedException, DelimiterNotParsedException {
		// Called only for their exceptions: both throw if parse() has not run.
		getSeparator();
		getDelimiter();
		int columnCount = getColumnCount();

		List<String> headers = new ArrayList<String>();
		if (hasHeaders) {
			String[] headerLine = readHeaderLine(columnCount);
			if (headerLine != null)
				headers.addAll(Arrays.asList(headerLine));
		}

		// Pads with names for the missing columns. A header line of 3 names with 5 columns adds
		// "Col #4" and "Col #5"; without headers every name is "Col #i".
		for (int i = headers.size(); i < columnCount; i++)
			headers.add("Col #" + (i + 1));

		return headers;
	}

	private int getColumnCount() throws ColumnCountNotDoneException {
		try {
			return csvUtils.getColumnCount();
		} catch (CSVUtils.ColumnCountNotDoneException e) {
			throw new ColumnCountNotDoneException();
		}
	}

	/**
	 * The first non-empty, non-comment line split into fields, or null when there is none.
	 */
	private String[] readHeaderLine(int columnCount) throws IOException {
		// The reader that takes a delimiter drops every delimiter char, so 'N' would be removed.
		if (delimiter == CSVUtils.NULL_DELIMITER)
			return csvUtils.getHeaders(separator, columnCount);

		return csvUtils.getHeaders(separator, delimiter, columnCount);
	}
}
