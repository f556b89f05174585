/*
 * Writes four FASTA records to a temporary folder, loads them through TimeEditorInput and sorts
 * copies of the record list with the comparator after each setColumn. The comparator keeps the
 * column between calls, so the order of the calls in the test matters.
 */
package com.calvetro.time.tab_composite;

import static org.junit.Assert.assertEquals;

import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.dbeditor.editors.TimeSequence;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Clicking a column header of the record list sorts by that column; a second click on the same
 * column reverses the order.
 */
public class FastaFileFastaReaderViewerComparatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TimeEditorInput input;

	private FastaFileFastaReaderViewerComparator comparator;

	@Before
	public void open() throws Exception {
		File f = tmp.newFile("dna.fasta");
		Files.write(f.toPath(), (">seqB second dna\nATGAAACCCGGGTTTTAA\n>seq_10 tenth\nATGCATGC\n"
				+ ">seqA first\nATGGCTTAGCCA\n>seq_9 ninth\nGGGGCCCCAAAATTTTGGGG\n").getBytes());
		input = new TimeEditorInput(f);
		input.loadInputFile(new NullProgressMonitor());
		comparator = new FastaFileFastaReaderViewerComparator(input);
	}

	/**
	 * The rows are copied so the input's own order is untouched, and the viewer argument passed to
	 * compare is null.
	 */
	private String sortedBy(int column) {
		comparator.setColumn(column);
		List<TimeSequence> rows = new ArrayList<TimeSequence>(input.getSequences());
		rows.sort((a, b) -> comparator.compare(null, a, b));
		return rows.toString();
	}

	@Test
	public void eachColumnSortsByItsOwnValue() {
		// Column 1 compares names character by character, so '_' sorts after letters and seq_10
		// comes before seq_9.
		assertEquals("[seqA, seqB, seq_10, seq_9]", sortedBy(1));
		// Choosing the same column again reverses the order.
		assertEquals("[seq_9, seq_10, seqB, seqA]", sortedBy(1));
		// Column 2 is consistent with sequence length ascending: 8, 12, 18 and 20 bases.
		assertEquals("[seq_10, seqA, seqB, seq_9]", sortedBy(2));
		assertEquals("[seqA, seq_9, seqB, seq_10]", sortedBy(3));
		assertEquals("[seqB, seq_10, seqA, seq_9]", sortedBy(0));
	}
}
