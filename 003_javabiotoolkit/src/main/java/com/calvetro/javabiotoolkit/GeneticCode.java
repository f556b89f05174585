package com.calvetro.javabiotoolkit;

import com.calvetro.fileSequenceUtils.SequenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * A table from DNA codons to amino acids, with its start and stop codons.
 * <p>
 * Text format, written by {@link #toString()} and read back by io.GeneticCodeReader (the codon
 * editor saves codes with toString()). Lines end with '\n':
 * <ul>
 * <li>line 1: the description (may be empty);</li>
 * <li>then one line per codon in the table, in A, C, G, T order (AAA, AAC, ... TTT): the three
 * upper-case bases, a tab, the amino acid symbol ({@link AminoAcid#toString()}, '$' for stop) and,
 * for a start or stop codon, a tab and the word "start" or "stop".</li>
 * </ul>
 * For example "ATG\tM\tstart", "TAA\t$\tstop", "GCT\tA". A reader builds the code with
 * {@link #GeneticCode()}, {@link #setDescription(String)}, {@link #addCodon(DNASequence, AminoAcid)},
 * {@link #addStartCodon(DNASequence)} and {@link #addStopCodon(DNASequence)}.
 */
public class GeneticCode {
	private static final int CODON_LENGTH = 3;

	private static final String START_TAG = "start";

	private static final String STOP_TAG = "stop";

	/**
	 * Codon (three upper-case DNA letters) to amino acid.
	 */
	private Map<String, AminoAcid> codonToAminoAcidMap;

	private Set<BioSequence> startCodons;

	private Set<BioSequence> stopCodons;

	private String description;

	/**
	 * An empty code, filled with addCodon, addStartCodon and addStopCodon.
	 */
	public GeneticCode() {
		codonToAminoAcidMap = new HashMap<String, AminoAcid>(64);
		// Insertion order is kept so startAminoAcids and stopAminoAcids list their translations in
		// the order the codons were added.
		startCodons = new LinkedHashSet<BioSequence>();
		stopCodons = new LinkedHashSet<BioSequence>();
		description = "";
	}

	/**
	 * A new instance of the standard code (NCBI table 1), built from
	 * {@link SequenceUtils#translateDNACodonToAminoacid(String)}: ATG is the start codon, TAA, TAG
	 * and TGA the stop codons.
	 */
	public static GeneticCode standardGeneticCode() {
		GeneticCode code = new GeneticCode();
		code.setDescription("Standard");
		// Expanding NNN gives the 64 codons in AAA to TTT order, the same order toString writes.
		for (BioSequence codon : new DNASequence("NNN").expandToUnambiguous()) {
			String codonString = codon.toString();
			code.addCodon((DNASequence) codon,
					AminoAcid.valueOf(SequenceUtils.translateDNACodonToAminoacid(codonString).charAt(0)));
			// else if: a codon is never added as both start and stop.
			if (SequenceUtils.isStartCodon(codonString))
				code.addStartCodon((DNASequence) codon);
			else if (SequenceUtils.isEndCodon(codonString))
				code.addStopCodon((DNASequence) codon);
		}
		return code;
	}

	public void addCodon(DNASequence codon, AminoAcid aminoAcid) {
		codonToAminoAcidMap.put(codonKey(codon), aminoAcid);
	}

	public void addStartCodon(DNASequence codon) {
		// The caller's object is stored, so editing it afterwards breaks lookups in the set.
		startCodons.add(codon);
	}

	public void addStopCodon(DNASequence codon) {
		stopCodons.add(codon);
	}

	public Set<BioSequence> getStartCodons() {
		// The live set is returned; changes to it change this code.
		return startCodons;
	}

	public Set<BioSequence> getStopCodons() {
		return stopCodons;
	}

	/**
	 * The distinct translations of the start codons.
	 */
	public AminoAcid[] startAminoAcids() {
		return translations(startCodons);
	}

	/**
	 * The distinct translations of the stop codons.
	 */
	public AminoAcid[] stopAminoAcids() {
		return translations(stopCodons);
	}

	private AminoAcid[] translations(Set<BioSequence> codons) {
		Set<AminoAcid> aminoAcids = new LinkedHashSet<AminoAcid>();
		for (BioSequence codon : codons)
			aminoAcids.add(translateCodon(codon));
		return aminoAcids.toArray(new AminoAcid[aminoAcids.size()]);
	}

	public int getCodonLength() {
		return CODON_LENGTH;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * True if this code equals the standard one.
	 */
	public boolean isStandard() {
		// A full standard code is rebuilt on every call. The description is not compared, so a
		// renamed standard code still counts.
		return equals(standardGeneticCode());
	}

	/**
	 * Never null. A DNA or RNA codon in the table gives its amino acid; three gaps give a gap; an
	 * ambiguous codon gives the amino acid all its expansions share (GCN gives A), or X when they
	 * differ. Anything else (a wrong length, a partial gap, a codon missing from the table) gives X.
	 */
	public AminoAcid translateCodon(BioSequence codon) {
		String key = codonKey(codon);
		// A codon found in the table wins before any of the checks below.
		AminoAcid aminoAcid = codonToAminoAcidMap.get(key);
		if (aminoAcid != null)
			return aminoAcid;
		// The length is checked before the gap tests, so "--" and "----" give X.
		if (key.length() != CODON_LENGTH)
			return AminoAcid.X;
		if (key.equals("---"))
			return AminoAcid.__;
		if (key.indexOf('-') >= 0)
			return AminoAcid.X;
		AminoAcid shared = null;
		// All expansions must map to the same amino acid. GCN gives GCA, GCC, GCG and GCT, all A,
		// so the result is A.
		for (BioSequence unambiguousCodon : codon.expandToUnambiguous()) {
			AminoAcid translation = codonToAminoAcidMap.get(codonKey(unambiguousCodon));
			if (translation == null || (shared != null && translation != shared))
				return AminoAcid.X;
			shared = translation;
		}
		// shared stays null only when the codon expands to nothing.
		return shared == null ? AminoAcid.X : shared;
	}

	/**
	 * Translates the codons from from (inclusive) to to (exclusive) in steps of three; a last
	 * incomplete codon is left out. The protein keeps the DNA's description.
	 */
	public ProteinSequence translateSequence(DNASequence dna, int from, int to, IProgressMonitor monitor) {
		// Floored at 0 so that to < from gives an empty protein instead of a negative capacity.
		List<BioResidue> aminoAcids = new ArrayList<BioResidue>(Math.max((to - from) / CODON_LENGTH, 0));
		// One codon object is reused for every step; translateCodon only reads it.
		DNASequence codon = new DNASequence("---");
		// From 0 to 10 reads codons at 0, 3 and 6; base 9 is left out.
		for (int i = from; i + CODON_LENGTH <= to; i += CODON_LENGTH) {
			for (int k = 0; k < CODON_LENGTH; k++)
				codon.set(k, dna.get(i + k));
			aminoAcids.add(translateCodon(codon));
			monitor.worked(CODON_LENGTH);
			if (monitor.isCanceled())
				throw new OperationCanceledException();
		}
		return new ProteinSequence(dna.getDescription(), PeptideSequenceDirectionality.N_C, aminoAcids);
	}

	/**
	 * ORFs in the three forward frames, searched from from. One list per ORF holding one annotation
	 * "ORF" (a protein product) whose range runs from the first base of the start codon to the
	 * first base of the stop codon, so range.x % 3 is the frame and the stop codon follows the end.
	 * An ORF is kept when, stop codon left out, it is at least minLength bases long; a start codon
	 * inside an open ORF of the same frame opens no new one, and an ORF without a stop codon is not
	 * reported. The lists are in start order. One unit of work per base.
	 */
	public List<List<Annotation>> findORFs2(DNASequence dna, int from, int minLength, IProgressMonitor monitor) {
		return findORFsInFrames(dna, from, new boolean[] { true, true, true }, minLength, monitor);
	}

	/**
	 * ORFs of one frame (1, 2 or 3: the first codon starts at base frame - 1), as in findORFs2.
	 * With reverseComplement the frame is read on the reverse complement of the sequence (which is
	 * left unchanged) and the annotations are turned back onto it: they are marked complement and
	 * stored right to left (x greater than y), in the order of the forward strand.
	 */
	public List<List<Annotation>> findORFs(boolean reverseComplement, DNASequence dna, int frame, int minLength,
			IProgressMonitor monitor) {
		boolean[] frames = new boolean[CODON_LENGTH];
		// A frame outside 1 to 3 is out of the array's bounds.
		frames[frame - 1] = true;
		if (!reverseComplement)
			return findORFsInFrames(dna, 0, frames, minLength, monitor);
		int length = dna.getLength();
		// The copy is complemented and reversed; dna itself is untouched. The monitor also
		// receives that work.
		DNASequence reverseComplementDna = ((DNASequence) dna.getSubsequence(0, length)).complement(monitor).reverse(monitor);
		List<List<Annotation>> orfs = findORFsInFrames(reverseComplementDna, 0, frames, minLength, monitor);
		// ORFs found left to right on the reverse complement run right to left on dna, so the list
		// is flipped.
		Collections.reverse(orfs);
		for (List<Annotation> orf : orfs) {
			for (Annotation annotation : orf) {
				annotation.setComplement(true);
				// Each end is mirrored: with length 10, a range of (1, 7) becomes (8, 2).
				annotation.setRange(length - annotation.getRange().x - 1, length - annotation.getRange().y - 1);
			}
		}
		return orfs;
	}

	private List<List<Annotation>> findORFsInFrames(DNASequence dna, int from, boolean[] frames, int minLength,
			IProgressMonitor monitor) {
		Set<String> startKeys = codonKeys(startCodons);
		Set<String> stopKeys = codonKeys(stopCodons);
		List<List<Annotation>> orfs = new ArrayList<List<Annotation>>();
		// The open start codon's position per frame, or -1 when none is open.
		int[] openStarts = { -1, -1, -1 };
		char[] codonChars = new char[CODON_LENGTH];
		// The frame is i % 3 from base 0, not from from, so a from of 4 still uses the same
		// frames.
		for (int i = Math.max(from, 0); i + CODON_LENGTH <= dna.getLength(); i++) {
			int frame = i % CODON_LENGTH;
			if (frames[frame]) {
				for (int k = 0; k < CODON_LENGTH; k++)
					codonChars[k] = dna.get(i + k).getUpperCaseChar();
				String key = new String(codonChars);
				if (openStarts[frame] < 0) {
					if (startKeys.contains(key))
						openStarts[frame] = i;
				} else if (stopKeys.contains(key)) {
					// The length leaves the stop codon out: ATG at 0 and TAA at 9 give 9 bases and
					// a range of (0, 9).
					if (i - openStarts[frame] >= minLength) {
						List<Annotation> orf = new ArrayList<Annotation>(1);
						orf.add(new Annotation("ORF", openStarts[frame], i, false, true));
						orfs.add(orf);
					}
					// The frame closes even when the ORF was too short, so the next start codon in
					// it opens a new one.
					openStarts[frame] = -1;
				}
			}
			monitor.worked(1);
			if (monitor.isCanceled())
				throw new OperationCanceledException();
		}
		// ORFs are added as their stop codons appear, and frames interleave, so they are sorted by
		// start.
		BioSequence.sortHits(orfs);
		return orfs;
	}

	/**
	 * Hits of a protein motif in translated frames of dna, one list per hit in position order. Each
	 * hit is one annotation (a protein product) spanning the codons of the matched amino acids.
	 * With singleFrame only the given frame (0, 1 or 2: the first codon starts at that base) is
	 * searched, otherwise all three. With onComplement, dna is the complemented strand (complemented
	 * in place, not reversed): its frames are read right to left from its last base, and the hits
	 * are marked complement and stored right to left (x greater than y), so that (length - 1 - x) % 3
	 * is the frame.
	 */
	public List<List<Annotation>> findEncodedMotifsList(boolean onComplement, ProteinSequence motif, BioSequence dna,
			int frame, boolean matchAmbiguous, boolean singleFrame, IProgressMonitor monitor) {
		List<List<Annotation>> hits = new ArrayList<List<Annotation>>();
		String description = BioSequence.motifDescription(motif);
		int motifLength = motif.getLength();
		int length = dna.getLength();
		for (int f = 0; f < CODON_LENGTH; f++) {
			if (singleFrame && f != frame)
				continue;
			ProteinSequence translation = translateFrame(onComplement, dna, f, monitor);
			if (motifLength == 0)
				continue;
			for (int k = 0; k + motifLength <= translation.getLength(); k++) {
				if (!translation.matchesAt(k, motif.residues, matchAmbiguous))
					continue;
				// Amino acid k of frame f comes from base f + 3k. With f 1, k 2 and a motif of 3,
				// first is 7 and end is 16.
				int first = f + k * CODON_LENGTH;
				int end = f + (k + motifLength) * CODON_LENGTH;
				List<Annotation> hit = new ArrayList<Annotation>(1);
				if (onComplement)
					hit.add(new Annotation(description, length - 1 - first, length - 1 - end, true, true));
				else
					hit.add(new Annotation(description, first, end, false, true));
				hits.add(hit);
			}
		}
		BioSequence.sortHits(hits);
		return hits;
	}

	/**
	 * The encoded hit (see findEncodedMotifsList) with the lowest left end at or after position, or
	 * null if there is none. With singleFrame only the frame of position is searched.
	 */
	public List<Annotation> findNextEncodedMotif(boolean onComplement, ProteinSequence motif, BioSequence dna,
			int position, boolean matchAmbiguous, boolean singleFrame, IProgressMonitor monitor) {
		List<Annotation> next = null;
		for (List<Annotation> hit : findEncodedMotifsList(onComplement, motif, dna,
				onComplement ? (dna.getLength() - 1 - position) % CODON_LENGTH : position % CODON_LENGTH,
				matchAmbiguous, singleFrame, monitor)) {
			if (hit.get(0).normalizedStart() >= position
					&& (next == null || hit.get(0).normalizedStart() < next.get(0).normalizedStart()))
				next = hit;
		}
		return next;
	}

	/**
	 * The encoded hit (see findEncodedMotifsList) with the highest left end among those whose last
	 * base is at or before position, or null if there is none.
	 */
	public List<Annotation> findPreviousEncodedMotif(boolean onComplement, ProteinSequence motif, BioSequence dna,
			int position, boolean matchAmbiguous, boolean singleFrame, IProgressMonitor monitor) {
		List<Annotation> previous = null;
		for (List<Annotation> hit : findEncodedMotifsList(onComplement, motif, dna,
				onComplement ? (dna.getLength() - 1 - position) % CODON_LENGTH : position % CODON_LENGTH,
				matchAmbiguous, singleFrame, monitor)) {
			// normalizedEnd is exclusive, so minus one gives the last base.
			if (hit.get(0).normalizedEnd() - 1 <= position
					&& (previous == null || hit.get(0).normalizedStart() > previous.get(0).normalizedStart()))
				previous = hit;
		}
		return previous;
	}

	/**
	 * The translation of one frame; with onComplement the codons are read right to left.
	 */
	private ProteinSequence translateFrame(boolean onComplement, BioSequence dna, int frame, IProgressMonitor monitor) {
		int length = dna.getLength();
		List<BioResidue> aminoAcids = new ArrayList<BioResidue>(length / CODON_LENGTH + 1);
		DNASequence codon = new DNASequence("---");
		for (int i = frame; i + CODON_LENGTH <= length; i += CODON_LENGTH) {
			for (int k = 0; k < CODON_LENGTH; k++)
				codon.set(k, onComplement ? dna.get(length - 1 - i - k) : dna.get(i + k));
			aminoAcids.add(translateCodon(codon));
			monitor.worked(CODON_LENGTH);
			if (monitor.isCanceled())
				throw new OperationCanceledException();
		}
		return new ProteinSequence("", PeptideSequenceDirectionality.N_C, aminoAcids);
	}

	/**
	 * The same codon translations; start and stop codons are not compared.
	 */
	public boolean translateEquals(GeneticCode code) {
		// Two codes with the same table but different start or stop codons are translateEqual.
		return code != null && codonToAminoAcidMap.equals(code.codonToAminoAcidMap);
	}

	/**
	 * The same translations, start codons and stop codons; the description is not compared.
	 */
	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (!(object instanceof GeneticCode))
			return false;
		GeneticCode code = (GeneticCode) object;
		return translateEquals(code) && startCodons.equals(code.startCodons) && stopCodons.equals(code.stopCodons);
	}

	@Override
	public int hashCode() {
		// Uses only the table, which equal codes share, so it agrees with equals.
		return codonToAminoAcidMap.hashCode();
	}

	/**
	 * The code in the text format described at the top of this class.
	 */
	@Override
	public String toString() {
		StringBuilder codeSB = new StringBuilder(description).append('\n');
		for (BioSequence codon : new DNASequence("NNN").expandToUnambiguous()) {
			AminoAcid aminoAcid = codonToAminoAcidMap.get(codonKey(codon));
			// Codons missing from the table are not written, even when they are start or stop
			// codons.
			if (aminoAcid == null)
				continue;
			codeSB.append(codon.toString()).append('\t').append(aminoAcid.toString());
			// else if: a codon in both sets is written as start only.
			if (startCodons.contains(codon))
				codeSB.append('\t').append(START_TAG);
			else if (stopCodons.contains(codon))
				codeSB.append('\t').append(STOP_TAG);
			codeSB.append('\n');
		}
		return codeSB.toString();
	}

	private static Set<String> codonKeys(Set<BioSequence> codons) {
		Set<String> keys = new HashSet<String>();
		for (BioSequence codon : codons)
			keys.add(codonKey(codon));
		return keys;
	}

	/**
	 * The upper-case DNA letters of a codon; RNA's U is read as T.
	 */
	private static String codonKey(BioSequence codon) {
		// "aug" gives "ATG", so RNA and lower-case codons share the DNA keys.
		return codon.toString().toUpperCase().replace('U', 'T');
	}
}
