/*
 * Orders features by the value of one named attribute, cast to Comparable. A null value sorts
 * before any non-null value, and two nulls compare as equal. DESC flips the sign of the whole
 * result, so under DESC the nulls come last.
 */
package com.calvetro.annotations.table;

import com.calvetro.annotations.IAnnotatedFeature;

import java.util.Comparator;

import org.eclipse.nebula.widgets.nattable.sort.SortDirectionEnum;

public class IAnnotatedFeatureComparator implements Comparator<IAnnotatedFeature>{
	String attName;
	SortDirectionEnum sortDirection;
	public IAnnotatedFeatureComparator(String attName,SortDirectionEnum sortDirection){
		this.attName = attName;
		this.sortDirection = sortDirection;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compare(IAnnotatedFeature o1, IAnnotatedFeature o2) {
		Comparable comparea = null;
		Comparable compareb = null;
			comparea = (Comparable) o1.getAttribute(attName);
			compareb = (Comparable) o2.getAttribute(attName);
			
			// Starting at 1 covers the case of a non-null first value against a null second one.
			// For example, ("x", null) gives 1, or -1 under DESC.
			int compareResult = 1;
			if(comparea == null){
				if(compareb != null){
					compareResult = -1;
				} else {
					compareResult = 0;
				}
			} else if(compareb != null){
				compareResult = comparea.compareTo(compareb);
			}
			
		// sortDirection must not be null, since equals is called on it.
		if(sortDirection.equals(SortDirectionEnum.DESC)){
			compareResult *= -1;
		}
		
		return compareResult;
	}
	
}
