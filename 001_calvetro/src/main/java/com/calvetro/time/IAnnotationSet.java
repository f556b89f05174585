package com.calvetro.time;

import com.calvetro.annotations.IAnnotationModel;

/**
 * An annotation set whose name doubles as its tab title in AnnotationsComposite.
 */
public interface IAnnotationSet {
	
	String getAnnotationSetName();
	
	String getSourceFile();
	
	boolean hasAnnotations(String activeSequnce);

	IAnnotationModel getModel();
	
	void setActiveSequnce(Object seq);
	
	
	boolean canSave();
}
