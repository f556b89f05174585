/*
 * Unit tests for nucleotide and protein sequences: complement and reverse with IUPAC ambiguity
 * codes and gaps, RNA complement and reverse transcription, and motif searches in which ambiguity
 * codes in the motif match several residues. The searches run on the direct strand and on the
 * complementary one. Each test builds short sequences from literal strings and checks positions
 * traced by hand. One shared no-op progress monitor is passed to every call.
 */
package com.calvetro.javabiotoolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

public class BioSequenceTest {
	private static final NullProgressMonitor MONITOR = new NullProgressMonitor();

	@Test
	public void complementAndReverseInPlaceWithAmbiguityCodes() {
		DNASequence dna = new DNASequence("ACGTRYKMSWBVDHN-");
		// assertSame expects complement and reverse to return the very object they change, so the
		// chain edits dna itself.
		assertSame(dna, dna.complement(MONITOR).reverse(MONITOR));
		// Complementing ACGTRYKMSWBVDHN- gives TGCAYRMKSWVBHDN-, since S, W, N and the gap map to
		// themselves and R/Y, K/M, B/V and D/H swap; reversing that gives the expected string.
		assertEquals("-NDHBVWSKMRYACGT", dna.toString());
		assertEquals(NucleotideSequenceDirectionality.C5_C3, dna.getDirectionality());
		RNASequence rna = new RNASequence("", NucleotideSequenceDirectionality.C5_C3, "AUGR");
		// A→U, U→A, G→C and R→Y, so AUGR becomes UACY.
		assertEquals("UACY", rna.complement(MONITOR).toString());
		assertEquals("TACY", rna.reverseTranscribe(MONITOR).toString());
	}

	@Test
	public void findNucleotideMotifsMatchingAmbiguityCodes() {
		DNASequence dna = new DNASequence("TTGACCGAGT");
		DNASequence motif = new DNASequence("GAN");
		// In TTGACCGAGT the motif GAN matches GAC at 2 and GAG at 6, hence two hits; changing only
		// the first flag to false is expected to give none.
		assertEquals(2, dna.findMotifsList(0, motif, true, true, false, false, false, MONITOR).size());
		assertTrue(dna.findMotifsList(0, motif, false, true, false, false, false, MONITOR).isEmpty());
		// Searching on from 3 skips the hit at 2 and finds the one at 6.
		assertEquals(6, dna.findNextMotif(3, motif, true, MONITOR).get(0).getStart());
		assertEquals(2, dna.findPreviousMotif(7, motif, true, MONITOR).get(0).getStart());
		// No G followed by A starts at 7 or later, and the call is expected to return null rather
		// than an empty list.
		assertNull(dna.findNextMotif(7, motif, true, MONITOR));
	}

	@Test
	public void findMotifOnComplementaryStrand() {
		DNASequence dna = new DNASequence("AAGGTTTACCAA");
		// GGT lies at 2..4 on the direct strand, and its reverse complement ACC lies at 7..9.
		List<List<Annotation>> hits = dna.findMotifsList(0, new DNASequence("GGT"), true, true, false, false, true, MONITOR);
		assertEquals(2, hits.size());
		Annotation direct = hits.get(0).get(0);
		Annotation minus = hits.get(1).get(0);
		assertEquals(2, direct.getStart());
		assertEquals(5, direct.getEnd());
		assertTrue(minus.getComplement());
		// The minus hit runs downwards, from 9 to one below its last base at 7, just as the direct
		// hit's end 5 is one past its last base at 4.
		assertEquals(9, minus.getStart());
		assertEquals(6, minus.getEnd());
		// Both hits read back as the motif.
		assertEquals("GGTGGT", dna.getAnnotationSubsequence(hits.get(0)) + dna.getAnnotationSubsequence(hits.get(1)));
	}

	@Test
	public void findAminoAcidMotifsMatchingAmbiguityCodes() {
		ProteinSequence protein = new ProteinSequence("MKDLKN");
		// B is the IUPAC code for D or N, so KB matches KD at 1 and KN at 4 in MKDLKN.
		List<List<Annotation>> hits = protein.findMotifsList(0, new ProteinSequence("KB"), true, true, false, MONITOR);
		assertEquals(2, hits.size());
		assertEquals(1, hits.get(0).get(0).getStart());
		assertEquals(4, hits.get(1).get(0).getStart());
	}
}
