/*
 * Builds a reproducible random ACGT template, wraps it as an input source, runs a singleplex
 * search to completion and checks the pairs it returns against the template and the global
 * settings. The helpers form one path: template gives the bases, source wraps them, input
 * validates the arguments and run returns a finished search. Each test then reads best_pairs.pairs
 * from getRetValue(). Tests share no state, since each one makes its own settings with
 * p3_create_global_settings.
 */
package com.calvetro.primers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Assert;
import org.junit.Test;
import org.primer3.libprimer3.P3GlobalSettings;
import org.primer3.libprimer3.PrimersOligosArguments;
import org.primer3.primer.PrimerPair;
import org.primer3.primer.PrimerRecord;

/**
 * Runs singleplex searches on a made-up random template and checks what the PrimersView reads
 * back: primer positions and sequences, limits, targets, excluded regions, more pairs, errors and
 * the mispriming library.
 */
public class SingleplexPrimerSearchTest {

	/**
	 * The Random is seeded, so a given seed and length give the same bases on every run, which
	 * keeps expected counts such as five pairs stable.
	 */
	static String template(long seed, int length) {
		Random random = new Random(seed);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < length; i++) {
			b.append("ACGT".charAt(random.nextInt(4)));
		}
		return b.toString();
	}

	static IInputSequenceSource source(final String name, final String seq) {
		return new IInputSequenceSource() {
			@Override
			public String getSequence() {
				return seq;
			}

			@Override
			public String getSequenceName() {
				return name;
			}

			@Override
			public String getSourceName() {
				return "test";
			}
		};
	}

	/**
	 * Validation is asserted here so that a bad setup fails before any search runs.
	 */
	static InputSeqArgs input(String name, String seq, P3GlobalSettings settings) {
		InputSeqArgs args = new InputSeqArgs();
		args.setSequanceName(name);
		args.setInputSource(source(name, seq));
		args.setGlobalSettings(settings);
		Assert.assertTrue(args.validate());
		return args;
	}

	/**
	 * Each base is mapped by its index in "ACGT" to the same index in "TGCA", so A→T, C→G, G→C and
	 * T→A; for example "AACG" becomes "CGTT". A character outside ACGT gives index -1 and charAt
	 * throws.
	 */
	static String reverseComplement(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = s.length() - 1; i >= 0; i--) {
			b.append("TGCA".charAt("ACGT".indexOf(s.charAt(i))));
		}
		return b.toString();
	}

	/**
	 * isFinished is required so that later reads of getRetValue see a completed search.
	 */
	static SingleplexPrimerSearch run(InputSeqArgs args) {
		SingleplexPrimerSearch search = new SingleplexPrimerSearch(args);
		search.getPrimers(new NullProgressMonitor());
		Assert.assertTrue(search.isFinished());
		return search;
	}

	/** Right primers are read 5'->3' as the reverse complement of the template below their start. */
	@Test
	public void pairsLieInTemplateAndMeetLimits() {
		String seq = template(1, 900);
		P3GlobalSettings pa = P3GlobalSettings.p3_create_global_settings();
		SingleplexPrimerSearch search = run(input("seq1", seq, pa));
		Assert.assertTrue(search.isValid());
		List<PrimerPair> pairs = search.getRetValue().best_pairs.pairs;
		Assert.assertEquals(5, pairs.size());
		PrimersOligosArguments a = pa.getPrimersArgs();
		double last = Double.NEGATIVE_INFINITY;
		for (PrimerPair p : pairs) {
			String left = new String(p.left.getOligoSeq());
			String right = new String(p.right.getOligoRevSeq());
			Assert.assertEquals(seq.substring(p.left.start, p.left.start + p.left.length), left);
			// right.start is the right primer's highest template index, so it covers
			// start-length+1 through start; for example start 600 and length 20 give
			// substring(581, 601).
			Assert.assertEquals(reverseComplement(seq.substring(p.right.start - p.right.length + 1, p.right.start + 1)), right);
			for (PrimerRecord r : new PrimerRecord[] { p.left, p.right }) {
				Assert.assertTrue(r.length >= a.getMinSize() && r.length <= a.getMaxSize());
				Assert.assertTrue(r.temp >= a.getMinTm() && r.temp <= a.getMaxTm());
				Assert.assertTrue(r.gc_content >= a.getMinGC() && r.gc_content <= a.getMaxGC());
			}
			// Both ends are counted, so left.start 100 and right.start 299 give a product of 200.
			int product = p.right.start - p.left.start + 1;
			Assert.assertTrue(product >= pa.getProductMinSize() && product <= pa.getProductMaxSize());
			Assert.assertTrue(Math.abs(p.left.temp - p.right.temp) <= pa.getMaxDiffTm());
			// pair_quality must not decrease along the list, so the list is checked to run from
			// smaller values to larger ones.
			Assert.assertTrue("best first", p.pair_quality >= last);
			last = p.pair_quality;
		}
		Assert.assertTrue(search.getRetValue().p3_get_rv_fwd().p3_get_oligo_array_explain_string().startsWith("considered "));
	}

	/** Products span the target; no primer touches an excluded region; positions follow the included region. */
	@Test
	public void targetsExcludedAndIncludedRegions() {
		String seq = template(2, 1200);
		P3GlobalSettings pa = P3GlobalSettings.p3_create_global_settings();
		InputSeqArgs args = input("seq2", seq, pa);
		// The included region spans template bases 200 to 999, the target spans 500 to 539 and the
		// excluded region spans 420 to 449.
		args.getSeqArgs().setIncludedRegionStart(200);
		args.getSeqArgs().setIncludedRegionLength(800);
		args.getSeqArgs().getTargetRegions().getPairs().add(new int[] { 500, 40 });
		args.getSeqArgs().getExcludedRegions().getPairs().add(new int[] { 420, 30 });
		SingleplexPrimerSearch search = run(args);
		List<PrimerPair> pairs = search.getRetValue().best_pairs.pairs;
		Assert.assertFalse(pairs.isEmpty());
		for (PrimerPair p : pairs) {
			// Returned positions are offsets within the included region, so 200 is added to map
			// them back onto the template.
			int leftStart = p.left.start + 200, rightEnd = p.right.start + 200;
			Assert.assertEquals(seq.substring(leftStart, leftStart + p.left.length), new String(p.left.getOligoSeq()));
			Assert.assertTrue(leftStart + p.left.length <= 500);
			// The right primer's lowest base must be at or after 540, the first base past the
			// target.
			Assert.assertTrue(rightEnd - p.right.length + 1 >= 540);
			Assert.assertTrue(leftStart >= 200 && rightEnd < 1000);
			// The left primer must end by 420 or start at 450 or later, so it stays clear of the
			// excluded bases.
			Assert.assertTrue(leftStart + p.left.length <= 420 || leftStart >= 450);
		}
	}

	/** Search More appends the next best pairs, none of them repeated. */
	@Test
	public void morePrimersAddNewPairs() {
		SingleplexPrimerSearch search = run(input("seq3", template(3, 900), P3GlobalSettings.p3_create_global_settings()));
		List<PrimerPair> pairs = search.getRetValue().best_pairs.pairs;
		// This is the worst pair of the first batch, because the list is ordered by pair_quality.
		double worstFirst = pairs.get(pairs.size() - 1).pair_quality;
		// The test reads the same list object afterwards, so the new pairs are expected to be
		// appended to it.
		search.getMorePrimers(new NullProgressMonitor());
		Assert.assertEquals(10, pairs.size());
		Set<String> seen = new HashSet<String>();
		for (PrimerPair p : pairs) {
			// The key joins the start and length of both primers, and Set.add returns false on a
			// repeat.
			Assert.assertTrue(seen.add(p.left.start + ":" + p.left.length + ":" + p.right.start + ":" + p.right.length));
		}
		for (PrimerPair p : pairs.subList(5, 10)) {
			Assert.assertTrue(p.pair_quality >= worstFirst);
		}
	}

	/** An included region past the sequence end makes the search invalid with a message, yet with a result. */
	@Test
	public void badInputGivesError() {
		InputSeqArgs args = input("seq4", template(4, 300), P3GlobalSettings.p3_create_global_settings());
		// Bases 250 to 349 run past the end of a 300-base template.
		args.getSeqArgs().setIncludedRegionStart(250);
		args.getSeqArgs().setIncludedRegionLength(100);
		SingleplexPrimerSearch search = run(args);
		Assert.assertFalse(search.isValid());
		Assert.assertTrue(search.getErrorsMsg().contains("INCLUDED_REGION"));
		Assert.assertNotNull(search.getRetValue());
		Assert.assertTrue(search.getRetValue().best_pairs.pairs.isEmpty());
	}

	/** A primer found in the non-target library is not used again. */
	@Test
	public void misprimingLibraryRejectsPrimer() {
		String seq = template(5, 900);
		SingleplexPrimerSearch first = run(input("seq5", seq, P3GlobalSettings.p3_create_global_settings()));
		final String bestLeft = new String(first.getRetValue().best_pairs.pairs.get(0).left.getOligoSeq());

		InputSeqArgs args = input("seq5", seq, P3GlobalSettings.p3_create_global_settings());
		final List<IInputSequenceSource> lib = new ArrayList<IInputSequenceSource>();
		// The library entry holds the first run's best left primer between poly-T and poly-A
		// flanks.
		lib.add(source("repeat", "TTTTTTTTTT" + bestLeft + "AAAAAAAAAA"));
		// Only getSources and getSequencesSource supply data; getData returns null and the setters
		// ignore their input.
		args.setPrimersNonTargetLibSource(new SeqLibSource() {
			@Override
			public Object getData(String key) {
				return null;
			}

			@Override
			public void setData(String key, Object data) {
			}

			@Override
			public List<Object> getSources() {
				return new ArrayList<Object>(lib);
			}

			@Override
			public void addSource(Object source) {
			}

			@Override
			public List<IInputSequenceSource> getSequencesSource() {
				return lib;
			}
		});
		// This run differs from the first only by the non-target library.
		SingleplexPrimerSearch second = run(args);
		Assert.assertFalse(second.getRetValue().best_pairs.pairs.isEmpty());
		for (PrimerPair p : second.getRetValue().best_pairs.pairs) {
			Assert.assertNotEquals(bestLeft, new String(p.left.getOligoSeq()));
		}
		Assert.assertTrue(second.getRetValue().p3_get_rv_fwd().p3_get_oligo_array_explain_string().contains("high repeat similarity"));
	}

	/** With probes picked, each pair gets a probe between its primers within the probe limits. */
	@Test
	public void probesLieBetweenPrimers() {
		String seq = template(6, 900);
		P3GlobalSettings pa = P3GlobalSettings.p3_create_global_settings();
		pa.setPickInternalOligo(true);
		SingleplexPrimerSearch search = run(input("seq6", seq, pa));
		List<PrimerPair> pairs = search.getRetValue().best_pairs.pairs;
		Assert.assertFalse(pairs.isEmpty());
		for (PrimerPair p : pairs) {
			Assert.assertNotNull(p.intl);
			Assert.assertEquals(seq.substring(p.intl.start, p.intl.start + p.intl.length), new String(p.intl.getOligoSeq()));
			// The probe must lie wholly between the left primer's last base and the right primer's
			// first template base.
			Assert.assertTrue(p.intl.start >= p.left.start + p.left.length);
			Assert.assertTrue(p.intl.start + p.intl.length <= p.right.start - p.right.length + 1);
			// Probe Tm is checked against getOligosArgs limits rather than the primer limits.
			Assert.assertTrue(p.intl.temp >= pa.getOligosArgs().getMinTm() && p.intl.temp <= pa.getOligosArgs().getMaxTm());
		}
	}
}
