package com.calvetro.dbmanager;

import com.calvetro.utils.AlphanumComparator2;

import java.util.Comparator;

/**
 * Orders FASTQ records by name in natural order (numbers inside names compare by value).
 */
public class FastqFileRecordNaturalOrderComparator implements Comparator<FastqFileRecord> {

	private final AlphanumComparator2 nameComparator = new AlphanumComparator2();

	@Override
	public int compare(FastqFileRecord o1, FastqFileRecord o2) {
		// Only names are compared, so two records with the same name compare as equal even at
		// different offsets.
		return nameComparator.compare(o1.getName(), o2.getName());
	}
}
