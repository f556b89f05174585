/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): the limits and conditions for
 * one kind of oligo, primers or internal oligos (Primer3 args_for_one_oligo_or_primer).
 */
package org.primer3.libprimer3;

import org.primer3.oligotm.OligoTm;
import org.primer3.p3_seq_lib.seq_lib;

public class PrimersOligosArguments {
	/** Mispriming (primers) or mishybridisation (probes) library; null = none. */
	public seq_lib repeat_lib;
	public OligoWeights weights = new OligoWeights();

	int minSize, optSize, maxSize;
	double minTm, optTm, maxTm;
	double minGC, optGC, maxGC;
	int maxNumOfNsAccepted, maxPolyX;
	double maxSelfAnyTH, maxSelfEndTH, maxHairPinTH, maxTemplateMisprimingTH;
	double maxRepeatCompl;
	boolean maxRepeatComplIsPercent;
	double saltConcentration, divalentConcentration, dntpConcentration, dnaConcentration;

	/** Primer3 version 2 defaults for primers, or for internal oligos. */
	void setDefaults(boolean internal) {
		minSize = 18; optSize = 20; maxSize = 27;
		minTm = 57; optTm = 60; maxTm = 63;
		minGC = 20; optGC = 50; maxGC = 80;
		maxNumOfNsAccepted = 0;
		maxPolyX = 5;
		maxSelfAnyTH = 47; maxSelfEndTH = 47; maxHairPinTH = 47;
		maxTemplateMisprimingTH = 40;
		maxRepeatCompl = 12;
		maxRepeatComplIsPercent = false;
		saltConcentration = 50;
		divalentConcentration = internal ? 0.0 : 1.5;
		dntpConcentration = internal ? 0.0 : 0.6;
		dnaConcentration = 50;
		weights.setDefaults();
	}

	/** The Tm conditions of these oligos, with the formulas of pa (SantaLucia when pa is null). */
	OligoTm.Conditions conditions(P3GlobalSettings pa) {
		OligoTm.Conditions c = new OligoTm.Conditions();
		c.monovalent = saltConcentration;
		c.divalent = divalentConcentration;
		c.dntp = dntpConcentration;
		c.dnaConc = dnaConcentration;
		if (pa != null) {
			c.tmMethod = pa.getMeltingTemperatureMethod();
			c.saltMethod = pa.getSaltCorrectionMethod();
		}
		return c;
	}

	/** The highest library similarity allowed for an oligo of the given length. */
	double maxRepeatScore(int length) {
		return maxRepeatComplIsPercent ? maxRepeatCompl * length / 100.0 : maxRepeatCompl;
	}

	public int getMinSize() { return minSize; }
	public void setMinSize(int v) { minSize = v; }
	public int getOptSize() { return optSize; }
	public void setOptSize(int v) { optSize = v; }
	public int getMaxSize() { return maxSize; }
	public void setMaxSize(int v) { maxSize = v; }
	public double getMinTm() { return minTm; }
	public void setMinTm(double v) { minTm = v; }
	public double getOptTm() { return optTm; }
	public void setOptTm(double v) { optTm = v; }
	public double getMaxTm() { return maxTm; }
	public void setMaxTm(double v) { maxTm = v; }
	public double getMinGC() { return minGC; }
	public void setMinGC(double v) { minGC = v; }
	public double getOptGC() { return optGC; }
	public void setOptGC(double v) { optGC = v; }
	public double getMaxGC() { return maxGC; }
	public void setMaxGC(double v) { maxGC = v; }
	public int getMaxNumOfNsAccepted() { return maxNumOfNsAccepted; }
	public void setMaxNumOfNsAccepted(int v) { maxNumOfNsAccepted = v; }
	public int getMaxPolyX() { return maxPolyX; }
	public void setMaxPolyX(int v) { maxPolyX = v; }
	public double getMaxSelfAnyTH() { return maxSelfAnyTH; }
	public void setMaxSelfAnyTH(double v) { maxSelfAnyTH = v; }
	public double getMaxSelfEndTH() { return maxSelfEndTH; }
	public void setMaxSelfEndTH(double v) { maxSelfEndTH = v; }
	public double getMaxHairPinTH() { return maxHairPinTH; }
	public void setMaxHairPinTH(double v) { maxHairPinTH = v; }
	public double getMaxTemplateMisprimingTH() { return maxTemplateMisprimingTH; }
	public void setMaxTemplateMisprimingTH(double v) { maxTemplateMisprimingTH = v; }
	public double getMaxRepeatCompl() { return maxRepeatCompl; }
	public void setMaxRepeatCompl(double v) { maxRepeatCompl = v; }
	public boolean isMaxRepeatComplIsPercent() { return maxRepeatComplIsPercent; }
	public void setMaxRepeatComplIsPercent(boolean v) { maxRepeatComplIsPercent = v; }
	public double getSaltConcentration() { return saltConcentration; }
	public void setSaltConcentration(double v) { saltConcentration = v; }
	public double getDivalentConcentration() { return divalentConcentration; }
	public void setDivalentConcentration(double v) { divalentConcentration = v; }
	public double getDntpConcentration() { return dntpConcentration; }
	public void setDntpConcentration(double v) { dntpConcentration = v; }
	public double getDnaConcentration() { return dnaConcentration; }
	public void setDnaConcentration(double v) { dnaConcentration = v; }
}
