package com.calvetro.extractSequencesWithCSV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A FASTA file turned into a CSV table of its header fields and lengths.
 */
public class CSVUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Without overwrite an existing table is left as it is. */
	@Test
	public void fastaToCsvKeepsAnExistingFileWithoutOverwrite() throws Exception {
		File fasta = tmp.newFile("a.fa"), csv = tmp.newFile("a.csv");
		Files.write(fasta.toPath(), ">s1 x\nACGT\n".getBytes("UTF-8"));
		Files.write(csv.toPath(), "kept".getBytes("UTF-8"));
		assertFalse(CSVUtils.fastaToCsv(fasta, ' ', ';', '"', csv, false));
		assertEquals("kept", new String(Files.readAllBytes(csv.toPath()), "UTF-8"));
	}
}
