package com.calvetro.dbmanager;

import com.calvetro.utils.AlphanumComparator2;
import com.calvetro.utils.SequenceItem;

import java.util.Comparator;

/**
 * Orders sequence items by name in natural order (numbers inside names compare by value).
 */
public class SequenceItemNaturalOrderComparator implements Comparator<SequenceItem> {

	private final AlphanumComparator2 nameComparator = new AlphanumComparator2();

	@Override
	public int compare(SequenceItem o1, SequenceItem o2) {
		// Only names are compared, so items with equal names but different indexes compare as
		// equal.
		return nameComparator.compare(o1.getName(), o2.getName());
	}
}
