/*
 * Toolbar action titled for CSV export that only stores the view and an onlySelection flag; it
 * defines no run of its own, and its updateStatus is empty.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.commons.SharedImages;

public class ExportCSVAction  extends AnnotationViewAction{

	static final String actionTitle = "Export as CSV"; 
	boolean onlySelection;

	public ExportCSVAction(AnnotationView annotationView, boolean onlySelection) {
		super(annotationView, actionTitle, SharedImages.ARROWRIGHT_DESC);
		this.onlySelection = onlySelection;
	}

	@Override
	public void updateStatus() {

	}
}
