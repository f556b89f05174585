package com.calvetro.utils;

/**
 * File name helpers. Unlike commons-io, the extension keeps its leading dot, so a name can be rebuilt
 * as basename + suffix + extension.
 */
public class FilenameUtils {

	/**
	 * @param name file name or path
	 * @return the last extension with its dot (".fa" for "reads.fa"), or "" when there is none
	 */
	public static String getExtension(String name) {
		String extension = org.apache.commons.io.FilenameUtils.getExtension(name);
		// commons-io gives the text after the last dot, so "a.tar.gz" gives ".gz" and "reads"
		// gives "".
		return extension.isEmpty() ? "" : "." + extension;
	}

	/**
	 * @param name file name or path
	 * @return the file name without its folders and without its last extension
	 */
	public static String getBasename(String name) {
		// Drops only the last extension: "dir/a.tar.gz" gives "a.tar".
		return org.apache.commons.io.FilenameUtils.getBaseName(name);
	}
}
