/*
 * Tests for translation with the standard genetic code: all six reading frames, codons with
 * ambiguity codes and gaps, ORF search with a minimum length on either strand, and search for DNA
 * that encodes a protein motif. In the expected strings a stop codon shows as $. Positions on the
 * complementary strand are given from high to low, with the end one past the last base in that
 * direction.
 */
package com.calvetro.javabiotoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

public class GeneticCodeTest {
	private static final NullProgressMonitor MONITOR = new NullProgressMonitor();

	private final GeneticCode code = GeneticCode.standardGeneticCode();

	@Test
	public void translateSixFramesWithStandardCode() {
		DNASequence dna = new DNASequence("ATGGCCTAAGG");
		// Frame 0 reads ATG GCC TAA and drops the leftover GG; frame 1 reads TGG CCT AAG and frame
		// 2 reads GGC CTA AGG.
		assertEquals("MA$", code.translateSequence(dna, 0, dna.getLength(), MONITOR).toString());
		assertEquals("WPK", code.translateSequence(dna, 1, dna.getLength(), MONITOR).toString());
		assertEquals("GLR", code.translateSequence(dna, 2, dna.getLength(), MONITOR).toString());
		// After this the sequence is CCTTAGGCCAT, whose frames read CCT TAG GCC, CTT AGG CCA and
		// TTA GGC CAT.
		dna.complement(MONITOR).reverse(MONITOR);
		assertEquals("P$A", code.translateSequence(dna, 0, dna.getLength(), MONITOR).toString());
		assertEquals("LRP", code.translateSequence(dna, 1, dna.getLength(), MONITOR).toString());
		assertEquals("LGH", code.translateSequence(dna, 2, dna.getLength(), MONITOR).toString());
	}

	@Test
	public void translateAmbiguousAndGapCodons() {
		// Every GC codon encodes alanine, so GCN still translates to A, while NNN gives X and a
		// gapped codon gives the gap residue.
		assertEquals(AminoAcid.A, code.translateCodon(new DNASequence("GCN")));
		assertEquals(AminoAcid.X, code.translateCodon(new DNASequence("NNN")));
		assertEquals(AminoAcid.__, code.translateCodon(new DNASequence("---")));
		assertTrue(code.getStopCodons().contains(new DNASequence("TGA")));
	}

	@Test
	public void findORFsEndingBeforeTheStopCodon() {
		DNASequence dna = new DNASequence("CCATGAAATTTTAGCCATGCCC");
		// the minimum length is compared with the ORF's length, 9, which leaves the stop codon out
		List<List<Annotation>> orfs = code.findORFs2(dna, 0, 9, MONITOR);
		// ATG at 2 is followed by AAA and TTT, then the stop TAG at 11; the ATG at 16 reaches the
		// end with no stop and is not expected among the results.
		assertEquals(1, orfs.size());
		assertEquals(2, orfs.get(0).get(0).getStart());
		assertEquals(11, orfs.get(0).get(0).getEnd());
		assertTrue(code.findORFs2(dna, 0, 10, MONITOR).isEmpty());
	}

	@Test
	public void findORFsOnReverseComplement() {
		DNASequence dna = new DNASequence("CTATTTCAT");
		// The reverse complement of CTATTTCAT is ATGAAATAG, so the ORF is ATGAAA, read downwards
		// from 8 and ending before the stop at indices 0..2.
		List<List<Annotation>> orfs = code.findORFs(true, dna, 1, 0, MONITOR);
		Annotation orf = orfs.get(0).get(0);
		assertTrue(orf.getComplement());
		assertEquals(8, orf.getStart());
		assertEquals(2, orf.getEnd());
		assertEquals("ATGAAA", dna.getAnnotationSubsequence(orf));
		// The search is expected to leave the sequence itself unchanged.
		assertEquals("CTATTTCAT", dna.toString());
	}

	@Test
	public void findEncodedMotifsOnBothStrands() {
		ProteinSequence motif = new ProteinSequence("MA");
		// ATG GCC at 1..6 encodes MA, so the hit spans 1 to 7.
		List<List<Annotation>> hits = code.findEncodedMotifsList(false, motif, new DNASequence("CATGGCC"), 0, true, false, MONITOR);
		assertEquals(1, hits.size());
		assertEquals(1, hits.get(0).get(0).getStart());
		assertEquals(7, hits.get(0).get(0).getEnd());
		// Complementing GGCCAT gives CCGGTA, which read from index 5 down to 0 spells ATGGCC,
		// encoding MA; hence start 5 and end -1.
		DNASequence complemented = new DNASequence("GGCCAT").complement(MONITOR);
		hits = code.findEncodedMotifsList(true, motif, complemented, 0, true, true, MONITOR);
		assertEquals(5, hits.get(0).get(0).getStart());
		assertEquals(-1, hits.get(0).get(0).getEnd());
	}
}
