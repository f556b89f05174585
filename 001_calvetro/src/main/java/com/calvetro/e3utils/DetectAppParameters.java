package com.calvetro.e3utils;

import java.lang.management.ManagementFactory;
import java.util.List;

/**
 * Reads the memory settings the program was started with.
 */
public class DetectAppParameters {

	private static final long MB = 1024L * 1024L;

	/**
	 * Initial heap size in MB: the -Xms option the JVM was started with (the last one wins, as in
	 * the JVM), or the current heap size when there is none.
	 */
	public int getXms() {
		List<String> arguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
		long xms = -1;
		for (String argument : arguments) {
			// Every -Xms is read, so the last valid one is kept; one that does not parse leaves
			// the earlier value.
			if (argument.startsWith("-Xms")) {
				long value = parseSize(argument.substring(4));
				if (value >= 0) {
					xms = value;
				}
			}
		}
		if (xms < 0) {
			// This is the current heap size, which can differ from the initial one.
			xms = Runtime.getRuntime().totalMemory();
		}
		// Whole megabytes, rounded down; "2g" gives 2048.
		return (int) (xms / MB);
	}

	/**
	 * Bytes of a JVM size such as "512m", "2g", "1024k" or "1048576"; -1 when it does not parse.
	 */
	private long parseSize(String size) {
		if (size.isEmpty()) {
			return -1;
		}
		long factor = 1;
		char unit = Character.toLowerCase(size.charAt(size.length() - 1));
		if (unit == 'k') {
			factor = 1024L;
		} else if (unit == 'm') {
			factor = MB;
		} else if (unit == 'g') {
			factor = MB * 1024L;
		} else if (unit == 't') {
			// 't' is 1024^4 bytes, which equals MB * MB.
			factor = MB * MB;
		}
		// The last character is removed only when it is a known unit, so "512x" fails to parse and
		// gives -1.
		String digits = factor == 1 ? size : size.substring(0, size.length() - 1);
		try {
			return Long.parseLong(digits) * factor;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
