/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): the search steps
 * of libprimer3 for one sequence, i.e. checking the input, listing candidate primers and probes,
 * and choosing primer pairs best first.
 */
package org.primer3.libprimer3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.primer3.oligotm.OligoTm;
import org.primer3.p3_seq_lib.seq_lib;
import org.primer3.primer.PrimerPair;
import org.primer3.primer.PrimerRecord;

public class LibPrimer3 {

	/** Marks an unset optimum. */
	public static final double PR_UNDEFINED_DBL_OPT = -1000000.0;
	static final double PR_DEFAULT_PRODUCT_MIN_TM = -1000000.0;
	static final double PR_DEFAULT_PRODUCT_MAX_TM = 1000000.0;
	/** Longest oligo Primer3 accepts. */
	static final int PR_MAX_PRIMER_LENGTH = 36;

	/**
	 * Checks settings and input of rv and prepares the sequence: upper case, other IUPAC codes
	 * turned into N when liberal bases are allowed, and the included region cut out. Errors go to
	 * rv.glob_err / rv.per_sequence_err; false when there is any.
	 */
	public static boolean checkAndPrepareInput(P3RetVal rv) {
		P3GlobalSettings pa = rv.pa;
		SeqArgs sa = rv.sa;
		if (pa == null || sa == null) {
			P3RetVal.addError(rv.glob_err, "Missing settings or sequence arguments");
			return false;
		}
		checkArgs(rv.glob_err, "PRIMER", pa.primersArgs);
		if (pa.pickInternalOligo)
			checkArgs(rv.glob_err, "PRIMER_INTERNAL", pa.oligosArgs);
		if (pa.productMinSize <= 0 || pa.productMinSize > pa.productMaxSize)
			P3RetVal.addError(rv.glob_err, "Illegal product size range " + pa.productMinSize + "-" + pa.productMaxSize);
		if (pa.maxDiffTm < 0)
			P3RetVal.addError(rv.glob_err, "PRIMER_PAIR_MAX_DIFF_TM is negative");

		if (sa.sequence == null || sa.sequence.isEmpty()) {
			P3RetVal.addError(rv.per_sequence_err, "Missing SEQUENCE tag");
			return false;
		}
		char[] seq = sa.sequence.toUpperCase().toCharArray();
		for (int i = 0; i < seq.length; i++) {
			char c = seq[i];
			if (c == 'A' || c == 'C' || c == 'G' || c == 'T' || c == 'N')
				continue;
			if (pa.liberalBase && Character.isLetter(c)) {
				seq[i] = 'N';
			} else {
				P3RetVal.addError(rv.per_sequence_err, "Unrecognized base in input sequence");
				break;
			}
		}
		int inclS = sa.includedRegionStart;
		int inclL = sa.includedRegionLength < 0 ? seq.length - inclS : sa.includedRegionLength;
		if (inclS < 0 || inclL <= 0 || inclS + inclL > seq.length) {
			P3RetVal.addError(rv.per_sequence_err, "Illegal value for SEQUENCE_INCLUDED_REGION");
			return false;
		}
		for (int[] t : sa.targetRegions.getPairs()) {
			if (t[1] <= 0 || t[0] < inclS || t[0] + t[1] > inclS + inclL) {
				P3RetVal.addError(rv.per_sequence_err, "Target " + t[0] + "," + t[1] + " is out of the included region");
			}
		}
		sa.incl_s = inclS;
		sa.incl_l = inclL;
		sa.trimmed_seq = new char[inclL];
		System.arraycopy(seq, inclS, sa.trimmed_seq, 0, inclL);
		return rv.glob_err.length() == 0 && rv.per_sequence_err.length() == 0;
	}

