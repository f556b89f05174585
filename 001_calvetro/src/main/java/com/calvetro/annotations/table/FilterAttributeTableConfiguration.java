/*
 * Sets up the filter-row cell above column index 8 with a text cell editor and regular-expression
 * matching, plus the converter that goes with that mode. It also registers "&" as the filter text
 * delimiter, with no label, so that setting is not limited to that column.
 */
package com.calvetro.annotations.table;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.filterrow.FilterRowDataLayer;
import org.eclipse.nebula.widgets.nattable.filterrow.FilterRowRegularExpressionConverter;
import org.eclipse.nebula.widgets.nattable.filterrow.FilterRowTextCellEditor;
import org.eclipse.nebula.widgets.nattable.filterrow.TextMatchingMode;
import org.eclipse.nebula.widgets.nattable.filterrow.config.FilterRowConfigAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;

/**
 * enable filter for specific attribute
 * 
 *
 */
public class FilterAttributeTableConfiguration extends AbstractRegistryConfiguration {

	/**
	 * Each attribute is keyed by the filter-row label prefix plus a column index. Here the index
	 * is always 8, so only the filter cell of column 8 gets these settings.
	 */
	@Override
	public void configureRegistry(IConfigRegistry configRegistry) {
		// Refer to text content in filter
		configRegistry.registerConfigAttribute(
				EditConfigAttributes.CELL_EDITOR,
				new FilterRowTextCellEditor(),
				DisplayMode.NORMAL,
				FilterRowDataLayer.FILTER_ROW_COLUMN_LABEL_PREFIX + 8);
		
		// Match the filter text as a regular expression
		configRegistry.registerConfigAttribute(
				FilterRowConfigAttributes.TEXT_MATCHING_MODE,
				TextMatchingMode.REGULAR_EXPRESSION,
					DisplayMode.NORMAL,
					FilterRowDataLayer.FILTER_ROW_COLUMN_LABEL_PREFIX + 8);
		// This display converter is paired with the regular-expression mode registered for the
		// same cell.
		configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER,
						new FilterRowRegularExpressionConverter(),
						DisplayMode.NORMAL,
						FilterRowDataLayer.FILTER_ROW_COLUMN_LABEL_PREFIX + 8);
		// It is registered without display mode or label, so it acts as the default for every
		// filter cell.
		configRegistry.registerConfigAttribute(FilterRowConfigAttributes.TEXT_DELIMITER, "&");
	}

}
