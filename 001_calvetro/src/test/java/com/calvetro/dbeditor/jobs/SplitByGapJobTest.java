/*
 * Checks SplitByGapJob by writing one scaffold record, "sc", running the job with a piece size and
 * a padding, and reading back the sc_contigs.fa it writes. The helper expects each piece as a
 * header ">sc_n", numbered from 1, followed by a single sequence line, and returns the pieces in
 * file order.
 */
package com.calvetro.dbeditor.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Split scaffolds into contigs: pieces of about the given size, cut away from gap regions.
 */
public class SplitByGapJobTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private List<String> split(String sequence, int size, int padding) throws Exception {
		File in = tmp.newFolder(), out = tmp.newFolder();
		File f = new File(in, "sc.fa");
		Files.write(f.toPath(), (">sc\n" + sequence + "\n").getBytes("UTF-8"));
		new SplitByGapJob(new File[] { f }, size, padding, out, false).run(new NullProgressMonitor());
		List<String> pieces = new ArrayList<String>();
		List<String> lines = Files.readAllLines(new File(out, "sc_contigs.fa").toPath());
		// Headers and sequences alternate, so line i is the header of piece i/2 + 1 and line i + 1
		// holds its sequence.
		for (int i = 0; i < lines.size(); i += 2) {
			assertEquals(">sc_" + (i / 2 + 1), lines.get(i));
			pieces.add(lines.get(i + 1));
		}
		return pieces;
	}

	@Test
	public void withoutPaddingCutsFixedBlocks() throws Exception {
		// 10 bases cut in blocks of 4 give 4, 4 and the remaining 2.
		assertEquals(List.of("ACGT", "ACGT", "AA"), split("ACGTACGTAA", 4, 0));
	}

	@Test
	public void everyCutKeepsPaddingAwayFromGaps() throws Exception {
		String scaffold = "AAAAAAAAAACCCCCNNNNNGGGGGTTTTTTTTTTNNNNNCCCCC";
		List<String> pieces = split(scaffold, 12, 2);
		// Joined again, the pieces give back the scaffold, so cutting drops no base.
		assertEquals(scaffold, String.join("", pieces));
		for (int i = 0; i + 1 < pieces.size(); i++) {
			String before = pieces.get(i), after = pieces.get(i + 1);
			// The 2 bases on each side of every cut contain no N.
			assertFalse(before.substring(before.length() - 2).contains("N"));
			assertFalse(after.substring(0, 2).contains("N"));
		}
	}

	@Test
	public void outputBesideTheInputKeepsItAndCutsForwardClearOfSoftMaskedGaps() throws Exception {
		File dir = tmp.newFolder();
		File f = new File(dir, "sc.fa");
		String scaffold = ">sc\nAAnnnnnnnnnAAAAAAAAAA\n";
		Files.write(f.toPath(), scaffold.getBytes("UTF-8"));
		new SplitByGapJob(new File[] { f }, 10, 2, dir, false).run(new NullProgressMonitor());
		assertEquals(scaffold, new String(Files.readAllBytes(f.toPath()), "UTF-8"));
		// Trace: a cut at 10 would fall in the n run, which spans indexes 2 to 10. It moves
		// forward to 13, keeping two A's after the gap in the first piece, and the last 8 bases
		// form the second piece. Lowercase n counts as gap.
		assertEquals(List.of(">sc_1", "AAnnnnnnnnnAA", ">sc_2", "AAAAAAAA"), Files.readAllLines(new File(dir, "sc_contigs.fa").toPath()));
	}
}
