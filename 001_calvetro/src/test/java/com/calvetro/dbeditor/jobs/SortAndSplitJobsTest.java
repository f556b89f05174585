/*
 * Runs the sort and split jobs directly on FASTA files in temporary folders, with a
 * NullProgressMonitor, and compares the files they write with the expected text. Several tests
 * write into the folder that holds the input, then check that the input file holds the result and
 * that no second file is left. The split tests use a filter that every record passes, so the
 * result must equal the input.
 */
package com.calvetro.dbeditor.jobs;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Sort Sequences and Split Sequences jobs of the management editor, run as its composites
 * run them.
 */
public class SortAndSplitJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Two records longer than the 8 KiB a reader buffers at once. */
	private String largeFasta() {
		// Record a has 100 A's and record b has 10,000 C's, with no N anywhere.
		char[] a = new char[100], c = new char[10000];
		Arrays.fill(a, 'A');
		Arrays.fill(c, 'C');
		return ">a\n" + new String(a) + "\n>b\n" + new String(c) + "\n";
	}

	@Test
	public void sortByFileKeepsUnderscoreNamesAndSingleNumberedParts() throws Exception {
		File in = tmp.newFolder(), out = tmp.newFolder();
		File f = write(in, "a.fa", ">contig_2\nGG\n>gene_abc\nTT\n>contig_1\nCC\n>x_3\nCA\n");
		new SortSequencesJob("Sort Sequences", new String[] { f.getPath() },
				new ArrayList<String>(Arrays.asList("gene_abc", "x", "contig")), out.getPath()).run(new NullProgressMonitor());
		// The records follow the name list: gene_abc matches as a whole, x takes x_3, and contig
		// takes both contig_ records in suffix order 1, 2.
		assertEquals(">gene_abc\nTT\n>x_3\nCA\n>contig_1\nCC\n>contig_2\nGG\n", read(new File(out, "a.fa")));
	}

	@Test
	public void sortByLengthIntoTheInputFolderReplacesTheInputWithTheSortedRecords() throws Exception {
		File dir = tmp.newFolder();
		File f = write(dir, "a.fa", ">s\nAC\n>l\nACGTACGT\n");
		new SortSequencesByLengthRunnable(new File[] { f }, dir, SortSequencesByLengthRunnable.SORT_MODE_DESCENDING)
				.run(new NullProgressMonitor());
		// Descending length puts the 8-base l before the 2-base s. Both names come back with a
		// numeric suffix added.
		assertEquals(">l_9\nACGTACGT\n>s_3\nAC\n", read(f));
		assertEquals(1, dir.list().length);
	}

	@Test
	public void splitByLengthIntoTheInputFolderKeepsEveryMatchingRecord() throws Exception {
		File dir = tmp.newFolder();
		File f = write(dir, "a.fa", largeFasta());
		// Both records, of 100 and 10,000 bases, are longer than 50, so every record is kept.
		new SplitByLengthJob(new String[] { f.getPath() }, 50, SplitByLengthJob.COM_GT, dir.getPath()).run(new NullProgressMonitor());
		assertEquals(largeFasta(), read(f));
	}

	@Test
	public void splitByNPercentIntoTheInputFolderKeepsEveryMatchingRecord() throws Exception {
		File dir = tmp.newFolder();
		File f = write(dir, "a.fa", largeFasta());
		new SplitByNPercentJob(new String[] { f.getPath() }, 50, SplitByNPercentJob.COM_LT, dir.getPath()).run(new NullProgressMonitor());
		// With no N bases, each record's N share is 0%, below 50%, so every record is kept.
		assertEquals(largeFasta(), read(f));
		assertEquals(1, dir.list().length);
	}
}
