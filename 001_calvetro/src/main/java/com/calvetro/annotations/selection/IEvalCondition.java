package com.calvetro.annotations.selection;

import com.calvetro.annotations.IAnnotatedFeature;

/**
 * A predicate over one annotated feature, combinable through CompositeEvalCondition.
 */
public interface IEvalCondition {

	/**
	 * Evaluates the condition for the given feature.
	 * @param feature
	 * @return
	 */
	boolean eval(IAnnotatedFeature feature);
	
	
}
