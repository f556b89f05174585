package com.calvetro.time.menutoolbar.sequence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.javabiotoolkit.AminoAcid;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.io.GeneticCodeReader;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.javabiotoolkit.views.ProteinSequenceView;
import com.calvetro.time.annotations_composite.AnnotationList;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Before;
import org.junit.Test;

/**
 * The sequence tab's jobs (Geometry, Orientation, Translate, Find ORFs, Find motifs, hit export)
 * run as their dialogs run them, on a record opened from a FASTA file. Positions are checked
 * against hand-read values of SEQ.
 */
public class SequenceTabJobsTest {
	private static final NullProgressMonitor MONITOR = new NullProgressMonitor();

	/** 41 bases: ATG at 0, 12 and 32; TAA at 6, TAG at 27, TGA at 38. */
	private static final String SEQ = "ATGGCTTAAGGCATGAAACCCGGGTTTTAGCCATGCATTGA";

	private DNASequence dna;

	private final GeneticCode code = GeneticCode.standardGeneticCode();

	@Before
	public void openRecord() throws Exception {
		// The second record is never checked. It follows the first, so SEQ must stop at the next
		// header for the sequence checks below to hold.
		File fasta = File.createTempFile("tab", ".fasta");
		fasta.deleteOnExit();
		Files.write(fasta.toPath(), (">seq1 test one\n" + SEQ + "\n>seq2\nATGCCC\n").getBytes());
		TimeEditorInput input = new TimeEditorInput(fasta);
		input.loadInputFile(MONITOR);
		dna = (DNASequence) input.getSequences().get(0).getBioSequence();
	}

	private static String human(Annotation a) {
		return a.humanReadableStart() + ".." + a.humanReadableEnd();
	}

	private List<String> lines(GeneticSequenceView view) {
		List<String> lines = new ArrayList<String>();
		// Keeps only capitals and '$', so position numbers, spaces and '|' delimiters drop out and
		// each line compares to a plain residue or frame string.
		for (int i = 0; i < view.getLineCount(); i++)
			lines.add(view.getLine(i).replaceAll("[^A-Z$]", ""));
		return lines;
	}

	@Test
	public void geometryShowsRnaSingleStranded() {
		GeneticSequenceView view = new GeneticSequenceView(dna, code, 60, MONITOR);
		// By default the complement of SEQ is shown: A and T, C and G swapped base for base.
		assertTrue(lines(view).contains("TACCGAATTCCGTACTTTGGGCCCAAAATCGGTACGTAACT"));
		// as GeometryDialog does for RNA, single stranded
		view.setRnaForwardEnabled(true);
		view.setDnaDirectEnabled(false);
		view.setDnaComplementEnabled(false);
		view.setRnaComplementEnabled(false);
		view.updateView(dna, code, MONITOR);
		List<String> lines = lines(view);
		assertTrue(lines.contains("AUGGCUUAAGGCAUGAAACCCGGGUUUUAGCCAUGCAUUGA"));
		assertTrue(!lines.contains("TACCGAATTCCGTACTTTGGGCCCAAAATCGGTACGTAACT"));
		// Changing what the view shows leaves the sequence itself unchanged.
		assertEquals(SEQ, dna.toString());
	}

	/**
	 * Cut, Delete and Mask take the columns at the selection's offsets: right after the 10th base
	 * (a delimiter) is column 10 on the last line as on the others, and right after the last base
	 * of a full last line is the length.
	 */
	@Test
	public void offsetAfterABlockOnTheLastLineIsTheNextColumn() {
		GeneticSequenceView view = new GeneticSequenceView(dna, code, 60, MONITOR);
		// Position 9 is the 10th base, so one offset past it gives 10.
		assertEquals(10, view.getNucleotidePositionAtOffset(view.getOffsetAtNucleotideForwardPosition(9) + 1));
		view = new GeneticSequenceView(new DNASequence(SEQ.substring(0, 40)), code, 40, MONITOR);
		// 40 bases at width 40 fill one line exactly, and one past base 39 gives 40, the length.
		assertEquals(40, view.getNucleotidePositionAtOffset(view.getOffsetAtNucleotideForwardPosition(39) + 1));
	}

