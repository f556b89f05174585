package com.calvetro.javabiotoolkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A peptide sequence of {@link AminoAcid} residues.
 */
public class ProteinSequence extends BioSequence {
	private static final long serialVersionUID = 1L;

	private PeptideSequenceDirectionality directionality;

	/**
	 * An N-C sequence with an empty description.
	 */
	public ProteinSequence(String residues) {
		this("", PeptideSequenceDirectionality.N_C, residues);
	}

	/**
	 * Characters that are not amino acid codes (see {@link AminoAcid#valueOf(char)}), such as line
	 * breaks, are skipped.
	 */
	public ProteinSequence(String description, PeptideSequenceDirectionality directionality, String residues) {
		super(description, parse(residues));
		this.directionality = directionality;
	}

	public ProteinSequence(String description, PeptideSequenceDirectionality directionality, List<BioResidue> residues) {
		// The list is copied, so later changes to the caller's list do not reach this sequence.
		super(description, new ArrayList<BioResidue>(residues));
		this.directionality = directionality;
	}

	private static List<BioResidue> parse(String residues) {
		// Sized for the case where every character is a residue; skipped characters only leave
		// spare capacity.
		List<BioResidue> aminoAcids = new ArrayList<BioResidue>(residues.length());
		for (int i = 0; i < residues.length(); i++) {
			AminoAcid aminoAcid = AminoAcid.valueOf(residues.charAt(i));
			if (aminoAcid != null)
				aminoAcids.add(aminoAcid);
		}
		return aminoAcids;
	}

	public PeptideSequenceDirectionality getDirectionality() {
		return directionality;
	}

	@Override
	protected void reverseDirectionality() {
		// Only the label flips here; the residues are not touched by this method.
		directionality = directionality.opposite();
	}

	/**
	 * Reverses the residues in place; an N-C sequence becomes C-N.
	 */
	@Override
	public ProteinSequence reverse(IProgressMonitor monitor) {
		return (ProteinSequence) super.reverse(monitor);
	}

	/**
	 * Every hit of the motif at or after from, one list per hit, in position order: as it is
	 * (direct) and reversed (reverse, stored right to left). One unit of work per residue and
	 * direction.
	 */
	public List<List<Annotation>> findMotifsList(int from, BioSequence motif, boolean matchAmbiguous, boolean direct,
			boolean reverse, IProgressMonitor monitor) {
		List<List<Annotation>> hits = new ArrayList<List<Annotation>>();
		String description = motifDescription(motif);
		// A copy, so reversing it below leaves the motif's own residues unchanged.
		List<BioResidue> pattern = new ArrayList<BioResidue>(motif.residues);
		if (direct)
			findAllHits(hits, from, pattern, matchAmbiguous, description, false, false, monitor);
		// Must come after the direct search, which needs the motif in its given order; it runs
		// even when reverse is false.
		Collections.reverse(pattern);
		if (reverse)
			findAllHits(hits, from, pattern, matchAmbiguous, description, false, true, monitor);
		// Each pass appends its hits separately, so sorting is what merges direct and reverse hits
		// into position order.
		sortHits(hits);
		return hits;
	}

	/**
	 * Clusters of motif hits that share no hit, as DNASequence.findDisjointClusters finds them. The
	 * lists are index-aligned, one entry per motif, giving its search options as in findMotifsList.
	 */
	public List<List<Annotation>> findDisjointClusters(int from, List<BioSequence> motifs, List<Boolean> matchAmbiguous,
			List<Boolean> direct, List<Boolean> reverse, int maxDistance, int minMotifs, IProgressMonitor monitor) {
		return disjointClusters(findAllMotifs(from, motifs, matchAmbiguous, direct, reverse, monitor), maxDistance,
				minMotifs);
	}

	/**
	 * Clusters of motif hits that may share hits, as DNASequence.findOverlappingClusters finds them.
	 */
	public List<List<Annotation>> findOverlappingClusters(int from, List<BioSequence> motifs, List<Boolean> matchAmbiguous,
			List<Boolean> direct, List<Boolean> reverse, int maxDistance, int minMotifs, IProgressMonitor monitor) {
		return overlappingClusters(findAllMotifs(from, motifs, matchAmbiguous, direct, reverse, monitor), maxDistance,
				minMotifs);
	}

	private List<Annotation> findAllMotifs(int from, List<BioSequence> motifs, List<Boolean> matchAmbiguous,
			List<Boolean> direct, List<Boolean> reverse, IProgressMonitor monitor) {
		List<Annotation> hits = new ArrayList<Annotation>();
		for (int i = 0; i < motifs.size(); i++) {
			// All four lists are read at index i, so each must be at least as long as motifs.
			for (List<Annotation> hit : findMotifsList(from, motifs.get(i), matchAmbiguous.get(i), direct.get(i),
					reverse.get(i), monitor))
				hits.addAll(hit);
		}
		// Hits of all motifs are flattened into one list and sorted by position, as the clustering
		// expects.
		Collections.sort(hits, POSITION_ORDER);
		return hits;
	}
}
