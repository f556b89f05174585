package com.calvetro.annotations.selection;

import com.calvetro.annotations.IAnnotatedFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * Combines child conditions with OR or AND; children are evaluated in insertion order. AND stops
 * at the first false result; OR evaluates every child, so each one sees the features it matches.
 */
public class CompositeEvalCondition implements IEvalCondition{

	/**
	 * If to be used as OR condition then true, else AND condition 
	 */
	boolean trueIfAny = false;
	/**
	 * @param trueIfAny
	 */
	public CompositeEvalCondition(boolean trueIfAny) {
		
		this.trueIfAny = trueIfAny;
	}
	
	List<IEvalCondition> conditions = new ArrayList<IEvalCondition>(); 
	
	

	/**
	 * For two condition A,B 
	 * <p>
	 * OR  :
	 * if 1st is true return true. 
	 * if 1st is false then check for 2nd 
	 * if 2nd is false then return false
	 * <p>
	 * AND :
	 * if 1st is false return false. 
	 * if 1st is true then check for 2nd 
	 * if 2nd is true then return true 
	 * <p>
	 * Without any condition the result is true.
	 */
	public boolean eval(IAnnotatedFeature feature) {
		// Starts true so an empty list evaluates to true for both OR and AND.
		boolean evalValue = true;
		boolean anyTrue = false;
		
		for (IEvalCondition iEvalCond : conditions) {
			evalValue = iEvalCond.eval(feature);
			if(trueIfAny && evalValue) {
				// OR condition and evalvalue found to be true; the rest are still evaluated, as a
				// criterion colours the rows it matches while it is evaluated
				anyTrue = true;
			}else if (!trueIfAny && !evalValue ) {
				// AND condition and evalvalue found to be false so no need to proceed further
				break;
			}
		}
		
		// For AND without a short-circuit, this is the last child's result, which equals the AND
		// outcome.
		return evalValue || anyTrue;
	}

	/**
	 * Conditions are evaluated in chain thus order could be important
	 * @param iEvalCond
	 */
	public void addCond(IEvalCondition iEvalCond) {
		conditions.add(iEvalCond);
		
	} 

}
