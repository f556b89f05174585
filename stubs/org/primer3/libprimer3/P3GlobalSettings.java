/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): the settings shared by
 * every sequence of a search (Primer3 p3_global_settings), with Primer3's version 2 defaults.
 * Template mispriming (maxTemplateMisprimingTH) is kept as a setting but not computed, as in
 * Primer3's default (PRIMER_THERMODYNAMIC_TEMPLATE_ALIGNMENT=0).
 */
package org.primer3.libprimer3;

import org.primer3.oligotm.MeltingTemperatureMethod;
import org.primer3.oligotm.SaltCorrectionMethod;

public class P3GlobalSettings {
	PrimersOligosArguments primersArgs = new PrimersOligosArguments();
	PrimersOligosArguments oligosArgs = new PrimersOligosArguments();

	String fileID;
	PCRType pcrType;
	MeltingTemperatureMethod meltingTemperatureMethod;
	SaltCorrectionMethod saltCorrectionMethod;
	boolean pickLeftPrimer, pickRightPrimer, pickInternalOligo;
	boolean liberalBase;
	boolean thermodynamicOligoAlignment;
	int firstBaseIndex;
	int productMinSize, productMaxSize, productOptSize;
	double productMinTM, productMaxTM, productOptTM;
	double maxDiffTm;
	/** Pair complementarity limits (PRIMER_PAIR_MAX_COMPL_ANY_TH / _END_TH). */
	double pairMaxComplAnyTH, pairMaxComplEndTH;

	public static P3GlobalSettings p3_create_global_settings() {
		P3GlobalSettings pa = new P3GlobalSettings();
		pa.pr_set_default_global_args_2();
		return pa;
	}

	/** Primer3 version 2 defaults (the "Default" profile). */
	public void pr_set_default_global_args_2() {
		primersArgs.setDefaults(false);
		oligosArgs.setDefaults(true);
		fileID = "Default";
		pcrType = PCRType.NORMAL_PCR;
		meltingTemperatureMethod = MeltingTemperatureMethod.SantaLucia_1998;
		saltCorrectionMethod = SaltCorrectionMethod.SantaLucia_1998;
		pickLeftPrimer = true;
		pickRightPrimer = true;
		pickInternalOligo = false;
		liberalBase = false;
		thermodynamicOligoAlignment = true;
		firstBaseIndex = 0;
		productMinSize = 100;
		productMaxSize = 300;
		productOptSize = 0;
		productMinTM = LibPrimer3.PR_DEFAULT_PRODUCT_MIN_TM;
		productMaxTM = LibPrimer3.PR_DEFAULT_PRODUCT_MAX_TM;
		productOptTM = LibPrimer3.PR_UNDEFINED_DBL_OPT;
		maxDiffTm = 5.0;
		pairMaxComplAnyTH = 47;
		pairMaxComplEndTH = 47;
	}

	public PrimersOligosArguments getPrimersArgs() { return primersArgs; }
	public PrimersOligosArguments getOligosArgs() { return oligosArgs; }

	public void setLiberalBase(boolean liberalBase) { this.liberalBase = liberalBase; }
	public boolean isPickLeftPrimer() { return pickLeftPrimer; }
	public boolean isPickRightPrimer() { return pickRightPrimer; }
	public boolean isPickInternalOligo() { return pickInternalOligo; }
	public void setPickInternalOligo(boolean v) { pickInternalOligo = v; }
	public int getFirstBaseIndex() { return firstBaseIndex; }
	public boolean isThermodynamicOligoAlignment() { return thermodynamicOligoAlignment; }
	public String getFileID() { return fileID; }
	public void setFileID(String v) { fileID = v; }
	public PCRType getPcrType() { return pcrType; }
	public void setPcrType(PCRType v) { pcrType = v; }
	public MeltingTemperatureMethod getMeltingTemperatureMethod() { return meltingTemperatureMethod; }
	public void setMeltingTemperatureMethod(MeltingTemperatureMethod v) { meltingTemperatureMethod = v; }
	public SaltCorrectionMethod getSaltCorrectionMethod() { return saltCorrectionMethod; }
	public void setSaltCorrectionMethod(SaltCorrectionMethod v) { saltCorrectionMethod = v; }
	public int getProductMinSize() { return productMinSize; }
	public void setProductMinSize(int v) { productMinSize = v; }
	public int getProductMaxSize() { return productMaxSize; }
	public void setProductMaxSize(int v) { productMaxSize = v; }
	public int getProductOptSize() { return productOptSize; }
	public void setProductOptSize(int v) { productOptSize = v; }
	public double getProductMinTM() { return productMinTM; }
	public void setProductMinTM(double v) { productMinTM = v; }
	public double getProductMaxTM() { return productMaxTM; }
	public void setProductMaxTM(double v) { productMaxTM = v; }
	public double getProductOptTM() { return productOptTM; }
	public void setProductOptTM(double v) { productOptTM = v; }
	public double getMaxDiffTm() { return maxDiffTm; }
	public void setMaxDiffTm(double v) { maxDiffTm = v; }
}
