/*
 * Maps NatTable column indexes to the model's attribute names, and reads or writes a feature's
 * attribute by that name. The constructor fixes the columns once, in the order getAttributesInfo
 * returns them, so later changes to the model's attributes do not change the column set.
 */
package com.calvetro.annotations.table;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.IAnnotationModel;
import com.calvetro.annotations.attributes.AttributeInfo;
import com.calvetro.annotations.view.ColumnInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;

public class AnnotatedFeatureModelColumnAccessor  implements IColumnPropertyAccessor<IAnnotatedFeature> {

	IAnnotationModel model;
	List<ColumnInfo> atts;
	HashMap<String, ColumnInfo> indexToAtts = new HashMap<String, ColumnInfo>();
	
	public AnnotatedFeatureModelColumnAccessor(IAnnotationModel model) {
		
		this.model = model; 
		atts = new ArrayList<ColumnInfo>();
		
		// Each column's index is the list size before it is added, so attributes a, b, c get
		// indexes 0, 1, 2.
		for (AttributeInfo info : model.getAttributesInfo()) {
			ColumnInfo cInfo = new ColumnInfo(info.getName(), info.getName(), atts.size());			
			atts.add(cInfo);
		}
		
		// If two attributes share a name, the later column replaces the earlier one in this map,
		// so getColumnIndex returns the last index.
		for (ColumnInfo columnInfo : atts) {
			indexToAtts.put(columnInfo.getName(), columnInfo);
		}
	}

	public Object getDataValue(IAnnotatedFeature rowObject, int columnIndex) {

		String attName = atts.get(columnIndex).getName();
		return rowObject.getAttribute(attName);
	}

	public void setDataValue(IAnnotatedFeature rowObject, int columnIndex, Object newValue) {
		System.out.println("Point");
		String attName = atts.get(columnIndex).getName();
		rowObject.setAttribute(attName,newValue);
	}

	public int getColumnCount() {
		
		return atts.size();
	}

	public String getColumnProperty(int columnIndex) {
		return atts.get(columnIndex).getName();
	}

	public int getColumnIndex(String propertyName) {
		
		// An unknown property name gets null from the map and throws a NullPointerException here.
		return indexToAtts.get(propertyName).getIndex();
	}

	public List<ColumnInfo> getColumnInfo() {

		return atts;
	}	
	
	public String[] getColumnNames() {
		String[] names = new String[atts.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = atts.get(i).getName();
		}
		
		return names;
	}
}
