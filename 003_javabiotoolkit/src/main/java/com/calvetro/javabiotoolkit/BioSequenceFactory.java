/*
 * Builds random DNA, RNA and protein sequences, drawing every value from one Random that is either
 * freshly seeded or given a fixed seed. Each generator turns the caller's frequencies into
 * cumulative thresholds that split [0,1) into bands: plain residues first, then ambiguity codes,
 * then gap, and for proteins a stop band last. For each position one nextDouble picks the band,
 * and inside the plain or ambiguous band a uniform nextInt picks the residue. The collected
 * residues are wrapped in a sequence object named after how many residues were collected.
 */
package com.calvetro.javabiotoolkit;

import java.util.ArrayList;
import java.util.Random;

public class BioSequenceFactory {
	/**
	 * All three generators draw from this one source, so the order of calls on a factory decides
	 * which values each sequence receives.
	 */
	private Random randomizer;

	/**
	 * Seeded differently on each construction, so output changes from run to run.
	 */
	public BioSequenceFactory() {
		this.randomizer = new Random();
	}

	/**
	 * With the same seed, the same series of generator calls and arguments gives identical
	 * sequences.
	 */
	public BioSequenceFactory(long seed) {
		this.randomizer = new Random(seed);
	}

	/**
	 * Worked example: ambiguousFreq 0.1 and gapFreq 0.05 give thresholds 0.85, 0.95 and 1.0. A p
	 * below 0.85 yields A, C, G or T, a p from 0.85 up to 0.95 yields one of the 11 ambiguity
	 * codes, and anything higher yields a gap. If the two frequencies sum past 1,
	 * normUnambiguousFreq is negative and no plain base is drawn.
	 */
	public DNASequence generateRandomDnaSequence(int length, double ambiguousFreq, double gapFreq) {
		double normUnambiguousFreq = 1 - ambiguousFreq - gapFreq;
		double normAmbiguousFreq = normUnambiguousFreq + ambiguousFreq;
		double normGapFreq = normUnambiguousFreq + ambiguousFreq + gapFreq;

		// A negative length makes the ArrayList constructor throw IllegalArgumentException, and
		// zero gives an empty sequence.
		ArrayList<BioResidue> randomSequence = new ArrayList<BioResidue>(length);
		for (int i = 0; i < length; i++) {
			// The first draw picks the band and a second draw picks the residue inside it, so a
			// gap position uses one random value while a residue position uses two.
			double p = randomizer.nextDouble();
			if (p < normUnambiguousFreq) {
				switch (randomizer.nextInt(4)) {
				case 0: {
					randomSequence.add(DNABase.A);
					break;
				}
				case 1: {
					randomSequence.add(DNABase.C);
					break;
				}
				case 2: {
					randomSequence.add(DNABase.G);
					break;
				}
				case 3: {
					randomSequence.add(DNABase.T);
					break;
				}
				// nextInt(4) returns only 0 to 3, so this default is not reached; the other
				// default branches likewise sit outside their nextInt ranges.
				default:
					break;
				}
			} else if (p < normAmbiguousFreq) {
				switch (randomizer.nextInt(11)) {
				case 0: {
					randomSequence.add(DNABase.R);
					break;
				}
				case 1: {
					randomSequence.add(DNABase.Y);
					break;
				}
				case 2: {
					randomSequence.add(DNABase.K);
					break;
				}
				case 3: {
					randomSequence.add(DNABase.M);
					break;
				}
				case 4: {
					randomSequence.add(DNABase.S);
					break;
				}
				case 5: {
					randomSequence.add(DNABase.W);
					break;
				}
				case 6: {
					randomSequence.add(DNABase.B);
					break;
				}
				case 7: {
					randomSequence.add(DNABase.V);
					break;
				}
				case 8: {
					randomSequence.add(DNABase.D);
					break;
				}
				case 9: {
					randomSequence.add(DNABase.H);
					break;
				}
				case 10: {
					randomSequence.add(DNABase.N);
					break;
				}
				default:
					break;
				}
			} else if (p < normGapFreq) {
				randomSequence.add(DNABase.__);
			}
		}
		// The name uses the number of residues actually collected, and this DNA sequence is
		// recorded with 5' to 3' direction.
		return new DNASequence("Random " + randomSequence.size(), NucleotideSequenceDirectionality.C5_C3,
				randomSequence);
	}

