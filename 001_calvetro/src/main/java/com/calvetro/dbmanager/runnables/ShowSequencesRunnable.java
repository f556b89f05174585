/*
 * Extracts the records numbered indexFrom to indexTo from one FASTA or FASTQ file as a single text
 * block; numbering starts at 0 and both ends are included. run dispatches on isFASTA to a line
 * reader for each format. Each reader stops once the record after indexTo is reached, and
 * getSequences returns the text after run.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.utils.SequenceFileInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ShowSequencesRunnable implements IRunnableWithProgress {

	private SequenceFileInfo fileInfo;
	private int indexFrom;
	private int indexTo;
	private int itemCount;
	private int stepSize = 1;
	private StringBuilder builder;

	/**
	 * Manual test that prints the second to fifth records (indexes 1 to 4) of a sample file.
	 */
	public static void main(String[] args) {
		try {
			SequenceFileInfo fileInfo = new SequenceFileInfo(new File("/data/material_gpro/lubina/seabass_lubina.fa"));
			fileInfo.printInfo();
			ShowSequencesRunnable runnable = new ShowSequencesRunnable(fileInfo, 1, 4);
			runnable.run(new NullProgressMonitor());
			System.out.println("Sequences:\n" + runnable.getSequences());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Runnable for obtaining a range of sequences (id start from 0)
	 */
	public ShowSequencesRunnable(SequenceFileInfo fileInfo, int indexFrom, int indexTo) {
		this.fileInfo = fileInfo;
		this.indexFrom = indexFrom;
		this.indexTo = indexTo;
		// stepSize spreads about 100 progress ticks over the sequence count, e.g. 800 sequences
		// gives a step of 8.
		itemCount = fileInfo.getSequenceCount();
		if (itemCount > 100) {
			stepSize = itemCount / 100;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Reading file...", 100);
		builder = new StringBuilder();
		try {
			if (fileInfo.isFASTA()) {
				retrieveFromFasta(monitor);
			}
			else {
				retrieveFromFastq(monitor);
			}
		} catch (IOException e) {
			throw new InvocationTargetException(e);
		}
		monitor.done();

	}

	/**
	 * Retrieve information for a fasta file
	 * 
	 * @param monitor
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void retrieveFromFasta(IProgressMonitor monitor) throws IOException, InterruptedException {
		BufferedReader reader = new BufferedReader(new FileReader(fileInfo.getInputFile()));
		try {
			String line;
			// The count starts at -1 so that the first header makes it 0. Lines before any header
			// therefore never fall in range.
			int sequenceCount = -1;
			// Reading stops right after the header of record indexTo + 1 raises the count past
			// indexTo, and that header is not appended. For example, indexFrom 1 and indexTo 4
			// stop on the sixth header.
			while ((line = reader.readLine()) != null && sequenceCount <= indexTo) {
				if (!line.isEmpty()) {
					if (line.charAt(0) == '>') {
						sequenceCount++;
					}
					if (sequenceCount >= indexFrom && sequenceCount <= indexTo) {
						if (line.charAt(0) == '>') {
							// Each header goes on its own line, but a record's sequence lines are
							// appended back to back, so a multi-line sequence comes out as one
							// line.
							builder.append("\n" + line + "\n");
						} else {
							builder.append(line);
						}
					}
				}
				if (sequenceCount % stepSize == 0) {
					monitor.worked(1);
				}
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
			}

		} finally {
			reader.close();
		}
	}

	/**
	 * Retrieve information for a fastq file
	 * 
	 * @param monitor
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void retrieveFromFastq(IProgressMonitor monitor) throws IOException, InterruptedException {
		BufferedReader reader = new BufferedReader(new FileReader(fileInfo.getInputFile()));
		try {
			String line;
			// FASTQ records are counted from 0 directly, because each non-empty line read here is
			// taken as the header of a four-line record.
			int sequenceCount = 0;
			while ((line = reader.readLine()) != null && sequenceCount <= indexTo) {
				if (!line.isEmpty()) {
					if (sequenceCount >= indexFrom && sequenceCount <= indexTo) {
						builder.append(line + "\n");
						builder.append(reader.readLine() + "\n");
						builder.append(reader.readLine() + "\n");
						builder.append(reader.readLine() + "\n");
					}
					else {
						// Out-of-range records still have their three following lines consumed, so
						// that the next pass starts on a header.
						reader.readLine();
						reader.readLine();
						reader.readLine();
					}
					if (sequenceCount % stepSize == 0) {
						monitor.worked(1);
					}
					if (monitor.isCanceled()) {
						throw new InterruptedException();
					}
					sequenceCount++;
				}
			}

		} finally {
			reader.close();
		}
	}

	/**
	 * Get the sequences obtained
	 * @return
	 */
	public String getSequences() {
		return builder.toString();
	}
}
