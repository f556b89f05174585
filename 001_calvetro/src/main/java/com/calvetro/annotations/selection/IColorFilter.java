package com.calvetro.annotations.selection;

import com.calvetro.annotations.IAnnotatedFeature;

import org.eclipse.swt.graphics.Color;

/**
 *  {@link IColorFilter}'s application checking order might be important ...
 *  
 *
 */
public interface IColorFilter {

	// Selection for filter
	boolean applyFilter(IAnnotatedFeature feature);
	// Get name for filter ex : for visualization of selection
	String getFilterName(); 
	// Get Color attribute to set 
	Color getColor();
	
	
}
