/*
 * Passes a list of files in order to ManagementUtils.appendFile for one output file, under a JFace
 * progress dialog, and counts the files handled without an exception. Unlike JoinFilesJob it does
 * not empty the output first. A failing file is printed and skipped rather than ending the run.
 */
package com.calvetro.dbeditor.jobs.management;

import com.calvetro.dbeditor.model.JoinFiles;
import com.calvetro.dbeditor.model.management.ManagementUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class JoinFilesRunnable implements IRunnableWithProgress {
	
	private JoinFiles joinFiles = new JoinFiles();
	
	private File[] fileList;
	private File outputFile;
	private int countFiles;
	
	public JoinFilesRunnable(File[] fileList, File outputFile) {
		this.fileList = fileList;
		this.outputFile = outputFile;
		this.countFiles = 0;
	}
	
	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		boolean append = false;
		
		try {
			monitor.beginTask("Join files", fileList.length);
			for (int i = 0; i < fileList.length; i++) {
				monitor.subTask(fileList[i].getName());
				append = true;
				
				if (i == 0) {
					append = false;
				}
			
				try {
					ManagementUtils.appendFile(fileList[i], outputFile);
					countFiles++;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				monitor.worked(1);
				// Cancel is checked after each file, and the InterruptedException leaves the files
				// already appended in place; getCountFiles still tells how many.
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
			}
		} finally {
			monitor.done();
		}
		
	}
	
	public int getCountFiles() {
		return countFiles;
	}
}