	/**
	 * Right after the last residue of a length that fills the last line (arrow right at the end)
	 * is the end of that line, in the DNA view as in the protein view.
	 */
	@Test
	public void offsetAfterTheLastResidueOfAFullLastLineEndsThatLine() {
		GeneticSequenceView view = new GeneticSequenceView(new DNASequence(SEQ.substring(0, 40)), code, 20, MONITOR);
		int line = view.getLineAtOffset(view.getOffsetAtNucleotideForwardPosition(39));
		assertEquals(view.getOffsetAtLine(line) + view.getLine(line).length(), view.getOffsetAtNucleotideForwardPosition(40));
		ProteinSequenceView protein = new ProteinSequenceView(new ProteinSequence("MAGMKPGFPCMAGMKPGFPCMAGMKPGFPCMAGMKPGFPC"), 20);
		protein.updateAndTextSet();
		line = protein.getLineAtOffset(protein.offsetInProteinAtPosition(39));
		assertEquals(protein.getOffsetAtLine(line) + protein.getLine(line).length(), protein.offsetInProteinAtPosition(40));
	}

	/** 42 residues at a width of 45 take two lines of 40 and 2, and the view counts both. */
	@Test
	public void proteinWidthRoundedBelowTheLengthGivesTwoLines() {
		ProteinSequenceView view = new ProteinSequenceView(new ProteinSequence("MAGMKPGFPCMAGMKPGFPCMAGMKPGFPCMAGMKPGFPCMA"), 45);
		view.updateAndTextSet();
		// split with -1 keeps a trailing empty piece, so a text ending in a newline would count
		// one more line than getLineCount.
		assertEquals(view.viewSB.toString().split("\n", -1).length, view.getLineCount());
		// getLine keeps the delimiter, hence the leading '|'.
		assertEquals("|MA", view.getLine(view.getLineCount() - 1));
	}

	@Test
	public void orientationReverseComplementAndBoth() {
		dna.reverse(MONITOR);
		assertEquals(new StringBuilder(SEQ).reverse().toString(), dna.toString());
		dna.reverse(MONITOR);
		dna.complement(MONITOR);
		assertEquals("TACCGAATTCCGTACTTTGGGCCCAAAATCGGTACGTAACT", dna.toString());
		// The first call undoes the complement above. The second call and the reverse then leave
		// the reverse complement.
		dna.complement(MONITOR);
		dna.complement(MONITOR);
		dna.reverse(MONITOR);
		assertEquals("TCAATGCATGGCTAAAACCCGGGTTTCATGCCTTAAGCCAT", dna.toString());
	}

	@Test
	public void translateFramesWithStandardAndSavedCustomCode() throws Exception {
		GeneticSequenceView view = new GeneticSequenceView(dna, code, 60, MONITOR);
		view.setFrameF1Enabled(true);
		view.setFrameR1Enabled(true);
		view.updateView(dna, code, MONITOR);
		List<String> lines = lines(view);
		// Frame +1 read from 0 as ATG GCT TAA ... gives M A $ ..., with the last two of the 41
		// bases left untranslated.
		assertTrue(lines.contains("MA$GMKPGF$PCI"));
		// frame -1 is shown under the complement, read right to left
		assertTrue(lines.contains(new StringBuilder("SMHG$NPGFMP$A").reverse().toString()));

		// the code editor saves code.toString() and opens the file with GeneticCodeReader
		GeneticCode custom = GeneticCode.standardGeneticCode();
		custom.addCodon(new DNASequence("TGA"), AminoAcid.W);
		// TGA now codes W and is no longer a stop, and both changes must survive the save and the
		// read.
		custom.getStopCodons().remove(new DNASequence("TGA"));
		File trt = File.createTempFile("code", ".trt");
		trt.deleteOnExit();
		Files.write(trt.toPath(), custom.toString().getBytes());
		GeneticCode read = new GeneticCodeReader(trt).geneticCode();
		assertTrue(!read.isStandard());
		// From offset 2 the codons are GGC TTA AGG CAT GAA ACC CGG GTT TTA GCC ATG CAT TGA. The
		// last one comes out as W only under the custom code.
		assertEquals("GLRHETRVLAMHW", read.translateSequence(dna, 2, dna.getLength(), MONITOR).toString());
	}

