/*
 * Holds a file with the number of search matches counted in it; both are set once, in the
 * constructor.
 */
package com.calvetro.dbmanager;

import java.io.File;

public class DBManagerSearchMatch {
	private File file;
	private int matchCount;
	
	public DBManagerSearchMatch(File file, int matchCount) {
		this.file = file;
		this.matchCount = matchCount;
	}

	public File getFile() {
		return file;
	}

	public int getMatchCount() {
		return matchCount;
	}
}