	private static void checkArgs(StringBuilder err, String tag, PrimersOligosArguments a) {
		if (a.minSize < 1 || a.minSize > a.optSize || a.optSize > a.maxSize)
			P3RetVal.addError(err, tag + "_{MIN,OPT,MAX}_SIZE must satisfy 1 <= min <= opt <= max");
		if (a.maxSize > PR_MAX_PRIMER_LENGTH)
			P3RetVal.addError(err, tag + "_MAX_SIZE exceeds built-in maximum of " + PR_MAX_PRIMER_LENGTH);
		if (a.minTm > a.maxTm || a.optTm < a.minTm || a.optTm > a.maxTm)
			P3RetVal.addError(err, tag + "_{MIN,OPT,MAX}_TM must satisfy min <= opt <= max");
		if (a.minGC > a.maxGC)
			P3RetVal.addError(err, tag + "_MIN_GC is larger than " + tag + "_MAX_GC");
	}

	/**
	 * Lists the acceptable left primers (their 3' end before the first target) in rv.fwd and
	 * right primers (on the other strand, after the last target) in rv.rev, with explain counts.
	 * Returns 0, or 1 when the input was not prepared.
	 */
	public static int make_detection_primer_lists(P3RetVal rv, P3GlobalSettings pa, SeqArgs sa,
			DPAlArgHolder dpal_arg_to_use, THAlArgHolder thal_arg_to_use) {
		if (sa.trimmed_seq == null)
			return 1;
		PrimersOligosArguments args = pa.primersArgs;
		OligoTm.Conditions cond = args.conditions(pa);
		OligoTm.Conditions thal = thal_arg_to_use != null ? thal_arg_to_use.conditions : cond;
		int n = sa.incl_l;
		// targets relative to the included region
		int firstTarget = n, lastTargetEnd = 0;
		for (int[] t : sa.targetRegions.getPairs()) {
			firstTarget = Math.min(firstTarget, t[0] - sa.incl_s);
			lastTargetEnd = Math.max(lastTargetEnd, t[0] + t[1] - sa.incl_s);
		}
		if (pa.pickLeftPrimer) {
			for (int s = 0; s + args.minSize <= n; s++) {
				for (int len = args.minSize; len <= args.maxSize && s + len <= Math.min(n, firstTarget); len++) {
					PrimerRecord r = evaluate(OligoType.OT_LEFT, sa, s, len, args, cond, thal, rv.fwd, false);
					if (r != null)
						rv.fwd.oligo.add(r);
				}
			}
		}
		if (pa.pickRightPrimer) {
			for (int s = lastTargetEnd; s + args.minSize <= n; s++) {
				for (int len = args.minSize; len <= args.maxSize && s + len <= n; len++) {
					PrimerRecord r = evaluate(OligoType.OT_RIGHT, sa, s, len, args, cond, thal, rv.rev, false);
					if (r != null)
						rv.rev.oligo.add(r);
				}
			}
		}
		return 0;
	}

	/**
	 * Lists the acceptable internal oligos (probes) anywhere in the included region outside the
	 * excluded and probe-excluded regions, in rv.intl. Returns 0, or 1 when the input was not
	 * prepared.
	 */
	public static int make_internal_oligo_list(P3RetVal rv, P3GlobalSettings pa, SeqArgs sa,
			DPAlArgHolder dpal_arg_to_use, THAlArgHolder thal_oligo_arg_to_use) {
		if (sa.trimmed_seq == null)
			return 1;
		PrimersOligosArguments args = pa.oligosArgs;
		OligoTm.Conditions cond = args.conditions(pa);
		OligoTm.Conditions thal = thal_oligo_arg_to_use != null ? thal_oligo_arg_to_use.conditions : cond;
		int n = sa.incl_l;
		for (int s = 0; s + args.minSize <= n; s++) {
			for (int len = args.minSize; len <= args.maxSize && s + len <= n; len++) {
				PrimerRecord r = evaluate(OligoType.OT_INTL, sa, s, len, args, cond, thal, rv.intl, true);
				if (r != null)
					rv.intl.oligo.add(r);
			}
		}
		rv.intl.sort_primer_array();
		return 0;
	}

