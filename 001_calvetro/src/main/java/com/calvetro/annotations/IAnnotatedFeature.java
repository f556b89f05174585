/*
 * Declares attribute access for an annotated feature and converts one into an Annotation.
 */
package com.calvetro.annotations;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.primers.Feature;

import java.util.List;

public interface IAnnotatedFeature {

    public Object getAttribute(String name);

    public abstract Object setAttribute(String name, Object value);

    public abstract boolean hasAttribute(String name);

    public abstract void setAnnotationModel(IAnnotationModel annotationModel);

    
    public static Annotation toAnnotation(IAnnotatedFeature feature) {
        // The casts unbox Integer attributes, so a missing Start or End throws
        // NullPointerException and a non-Integer value throws ClassCastException.
        int start = (int) feature.getAttribute("Start");
        int end = (int) feature.getAttribute("End");
        String strand = feature.getAttribute("Strand").toString();
        boolean isReverse = "-".equals(strand); 
        // The start is lowered by one and the end is kept, so Start 10 and End 20 become 9 and 20;
        // only a "-" strand is reverse.
        return new Feature(feature.getAttribute("SeqName").toString(), start - 1, end, isReverse, false);
    }
    
    List<String> getAttributeKeys();
}
