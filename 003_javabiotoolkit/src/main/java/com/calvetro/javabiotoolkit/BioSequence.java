package com.calvetro.javabiotoolkit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * A described sequence of residues held as enum values (DNABase, RNABase or AminoAcid). The
 * editing methods change the sequence in place and return it, so calls can be chained. Two
 * sequences are equal when they are of the same class and hold the same residues; the description
 * is not compared.
 */
public abstract class BioSequence implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Orders annotations by their left-most residue, then by their right end.
	 */
	protected static final Comparator<Annotation> POSITION_ORDER = new Comparator<Annotation>() {
		@Override
		public int compare(Annotation a1, Annotation a2) {
			// Ties on the start are broken by the end, so the shorter of two hits starting
			// together comes first.
			if (a1.normalizedStart() != a2.normalizedStart())
				return a1.normalizedStart() - a2.normalizedStart();
			return a1.normalizedEnd() - a2.normalizedEnd();
		}
	};

	protected List<BioResidue> residues;

	protected StringBuilder descriptionSB;

	/**
	 * True from a rename until the new header has been saved.
	 */
	private boolean renameEvent;

	protected BioSequence(String description, List<BioResidue> residues) {
		this.descriptionSB = new StringBuilder(description);
		// The list is kept as given, not copied; a caller that still holds it shares it with this
		// sequence.
		this.residues = residues;
	}

	/**
	 * Switches the stored reading direction after the residues have been reversed or complemented.
	 */
	protected abstract void reverseDirectionality();

	/**
	 * The residue on the other strand; residues without one (amino acids) are returned as they
	 * are.
	 */
	protected BioResidue complementOf(BioResidue residue) {
		return residue;
	}

	public int getLength() {
		return residues.size();
	}

	/**
	 * The whole header: the name, then a space and the description if there is one.
	 */
	public String getDescription() {
		return descriptionSB.toString();
	}

	public void setDescription(String description) {
		this.descriptionSB = new StringBuilder(description);
	}

	public void setDescription(StringBuilder description) {
		// The builder is kept as given, so later changes to it change this header.
		this.descriptionSB = description;
	}

	/**
	 * The first word of the header, or "" when the header is blank.
	 */
	public String getSeqName() {
		// Trimmed first, or a leading space would make split return "" as the first word.
		String description = descriptionSB.toString().trim();
		if (description.isEmpty())
			return "";
		return description.split("\\s+")[0];
	}

	/**
	 * A new builder with one character per residue, gaps as '-'.
	 */
	public StringBuilder getSequenceStringBuilder() {
		StringBuilder sequenceSB = new StringBuilder(residues.size());
		for (BioResidue residue : residues)
			sequenceSB.append(residue.toString());
		return sequenceSB;
	}

	/**
	 * The residues, exactly getLength() characters.
	 */
	@Override
	public String toString() {
		return getSequenceStringBuilder().toString();
	}

	public BioResidue get(int index) {
		return residues.get(index);
	}

	public BioSequence set(int index, BioResidue residue) {
		residues.set(index, residue);
		return this;
	}

	public BioSequence add(int index, BioResidue residue) {
		residues.add(index, residue);
		return this;
	}

	/**
	 * Inserts the residues of another sequence before index.
	 */
	public BioSequence add(int index, BioSequence sequence) {
		// Copied first, so inserting a sequence into itself inserts its residues as they were
		// before the call.
		residues.addAll(index, new ArrayList<BioResidue>(sequence.residues));
		return this;
	}

	public BioSequence remove(int index) {
		residues.remove(index);
		return this;
	}

	/**
	 * Removes the residues from index from (inclusive) to to (exclusive).
	 */
	public BioSequence removeRange(int from, int to) {
		residues.subList(from, to).clear();
		return this;
	}

	/**
	 * A new sequence of the same class and description holding residues from (inclusive) to to
	 * (exclusive).
	 */
	public BioSequence getSubsequence(int from, int to) {
		// subList is only a view of residues, so it is copied; otherwise edits to either sequence
		// would reach the other.
		return copyWith(new ArrayList<BioResidue>(residues.subList(from, to)));
	}

	/**
	 * Reverses the residues in place. One unit of work per residue.
	 */
	public BioSequence reverse(IProgressMonitor monitor) {
		// The monitor must not be null.
		Collections.reverse(residues);
		reverseDirectionality();
		monitor.worked(residues.size());
		return this;
	}

	/**
	 * Every unambiguous sequence the residues stand for, with the first residue varying slowest:
	 * "NNN" gives the 64 codons from AAA, AAC, AAG, AAT to TTT.
	 */
	public List<BioSequence> expandToUnambiguous() {
		// One empty prefix to start, so an empty sequence gives one empty copy. The count
		// multiplies per residue: "RN" gives 2 * 4 = 8 sequences and ten Ns give 4^10 = 1048576.
		List<List<BioResidue>> expansions = new ArrayList<List<BioResidue>>();
		expansions.add(new ArrayList<BioResidue>(residues.size()));
		for (BioResidue residue : residues) {
			BioResidue[] choices = residue.expandToUnambiguous();
			List<List<BioResidue>> longer = new ArrayList<List<BioResidue>>(expansions.size() * choices.length);
			for (List<BioResidue> prefix : expansions) {
				for (BioResidue choice : choices) {
					List<BioResidue> expansion = new ArrayList<BioResidue>(residues.size());
					expansion.addAll(prefix);
					expansion.add(choice);
					longer.add(expansion);
				}
			}
			expansions = longer;
		}
		List<BioSequence> sequences = new ArrayList<BioSequence>(expansions.size());
		for (List<BioResidue> expansion : expansions)
			sequences.add(copyWith(expansion));
		return sequences;
	}

	/**
	 * The first hit of the motif starting at or after from, as a one-annotation list, or null if
	 * there is none.
	 */
	public List<Annotation> findNextMotif(int from, BioSequence motif, boolean matchAmbiguous, IProgressMonitor monitor) {
		int motifLength = motif.getLength();
		if (motifLength == 0)
			return null;
		// A negative from is read as 0. The loop stops once the motif would run past the end.
		for (int position = Math.max(from, 0); position + motifLength <= residues.size(); position++) {
			if (matchesAt(position, motif.residues, matchAmbiguous)) {
				List<Annotation> hit = new ArrayList<Annotation>(1);
				hit.add(new Annotation(motifDescription(motif), position, position + motifLength, false, false));
				return hit;
			}
			monitor.worked(1);
			if (monitor.isCanceled())
				throw new OperationCanceledException();
		}
		return null;
	}

	/**
	 * The last hit of the motif whose last residue is at or before from, as a one-annotation list,
	 * or null if there is none.
	 */
	public List<Annotation> findPreviousMotif(int from, BioSequence motif, boolean matchAmbiguous, IProgressMonitor monitor) {
		int motifLength = motif.getLength();
		if (motifLength == 0)
			return null;
		// The last residue of the hit may be at from at most: from 10 with a motif of 3 starts at
		// 8. A start below 0 skips the loop and gives null.
		for (int position = Math.min(from - motifLength + 1, residues.size() - motifLength); position >= 0; position--) {
			if (matchesAt(position, motif.residues, matchAmbiguous)) {
				List<Annotation> hit = new ArrayList<Annotation>(1);
				hit.add(new Annotation(motifDescription(motif), position, position + motifLength, false, false));
				return hit;
			}
			monitor.worked(1);
			if (monitor.isCanceled())
				throw new OperationCanceledException();
		}
		return null;
	}

	/**
	 * The residues under the annotation as they are read: a complementary-strand annotation gives
	 * the reverse complement, and one stored right to left (x greater than y) the reversed residues.
	 */
	public String getAnnotationSubsequence(Annotation annotation) {
		// Clamped so an annotation reaching past either end reads only the residues that exist.
		int from = Math.max(annotation.normalizedStart(), 0);
		int to = Math.min(annotation.normalizedEnd(), residues.size());
		StringBuilder subsequenceSB = new StringBuilder(Math.max(to - from, 0));
		for (int i = from; i < to; i++) {
			BioResidue residue = residues.get(i);
			subsequenceSB.append(annotation.getComplement() ? complementOf(residue).toString() : residue.toString());
		}
		// A complement annotation is reversed once, whatever its stored direction: "ACG"
		// complemented gives "TGC", read back as "CGT".
		if (annotation.getComplement() || annotation.getRange().x > annotation.getRange().y)
			subsequenceSB.reverse();
		return subsequenceSB.toString();
	}

	/**
	 * The residues of each annotation, joined in list order.
	 */
	public String getAnnotationSubsequence(List<Annotation> annotations) {
		StringBuilder subsequenceSB = new StringBuilder();
		for (Annotation annotation : annotations)
			subsequenceSB.append(getAnnotationSubsequence(annotation));
		return subsequenceSB.toString();
	}

	/**
	 * Sets a new header, to be written on the next save.
	 */
	public void addRenameEvent(String fullDescription) {
		setDescription(fullDescription);
		renameEvent = true;
	}

	/**
	 * Called once the new header has been saved.
	 */
	public void removeRenameEvent() {
		renameEvent = false;
	}

	/**
	 * A deep copy: residues and description can be changed without touching this sequence.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies only the references, so the list and builder are replaced. Residue
		// values are still shared.
		BioSequence copy = (BioSequence) super.clone();
		copy.residues = new ArrayList<BioResidue>(residues);
		copy.descriptionSB = new StringBuilder(descriptionSB);
		return copy;
	}

	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null || object.getClass() != getClass())
			return false;
		// Subclass fields such as directionality are not compared either. GeneticCode's codon sets
		// rely on this: a codon built anew equals a stored codon with the same residues.
		return residues.equals(((BioSequence) object).residues);
	}

	@Override
	public int hashCode() {
		// The hash follows the residues, so a sequence must not be edited while it is held in a
		// hash set.
		return residues.hashCode();
	}

	/**
	 * A sequence of the same class, description and direction holding the given residues.
	 */
	protected BioSequence copyWith(List<BioResidue> newResidues) {
		try {
			// Object.clone keeps subclass fields such as directionality. The new list is used as
			// given, not copied.
			BioSequence copy = (BioSequence) super.clone();
			copy.residues = newResidues;
			copy.descriptionSB = new StringBuilder(descriptionSB);
			return copy;
		} catch (CloneNotSupportedException e) {
			// Every sequence class is Cloneable.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * True if the pattern lies at position. With matchAmbiguous, a pattern residue also matches
	 * every residue it covers (N matches A, R matches G); otherwise residues must be identical.
	 */
	protected boolean matchesAt(int position, List<BioResidue> pattern, boolean matchAmbiguous) {
		for (int k = 0; k < pattern.size(); k++) {
			BioResidue residue = residues.get(position + k);
			BioResidue patternResidue = pattern.get(k);
			// Residues are enum values, so identity is equality.
			if (residue == patternResidue)
				continue;
			// Only the pattern side is expanded: an N in the pattern matches an A in the sequence,
			// but an N in the sequence does not match an A in the pattern.
			if (!matchAmbiguous || !covers(patternResidue, residue))
				return false;
		}
		return true;
	}

	private static boolean covers(BioResidue ambiguous, BioResidue residue) {
		for (BioResidue covered : ambiguous.expandToAll())
			if (covered == residue)
				return true;
		return false;
	}

	/**
	 * Adds one single-annotation list per hit of the pattern at or after from. A reversed hit is
	 * stored right to left (x greater than y). One unit of work per position tried.
	 */
	protected void findAllHits(List<List<Annotation>> hits, int from, List<BioResidue> pattern, boolean matchAmbiguous,
			String description, boolean complement, boolean reversed, IProgressMonitor monitor) {
		int patternLength = pattern.size();
		if (patternLength == 0)
			return;
		for (int position = Math.max(from, 0); position + patternLength <= residues.size(); position++) {
			if (matchesAt(position, pattern, matchAmbiguous)) {
				List<Annotation> hit = new ArrayList<Annotation>(1);
				if (reversed)
					hit.add(new Annotation(description, position + patternLength - 1, position - 1, complement, false));
				else
					hit.add(new Annotation(description, position, position + patternLength, complement, false));
				hits.add(hit);
			}
			// Work is counted for every position tried, hits included.
			monitor.worked(1);
			if (monitor.isCanceled())
				throw new OperationCanceledException();
		}
	}

	/**
	 * The description hits of the motif are given: the motif's own, or its residues if it has
	 * none.
	 */
	protected static String motifDescription(BioSequence motif) {
		String description = motif.getDescription();
		return description.isEmpty() ? motif.toString() : description;
	}

	/**
	 * Sorts hit lists by the position of their first annotation.
	 */
	protected static void sortHits(List<List<Annotation>> hits) {
		Collections.sort(hits, new Comparator<List<Annotation>>() {
			@Override
			public int compare(List<Annotation> l1, List<Annotation> l2) {
				// Every hit list must hold at least one annotation.
				return POSITION_ORDER.compare(l1.get(0), l2.get(0));
			}
		});
	}

	/**
	 * Clusters of hits, given in position order, that share no hit: hits are chained while the gap
	 * between a hit and the end of the chain so far is at most maxDistance residues; each chain of
	 * at least minMotifs hits is one cluster.
	 */
	protected static List<List<Annotation>> disjointClusters(List<Annotation> hits, int maxDistance, int minMotifs) {
		List<List<Annotation>> clusters = new ArrayList<List<Annotation>>();
		List<Annotation> cluster = new ArrayList<Annotation>();
		// Only read once the chain has a first hit, which sets it.
		int clusterEnd = 0;
		for (Annotation hit : hits) {
			// Overlapping hits give a negative gap and are always chained. With maxDistance 5,
			// hits [0,4), [8,12) and [20,24) form one chain of two; the gap 20 - 12 = 8 then
			// closes it.
			if (!cluster.isEmpty() && hit.normalizedStart() - clusterEnd > maxDistance) {
				if (cluster.size() >= minMotifs)
					clusters.add(cluster);
				cluster = new ArrayList<Annotation>();
			}
			if (cluster.isEmpty())
				clusterEnd = hit.normalizedEnd();
			cluster.add(hit);
			// The max keeps the end of a longer earlier hit that a later one lies inside.
			clusterEnd = Math.max(clusterEnd, hit.normalizedEnd());
		}
		// The last chain has no following hit to close it, so it is flushed here.
		if (!cluster.isEmpty() && cluster.size() >= minMotifs)
			clusters.add(cluster);
		return clusters;
	}

	/**
	 * Clusters of hits, given in position order, that may share hits: each hit opens a cluster with
	 * every later hit that starts at most maxDistance residues after its end; a cluster of at least
	 * minMotifs hits is kept unless it lies inside the cluster kept before it.
	 */
	protected static List<List<Annotation>> overlappingClusters(List<Annotation> hits, int maxDistance, int minMotifs) {
		List<List<Annotation>> clusters = new ArrayList<List<Annotation>>();
		int lastKeptIndex = -1;
		for (int i = 0; i < hits.size(); i++) {
			// Distances are measured from this hit only, not from the end of the chain. Hits
			// [0,4), [6,10) and [12,16) with maxDistance 3 give {first, second} and {second,
			// third}.
			int anchorEnd = hits.get(i).normalizedEnd();
			int j = i + 1;
			// Hits are in start order, so once one is too far every later one is too.
			while (j < hits.size() && hits.get(j).normalizedStart() - anchorEnd <= maxDistance)
				j++;
			// A cluster ending at or before the last kept index starts later than that cluster, so
			// it lies inside it.
			if (j - i >= minMotifs && j - 1 > lastKeptIndex) {
				clusters.add(new ArrayList<Annotation>(hits.subList(i, j)));
				lastKeptIndex = j - 1;
			}
		}
		return clusters;
	}
}
