package com.calvetro.javabiotoolkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A DNA sequence of {@link DNABase} residues.
 */
public class DNASequence extends BioSequence {
	private static final long serialVersionUID = 1L;

	private NucleotideSequenceDirectionality directionality;

	/**
	 * A 5'-3' sequence with an empty description.
	 */
	public DNASequence(String residues) {
		this("", NucleotideSequenceDirectionality.C5_C3, residues);
	}

	/**
	 * Characters that are not DNA codes (see {@link DNABase#valueOf(char)}), such as line breaks,
	 * are skipped.
	 */
	public DNASequence(String description, NucleotideSequenceDirectionality directionality, String residues) {
		super(description, parse(residues));
		// Set after super, because the parse in the constructor call needs no direction.
		this.directionality = directionality;
	}

	public DNASequence(String description, NucleotideSequenceDirectionality directionality, List<BioResidue> residues) {
		// Copied so that the caller's list is not shared.
		super(description, new ArrayList<BioResidue>(residues));
		this.directionality = directionality;
	}

	private static List<BioResidue> parse(String residues) {
		List<BioResidue> bases = new ArrayList<BioResidue>(residues.length());
		for (int i = 0; i < residues.length(); i++) {
			DNABase base = DNABase.valueOf(residues.charAt(i));
			if (base != null)
				bases.add(base);
		}
		return bases;
	}

	public NucleotideSequenceDirectionality getDirectionality() {
		return directionality;
	}

	@Override
	protected void reverseDirectionality() {
		directionality = directionality.opposite();
	}

	@Override
	protected BioResidue complementOf(BioResidue residue) {
		// Only DNABase residues can be complemented here; any other residue fails the cast.
		return ((DNABase) residue).getComplementary();
	}

	/**
	 * Replaces every base by its complement in place (ambiguity codes included: R and Y swap, S
	 * and W stay). complement(m).reverse(m) gives the reverse complement. One unit of work per base.
	 */
	public DNASequence complement(IProgressMonitor monitor) {
		for (int i = 0; i < residues.size(); i++)
			residues.set(i, complementOf(residues.get(i)));
		// complement(m).reverse(m) switches the direction twice, so the reverse complement keeps
		// the original direction.
		reverseDirectionality();
		monitor.worked(residues.size());
		return this;
	}

	@Override
	public DNASequence reverse(IProgressMonitor monitor) {
		return (DNASequence) super.reverse(monitor);
	}

	/**
	 * Every hit of the motif at or after from, one list per hit, in position order. The motif is
	 * searched as it is (direct), reversed (directReverse, stored right to left), complemented
	 * (complement, on the complementary strand) and reverse-complemented (complementReverse, on the
	 * complementary strand and stored right to left). One unit of work per base and orientation.
	 */
	public List<List<Annotation>> findMotifsList(int from, BioSequence motif, boolean matchAmbiguous, boolean direct,
			boolean directReverse, boolean complement, boolean complementReverse, IProgressMonitor monitor) {
		List<List<Annotation>> hits = new ArrayList<List<Annotation>>();
		String description = motifDescription(motif);
		// Copied so that reversing the pattern leaves the motif unchanged.
		List<BioResidue> pattern = new ArrayList<BioResidue>(motif.residues);
		// Built before the reversal below, so after it this list is the reverse complement.
		List<BioResidue> complementPattern = new ArrayList<BioResidue>(pattern.size());
		for (BioResidue residue : pattern)
			complementPattern.add(complementOf(residue));
		if (direct)
			findAllHits(hits, from, pattern, matchAmbiguous, description, false, false, monitor);
		if (complement)
			findAllHits(hits, from, complementPattern, matchAmbiguous, description, true, false, monitor);
		// Must come after the direct and complement searches, which need the forward order.
		Collections.reverse(pattern);
		Collections.reverse(complementPattern);
		if (directReverse)
			findAllHits(hits, from, pattern, matchAmbiguous, description, false, true, monitor);
		if (complementReverse)
			findAllHits(hits, from, complementPattern, matchAmbiguous, description, true, true, monitor);
		// The passes append hits orientation by orientation, so they are out of position order
		// until sorted.
		sortHits(hits);
		return hits;
	}

	/**
	 * Clusters of motif hits that share no hit. The lists are index-aligned, one entry per motif,
	 * giving its search options as in findMotifsList. Hits in position order are chained while the
	 * gap between a hit and the end of the chain so far is at most maxDistance bases; each chain of
	 * at least minMotifs hits is one cluster (see disjointClusters).
	 */
	public List<List<Annotation>> findDisjointClusters(int from, List<BioSequence> motifs, List<Boolean> matchAmbiguous,
			List<Boolean> direct, List<Boolean> directReverse, List<Boolean> complement, List<Boolean> complementReverse,
			int maxDistance, int minMotifs, IProgressMonitor monitor) {
		return disjointClusters(findAllMotifs(from, motifs, matchAmbiguous, direct, directReverse, complement,
				complementReverse, monitor), maxDistance, minMotifs);
	}

	/**
	 * Clusters of motif hits that may share hits. Each hit opens a cluster with every later hit
	 * that starts at most maxDistance bases after its end; a cluster of at least minMotifs hits is
	 * kept unless it lies inside the cluster kept before it (see overlappingClusters).
	 */
	public List<List<Annotation>> findOverlappingClusters(int from, List<BioSequence> motifs, List<Boolean> matchAmbiguous,
			List<Boolean> direct, List<Boolean> directReverse, List<Boolean> complement, List<Boolean> complementReverse,
			int maxDistance, int minMotifs, IProgressMonitor monitor) {
		return overlappingClusters(findAllMotifs(from, motifs, matchAmbiguous, direct, directReverse, complement,
				complementReverse, monitor), maxDistance, minMotifs);
	}

	private List<Annotation> findAllMotifs(int from, List<BioSequence> motifs, List<Boolean> matchAmbiguous,
			List<Boolean> direct, List<Boolean> directReverse, List<Boolean> complement, List<Boolean> complementReverse,
			IProgressMonitor monitor) {
		List<Annotation> hits = new ArrayList<Annotation>();
		for (int i = 0; i < motifs.size(); i++) {
			// Every option list must be at least as long as motifs, with no null entries. A motif
			// found in two orientations, such as one equal to its reverse complement, gives two
			// hits at the same place.
			for (List<Annotation> hit : findMotifsList(from, motifs.get(i), matchAmbiguous.get(i), direct.get(i),
					directReverse.get(i), complement.get(i), complementReverse.get(i), monitor))
				hits.addAll(hit);
		}
		// The hits are flattened and sorted because both cluster methods expect them in position
		// order.
		Collections.sort(hits, POSITION_ORDER);
		return hits;
	}
}
