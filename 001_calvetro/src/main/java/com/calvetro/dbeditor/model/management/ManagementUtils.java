/*
 * Static helpers for file management. They narrow lists of File objects by substring matches on
 * base name or extension, copy or append file bytes through NIO channels, copy folders under names
 * that avoid clashes, and scan directory trees for folders whose name or path contains a key. The
 * methods share no state. copyDirectory and copyFolder use folderNameExists to pick a free "_N"
 * suffix, and getMatchingDirectories fills each matching folder's MatchingFile with the flat file
 * list that getMatchingList gathers.
 */
package com.calvetro.dbeditor.model.management;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ManagementUtils {

	/**
	 * Keeps files whose base name (name without extension) contains any of the names as a
	 * substring, lowercasing both sides when ignoreCase is set; a null or empty names list returns
	 * the caller's list itself.
	 */
	public static List<File> filterFilesByName(List<File> files, List<String> names, boolean ignoreCase) {

		if (names == null || names.size() == 0) {
			return files;
		}

		List<File> arrayFiles = new ArrayList<File>();
		for (File f : files) {

			String basename = FilenameUtils.getBaseName(f.getName());
			if (ignoreCase) {
				basename = basename.toLowerCase();
			}

			for (String n : names) {
				if (ignoreCase) {
					n = n.toLowerCase();
				}

				// There is no break after a hit, so "run_seq" with names {"run", "seq"} is added
				// twice.
				if (basename.indexOf(n) != -1) {
					arrayFiles.add(f);
				}
			}
		}

		return arrayFiles;

	}

	/**
	 * Keeps files whose extension contains any given string; the literal entry "null" also selects
	 * files with no extension, so {"null", "gff"} keeps "notes" and "a.gff3".
	 */
	public static List<File> filterFilesByExtension(List<File> files, List<String> extensions, boolean ignoreCase) {

		if (extensions == null || extensions.size() == 0) {
			return files;
		}

		List<File> arrayFiles = new ArrayList<File>();
		for (File f : files) {
			String extension = FilenameUtils.getExtension(f.getName());
			if (ignoreCase) {
				extension = extension.toLowerCase();
			}

			for (String e : extensions) {
				// The "null" test runs before lowercasing, so with ignoreCase only the lowercase
				// spelling selects extensionless files.
				if (e.equals("null") && extension.isEmpty()) {
					arrayFiles.add(f);
				} else {
					if (ignoreCase) {
						e = e.toLowerCase();
					}

					if (extension.indexOf(e) != -1) {
						arrayFiles.add(f);
					}
				}
			}
		}

		return arrayFiles;

	}

	/**
	 * A file is kept once, and only if its base name contains none of the names.
	 */
	public static List<File> excludeFilesByName(List<File> files, List<String> names, boolean ignoreCase) {

		if (names == null || names.size() == 0) {
			return files;
		}

		List<File> arrayFiles = new ArrayList<File>();
		for (File f : files) {

			String basename = FilenameUtils.getBaseName(f.getName());
			if (ignoreCase) {
				basename = basename.toLowerCase();
			}

			boolean excluded = false;
			for (String n : names) {
				if (ignoreCase) {
					n = n.toLowerCase();
				}

				if (basename.indexOf(n) != -1) {
					excluded = true;
				}
			}
			if (!excluded) {
				arrayFiles.add(f);
			}
		}

		return arrayFiles;

	}

	/**
	 * Same rule as excludeFilesByName: a file is kept once, and only if its extension contains
	 * none of the given strings.
	 */
	public static List<File> excludeFilesByExtension(List<File> files, List<String> extensions, boolean ignoreCase) {

		if (extensions == null || extensions.size() == 0) {
			return files;
		}

		List<File> arrayFiles = new ArrayList<File>();
		for (File f : files) {
			String extension = FilenameUtils.getExtension(f.getName());

			if (ignoreCase) {
				extension = extension.toLowerCase();
			}

			boolean excluded = false;
			// An empty string in extensions is contained in every extension, so it excludes every
			// file.
			for (String e : extensions) {

				if (ignoreCase) {
					e = e.toLowerCase();
				}

				if (extension.indexOf(e) != -1) {
					excluded = true;
				}
			}
			if (!excluded) {
				arrayFiles.add(f);
			}
		}

		return arrayFiles;

	}

	/**
	 * Appends content of input to output file
	 * 
	 * @param input
	 *            The appending file
	 * @param output
	 *            The file to be appended to
	 * @throws IOException
	 */
	public static void appendFile(File input, File output) throws IOException {
		FileInputStream source = new FileInputStream(input);
		// Append mode makes transferTo write the input after the output's existing bytes; a
		// missing output file is created.
		FileOutputStream destination = new FileOutputStream(output, true);
		FileChannel sourceFileChannel = source.getChannel();
		FileChannel destinationFileChannel = destination.getChannel();

		try {
			long size = sourceFileChannel.size();
			sourceFileChannel.transferTo(0, size, destinationFileChannel);
		} finally {
			source.close();
			destination.close();
			sourceFileChannel.close();
			destinationFileChannel.close();
		}
	}

	/**
	 * Copy file content to other file
	 * 
	 * @param input
	 * @param output
	 * @throws IOException
	 */
	public static void copyFile(File input, File output) throws IOException {
		FileInputStream source = new FileInputStream(input);
		// Without the append flag the output is truncated first.
		FileOutputStream destination = new FileOutputStream(output);
		FileChannel sourceFileChannel = source.getChannel();
		FileChannel destinationFileChannel = destination.getChannel();

		try {
			long size = sourceFileChannel.size();
			sourceFileChannel.transferTo(0, size, destinationFileChannel);
		} finally {
			source.close();
			destination.close();
			sourceFileChannel.close();
			destinationFileChannel.close();
		}
	}

	/**
	 * copies inputFolder to output folder
	 * 
	 * @param inputFolder
	 * @param outputFolder
	 */
	public static void copyDirectory(File inputFolder, File outputFolder) {

		String finalName = inputFolder.getName();
		int counter = 1;

		// A folder of the same name already in outputFolder gets the copy a suffix: copying "data"
		// where "data" stands gives "data_1".
		if (folderNameExists(outputFolder.listFiles(), inputFolder.getName())) {
			// The folder is listed again on each test and names compare ignoring case, so with
			// "Data" and "data_1" present, input "data" becomes "data_2".
			while (folderNameExists(outputFolder.listFiles(), inputFolder.getName() + "_" + counter)) {
				counter++;
			}
			finalName += "_" + counter;
		}

		File[] listFiles = inputFolder.listFiles();

		File outputDir = new File(outputFolder + File.separator + finalName);

		if (!outputDir.exists()) {
			// If the folder cannot be created the method returns without copying or reporting.
			if (!outputDir.mkdir()) {
				return;
			}
		}

		for (File f : listFiles) {
			if (f.isFile()) {
				try {
					FileUtils.copyFileToDirectory(f, outputDir);
				} catch (IOException e) {
					// A failed copy is only printed and the loop goes on, so the target may hold
					// part of the tree.
					e.printStackTrace();
				}
			} else {
				try {
					// Subdirectories are copied into outputDir as subfolders of the same name.
					FileUtils.copyDirectoryToDirectory(f, outputDir);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Creates a folder named after inputFolder next to outputFolder, adding a
	 * numeric suffix if the name is already taken
	 * 
	 * @param inputFolder
	 * @param outputFolder
	 * @return the created folder
	 */
	public static File copyFolder(File inputFolder, File outputFolder) {
		String finalName = inputFolder.getName();

		// The listing is taken once, and the new folder goes into outputFolder's parent: for
		// /x/out with /x holding "data", input "data" gives /x/data_1.
		File[] parentContents = outputFolder.getParentFile().listFiles();
		int counter = 1;
		if (folderNameExists(parentContents, inputFolder.getName())) {
			while (folderNameExists(parentContents, inputFolder.getName() + "_" + counter)) {
				counter++;
			}
			finalName += "_" + counter;
		}

		File outputDir = new File(outputFolder.getParent() + File.separator + finalName);
		if (!outputDir.exists()) {
			// The mkdir result is not checked, so the returned File may not exist on disk.
			outputDir.mkdir();
		}

		return outputDir;
	}

	/**
	 * A regular file is copied into outputDir; anything else has its contents copied straight into
	 * outputDir, not into a subfolder. Errors are printed, not thrown.
	 */
	public static void fileCopy(File file, File outputDir) {
		if (file.isFile()) {
			try {
				FileUtils.copyFileToDirectory(file, outputDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			try {
				FileUtils.copyDirectory(file, outputDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Case-insensitive test for a subfolder called name; regular files of that name do not count.
	 */
	public static boolean folderNameExists(File[] outputFolderContents, String name) {
		for (File f : outputFolderContents) {
			if (f.isDirectory() && f.getName().equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Tests only the given File itself, not its contents.
	 */
	public static boolean folderNameExists(File outputFolder, String name) {

		if (outputFolder.isDirectory() && outputFolder.getName().equalsIgnoreCase(name)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the shallowest folders under parent whose name contains any of names, ignoring case;
	 * a matching folder is not searched further. With {"seq"}, root/a/seqs/seq2 yields only
	 * root/a/seqs.
	 */
	public static List<File> getDirectoryListRecursive(File parent, String[] names) {

		List<File> listMatchFolders = new ArrayList<File>();
		List<File> listMatchSubFolders = new ArrayList<File>();
		for (File f : parent.listFiles()) {
			if (f.isDirectory()) {
				boolean matches = false;
				for (int j = 0; j < names.length && !matches; j++) {
					if (f.getName().toLowerCase().indexOf(names[j].toLowerCase()) >= 0) {
						matches = true;
					}
				}

				if (!matches) {
					listMatchSubFolders = getDirectoryListRecursive(f, names);
					for (File file : listMatchSubFolders) {
						listMatchFolders.add(file);
					}
				} else {
					listMatchFolders.add(f);
				}
			}
		}

		return listMatchFolders;

	}

	/**
	 * Adds one folder entry per subfolder whose absolute path contains a key, case-sensitively;
	 * destination starts at the key, so "run" in "/d/run1" gives "run1". Matched folders are not
	 * descended into.
	 */
	public static void getMatchingDirectories(File parent, String[] keys, List<MatchingFile> matchingFiles) {

		boolean matches = false;

		for (File f : parent.listFiles()) {
			if (f.isDirectory()) {
				for (String k : keys) {
					// The full path is tested, so if parent's own path contains a key, each direct
					// subfolder matches; a folder matching several keys is added once per key.
					int index = f.getAbsolutePath().indexOf(k);
					if (index >= 0) {
						MatchingFile matchingFile = new MatchingFile(f.getAbsolutePath(),
								f.getAbsolutePath().substring(index), true);
						matchingFiles.add(matchingFile);
						matchingFile.addChildren(getMatchingList(f, f.getAbsolutePath()));
						matches = true;
					}
				}

				if (!matches) {
					getMatchingDirectories(f, keys, matchingFiles);
				}
				// Reset for each subfolder so one sibling's hit does not stop the search into the
				// next.
				matches = false;

			}
		}
	}

	/**
	 * Collects every regular file below parent at any depth as non-folder entries; startPath
	 * "/d/run1" and file "/d/run1/a/b.txt" give "/a/b.txt". Subfolders add no entries of their
	 * own.
	 */
	private static List<MatchingFile> getMatchingList(File parent, String startPath) {

		List<MatchingFile> listMatching = new ArrayList<MatchingFile>();
		for (File child : parent.listFiles()) {
			if (child.isFile()) {
				listMatching.add(new MatchingFile(child.getAbsolutePath(),
						child.getAbsolutePath().substring(startPath.length()), false));
			} else {
				listMatching.addAll(getMatchingList(child, startPath));
			}
		}
		return listMatching;

	}

}
