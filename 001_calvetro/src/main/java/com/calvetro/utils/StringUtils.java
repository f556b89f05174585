package com.calvetro.utils;

/**
 * String checks.
 */
public class StringUtils {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String s) {
		// A string of only spaces counts as not empty.
		return s == null || s.isEmpty();
	}
}
