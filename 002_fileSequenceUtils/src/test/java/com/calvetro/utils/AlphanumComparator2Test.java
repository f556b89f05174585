package com.calvetro.utils;

import java.util.Arrays;
import java.util.TreeMap;

import org.junit.Assert;
import org.junit.Test;

/**
 * The comparator sets the order of the sorted FASTA output and keys its map of names.
 */
public class AlphanumComparator2Test {

	@Test
	public void numbersInNamesSortByValue() {
		// A TreeMap treats keys that compare as 0 as one key, so "a01" and "a1" would collapse if
		// the comparator returned 0.
		TreeMap<String, String> map = new TreeMap<String, String>(new AlphanumComparator2());
		for (String name : new String[] { "seq10", "seq2", "contig_100", "seq1", "contig_20", "a01", "a1" }) {
			map.put(name, name);
		}
		// a01 and a1 have the same value but both stay
		Assert.assertEquals(Arrays.asList("a01", "a1", "contig_20", "contig_100", "seq1", "seq2", "seq10"),
				Arrays.asList(map.keySet().toArray()));
	}

	@Test
	public void longNumbersDoNotOverflow() {
		AlphanumComparator2 comparator = new AlphanumComparator2();
		// Both numbers exceed the range of a long and are told apart by their digit count.
		Assert.assertTrue(comparator.compare("r99999999999999999999", "r100000000000000000000") < 0);
		Assert.assertTrue(comparator.compare("x", "x1") < 0);
	}
}
