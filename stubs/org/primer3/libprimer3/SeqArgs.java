/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): the per-sequence input of a
 * search (Primer3 seq_args): the sequence, its included region, targets, excluded regions and
 * allowed primer regions. Region coordinates are 0-based positions in the whole sequence.
 */
package org.primer3.libprimer3;

public class SeqArgs {
	String sequenceName;
	String sequence;
	String multiplex;
	int includedRegionStart = 0;
	/** -1 = up to the end of the sequence. */
	int includedRegionLength = -1;
	IntervalArray targetRegions = new IntervalArray();
	IntervalArray excludedRegions = new IntervalArray();
	IntervalArray excludedInternalRegions = new IntervalArray();
	PairIntervalArray okRegions = new PairIntervalArray();

	/** Set by checkAndPrepareInput: the upper-case included region and its bounds. */
	char[] trimmed_seq;
	int incl_s, incl_l;

	public static SeqArgs create_seq_arg() {
		return new SeqArgs();
	}

	public String getSequenceName() { return sequenceName; }
	public void setSequenceName(String v) { sequenceName = v; }
	public void setSequence(String v) { sequence = v; }
	/** The multiplex group this sequence belongs to, null when alone. */
	public void setMultiplex(String v) { multiplex = v; }
	public int getIncludedRegionStart() { return includedRegionStart; }
	public void setIncludedRegionStart(int v) { includedRegionStart = v; }
	public int getIncludedRegionLength() { return includedRegionLength; }
	public void setIncludedRegionLength(int v) { includedRegionLength = v; }
	public IntervalArray getTargetRegions() { return targetRegions; }
	public IntervalArray getExcludedRegions() { return excludedRegions; }
	public IntervalArray getExcludedInternalRegions() { return excludedInternalRegions; }
	public PairIntervalArray getOkRegions() { return okRegions; }
}
