/*
 * Shows or hides the group-by area of the view's annotation table, using the workbench help-link
 * icon.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;

import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ShowHideGroupByAction extends AnnotationViewAction {

	static final String actionTitle = "Show/Hide Group By";
	
	boolean status = false;
	
	public ShowHideGroupByAction(AnnotationView anntotationView) {
		super(anntotationView , actionTitle,PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_LCL_LINKTO_HELP));
		setToolTipText("Show/Hide Group By");
	}

	@Override
	public void run() {
		// This is skipped when no table exists; otherwise status holds the value returned by
		// toggleGroupBy.
		if(annotationView.getAnnotationTable() != null)
			status  = annotationView.getAnnotationTable().toggleGroupBy();
	}
	
	@Override
	public void updateStatus() {
	}
}
