/*
 * Deletes each given file or directory with FileUtils.deleteQuietly inside a progress operation,
 * one tick per entry. Cancellation is checked after each deletion and raises InterruptedException.
 * The finally block always closes the monitor.
 */
package com.calvetro.dbeditor.jobs.management;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class DeleteFilesRunnable implements IRunnableWithProgress {

	private File[] listFiles;
	private int countFiles = 0;
	
	public DeleteFilesRunnable(File[] listFiles) {
		
		this.listFiles = listFiles;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		
		try {
			
			monitor.beginTask("Delete files", listFiles.length);
			
			for (int i = 0; i < listFiles.length; i++) {
				
				monitor.subTask("Deleting file: " + listFiles[i]);
				
				// Directories are removed recursively, and failures are silent.
				FileUtils.deleteQuietly(listFiles[i]);
				
				monitor.worked(1);
				
				countFiles++;
				
				// The entry just processed has already been deleted when the cancel is noticed.
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
			}
			
		} finally {
			
			monitor.done();
		}
		
	}

}
