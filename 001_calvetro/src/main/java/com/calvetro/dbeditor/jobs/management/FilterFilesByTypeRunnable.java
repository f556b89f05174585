/*
 * Parses each file with FASTAReader and keeps files that hold at least one record and fit the
 * requested sequence type, in input order, one progress tick per file. Files that fail to parse
 * are printed and left out. The result is read through getFilteredFiles after run.
 */
package com.calvetro.dbeditor.jobs.management;

import com.calvetro.javabiotoolkit.io.FASTAReader;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class FilterFilesByTypeRunnable implements IRunnableWithProgress {

	private List<File> filteredFiles;
	private List<File> files;
	private boolean nucleotide;
	private boolean protein;
	
	public FilterFilesByTypeRunnable(List<File> files, boolean nucleotide, boolean protein) {
		
		this.files = files;
		this.nucleotide = nucleotide;
		this.protein = protein;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		
		try {
			
			monitor.beginTask("Filter files by type", files.size());
			
			filteredFiles = new LinkedList<File>();
			
			for (File f : files) {
				
				monitor.subTask(f.getName());
				
				try {
					
					FASTAReader fastaParser = new FASTAReader(f);
					
					fastaParser.parse();
				
					//Si FASTA válido
					if (fastaParser.getFastaRecords().size() != 0) {
						
						if (nucleotide && fastaParser.isDnaFile(0.15, 0.85)) {
							
							filteredFiles.add(f);
						}
						
						else if (protein && !fastaParser.isDnaFile(0.15, 0.85) && fastaParser.isProteinFile()) {
							
							filteredFiles.add(f);
						}
						
						else if (nucleotide && protein) {
							
							filteredFiles.add(f);
							
						} else if (!nucleotide && !protein) {
							
							filteredFiles.add(f);
						}
					}
					
					fastaParser = null;
					
				} catch (Exception e) {
					
					e.printStackTrace();
				}
				
				monitor.worked(1);
				
				// Checked after each file; the finally block still calls monitor.done().
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
			}
		} finally {
			
			monitor.done();
		}
	}

	/**
	 * Null before run has started; after a cancel it holds the files accepted so far.
	 */
	public List<File> getFilteredFiles() {
	
		return filteredFiles;
	}
}
