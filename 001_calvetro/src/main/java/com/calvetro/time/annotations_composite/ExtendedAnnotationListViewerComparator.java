/*
 * Orders annotation rows for the table by one property at a time, chosen by column index, and
 * reverses the result for a descending sort.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

public class ExtendedAnnotationListViewerComparator extends ViewerComparator {
	private int propertyIndex;
	private static final int ASCENDING = 1;
	/**
	 * direction is 1 for ascending and 0 for descending; setColumn toggles it with 1 - direction,
	 * e.g. 1 → 0 → 1.
	 */
	private int direction = ASCENDING;

	public ExtendedAnnotationListViewerComparator() {
		this.propertyIndex = 1;
		direction = ASCENDING;
	}

	/**
	 * Maps ascending to SWT.DOWN and descending to SWT.UP.
	 */
	public int getDirection() {
		return direction == 1 ? SWT.DOWN : SWT.UP;
	}

	public void setColumn(int column) {
		if (column == this.propertyIndex) {
			// Same column as last sort; toggle the direction
			direction = 1 - direction;
		} else {
			// New column; do an ascending sort
			this.propertyIndex = column;
			direction = ASCENDING;
		}
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		Annotation ea1 = (Annotation) e1;
		Annotation ea2 = (Annotation) e2;
		int rc = 0;
		switch (propertyIndex) {
		case 0:
			// When ascending, unchecked rows sort before checked ones.
			if (!ea1.isChecked() && ea2.isChecked())
				rc = -1;
			else if (ea1.isChecked() && !ea2.isChecked())
				rc = 1;
			else
				rc = 0;
			break;
		case 1:
			// String.compareTo is case-sensitive, so uppercase descriptions sort before lowercase
			// ones.
			rc = ea1.getDescription().compareTo(ea2.getDescription());
			break;
		case 2:
			rc = ea1.getLocation().compareTo(ea2.getLocation());
			break;
	
		case 3:			
			// The difference of the raw start values, negative when ea1 starts first, e.g. 10 - 25
			// = -15.
			rc = ea1.getStart() - ea2.getStart();
			break;
		case 4:
			rc = ea1.getEnd() - ea2.getEnd();
			break;
		case 5:
			rc = ea1.getLength() - ea2.getLength();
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
