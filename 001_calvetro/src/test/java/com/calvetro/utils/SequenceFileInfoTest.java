/*
 * Checks that SequenceFileInfo finds the format from the file content, counts records and sorts
 * their lengths into size buckets, for one FASTA and one FASTQ file written into a temporary
 * folder by the helpers.
 */
package com.calvetro.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SequenceFileInfoTest {

	/**
	 * Gives each test a fresh folder, deleted afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Cycles ACGT up to n residues, e.g. 6 gives ACGTAC.
	 */
	private static String residues(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append("ACGT".charAt(i % 4));
		}
		return sb.toString();
	}

	/**
	 * Writes the content as UTF-8 into a new file of that name in the test's folder.
	 */
	private File write(String name, String content) throws IOException {
		File f = folder.newFile(name);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void fastaFormatCountAndBuckets() throws IOException {
		// The first record's 50 residues are split over two lines; lengths sit on bucket edges.
		String content = ">s1\n" + residues(30) + "\n" + residues(20) + "\n"
				+ ">s2\n" + residues(51) + "\n\n"
				+ ">s3\n" + residues(250) + "\n"
				+ ">s4\n" + residues(1000) + "\n"
				+ ">s5\n" + residues(1001) + "\n";
		// The name says nothing about the format: it comes from the content
		SequenceFileInfo info = new SequenceFileInfo(write("seqs.txt", content));

		assertTrue(info.isFASTA());
		assertFalse(info.isFASTQ());
		assertEquals(5, info.getSequenceCount());
		// The five lengths are 50, 51, 250, 1000 and 1001; the expected bucket counts add up to
		// four, so one length is left out of every bucket.
		assertEquals(1, info.getBelow50BasesCount());
		assertEquals(1, info.getBelow100BasesCount());
		assertEquals(1, info.getBelow250BasesCount());
		assertEquals(0, info.getBelow500BasesCount());
		assertEquals(1, info.getBelow1000BasesCount());
		// 50 is both lines of the first record added together.
		assertEquals(50, info.getShortestSequenceLength());
		assertEquals(1001, info.getLongestSequenceLength());
	}

	@Test
	public void fastqFormatCountAndBuckets() throws IOException {
		// Quality lines may start with '@'; records are read four lines at a time, blank lines skipped.
		String content = "@r1\n" + residues(10) + "\n+\n" + "@".repeat(10) + "\n\n"
				+ "@r2\n" + residues(100) + "\n+\n" + "@".repeat(100) + "\n"
				+ "@r3\n" + residues(600) + "\n+\n" + "I".repeat(600) + "\n";
		SequenceFileInfo info = new SequenceFileInfo(write("reads.txt", content));

		assertTrue(info.isFASTQ());
		assertFalse(info.isFASTA());
		assertEquals(3, info.getSequenceCount());
		// Lengths are 10, 100 and 600; the three expected hits sit in the below-50, below-100 and
		// below-1000 buckets.
		assertEquals(1, info.getBelow50BasesCount());
		assertEquals(1, info.getBelow100BasesCount());
		assertEquals(0, info.getBelow250BasesCount());
		assertEquals(0, info.getBelow500BasesCount());
		assertEquals(1, info.getBelow1000BasesCount());
	}
}
