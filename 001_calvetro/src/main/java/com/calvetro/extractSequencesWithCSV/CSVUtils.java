package com.calvetro.extractSequencesWithCSV;

import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;
import com.calvetro.javabiotoolkit.io.FASTAReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class CSVUtils {
	public static final char NULL_DELIMITER = 'N';
	public static final char SINGLE_QUOTE = 39;// '
	public static final char DOUBLE_QUOTE = 34;// "
	public static final char ESCAPE_CHAR = 92;// \
	public static final char NEW_LINE_N = 10;// \n
	public static final char NEW_LINE_R = 13;// \r
	public static final char COMMENT_CHAR = 35;// #
	public static final int COLUMN_PADDING = 2;
	private static final String MULTIHIT_LABEL = "#multihit=";

	public enum Separators {
		SEMICOLON(0, ';'), COLON(1, ':'), SPACE(2, ' '), TAB(3, '\t'), COMMA(4, ',');

		private int index;
		private char separator;

		Separators(int index, char separator) {
			this.index = index;
			this.separator = separator;
		}

		public int getIndex() {
			return index;
		}

		public char getSeparator() {
			return separator;
		}
	}

	private final int BUFFER_SIZE = 1024 * 512;

	private StringBuilder modelRowBuilder;

	// class variables
	private int columnCount = 0;
	private int lineCount = 0;
	private File csvFile;
	private boolean parseColumnCountDone = false;// For internal use.

	// If line count is performed.
	private boolean parseLineCountDone = false;

	// For debug
	private boolean debug = false;

	public class ColumnCountNotDoneException extends Exception {
		private static final long serialVersionUID = -9171821831477919307L;
	}

	public class LineCountNotDoneException extends Exception {
		private static final long serialVersionUID = -5651142957330127449L;
	}

	public CSVUtils(String csvFile) {
		this.csvFile = new File(csvFile);
	}

	public CSVUtils(File csvFile) {
		this.csvFile = csvFile;
	}


	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/****************** Static checkers ********************/
	public static char autodetectDelimiter(File csvFile, char fieldSeparator) {
		return autodetectDelimiter(csvFile.getAbsolutePath(), fieldSeparator);
	}

	public static char autodetectDelimiter(String csvFile, char fieldSeparator) {
		int countDoubleQuote = 0;
		int countSingleQuote = 0;
		final int MAX_LINES = 100;
		int countSeparators = 0;
		String firstLine = null;
		int lineCount = 0;
		String line;
		boolean delimiterOpen = false;

		try {
			BufferedReader br = new BufferedReader(new FileReader(csvFile));
			try {
				while ((line = br.readLine()) != null && lineCount < MAX_LINES) {
					if (lineCount == 0)
						firstLine = line;
					delimiterOpen = false;

					for (int i = 0; i < line.length(); i++) {
						// Avoid escaped characters \" \'
						if (i > 0) {
							// Both quote kinds toggle the same flag, so a single quote inside a
							// double-quoted field closes it.
							if ((line.charAt(i) == DOUBLE_QUOTE || line.charAt(i) == SINGLE_QUOTE) && line.charAt(i - 1) != ESCAPE_CHAR) {
								if (delimiterOpen)
									delimiterOpen = false;
								else
									delimiterOpen = true;
							}

							if (line.charAt(i) == DOUBLE_QUOTE && line.charAt(i - 1) != ESCAPE_CHAR)
								countDoubleQuote++;
							else if (line.charAt(i) == SINGLE_QUOTE && line.charAt(i - 1) != ESCAPE_CHAR)
								countSingleQuote++;
							else if (line.charAt(i) == fieldSeparator && line.charAt(i - 1) != ESCAPE_CHAR && !delimiterOpen)
								countSeparators++;
						} else {
							if (line.charAt(i) == DOUBLE_QUOTE || line.charAt(i) == SINGLE_QUOTE) {
								if (delimiterOpen)
									delimiterOpen = false;
								else
									delimiterOpen = true;
							}

							if (line.charAt(i) == DOUBLE_QUOTE)
								countDoubleQuote++;
							else if (line.charAt(i) == SINGLE_QUOTE)
								countSingleQuote++;
							else if (line.charAt(i) == fieldSeparator && !delimiterOpen)
								countSeparators++;
						}
					}

					lineCount++;
				}

				// Adds one for the last field of the first line when it does not end in the
				// separator, so a one-line file a,b,c counts 3 separators: 2 found plus this one.
				if (!firstLine.endsWith(String.valueOf(fieldSeparator)))
					countSeparators++;

				// The quote character is chosen only when it appears at least once per counted
				// separator; for example 4 double quotes against 3 separators returns the double
				// quote.
				if (countDoubleQuote == 0 && countSingleQuote == 0)
					return NULL_DELIMITER;
				else {
					if (countDoubleQuote >= countSeparators)
						return DOUBLE_QUOTE;
					else {
						if (countSingleQuote >= countSeparators)
							return SINGLE_QUOTE;
						else
							return NULL_DELIMITER;
					}
				}
			} finally {
				br.close();
			}
		} catch (Exception e) {
			return NULL_DELIMITER;
		}
	}


	public static char autodetectSeparator(File csvFile) {
		return autodetectSeparator(csvFile.getAbsolutePath());
	}

	public static char autodetectSeparator(final String csvFile) {
		final int[] separators = new int[5];
		final int MAX_LINES = 100;

		try {
			final BufferedReader br = new BufferedReader(new FileReader(csvFile));
			try {
				String line;
				int lineCount = 0;
				boolean delimiterOpen = false;
				// Only the first 100 lines are sampled; the line count check comes after readLine,
				// so line 101 is read but not used.
				while ((line = br.readLine()) != null && lineCount < MAX_LINES) {
					char currentChar;
					delimiterOpen = false;

					for (int i = 0; i < line.length(); i++) {
						currentChar = line.charAt(i);
						// Avoid escaped characters \" \'
						if (i > 0) {
							if ((currentChar == DOUBLE_QUOTE || currentChar == SINGLE_QUOTE) && line.charAt(i - 1) != ESCAPE_CHAR) {
								if (delimiterOpen)
									delimiterOpen = false;
								else
									delimiterOpen = true;
							}
						} else {
							if (currentChar == DOUBLE_QUOTE || currentChar == SINGLE_QUOTE) {
								if (delimiterOpen)
									delimiterOpen = false;
								else
									delimiterOpen = true;
							}
						}

						// Characters inside an open quote are not counted, and the quote state is
						// reset at the start of each line.
						if (delimiterOpen)
							continue;

						// Get maximum count separators.
						switch (currentChar) {
						case '\t':
							separators[Separators.TAB.getIndex()]++;
							break;
						case ' ':
							separators[Separators.SPACE.getIndex()]++;
							break;
						case ',':
							separators[Separators.COMMA.getIndex()]++;
							break;
						case ':':
							separators[Separators.COLON.getIndex()]++;
							break;
						case ';':
							separators[Separators.SEMICOLON.getIndex()]++;
							break;
						}
					}

					lineCount++;
				}

				// With no separator found anywhere, maxIndex stays 0 and the result is the
				// semicolon.
				int maxIndex = 0;
				int maxCount = 0;
				for (int i = 0; i < separators.length; i++) {
					if (separators[i] > maxCount) {
						maxCount = separators[i];
						maxIndex = i;
					}
				}

				// Semicolon wins whenever it occurs at least as often as colon and either appears,
				// even if another separator has a higher count; otherwise the most frequent one is
				// returned, with ties going to the lower index.
				if (separators[Separators.SEMICOLON.getIndex()] >= separators[Separators.COLON.getIndex()] && (separators[Separators.SEMICOLON.getIndex()] > 0 || separators[Separators.COLON.getIndex()] > 0))
					return Separators.SEMICOLON.getSeparator();
				else
					return Separators.values()[maxIndex].getSeparator();

			} finally {
				br.close();
			}
		} catch (FileNotFoundException e) {
			return Separators.SEMICOLON.getSeparator();
		} catch (IOException e) {
			return Separators.SEMICOLON.getSeparator();
		}
	}

	/*************** Readers ***************/
	/**
	 * This functions gets the number of columns of a CSV file
	 * 
	 * @param fieldSeparator
	 * @param fieldDelimiter
	 * @param monitor
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void parseColumnCount(char fieldSeparator, char fieldDelimiter, final IProgressMonitor monitor) throws IOException, InterruptedException {
		// Set column number
		BufferedReader bReader = null;
		try {
			bReader = new BufferedReader(new FileReader(csvFile));
			final char[] buffer = new char[BUFFER_SIZE];
			char lastChar = '1'; // Initial value, any char other than the escape char
			int bytesRead = 0;
			long totalBytesRead = 0;
			long totalBytes = csvFile.length();
			int currentColumnCount = 0;
			boolean delimiterOpen = false;

			DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");

			// Files smaller than BUFFER_SIZE give a task size of 0; worked(1) is still reported
			// once per buffer read.
			int taskSize = (int) (totalBytes / BUFFER_SIZE);

			monitor.beginTask("Get column count", taskSize);

			while ((bytesRead = bReader.read(buffer)) != -1) {
				char currentChar;
				for (int i = 0; i < bytesRead; i++) {
					currentChar = buffer[i];
					if (currentChar == NEW_LINE_N) {
						// Consider we have one more column even though the
						// last column is empty.
						if (i > 0) {
							// A separator directly before the newline means the last field was
							// already counted; otherwise the trailing field adds one, so a,b,c
							// gives 3 and a,b, gives 2.
							if (buffer[i - 1] != fieldSeparator)
								currentColumnCount++;
						}

						// A CR/LF pair split across two buffer reads is not joined here, so it
						// counts as two line ends; the second one, at index 0, adds no column and
						// leaves the maximum unchanged.
						if (i < bytesRead - 1) {
							// Avoid \n\r and \r\n combinations
							if (buffer[i + 1] == NEW_LINE_R)
								i++;
						}

						// Update column count only if it the maximum
						if (currentColumnCount > columnCount)
							columnCount = currentColumnCount;

						currentColumnCount = 0;
					} else if (currentChar == NEW_LINE_R) {
						// Consider we have one more column even though the
						// last column is empty.
						if (i > 0) {
							if (buffer[i - 1] != fieldSeparator)
								currentColumnCount++;
						}

						if (i < bytesRead - 1) {
							// Avoid \n\r and \r\n combinations
							if (buffer[i + 1] == NEW_LINE_N)
								i++;
						}

						// Update column count only if it the maximum
						if (currentColumnCount > columnCount)
							columnCount = currentColumnCount;

						currentColumnCount = 0;
					} else if (currentChar == fieldDelimiter) {
						// lastChar carries across buffer reads, so an escape at the end of one
						// buffer still protects a delimiter at the start of the next.
						if (lastChar != ESCAPE_CHAR) {
							if (delimiterOpen)
								delimiterOpen = false;
							else
								delimiterOpen = true;
						}
					} else if (currentChar == fieldSeparator && !delimiterOpen)
						currentColumnCount++;

					lastChar = currentChar;
				}

				totalBytesRead += bytesRead;

				monitor.worked(1);
				monitor.subTask("Read " + decimalFormat.format(totalBytesRead / (float) (1024 * 1024)) + " of "
						+ decimalFormat.format(totalBytes / (float) (1024 * 1024)) + " MB.");

				if (monitor.isCanceled())
					throw new InterruptedException();
			}

			// The last line may end without a line break.
			if (totalBytesRead > 0 && lastChar != NEW_LINE_N && lastChar != NEW_LINE_R) {
				if (lastChar != fieldSeparator)
					currentColumnCount++;

				if (currentColumnCount > columnCount)
					columnCount = currentColumnCount;
			}

			parseColumnCountDone = true;
		} finally {
			if (bReader != null)
				bReader.close();
			monitor.done();
		}
	}

	/**
	 * This functions gets the number of columns of a CSV file
	 * 
	 * @param fieldSeparator
	 * @param monitor
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void parseColumnCount(char fieldSeparator, final IProgressMonitor monitor) throws IOException, InterruptedException {
		// Set column number
		BufferedReader bReader = null;
		try {
			bReader = new BufferedReader(new FileReader(csvFile));

			final char[] buffer = new char[BUFFER_SIZE];
			int bytesRead = 0;
			long totalBytesRead = 0;
			long totalBytes = csvFile.length();
			int currentColumnCount = 0;
			DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");
			boolean delimiterOpen = false;
			char lastChar = NEW_LINE_N;

			int taskSize = (int) (totalBytes / BUFFER_SIZE);
			// This overload resets the maximum before counting, unlike the one taking a delimiter.
			columnCount = 0;
			monitor.beginTask("Get column count", taskSize);

			while ((bytesRead = bReader.read(buffer)) != -1) {
				char currentChar;
				for (int i = 0; i < bytesRead; i++) {
					currentChar = buffer[i];
					if (currentChar == NEW_LINE_N) {
						// Consider we have one more column even though the
						// last column is empty.
						if (i > 0) {
							if (buffer[i - 1] != fieldSeparator)
								currentColumnCount++;
						}

						if (i < bytesRead - 1) {
							// Avoid \n\r and \r\n combinations
							if (buffer[i + 1] == NEW_LINE_R)
								i++;
						}

						// Update column count only if it the maximum
						if (currentColumnCount > columnCount)
							columnCount = currentColumnCount;

						// Update for a further LINE
						currentColumnCount = 0;
						// Quote state is reset at each line end, so an unbalanced quote cannot
						// swallow later lines.
						delimiterOpen = false;
					} else if (currentChar == NEW_LINE_R) {
						// Consider we have one more column even though the
						// last column is empty.
						if (i > 0) {
							if (buffer[i - 1] != fieldSeparator)
								currentColumnCount++;
						}

						if (i < bytesRead - 1) {
							// Avoid \n\r and \r\n combinations
							if (buffer[i + 1] == NEW_LINE_N)
								i++;
						}

						// Update column count only if it the maximum
						if (currentColumnCount > columnCount)
							columnCount = currentColumnCount;

						// Update for a further LINE
						currentColumnCount = 0;
						delimiterOpen = false;
					} else if (currentChar == DOUBLE_QUOTE) {
						if (i == 0) {
							if (delimiterOpen)
								delimiterOpen = false;
							else
								delimiterOpen = true;
						} else {
							// Check if this quotes are escaped.
							if (buffer[i - 1] != ESCAPE_CHAR) {
								if (delimiterOpen)
									delimiterOpen = false;
								else
									delimiterOpen = true;
							}
						}
					} else if (currentChar == fieldSeparator && !delimiterOpen)
						// Update column count only if delimiter is not open.
						currentColumnCount++;

				}

				lastChar = buffer[bytesRead - 1];
				totalBytesRead += bytesRead;

				monitor.worked(1);
				monitor.subTask("Read " + decimalFormat.format(totalBytesRead / (float) (1024 * 1024)) + " of "
						+ decimalFormat.format(totalBytes / (float) (1024 * 1024)) + " MB.");

				if (monitor.isCanceled())
					throw new InterruptedException();
			}

			// The last line may end without a line break.
			if (lastChar != NEW_LINE_N && lastChar != NEW_LINE_R) {
				if (lastChar != fieldSeparator)
					currentColumnCount++;

				if (currentColumnCount > columnCount)
					columnCount = currentColumnCount;
			}

			parseColumnCountDone = true;
		} finally {
			if (bReader != null)
				bReader.close();
			monitor.done();
		}
	}

	/**
	 * This function reads the header of a CSV file and creates a String[]
	 * array. The header is the first non-empty, non-comment line of a CSV file.
	 * 
	 * @param fieldSeparator
	 * @param fieldDelimiter
	 * @return
	 * @throws IOException
	 */
	public String[] getHeaders(char fieldSeparator, char fieldDelimiter, int columnCount) throws IOException {
		String line;
		int counter = 0;
		ArrayList<String> headerList = new ArrayList<String>();
		BufferedReader bReader = new BufferedReader(new FileReader(csvFile));
		try {
			int i = 0;
			// Skips empty lines and lines starting with COMMENT_CHAR; the header is the first line
			// that is neither.
			while ((line = bReader.readLine()) != null && (line.isEmpty() || line.charAt(0) == COMMENT_CHAR))
				;

			if (line != null && line.length() > 0) {
				line = line.trim();
				StringBuilder sbuilder = new StringBuilder();
				i = 0;
				// Fields beyond columnCount are ignored; with columnCount 0 the result is a single
				// name taken from an empty builder.
				while (i < line.length() && counter < columnCount) {
					if (line.charAt(i) == fieldSeparator) {
						headerList.add(sbuilder.toString());
						counter++;
						sbuilder = new StringBuilder();
					} else if (line.charAt(i) != fieldDelimiter)
						sbuilder.append(line.charAt(i));

					i++;
				}

				// The last field has no trailing separator, so it is added here unless the limit
				// was already reached.
				if (counter < columnCount)
					headerList.add(sbuilder.toString());

				// Set pseudo header names
				for (i = 0; i < headerList.size(); i++) {
					// Empty names get a one-based placeholder, for example the third empty column
					// becomes "Col #3".
					if (headerList.get(i).isEmpty())
						headerList.set(i, "Col #" + (i + 1));
				}

				return headerList.toArray(new String[headerList.size()]);


			} else
				return null;
		} finally {
			bReader.close();
		}
	}

	/**
	 * This function reads the header of a CSV file and creates a String[]
	 * array. The header is the first non-empty, non-comment line of a CSV file.
	 * 
	 * @throws IOException
	 */
	public String[] getHeaders(char fieldSeparator, int columnCount) throws IOException {
		String line;
		int counter = 0;
		List<String> headerList = new ArrayList<String>();
		BufferedReader bReader = new BufferedReader(new FileReader(csvFile));

		try {
			int i = 0;
			while ((line = bReader.readLine()) != null && (line.isEmpty() || line.charAt(0) == COMMENT_CHAR))
				;

			if (line != null && line.length() > 0) {
				// Trimming removes leading and trailing whitespace, including a tab separator at
				// either end.
				line = line.trim();
				StringBuilder sbuilder = new StringBuilder();
				while (i < line.length() && counter < columnCount) {
					if (line.charAt(i) == fieldSeparator) {
						headerList.add(sbuilder.toString());
						counter++;
						sbuilder = new StringBuilder();
					} else
						sbuilder.append(line.charAt(i));

					i++;
				}

				if (counter < columnCount)
					headerList.add(sbuilder.toString());

				// Set pseudo header names
				for (i = 0; i < headerList.size(); i++) {
					if (headerList.get(i).isEmpty())
						headerList.set(i, "Col #" + (i + 1));
				}

				String[] headerArray = new String[headerList.size()];
				for (i = 0; i < headerList.size(); i++)
					headerArray[i] = headerList.get(i).trim();

				return headerArray;
			}
			else
				return null;
		} finally {
			bReader.close();
		}
	}

	/**
	 * This function reads the CSV data from the source file
	 * 
	 * @param columnCount
	 * @param fieldSeparator
	 * @param fieldDelimiter
	 * @param hasHeader
	 * @param appendIndex
	 * @param monitor
	 * @return
	 * @throws IOException
	 * @throws InterruptedException
	 * @throws LineCountNotDoneException
	 */
	public List<List<String>> getRows(int columnCount, char fieldSeparator, char fieldDelimiter, boolean hasHeader, boolean appendIndex, final IProgressMonitor monitor) throws IOException,
			InterruptedException, LineCountNotDoneException {
		List<List<String>> rowList = new ArrayList<List<String>>();
		List<String> row;
		String line;
		int i = 0;
		boolean firstLine = true;
		BufferedReader bReader;

		// for line counting
		int totalLines = 0;
		DecimalFormat decimalFormat = new DecimalFormat("###,###");
		int stepSize = 1;
		int lc = 0;
		int lineCount;

		// Parse Line count.
		parseFileLineCount(new NullProgressMonitor());
		totalLines = getLineCount();

		// Progress is reported every stepSize lines; for 250 lines stepSize is 2 and lines 2, 4,
		// ... report, giving 1% steps for large files.
		if (totalLines > 100) {
			stepSize = totalLines / 100;
		}

		monitor.beginTask("Parse CSV file", totalLines);
		bReader = new BufferedReader(new FileReader(csvFile));

		try {
			lineCount = 0;
			while ((line = bReader.readLine()) != null) {
				lc++;
				// Empty lines, lines holding only separators and comment lines are skipped and do
				// not advance the index.
				if (!line.isEmpty() && !rowIsEmpty(line, fieldSeparator) && line.charAt(0) != COMMENT_CHAR) {
					row = new ArrayList<String>();

					// The two leading cells are the fixed columns that COLUMN_PADDING accounts
					// for: a constant "0" and a zero-based row index.
					if (appendIndex) {
						row.add("0");
						row.add(String.valueOf(lineCount++));
					}

					row.addAll(readCsvLine(line, fieldSeparator, fieldDelimiter, columnCount));

					// The header is the first kept line; it still consumes index 0 when
					// appendIndex is set, so data rows start at 1.
					if (hasHeader && firstLine) {
						firstLine = false;
						continue;
					}

					// Rows are padded to columnCount plus the two index cells even when
					// appendIndex is false.
					for (i = row.size(); i < columnCount + COLUMN_PADDING; i++)
						row.add("");

					rowList.add(row);

					// lc counts every physical line including skipped ones, so the progress step
					// is measured in file lines.
					if (lc % stepSize == 0) {
						monitor.worked(stepSize);
						monitor.subTask("Parsing line " + decimalFormat.format(lc) + " of " + decimalFormat.format(totalLines) + " total lines.");
					}
				}
			}

			return rowList;
		} finally {
			bReader.close();
			monitor.done();
		}
	}

	/**
	 * This method reads the data from the source CSV file using a char
	 * buffer.
	 * 
	 * @param columnCount
	 * @param fieldSeparator
	 * @param fieldDelimiter
	 * @param hasHeader
	 * @param appendIndex
	 * @param monitor
	 * @return
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public List<List<String>> getRowsBuffered(int columnCount, char fieldSeparator, char fieldDelimiter, boolean hasHeader, boolean appendIndex, final IProgressMonitor monitor)
			throws IOException, InterruptedException {
		final char[] charBuffer = new char[BUFFER_SIZE];
		final long fileLength = csvFile.length();

		long totalRead = 0;
		final double fileLenghtMB = 1.0 * fileLength / (1024 * 1024);
		// totalBlocks is 0 for files under 512 KB, and stepSize then stays 1.
		final int totalBlocks = (int) (fileLength / BUFFER_SIZE);

		int linesRead = 0;
		int readBytes = 0;
		int stepSize = 1;

		List<List<String>> model = new ArrayList<List<String>>();
		BufferedReader reader = new BufferedReader(new FileReader(csvFile), BUFFER_SIZE);
		List<String> row = new ArrayList<String>();

		DecimalFormat decimalFormat = new DecimalFormat("##0.00");

		if (totalBlocks > 100)
			stepSize = totalBlocks / 100;

		try {
			monitor.beginTask("Parse CSV file.\nPlease wait while creating table items, it may take some minutes depending on the file's size.", totalBlocks);

			modelRowBuilder = new StringBuilder();

			// The index cells for the first row are created before any data is read, showing the
			// future line number; later rows get linesRead after it is incremented.
			if (appendIndex) {
				row.add("0");
				row.add(String.valueOf(linesRead + 1));
			}

			int counter = 0;
			while ((readBytes = reader.read(charBuffer)) != -1) {
				// iterate over read bytes
				for (int i = 0; i < readBytes; i++) {
					// conditions for read all lines in model
					//
					if (charBuffer[i] == NEW_LINE_N) {
						if (i < readBytes - 1) {
							// allows problems with \r\n
							if (charBuffer[i + 1] == NEW_LINE_R)
								i++;
						}

						// With a header, nothing is added until one non-comment line has been
						// counted, so the first non-empty non-comment line is skipped.
						if (!hasHeader || linesRead > 0) {
							// conditions for read no skipped lines and header
							// line
							// data
							List<String> listFields = readCsvLine(modelRowBuilder.toString(), fieldSeparator, fieldDelimiter, columnCount);
							if (listFields != null && listFields.size() > 0) {
								row.addAll(listFields);

								// A row is kept only when the text is non-empty and not a comment;
								// comment lines still pass through readCsvLine first.
								if (modelRowBuilder.length() > 0 && modelRowBuilder.charAt(0) != COMMENT_CHAR)
									model.add(row);
							}
						}

						// Only non-empty, non-comment lines advance linesRead, so row numbers
						// ignore blank and comment lines.
						if (modelRowBuilder.length() > 0 && modelRowBuilder.charAt(0) != COMMENT_CHAR)
							linesRead++;

						// Reset for new line
						modelRowBuilder.delete(0, modelRowBuilder.length());
						row = new ArrayList<String>();

						// Always fill line number
						if (appendIndex) {
							row.add("0");
							row.add(String.valueOf(linesRead));
						}
					} else if (charBuffer[i] == NEW_LINE_R) {
						if (i < readBytes - 1) {
							// allows problems with \r\n
							if (charBuffer[i + 1] == NEW_LINE_N)
								i++;
						}

						if (!hasHeader || linesRead > 0) {
							// conditions for read no skipped lines and header
							// line
							// data
							List<String> listFields = readCsvLine(modelRowBuilder.toString(), fieldSeparator, fieldDelimiter, columnCount);
							if (listFields != null && listFields.size() > 0) {
								row.addAll(listFields);

								if (modelRowBuilder.length() > 0 && modelRowBuilder.charAt(0) != COMMENT_CHAR)
									model.add(row);
							}
						}

						if (modelRowBuilder.length() > 0 && modelRowBuilder.charAt(0) != COMMENT_CHAR)
							linesRead++;

						// Reset for new line
						modelRowBuilder.delete(0, modelRowBuilder.length());
						row = new ArrayList<String>();

						// Always fill line number
						if (appendIndex) {
							row.add("0");
							row.add(String.valueOf(linesRead));
						}
					} else
						modelRowBuilder.append(charBuffer[i]);
				}

				// progress monitor
				totalRead += readBytes;
				if (counter % stepSize == 0) {
					monitor.worked(stepSize);
					monitor.subTask("Read " + decimalFormat.format(totalRead / (double) (1024 * 1024)) + "MB of " + decimalFormat.format(fileLenghtMB) + "MB");
				}

				if (monitor.isCanceled())
					throw new InterruptedException();

				counter++;
			}

			// The last line may end without a line break.
			if (modelRowBuilder.length() > 0 && (!hasHeader || linesRead > 0)) {
				List<String> listFields = readCsvLine(modelRowBuilder.toString(), fieldSeparator, fieldDelimiter, columnCount);
				if (listFields != null && listFields.size() > 0 && modelRowBuilder.charAt(0) != COMMENT_CHAR) {
					row.addAll(listFields);
					model.add(row);
				}
			}
			return model;
		} finally {
			reader.close();
			monitor.done();
		}
	}


	/**
	 * This method reads the data from the source CSV file using a char
	 * buffer.
	 * 
	 * @param columnsCount
	 * @param fieldSeparator
	 * @param hasHeader
	 * @param appendIndex
	 * @param monitor
	 * @return
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public List<List<String>> getRowsBuffered(int columnsCount, char fieldSeparator, boolean hasHeader, boolean appendIndex, final IProgressMonitor monitor) throws IOException, InterruptedException {
		final long totalByteLength = csvFile.length();
		final double fileLenghtMB = 1.0 * totalByteLength / (1024 * 1024);

		int linesRead = 0;
		final int totalBlocks = (int) (totalByteLength / BUFFER_SIZE);

		int totalBytesRead = 0;
		int stepSize = 1;
		List<String> row;
		List<String> listFields;

		List<List<String>> model = new ArrayList<List<String>>();
		BufferedReader reader = new BufferedReader(new FileReader(csvFile), BUFFER_SIZE);

		DecimalFormat decimalFormat = new DecimalFormat("##0.00");

		if (totalBlocks > 100)
			stepSize = totalBlocks / 100;

		try {
			monitor.beginTask("Parse CSV file.\nPlease wait while creating table items, it may take some minutes depending on file's size.", totalBlocks);

			final char[] charBuffer = new char[BUFFER_SIZE];
			int readBytes = 0;
			modelRowBuilder = new StringBuilder();

			row = new ArrayList<String>();
			if (appendIndex) {
				row.add("0");
				row.add(String.valueOf(linesRead + 1));
			}

			int counter = 0;
			while ((readBytes = reader.read(charBuffer)) != -1) {
				// iterate over read bytes
				for (int i = 0; i < readBytes; i++) {
					// conditions for read all lines in model
					//
					if (charBuffer[i] == NEW_LINE_N) {
						if (i < readBytes - 1) {
							// allows problems with \r\n
							if (charBuffer[i + 1] == NEW_LINE_R)
								i++;
						}

						if (!hasHeader || linesRead > 0) {
							// conditions for read no skipped lines and
							// header line
							// data
							listFields = readCsvLine(modelRowBuilder.toString(), fieldSeparator, columnsCount);
							if (listFields != null && listFields.size() > 0) {
								row.addAll(listFields);

								if (modelRowBuilder.length() > 0 && modelRowBuilder.charAt(0) != COMMENT_CHAR)
									model.add(row);
							}
						}

						if (modelRowBuilder.length() > 0 && modelRowBuilder.charAt(0) != COMMENT_CHAR)
							linesRead++;

						// Reset for new line
						modelRowBuilder.replace(0, modelRowBuilder.length(), "");
						row = new ArrayList<String>();

						// Always fill line number
						if (appendIndex) {
							row.add("0");
							row.add(String.valueOf(linesRead));
						}
					} else if (charBuffer[i] == NEW_LINE_R) {
						if (i < readBytes - 1) {
							// allows problems with \r\n
							if (charBuffer[i + 1] == NEW_LINE_N)
								i++;
						}

						if (!hasHeader || linesRead > 0) {
							// conditions for read no skipped lines and
							// header line
							// data
							listFields = readCsvLine(modelRowBuilder.toString(), fieldSeparator, columnsCount);
							if (listFields != null && listFields.size() > 0) {
								row.addAll(listFields);

								if (modelRowBuilder.length() > 0 && modelRowBuilder.charAt(0) != COMMENT_CHAR)
									model.add(row);
							}
						}

						if (modelRowBuilder.length() > 0 && modelRowBuilder.charAt(0) != COMMENT_CHAR)
							linesRead++;

						// Reset for new line
						modelRowBuilder.replace(0, modelRowBuilder.length(), "");
						row = new ArrayList<String>();

						// Always fill line number
						if (appendIndex) {
							row.add("0");
							row.add(String.valueOf(linesRead));
						}
					} else {
						modelRowBuilder.append(charBuffer[i]);
					}
				}

				// progress monitor
				totalBytesRead += readBytes;
				if (counter % stepSize == 0) {
					monitor.worked(stepSize);
					monitor.subTask("Read " + decimalFormat.format(totalBytesRead / (double) (1024 * 1024)) + "MB of " + decimalFormat.format(fileLenghtMB) + "MB");
				}

				if (monitor.isCanceled())
					throw new InterruptedException();

				counter++;
			}

			// The last line may end without a line break.
			if (modelRowBuilder.length() > 0 && (!hasHeader || linesRead > 0)) {
				listFields = readCsvLine(modelRowBuilder.toString(), fieldSeparator, columnsCount);
				if (listFields != null && listFields.size() > 0 && modelRowBuilder.charAt(0) != COMMENT_CHAR) {
					row.addAll(listFields);
					model.add(row);
				}
			}

			return model;
		} finally {
			reader.close();
			monitor.done();
		}
	}

	/**
	 * This function reads the CSV data from the source file
	 * 
	 * @param countColumns
	 * @param fieldSeparator
	 * @param hasHeader
	 * @param appendIndex
	 * @param monitor
	 * @return
	 * @throws IOException
	 * @throws LineCountNotDoneException
	 */
	public List<List<String>> getRows(int countColumns, char fieldSeparator, boolean hasHeader, boolean appendIndex, final IProgressMonitor monitor) throws LineCountNotDoneException,
			IOException, InterruptedException {
		int totalLines = 0;
		String line;
		List<List<String>> rowList = new ArrayList<List<String>>();
		List<String> row;
		int i;
		boolean firstLine = true;
		BufferedReader bReader;

		parseFileLineCount(new NullProgressMonitor());
		totalLines = getLineCount();
		monitor.beginTask("Parse worksheet", totalLines);

		bReader = new BufferedReader(new FileReader(csvFile));
		try {
			int lineCount = 0;
			int lc = 0;
			while ((line = bReader.readLine()) != null) {
				if (!line.isEmpty() && !rowIsEmpty(line, fieldSeparator)) {
					// Comment lines and the header line are not counted
					if (line.charAt(0) == COMMENT_CHAR)
						continue;

					row = new ArrayList<String>();

					if (appendIndex) {
						row.add("0");// Add index to table
						row.add(String.valueOf(lineCount++));
					}

					// Padding here uses the columnCount field, while
					// the loop below pads to countColumns plus two.
					row.addAll(readCsvLine(line, fieldSeparator, columnCount));

					if (hasHeader && firstLine) {
						firstLine = false;
						continue;
					}

					for (i = row.size(); i < countColumns + COLUMN_PADDING; i++)
						row.add("");

					rowList.add(row);
				}

				lc++;
				monitor.subTask("Parsing line " + lc + " of " + totalLines);
				monitor.worked(1);
			}

			return rowList;
		} finally {
			bReader.close();
			monitor.done();
		}
	}

	/**
	 * This function reads a CSV line and splits it into String fields
	 * 
	 * @param csvLine
	 * @param fieldSeparator
	 * @param fieldDelimiter
	 * @return
	 */
	private List<String> readCsvLine(String csvLine, char fieldSeparator, char fieldDelimiter, int columnCount) {
		List<String> listFields = new ArrayList<String>();
		int lineLength = csvLine.length();

		boolean delimiterOpen = false;
		StringBuilder sBuilder = new StringBuilder();

		// A delimiter at position 0 does not toggle the state, so for
		// delimited fields delimiterOpen is true between fields.
		for (int i = 0; i < lineLength; i++) {
			if (csvLine.charAt(i) == fieldDelimiter) {
				if (i > 0) {
					// avoid \" \'
					if (csvLine.charAt(i - 1) == ESCAPE_CHAR) {
						sBuilder.append(csvLine.charAt(i));
					} else {
						if (delimiterOpen)
							delimiterOpen = false;
						else
							delimiterOpen = true;
					}
				}
			} else if (csvLine.charAt(i) == fieldSeparator && delimiterOpen) {
				listFields.add(sBuilder.toString());
				sBuilder = new StringBuilder();
			} else
				// Normal char
				sBuilder.append(csvLine.charAt(i));
		}

		// Add last field
		if (lineLength - 1 >= 0) {
			// A line ending in the separator does not add a trailing empty field; padding below
			// fills it instead.
			if (csvLine.charAt(lineLength - 1) != fieldSeparator)
				listFields.add(sBuilder.toString());
		}

		// Pad empty columns
		int countCurrent = listFields.size();
		for (int i = countCurrent; i < columnCount; i++)
			listFields.add("");

		return listFields;
	}

	/**
	 * This function reads a CSV line and splits it into String fields
	 * 
	 * @param csvLine
	 * @param fieldSeparator
	 * @param columnCount
	 * @return
	 */
	private List<String> readCsvLine(String csvLine, char fieldSeparator, int columnCount) {
		List<String> listFields = new ArrayList<String>();
		int lineLength = csvLine.length();

		StringBuilder sBuilder = new StringBuilder();
		boolean delimiterOpen = false;

		// This check runs after csvLine.length() has already been called above, so a blank or
		// whitespace-only line returns null here and callers must test for null.
		if (csvLine == null || csvLine.trim().length() == 0)
			return null;

		for (int i = 0; i < lineLength; i++) {
			if (csvLine.charAt(i) == DOUBLE_QUOTE) {
				if (i > 0) {
					// Check if the quote is escaped
					if (csvLine.charAt(i - 1) != ESCAPE_CHAR) {
						if (delimiterOpen)
							delimiterOpen = false;
						else
							delimiterOpen = true;

					}
				} else {
					if (delimiterOpen)
						delimiterOpen = false;
					else
						delimiterOpen = true;
				}
			}

			// A double quote falls through the first block into this chain, so it toggles
			// delimiterOpen and is only appended when escaped with a backslash.
			if (csvLine.charAt(i) == fieldSeparator) {
				// Check if delimiter is open.
				if (!delimiterOpen) {
					listFields.add(sBuilder.toString());
					sBuilder = new StringBuilder();
				} else
					sBuilder.append(csvLine.charAt(i));
			} else if (csvLine.charAt(i) == DOUBLE_QUOTE) {
				if (delimiterOpen) {
					// Avoid escaped quotes
					if (i > 0) {
						if (csvLine.charAt(i - 1) == ESCAPE_CHAR)
							sBuilder.append(csvLine.charAt(i));
					}
				}
			} else
				// Normal char
				sBuilder.append(csvLine.charAt(i));
		}

		// Add last field
		if (csvLine.charAt(lineLength - 1) != fieldSeparator)
			listFields.add(sBuilder.toString());

		// Check if line is empty
		boolean lineIsEmpty = true;
		for (int i = 0; i < listFields.size() && lineIsEmpty; i++) {
			if (listFields.get(i).trim().length() > 0)
				lineIsEmpty = false;
		}

		// A line whose fields are all whitespace is treated as absent and yields null rather than
		// a padded list.
		if (lineIsEmpty)
			return null;

		// Pad empty columns
		int countCurrent = listFields.size();
		for (int i = countCurrent; i < columnCount; i++)
			listFields.add("");

		return listFields;
	}

	/**
	 * This function reads the CSV data from the source file. It is used to
	 * retrieve data that contains inner loops with a different field separator.
	 * For instance, lists separated by commas within a field separated by ;
	 * 
	 * @param fieldSeparator
	 * @param fieldDelimiter
	 * @param innerSeparator
	 * @param hasHeader
	 * @return
	 * @throws IOException
	 */
	public List<List<String>> getRows(char fieldSeparator, char fieldDelimiter, char innerSeparator, boolean hasHeader) throws IOException {
		List<List<String>> rowList = new ArrayList<List<String>>();
		List<String> row;
		String line;
		BufferedReader bReader;

		bReader = new BufferedReader(new FileReader(csvFile));
		try {
			boolean firstLine = true;
			int lineCount = 0;
			while ((line = bReader.readLine()) != null) {
				row = new ArrayList<String>();
				// The first index cell here is an empty string instead of "0", and every line,
				// including blank ones, is kept.
				row.add("");// Add index to table
				row.add(String.valueOf(lineCount++));

				if (hasHeader && firstLine) {
					firstLine = false;
					continue;
				}

				// Both fieldSeparator and innerSeparator split, so inner lists become extra
				// columns and row widths can vary.
				row.addAll(getRow(line, fieldSeparator, fieldDelimiter, innerSeparator));
				rowList.add(row);
			}

			return rowList;
		} finally {
			bReader.close();
		}
	}

	/**
	 * This function checks if a CSV line contains empty fields or just only
	 * separators.
	 * 
	 * @param line
	 * @param fieldSeparator
	 * @return
	 */
	private boolean rowIsEmpty(String line, char fieldSeparator) {
		// Whitespace around the line is ignored, so a line of only spaces and separators counts as
		// empty; with a space or tab separator trim may remove them first.
		line = line.trim();

		for (int i = 0; i < line.length(); i++) {
			if (line.charAt(i) != fieldSeparator)
				return false;
		}

		return true;
	}


	/**
	 * This function writes a collection of values to a CSV file.
	 * 
	 * @param table
	 * @param outputFile
	 * @param fieldSeparator
	 * @param fieldDelimiter
	 * @param headers
	 * @param ignoreFirst
	 * @throws IOException
	 */
	public int saveTable(List<List<String>> table, String outputFile, char fieldSeparator, char fieldDelimiter, String[] headers, boolean ignoreFirst) throws IOException {
		BufferedWriter bw;

		int columnPadding = 0;
		// ignoreFirst drops the two index cells that the readers prepend.
		if (ignoreFirst)
			columnPadding = COLUMN_PADDING;

		if (table == null) {
			System.err.println("CSVUtils->saveTable(): table is null");
			return -1;
		}

		bw = new BufferedWriter(new FileWriter(outputFile, false));
		try {
			if (headers != null && headers.length > 0) {
				for (String s : headers)
					bw.append(fieldDelimiter + s + fieldDelimiter + fieldSeparator);

				bw.newLine();
			}

			for (List<String> row : table) {
				for (int i = columnPadding; i < row.size(); i++)
					bw.append(fieldDelimiter + row.get(i).replace("\n", "<br>") + fieldDelimiter + fieldSeparator);

				bw.newLine();
			}

			if (debug)
				System.out.println("Saved csv file to: " + outputFile);

			return 1;
		} finally {
			bw.close();
		}
	}

	/**
	 * This function converts a FASTA file into a CSV file
	 * 
	 * @param fastaFile
	 * @param headerSeparator
	 * @param fieldSeparator
	 * @param fieldDelimiter
	 * @param csvFile
	 * @return
	 * @throws FastaReaderNotParsedException
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	public static boolean fastaToCsv(File fastaFile, char headerSeparator, char fieldSeparator, char fieldDelimiter, File csvFile, boolean overwrite) throws FileNotFoundException, IOException,
			FastaReaderNotParsedException {
		if (!fastaFile.exists())
			return false;
		// Without overwrite an existing output is left as it is.
		if (csvFile.exists() && !overwrite)
			return false;

		FASTAReader fastaReader = new FASTAReader(fastaFile);
		FASTAFileRecord rec;
		fastaReader.parse();

		List<FASTAFileRecord> listSeqs = fastaReader.getFastaRecords();
		String[] headerCols;
		int seqLength;

		// The output is deleted and recreated, so the result never contains earlier content.
		csvFile.delete();

		csvFile.createNewFile();

		for (int i = 0; i < listSeqs.size(); i++) {
			rec = listSeqs.get(i);
			headerCols = splitHeader(rec.loadDescription(), headerSeparator);
			seqLength = rec.toString().length();

			// Add table header
			if (i == 0) {
				StringBuilder sHeader = new StringBuilder();
				sHeader.append(fieldDelimiter + "Name" + fieldDelimiter + fieldSeparator);
				// The header holds "Name" plus one empty column per extra description field, then
				// "Length", all taken from the first record only.
				for (int p = 0; p < headerCols.length - 1; p++)
					sHeader.append(String.valueOf(fieldDelimiter) + fieldDelimiter + fieldSeparator);

				sHeader.append(fieldDelimiter + "Length" + fieldDelimiter + fieldSeparator);
				appendToCsv(csvFile, sHeader.toString());
			}

			// Delimit all elements of the record
			StringBuilder sbuilder = new StringBuilder();
			for (String h : headerCols)
				sbuilder.append(fieldDelimiter + h + fieldDelimiter + fieldSeparator);

			sbuilder.append(fieldDelimiter + Integer.toString(seqLength) + fieldDelimiter + fieldSeparator);
			appendToCsv(csvFile, sbuilder.toString());

		}

		return true;
	}

	/**
	 * This function appends characters to an output csv file.
	 * 
	 * @param csvFile
	 * @param line
	 * @return
	 */
	private static boolean appendToCsv(File csvFile, String line) {
		// Each call opens and closes the file in append mode, once per line written.
		BufferedWriter bw;

		try {
			bw = new BufferedWriter(new FileWriter(csvFile, true));
			try {
				bw.append(line);
				bw.newLine();
			} finally {
				bw.close();
			}

			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * This function splits a string based on a separator.
	 * 
	 * @param header
	 * @return
	 */
	private static String[] splitHeader(String header, char headerSeparator) {
		List<String> columns = new ArrayList<String>(); 
		header = header.trim();

		StringBuilder sbuilder = new StringBuilder();
		for (int i = 0; i < header.length(); i++) {
			// Every '>' is removed wherever it occurs, not only the leading FASTA marker.
			if (header.charAt(i) != '>') {
				if (header.charAt(i) == headerSeparator) {
					columns.add(sbuilder.toString());
					sbuilder = new StringBuilder();
				} else
					sbuilder.append(header.charAt(i));
			} else
				continue;
		}

		// Add last string
		columns.add(sbuilder.toString());
		return columns.toArray(new String[columns.size()]);
	}

	public boolean hasRepeatedQueries(char separator, int columnCount) throws IOException {
		return hasRepeatedQueries(separator, NULL_DELIMITER, columnCount);
	}

	/**
	 * This function checks if the input CSV file has repeated queries among
	 * successive rows. This is done to check if the file is a multiple
	 * hit/singlehit file. The query column is the one whose header is
	 * "Sequence".
	 * 
	 * @throws IOException
	 */
	public boolean hasRepeatedQueries(char separator, char delimiter, int columnCount) throws IOException {
		String[] headers;

		if (delimiter == NULL_DELIMITER)
			headers = getHeaders(separator, columnCount);
		else
			headers = getHeaders(separator, delimiter, columnCount);

		BufferedReader reader;
		String line;
		String value;
		String lastValue;

		boolean found = false;
		int sequenceColumnIndex = 0;
		// When no header equals "Sequence" in any case, the index ends at headers.length and no
		// row can reach it, so the result is false.
		while (sequenceColumnIndex < headers.length && !found) {
			if (headers[sequenceColumnIndex].equalsIgnoreCase("Sequence"))
				found = true;

			if (!found)
				sequenceColumnIndex++;
		}

		if (debug)
			System.out.println("Sequence column index: " + sequenceColumnIndex);

		reader = new BufferedReader(new FileReader(csvFile));
		try {
			lastValue = null;
			List<String> row;

			// The header line is compared too, and only directly successive rows count as repeats.
			while ((line = reader.readLine()) != null) {
				if (delimiter == NULL_DELIMITER)
					row = readCsvLine(line, separator, columnCount);
				else
					row = readCsvLine(line, separator, delimiter, columnCount);

				// A blank line makes the two-argument readCsvLine return null, which is skipped here.
				if (row != null && sequenceColumnIndex < row.size()) {
					value = row.get(sequenceColumnIndex);

					if (lastValue == null)
						lastValue = value;
					else {
						if (lastValue.equals(value)) {
							if (debug)
								System.out.println("Repeated value: " + value);

							return true;
						} else
							// Check against new found value.
							lastValue = value;
					}
				} else
					continue;
			}

			return false;
		} finally {
			reader.close();
		}
	}

	/**
	 * This function reads the leading comment lines of a CSV file and gets
	 * the file that was filtered before processed.
	 * 
	 * @return
	 */
	public String getMultiHitComment() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(csvFile));
			try {
				String line;

				while ((line = reader.readLine()) != null) {
					// Only the leading comment block is searched; an empty line there throws,
					// which is caught and returns null.
					if (line.charAt(0) != COMMENT_CHAR)
						break;

					if (line.indexOf(MULTIHIT_LABEL) == 0)
						return line.substring(MULTIHIT_LABEL.length()).trim();
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();

			return null;
		}

		return null;
	}

	/**
	 * Parse a line of data
	 * 
	 * @param line
	 * @param fieldSeparator
	 * @param fieldDelimiter
	 * @param innerSeparator
	 * @return
	 */
	public List<String> getRow(String line, char fieldSeparator, char fieldDelimiter, char innerSeparator) {
		List<String> row = new ArrayList<String>();
		StringBuilder sbuilder = new StringBuilder();
		for (int i = 0; i < line.length(); i++) {
			if (line.charAt(i) == fieldSeparator || line.charAt(i) == innerSeparator) {
				row.add(sbuilder.toString());
				sbuilder = new StringBuilder();
			} else if (line.charAt(i) != fieldDelimiter)
				sbuilder.append(line.charAt(i));
		}

		return row;
	}

	/**
	 * This function gets rows from a file based on their absolute line
	 * position in the file.
	 * 
	 * @param from
	 * @param to
	 * @return
	 */
	public List<List<String>> getRow(int from, int to, char fieldSeparator, char fieldDelimiter, int columnCount) {
		List<List<String>> selectedRows = new ArrayList<List<String>>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(csvFile));

			try {
				String line;
				int counter = 0;

				while ((line = reader.readLine()) != null) {
					// Offset by one line to skip the first row
					if (counter > from && counter <= to + 1)
						selectedRows.add(readCsvLine(line, fieldSeparator, fieldDelimiter, columnCount));

					counter++;
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();
		}

		return selectedRows;
	}

	public void filterMultiHitBuffered(int column, char fieldSeparator, char fieldDelimiter, String newFileName, int columnCount, IProgressMonitor monitor) throws InterruptedException,
			IOException {
		final char[] charBuffer = new char[BUFFER_SIZE];

		final long totalByteLength = csvFile.length();

		final double fileLenghtMB = 1.0 * totalByteLength / (1024 * 1024);

		final int totalBlocks = (int) (totalByteLength / BUFFER_SIZE);

		int totalBytesRead = 0;
		int stepSize = 1;
		int readBytes = -1;
		int counter;
		int totalRead = 0;

		List<String> row;
		List<String> listFields;
		String lastSequenceName;

		BufferedReader reader = new BufferedReader(new FileReader(csvFile), BUFFER_SIZE);
		BufferedWriter writer = new BufferedWriter(new FileWriter(newFileName));

		DecimalFormat decimalFormat = new DecimalFormat("##0.00");

		row = new ArrayList<String>();
		lastSequenceName = null;// Initialize to null
		if (totalBlocks > 100)
			stepSize = totalBlocks / 100;

		monitor.beginTask("Filtering multiple HSPs", totalBlocks);
		try {
			modelRowBuilder = new StringBuilder();

			// The first output line records the source path; getMultiHitComment reads it back.
			writer.append(MULTIHIT_LABEL + csvFile.getAbsolutePath());
			writer.newLine();

			counter = 0;
			while ((readBytes = reader.read(charBuffer)) != -1) {
				// iterate over read bytes
				for (int i = 0; i < readBytes; i++) {
					// conditions for read all lines in model
					//
					if (charBuffer[i] == NEW_LINE_N) {
						if (i < readBytes - 1) {
							// allows problems with \r\n
							if (charBuffer[i + 1] == NEW_LINE_R)
								i++;
						}

						// Filter the multiple HSP elements discarding those
						// that are repeated
						if (fieldDelimiter == NULL_DELIMITER)
							listFields = readCsvLine(modelRowBuilder.toString(), fieldSeparator, columnCount);
						else
							listFields = readCsvLine(modelRowBuilder.toString(), fieldSeparator, fieldDelimiter, columnCount);

						if (listFields != null && listFields.size() > 0) {
							// Only the first row of each run of equal values in the given column
							// is written; rows are written in their original text.
							if (modelRowBuilder.length() > 0 && modelRowBuilder.charAt(0) != COMMENT_CHAR) {
								String currentName = listFields.get(column);
								if (lastSequenceName == null || !lastSequenceName.equals(currentName)) {
									writer.append(modelRowBuilder.toString());
									writer.newLine();
								}

								// Comparison is with the previous kept line only, so a value that
								// reappears after a different one is written again.
								lastSequenceName = currentName;
							}
						}

						// Reset for new line
						modelRowBuilder.delete(0, modelRowBuilder.length());
						row = new ArrayList<String>();
					} else if (charBuffer[i] == NEW_LINE_R) {
						if (i < readBytes - 1) {
							// allows problems with \r\n
							if (charBuffer[i + 1] == NEW_LINE_N)
								i++;
						}

						if (fieldDelimiter == NULL_DELIMITER)
							listFields = readCsvLine(modelRowBuilder.toString(), fieldSeparator, columnCount);
						else
							listFields = readCsvLine(modelRowBuilder.toString(), fieldSeparator, fieldDelimiter, columnCount);

						if (listFields != null && listFields.size() > 0) {
							row.addAll(listFields);
							if (modelRowBuilder.length() > 0 && modelRowBuilder.charAt(0) != COMMENT_CHAR) {
								// Filter
								String currentName = listFields.get(column);

								if (lastSequenceName == null || !lastSequenceName.equals(currentName)) {
									writer.append(modelRowBuilder.toString());
									writer.newLine();
								}

								lastSequenceName = currentName;
							}
						}

						// Reset for new line
						modelRowBuilder.delete(0, modelRowBuilder.length());
						row = new ArrayList<String>();
					} else
						modelRowBuilder.append(charBuffer[i]);
				}

				// progress monitor
				totalRead += readBytes;

				if (counter % stepSize == 0) {
					monitor.worked(stepSize);
					monitor.subTask("Read " + decimalFormat.format(totalRead / (double) (1024 * 1024)) + "MB of " + decimalFormat.format(fileLenghtMB) + "MB");
				}

				if (monitor.isCanceled())
					throw new InterruptedException();

				counter++;
			}

			// The last line may end without a line break.
			if (modelRowBuilder.length() > 0) {
				if (fieldDelimiter == NULL_DELIMITER)
					listFields = readCsvLine(modelRowBuilder.toString(), fieldSeparator, columnCount);
				else
					listFields = readCsvLine(modelRowBuilder.toString(), fieldSeparator, fieldDelimiter, columnCount);

				if (listFields != null && listFields.size() > 0 && modelRowBuilder.charAt(0) != COMMENT_CHAR) {
					String currentName = listFields.get(column);
					if (lastSequenceName == null || !lastSequenceName.equals(currentName)) {
						writer.append(modelRowBuilder.toString());
						writer.newLine();
					}
				}
			}
		} finally {
			reader.close();
			writer.close();
			monitor.done();
		}
	}


	/**
	 * This function obtains a non-repeated collection of query elements from a
	 * given csv input file. It is expected to contain repeated columns with the
	 * same column index
	 * 
	 * @param column
	 * @throws IOException
	 */
	public void filterMutiHit(int column, char fieldSeparator, char fieldDelimiter, String newFileName, int columnCount) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(csvFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(newFileName));

		try {
			String lastSequence = null;

			writer.append(MULTIHIT_LABEL + csvFile.getAbsolutePath());
			writer.newLine();
			String line;

			while ((line = reader.readLine()) != null) {
				List<String> row = readCsvLine(line, fieldSeparator, fieldDelimiter, columnCount);
				// Every physical line is compared, including comments and the header, and the row
				// is rewritten with delimiters rather than copied.
				if (lastSequence == null || !row.get(column).equals(lastSequence)) {
					// Write line
					for (String s : row)
						writer.append(fieldDelimiter + s + fieldDelimiter + fieldSeparator);

					writer.newLine();
				}

				lastSequence = row.get(column);
			}

		} finally {
			reader.close();
			writer.close();
		}
	}

	public List<List<String>> extractMatchingRows(File csvFile, String subject, int columnIndex, char separator, char delimiter, int columnCount) {
		try {
			List<List<String>> matchingRows = new ArrayList<List<String>>();
			boolean subjectFound = false;
			BufferedReader reader = new BufferedReader(new FileReader(csvFile));
			List<String> row;
			String line = null;
			int lineCount = 0;
			String rowSubject;

			try {
				while ((line = reader.readLine()) != null) {
					row = readCsvLine(line, separator, delimiter, columnCount);
					// Matching stops at the first non-matching row after a match, so only the
					// first contiguous block of equal subjects is returned.
					rowSubject = row.get(columnIndex);
					if (rowSubject.equals(subject)) {
						if (!subjectFound)
							subjectFound = true;

						// The zero-based physical line number is prepended, shifting every field
						// one place right.
						row.add(0, String.valueOf(lineCount));
						matchingRows.add(row);
					} else {
						if (subjectFound)// Subject rows finished.
							break;
					}

					lineCount++;
				}
			} finally {
				reader.close();
			}

			if (!subjectFound)
				return null;

			return matchingRows;
		} catch (Exception e) {
			if (debug)
				e.printStackTrace();

			return null;
		}
	}


	/**
	 * This function swiches two lines in a file in between indexes selected
	 * inclusive.
	 * 
	 * @param index1
	 * @param index2
	 * @return
	 */
	public boolean switchRows(int index1, int index2, boolean hasHeader) {
		BufferedReader reader;
		BufferedWriter writer;
		String line;

		StringBuilder buffer = new StringBuilder();
		String firstLine;

		// With a header, indexes refer to data rows, so 0 becomes physical line 1.
		if (hasHeader) {
			index1 = index1 + 1;
			index2 = index2 + 1;
		}

		// Equal indexes are rejected before any file work.
		if (index1 == index2)
			return false;

		if (index1 > index2) {
			int tmp = index1;
			index1 = index2;
			index2 = tmp;
		}

		try {
			File tempFile = new File(csvFile.getAbsolutePath() + ".tmp");
			reader = new BufferedReader(new FileReader(csvFile));
			writer = new BufferedWriter(new FileWriter(tempFile));

			try {
				firstLine = null;
				String finalName;

				int i = 0;

				while ((line = reader.readLine()) != null) {
					if (i < index1) {
						writer.append(line);
						writer.newLine();
					} else if (i == index1) {
						firstLine = line;
					} else if (i < index2) {
						// Lines between the two are held in memory and written out unchanged,
						// between the swapped lines.
						buffer.append(line + "\n");
					} else if (i == index2) {
						// Write buffered lines
						writer.append(line);
						writer.newLine();
						writer.append(buffer.toString());
						writer.append(firstLine);
						writer.newLine();
					} else {
						writer.append(line);
						writer.newLine();
					}

					i++;
				}

				buffer = null;
				reader.close();
				writer.close();
				finalName = csvFile.getAbsolutePath();
				// The original is deleted before the rename, and the rename result is not checked.
				if (csvFile.delete()) {
					tempFile.renameTo(new File(finalName));
					return true;
				} else
					return false;
			} finally {
				reader.close();
				writer.close();
			}
		} catch (IOException e) {
			if (debug) 
				e.printStackTrace();

			return false;
		}
	}

	/**
	 * @param monitor
	 * @return
	 */
	public boolean updateMultihitFromSinglehit(File multihitCsv, int queryColIndex, char fieldSeparator, char fieldDelimiter, char innerSeparator, int columnCount, IProgressMonitor monitor) {
		// Output goes to a new file beside multihitCsv; neither input is replaced.
		File tempFile = new File(multihitCsv.getAbsolutePath() + "_reloaded.csv");
		BufferedWriter writer = null;
		try {
			List<String> row;
			List<List<String>> matchingRows;
			String query;
			BufferedReader reader = new BufferedReader(new FileReader(csvFile));
			String line;

			try {
				writer = new BufferedWriter(new FileWriter(tempFile));
				// The first line of this file is always treated as a header.
				line = reader.readLine();// Skip header line

				while ((line = reader.readLine()) != null) {
					row = getRow(line, fieldSeparator, fieldDelimiter, innerSeparator);
					query = row.get(queryColIndex);

					if (monitor != null)
						monitor.subTask(query);

					// Each query rescans the whole multihit file, so the cost is one full read per
					// input line.
					matchingRows = extractMatchingRows(multihitCsv, query, queryColIndex, fieldSeparator, fieldDelimiter, columnCount);

					if (matchingRows != null) {
						for (List<String> mr : matchingRows) {
							for (String s : mr)
								writer.append(fieldDelimiter + s + fieldDelimiter + fieldSeparator);

							writer.newLine();
						}
					}

					if (monitor != null)
						monitor.worked(1);

					if (monitor != null) {
						if (monitor.isCanceled())
							return false;
					}
				}

				return true;
			} finally {
				reader.close();
				writer.close();
			}

		} catch (Exception e) {
			if (debug)
				e.printStackTrace();

			return false;
		}
	}

	/**
	 * Counts the line numbers of a file and assigns it to the lineCount
	 * private variable.
	 * 
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void parseFileLineCount(IProgressMonitor monitor) throws IOException, InterruptedException {
		parseFileLineCount(csvFile, monitor);
	}

	/**
	 * Counts the line numbers of a file and assigns it to the lineCount
	 * private variable.
	 * 
	 * @param monitor
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public void parseFileLineCount(File inputFile, IProgressMonitor monitor) throws IOException, InterruptedException {
		BufferedReader reader = null;
		try {
			lineCount = 0;

			reader = new BufferedReader(new FileReader(inputFile));
			char[] buffer = new char[BUFFER_SIZE];
			int charsRead = 0;
			char currentChar;
			// The progress total uses csvFile even when another inputFile is given.
			long totalChars = csvFile.length();
			int totalCharsRead = 0;
			DecimalFormat decimalFormat = new DecimalFormat("###,##0.00");

			monitor.beginTask("Count lines", Math.round((int) totalChars / BUFFER_SIZE));

			while ((charsRead = reader.read(buffer)) != -1) {
				for (int i = 0; i < charsRead; i++) {
					currentChar = buffer[i];

					if (currentChar == CSVUtils.NEW_LINE_N) {
						if (i < charsRead - 1) {
							if (buffer[i + 1] == CSVUtils.NEW_LINE_R)
								i++;
						}

						// CR, LF, CRLF and LFCR each count one line; a last line without a break
						// is not counted.
						lineCount++;
					} else if (currentChar == CSVUtils.NEW_LINE_R) {
						// REsolve \n\r problem
						if (i < charsRead - 1) {
							if (buffer[i + 1] == CSVUtils.NEW_LINE_N)
								i++;
						}

						lineCount++;
					}

					totalCharsRead++;
				}

				monitor.worked(1);
				// Integer division shows whole megabytes only; a file under 1 MB shows 0.
				monitor.subTask("Read " + decimalFormat.format(totalCharsRead / (1024 * 1024)) + " of " + decimalFormat.format(totalChars / (1024 * 1024)) + " MB");

				if (monitor.isCanceled())
					throw new InterruptedException();
			}

			parseLineCountDone = true;
		} finally {
			if (reader != null)
				reader.close();
			monitor.done();
		}
	}

	/**
	 * Sets the internal value for column count.
	 */
	public void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	/**
	 * Obtains the private value of the column count.
	 * 
	 * @return
	 * @throws ColumnCountNotDoneException
	 * */
	public int getColumnCount() throws ColumnCountNotDoneException {
		// The count is available only after parseColumnCount has run; setColumnCount alone does
		// not mark it done.
		if (!parseColumnCountDone)
			throw new ColumnCountNotDoneException();

		return columnCount;
	}

	/**
	 * Obtains the private value of the line count.
	 * 
	 * @return
	 * @throws LineCountNotDoneException
	 * */
	public int getLineCount() throws LineCountNotDoneException {
		if (!parseLineCountDone)
			throw new LineCountNotDoneException();

		return lineCount;
	}

	/**
	 * This function transforms a row to a CSV line
	 * 
	 * @param dataRow
	 * @param separator
	 * @param delimiter
	 * @param removeFirstFileds
	 * @return
	 */
	public static String rowToString(List<String> dataRow, char separator, char delimiter, boolean removeFirstFileds) {
		StringBuilder builder = new StringBuilder();
		int startIndex = 0;

		// removeFirstFileds skips the two index cells, as in saveTable.
		if (removeFirstFileds)
			startIndex = CSVUtils.COLUMN_PADDING;

		for (int i = startIndex; i < dataRow.size(); i++) 
			builder.append(delimiter + dataRow.get(i) + delimiter + separator);

		return builder.toString();
	}
}
