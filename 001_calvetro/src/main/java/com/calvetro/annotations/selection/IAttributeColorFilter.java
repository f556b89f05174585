package com.calvetro.annotations.selection;

/**
 * A color filter that also names the feature attribute it applies to.
 */
public interface IAttributeColorFilter extends IColorFilter{
	// Get name for filter ex : for annotation type
	String getFilterAttribute();
	

}
