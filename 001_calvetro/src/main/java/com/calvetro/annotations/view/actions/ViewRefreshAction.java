/*
 * Refreshes the view's annotation table by calling refresh(true) on it.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.commons.SharedImages;

/**
 * Refreshes the annotation table. 
 */
public class ViewRefreshAction extends AnnotationViewAction{
    static final String actionTitle = "Refresh";
	public ViewRefreshAction(AnnotationView anntotationView) {
		// This super call takes no image, so the refresh icon is set separately right after it.
		super(anntotationView , actionTitle);
        setImageDescriptor(SharedImages.REFRESH_DESC	);
		setToolTipText("Refresh");
	}
	
	@Override
	public void updateStatus() {
	}

	@Override
	public void run() {
		annotationView.getAnnotationTable().refresh(true);
		
	}

}
