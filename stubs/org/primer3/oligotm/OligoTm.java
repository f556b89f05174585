/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): melting temperature
 * and secondary-structure stability of oligos (Primer3 oligotm and, simplified, thal). Oligo Tm is
 * computed by nearest neighbour with salt correction; products use the long-sequence formula. Dimers
 * and hairpins are scored as the Tm of their most stable ungapped complementary stretch.
 */
package org.primer3.oligotm;

public final class OligoTm {

	/** Gas constant, cal/(K mol). */
	static final double R = 1.9872;
	static final double T_KELVIN = 273.15;
	static final double T37 = 310.15;
	/** Oligos longer than this get the long-sequence formula, as in Primer3. */
	public static final int MAX_NN_TM_LENGTH = 36;

	/** Stacks as dinucleotide 5'XY3' of the top strand (A,C,G,T); kcal/mol and cal/(K mol). */
	static final double[][] SL_DH = new double[4][4], SL_DS = new double[4][4];
	static final double[][] BR_DH = new double[4][4], BR_DS = new double[4][4];

	static {
		// SantaLucia 1998 unified parameters
		stack(SL_DH, SL_DS, "AA", -7.9, -22.2);
		stack(SL_DH, SL_DS, "AT", -7.2, -20.4);
		stack(SL_DH, SL_DS, "TA", -7.2, -21.3);
		stack(SL_DH, SL_DS, "CA", -8.5, -22.7);
		stack(SL_DH, SL_DS, "GT", -8.4, -22.4);
		stack(SL_DH, SL_DS, "CT", -7.8, -21.0);
		stack(SL_DH, SL_DS, "GA", -8.2, -22.2);
		stack(SL_DH, SL_DS, "CG", -10.6, -27.2);
		stack(SL_DH, SL_DS, "GC", -9.8, -24.4);
		stack(SL_DH, SL_DS, "GG", -8.0, -19.9);
		// Breslauer et al. 1986
		stack(BR_DH, BR_DS, "AA", -9.1, -24.0);
		stack(BR_DH, BR_DS, "AT", -8.6, -23.9);
		stack(BR_DH, BR_DS, "TA", -6.0, -16.9);
		stack(BR_DH, BR_DS, "CA", -5.8, -12.9);
		stack(BR_DH, BR_DS, "GT", -6.5, -17.3);
		stack(BR_DH, BR_DS, "CT", -7.8, -20.8);
		stack(BR_DH, BR_DS, "GA", -5.6, -13.5);
		stack(BR_DH, BR_DS, "CG", -11.9, -27.8);
		stack(BR_DH, BR_DS, "GC", -11.1, -26.7);
		stack(BR_DH, BR_DS, "GG", -11.0, -26.6);
	}

	// A stack and the same stack read on the other strand (5'XY3' = 5'Y'X'3') get the same values.
	private static void stack(double[][] dh, double[][] ds, String xy, double h, double s) {
		int x = index(xy.charAt(0)), y = index(xy.charAt(1));
		dh[x][y] = h;
		ds[x][y] = s;
		dh[3 - y][3 - x] = h;
		ds[3 - y][3 - x] = s;
	}

	/** A=0, C=1, G=2, T=3 (so 3-i is the complement), anything else -1. */
	public static int index(char c) {
		switch (c) {
		case 'A': case 'a': return 0;
		case 'C': case 'c': return 1;
		case 'G': case 'g': return 2;
		case 'T': case 't': return 3;
		default: return -1;
		}
	}

	public static boolean isComplement(char a, char b) {
		int i = index(a), j = index(b);
		return i >= 0 && j >= 0 && i + j == 3;
	}

	/** Reaction conditions and formula choice for one kind of oligo. */
	public static class Conditions {
		public double monovalent = 50.0; // mM
		public double divalent = 1.5; // mM
		public double dntp = 0.6; // mM
		public double dnaConc = 50.0; // nM
		public MeltingTemperatureMethod tmMethod = MeltingTemperatureMethod.SantaLucia_1998;
		public SaltCorrectionMethod saltMethod = SaltCorrectionMethod.SantaLucia_1998;

		/** Monovalent-equivalent cation concentration in M; divalent cations not bound by dNTPs count 120*sqrt(free Mg) (von Ahsen 2001). */
		public double sodiumEquivalent() {
			double freeDiv = divalent - dntp;
			double mono = monovalent + (freeDiv > 0 ? 120.0 * Math.sqrt(freeDiv) : 0.0);
			return mono / 1000.0;
		}
	}

