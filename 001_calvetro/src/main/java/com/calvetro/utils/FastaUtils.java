package com.calvetro.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

/**
 * Reads the definition lines of a FASTA file and copies chosen records to another file. Records
 * are copied line by line as they are in the input; a definition is the whole header line,
 * including the leading '>'.
 */
public class FastaUtils {

	private static final char SEQUENCE_START_CHAR = '>';

	/**
	 * The header lines of the file in file order; an empty array when the file cannot be read.
	 */
	public String[] getDefList(String fastaPath) {
		// On a read error the headers already collected are dropped and an empty array is
		// returned.
		List<String> defs = new ArrayList<String>();
		try (BufferedReader reader = new BufferedReader(new FileReader(fastaPath))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (isHeader(line)) {
					defs.add(line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return new String[0];
		}
		return defs.toArray(new String[defs.size()]);
	}

	/**
	 * Writes count records starting at record start (1-based) to outputPath.
	 */
	public void splitSequences(String inputPath, final int start, final int count, String outputPath) {
		copyRecords(inputPath, outputPath, new BiPredicate<Integer, String>() {
			@Override
			public boolean test(Integer index, String header) {
				// Record numbers start at 1: start 3 with count 2 copies records 3 and 4. A count
				// of 0 or less copies nothing.
				return index >= start && index < start + count;
			}
		});
	}

	/**
	 * Writes the records from record start (1-based) to the end of the file to outputPath.
	 */
	public void splitSequences(String inputPath, final int start, String outputPath) {
		copyRecords(inputPath, outputPath, new BiPredicate<Integer, String>() {
			@Override
			public boolean test(Integer index, String header) {
				// A start of 1 or less copies every record.
				return index >= start;
			}
		});
	}

	/**
	 * Writes the records whose header line is one of defs (as given by getDefList) to outputPath.
	 */
	public void getSequencesFromDefList(String[] defs, String inputPath, String outputPath) {
		// Headers must match whole lines exactly, including the '>' and any trailing spaces.
		// Duplicate entries in defs collapse, but a header that occurs twice in the file copies
		// both records.
		final Set<String> defSet = new HashSet<String>(Arrays.asList(defs));
		copyRecords(inputPath, outputPath, new BiPredicate<Integer, String>() {
			@Override
			public boolean test(Integer index, String header) {
				return defSet.contains(header);
			}
		});
	}

	/**
	 * Wraps the residues of seq to width characters per line, dropping any whitespace already in
	 * it. There is no line break after the last line. A width below 1 returns seq unchanged.
	 */
	public static String formatSequence(String seq, int width) {
		if (width < 1) {
			return seq;
		}
		// The capacity allows about one newline per width residues; for example 10 residues at
		// width 4 give "ABCD\nEFGH\nIJ".
		StringBuilder builder = new StringBuilder(seq.length() + seq.length() / width + 1);
		int count = 0;
		for (int i = 0; i < seq.length(); i++) {
			char c = seq.charAt(i);
			if (Character.isWhitespace(c)) {
				continue;
			}
			// count holds residues only, so whitespace does not shift the breaks. A break goes
			// before the residue that starts a new line, never after the last one.
			if (count != 0 && count % width == 0) {
				builder.append('\n');
			}
			builder.append(c);
			count++;
		}
		return builder.toString();
	}

	/**
	 * Copies the records accepted by filter (record number from 1, header line). Lines before the
	 * first header belong to no record and are not copied.
	 */
	private void copyRecords(String inputPath, String outputPath, BiPredicate<Integer, String> filter) {
		// Resources open in order: a missing input fails before the output is opened, so the
		// output file is not touched. Once open, the output is truncated, and a later read error
		// leaves it partly written.
		try (BufferedReader reader = new BufferedReader(new FileReader(inputPath));
				BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath))) {
			String line;
			int index = 0;
			// false until the first header, so lines before it are skipped.
			boolean copy = false;
			while ((line = reader.readLine()) != null) {
				if (isHeader(line)) {
					index++;
					// The choice holds for every line up to the next header.
					copy = filter.test(index, line);
				}
				if (copy) {
					writer.write(line);
					// Every line ends with '\n' whatever line endings the input used, so the
					// output always ends with a newline.
					writer.write('\n');
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static boolean isHeader(String line) {
		// Empty lines, and lines with a space before '>', are not headers.
		return !line.isEmpty() && line.charAt(0) == SEQUENCE_START_CHAR;
	}
}
