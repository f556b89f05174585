/*
 * Checks CompositeEvalCondition: conditions added with addCond are joined with OR when the
 * constructor gets true and with AND when it gets false.
 */
package com.calvetro.annotations.selection;

import static org.junit.Assert.assertEquals;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.SequenceFeature;

import org.junit.Test;

/**
 * Search Features joins the criteria of its rows with AND or OR.
 */
public class CompositeEvalConditionTest {

	static IEvalCondition typeIs(String type) {
		// Matches the type given to the SequenceFeature constructor, read back as the "Feature"
		// attribute.
		return f -> type.equals(f.getAttribute("Feature"));
	}

	static IEvalCondition startAbove(int start) {
		return f -> (Integer) f.getAttribute("Start") > start;
	}

	static boolean eval(boolean or, IAnnotatedFeature f, IEvalCondition... conds) {
		CompositeEvalCondition c = new CompositeEvalCondition(or);
		for (IEvalCondition cond : conds)
			c.addCond(cond);
		return c.eval(f);
	}

	@Test
	public void andNeedsEveryCriterionOrNeedsOne() {
		SequenceFeature exon = new SequenceFeature("exon");
		// Start 10: startAbove(20) is false and startAbove(5) is true.
		exon.setAttribute("Start", 10);
		// AND with one false gives false, OR with one true gives true, and OR with both false
		// gives false.
		assertEquals(false, eval(false, exon, typeIs("exon"), startAbove(20)));
		assertEquals(true, eval(true, exon, typeIs("exon"), startAbove(20)));
		assertEquals(false, eval(true, exon, typeIs("gene"), startAbove(20)));
		assertEquals(true, eval(false, exon, typeIs("exon"), startAbove(5)));
		// An AND with no conditions is true.
		assertEquals(true, eval(false, exon));
	}
}
