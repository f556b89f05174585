/*
 * Opens CsvSelectTermDialog, the conditional row colouring dialog, for the annotation view, with a
 * red square icon.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.dialog.CsvSelectTermDialog;
import com.calvetro.commons.SharedImages;

public class SelectByTermAction extends AnnotationViewAction{

	static final String actionTitle = "Color Rows ";
	public SelectByTermAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, SharedImages.SQUARERED_DESC);
		setToolTipText("Apply condidtional row coloring to features");
	}
	
	@Override
	public void updateStatus() {
		
	}
	
	@Override
	public void run() {
		// A new dialog is created on each run and opened on the view's shell.
		CsvSelectTermDialog selectDialog = new CsvSelectTermDialog(annotationView.getShell(), annotationView);
		selectDialog.open();		
	}
}
