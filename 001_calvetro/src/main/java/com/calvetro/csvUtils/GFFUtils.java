package com.calvetro.csvUtils;

import com.calvetro.extractSequencesWithCSV.CSVUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads GFF and GTF files: tab separated, unquoted, without a header row. The headers are the
 * eight fixed GFF columns followed by one column per attribute key of the file, in the order the
 * keys first appear. Comment lines are skipped and reading stops at the ##FASTA directive.
 */
public class GFFUtils extends CSVUtils2 {
	/**
	 * Only the first eight columns. Column 9 is spread over one header per attribute key.
	 */
	public static final String[] GFF_HEADERS = { "SeqName", "Source", "Feature", "Start", "End", "Score", "Strand", "Phase" };
	private static final String FASTA_DIRECTIVE = "##FASTA";
	private static final char GFF_SEPARATOR = '\t';
	private static final int ATTRIBUTES_COLUMN = 8;

	// Attribute key -> index in the headers, filled by parse()
	private Map<String, Integer> attributeColumns;
	private List<String> headers;

	protected GFFUtils(File gffFile) {
		// hasHeaders is false, so CSVUtils2.parse never asks for a header line.
		super(gffFile, false);
	}

	@Override
	protected char detectSeparator() {
		return GFF_SEPARATOR;
	}

	@Override
	protected char detectDelimiter(char separator) {
		// NULL_DELIMITER makes CSVUtils2 use the counter and header reader that take no delimiter.
		return CSVUtils.NULL_DELIMITER;
	}

	/**
	 * Does the CSV parse, then collects the attribute keys of every feature line for the headers.
	 */
	@Override
	public void parse() throws IOException, InterruptedException, CannotOpenFileException, ColumnCountNotDoneException, HeadersNotParsedException {
		// Runs first: it checks that the file can be opened and counts lines and columns before
		// the second read for the keys.
		super.parse();

		Map<String, Integer> columns = new LinkedHashMap<String, Integer>();
		List<String> names = new ArrayList<String>(Arrays.asList(GFF_HEADERS));
		BufferedReader reader = new BufferedReader(new FileReader(csvFile));
		try {
			String[] fields;
			while ((fields = nextFeature(reader)) != null) {
				for (String[] attribute : parseAttributes(fields)) {
					if (!columns.containsKey(attribute[0])) {
						// A key's column is the header count before it is added. If the first keys
						// are ID and Parent, they get 8 and 9.
						columns.put(attribute[0], names.size());
						names.add(attribute[0]);
					}
				}
			}
		} finally {
			reader.close();
		}

		// Both fields are assigned only after the whole file is read. They therefore always match,
		// and getHeaders throws until a parse has finished.
		attributeColumns = columns;
		headers = names;
	}

	/**
	 * @return the GFF column names with "Feature" at index 2, then the attribute keys
	 * @throws ColumnCountNotDoneException
	 *             if the file is not parsed yet
	 */
	@Override
	public List<String> getHeaders() throws ColumnCountNotDoneException {
		if (headers == null)
			throw new ColumnCountNotDoneException();

		// The list itself is returned, so a caller that changes it changes getModel's column
		// count.
		return headers;
	}

