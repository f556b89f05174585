/*
 * Builds an AssemblyMetrics report for each input file and writes it as text into the destination
 * folder. run processes files in list order with one progress unit per file and checks for
 * cancellation after each one; writeReport does the file output.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.dbeditor.utils.AssemblyMetrics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Calculates the assembly metrics of each input file and writes a report per file
 *
 */
public class OverallMetricsRunnable implements IRunnableWithProgress {

	private List<File> filesToBeProcessed=new ArrayList<File>();
	private File fileDestination;
	private final String TITLE="Overall metrics";
	
	public OverallMetricsRunnable(File[] filesInput,	File dirOutput) {
		fileDestination=dirOutput;
		
		for(File file:filesInput)
			filesToBeProcessed.add(file);
		
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		List<String> listFailedFiles =new ArrayList<String>();
		
		monitor.beginTask(TITLE, filesToBeProcessed.size());
		for(File file:filesToBeProcessed) {
			monitor.subTask("Processing file: " + file.getName());
			
			AssemblyMetrics metrics=new AssemblyMetrics(file.getAbsolutePath());
			String report = metrics.printReport();

			// assembly.fasta yields <fileDestination>/assembly_metrics.txt.
			File fileReport = new File(fileDestination,FilenameUtils.getBaseName(file.getName())+"_metrics.txt");
			try {
				writeReport(fileReport,report);
			} catch (IOException e) {
				// A write failure only records the path locally and prints the trace; the
				// remaining files are still handled.
				listFailedFiles.add(file.getAbsolutePath());
				e.printStackTrace();
			}

			monitor.worked(1);
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
		}
		
		monitor.done();
		
	}
	
	private void writeReport(File outputFile, String report) throws IOException {
		// FileWriter without append truncates, so an existing report of the same name is replaced;
		// closing in finally flushes the buffer.
		BufferedWriter writer=new BufferedWriter(new FileWriter(outputFile));
		
		try {
			writer.append(report);
		}finally {
			writer.close();
		}
		
	}

}
