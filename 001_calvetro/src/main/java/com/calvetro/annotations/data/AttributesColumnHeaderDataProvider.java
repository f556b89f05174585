/*
 * Serves NatTable column header cells from the ColumnInfo list that the accessor returns when the
 * provider is built. There is one header row and one column per entry, and each label falls back
 * to the entry's name when its label is null. Writing a Boolean sets that column's selected flag.
 */
package com.calvetro.annotations.data;

import com.calvetro.annotations.table.AnnotatedFeatureModelColumnAccessor;
import com.calvetro.annotations.view.ColumnInfo;

import java.util.List;

import org.eclipse.nebula.widgets.nattable.data.IDataProvider;

public class AttributesColumnHeaderDataProvider implements IDataProvider {

	List<ColumnInfo> atts;
	AnnotatedFeatureModelColumnAccessor columnPropertyAccessor;

	public AttributesColumnHeaderDataProvider(
			AnnotatedFeatureModelColumnAccessor columnPropertyAccessor) {

		this.columnPropertyAccessor = columnPropertyAccessor;
		atts = columnPropertyAccessor.getColumnInfo();
	}

	public String getColumnHeaderLabel(int columnIndex) {
		if (atts.get(columnIndex).getLabel() == null)
			return atts.get(columnIndex).getName();
		else
			return atts.get(columnIndex).getLabel();
	}

	@Override
	public int getColumnCount() {
		return atts.size();
	}

	@Override
	public int getRowCount() {
		return 1;
	}

	@Override
	public Object getDataValue(int columnIndex, int rowIndex) {
		// Out-of-range columns give null here, but getColumnHeaderLabel and getColumnInfo do not
		// check bounds.
		if (columnIndex < 0 || columnIndex >= atts.size())
			return null;

		return getColumnHeaderLabel(columnIndex);

	}

	@Override
	public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
		// The row index is ignored, and any non-Boolean value throws.
		if (newValue instanceof Boolean) {
			atts.get(columnIndex).setSelected((boolean) newValue);
		} else
			throw new UnsupportedOperationException();
	}

	public ColumnInfo getColumnInfo(int columnIndex) {
		return atts.get(columnIndex);
	}
}