	/**
	 * Uses the same banding and draw order as the DNA generator, with RNABase constants and U in
	 * place of T among the plain bases.
	 */
	public RNASequence generateRandomRnaSequence(int length, double ambiguousFreq, double gapFreq) {
		double normUnambiguousFreq = 1 - ambiguousFreq - gapFreq;
		double normAmbiguousFreq = normUnambiguousFreq + ambiguousFreq;
		double normGapFreq = normUnambiguousFreq + ambiguousFreq + gapFreq;

		ArrayList<BioResidue> randomSequence = new ArrayList<BioResidue>(length);
		for (int i = 0; i < length; i++) {
			double p = randomizer.nextDouble();
			if (p < normUnambiguousFreq) {
				switch (randomizer.nextInt(4)) {
				case 0: {
					randomSequence.add(RNABase.A);
					break;
				}
				case 1: {
					randomSequence.add(RNABase.C);
					break;
				}
				case 2: {
					randomSequence.add(RNABase.G);
					break;
				}
				case 3: {
					randomSequence.add(RNABase.U);
					break;
				}
				default:
					break;
				}
			} else if (p < normAmbiguousFreq) {
				switch (randomizer.nextInt(11)) {
				case 0: {
					randomSequence.add(RNABase.R);
					break;
				}
				case 1: {
					randomSequence.add(RNABase.Y);
					break;
				}
				case 2: {
					randomSequence.add(RNABase.K);
					break;
				}
				case 3: {
					randomSequence.add(RNABase.M);
					break;
				}
				case 4: {
					randomSequence.add(RNABase.S);
					break;
				}
				case 5: {
					randomSequence.add(RNABase.W);
					break;
				}
				case 6: {
					randomSequence.add(RNABase.B);
					break;
				}
				case 7: {
					randomSequence.add(RNABase.V);
					break;
				}
				case 8: {
					randomSequence.add(RNABase.D);
					break;
				}
				case 9: {
					randomSequence.add(RNABase.H);
					break;
				}
				case 10: {
					randomSequence.add(RNABase.N);
					break;
				}
				default:
					break;
				}
			} else if (p < normGapFreq) {
				randomSequence.add(RNABase.__);
			}
		}
		return new RNASequence("Random " + randomSequence.size(), NucleotideSequenceDirectionality.C5_C3,
				randomSequence);
	}

	/**
	 * There are four bands here: the 22 standard residues including O and U, then the ambiguity
	 * codes B, Z and J, then gap, then stop. For example, ambiguousFreq 0.03, gapFreq 0.02 and
	 * stopFreq 0.05 give thresholds 0.90, 0.93, 0.95 and 1.0.
	 */
	public ProteinSequence generateRandomProteinSequence(int length, double ambiguousFreq, double gapFreq,
			double stopFreq) {
		double normUnambiguousFreq = 1 - ambiguousFreq - gapFreq - stopFreq;
		double normAmbiguousFreq = normUnambiguousFreq + ambiguousFreq;
		double normGapFreq = normUnambiguousFreq + ambiguousFreq + gapFreq;
		double normStopFreq = normUnambiguousFreq + ambiguousFreq + gapFreq + stopFreq;

		ArrayList<BioResidue> randomSequence = new ArrayList<BioResidue>(length);
		for (int i = 0; i < length; i++) {
			double p = randomizer.nextDouble();
			if (p < normUnambiguousFreq) {
				switch (randomizer.nextInt(22)) {
				case 0: {
					randomSequence.add(AminoAcid.A);
					break;
				}
				case 1: {
					randomSequence.add(AminoAcid.R);
					break;
				}
				case 2: {
					randomSequence.add(AminoAcid.N);
					break;
				}
				case 3: {
					randomSequence.add(AminoAcid.D);
					break;
				}
				case 4: {
					randomSequence.add(AminoAcid.C);
					break;
				}
				case 5: {
					randomSequence.add(AminoAcid.E);
					break;
				}
				case 6: {
					randomSequence.add(AminoAcid.Q);
					break;
				}
				case 7: {
					randomSequence.add(AminoAcid.G);
					break;
				}
				case 8: {
					randomSequence.add(AminoAcid.H);
					break;
				}
				case 9: {
					randomSequence.add(AminoAcid.I);
					break;
				}
				case 10: {
					randomSequence.add(AminoAcid.L);
					break;
				}
				case 11: {
					randomSequence.add(AminoAcid.K);
					break;
				}
				case 12: {
					randomSequence.add(AminoAcid.M);
					break;
				}
				case 13: {
					randomSequence.add(AminoAcid.F);
					break;
				}
				case 14: {
					randomSequence.add(AminoAcid.O);
					break;
				}
				case 15: {
					randomSequence.add(AminoAcid.P);
					break;
				}
				case 16: {
					randomSequence.add(AminoAcid.S);
					break;
				}
				case 17: {
					randomSequence.add(AminoAcid.T);
					break;
				}
				case 18: {
					randomSequence.add(AminoAcid.U);
					break;
				}
				case 19: {
					randomSequence.add(AminoAcid.V);
					break;
				}
				case 20: {
					randomSequence.add(AminoAcid.W);
					break;
				}
				case 21: {
					randomSequence.add(AminoAcid.Y);
					break;
				}
				default:
					break;
				}
			} else if (p < normAmbiguousFreq) {
				// Within the ambiguous band, each of the three codes is equally likely.
				switch (randomizer.nextInt(3)) {
				case 0: {
					randomSequence.add(AminoAcid.B);
					break;
				}
				case 1: {
					randomSequence.add(AminoAcid.Z);
					break;
				}
				case 2: {
					randomSequence.add(AminoAcid.J);
					break;
				}
				default:
					break;
				}
			} else if (p < normGapFreq) {
				randomSequence.add(AminoAcid.__);
			} else if (p < normStopFreq) {
				// The stop band adds the $ residue.
				randomSequence.add(AminoAcid.$);
			}
		}
		// Protein sequences are recorded with N to C direction.
		return new ProteinSequence("Random " + randomSequence.size(), PeptideSequenceDirectionality.N_C,
				randomSequence);
	}
}
