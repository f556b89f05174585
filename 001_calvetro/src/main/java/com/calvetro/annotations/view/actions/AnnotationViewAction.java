/*
 * Base class for the annotation view's toolbar actions. Every constructor stores the view and
 * registers a property listener on it, so that each time the view fires TOOLBAR_STATUS the
 * subclass's updateStatus runs. The constructors differ only in how the JFace Action is built:
 * title only, title with image, or check-box style with the image set afterwards.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPropertyListener;

public abstract class AnnotationViewAction extends Action{
	
	protected AnnotationView annotationView;

	public AnnotationViewAction(AnnotationView annotationView, String actionTitle) {
		super(actionTitle);
		this.annotationView = annotationView;
		IPropertyListener propertyListener = new IPropertyListener() {
			
			@Override
			public void propertyChanged(Object source, int propId) {
				if(propId == AnnotationView.TOOLBAR_STATUS) {
					updateStatus();
				}
			}
		};
		annotationView.addPropertyListener(propertyListener);
	}

	public AnnotationViewAction(AnnotationView annotationView, String actionTitle, ImageDescriptor imageDesc) {
		super(actionTitle, imageDesc);
		this.annotationView = annotationView;
		IPropertyListener propertyListener = new IPropertyListener() {
			
			@Override
			public void propertyChanged(Object source, int propId) {
				if(propId == AnnotationView.TOOLBAR_STATUS) {
					updateStatus();
				}
			}
		};
		annotationView.addPropertyListener(propertyListener);
	}

	public AnnotationViewAction(AnnotationView annotationView, String actionTitle, ImageDescriptor imageDesc,
			int check) {
		// The int argument is not read: AS_CHECK_BOX is used in every case, so callers passing
		// IAction.AS_CHECK_BOX or SWT.CHECK both get a check-box action.
		super(actionTitle, AS_CHECK_BOX);
		setImageDescriptor(imageDesc);
		this.annotationView = annotationView;
		IPropertyListener propertyListener = new IPropertyListener() {
			
			@Override
			public void propertyChanged(Object source, int propId) {
				if(propId == AnnotationView.TOOLBAR_STATUS) {
					updateStatus();
				}
			}
		};
		annotationView.addPropertyListener(propertyListener);
	}

	/**
	 * Runs only for TOOLBAR_STATUS; the listener ignores every other property id.
	 */
	public abstract void updateStatus();

}
