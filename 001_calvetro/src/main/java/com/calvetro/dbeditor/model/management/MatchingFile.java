/*
 * Holds one source-to-destination path pair, a folder flag and a list of child pairs. In
 * ManagementUtils.getMatchingDirectories a folder entry maps an absolute path to the part from a
 * matched key on, and its children are the files below it, each with a path relative to that
 * folder.
 */
package com.calvetro.dbeditor.model.management;

import java.util.ArrayList;
import java.util.List;

public class MatchingFile {

	/*****
	 * Class that store Matching path of files in source and destination file tree
	 * 
	 *
	 */

	private String source;
	private String destination;
	private boolean folder = true;
	private List<MatchingFile> children = new ArrayList<MatchingFile>();

	public MatchingFile(String source, String destination, boolean folder) {
		this.setSource(source);
		this.destination = destination;
		this.folder = folder;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSource() {
		return source;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public boolean isFolder() {
		return folder;
	}

	public void setFolder(boolean folder) {
		this.folder = folder;
	}

	public void addChildren(MatchingFile child) {
		children.add(child);
	}

	public void addChildren(List<MatchingFile> children) {
		for (MatchingFile mf : children) {
			this.children.add(mf);
		}
	}

	/**
	 * Returns the internal list, so changes through it alter this entry.
	 */
	public List<MatchingFile> getChildren() {
		return children;
	}

	@Override
	public String toString() {
		return "[" + source + "] > [" + destination + "] Is folder:" + folder;
	}

}
