/*
 * Copies a list of files into one output folder as a JFace progress operation, one monitor tick
 * per file. A name already taken in the folder is replaced by the first free name of the form
 * base_N.ext before copying through ManagementUtils. A free name is copied with
 * FileUtils.copyFileToDirectory. An IOException on one file is printed and the loop moves on. A
 * cancel request raises InterruptedException after the current file.
 */
package com.calvetro.dbeditor.jobs.management;

import com.calvetro.dbeditor.model.management.ManagementUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class CopyFilesRunnable implements IRunnableWithProgress {

	private File[] fileList;
	private File outputFolder;
	private int countFiles;
	private boolean deleteSource;

	private String[] nonMatchingFiles;
	
	private Shell shell;
	
	public CopyFilesRunnable(File[] fileList, File outputFolder, boolean deleteSource,
							 String[] nonMatchingFiles, Shell shell) {
		
		this.fileList = fileList;
		this.outputFolder = outputFolder;
		this.deleteSource = deleteSource;
		this.nonMatchingFiles = nonMatchingFiles;
		this.shell = shell;
	}

	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {

		monitor.beginTask("Copy files to directory", fileList.length);

		for (int i = 0; i < fileList.length; i++) {
			
			monitor.subTask(fileList[i].getName());
			countFiles++;

			try {

				// The path the file would get under its own name; its existence decides whether a
				// renamed copy is needed.
				File tmpDestination = new File(outputFolder.getAbsolutePath() + File.separator + fileList[i].getName());
				boolean destinationExists = tmpDestination.exists();

				if (destinationExists) {

					// The listing is sorted because Arrays.binarySearch needs sorted input. It is
					// read once per colliding file, before the new copy is made.
					String[] destinationNames = outputFolder.list();
					Arrays.sort(destinationNames);

					int suffix = 1;
					String testName = null;

					// Example: with a.fa and a_1.fa present, the loop tries a_1.fa (found), then
					// a_2.fa (absent), so the copy is written as a_2.fa.
					do {

						testName = FilenameUtils.getBaseName(tmpDestination.getName()) + "_" + suffix + "." 
							+ FilenameUtils.getExtension( tmpDestination.getName() );

						suffix++;
					} while (Arrays.binarySearch(destinationNames, testName) >= 0);
					
					ManagementUtils.copyFile(fileList[i], new File(outputFolder + File.separator + testName));	

				} else {

					FileUtils.copyFileToDirectory(fileList[i], outputFolder);
				}

			} catch (IOException e) {

				// An IOException affects only this file; the tick below still counts it and the
				// next file is attempted.
				e.printStackTrace();
			}

			monitor.worked(1);

			// Checked after each file, so the file being copied always finishes before
			// InterruptedException is raised.
			if (monitor.isCanceled()) {

				throw new InterruptedException();
			}
		}

		monitor.done();
	}
}
