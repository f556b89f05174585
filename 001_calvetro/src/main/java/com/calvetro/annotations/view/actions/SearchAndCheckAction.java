/*
 * Toolbar action that opens the multi-condition feature search dialog for the annotation view,
 * with a find icon and its own tooltip.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.dialog.AnnotationMultiSearchDialog;
import com.calvetro.commons.SharedImages;

public class SearchAndCheckAction extends AnnotationViewAction{
	
	static final String actionTitle = "Search Features ";
	public SearchAndCheckAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, SharedImages.FIND_DESC);
		setToolTipText("Search and check feature with conditions");
	}
	
	@Override
	public void updateStatus() {
		
	}
	
	@Override
	public void run() {
		// A fresh dialog is built on each run, so no dialog state carries over from an earlier
		// search.
		AnnotationMultiSearchDialog csvSelectMultiDialog   = new AnnotationMultiSearchDialog(annotationView.getShell(), annotationView);
		csvSelectMultiDialog.open();
	}
}
