/*
 * Configures the filter row for the columns the accessor reports as End, Start and Score. Integer
 * or double display converters turn typed filter text into numbers, and each of those cells
 * matches its filter as a regular expression. Column indexes are looked up by name when
 * configureRegistry runs, so the accessor must already know these three names by then. The "&"
 * delimiter is registered without a label, so it is not tied to these columns.
 */
package com.calvetro.annotations.table;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultDoubleDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultIntegerDisplayConverter;
import org.eclipse.nebula.widgets.nattable.filterrow.FilterRowDataLayer;
import org.eclipse.nebula.widgets.nattable.filterrow.TextMatchingMode;
import org.eclipse.nebula.widgets.nattable.filterrow.config.FilterRowConfigAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;

public class FilterFeatureConfiguration extends AbstractRegistryConfiguration {

	/**
	 * Used only to turn column names into indexes for the filter-row labels.
	 */
	AnnotatedFeatureModelColumnAccessor columnPropertyAccessor;
	
	public FilterFeatureConfiguration(AnnotatedFeatureModelColumnAccessor columnPropertyAccessor) {
		this.columnPropertyAccessor = columnPropertyAccessor;
	}
	
	/**
	 * Sets the converters to the filter row cells for the Integer (End, Start)
	 * and Double (Score) column cells.
	 */
	@Override
	public void configureRegistry(IConfigRegistry configRegistry) {
		// The label is the prefix plus the index looked up by name. For example, if End sits at
		// index 3, the label is the prefix followed by 3.
		configRegistry.registerConfigAttribute(
				FilterRowConfigAttributes.FILTER_DISPLAY_CONVERTER,
				new DefaultIntegerDisplayConverter(), DisplayMode.NORMAL,
				FilterRowDataLayer.FILTER_ROW_COLUMN_LABEL_PREFIX
						+ columnPropertyAccessor.getColumnIndex("End"));
		configRegistry
				.registerConfigAttribute(
						FilterRowConfigAttributes.TEXT_MATCHING_MODE,
						TextMatchingMode.REGULAR_EXPRESSION,
						DisplayMode.NORMAL,
						FilterRowDataLayer.FILTER_ROW_COLUMN_LABEL_PREFIX
								+ columnPropertyAccessor.getColumnIndex("End"));
		
		// Start gets the same two settings as End: the integer converter and regular-expression
		// matching.
		configRegistry.registerConfigAttribute(
				FilterRowConfigAttributes.FILTER_DISPLAY_CONVERTER,
				new DefaultIntegerDisplayConverter(), DisplayMode.NORMAL,
				FilterRowDataLayer.FILTER_ROW_COLUMN_LABEL_PREFIX
						+ columnPropertyAccessor.getColumnIndex("Start"));
		configRegistry
				.registerConfigAttribute(
						FilterRowConfigAttributes.TEXT_MATCHING_MODE,
						TextMatchingMode.REGULAR_EXPRESSION,
						DisplayMode.NORMAL,
						FilterRowDataLayer.FILTER_ROW_COLUMN_LABEL_PREFIX
								+ columnPropertyAccessor.getColumnIndex("Start"));
		
		// Score uses the double converter, so decimal filter text is parsed as a number, not an
		// integer.
		configRegistry.registerConfigAttribute(
				FilterRowConfigAttributes.FILTER_DISPLAY_CONVERTER,
				new DefaultDoubleDisplayConverter(), DisplayMode.NORMAL,
				FilterRowDataLayer.FILTER_ROW_COLUMN_LABEL_PREFIX
						+ columnPropertyAccessor.getColumnIndex("Score"));
		configRegistry
				.registerConfigAttribute(
						FilterRowConfigAttributes.TEXT_MATCHING_MODE,
						TextMatchingMode.REGULAR_EXPRESSION,
						DisplayMode.NORMAL,
						FilterRowDataLayer.FILTER_ROW_COLUMN_LABEL_PREFIX
								+ columnPropertyAccessor.getColumnIndex("Score"));
		// Registered without display mode or label, so it serves as the default for every filter
		// cell, not just these three.
		configRegistry.registerConfigAttribute(FilterRowConfigAttributes.TEXT_DELIMITER, "&");
	}

}