	/**
	 * Checks the oligo covering [s, s+len) of the included region against the limits of args and
	 * returns its record, or null after counting why it failed.
	 */
	static PrimerRecord evaluate(OligoType type, SeqArgs sa, int s, int len, PrimersOligosArguments args,
			OligoTm.Conditions cond, OligoTm.Conditions thal, OligoArray stats, boolean internal) {
		stats.considered++;
		int abs = s + sa.incl_s;
		if (sa.excludedRegions.overlaps(abs, len) || (internal && sa.excludedInternalRegions.overlaps(abs, len))) {
			stats.excluded++;
			return null;
		}
		char[] fwd = new char[len];
		System.arraycopy(sa.trimmed_seq, s, fwd, 0, len);
		int ns = 0, gc = 0, run = 1, maxRun = 1;
		for (int i = 0; i < len; i++) {
			char c = fwd[i];
			if (c == 'N')
				ns++;
			else if (c == 'G' || c == 'C')
				gc++;
			if (i > 0) {
				run = (c == fwd[i - 1] && c != 'N') ? run + 1 : 1;
				maxRun = Math.max(maxRun, run);
			}
		}
		if (ns > args.maxNumOfNsAccepted) {
			stats.ns++;
			return null;
		}
		double gcPercent = 100.0 * gc / len;
		if (gcPercent < args.minGC || gcPercent > args.maxGC) {
			stats.gc++;
			return null;
		}
		if (maxRun > args.maxPolyX) {
			stats.poly_x++;
			return null;
		}
		PrimerRecord r = new PrimerRecord(type, sa, type == OligoType.OT_RIGHT ? s + len - 1 : s, len, fwd);
		char[] oligo = r.getPrimerSeq();
		r.num_ns = ns;
		r.gc_content = gcPercent;
		r.temp = OligoTm.seqtm(oligo, 0, len, cond);
		if (r.temp < args.minTm) {
			stats.temp_min++;
			return null;
		}
		if (r.temp > args.maxTm) {
			stats.temp_max++;
			return null;
		}
		r.self_any = OligoTm.dimerTm(oligo, oligo, thal, false);
		if (r.self_any > args.maxSelfAnyTH) {
			stats.compl_any++;
			return null;
		}
		r.self_end = OligoTm.dimerTm(oligo, oligo, thal, true);
		if (r.self_end > args.maxSelfEndTH) {
			stats.compl_end++;
			return null;
		}
		r.hairpin_th = OligoTm.hairpinTm(oligo, thal);
		if (r.hairpin_th > args.maxHairPinTH) {
			stats.hairpin_th++;
			return null;
		}
		r.end_stability = OligoTm.end_stability(oligo, cond);
		r.quality = penalty(r, args);
		stats.ok++;
		return r;
	}

	/** Oligo penalty: weighted distances of Tm, size and GC from their optimum and structure, N and 3'-stability terms. */
	static double penalty(PrimerRecord r, PrimersOligosArguments a) {
		OligoWeights w = a.weights;
		double p = 0;
		if (r.temp > a.optTm)
			p += w.temperatureQT * (r.temp - a.optTm);
		else
			p += w.temperatureLT * (a.optTm - r.temp);
		if (r.length > a.optSize)
			p += w.lengthQT * (r.length - a.optSize);
		else
			p += w.lengthLT * (a.optSize - r.length);
		if (a.optGC != PR_UNDEFINED_DBL_OPT) {
			if (r.gc_content > a.optGC)
				p += w.gcContentQT * (r.gc_content - a.optGC);
			else
				p += w.gcContentLT * (a.optGC - r.gc_content);
		}
		double near = r.temp - w.temperatureCutoff;
		p += w.complAnyTh * Math.max(0, r.self_any - near);
		p += w.complEndTh * Math.max(0, r.self_end - near);
		p += w.hairpinTh * Math.max(0, r.hairpin_th - near);
		p += w.endStability * r.end_stability;
		p += w.numNs * r.num_ns;
		if (r.repeat_sim > 0)
			p += w.repeatSimilarity * r.repeat_sim;
		return p;
	}

