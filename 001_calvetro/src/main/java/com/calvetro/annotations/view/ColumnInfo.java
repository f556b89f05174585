/*
 * Holds one table column's name, display label and position index, plus a selection flag that
 * starts true; setSelected unboxes its argument, so passing null throws a NullPointerException.
 */
package com.calvetro.annotations.view;

public class ColumnInfo {
	private int index;
	private String name;
	private String label;
	private boolean isSelected = true;

	public ColumnInfo(String name, String label, int index) {
		this.name = name;
		this.label = label;
		this.index = index;
	}

	private int valuesMaxsCharsSize = 20;
	private int valuesMinsCharsSize = 20;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public Boolean isSelected() {
		return isSelected;
	}

	public void setSelected(Boolean newValue) {
		isSelected = newValue.booleanValue();
	}

	public String getName() {
		return name;
	}

	public String getLabel() {
		return label;
	}

}
