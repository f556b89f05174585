/*
 * Declares a source of annotations that exposes its AnnotationManager, lets callers view, mask or
 * editAnnotationCoordinatee a feature, and reports whether saving is possible.
 */
package com.calvetro.annotations.view;

import com.calvetro.annotations.IAnnotatedFeature;

public interface IAnnotatedProvider {
	
	AnnotationManager getAnnotationManager();

	void viewAnnotation(IAnnotatedFeature anno);

	void viewAnnotation(IAnnotatedFeature anno, boolean highlightWindow);
	
	void maskAnnotation(IAnnotatedFeature anno);

	void editAnnotationCoordinatee(IAnnotatedFeature anno);

	boolean canSaveAnnotation();
}