	/**
	 * Appends to rv.best_pairs the num best pairs not returned before: primers flanking the
	 * targets, product size in range, primer Tm difference, product Tm and pair complementarity
	 * within limits, inside an OK region pair, with a probe between the primers when probes are
	 * picked. Finalists are checked against the mispriming (and mishybridisation) libraries.
	 * Returns the number of pairs added.
	 */
	public static int choose_pairs(P3RetVal rv, int num, DPAlArgHolder dpal_arg_to_use,
			THAlArgHolder thal_primers_arg_to_use) {
		P3GlobalSettings pa = rv.pa;
		SeqArgs sa = rv.sa;
		if (sa.trimmed_seq == null || rv.fwd.oligo.isEmpty() || rv.rev.oligo.isEmpty() || num <= 0)
			return 0;
		PrimersOligosArguments args = pa.primersArgs;
		OligoTm.Conditions cond = args.conditions(pa);
		OligoTm.Conditions thal = thal_primers_arg_to_use != null ? thal_primers_arg_to_use.conditions : cond;
		DPAlArgHolder dpal = dpal_arg_to_use != null ? dpal_arg_to_use : DPAlArgHolder.create_dpal_arg_holder();
		PairArray stats = rv.best_pairs;

		// left primers by 5' position, each best first
		List<List<PrimerRecord>> leftsAt = new ArrayList<List<PrimerRecord>>();
		for (int i = 0; i < sa.incl_l; i++)
			leftsAt.add(null);
		List<PrimerRecord> lefts = new ArrayList<PrimerRecord>(rv.fwd.oligo);
		lefts.sort(Comparator.comparingDouble((PrimerRecord r) -> r.quality));
		for (PrimerRecord l : lefts) {
			if (leftsAt.get(l.start) == null)
				leftsAt.set(l.start, new ArrayList<PrimerRecord>());
			leftsAt.get(l.start).add(l);
		}
		List<PrimerRecord> rights = new ArrayList<PrimerRecord>(rv.rev.oligo);
		rights.sort(Comparator.comparingDouble((PrimerRecord r) -> r.quality));
		double minLeft = lefts.get(0).quality;

		List<PrimerPair> best = new ArrayList<PrimerPair>();
		for (PrimerRecord r : rights) {
			if (best.size() == num && r.quality + minLeft >= worst(best))
				break;
			if (failsLibrary(r, args, dpal, rv.rev))
				continue;
			int from = Math.max(0, r.start - pa.productMaxSize + 1);
			int to = r.start - pa.productMinSize + 1;
			for (int ls = from; ls <= to; ls++) {
				List<PrimerRecord> at = leftsAt.get(ls);
				if (at == null)
					continue;
				for (PrimerRecord l : at) {
					if (l.start + l.length > r.forwardStart())
						continue;
					if (best.size() == num && l.quality + r.quality >= worst(best))
						break;
					if (rv.chosenPairs.contains(key(l, r)))
						continue;
					PrimerPair pair = evaluatePair(rv, l, r, cond, thal, dpal, stats);
					if (pair == null)
						continue;
					if (failsLibrary(l, args, dpal, rv.fwd)) {
						stats.repeat_sim++;
						continue;
					}
					// a library match may have raised the primer penalties
					pair.pair_quality = pairPenalty(pair);
					stats.ok++;
					if (best.size() < num || pair.pair_quality < worst(best)) {
						insert(best, pair);
						if (best.size() > num)
							best.remove(best.size() - 1);
					}
				}
			}
		}
		for (PrimerPair p : best) {
			rv.chosenPairs.add(key(p.left, p.right));
			rv.best_pairs.pairs.add(p);
		}
		return best.size();
	}

	private static String key(PrimerRecord l, PrimerRecord r) {
		return l.start + ":" + l.length + ":" + r.start + ":" + r.length;
	}

