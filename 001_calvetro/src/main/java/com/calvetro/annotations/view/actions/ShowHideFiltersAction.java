/*
 * Shows or hides the filter row under each column of the view's annotation table.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.dbeditor.SeqEditorImages;

public class ShowHideFiltersAction extends AnnotationViewAction {

	static final String actionTitle = "Filter within columns ";
	
	boolean status = false;
	
	public ShowHideFiltersAction(AnnotationView anntotationView) {
		super(anntotationView , actionTitle, SeqEditorImages.FILTER_DESC);
		setToolTipText("Show/Hide Filter section. This would be under each column.");
	}

	@Override
	public void run() {
		// When the view has no table, nothing happens and status keeps its last value; otherwise
		// status takes whatever toggleFilters returns.
		if(annotationView.getAnnotationTable() != null)
			status  = annotationView.getAnnotationTable().toggleFilters();
	}
	
	@Override
	public void updateStatus() {
	}
}
