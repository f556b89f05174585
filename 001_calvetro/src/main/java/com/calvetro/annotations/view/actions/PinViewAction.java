/*
 * Check-box toolbar action that toggles pinning of the annotations overview through the view and
 * keeps the returned state in status.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.dbeditor.SeqEditorImages;

import org.eclipse.swt.SWT;

public class PinViewAction extends AnnotationViewAction {

	static final String actionTitle = "Pin Current View"; 
	boolean status = false;

	public PinViewAction(AnnotationView anntotationView) {
		// SWT.CHECK goes to the check-box constructor, which builds an AS_CHECK_BOX action
		// whatever int it receives.
		super(anntotationView, actionTitle, SeqEditorImages.PINVIEW_VIEW_DESC, SWT.CHECK);
		setToolTipText("Toggle pin current annotations overview");
	}

	@Override
	public void run() {
		// Toggling is skipped while the view has no annotation table.
		if(annotationView.getAnnotationTable() != null) {
			status = annotationView.togglePinView();
		}
	}

	@Override
	public void updateStatus() {

	}
}
