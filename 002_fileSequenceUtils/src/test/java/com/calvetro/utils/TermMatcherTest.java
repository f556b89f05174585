/*
 * Checks the patterns TermMatcher builds: escaping of special characters, the (?i) flag,
 * whole-name matching with an optional '>' or '@', and word-bounded replacement.
 */
package com.calvetro.utils;

import java.util.regex.Pattern;

import org.junit.Assert;
import org.junit.Test;

/**
 * Terms typed by the user are escaped unless they are regular expressions.
 */
public class TermMatcherTest {

	@Test
	public void specialCharactersAreLiteral() {
		// Builds .*gene\.1\(a\)\*.* with the dot literal, so "geneX1" fails.
		Pattern p = Pattern.compile(TermMatcher.escapeTerm("gene.1(a)*", false, true, false));
		Assert.assertTrue(p.matcher(">gene.1(a)* putative").matches());
		Assert.assertFalse(p.matcher(">geneX1(a)").matches());
		// a regular expression is kept as typed
		Assert.assertTrue(Pattern.compile(TermMatcher.escapeTerm(".*gene.1.*", false, true, true)).matcher(">geneX1").matches());
	}

	@Test
	public void caseAndExactness() {
		Assert.assertTrue(Pattern.compile(TermMatcher.escapeTerm("SEQ", false, false, false)).matcher(">my_seq").matches());
		Assert.assertFalse(Pattern.compile(TermMatcher.escapeTerm("SEQ", false, true, false)).matcher(">my_seq").matches());
		// The '|' is escaped and the term must not touch a word character, so only "seq|1" is
		// replaced and the trailing " seq" stays.
		Assert.assertEquals(">contig|1 seq", ">seq|1 seq".replaceAll(TermMatcher.escapeTermForReplace("seq|1", true, true, false), "contig|1"));
		// The '2' after "seq1" is a word character, so nothing is replaced.
		Assert.assertEquals(">seq12", ">seq12".replaceAll(TermMatcher.escapeTermForReplace("seq1", true, true, false), "x"));
		Assert.assertEquals(">x2", ">seq12".replaceAll(TermMatcher.escapeTermForReplace("SEQ1", false, false, false), "x"));
	}

	@Test
	public void exactTermMatchesNamesReadWithTheirGt() {
		Pattern p = Pattern.compile(TermMatcher.escapeTerm("seq1", true, true, false));
		Assert.assertTrue(p.matcher(">seq1").matches());
		Assert.assertTrue(p.matcher("@seq1").matches());
		// matches() needs the whole text, so the extra 0 fails.
		Assert.assertFalse(p.matcher(">seq10").matches());
	}
}
