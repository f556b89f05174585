package com.calvetro.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Statistics of one FASTA or FASTQ file, read once when the object is built: sequence, line and
 * character counts, the shortest and longest sequence and how many sequences fall in each length
 * bucket (1-50, 51-100, 101-250, 251-500 and 501-1000 residues; the rest are above 1000).
 * The format comes from the file's content: the first non-blank character is '>' for FASTA and
 * '@' for FASTQ. FASTQ records are read as groups of four non-blank lines.
 */
public class SequenceFileInfo {

	/**
	 * A line is a FASTA header only when this is its very first character, so a header after
	 * leading spaces does not count.
	 */
	private static final char FASTA_START_CHAR = '>';
	private static final char FASTQ_START_CHAR = '@';

	private File inputFile;
	private int sequenceCount = 0;
	private long lineCount = 0;
	private long charCount = 0;
	private long shortestSequenceLength = 0;
	private long longestSequenceLength = 0;
	private int below50BasesCount = 0;
	private int below100BasesCount = 0;
	private int below250BasesCount = 0;
	private int below500BasesCount = 0;
	private int below1000BasesCount = 0;

	// Scan state
	private char format;
	/**
	 * -1 means no FASTA header has been seen yet, so lines before the first header add to no
	 * sequence.
	 */
	private long currentLength = -1;
	/**
	 * Counts FASTQ lines that hold any non-whitespace character; its value modulo 4 gives the
	 * line's place in its record.
	 */
	private long nonBlankLines = 0;

	/**
	 * Reads the whole file.
	 * 
	 * @throws IOException if the file cannot be read
	 */
	public SequenceFileInfo(File inputFile) throws IOException {
		this.inputFile = inputFile;
		// The format must be known before scan(), because endLine() counts records differently per
		// format.
		this.format = readFirstChar();
		scan();
	}

	public File getInputFile() {
		return inputFile;
	}

	/**
	 * True when the first non-blank character of the file is '>'.
	 */
	public boolean isFASTA() throws IOException {
		// Reads the file again on each call instead of using the format found at construction.
		return readFirstChar() == FASTA_START_CHAR;
	}

	/**
	 * True when the first non-blank character of the file is '@'.
	 */
	public boolean isFASTQ() throws IOException {
		return readFirstChar() == FASTQ_START_CHAR;
	}

	public int getSequenceCount() {
		return sequenceCount;
	}

	/**
	 * Number of lines in the file; a last line without a line break counts.
	 */
	public long getLineCount() {
		return lineCount;
	}

	/**
	 * Number of characters in the file, line breaks included.
	 */
	public long getCharCount() {
		return charCount;
	}

	/**
	 * Residue count of the shortest sequence; 0 when the file has none.
	 */
	public long getShortestSequenceLength() {
		return shortestSequenceLength;
	}

	/**
	 * Residue count of the longest sequence; 0 when the file has none.
	 */
	public long getLongestSequenceLength() {
		return longestSequenceLength;
	}

	/**
	 * Sequences of up to 50 residues (empty ones included).
	 */
	public int getBelow50BasesCount() {
		return below50BasesCount;
	}

	/**
	 * Sequences of 51 to 100 residues.
	 */
	public int getBelow100BasesCount() {
		return below100BasesCount;
	}

	/**
	 * Sequences of 101 to 250 residues.
	 */
	public int getBelow250BasesCount() {
		return below250BasesCount;
	}

	/**
	 * Sequences of 251 to 500 residues.
	 */
	public int getBelow500BasesCount() {
		return below500BasesCount;
	}

	/**
	 * Sequences of 501 to 1000 residues.
	 */
	public int getBelow1000BasesCount() {
		return below1000BasesCount;
	}

