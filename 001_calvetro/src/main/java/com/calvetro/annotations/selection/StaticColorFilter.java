/*
 * Keeps a fixed set of features and one colour, so applyFilter matches exactly the features added,
 * not rows found by comparing attribute values. Callers fill the set with addFeature or
 * addFeatures and empty it with clearFilter.
 */
package com.calvetro.annotations.selection;

import com.calvetro.annotations.IAnnotatedFeature;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Color;

/**
 * color filter for fixed set of property
 *
 */
public class StaticColorFilter implements IColorFilter{

	
	String filterApplyNameCol;
	String filterValue;
	String filterName;
	Color filterColor;
	
	Set<IAnnotatedFeature> features = new HashSet<IAnnotatedFeature>();
	
	/**
	 * Avoid filtering for entire column and for same entered value instead color
	 * only for specific records.
	 *
	 */
	boolean byColumn = false;
	
	public StaticColorFilter(String filterApplyNameCol, String filterValue, Color filterColor) {
		
		// The name joins column and value with an underscore and appends the colour's RGB text. A
		// null colour throws a NullPointerException here, before any field is set.
		filterName = filterApplyNameCol + "_" + filterValue + filterColor.getRGB().toString();

		this.filterColor = filterColor;
		this.filterApplyNameCol = filterApplyNameCol;
		this.filterValue = filterValue;
		
		
	}
	
	public void setFilterByColumn(boolean onColumn) {
		byColumn = onColumn;
	}
	
	public boolean getFilterByColumn() {
		return byColumn;
	}

	public void addFeature(IAnnotatedFeature feature) {
		features.add(feature);
	}
	
	public void getCount() {
		features.size();
	}
	
	public void clearFilter() {
		features.clear();
	}
	
	public boolean applyFilter(IAnnotatedFeature feature) {
		// Matching uses the features' equals and hashCode, and adding the same feature twice keeps
		// only one entry.
		return features.contains(feature);
	}

	public String getFilterName(){
		return filterName;
	}
	
	public String getColumnName() {
		return filterApplyNameCol ;
	}
	

	public Color getColor(){
		return filterColor;
	} 
	
	public void addFeatures(HashSet<IAnnotatedFeature> newSet) {
		this.features.addAll(newSet);
	}
}
