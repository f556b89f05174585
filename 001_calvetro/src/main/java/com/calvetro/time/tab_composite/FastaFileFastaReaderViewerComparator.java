package com.calvetro.time.tab_composite;

import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.dbeditor.editors.TimeSequence;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * a view comparator class
 *
 */
public class FastaFileFastaReaderViewerComparator extends ViewerComparator {
	
	//property index
	private int propertyIndex;
	//ASCENDING option
	private static final int ASCENDING = 1;
	//sort direction
	private int direction = ASCENDING;
	//An object of FASTAFileHandler
	private FASTAFileHandler far;
	//An object of TimeEditorInput
	TimeEditorInput editorInput;
	
	/**
	 * Constructor of type FastaFileFastaReaderViewerComparator
	 * @param editorInput
	 * 				An editor input of type TimeEditorInput
	 */
	public FastaFileFastaReaderViewerComparator(TimeEditorInput editorInput) {
		propertyIndex = 0;
		/*
		 * After construction the comparator the sorting direction is ASCENDING.
		 */
		direction = ASCENDING;
		far = editorInput.getFastaFileHandler();
		this.editorInput = editorInput;
	}

	/**
	 * getter method to get the status of direction
	 * @return the direction is DESCENDING or ASCENDING
	 * 				An integer type variable
	 */
	public int getDirection() {
		// direction starts at ASCENDING (1), and an ascending sort reports SWT.DOWN as the column
		// sort indicator; any other value reports SWT.UP.
		return direction == 1 ? SWT.DOWN : SWT.UP;
	}

	/**
	 * A setter method to mark the column as {@code propertyIndex}
	 * @param column
	 * 				An integer variable to represent the column index
	 * @return void
	 */
	public void setColumn(int column) {
		// Clicking the same column again flips direction between 1 and 0 (1 - 1 = 0, 1 - 0 = 1);
		// any other value of direction would leave this toggle outside 0 and 1.
		if (column == this.propertyIndex) {
			// Same column as last sort; toggle the direction
			direction = 1 - direction;
		} else {
			// New column; do an ascending sort
			this.propertyIndex = column;
			direction = ASCENDING;
		}
	}

	/**
	 * An implemented method of value argument used for comparison by ViewerComparator.compare
	 * @param viewer
	 * 				The viewer
	 * @param e1
	 * 				An object of TimeSequence
	 * @param e2
	 * 				An Object show the next sequence for comparison.
	 * @return int
	 * 				The comparison of two objects.
	 * 
	 */
	public int compare(Viewer viewer, Object e1, Object e2) {
		TimeSequence s1 = (TimeSequence) e1;
		TimeSequence s2 = (TimeSequence) e2;
		int rc = 0;
		switch (propertyIndex) {
		case 0:
			// Column 0 keeps the order the sequences have in the editor input's list; each
			// comparison runs two linear indexOf searches over that list.
			rc = editorInput.getSequences().indexOf(s1) - editorInput.getSequences().indexOf(s2);
			break;
		case 1:
			rc = s1.getSequenceName().compareTo(s2.getSequenceName());
			break;
		case 2:
			rc = Long.compare(s1.length(), s2.length());
			break;
		case 3:
			rc = s1.getSequenceDescription().compareTo(s2.getSequenceDescription());
			break;
		default:
			rc = 0;
		}
		// If descending order, flip the direction
		if (direction != ASCENDING) {
			rc = -rc;
		}
		return rc;

	}

}
