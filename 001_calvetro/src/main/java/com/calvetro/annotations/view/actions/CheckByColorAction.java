/*
 * Toolbar action that opens a CheckbyColorDialog over the annotation view's shell and hands the
 * dialog the view; updateStatus does nothing.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.dialog.CheckbyColorDialog;
import com.calvetro.dbeditor.SeqEditorImages;

public class CheckByColorAction extends AnnotationViewAction {

	static final String actionTitle = "Check by colors";

	public CheckByColorAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, SeqEditorImages.COLOURPAL_VIEW_DESC);
	}

	@Override
	public void updateStatus() {

	}

	@Override
	public void run() {
		// A new dialog is built on every run, and its return code is not read here.
		final CheckbyColorDialog csvSelectColorDialog = new CheckbyColorDialog(annotationView.getShell(), annotationView);
		csvSelectColorDialog.open();
	}

}
