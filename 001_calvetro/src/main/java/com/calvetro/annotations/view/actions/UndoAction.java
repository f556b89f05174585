/*
 * Sets only the Undo title, its enabled and disabled workbench icons and a tooltip. It does not
 * override run, and updateStatus is empty, so running it does whatever AnnotationViewAction does.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;

import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Undo an action. 
 */
public class UndoAction extends AnnotationViewAction{
    static final String actionTitle = "Undo";
	public UndoAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, 
                PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_UNDO));
		setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_UNDO_DISABLED));
		setToolTipText("Undo recent changes");
	}
	
	@Override
	public void updateStatus() {}

}