	/** Sum of stacks and end terms of s[from..from+len); returns {dH kcal/mol, dS cal/(K mol)}. */
	public static double[] duplexEnergy(char[] s, int from, int len, MeltingTemperatureMethod method, boolean ends) {
		double[][] dh = method == MeltingTemperatureMethod.Breslauer_1986 ? BR_DH : SL_DH;
		double[][] ds = method == MeltingTemperatureMethod.Breslauer_1986 ? BR_DS : SL_DS;
		double h = 0, e = 0;
		for (int i = from; i < from + len - 1; i++) {
			int x = index(s[i]), y = index(s[i + 1]);
			if (x < 0 || y < 0) {
				// an ambiguous base: the mean stack
				h += mean(dh);
				e += mean(ds);
			} else {
				h += dh[x][y];
				e += ds[x][y];
			}
		}
		if (ends) {
			if (method == MeltingTemperatureMethod.Breslauer_1986) {
				e += -10.8;
			} else {
				double[] t = terminal(s[from]);
				h += t[0];
				e += t[1];
				t = terminal(s[from + len - 1]);
				h += t[0];
				e += t[1];
			}
		}
		return new double[] { h, e };
	}

	// SantaLucia 1998 initiation with a terminal G.C or A.T pair.
	static double[] terminal(char c) {
		int i = index(c);
		if (i == 1 || i == 2)
			return new double[] { 0.1, -2.8 };
		if (i == 0 || i == 3)
			return new double[] { 2.3, 4.1 };
		return new double[] { 1.2, 0.65 };
	}

	private static double mean(double[][] t) {
		double sum = 0;
		for (double[] r : t)
			for (double v : r)
				sum += v;
		return sum / 16.0;
	}

	static int gcCount(char[] s, int from, int len) {
		int n = 0;
		for (int i = from; i < from + len; i++) {
			int x = index(s[i]);
			if (x == 1 || x == 2)
				n++;
		}
		return n;
	}

	/** True when the stretch equals its own reverse complement. */
	static boolean selfComplementary(char[] s, int from, int len) {
		for (int i = 0; i < len; i++) {
			if (!isComplement(s[from + i], s[from + len - 1 - i]))
				return false;
		}
		return true;
	}

	/**
	 * Tm (Celsius) of a two-state transition with the given enthalpy/entropy of a duplex of len
	 * pairs: the salt correction of the conditions and, for bimolecular duplexes, the strand
	 * concentration term (ctDivisor 4 for two strands, 1 for one self-complementary strand, 0 for
	 * a unimolecular hairpin).
	 */
	static double tm(double dH, double dS, int len, int gc, double ctDivisor, Conditions c) {
		double na = c.sodiumEquivalent();
		if (na <= 0)
			na = 1e-6;
		if (c.saltMethod == SaltCorrectionMethod.SantaLucia_1998)
			dS += 0.368 * (len - 1) * Math.log(na);
		double denom = dS;
		if (ctDivisor > 0)
			denom += R * Math.log(c.dnaConc * 1e-9 / ctDivisor);
		if (denom >= 0)
			return -T_KELVIN;
		double tk = dH * 1000.0 / denom;
		if (c.saltMethod == SaltCorrectionMethod.Schildkraut_Lifson_1965) {
			return tk - T_KELVIN + 16.6 * Math.log10(na);
		}
		if (c.saltMethod == SaltCorrectionMethod.Owczarzy_2004) {
			double fgc = len > 0 ? (double) gc / len : 0;
			double ln = Math.log(na);
			tk = 1.0 / (1.0 / tk + (4.29 * fgc - 3.95) * 1e-5 * ln + 9.40e-6 * ln * ln);
		}
		return tk - T_KELVIN;
	}

	/** Melting temperature of an oligo by nearest neighbour (Primer3 oligotm). */
	public static double oligotm(char[] s, int from, int len, Conditions c) {
		if (len < 2)
			return -T_KELVIN;
		double[] hs = duplexEnergy(s, from, len, c.tmMethod, true);
		double divisor = 4;
		if (selfComplementary(s, from, len)) {
			divisor = 1;
			if (c.tmMethod == MeltingTemperatureMethod.SantaLucia_1998)
				hs[1] += -1.4;
		}
		return tm(hs[0], hs[1], len, gcCount(s, from, len), divisor, c);
	}

