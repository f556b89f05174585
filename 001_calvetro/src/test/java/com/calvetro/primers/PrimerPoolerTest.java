/*
 * Exercises PrimerPooler on small primer lists built in memory. Sequences are added, settings are
 * changed through getPrimerPoolerArgs, and run computes pools, interaction scores and histograms;
 * run_interaction redoes the interaction report under a new threshold. Primers come in
 * forward/reverse pairs in input order, so pool indexes 2k and 2k+1 belong to one amplicon. In
 * three of the five amplicons, one primer is the exact reverse complement of a primer in another,
 * and the tests check that such primers end up in different pools. A hand-written .2bit genome
 * lets the pooler place amplicons and find overlaps.
 */
package com.calvetro.primers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calvetro.primers.dialogs.SingleplexPrimerDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.tuple.Pair;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;
import org.ucam.ssb22.pooler.Amplicon;

public class PrimerPoolerTest {

	static final String S1 = "GATCCAGTTGACCTGAAGCT";
	static final String S2 = "TTGCAGGTACCGATAGCCTA";
	static final String S3 = "CAGTCAAGGTTCTACGGATC";

	static String rc(String s) {
		return PrimerPooler.reverseComplement(s);
	}

	/**
	 * A minimal sequence source: every primer reports the same source name, and only the name and
	 * bases differ.
	 */
	static IInputSequenceSource seq(String name, String sequence) {
		return new IInputSequenceSource() {
			@Override
			public String getSourceName() {
				return "test.fasta";
			}

			@Override
			public String getSequenceName() {
				return name;
			}

			@Override
			public String getSequence() {
				return sequence;
			}
		};
	}

	/** A-F/B-F, B-R/C-R and C-F/A-R are perfect 20-base duplexes; D and E are fillers. */
	static PrimerPooler pooler(int nPools) {
		List<IInputSequenceSource> input = new ArrayList<>();
		input.add(seq("A-F", S1));
		// The strong partners are exact reverse complements: B-F is rc(S1) against A-F, C-R is
		// rc(S2) against B-R, and A-R is rc(S3) against C-F.
		input.add(seq("A-R", rc(S3)));
		input.add(seq("B-F", rc(S1)));
		input.add(seq("B-R", S2));
		input.add(seq("C-F", S3));
		input.add(seq("C-R", rc(S2)));
		input.add(seq("D-F", "ACGTTAGCAAGTCCTGATGC"));
		input.add(seq("D-R", "TGAACCTTGGCATCAGTTCA"));
		input.add(seq("E-F", "GCATTCGAACTGGTCATAGG"));
		input.add(seq("E-R", "CCTAAGTGTCGGATTACTGG"));
		PrimerPooler pooler = new PrimerPooler();
		pooler.addSequences(input);
		pooler.getPrimerPoolerArgs().setPoolsCount(nPools);
		pooler.run(new NullProgressMonitor());
		return pooler;
	}

	@Test
	public void strongDimersAreSeparatedAndEveryPrimerPooledOnce() {
		PrimerPooler pooler = pooler(3);
		int[] pools = pooler.getPools();
		// One pool index per primer, ten in input order.
		assertEquals(10, pools.length);
		for (int i = 0; i < pools.length; i++) {
			assertTrue(pools[i] >= 0 && pools[i] < 3);
			// the two primers of an amplicon share a pool
			if (i % 2 == 1)
				assertEquals(pools[i - 1], pools[i]);
		}
		assertNotEquals(pools[0], pools[2]); // A-F / B-F
		assertNotEquals(pools[3], pools[5]); // B-R / C-R
		assertNotEquals(pools[4], pools[1]); // C-F / A-R
	}

	@Test
	public void histogramsAreNeverEmptyAndDescending() {
		PrimerPooler pooler = pooler(8); // at most 5 pools can hold an amplicon
		List<List<Pair<Double, Double>>> stats = new ArrayList<>(pooler.getPoolsStats());
		stats.add(pooler.getSelfOmitStats());
		// Eight pool histograms plus the self-omit one.
		assertEquals(9, stats.size());
		for (List<Pair<Double, Double>> histogram : stats) {
			assertFalse(histogram.isEmpty());
			for (int i = 1; i < histogram.size(); i++)
				assertTrue(histogram.get(i - 1).getLeft() > histogram.get(i).getLeft());
		}
		double pairs = 0;
		for (Pair<Double, Double> bin : pooler.getSelfOmitStats())
			pairs += bin.getRight();
		// Ten primers give 10·9/2 = 45 distinct pairs plus 10 self pairs, 55 in all, summed over
		// the right values of the self-omit bins.
		assertEquals(10 * 11 / 2, pairs, 0); // every pair once, self included
	}

	@Test
	public void highestInteractionsListPairsBeyondThreshold() {
		PrimerPooler pooler = pooler(2);
		pooler.getPrimerPoolerArgs().setThreshold(-100);
		pooler.run_interaction(new NullProgressMonitor());
		// At threshold -100 the report is expected to hold no duplex drawing. At 0 it lists A-F
		// with a 5'-/3'- drawing whose paired bases are marked by '|'.
		assertFalse(pooler.getHighestInteraction(0).contains("|"));
		pooler.getPrimerPoolerArgs().setThreshold(0);
		pooler.run_interaction(new NullProgressMonitor());
		// The report is asked for the pool of primer 0, A-F.
		String report = pooler.getHighestInteraction(pooler.getPools()[0]);
		assertTrue(report.contains("A-F"));
		assertTrue(report.contains("5'-") && report.contains("3'-") && report.contains("|"));
	}

