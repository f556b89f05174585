/*
 * Toolbar action that collapses every group in the annotation table and stores the boolean
 * returned by collapseAll in status. run does nothing while the view has no table, and
 * updateStatus is empty.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;

import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class CollapseAllGroupsAction  extends AnnotationViewAction {

	static final String actionTitle = "Collapse All"; 
	boolean status = false;

	public CollapseAllGroupsAction(AnnotationView anntotationView) {
		super(anntotationView, actionTitle, PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_COLLAPSEALL));
		setToolTipText("Collapse All");
	}

	@Override
	public void run() {
		if(annotationView.getAnnotationTable() != null) {
			status = annotationView.getAnnotationTable().collapseAll();
		}
	}

	@Override
	public void updateStatus() {

	}
}