	/** Tm of a long sequence: 81.5 + 16.6 log10([Na]/(1+0.7[Na])) + 0.41 %GC - 600/N (Primer3 long_seq_tm). */
	public static double long_seq_tm(char[] s, int from, int len, Conditions c) {
		double na = c.sodiumEquivalent();
		double gcPercent = 100.0 * gcCount(s, from, len) / len;
		return 81.5 + 16.6 * Math.log10(na / (1.0 + 0.7 * na)) + 0.41 * gcPercent - 600.0 / len;
	}

	/** Oligo Tm by nearest neighbour, or the long-sequence formula above MAX_NN_TM_LENGTH (Primer3 seqtm). */
	public static double seqtm(char[] s, int from, int len, Conditions c) {
		if (len > MAX_NN_TM_LENGTH)
			return long_seq_tm(s, from, len, c);
		return oligotm(s, from, len, c);
	}

	/** Stability of the 3' end: -dG37 (kcal/mol) of the duplex formed by the last 5 bases (Primer3 end_oligodg). */
	public static double end_stability(char[] s, Conditions c) {
		int len = Math.min(5, s.length);
		if (len < 2)
			return 0;
		double[] hs = duplexEnergy(s, s.length - len, len, MeltingTemperatureMethod.SantaLucia_1998, true);
		return -(hs[0] - T37 * hs[1] / 1000.0);
	}

	/**
	 * Tm of the most stable duplex between a and b (both 5'->3', antiparallel), taken over the
	 * ungapped complementary stretches of every alignment; 0 when nothing is stable. With endOnly,
	 * only stretches that pair the 3'-terminal base of a or of b count (Primer3 "end" complementarity).
	 */
	public static double dimerTm(char[] a, char[] b, Conditions c, boolean endOnly) {
		boolean same = java.util.Arrays.equals(a, b);
		double best = 0;
		// a[i] pairs with b[j] where i + j = k
		for (int k = 1; k <= a.length + b.length - 3; k++) {
			int i0 = Math.max(0, k - (b.length - 1));
			int i1 = Math.min(a.length - 1, k);
			int run = 0;
			for (int i = i0; i <= i1 + 1; i++) {
				boolean pair = i <= i1 && isComplement(a[i], b[k - i]);
				if (pair) {
					run++;
					continue;
				}
				if (run >= 2) {
					int start = i - run, end = i - 1;
					boolean atEnd = end == a.length - 1 || k - start == b.length - 1;
					if (!endOnly || atEnd) {
						double[] hs = duplexEnergy(a, start, run, MeltingTemperatureMethod.SantaLucia_1998, true);
						double t = tm(hs[0], hs[1], run, gcCount(a, start, run), same ? 1 : 4, c);
						if (t > best)
							best = t;
					}
				}
				run = 0;
			}
		}
		return best;
	}

	// Hairpin loop initiation dG37 (kcal/mol) for loops of 3..10 (SantaLucia and Hicks 2004).
	static final double[] LOOP_DG = { 0, 0, 0, 3.5, 3.5, 3.3, 4.0, 4.2, 4.3, 4.5, 4.6 };

	static double loopEntropy(int n) {
		double dg = n <= 10 ? LOOP_DG[n] : LOOP_DG[10] + 2.44 * R * T37 / 1000.0 * Math.log(n / 10.0);
		return -dg * 1000.0 / T37;
	}

	/** Tm of the most stable hairpin (stem of 2 or more pairs, loop of 3 or more); 0 when none is stable. */
	public static double hairpinTm(char[] a, Conditions c) {
		double best = 0;
		int n = a.length;
		// the stem closes with a[i] paired to a[j]; it grows outwards from the loop
		for (int i = 0; i < n; i++) {
			for (int j = i + 4; j < n; j++) {
				if (!isComplement(a[i], a[j]))
					continue;
				// only stems whose innermost pair is (i,j)
				if (j - i - 3 >= 3 && isComplement(a[i + 1], a[j - 1]))
					continue;
				int stem = 1;
				while (i - stem >= 0 && j + stem < n && isComplement(a[i - stem], a[j + stem]))
					stem++;
				if (stem < 2)
					continue;
				int from = i - stem + 1;
				double[] hs = duplexEnergy(a, from, stem, MeltingTemperatureMethod.SantaLucia_1998, false);
				double[] t = terminal(a[from]);
				double dS = hs[1] + t[1] + loopEntropy(j - i - 1);
				double tmv = tm(hs[0] + t[0], dS, stem, gcCount(a, from, stem), 0, c);
				if (tmv > best)
					best = tmv;
			}
		}
		return best;
	}
}
