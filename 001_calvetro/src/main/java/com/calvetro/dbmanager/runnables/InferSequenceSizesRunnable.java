/*
 * Writes a tab-separated table of sequence names and lengths for each input FASTA file into the
 * folder given as outputFile. run loops over the copied file list with one progress unit per file.
 * scanFasta reads sequences through FastaFileSequenceReader, writes the header row from
 * initHeader, then writes one row per sequence.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;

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

public class InferSequenceSizesRunnable implements IRunnableWithProgress {

	private List<File>													filesToBeProcessed	= new ArrayList<File>();

	private File														outputFile;

	private boolean														isFastq				= false;

	private static final String											TITLE				= "Infer sequence sizes";

	public InferSequenceSizesRunnable(File[] inputFile, File outputFile, boolean isFastq) {
		for (File f : inputFile) {
			this.filesToBeProcessed.add(f);
		}

		this.outputFile = outputFile;

	}

	/** {@inheritDoc} */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(TITLE, filesToBeProcessed.size());

		for (File f : filesToBeProcessed) {
			if (!isFastq) {
				// outputFile is used as a directory: genome.fa becomes
				// <outputFile>/genome_seqlen.csv, replacing any earlier file of that name.
				File newOutputFile = new File(outputFile, FilenameUtils.getBaseName(f.getName()) + "_seqlen.csv");
				try {
					scanFasta(f, newOutputFile);
				} catch (IOException e) {
					e.printStackTrace();
					// A read or write failure ends the whole run, so files after it are not
					// processed.
					throw new InvocationTargetException(e);
				}
			}

			monitor.worked(1);
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
		}

		monitor.done();
	}

	private void scanFasta(File fastaFile, File outputPath) throws IOException, InterruptedException {
		FastaFileSequenceReader freader = new FastaFileSequenceReader(fastaFile);
		BufferedWriter writer = new BufferedWriter(new FileWriter(outputPath));

		try {
			FastaSequence seq;
			initHeader(writer);

			while ((seq = freader.readSequence()) != null) {

				// Every '>' is stripped from the name, so a record >chr1 whose sequence has 1200
				// characters becomes the row chr1, tab, 1200.
				writer.append(seq.getName().replace(">", ""));
				writer.append("\t");
				writer.append(String.valueOf(seq.getSequence().length()));

				writer.append("\n");
			}

		} finally {
			// Closing in finally flushes the rows already written even when reading fails.
			writer.close();
		}
	}

	private void initHeader(BufferedWriter writer) throws IOException {
		writer.append("sequence\tlength");
		writer.append("\n");
	}

	private void scanFastq(IProgressMonitor monitor) throws IOException {

	}

}
