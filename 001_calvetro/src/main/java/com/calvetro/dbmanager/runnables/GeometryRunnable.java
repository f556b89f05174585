/*
 * Converts each selected sequence file between RNA and DNA through SequenceUtils. The result is
 * written into the output folder; with overwrite set, it is copied back over the input and the
 * folder copy is deleted. run walks the files in array order, reporting one progress unit per file
 * and checking for cancellation only after each file finishes.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.SequenceUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Writes one converted copy of each input file into the output folder, named after the input with
 * "_dna" or "_rna" before the extension, and can then overwrite the input with the result.
 */
public class GeometryRunnable implements IRunnableWithProgress {
	
	private File[]																				inputFile;
	private File																				outputFolder;
	
	public final static int																			MODE_DNA						= 0;
	public final static int																			MODE_RNA						= 1;
	
	/**
	 * Only MODE_DNA and MODE_RNA select a conversion; any other value makes run skip every file
	 * while still counting it as worked.
	 */
	private int																					mode							= MODE_DNA;
	private boolean																				overwrite						= false;


	public GeometryRunnable(File[] inputFile, File outputFolder,int mode, boolean overwrite) {
		this.inputFile = inputFile;
		this.outputFolder = outputFolder;
		this.mode=mode;
		this.overwrite=overwrite;
	}
	
	/** {@inheritDoc} */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Orientation", this.inputFile.length);
		
		String outputName;
		
		for (File f : this.inputFile) {
			monitor.subTask("Processing file: " + f.getName());
			
			if(mode==MODE_DNA) {
				// For input reads.fa this gives <outputFolder>/reads_dna.fa; a name with no
				// extension, such as reads, gives reads_dna. with a trailing dot.
				outputName = outputFolder.getAbsolutePath() + "/" + FilenameUtils.getBaseName(f.getName()) + 
						"_dna." + FilenameUtils.getExtension(f.getName()) ;
				
				try {
					SequenceUtils.translateRNAToDNA(f, new File(outputName));
					if(overwrite) {
						FileUtils.copyFile(new File(outputName), f);
						FileUtils.deleteQuietly(new File(outputName));
					}
				} catch (IOException e) {
					// The failure is only printed; the loop goes on to the next file and run still
					// returns normally.
					e.printStackTrace();
				}
				
			}else if(mode==MODE_RNA) {
	
				outputName = outputFolder.getAbsolutePath() + "/" + FilenameUtils.getBaseName(f.getName()) + 
						"_rna." + FilenameUtils.getExtension(f.getName()) ;
				
				try {
					SequenceUtils.translateDNAToRNA(f, new File(outputName));
					if(overwrite) {
						FileUtils.copyFile(new File(outputName), f);
						FileUtils.deleteQuietly(new File(outputName));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}			
			}

			
			monitor.worked(1);
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
		}
		
		monitor.done();
	}

}
