/*
 * Runs each batch runnable, and a few utility classes, on small FASTA or FASTQ files in a JUnit
 * temporary folder, then compares the named outputs with exact expected text. Inputs go through
 * write and outputs through read, both in UTF-8. Each test makes its own in and out folders, so
 * tests share no state. The genetic-code tests share customCode, a standard table in which CCC
 * reads as W.
 */
package com.calvetro.dbmanager.runnables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvetro.dbeditor.editors.management.JoinSequencesRunnable;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.io.GeneticCodeReader;
import com.calvetro.utils.SequenceFileInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The runnables and jobs the Sequences, ORFs, Motifs and Statistics dialogs start, each on files of
 * a temporary folder.
 */
public class BatchToolRunnablesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Files.write creates the file or truncates an existing one, and the file is returned so it
	 * can go straight to a runnable.
	 */
	private File write(File dir, String name, String content) throws IOException {
		File f = new File(dir, name);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		return f;
	}

	private String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void orientationReverseComplementsEachFile() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File a = write(in, "a.fa", ">s1\nAACG\nTT\n>s2\nGGCA\n");
		new OrientationRunnable(new File[] { a }, out, OrientationRunnable.MODE_REVERSE_COMPLEMENT, false).run(new NullProgressMonitor());
		// AACGTT is its own reverse complement, so s1 only shows its two wrapped lines joined into
		// one, while s2's GGCA becomes TGCC; the output name adds _reversecomplement before the
		// extension.
		assertEquals(">s1\nAACGTT\n>s2\nTGCC\n", read(new File(out, "a_reversecomplement.fa")));
	}

	@Test
	public void geometryToRnaOverwritesTheInput() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File a = write(in, "a.fa", ">s1\nACGT\n");
		// With the last argument true, the input itself is rewritten with T turned into U, and the
		// out folder is expected to stay empty.
		new GeometryRunnable(new File[] { a }, out, GeometryRunnable.MODE_RNA, true).run(new NullProgressMonitor());
		assertEquals(">s1\nACGU\n", read(a));
		assertEquals(0, out.list().length);
	}

	@Test
	public void filterWritesMatchingAndNonMatchingNames() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		write(in, "a.fa", ">alpha\nAC\n>beta\nGT\n");
		write(in, "b.fa", ">Alpha\nTT\n");
		new JoinSequencesRunnable(in.listFiles(), out.getPath(), JoinSequencesRunnable.EXPORT_BOTH, JoinSequencesRunnable.EXACT_MATCH,
				Arrays.asList("alpha")).run(new NullProgressMonitor());
		// alpha and Alpha are both expected to match the one name, so matching.fa holds two
		// records, counted as the pieces after splitting on '>'; beta alone goes to
		// non_matching.fa.
		assertEquals(2, read(new File(out, "matching.fa")).split(">").length - 1);
		assertEquals(">beta\nGT\n", read(new File(out, "non_matching.fa")));
	}

	@Test
	public void splitByNamesMatchesExactNamesWithoutTheirGt() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File a = write(in, "a.fa", ">seq1\nAC\n>seq10\nGT\n");
		new SearchSequencesByTermsRunnable(new File[] { a }, out, Arrays.asList("seq1"), SearchSequencesByTermsRunnable.MATCH_EXACT,
				SearchSequencesByTermsRunnable.EXPORT_BOTH, false).run(new NullProgressMonitor());
		// seq10 begins with seq1 yet is expected among the non-matching records, so names compare
		// whole, not as prefixes.
		assertEquals(">seq1\nAC\n", read(new File(out, "a_matching.fa")));
		assertEquals(">seq10\nGT\n", read(new File(out, "a_non_matching.fa")));
	}

	@Test
	public void splitInBlocksLeavesNoEmptyLastFile() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File a = write(in, "a.fa", ">1\nA\n>2\nC\n>3\nG\n>4\nT\n");
		new SplitByBlocksRunnable(new File[] { a }, out, 2).run(new NullProgressMonitor());
		assertEquals(">1\nA\n>2\nC\n", read(new File(out, "a_1.fa")));
		assertEquals(">3\nG\n>4\nT\n", read(new File(out, "a_2.fa")));
		// Four records in blocks of two fill exactly a_1.fa and a_2.fa; the file count of two
		// checks that no empty third file appears.
		assertEquals(2, out.list().length);
	}

	@Test
	public void splitByLengthComparesStrictly() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File a = write(in, "a.fa", ">s3\nAAA\n>s4\nAAAA\n>s5\nAAAAA\n");
		new SplitByLengthRunnable(new File[] { a }, out, 4, SplitByLengthRunnable.COMPARE_MODE_HIGHER,
				SplitByLengthRunnable.OUTPUT_MODE_BOTH, false).run(new NullProgressMonitor());
		// With limit 4 in the higher mode, s5 (5 > 4) matches, while s4, equal to the limit, joins
		// s3 in the non-matching file.
		assertEquals(">s5\nAAAAA\n", read(new File(out, "a_matching.fa")));
		assertEquals(">s3\nAAA\n>s4\nAAAA\n", read(new File(out, "a_non_matching.fa")));
	}

	@Test
	public void removeAndMaskByPercentage() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File a = write(in, "a.fa", ">gap\nNNNAC\n>ok\nNACGT\n>rep\nGGCCAT\n");
		// Removing at 50 percent of N: gap has 3 N in 5 characters (60 percent) and is dropped; ok
		// has 1 in 5 (20 percent) and rep has none, so both are kept.
		new SplitByNBasePercentRunnable(new File[] { a }, out, "N", 50, SplitByNBasePercentRunnable.OPERATION_REMOVE,
				SplitByNBasePercentRunnable.EXPORT_MATCHING, false).run(new NullProgressMonitor());
		assertEquals(">ok\nNACGT\n>rep\nGGCCAT\n", read(new File(out, "a_matching.fa")));
		// Masking with GGCC: in rep the motif covers 4 of 6 characters, about 67 percent, so those
		// four become N and the record reads NNNNAT.
		new SplitByNBasePercentRunnable(new File[] { a }, out, "GGCC", 50, SplitByNBasePercentRunnable.OPERATION_MASK,
				SplitByNBasePercentRunnable.EXPORT_MATCHING, false).run(new NullProgressMonitor());
		assertTrue(read(new File(out, "a_matching.fa")).endsWith(">rep\nNNNNAT\n"));
	}

	/** With the originals replaced, the input keeps the sequences that pass and no copy is left. */
	@Test
	public void removeByPercentageReplacesTheOriginal() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File a = write(in, "a.fa", ">gap\nNNNAC\n>ok\nNACGT\n");
		new SplitByNBasePercentRunnable(new File[] { a }, out, "N", 50, SplitByNBasePercentRunnable.OPERATION_REMOVE,
				SplitByNBasePercentRunnable.EXPORT_MATCHING, true).run(new NullProgressMonitor());
		assertEquals(">ok\nNACGT\n", read(a));
		assertEquals(0, out.list().length);
	}

	/** A regular-expression motif counts and masks the characters it matched. */
	@Test
	public void regexMotifCountsAndMasksTheMatchedLength() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File a = write(in, "a.fa", ">s\nAGGGGT\n");
		new SplitByNBasePercentRunnable(new File[] { a }, out, "G+", 50, SplitByNBasePercentRunnable.OPERATION_REMOVE,
				SplitByNBasePercentRunnable.EXPORT_MATCHING, false).run(new NullProgressMonitor());
		// G+ matches GGGG, 4 of 6 characters (about 67 percent), which passes 50, so the only
		// record is removed and the matching file is empty; the masking run then turns those four
		// into N.
		assertEquals("", read(new File(out, "a_matching.fa")));
		new SplitByNBasePercentRunnable(new File[] { a }, out, "G+", 50, SplitByNBasePercentRunnable.OPERATION_MASK,
				SplitByNBasePercentRunnable.EXPORT_MATCHING, false).run(new NullProgressMonitor());
		assertEquals(">s\nANNNNT\n", read(new File(out, "a_matching.fa")));
	}

	@Test
	public void editNamesKeepsOneGtAndSplitsOnAPipe() throws Exception {
		File a = write(tmp.getRoot(), "a.fa", ">s1|gb|gi\nAC\n");
		// s1|gb|gi is split on the pipe, and columns 0 and 1 are kept and joined with #, so gi is
		// dropped and a single '>' leads the new name.
		new FileEditSequencesInfileRunnable(Arrays.asList(new SequenceFileInfo(a)), "|", "#", Arrays.asList(0, 1), false)
				.run(new NullProgressMonitor());
		assertEquals(">s1#gb\nAC\n", read(a));
	}

	/**
	 * A name with fewer columns than every chosen index keeps an empty name, and the edit goes on
	 * with the next records; the header's '>' is kept when the first column is not chosen.
	 */
	@Test
	public void editNamesWithNoChosenColumnLeavesAnEmptyName() throws Exception {
		File a = write(tmp.getRoot(), "a.fa", ">s1\nAC\n>s2|gb\nGT\n");
		new FileEditSequencesInfileRunnable(Arrays.asList(new SequenceFileInfo(a)), "|", "#", Arrays.asList(1), false)
				.run(new NullProgressMonitor());
		// Only column 1 is chosen: s1 has just column 0 and gets an empty name, while s2|gb gives
		// gb.
		assertEquals(">\nAC\n>gb\nGT\n", read(a));
		File b = write(tmp.getRoot(), "b.fa", ">s1\nAC\n>s2|gb\nGT\n"), out = new File(tmp.getRoot(), "out.fa");
		// FileEditSequencesRunnable applies the same edit but writes to out.fa, leaving b.fa as it
		// was, and is expected to give the same text.
		new FileEditSequencesRunnable(new SequenceFileInfo(b), out, "|", "#", Arrays.asList(1)).run(new NullProgressMonitor());
		assertEquals(">\nAC\n>gb\nGT\n", read(out));
	}

	/** Every file is searched with the same pattern, not the first file's one escaped again. */
	@Test
	public void countMatchesInEveryFile() throws Exception {
		File a = write(tmp.getRoot(), "a.fa", ">Alpha\nAC\n");
		File b = write(tmp.getRoot(), "b.fa", ">alpha\nGT\n");
		FileSearchCountRunnable runnable = new FileSearchCountRunnable(Arrays.asList(new SequenceFileInfo(a),
				new SequenceFileInfo(b)), "alpha", false, false, false);
		runnable.run(new NullProgressMonitor());
		// a holds Alpha and b holds alpha; with the three flags false, each file's result, in the
		// order the files were given, is expected to count one match.
		assertEquals(1, runnable.getCountMatches().get(0).getMatchCount());
		assertEquals(1, runnable.getCountMatches().get(1).getMatchCount());
	}

	@Test
	public void sortNaturalKeepsWrappedRecordsWhole() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File a = write(in, "a.fa", ">seq10\nAAAA\nCC\n>seq2\nGGGG\nTTT\n>seq1\nAC\n");
		new FileSortNaturalSequencesInfileRunnable(new File[] { a }, out, false).run(new NullProgressMonitor());
		// Natural order puts seq2 before seq10, where plain text order would give seq1, seq10,
		// seq2; each record moves with all of its wrapped lines.
		assertEquals(">seq1\nAC\n>seq2\nGGGG\nTTT\n>seq10\nAAAA\nCC\n", read(new File(out, "a_sort.fa")));
	}

	@Test
	public void sortNaturalFastq() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File q = write(in, "r.fastq", "@r10\nAC\n+\nII\n@r2\nGT\n+\n!!\n@r1\nTT\n+\nAB\n");
		new FileSortNaturalSequencesInfileRunnable(new File[] { q }, out, false).run(new NullProgressMonitor());
		// Four-line FASTQ records sort the same way, r1, r2, r10, and carry their quality lines
		// with them.
		assertEquals("@r1\nTT\n+\nAB\n@r2\nGT\n+\n!!\n@r10\nAC\n+\nII\n", read(new File(out, "r_sort.fastq")));
	}

	@Test
	public void sortWithNamesFileFastaAndFastq() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		// The names file lists b, then c with a leading '>', then a blank line, then a; the
		// expected order b, c, a shows the '>' ignored and the blank line skipped.
		File names = write(tmp.getRoot(), "names.txt", "b\n>c\n\na\n");
		write(in, "s.fa", ">a\nAA\nA\n>b\nCC\n>c\nGG\n");
		write(in, "r.fastq", "@a\nA\n+\nI\n@b\nC\n+\nI\n@c\nG\n+\nI\n");
		// Every file in the in folder is sorted by the same list and written as s_sort.fa and
		// r_sort.fastq, each keeping its own extension.
		new FileSortWithFileSequencesInfileRunnable(in.listFiles(), names, out, false).run(new NullProgressMonitor());
		assertEquals(">b\nCC\n>c\nGG\n>a\nAA\nA\n", read(new File(out, "s_sort.fa")));
		assertEquals("@b\nC\n+\nI\n@c\nG\n+\nI\n@a\nA\n+\nI\n", read(new File(out, "r_sort.fastq")));
	}

	@Test
	public void sortWithNamesFileKeepsUnlistedRecordsInFileOrder() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File names = write(tmp.getRoot(), "names.txt", "c\n");
		write(in, "s.fa", ">b\nCC\n>a\nAA\n>c\nGG\n");
		write(in, "r.fastq", "@b\nC\n+\nI\n@a\nA\n+\nI\n@c\nG\n+\nI\n");
		new FileSortWithFileSequencesInfileRunnable(in.listFiles(), names, out, false).run(new NullProgressMonitor());
		// Only c is listed, so it moves to the front, and the unlisted b and a follow in the order
		// they had in the file.
		assertEquals(">c\nGG\n>b\nCC\n>a\nAA\n", read(new File(out, "s_sort.fa")));
		assertEquals("@c\nG\n+\nI\n@b\nC\n+\nI\n@a\nA\n+\nI\n", read(new File(out, "r_sort.fastq")));
	}

	@Test
	public void translateUsesTheGivenCode() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File a = write(in, "a.fa", ">s\nATGCCCTAA\n");
		new TranslateToProteinsRunnable(customCode(), Arrays.asList(1, -1), new File[] { a }, out).run(new NullProgressMonitor());
		// With CCC as W, frame +1 reads ATG CCC TAA as M, W and a stop shown as $; frame -1 reads
		// the reverse complement TTAGGGCAT as TTA, GGG, CAT, giving LGH.
		assertEquals(">s [FRAME_1_PLUS]\nMW$\n>s [FRAME_1_MINUS]\nLGH\n", read(new File(out, "a_translated.fa")));
	}

	@Test
	public void findOrfsWritesCoordinatesFragmentsAndProteins() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File a = write(in, "o.fa", ">orf1\nCCATGAAACCCGGGTTTTAACC\n>none\nCCCCCCCCCCCC\n");
		new FindOrfsInFileTimeRunnable(customCode(), 12, true, Arrays.asList(1, 2, 3, -1, -2, -3), true, true, true,
				new File[] { a }, out).run(new NullProgressMonitor());
		// The ORF runs in frame 3 plus, from the ATG at position 3 to the TAA ending at 20, which
		// is 18 nucleotides; the fragment file leaves out the stop. The none record has no ATG on
		// either strand and appears in no output.
		assertEquals("sequence\tframe\tstart\tend\tlength\norf1\t3\t3\t20\t18\n", read(new File(out, "o_coords.fa")));
		assertEquals(">orf1(3-20) [FRAME_3_PLUS]\nATGAAACCCGGGTTT\n", read(new File(out, "o_orfs.fa")));
		assertEquals(">orf1\nCCATGAAACCCGGGTTTTAACC\n", read(new File(out, "o_sequences.fa")));
		// CCC translates to W in the custom code
		assertEquals(">orf1(3-20) [FRAME_3_PLUS]\nMKWGF\n", read(new File(out, "o_translated_orfs.fa")));
	}

	@Test
	public void findMotifsFullSequencesAndTable() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File a = write(in, "a.fa", ">s1\nACGTAC\nGTAA\n>s2\nTTTT\n");
		List<String> motifs = Arrays.asList("ACGT");
		new FindMotifsRunnable(new File[] { a }, out, motifs, false, false, 1).run(new NullProgressMonitor());
		// Mode 1 writes each whole record that holds the motif, with its wrapped lines joined into
		// one; s2 has no ACGT and is left out.
		assertEquals(">s1\nACGTACGTAA\n", read(new File(out, "a_motifs.fa")));
		new FindMotifsRunnable(new File[] { a }, out, motifs, false, false, 3).run(new NullProgressMonitor());
		// Mode 3 writes a table of regions: 0-4 and 4-8 for the two ACGT in ACGTACGTAA, with
		// starts counted from 0 and ends not included.
		assertEquals("Sequence\tMotif\tRegion\n>s1\tACGT\t0-4\n>s1\tACGT\t4-8\n", read(new File(out, "a_motifs.tsv")));
	}

	@Test
	public void inferSizesListsEachLength() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		// the first record has no sequence lines
		File a = write(in, "a.fa", ">s0\n>s1\nACG\nTA\n>s3\nT\n");
		new InferSequenceSizesRunnable(new File[] { a }, out, false).run(new NullProgressMonitor());
		// Lengths add up across wrapped lines, so s1 has 3 + 2 = 5, and s0, with no lines, is
		// listed with 0.
		assertEquals("sequence\tlength\ns0\t0\ns1\t5\ns3\t1\n", read(new File(out, "a_seqlen.csv")));
	}

	@Test
	public void overallMetricsN50AndL50() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File a = write(in, "asm.fa", ">c1\nACGTACGTAC\n>c2\nACGTNNAC\n>c3\nAAAAAA\n>c4\nCCCC\n>c5\nGG\n");
		new OverallMetricsRunnable(new File[] { a }, out).run(new NullProgressMonitor());
		String report = read(new File(out, "asm_metrics.txt"));
		// Lengths are 10, 8, 6, 4 and 2, 30 in all. Going from the longest, 10 + 8 = 18 is the
		// first sum to reach half of 30, so N50 is 8 and L50 is 2. The two N in c2 make 2 of 30,
		// or 6.67 percent.
		assertTrue(report.contains("Total size of scaffolds\t30\n"));
		assertTrue(report.contains("N50 scaffold length\t8\n"));
		assertTrue(report.contains("L50 scaffold count\t2\n"));
		assertTrue(report.contains("scaffold %N\t6.67\n"));
		assertFalse(report.contains("NaN"));
	}

	@Test
	public void assemblyMetricsContigsGapsAndSmallShares() throws Exception {
		// four 200-nt scaffolds; the first starts with a gap, the third has two IUPAC codes and no gap
		String gap = "N".repeat(25);
		File a = write(tmp.getRoot(), "asm.fa", ">s1\n" + gap + "A".repeat(175) + "\n>s2\n" + "C".repeat(120) + gap + "NNNNN" + "G".repeat(50)
				+ "\n>s3\n" + "T".repeat(198) + "RY\n>s4\n" + "A".repeat(60) + gap + "N".repeat(15) + "C".repeat(100) + "\n");
		String report = new com.calvetro.dbeditor.utils.AssemblyMetrics(a.getPath()).printReport();
		// Every scaffold is 200 long, so half of 800 is reached by the second one.
		assertTrue(report.contains("L50 scaffold count\t2\n"));
		// contigs 200, 175, 120, 100, 60, 50: half of 705 is reached by the first two
		assertTrue(report.contains("Number of contigs\t6\n"));
		// Runs of N split scaffolds into contigs. s1 loses its leading gap (175), s2 splits into
		// 120 and 50, and s4 into 60 and 100. s3, whose R and Y are not N, stays whole at 200.
		assertTrue(report.contains("Shortest contig\t50\n"));
		assertTrue(report.contains("N50 contig length\t175\nL50 contig count\t2\n"));
		assertTrue(report.contains("Percentage of assembly in scaffolded contigs\t83.33%\n"));
		// R and Y are 2 of the 800 scaffold characters, which is 0.25 percent.
		assertTrue(report.contains("scaffold %non-ACGTN\t0.25\n"));
	}

	@Test
	public void assemblyMetricsOfAFileWithoutSequences() throws Exception {
		File a = write(tmp.getRoot(), "empty.fa", "");
		String report = new com.calvetro.dbeditor.utils.AssemblyMetrics(a.getPath()).printReport();
		assertTrue(report.contains("Number of scaffolds\t0\n"));
	}

	@Test
	public void joinFilesFilterExcludesAFileMatchingOneOfTwoNames() throws Exception {
		File in = tmp.newFolder("in");
		write(in, "a_x.fa", ">a\nAC\n");
		File b = write(in, "b.fa", ">b\nGT\n");
		com.calvetro.dbeditor.jobs.management.FilterFilesRunnable filter = new com.calvetro.dbeditor.jobs.management.FilterFilesRunnable(null,
				in, null, Arrays.asList("x", "y"));
		filter.run(new NullProgressMonitor());
		// Checked against the names x and y, a_x.fa, whose name holds x, is left out, so only b.fa
		// remains.
		assertEquals(Arrays.asList(b), filter.getFilteredList());
	}

	@Test
	public void subsetSplitReachesTheLastSequence() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File a = write(in, "a.fa", ">1\nA\n>2\nC\n>3\nG\n");
		File o = new File(out, "a_sub.fa");
		assertEquals(com.calvetro.dbeditor.model.SplitSequences.OK,
				com.calvetro.dbeditor.model.SplitSequences.getSubAlignment(a.getPath(), 2, 2, o.getPath()));
		// Starting at record 2 and taking 2 records gives records 2 and 3, the last in the file,
		// and the call returns OK.
		assertEquals(">2\nC\n>3\nG\n", read(o));
	}

	@Test
	public void findMotifsTellsFastqByTheFile() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File q = write(in, "r.fastq", "@r1\nACGTAA\n+\nIIIIII\n@r2\nTTTT\n+\nIIII\n");
		// the motif dialog passes isFastq = false
		new FindMotifsRunnable(new File[] { q }, out, Arrays.asList("ACGT"), false, false, 1).run(new NullProgressMonitor());
		assertEquals("@r1\nACGTAA\n+\nIIIIII\n", read(new File(out, "r_motifs.fastq")));
		new FindMotifsRunnable(new File[] { q }, out, Arrays.asList("ACGT"), false, false, 3).run(new NullProgressMonitor());
		// The .fastq input yields r1's whole four-line record in r_motifs.fastq, and the table
		// names it by its '@' header; r2 has no ACGT.
		assertEquals("Sequence\tMotif\tRegion\n@r1\tACGT\t0-4\n", read(new File(out, "r_motifs.tsv")));
	}

	@Test
	public void findOrfsProteinsWithoutFragments() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File a = write(in, "o.fa", ">orf1\nCCATGAAACCCGGGTTTTAACC\n");
		new FindOrfsInFileTimeRunnable(GeneticCode.standardGeneticCode(), 12, true, Arrays.asList(1, 2, 3, -1, -2, -3), false, false, false,
				new File[] { a }, out).run(new NullProgressMonitor());
		// The standard code reads CCC as P, so the same ORF gives MKPGF instead of MKWGF; with all
		// three flags false, the translated ORFs file is still written.
		assertEquals(">orf1(3-20) [FRAME_3_PLUS]\nMKPGF\n", read(new File(out, "o_translated_orfs.fa")));
	}

	/** The minimum applies to the length printed, stop codon included: 18 is kept, 19 is not. */
	@Test
	public void findOrfsMinimumIsThePrintedLength() throws Exception {
		File in = tmp.newFolder("in"), out = tmp.newFolder("out");
		File a = write(in, "o.fa", ">orf1\nCCATGAAACCCGGGTTTTAACC\n");
		String header = "sequence\tframe\tstart\tend\tlength\n";
		// Each pass rewrites o_coords.fa in the same out folder, so each read sees only that run's
		// result.
		for (int minLen = 18; minLen <= 19; minLen++) {
			new FindOrfsInFileTimeRunnable(GeneticCode.standardGeneticCode(), minLen, false, Arrays.asList(1, 2, 3, -1, -2, -3), false, false, true,
					new File[] { a }, out).run(new NullProgressMonitor());
			assertEquals(minLen == 18 ? header + "orf1\t3\t3\t20\t18\n" : header, read(new File(out, "o_coords.fa")));
		}
	}

	/**
	 * The standard code with CCC read as W, loaded as the code editor's "Open file..." does.
	 */
	private GeneticCode customCode() throws Exception {
		// (?m) lets ^ match at every line start, so replaceFirst changes only the first line that
		// begins with CCC, a tab and P.
		String table = GeneticCode.standardGeneticCode().toString().replaceFirst("(?m)^CCC\\tP", "CCC\tW");
		return new GeneticCodeReader(write(tmp.getRoot(), "custom.trt", table)).geneticCode();
	}
}
