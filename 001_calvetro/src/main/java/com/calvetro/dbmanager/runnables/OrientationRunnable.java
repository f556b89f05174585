/*
 * Rewrites each selected sequence file as its reverse, complement or reverse complement through
 * SequenceUtils, writing into the output folder. With overwrite set, the result is copied back
 * over the input and the folder copy is deleted. run handles the files in array order, one
 * progress unit each, and checks for cancellation only after a file is finished.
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

public class OrientationRunnable implements IRunnableWithProgress {
	
	private File[]																				inputFile;
	private File																				outputFolder;
	
	public final static int																			MODE_REVERSE					= 0;
	public final static int																			MODE_COMPLEMENT					= 1;
	public final static int																			MODE_REVERSE_COMPLEMENT			= 2;
	
	/**
	 * Only the three MODE_ constants select an operation; any other value processes no file but
	 * still advances progress for each.
	 */
	private int																					mode							= MODE_REVERSE;
	private boolean																				overwrite						= false;
	
	public OrientationRunnable(File[] inputFile, File outputFolder,int mode, boolean overwrite) {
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
			
			if(mode==MODE_REVERSE) {
				// reads.fq becomes <outputFolder>/reads_reverse.fq; the other modes put
				// _complement or _reversecomplement in the same position.
				outputName = outputFolder.getAbsolutePath() + "/" + FilenameUtils.getBaseName(f.getName()) + 
						"_reverse." + FilenameUtils.getExtension(f.getName()) ;
				
				try {
					SequenceUtils.reverse(f, new File(outputName));
					if(overwrite) {
						// The copy comes first and the delete second, so the converted content is
						// already in the input path before the folder copy is removed.
						FileUtils.copyFile(new File(outputName), f);
						FileUtils.deleteQuietly(new File(outputName));
					}
				} catch (IOException e) {
					// Errors are only printed; the next file is still processed and run ends
					// normally.
					e.printStackTrace();
				}
				
			}else if(mode==MODE_COMPLEMENT) {

				outputName = outputFolder.getAbsolutePath() + "/" + FilenameUtils.getBaseName(f.getName()) + 
						"_complement." + FilenameUtils.getExtension(f.getName()) ;
				
				try {
					SequenceUtils.complement(f, new File(outputName));
					if(overwrite) {
						FileUtils.copyFile(new File(outputName), f);
						FileUtils.deleteQuietly(new File(outputName));
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else if(mode==MODE_REVERSE_COMPLEMENT) {

				outputName = outputFolder.getAbsolutePath() + "/" + FilenameUtils.getBaseName(f.getName()) + 
						"_reversecomplement." + FilenameUtils.getExtension(f.getName()) ;
				
				try {
					SequenceUtils.reverseComplement(f, new File(outputName));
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
