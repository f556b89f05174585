/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): the weights of the
 * oligo penalty (Primer3 oligo_weights, PRIMER_WT_* and PRIMER_INTERNAL_WT_* tags).
 * seqQuality, endQuality, posPenalty and failureRate weigh inputs this stand-in never gets
 * (quality scores, position penalties), so they add nothing to the penalty.
 */
package org.primer3.libprimer3;

public class OligoWeights {
	double temperatureQT = 1, temperatureLT = 1;
	double gcContentQT = 0, gcContentLT = 0;
	double lengthQT = 1, lengthLT = 1;
	double complAnyTh = 0, complEndTh = 0, hairpinTh = 0;
	double templateMisprimingTh = 0;
	double numNs = 0, repeatSimilarity = 0;
	double seqQuality = 0, endQuality = 0, posPenalty = 1, endStability = 0;
	double failureRate = 0;
	/** Structures whose Tm is within this many degrees below the oligo Tm are penalised. */
	double temperatureCutoff = 5;

	/** Primer3 default weights. */
	void setDefaults() {
		temperatureQT = 1; temperatureLT = 1;
		gcContentQT = 0; gcContentLT = 0;
		lengthQT = 1; lengthLT = 1;
		complAnyTh = 0; complEndTh = 0; hairpinTh = 0;
		templateMisprimingTh = 0;
		numNs = 0; repeatSimilarity = 0;
		seqQuality = 0; endQuality = 0; posPenalty = 1; endStability = 0;
		failureRate = 0;
		temperatureCutoff = 5;
	}

	public double getTemperatureQT() { return temperatureQT; }
	public void setTemperatureQT(double v) { temperatureQT = v; }
	public double getTemperatureLT() { return temperatureLT; }
	public void setTemperatureLT(double v) { temperatureLT = v; }
	public double getGcContentQT() { return gcContentQT; }
	public void setGcContentQT(double v) { gcContentQT = v; }
	public double getGcContentLT() { return gcContentLT; }
	public void setGcContentLT(double v) { gcContentLT = v; }
	public double getLengthQT() { return lengthQT; }
	public void setLengthQT(double v) { lengthQT = v; }
	public double getLengthLT() { return lengthLT; }
	public void setLengthLT(double v) { lengthLT = v; }
	public double getComplAnyTh() { return complAnyTh; }
	public void setComplAnyTh(double v) { complAnyTh = v; }
	public double getComplEndTh() { return complEndTh; }
	public void setComplEndTh(double v) { complEndTh = v; }
	public double getHairpinTh() { return hairpinTh; }
	public void setHairpinTh(double v) { hairpinTh = v; }
	public double getTemplateMisprimingTh() { return templateMisprimingTh; }
	public void setTemplateMisprimingTh(double v) { templateMisprimingTh = v; }
	public double getNumNs() { return numNs; }
	public void setNumNs(double v) { numNs = v; }
	public double getRepeatSimilarity() { return repeatSimilarity; }
	public void setRepeatSimilarity(double v) { repeatSimilarity = v; }
	public double getSeqQuality() { return seqQuality; }
	public void setSeqQuality(double v) { seqQuality = v; }
	public double getEndQuality() { return endQuality; }
	public void setEndQuality(double v) { endQuality = v; }
	public double getPosPenalty() { return posPenalty; }
	public void setPosPenalty(double v) { posPenalty = v; }
	public double getEndStability() { return endStability; }
	public void setEndStability(double v) { endStability = v; }
	public double getFailureRate() { return failureRate; }
	public void setFailureRate(double v) { failureRate = v; }
	public double getTemperatureCutoff() { return temperatureCutoff; }
	public void setTemperatureCutoff(double v) { temperatureCutoff = v; }
}
