/*
 * Holds one named annotation set: a source file path, a display name and the SequenceFeaturesModel
 * that answers queries about it. hasAnnotations and getModel both go through that model, so
 * setFeatureModel must be called before them, or hasAnnotations throws a NullPointerException.
 */
package com.calvetro.time;

import com.calvetro.annotations.IAnnotationModel;
import com.calvetro.annotations.model.SequenceFeaturesModel;

public class AnnotationSet implements IAnnotationSet {
	
	String sourceFile=null;
	String annotationSetName;
	SequenceFeaturesModel featureModel;
	
	public AnnotationSet(){
	}
	
	@Override
	public String getAnnotationSetName() {
		return annotationSetName;
	}
	
	@Override
	public String getSourceFile() {
		return sourceFile;
	}
	
	public void setAnnotationSetName(String annotationSetName) {
		this.annotationSetName = annotationSetName;
	}
	
	public void setSourceFile(String path){
		this.sourceFile = path;
	}

	public void setFeatureModel(SequenceFeaturesModel currentModel) {
		this.featureModel = currentModel;
	}

	/**
	 * Asks the feature model whether the named sequence carries features; the set keeps no
	 * sequence data of its own.
	 */
	@Override
	public boolean hasAnnotations(String seqName) {
		return featureModel.hasAnnotations(seqName);
	}

	@Override
	public IAnnotationModel getModel() {
		return featureModel;
	}

	/**
	 * The active sequence is ignored, because the feature model is queried by name instead.
	 */
	@Override
	public void setActiveSequnce(Object seq) {
		// do nothing.
		
	}

	@Override
	public boolean canSave() {
		return true;
	}

}