	/**
	 * One row per feature line, in header order: the eight GFF fields, then the value of each
	 * attribute ("" when the feature lacks it; repeated keys are joined with commas).
	 * 
	 * @param hasHeader
	 *            skip the first feature line
	 * @param appendIndex
	 *            put "0" and the zero-based row index in front of each row, as CSVUtils does
	 */
	public List<List<String>> getModel(boolean hasHeader, boolean appendIndex) throws IOException, ColumnCountNotDoneException {
		// Needs parse(), since getHeaders throws before it. The file must be unchanged since then,
		// because a key that parse did not see has no column.
		int columnCount = getHeaders().size();
		List<List<String>> model = new ArrayList<List<String>>();
		BufferedReader reader = new BufferedReader(new FileReader(csvFile));
		try {
			String[] fields;
			boolean firstLine = true;
			int rowIndex = 0;
			while ((fields = nextFeature(reader)) != null) {
				// Skips the first feature line, not a comment. rowIndex counts only the rows kept,
				// starting at 0.
				if (hasHeader && firstLine) {
					firstLine = false;
					continue;
				}

				String[] values = new String[columnCount];
				Arrays.fill(values, "");
				// Copies the eight GFF fields; the attributes text itself is not in the row.
				System.arraycopy(fields, 0, values, 0, GFF_HEADERS.length);
				for (String[] attribute : parseAttributes(fields)) {
					int column = attributeColumns.get(attribute[0]);
					// A repeated key is joined: Dbxref=a;Dbxref=b gives "a,b". Values are not
					// URL-decoded.
					if (values[column].isEmpty())
						values[column] = attribute[1];
					else
						values[column] = values[column] + "," + attribute[1];
				}

				List<String> row = new ArrayList<String>();
				if (appendIndex) {
					row.add("0");
					row.add(String.valueOf(rowIndex++));
				}
				row.addAll(Arrays.asList(values));
				model.add(row);
			}
		} finally {
			reader.close();
		}

		return model;
	}

	/**
	 * The fields of the next feature line, or null at the end of the file or at ##FASTA. Blank,
	 * comment and short (under eight fields) lines are skipped.
	 */
	private static String[] nextFeature(BufferedReader reader) throws IOException {
		String line;
		while ((line = reader.readLine()) != null) {
			// Checked before the comment test, so the directive ends the read instead of being
			// skipped.
			if (line.startsWith(FASTA_DIRECTIVE))
				return null;

			// The blank test comes first, so charAt(0) never meets an empty line.
			if (line.trim().isEmpty() || line.charAt(0) == CSVUtils.COMMENT_CHAR)
				continue;

			// The limit keeps tabs inside the attributes field. A line of exactly eight fields is
			// returned and has no attributes.
			String[] fields = line.split(String.valueOf(GFF_SEPARATOR), ATTRIBUTES_COLUMN + 1);
			if (fields.length >= GFF_HEADERS.length)
				return fields;
		}

		return null;
	}

	/**
	 * Key/value pairs of the attributes field: GFF3 key=value or GTF key "value", separated by ';'
	 * outside quotes. Quotes around values are removed; "." means no attributes.
	 */
	private static List<String[]> parseAttributes(String[] fields) {
		List<String[]> attributes = new ArrayList<String[]>();
		// A line without column 9, or with ".", has no attributes.
		if (fields.length <= ATTRIBUTES_COLUMN)
			return attributes;

		String text = fields[ATTRIBUTES_COLUMN].trim();
		if (text.equals("."))
			return attributes;

		List<String> pairs = new ArrayList<String>();
		boolean quoted = false;
		int from = 0;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == CSVUtils.DOUBLE_QUOTE)
				quoted = !quoted;
			else if (text.charAt(i) == ';' && !quoted) {
				pairs.add(text.substring(from, i));
				from = i + 1;
			}
		}
		pairs.add(text.substring(from));

		for (String pair : pairs) {
			pair = pair.trim();
			if (pair.isEmpty())
				continue;

			// Splits at whichever of '=' and ' ' comes first. Note=two words splits at '=', and
			// gene_id "a=b" at the space.
			int equals = pair.indexOf('=');
			int space = pair.indexOf(' ');
			// GTF values may hold '=' inside quotes, after the space that ends the key.
			int split = equals >= 0 && (space < 0 || equals < space) ? equals : space;
			String key = split < 0 ? pair : pair.substring(0, split).trim();
			String value = split < 0 ? "" : pair.substring(split + 1).trim();
			// Quotes are removed only when both ends have one; a lone '"' stays.
			if (value.length() >= 2 && value.charAt(0) == CSVUtils.DOUBLE_QUOTE && value.charAt(value.length() - 1) == CSVUtils.DOUBLE_QUOTE)
				value = value.substring(1, value.length() - 1);

			attributes.add(new String[] { key, value });
		}

		return attributes;
	}
}
