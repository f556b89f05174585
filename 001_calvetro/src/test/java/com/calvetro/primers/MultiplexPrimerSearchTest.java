/*
 * Runs MultiplexPrimerSearch on two templates, geneA and geneB, with settings from the
 * Conventional multiplex profile, first through getPrimers and then through getMorePrimers. Each
 * MultiplexSet maps a sequence name to one PrimerPair. The test checks each pair's left primer
 * against its template and the spread of melting temperatures within a set. It also checks that
 * the second call adds a set whose pairs differ in position from the first.
 */
package com.calvetro.primers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Assert;
import org.junit.Test;
import org.primer3.libprimer3.P3GlobalSettings;
import org.primer3.primer.PrimerPair;
import org.primer3.search.multiplex.MultiplexSet;

import com.calvetro.primers.dialogs.PCRProfiles;

/**
 * Runs a multiplex search over two made-up targets with the "Conventional" multiplex profile, as
 * the multiplex dialog sets it up.
 */
public class MultiplexPrimerSearchTest {

	@Test
	public void setsHoldOnePairPerTarget() {
		P3GlobalSettings pa = P3GlobalSettings.p3_create_global_settings();
		Assert.assertTrue(PCRProfiles.loadSettings(PCRProfiles.P3_M_CONVENTIONAL_PCR_PROFILE, pa, true));
		// Liberal base mode is switched on after the profile is loaded, so it holds whatever the
		// profile set.
		pa.setLiberalBase(true);
		List<InputSeqArgs> inputs = new ArrayList<InputSeqArgs>();
		String[] seqs = { SingleplexPrimerSearchTest.template(11, 800), SingleplexPrimerSearchTest.template(12, 800) };
		inputs.add(SingleplexPrimerSearchTest.input("geneA", seqs[0], pa));
		inputs.add(SingleplexPrimerSearchTest.input("geneB", seqs[1], pa));
		MultiplexPrimerSearch search = new MultiplexPrimerSearch(new MultiplexPrimerSearch.MultiplexPrimerSearchArgs(), inputs);
		search.getPrimers(new NullProgressMonitor());
		Assert.assertTrue(search.isValid());
		Assert.assertEquals(1, search.getResultSets().size());

		search.getMorePrimers(new NullProgressMonitor());
		// getMorePrimers adds a second set to the first, for two in all.
		Assert.assertEquals(2, search.getResultSets().size());
		List<String> used = new ArrayList<String>();
		for (MultiplexSet set : search.getResultSets()) {
			Assert.assertEquals(2, set.getPairs().size());
			// lo and hi start at the extremes, so the first temperature replaces both.
			double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
			for (int i = 0; i < 2; i++) {
				String id = i == 0 ? "geneA" : "geneB";
				PrimerPair p = set.getPairs().get(id);
				Assert.assertNotNull(p);
				// The left primer's oligo must equal the template bases from its start for its
				// length.
				Assert.assertEquals(seqs[i].substring(p.left.start, p.left.start + p.left.length), new String(p.left.getOligoSeq()));
				Assert.assertEquals(id, p.left.sa.getSequenceName());
				lo = Math.min(lo, Math.min(p.left.temp, p.right.temp));
				hi = Math.max(hi, Math.max(p.left.temp, p.right.temp));
			}
			// All four primers of a set, two per pair, lie within the largest Tm difference the
			// settings allow.
			Assert.assertTrue(hi - lo <= pa.getMaxDiffTm());
			for (Map.Entry<String, PrimerPair> e : set.getPairs().entrySet()) {
				// The key joins the name, left start and right start; finding it again in a later
				// set would mean the same pair came back.
				String key = e.getKey() + e.getValue().left.start + ":" + e.getValue().right.start;
				Assert.assertFalse("a later set is a different set", used.contains(key));
				used.add(key);
			}
		}
	}
}
