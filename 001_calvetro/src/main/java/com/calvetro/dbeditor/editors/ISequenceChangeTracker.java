/*
 * Callback with one method that receives a DNABase and an int named organism.
 */
package com.calvetro.dbeditor.editors;

import com.calvetro.javabiotoolkit.DNABase;

public interface ISequenceChangeTracker {
	public void insertionEvent(DNABase base, int organism);
}