	/** Delete Selected and the up / down buttons of the dialogs change the rows the pooler reads. */
	@Test
	public void deletedAndMovedRowsAreThePoolerInput() {
		List<IInputSequenceSource> rows = new ArrayList<>();
		rows.add(seq("A-F", S1));
		rows.add(seq("B-F", S2));
		rows.add(seq("C-F", S3));
		rows.add(seq("D-F", "ACGTTAGCAAGTCCTGATGC"));
		PrimerPooler pooler = new PrimerPooler();
		pooler.addSequences(rows);
		// Trace: removing row 0 leaves B, C, D; moving rows 1 and 2 up by one gives C, D, B. The
		// pooler then holds three primers in that order.
		SingleplexPrimerDialog.removeRows(rows, new int[] { 0 });
		pooler.addSequences(rows);
		SingleplexPrimerDialog.moveRows(rows, new int[] { 1, 2 }, -1);
		pooler.addSequences(rows);
		pooler.run(new NullProgressMonitor());
		assertEquals(3, pooler.getPools().length);
		for (int i = 0; i < 3; i++)
			assertEquals(new String[] { "C-F", "D-F", "B-F" }[i], pooler.getAllPrimers().getPrimerName(i));
	}

	/**
	 * A-F / B-F, a 20-base duplex: dG37 -17.85 and dH -152.7 kcal/mol at 50 mM Na+; at 60 C with
	 * 40 mM Na+, 3 mM Mg and 0.8 mM dNTP (218 mM Na+ equivalent), dG37 is -21.04 and
	 * dH - 333.15 (dH - dG37) / 310.15 = -11.28.
	 */
	@Test
	public void deltaGSettingsChangeTheInteractions() {
		PrimerPooler pooler = pooler(2);
		// Index 0 is A-F and index 2 is B-F; at the default settings their score is the dG37 at 50
		// mM Na+.
		assertEquals(-17.85, pooler.getInteraction(0, 2), 0.01);
		pooler.getPrimerPoolerArgs().setTemperature(60);
		pooler.getPrimerPoolerArgs().setMagnesium(3);
		pooler.getPrimerPoolerArgs().setMonovalent(40);
		pooler.getPrimerPoolerArgs().setDNTP(0.8);
		// run is called again so that the new temperature and salt values take effect.
		pooler.run(new NullProgressMonitor());
		assertEquals(-11.28, pooler.getInteraction(0, 2), 0.01);
	}

	static byte[] le(int v) {
		// The four bytes of v, least significant first.
		return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
	}

	/** A .2bit file, without N or mask blocks, holding one sequence. */
	static File twoBit(String name, String seq) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Four header words come first, followed by the single index entry.
		for (int v : new int[] { 0x1A412743, 0, 1, 0 })
			out.write(le(v));
		out.write(name.length());
		out.write(name.getBytes());
		// The record starts right after this 4-byte offset field, so its offset is the bytes
		// written so far plus 4.
		out.write(le(out.size() + 4));
		// Record fields: the length, zero N-block and mask-block counts, and a final zero word.
		for (int v : new int[] { seq.length(), 0, 0, 0 })
			out.write(le(v));
		for (int k = 0; k < seq.length(); k += 4) {
			int packed = 0;
			for (int j = k; j < k + 4; j++)
				packed = packed << 2 | (j < seq.length() ? "TCAG".indexOf(seq.charAt(j)) : 0);
			// ByteArrayOutputStream.write(int) keeps only the low 8 bits, which is all that packed
			// uses.
			out.write(packed);
		}
		File file = File.createTempFile("genome", ".2bit");
		file.deleteOnExit();
		Files.write(file.toPath(), out.toByteArray());
		return file;
	}

	/** X (100-300) and Y (250-450) overlap on the genome and go to different pools; Z is not there. */
	@Test
	public void genomeGivesAmpliconsAndOverlaps() throws IOException {
		// A fixed seed gives the same 2,000-base genome on every run.
		Random random = new Random(5);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 2000; i++)
			b.append("ACGT".charAt(random.nextInt(4)));
		String g = b.toString();
		List<IInputSequenceSource> input = new ArrayList<>();
		input.add(seq("X-F", g.substring(100, 120)));
		// X-R is the reverse complement of bases 281-300, so X spans 100-300, 201 bases. Y
		// likewise spans 250-450 and overlaps X on 250-300.
		input.add(seq("X-R", rc(g.substring(281, 301))));
		input.add(seq("Y-F", g.substring(250, 270)));
		input.add(seq("Y-R", rc(g.substring(431, 451))));
		input.add(seq("Z-F", "ACGTTAGCAAGTCCTGATGC"));
		input.add(seq("Z-R", "TGAACCTTGGCATCAGTTCA"));
		PrimerPooler pooler = new PrimerPooler();
		pooler.addSequences(input);
		pooler.getPrimerPoolerArgs().setGenome(twoBit("chrT", g).getPath());
		pooler.run(new NullProgressMonitor());

		assertTrue(pooler.hasAmpliconsResult());
		List<Amplicon> amplicons = pooler.getAmpliconsInfo();
		assertEquals(2, amplicons.size());
		for (Amplicon amp : amplicons) {
			assertEquals("chrT", amp.getSequenceName());
			assertEquals("+", amp.getStrand());
			assertEquals(amp.getName().equals("X") ? 100 : 250, amp.getStart());
			assertEquals(201, amp.getLength());
		}
		assertTrue(pooler.hasOverlaps());
		// Indexes 0 and 2 are X-F and Y-F, so the overlapping amplicons must fall in different
		// pools.
		assertNotEquals(pooler.getPools()[0], pooler.getPools()[2]);
		assertTrue(pooler.getAmpliconsReport().contains("Not found"));
		// Z's primers were not taken from the genome, so the report lists Z as not found.
		assertTrue(pooler.getAmpliconsReport().contains("Z"));
	}
}