	private static double worst(List<PrimerPair> best) {
		return best.get(best.size() - 1).pair_quality;
	}

	private static void insert(List<PrimerPair> best, PrimerPair p) {
		int i = best.size();
		while (i > 0 && best.get(i - 1).pair_quality > p.pair_quality)
			i--;
		best.add(i, p);
	}

	/** The pair of l and r with its product and probe, or null after counting why it failed. */
	static PrimerPair evaluatePair(P3RetVal rv, PrimerRecord l, PrimerRecord r, OligoTm.Conditions cond,
			OligoTm.Conditions thal, DPAlArgHolder dpal, PairArray stats) {
		P3GlobalSettings pa = rv.pa;
		SeqArgs sa = rv.sa;
		stats.considered++;
		if (!sa.okRegions.accepts(l.start + sa.incl_s, l.length, r.forwardStart() + sa.incl_s, r.length)) {
			stats.not_in_any_ok_region++;
			return null;
		}
		PrimerPair pair = new PrimerPair(l, r);
		pair.diff_tm = Math.abs(l.temp - r.temp);
		if (pair.diff_tm > pa.maxDiffTm) {
			stats.temp_diff++;
			return null;
		}
		pair.product_size = r.start - l.start + 1;
		pair.product_tm = OligoTm.long_seq_tm(sa.trimmed_seq, l.start, pair.product_size, cond);
		if (pair.product_tm < pa.productMinTM) {
			stats.low_tm++;
			return null;
		}
		if (pair.product_tm > pa.productMaxTM) {
			stats.high_tm++;
			return null;
		}
		char[] ls = l.getPrimerSeq(), rs = r.getPrimerSeq();
		pair.compl_any = OligoTm.dimerTm(ls, rs, thal, false);
		if (pair.compl_any > pa.pairMaxComplAnyTH) {
			stats.compl_any++;
			return null;
		}
		pair.compl_end = OligoTm.dimerTm(ls, rs, thal, true);
		if (pair.compl_end > pa.pairMaxComplEndTH) {
			stats.compl_end++;
			return null;
		}
		if (pa.pickInternalOligo) {
			// rv.intl is sorted, so the first probe between the primers is the best one
			for (PrimerRecord o : rv.intl.oligo) {
				if (o.start >= l.start + l.length && o.start + o.length <= r.forwardStart()
						&& !failsLibrary(o, pa.oligosArgs, dpal, rv.intl)) {
					pair.intl = o;
					break;
				}
			}
			if (pair.intl == null) {
				stats.internal++;
				return null;
			}
		}
		pair.pair_quality = pairPenalty(pair);
		return pair;
	}

	/**
	 * Pair penalty with Primer3's default pair weights: the sum of the primer penalties (the
	 * weights of probe penalty, Tm difference and product size/Tm deviation default to 0).
	 */
	static double pairPenalty(PrimerPair p) {
		return p.left.quality + p.right.quality;
	}

	/**
	 * Checks an oligo once against the library of args: its best ungapped similarity to any
	 * library sequence. True when that is above the limit; the oligo then counts as a repeat
	 * failure instead of ok in stats.
	 */
	static boolean failsLibrary(PrimerRecord o, PrimersOligosArguments args, DPAlArgHolder dpal, OligoArray stats) {
		seq_lib lib = args.repeat_lib;
		if (o.repeat_failed)
			return true;
		if (lib == null)
			return false;
		if (o.repeat_sim < 0) {
			char[] oligo = o.getPrimerSeq();
			double bestScore = 0;
			for (char[] s : lib.seqs)
				bestScore = Math.max(bestScore, dpal.localScore(oligo, s));
			o.repeat_sim = bestScore;
			if (bestScore > args.maxRepeatScore(o.length)) {
				o.repeat_failed = true;
				stats.repeat_score++;
				stats.ok--;
				return true;
			}
			o.quality = penalty(o, args);
		}
		return false;
	}

}
