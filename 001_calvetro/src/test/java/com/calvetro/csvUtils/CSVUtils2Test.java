/*
 * Checks how CSVUtils2 finds a file's separator, quote character, line count and column names.
 * Each test writes a text file into a JUnit temporary folder, builds the utility through
 * createNewUtils, calls parse, and only then reads the getters. The second createNewUtils argument
 * chooses whether a line gives the column names. Without it, or where a name is empty or missing,
 * one-based "Col #n" names fill in. The failure cases expect the exception once parse has run.
 */
package com.calvetro.csvUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The layout of a CSV file is detected by parse() and read back through the getters.
 */
public class CSVUtils2Test {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the text as UTF-8 into a new file of the given name. TemporaryFolder.newFile fails if
	 * the name is already taken in the folder, so each file within a test needs its own name.
	 */
	private File write(String name, String text) throws IOException {
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void quotedFileWithHeaders() throws Exception {
		File file = write("hits.csv", "\"Query\";\"Subject\";\"\"\n\"q1\";\"s1\";\"1\"\n\"q2\";\"s2\";\"2\"\n");
		CSVUtils2 utils = CSVUtils2.createNewUtils(file.getAbsolutePath(), true, false);
		utils.parse();
		Assert.assertEquals(';', utils.getSeparator());
		Assert.assertEquals('"', utils.getDelimiter());
		// Three lines in all: the header line plus two data lines.
		Assert.assertEquals(3, utils.getLineCount());
		// an unnamed column gets a one-based placeholder name
		Assert.assertEquals(Arrays.asList("Query", "Subject", "Col #3"), utils.getHeaders());
	}

	@Test
	public void unquotedFile() throws Exception {
		File file = write("table.tsv", "# comment\nName\tStart\tEnd\nseqN\t1\t10\n");
		CSVUtils2 utils = CSVUtils2.createNewUtils(file, true, false);
		utils.parse();
		Assert.assertEquals('\t', utils.getSeparator());
		Assert.assertEquals('N', utils.getDelimiter());
		// the 'N' of "Name" is text, not a delimiter
		Assert.assertEquals(Arrays.asList("Name", "Start", "End"), utils.getHeaders());

		utils = CSVUtils2.createNewUtils(file, false, false);
		utils.parse();
		// With the header flag false, the Name/Start/End line is not used for names, so all three
		// columns get placeholder names.
		Assert.assertEquals(Arrays.asList("Col #1", "Col #2", "Col #3"), utils.getHeaders());
	}

	@Test
	public void lastLineWithoutLineBreakCountsItsColumns() throws Exception {
		CSVUtils2 utils = CSVUtils2.createNewUtils(write("q.csv", "\"Query\";\"Subject\"\n\"q1\";\"s1\";\"1\""), true, false);
		utils.parse();
		// The data line has three fields against two header names, so the widest line sets the
		// column count. That line ends without a line break and is still counted.
		Assert.assertEquals(Arrays.asList("Query", "Subject", "Col #3"), utils.getHeaders());

		utils = CSVUtils2.createNewUtils(write("t.tsv", "Name\tStart\tEnd"), true, false);
		utils.parse();
		Assert.assertEquals(Arrays.asList("Name", "Start", "End"), utils.getHeaders());
	}

	@Test(expected = CSVUtils2.CannotOpenFileException.class)
	public void missingFile() throws Exception {
		CSVUtils2.createNewUtils(new File(folder.getRoot(), "missing.csv"), false, false).parse();
	}

	@Test(expected = CSVUtils2.HeadersNotParsedException.class)
	public void headersExpectedButOnlyComments() throws Exception {
		// Header mode is on, but every line starts with '#', so no line is left to give the names.
		CSVUtils2.createNewUtils(write("c.csv", "# only\n# comments\n"), true, false).parse();
	}
}
