/*
 * Copies each given file into outputDirectory inside a progress operation, one tick per file.
 * Existing names are avoided by trying base_1.ext, base_2.ext and so on against a sorted listing
 * of the folder. I/O failures are printed per file without stopping the loop. Cancellation throws
 * InterruptedException, and a finally block closes the monitor on every exit path.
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

public class CopyFilesToDirectoryRunnable implements IRunnableWithProgress{

	private File[] fileList;
	private File outputDirectory;
	private int countFiles = 0;
	private boolean delete = false;
	
	public CopyFilesToDirectoryRunnable(File[] fileList, File outputDirectory, boolean delete) {
		
		this.fileList = fileList;
		
		this.outputDirectory = outputDirectory;
		
		this.delete = delete;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		
		try {
			
			monitor.beginTask("Copying files", fileList.length);
			
			// The sub-task label is set once for the whole run, not per file.
			monitor.subTask("Copying files");
			
			for (int i = 0; i < fileList.length; i++) {
				
				countFiles++;
				
				try {
					
					File tmpDestination = new File(outputDirectory.getAbsolutePath() + File.separator + fileList[i].getName());
					boolean destinationExists = tmpDestination.exists();
					
					if (destinationExists) {
						
						String[] destinationNames = outputDirectory.list();
						// The listing is sorted so binarySearch can test candidate names. For
						// example, if x.txt and x_1.txt exist, the chosen name is x_2.txt.
						Arrays.sort(destinationNames);
						
						int suffix = 1;
						String testName = null;
						do {
							testName = FilenameUtils.getBaseName(tmpDestination.getName()) + "_" + suffix + "." + FilenameUtils.getExtension( tmpDestination.getName() );

							suffix++;
						} while (Arrays.binarySearch(destinationNames, testName) >= 0);
						
						ManagementUtils.copyFile(fileList[i], new File(outputDirectory + File.separator + testName));						
					}
					
					else {
						
						FileUtils.copyFileToDirectory(fileList[i], outputDirectory);
					}
				} catch (IOException e) {

					// The failed file is skipped but still counted in progress.
					e.printStackTrace();
				}
				
				monitor.worked(1);

				// Raised only after a whole file has been copied; the finally clause still calls
				// monitor.done().
				if (monitor.isCanceled()) {

					throw new InterruptedException();	
				}
			}
		} finally {

			monitor.done();
		}
	}
}
