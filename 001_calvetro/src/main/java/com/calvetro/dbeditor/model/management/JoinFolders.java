/*
 * Finds directories whose names match search keys, lists the files beneath a folder with paths
 * relative to a start path, and copies or counts a directory tree. The matching search walks each
 * input folder depth-first and stops descending at a matching directory. It collects MatchingFile
 * entries with no repeated path.
 */
package com.calvetro.dbeditor.model.management;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

public class JoinFolders {

	public synchronized List<MatchingFile> getMatchingDirectories(String[] listInputFolders, String[] keys, boolean exact, boolean regexp, boolean caseSensitive) {
		List<MatchingFile> listMatchingFiles = new ArrayList<MatchingFile>();
		for (String folderName : listInputFolders) {
			List<MatchingFile> mFiles = getMatchingDirectories(new File(folderName), keys, exact, regexp, caseSensitive);
			if (mFiles != null && mFiles.size() > 0)
				listMatchingFiles.addAll(mFiles);
		}
		return listMatchingFiles;
	}
	
	/**
	 * Only subdirectories are tested; plain files are ignored. A directory matched by any key is
	 * added and not searched further, while an unmatched one is searched recursively. A parent
	 * that is not a directory makes listFiles return null, and the loop then throws.
	 */
	public synchronized List<MatchingFile> getMatchingDirectories(File parent, String[] keys, boolean exact, boolean regexp, boolean caseSensitive) {
		List<MatchingFile> listMatchingFiles = new ArrayList<MatchingFile>();
		boolean matches = false;
		String pattern = null;
		for (File f : parent.listFiles()) {
			if (f.isDirectory()) {
				for (String k : keys) {
					pattern = prepareRegExp(k, exact, regexp, caseSensitive);
					try {
						boolean cumplePatron = Pattern.matches(pattern, f.getName());
						if (cumplePatron) {
							listMatchingFiles = setMatchingFile(listMatchingFiles, f);
							matches = true;
						}
					} catch (Exception e) {
						// invalid pattern: this key is skipped
					}
				}
				if (!matches) {					
					listMatchingFiles.addAll(getMatchingDirectories(f, keys, exact, regexp, caseSensitive));
				}
			}
			// Reset per child so one directory's match does not stop recursion into later
			// siblings.
			matches = false;
		}
		return listMatchingFiles;
	}
	
	private List<MatchingFile> setMatchingFile(List<MatchingFile> listMatchingFiles, File f) {
		boolean matches = true;
		MatchingFile matchingFile;
		// A directory already in the list by absolute path is not added again, so one matched by
		// two keys appears once.
		for (MatchingFile existing : listMatchingFiles) {
			if (f.getAbsolutePath().equals(existing.getSource())) {
				matches = false;
			}
		}
		if (matches) {
			matchingFile = new MatchingFile(f.getAbsolutePath(), f.getName(), true); 
			listMatchingFiles.add(matchingFile);			
		}
		return listMatchingFiles;
	}
	
	private String prepareRegExp(String term, boolean exact, boolean regexp, boolean caseSens) {
		StringBuilder pattern = new StringBuilder();
		if (!caseSens) {
			pattern.append("(?i)");			
		}
		if (! regexp) {
			// Backslash is escaped first so the backslashes added by later replacements are not
			// doubled. E.g. term a.b, not regexp, not exact, case-insensitive gives (?i).*a\.b.*,
			// which matches XA.BY; with exact set, Pattern.matches needs the whole name to be a.b.
			term = term.replace("\\","\\\\");
			term = term.replace(".", "\\.");
			term = term.replace("?", "\\?");
			term = term.replace("*", "\\*");
			term = term.replace("[", "\\[");
			term = term.replace("]", "\\]");
			term = term.replace("(", "\\(");
			term = term.replace(")", "\\)");
			term = term.replace("|", "\\|");
			if (exact) {
				pattern.append("(" + term + ")");			
			} else {
				pattern.append(".*" + term + ".*");
			}				
		} else {
			pattern.append(term);
		}
		return pattern.toString();
	}
	
	public synchronized List<MatchingFile> getMatchingRecursiveList(File parent, String startPath) {
		List<MatchingFile> listMatching = new ArrayList<MatchingFile>();
		for (File child:parent.listFiles()) {
			if (child.isFile()){
				// The relative name cuts startPath's length off the absolute path, so startPath
				// must be its prefix: startPath /data/in and file /data/in/x/y.txt give /x/y.txt.
				listMatching.add(new MatchingFile(child.getAbsolutePath(), child.getAbsolutePath().substring(startPath.length()), false));
			} else {
				listMatching.addAll(getMatchingRecursiveList(child, startPath));
			}
		}
		return listMatching;
	}

	public void copyFilesRecursive(File parent, File destination, IProgressMonitor monitor) {
		for (File f : parent.listFiles()) {
			File fileToCreate = new File(destination + File.separator + f.getName());
			if (f.isDirectory()) {
				fileToCreate.mkdir();
				if (monitor != null) {
					monitor.subTask(f.getAbsolutePath());
				}
				// The directory's tick comes after its contents are copied; an IOException on one
				// file is printed and the rest are still copied.
				copyFilesRecursive(f,fileToCreate, monitor);
				if (monitor != null) {
					monitor.worked(1);
				}
			} else {
				try {
					if (monitor != null) {
						monitor.subTask(f.getAbsolutePath());
					}
					ManagementUtils.copyFile(f,fileToCreate);
					if (monitor != null) {
						monitor.worked(1);
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	public int getFileCount(File parent) {
		// Starts at 1 for parent itself, so a folder with two files and one subfolder holding one
		// file counts 5, one more than the four ticks copyFilesRecursive reports for it.
		int counter = 1;
		for (File f : parent.listFiles()) {
			if (f.isDirectory()) {
				counter+=getFileCount(f);
			} else {
				counter++;				
			}
		}
		return counter;
	}
}
