package com.calvetro.utils;

/**
 * One sequence of a file: its position in the file and its name.
 */
public class SequenceItem {

	private int index;
	private String name;

	public SequenceItem(int index, String name) {
		this.index = index;
		this.name = name;
	}

	/**
	 * Position of the sequence in its file.
	 */
	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	/**
	 * Only the name can change; the index stays as it was built.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
