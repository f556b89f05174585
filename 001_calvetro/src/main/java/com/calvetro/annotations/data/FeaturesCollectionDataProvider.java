/*
 * Adapts a list of annotated features to a NatTable data provider: each row is one feature from
 * the list, and cell reads and writes go through the column accessor. It also keeps a set of
 * selected features that starts with every row and can be changed per row or all at once. Column
 * indexes below noneAttributesColumnCount are answered from that set instead, with column 0
 * telling whether the row is selected.
 */
package com.calvetro.annotations.data;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.table.AnnotatedFeatureModelColumnAccessor;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;

public class FeaturesCollectionDataProvider implements IDataProvider{

	private List<IAnnotatedFeature> collection;
	private AnnotatedFeatureModelColumnAccessor columnPropertyAccessor;
	/**
	 * Number of leading special columns; at its initial 0 every column goes straight to the
	 * accessor.
	 */
	int noneAttributesColumnCount  = 0;
	/**
	 * Synchronized set of features, compared by equals and hashCode, filled in the constructor
	 * with the whole list so every row starts selected.
	 */
	Set<IAnnotatedFeature> rowSelections = Collections.synchronizedSet(new HashSet<IAnnotatedFeature>());
	

	public FeaturesCollectionDataProvider(List<IAnnotatedFeature> collection, AnnotatedFeatureModelColumnAccessor columnPropertyAccessor) {
		this.collection =  collection;
		this.rowSelections.addAll(collection);
		this.columnPropertyAccessor = columnPropertyAccessor;
	}

	
	@Override
	public Object getDataValue(int columnIndex, int rowIndex) {
		IAnnotatedFeature rowObj = collection.get(rowIndex);
		if(columnIndex < noneAttributesColumnCount){
			// special columns
			switch (columnIndex) {
			case 0:
				return rowSelections.contains(rowObj);
			}
		}
		return columnPropertyAccessor.getDataValue(rowObj, columnIndex);
	}

	@Override
	public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
		IAnnotatedFeature rowObj = collection.get(rowIndex);
		if(columnIndex < noneAttributesColumnCount){
			// special columns
			switch (columnIndex) {
			case 0:
				// A true value adds the row's feature to the selection and false removes it; after
				// the break the value is still passed to the accessor below.
				Boolean isSelected = (Boolean)newValue ? rowSelections.add(rowObj) :  rowSelections.remove(rowObj);
				
				break;
			}
		}
		columnPropertyAccessor.setDataValue(rowObj, columnIndex, newValue);
	}


	@Override
	public int getColumnCount() {
		return columnPropertyAccessor.getColumnCount();
	}


	@Override
	public int getRowCount() {
		return collection.size();
	}


	public Object isSelected(int rowIndex) {
		if(rowIndex < 0)
			return false;
		IAnnotatedFeature rowObj = collection.get(rowIndex);
		return rowSelections.contains(rowObj);
	}


	public boolean isAllSelected() {
		// Compares counts only, so it holds whenever the set has as many entries as the list has
		// rows.
		if(rowSelections.size()==collection.size())
			return true;
				
		return false;
	}


	public void selectAll() {
		// Works as a toggle: if every row is selected the set is emptied, otherwise all rows are
		// added.
		if(!isAllSelected())
			rowSelections.addAll(collection);
		else
			rowSelections.clear();
		
	}


	public IConfigLabelAccumulator getConfigLabelAccumulator() {
		IConfigLabelAccumulator accumulator = new IConfigLabelAccumulator() {
			
			@Override
			public void accumulateConfigLabels(LabelStack configLabels,
					int columnPosition, int rowPosition) {
				// Each cell gets its column's property name as a config label, so styles can be
				// bound per column; the row position is not used.
				configLabels.addLabel(columnPropertyAccessor.getColumnProperty(columnPosition));
			}
		};
		return accumulator;
	}

}
