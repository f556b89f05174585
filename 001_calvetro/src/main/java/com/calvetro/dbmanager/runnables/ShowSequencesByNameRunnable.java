/*
 * Collects the records whose names appear in a given list from one FASTA or FASTQ file, and
 * returns them as one text block plus the list of names found. run resets both outputs and
 * dispatches on isFASTA to a line reader for each format. Each finished record goes to a check
 * method that binary-searches the sorted name list; on a hit it appends the record and removes
 * that name. Reading ends early once every listed name has been found, and the getters are
 * meaningful only after run.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.utils.FastaUtils;
import com.calvetro.utils.SequenceFileInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ShowSequencesByNameRunnable implements IRunnableWithProgress {

	private SequenceFileInfo fileInfo;
	private int itemCount;
	private int stepSize = 1;
	private StringBuilder builder;
	private List<String> listNames;
	private List<String> listFoundNames;

	/**
	 * Manual test that prints the file info and the records whose names are in a fixed list.
	 */
	public static void main(String[] args) {
		try {
			SequenceFileInfo fileInfo = new SequenceFileInfo(new File("/data/temp/1000.fastq"));
			fileInfo.printInfo();
			List<String> listNames = new ArrayList<String>();
			listNames.add("HWI-ST0857_195:6:2210:1485:2134#6@0/1");
			listNames.add("HWI-ST0857_195:6:2210:1738:2113#6@0/1");
			listNames.add("HWI-ST0857_195:6:2210:1378:2207#6@0/1");
			
			ShowSequencesByNameRunnable runnable = new ShowSequencesByNameRunnable(fileInfo, listNames);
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
	 * Runnable for obtaining the sequences whose names are in the given list
	 */
	public ShowSequencesByNameRunnable(SequenceFileInfo fileInfo, List<String> listNames) {
		// Sorting is required by the binary searches in the check methods. It reorders the
		// caller's list, and the removals made during run shrink that same list.
		this.fileInfo = fileInfo;
		this.listNames = listNames;
		itemCount = fileInfo.getSequenceCount();
		// stepSize spreads about 100 progress ticks over the sequence count, e.g. 5000 sequences
		// gives a step of 50.
		if (itemCount > 100) {
			stepSize = itemCount / 100;
		}
		Collections.sort(listNames);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Reading file...", 100);
		builder = new StringBuilder();
		listFoundNames = new ArrayList<String>();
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
			String currentName = "";
			StringBuilder currentBuilder = new StringBuilder();

			int sequenceCount = 0;
			// The loop stops as soon as listNames is empty, since every wanted name has then been
			// found.
			while ((line = reader.readLine()) != null && listNames.size() > 0) {
				if (!line.isEmpty()) {
					// A header line closes the previous record, which is checked before the new
					// name and sequence buffer start. The last record has no following header, so
					// it is checked after the loop.
					if (line.charAt(0) == '>') {
						sequenceCount++;
						// Check the previous sequence
						if (!currentName.isEmpty()) {
							checkFastaSequence(currentName, currentBuilder);
						}
						currentName = line.trim();
						currentBuilder = new StringBuilder();
					} else {
						// Multi-line sequences are joined into one string, which is re-formatted
						// by FastaUtils when the record is written.
						currentBuilder.append(line.trim());
					}
				}
				if (sequenceCount % stepSize == 0) {
					monitor.worked(1);
				}
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
			}

			// Last sequence to be checked
			if (!currentName.isEmpty()) {
				checkFastaSequence(currentName, currentBuilder);
			}

		} finally {
			reader.close();
		}
	}

	/**
	 * Check if the sequence belongs to the list
	 * 
	 * @param name
	 * @param builderSequence
	 */
	private void checkFastaSequence(String name, StringBuilder builderSequence) {
		// The '>' is stripped before the lookup, so list entries must be bare names: ">seq7" is
		// looked up as "seq7".
		if (name.charAt(0) == '>') {
			name = name.substring(1);
		}
		int res = Collections.binarySearch(listNames, name);
		if (res >= 0) {
			builder.append(">" + name);
			builder.append("\n");
			builder.append(FastaUtils.formatSequence(builderSequence.toString(), 120));
			builder.append("\n");
			// Removing the found entry keeps the list sorted, so later binary searches stay valid.
			// A repeated name in the file is returned only once unless it was listed twice.
			listNames.remove(res);
			listFoundNames.add(name);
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
			int sequenceCount = 0;
			// Each non-empty line is taken as the first of a four-line record: header, sequence,
			// separator and quality.
			while ((line = reader.readLine()) != null && listNames.size() > 0) {
				if (!line.isEmpty()) {
					String name = line;
					String sequence = reader.readLine();
					String separator = reader.readLine();
					String quality = reader.readLine();
					checkFastqSequence(name, sequence, separator, quality);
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
	 * Check if the sequence belongs to the list
	 * 
	 * @param name
	 * @param sequence
	 * @param separator
	 * @param quality
	 */
	private void checkFastqSequence(String name, String sequence, String separator, String quality) {
		// The leading '@' is stripped for the lookup and added back when the record is written.
		if (name.charAt(0) == '@') {
			name = name.substring(1);
		}
		int res = Collections.binarySearch(listNames, name);
		if (res >= 0) {
			builder.append("@" + name);
			builder.append("\n");
			builder.append(sequence);
			builder.append("\n");
			builder.append(separator);
			builder.append("\n");
			builder.append(quality);
			builder.append("\n");
			listNames.remove(res);
			listFoundNames.add(name);
		}	
	}

	/**
	 * Get the sequences obtained
	 * @return
	 */
	public String getSequences() {
		return builder.toString();
	}

	/**
	 * Get found names
	 * @return
	 */
	public List<String> getFoundNames() {
		return listFoundNames;
	}
}