	@Test
	public void findORFsOnBothStrandsAsTheDialogDoes() {
		List<List<Annotation>> orfs = new ArrayList<List<Annotation>>(code.findORFs2(dna, 0, 9, MONITOR));
		// Searched on the reverse complement in place and turned back afterwards, which the SEQ
		// check below confirms.
		dna.complement(MONITOR).reverse(MONITOR);
		List<List<Annotation>> reverse = code.findORFs2(dna, 0, 9, MONITOR);
		dna.complement(MONITOR).reverse(MONITOR);
		Collections.reverse(reverse);
		for (List<Annotation> orf : reverse) {
			Annotation a = orf.get(0);
			a.setComplement(true);
			// Maps a reverse-complement index i to length - i - 1. The ORF read at (3, 12) there
			// becomes (37, 28) here, shown as 38..30.
			a.setRange(dna.getLength() - a.getRange().x - 1, dna.getLength() - a.getRange().y - 1);
		}
		orfs.addAll(reverse);

		assertEquals(SEQ, dna.toString());
		// With 9 there are two ORFs: the forward one at 12 (15 bases before TAG) and a reverse one
		// of 9 bases. The ATGs at 0 and 32 reach a stop after 6 bases and give none.
		assertEquals(2, orfs.size());
		AnnotationList forward = new AnnotationList(orfs.get(0), dna);
		AnnotationList complement = new AnnotationList(orfs.get(1), dna);
		assertEquals("Frame +1", forward.getLocation());
		assertEquals("13..27", human(forward));
		assertEquals("Frame -1", complement.getLocation());
		assertEquals("38..30", human(complement));
	}

	@Test
	public void findMotifStepsNextAndPreviousThenFindsAll() {
		DNASequence motif = new DNASequence("ATG");
		List<Integer> starts = new ArrayList<Integer>();
		List<Annotation> hit = dna.findNextMotif(0, motif, true, MONITOR);
		while (hit != null) {
			starts.add(hit.get(0).getRange().x);
			// Restarting one past the last start finds overlapping hits without returning the same
			// hit again.
			hit = dna.findNextMotif(hit.get(0).getRange().x + 1, motif, true, MONITOR);
		}
		assertEquals(Arrays.asList(0, 12, 32), starts);
		// 35 is the end of the hit at 32, and searching back from end - 2 finds the hit before it,
		// at 12.
		hit = dna.findPreviousMotif(35 - 1 - 1, motif, true, MONITOR);
		assertEquals(12, hit.get(0).getRange().x);
		hit = dna.findPreviousMotif(hit.get(0).getRange().y - 1 - 1, motif, true, MONITOR);
		assertEquals(0, hit.get(0).getRange().x);
		// The hit at 0 ends at 3, and searching back from 1 finds nothing.
		assertNull(dna.findPreviousMotif(hit.get(0).getRange().y - 1 - 1, motif, true, MONITOR));

		List<String> all = new ArrayList<String>();
		for (List<Annotation> h : dna.findMotifsList(0, motif, true, true, true, true, true, MONITOR))
			all.add(new AnnotationList(h, dna).getLocation() + " " + human(h.get(0)));
		// The minus hits are CAT in SEQ, read right to left on the complement. All hits come in
		// order of their leftmost base.
		assertEquals(Arrays.asList("Nucleotides+ 1..3", "Nucleotides- 14..12", "Nucleotides+ 13..15",
				"Nucleotides- 34..32", "Nucleotides+ 33..35", "Nucleotides- 38..36"), all);
	}

