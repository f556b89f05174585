/*
 * Copies the records numbered indexFrom to indexTo, counting from 1 and inclusive, from a FASTA or
 * FASTQ file into a new file. run chooses saveFasta or saveFastq by SequenceFileInfo.isFASTA,
 * wraps I/O failures in InvocationTargetException and calls done in finally. saveFasta counts
 * records by header lines, while saveFastq takes four lines per record; both stop once the counter
 * passes indexTo.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.utils.FastaUtils;
import com.calvetro.utils.SequenceFileInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Writes a fasta or fastq file with a range of sequences 
 *
 */
public class SaveFileIntervalRunnable implements IRunnableWithProgress{
	
	private File sequenceFile;
	private SequenceFileInfo fileInfo;
	private File outputFile;
	private int indexFrom=1;
	private int indexTo=-1;
	private int stepSize=1;
	/**
	 * run does not reset this, so a second run on the same instance continues counting from where
	 * the first stopped.
	 */
	private int sequenceCount=0;
	
	
	
	/**
	 * Stand-alone use: copies records 1 to 10 of one fixed file into another with a
	 * NullProgressMonitor, so no progress is shown.
	 */
	public static void main(String[] args) {
		try {
			
			File sFile= new File("/data/material_gpro/lubina/seabass_lubina.fa");
			File oFile = new File("/data/material_gpro/lubina/seabass_lubina_1_10.fa");

			int indexFrom=1;
			int indexTo=10;
			
			SequenceFileInfo sFileInfo = new SequenceFileInfo(sFile);
			
			SaveFileIntervalRunnable runnable= new SaveFileIntervalRunnable( sFile, sFileInfo,oFile, indexFrom, indexTo);
			
			runnable.run(new NullProgressMonitor());

			System.out.println("Finalizado");
		
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		
	}
	
	

	
	public SaveFileIntervalRunnable( File sequenceFile, SequenceFileInfo fileInfo,  File outputFile, int indexFrom, int indexTo) {
		super();
		this.sequenceFile=sequenceFile;
		this.fileInfo=fileInfo;
		this.outputFile=outputFile;
		this.indexFrom=indexFrom;
		this.indexTo=indexTo;

		if(fileInfo.getSequenceCount()>100) {
			// Aims at about 100 progress ticks: 5000 sequences give stepSize 50, and at 100 or
			// fewer it stays 1.
			this.stepSize=fileInfo.getSequenceCount()/100;
		}
		
	}



	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			monitor.beginTask("Save file", 100);
	
			if (fileInfo.isFASTA()) {
				saveFasta(monitor);
			} else {
				saveFastq(monitor);
			}
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		} finally {
			monitor.done();
		}
	}

	
	private void saveFasta(IProgressMonitor monitor) throws IOException,InterruptedException {
		BufferedReader reader=new BufferedReader(new FileReader(sequenceFile));
		BufferedWriter writer=new BufferedWriter(new FileWriter(outputFile));
		String line;
		
		try {
			// The line is read before the count test, so with indexTo 10 the header of record 11
			// is read, counted and not written, and the next test ends the loop.
			while ((line=reader.readLine())!=null && sequenceCount<=indexTo) {
				if (!line.isEmpty()) {
					if (line.charAt(0)=='>') {
						sequenceCount++;
					}		
					if(sequenceCount>=indexFrom && sequenceCount<=indexTo) {
						if(line.charAt(0)=='>') {
							writer.append(line+"\n");	
						}else {
							// Sequence lines are reflowed by FastaUtils.formatSequence at width 80
							// rather than copied unchanged. Lines before the first header have
							// count 0 and are never written while indexFrom is 1 or more.
							writer.append(FastaUtils.formatSequence(line, 80)+"\n");
						}

					}
				}
										
				if (sequenceCount%stepSize==0) {
					monitor.worked(1);
				}

				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
				
				if (sequenceCount%stepSize==0) {
					monitor.worked(1);
				}
			}
		}finally {
			reader.close();
			writer.close();
		}
	}

	private void saveFastq(IProgressMonitor monitor) throws IOException, InterruptedException {
		BufferedReader reader=new BufferedReader(new FileReader(sequenceFile));
		BufferedWriter writer=new BufferedWriter(new FileWriter(outputFile));
		
		String line;
		
		try {
			
			while ((line=reader.readLine())!=null && sequenceCount<=indexTo) {
			
				if (line.isEmpty()) {
					continue;
				}
				
				sequenceCount++;
				
				if (sequenceCount>=indexFrom && sequenceCount<=indexTo) {
					writer.append(line+"\n");
					// Assumes four lines per record: the non-empty line just counted plus the next
					// three, which are written together or skipped together.
					writer.append(reader.readLine()+"\n");
					writer.append(reader.readLine()+"\n");
					writer.append(reader.readLine()+"\n");
				}else {
					reader.readLine();
					reader.readLine();
					reader.readLine();
				}
				
				
				if (sequenceCount%stepSize==0) {
					monitor.worked(1);
				}
				
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
				
				if (sequenceCount%stepSize==0) {
					monitor.worked(1);
				}
			}
		}finally {
			reader.close();
			writer.close();
		}
					
	}
}
