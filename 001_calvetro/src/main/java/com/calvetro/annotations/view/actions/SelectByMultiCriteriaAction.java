/*
 * Opens the same multi-condition search dialog as SearchAndCheckAction, but under the title
 * "Conditional Checking" and with no tooltip of its own.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.dialog.AnnotationMultiSearchDialog;
import com.calvetro.commons.SharedImages;

public class SelectByMultiCriteriaAction extends AnnotationViewAction{
	
	static final String actionTitle = "Conditional Checking";
	public SelectByMultiCriteriaAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, SharedImages.FIND_DESC);
	}
	
	@Override
	public void updateStatus() {
		
	}
	
	@Override
	public void run() {
		// Each run creates and opens a new dialog on the view's shell.
		AnnotationMultiSearchDialog csvSelectMultiDialog   = new AnnotationMultiSearchDialog(annotationView.getShell(), annotationView);
		csvSelectMultiDialog.open();
	}
}