	/**
	 * Prints the statistics to standard output.
	 */
	public void printInfo() {
		System.out.println("File: " + inputFile.getAbsolutePath());
		// The format is 0 for an empty or whitespace-only file, and any other first character also
		// prints "Undefined".
		System.out.println("Format: " + (format == FASTA_START_CHAR ? "FASTA" : format == FASTQ_START_CHAR ? "FASTQ" : "Undefined"));
		System.out.println("Sequence count: " + sequenceCount);
		System.out.println("Line count: " + lineCount);
		System.out.println("Char count: " + charCount);
		System.out.println("Shortest sequence length: " + shortestSequenceLength);
		System.out.println("Longest sequence length: " + longestSequenceLength);
		System.out.println("Sequences 1-50: " + below50BasesCount);
		System.out.println("Sequences 51-100: " + below100BasesCount);
		System.out.println("Sequences 101-250: " + below250BasesCount);
		System.out.println("Sequences 251-500: " + below500BasesCount);
		System.out.println("Sequences 501-1000: " + below1000BasesCount);
	}

	/**
	 * First non-whitespace character of the file, or 0 when there is none.
	 */
	private char readFirstChar() throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(inputFile))) {
			int c;
			while ((c = reader.read()) != -1) {
				if (!Character.isWhitespace(c)) {
					return (char) c;
				}
			}
		}
		// 0 matches neither start character, so scan() still counts lines and characters but finds
		// no sequences.
		return 0;
	}

	/**
	 * Reads the file in blocks; for each line only its first character and its count of
	 * non-whitespace characters are needed.
	 */
	private void scan() throws IOException {
		try (BufferedReader reader = new BufferedReader(new FileReader(inputFile))) {
			// Lines can run across two blocks, so firstChar, residues and lineOpen carry over from
			// one read to the next.
			char[] buffer = new char[65536];
			int firstChar = -1;
			long residues = 0;
			boolean lineOpen = false;
			int n;
			while ((n = reader.read(buffer)) != -1) {
				// These are characters after decoding, not bytes, and they include '\r' and '\n'.
				charCount += n;
				for (int i = 0; i < n; i++) {
					char c = buffer[i];
					// Only '\n' ends a line. In CRLF files the '\r' is whitespace, so it adds no
					// residue but does count as a character.
					if (c == '\n') {
						endLine(firstChar, residues);
						firstChar = -1;
						residues = 0;
						lineOpen = false;
						continue;
					}
					// The first character is kept even when it is whitespace, so " >x" is not a
					// header.
					if (!lineOpen) {
						firstChar = c;
						lineOpen = true;
					}
					// Residues are counted on every line, but endLine() ignores them on FASTA
					// header lines.
					if (!Character.isWhitespace(c)) {
						residues++;
					}
				}
			}
			// The last line is counted even without a line break.
			if (lineOpen) {
				endLine(firstChar, residues);
			}
		}
		// The last FASTA record ends with the file
		if (currentLength >= 0) {
			addSequence(currentLength);
		}
	}

	private void endLine(int firstChar, long residues) {
		lineCount++;
		if (format == FASTA_START_CHAR) {
			if (firstChar == FASTA_START_CHAR) {
				if (currentLength >= 0) {
					addSequence(currentLength);
				}
				// Two headers in a row give a sequence of length 0, which falls in the 1-50
				// bucket.
				currentLength = 0;
			} else if (currentLength >= 0) {
				currentLength += residues;
			}
		} else if (format == FASTQ_START_CHAR) {
			// Whitespace-only lines still add to lineCount, but they do not shift the grouping
			// into fours.
			if (residues == 0) {
				// Blank lines are skipped
				return;
			}
			// Line 2 of each group of four is the sequence
			if (nonBlankLines % 4 == 1) {
				addSequence(residues);
			}
			nonBlankLines++;
		}
	}

	private void addSequence(long length) {
		// The first sequence always sets the minimum; without this check the starting 0 would
		// never be replaced.
		if (sequenceCount == 0 || length < shortestSequenceLength) {
			shortestSequenceLength = length;
		}
		if (length > longestSequenceLength) {
			longestSequenceLength = length;
		}
		sequenceCount++;

		// A length of 1000 goes in the last bucket, while 1001 goes in none and is only counted in
		// sequenceCount.
		if (length <= 50) {
			below50BasesCount++;
		} else if (length <= 100) {
			below100BasesCount++;
		} else if (length <= 250) {
			below250BasesCount++;
		} else if (length <= 500) {
			below500BasesCount++;
		} else if (length <= 1000) {
			below1000BasesCount++;
		}
	}
}
