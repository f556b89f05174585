/*
 * Answers whether the host is Windows XP or older; the shown check always returns false.
 */
package com.calvetro.time;

public class WindowsVersionDetector {
	
	public static boolean isRunningWindowsXPOrLower() {
		return false;
	}
	
}
