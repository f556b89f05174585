/*
 * Toolbar Redo entry with the workbench's shared redo icons for the enabled and disabled states
 * and a tooltip; it defines no run of its own and ignores TOOLBAR_STATUS notifications.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;

import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class RedoAction extends AnnotationViewAction {

	static final String actionTitle = "Redo";

	public RedoAction(AnnotationView annotationView) {
		super(annotationView, actionTitle,
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_REDO));
		this.setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_TOOL_REDO_DISABLED));
		setToolTipText("Redo recent changes");
	}

	@Override
	public void updateStatus() {
		
	}

}