	@Test
	public void multipleNucleotideMotifsInClusters() {
		List<BioSequence> motifs = Arrays.<BioSequence> asList(new DNASequence("GGGT"), new DNASequence("CCAT"));
		List<Boolean> on = Arrays.asList(true, true);
		// GGGT at 21 and, reverse complemented, at 17; CCAT at 30 and, reverse complemented, at 0
		List<List<Annotation>> overlapping = dna.findOverlappingClusters(0, motifs, on, on, on, on, on, 6, 2, MONITOR);
		assertEquals(2, overlapping.size());
		assertEquals(17, overlapping.get(0).get(0).normalizedStart());
		assertEquals(30, overlapping.get(1).get(1).normalizedStart());
		List<List<Annotation>> disjoint = dna.findDisjointClusters(0, motifs, on, on, on, on, on, 10, 2, MONITOR);
		assertEquals(1, disjoint.size());
		assertEquals(3, disjoint.get(0).size());
		// the result row of a cluster spans its hits, the first one read on the complement
		AnnotationList cluster = new AnnotationList(disjoint.get(0), dna);
		assertEquals("18..34", human(cluster));
		assertEquals(17, cluster.getLength());
	}

	@Test
	public void aminoAcidMotifOnBothStrandsAsTheMotifEditorDoes() {
		ProteinSequence motif = new ProteinSequence("PG");
		List<List<Annotation>> hits = new ArrayList<List<Annotation>>();
		for (int frame = 0; frame < 3; frame++)
			hits.addAll(code.findEncodedMotifsList(false, motif, dna, frame, true, true, MONITOR));
		dna.complement(MONITOR);
		for (int frame = 0; frame < 3; frame++)
			hits.addAll(code.findEncodedMotifsList(true, motif, dna, frame, true, true, MONITOR));
		dna.complement(MONITOR);

		List<String> found = new ArrayList<String>();
		for (List<Annotation> hit : hits)
			found.add(new AnnotationList(hit, dna).getLocation() + " " + human(hit.get(0)));
		// PG is CCC GGG at 18 in frame +1 and CCG GGT at 19 in frame +2. The minus hits read the
		// complement right to left.
		assertEquals(Arrays.asList("Frame +1 19..24", "Frame +2 20..25", "Frame -1 23..18", "Frame -3 24..19"), found);
	}

	/** The amino-acid motif editor's clustered search on a protein tab, D and DR ticked. */
	@Test
	public void proteinMotifsInDisjointClusters() {
		ProteinSequence protein = new ProteinSequence("KLVWAAKLVGGGGGGGGVLKW");
		List<BioSequence> motifs = Arrays.<BioSequence> asList(new ProteinSequence("KLV"));
		List<Boolean> on = Arrays.asList(true);
		// KLV at 0 and 6, and read C-N (VLK) at 17
		List<List<Annotation>> clusters = protein.findDisjointClusters(0, motifs, on, on, on, 8, 3, MONITOR);
		assertEquals(1, clusters.size());
		AnnotationList cluster = new AnnotationList(clusters.get(0), protein);
		assertEquals("Amino acids 1..20", cluster.getLocation() + " " + human(cluster));
		// With 7 instead of 8, the three hits no longer form a cluster.
		assertTrue(protein.findDisjointClusters(0, motifs, on, on, on, 7, 3, MONITOR).isEmpty());
	}

	/**
	 * The FASTA export of a result tab writes each checked hit as it is read, and its translation:
	 * a reverse-strand ORF is translated from its reverse complement.
	 */
	@Test
	public void exportedHitIsTranslatedOnItsOwnStrand() {
		Annotation orf = code.findORFs(true, dna, 1, 9, MONITOR).get(0).get(0);
		// For this reverse-strand ORF the subsequence comes back already reverse complemented, so
		// it is translated from offset 0.
		String read = dna.getAnnotationSubsequence(orf);
		assertEquals("ATGCATGGC", read);
		DNASequence readSequence = new DNASequence(read);
		assertEquals("MHG", code.translateSequence(readSequence, 0, readSequence.getLength(), MONITOR).toString());
	}
}
