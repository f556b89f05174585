/*
 * Toolbar action that asks the annotation view to apply its coloring to the editor; updateStatus
 * is empty, so it ignores TOOLBAR_STATUS notifications.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.commons.SharedImages;

public class ApplyColorToEditorAction extends AnnotationViewAction{
	
	static final String actionTitle = "Apply Coloring To Editor"; 

	public ApplyColorToEditorAction(AnnotationView annotationView) {
		super(annotationView, actionTitle,SharedImages.DEFAULT_DESC);
	}

	
	@Override
	public void updateStatus() {

	}
	
	@Override
	public void run() {
		annotationView.applyColoringToEditor();
	}
}
