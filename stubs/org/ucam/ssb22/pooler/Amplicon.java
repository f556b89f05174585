package org.ucam.ssb22.pooler;

import java.util.List;

/**
 * Stand-in for PrimerPooler's {@code org.ucam.ssb22.pooler.Amplicon}: a plain record of one
 * amplicon, its pool, its forward and reverse primers and, when it was found on a genome, its
 * place there. Indexes and positions are -1 until set, meaning not found.
 */
public class Amplicon {
	/** Pool the amplicon's primers were put in. */
	public int poolIndex = -1;
	/** Amplicon name: the primer name without its direction suffix. */
	public String name;
	/** Index of the forward primer among all primers. */
	public int fwdIndex = -1;
	/** Index of the reverse primer among all primers. */
	public int revIndex = -1;
	/** Name of the genome sequence the amplicon lies on. */
	public String sequenceName;
	/** First base of the amplicon on that sequence. */
	public int start = -1;
	/** Last base of the amplicon on that sequence (inclusive). */
	public int end = -1;
	/** "+" or "-": the strand the forward primer binds. */
	public String strand;
	/** Other amplicons overlapping this one; null when there are none. */
	public List<Amplicon> overlaps;

	public String getName() {
		return name;
	}

	public String getSequenceName() {
		return sequenceName;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	/** Number of bases from start to end, or 0 when the amplicon was not found. */
	public int getLength() {
		if (start < 0 || end < start)
			return 0;
		return end - start + 1;
	}

	public String getStrand() {
		return strand;
	}

	public Iterable<Amplicon> getOverlaps() {
		return overlaps;
	}
}
