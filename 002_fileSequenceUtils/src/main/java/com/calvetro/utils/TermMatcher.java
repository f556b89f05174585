package com.calvetro.utils;

/**
 * Turns a term typed by the user ("Exact term", "Case sensitive", "Regular expression") into a regular
 * expression. A regular expression term is used as typed; any other term has its special characters
 * escaped.
 */
public class TermMatcher {

	/**
	 * Pattern to be matched against a whole name, or searched for in a sequence: the term alone when
	 * exact (after the '>' or '@' a name read from a file starts with), otherwise the term anywhere
	 * in the text.
	 */
	public static String escapeTerm(String term, boolean exact, boolean caseSensitive, boolean regexp) {
		StringBuilder pattern = new StringBuilder();
		if (!caseSensitive) {
			// The flag opens the pattern, so it also applies to a regular expression term.
			pattern.append("(?i)");
		}
		if (regexp) {
			pattern.append(term);
		} else if (exact) {
			// Meant for matches(): the optional '>' or '@' lets a name read from a file match the
			// bare term.
			pattern.append("[>@]?(" + escape(term) + ")");
		} else {
			pattern.append(".*" + escape(term) + ".*");
		}
		return pattern.toString();
	}

	/**
	 * Pattern that finds the term inside a text, so that only the term is replaced: when exact, the
	 * term must not be part of a longer word.
	 */
	public static String escapeTermForReplace(String term, boolean exact, boolean caseSensitive, boolean regexp) {
		StringBuilder pattern = new StringBuilder();
		if (!caseSensitive) {
			pattern.append("(?i)");
		}
		if (regexp) {
			pattern.append(term);
		} else if (exact) {
			// Lookarounds are used rather than \b because a term may start or end with a non-word
			// character. "seq|1" in ">seq|1 seq" still matches, while "seq1" inside "seq12" does
			// not.
			pattern.append("(?<!\\w)(" + escape(term) + ")(?!\\w)");
		} else {
			pattern.append(escape(term));
		}
		return pattern.toString();
	}

	/**
	 * Escapes the characters that have a meaning in a regular expression
	 */
	private static String escape(String term) {
		StringBuilder escaped = new StringBuilder();
		for (char c : term.toCharArray()) {
			if ("\\.?*+[](){}|^$".indexOf(c) >= 0) {
				escaped.append('\\');
			}
			escaped.append(c);
		}
		return escaped.toString();
	}
}
