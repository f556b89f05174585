/*
 * Toolbar action that expands every group in the annotation table and stores the boolean returned
 * by expandAll in status. run does nothing while the view has no table, and updateStatus is empty.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;

import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ExpandAllGroupsAction extends AnnotationViewAction {

	static final String actionTitle = "Expand All"; 
	boolean status = false;

	public ExpandAllGroupsAction(AnnotationView anntotationView) {
		super(anntotationView, actionTitle, PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ELCL_COLLAPSEALL_DISABLED));
		setToolTipText("Expand All");
	}

	@Override
	public void run() {
		if(annotationView.getAnnotationTable() != null) {
			status = annotationView.getAnnotationTable().expandAll();
		}
	}

	@Override
	public void updateStatus() {

	}

}
