/*
 * Translates every record of one nucleotide FASTA file into protein in each requested reading
 * frame and writes all translations to a single output file. run reports progress on a 100-unit
 * scale. findORFsInFileTime first counts the records to size its progress steps, then reads each
 * record. It translates the plus frames on the sequence as read and the minus frames after
 * reverse-complementing it. findORFsInSequenceTime writes one header line and one protein line per
 * frame.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;
import com.calvetro.fileSequenceUtils.SequenceUtils;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.ProteinSequence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class TranslateToProteinsInFileTimeRunnable implements IRunnableWithProgress {

	private final String TITLE = "Translate to proteins";

	private File fileInput;
	private File fileOutput;
	/**
	 * Frame numbers 1, 2, 3, -1, -2 and -3 are acted on; any other value is ignored.
	 */
	private List<Integer> listFrames;
	private GeneticCode geneticCode;

	public TranslateToProteinsInFileTimeRunnable(GeneticCode geneticCode, List<Integer> listFrames, File fileInput, File fileOutput) {
		this.geneticCode = geneticCode;
		this.fileInput = fileInput;
		this.fileOutput = fileOutput;
		this.listFrames= listFrames;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(TITLE, 100);


		try {
			findORFsInFileTime(monitor);
		} catch (IOException e) {
			e.printStackTrace();
			throw new InvocationTargetException(e);
		}

		monitor.done();
	}


	private void findORFsInFileTime(IProgressMonitor monitor) throws IOException, InterruptedException {

		// The file is read once here just for counting, then again below for translation.
		int sequencesInFile = SequenceUtils.countSequences(fileInput);
		int stepSize=1;
		// Example: 250 records give stepSize 2, so worked(1) is called 125 times; 80 records give
		// stepSize 1 and 80 calls.
		if (sequencesInFile>100) stepSize = sequencesInFile/100;
		int counterSteps=0;

		BufferedWriter writer = new BufferedWriter(new FileWriter(fileOutput));
		BufferedWriter writerTranslated = null;

		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileInput);
		try{
			FastaSequence seq;
			while ( (seq=reader.readSequence()) != null ){
				DNASequence dnaSeq = new DNASequence(seq.getSequence());

				if (listFrames.contains(1)) findORFsInSequenceTime(seq.getName(), dnaSeq, 1, false, writer);
				if (listFrames.contains(2)) findORFsInSequenceTime(seq.getName(), dnaSeq, 2, false, writer);
				if (listFrames.contains(3)) findORFsInSequenceTime(seq.getName(), dnaSeq, 3, false, writer);

				// The plus frames are done before this point because the minus frames use dnaSeq
				// after complement and reverse are applied to it.
				if ( (listFrames.contains(-1)) || (listFrames.contains(-2)) || (listFrames.contains(-3)) ){

					dnaSeq.complement(new NullProgressMonitor()).reverse(new NullProgressMonitor());

					// Minus frames are passed as offsets 1 to 3 on the reverse-complemented
					// sequence, marked by isReverseComplement.
					if (listFrames.contains(-1)) findORFsInSequenceTime(seq.getName(), dnaSeq, 1, true, writer);
					if (listFrames.contains(-2)) findORFsInSequenceTime(seq.getName(), dnaSeq, 2, true, writer);
					if (listFrames.contains(-3)) findORFsInSequenceTime(seq.getName(), dnaSeq, 3, true, writer);
				}

				counterSteps++;

				if (counterSteps%stepSize==0) {
					monitor.worked(1);
					monitor.subTask(NumberFormat.getInstance().format(counterSteps) + " sequences parsed.");
				}
				// Cancellation is checked after each record, and the finally block still closes
				// the reader and the partly written output.
				if( monitor.isCanceled() )
					throw new InterruptedException();
			}
		} finally {
			reader.close();
			writer.close();
			if (writerTranslated!=null) writerTranslated.close();
		}
	}

	private void findORFsInSequenceTime(String seqName, DNASequence dnaSeq, int frame, boolean isReverseComplement, BufferedWriter writer) throws IOException {

		StringBuilder newHeader = new StringBuilder();
		newHeader.append(seqName);
		newHeader.append(" [FRAME_"+frame+"_");
		if (!isReverseComplement)
			newHeader.append("PLUS");
		else
			newHeader.append("MINUS");
		newHeader.append("]");
		writer.append(newHeader); writer.append("\n");

		// Frame 1 starts at index 0 and frame 3 at index 2. The header for frame 2 on the minus
		// strand reads name [FRAME_2_MINUS].
		int start=frame-1;
		ProteinSequence protSeq = geneticCode.translateSequence(dnaSeq, start, dnaSeq.getLength(), new NullProgressMonitor());
		writer.append(protSeq.getSequenceStringBuilder()); writer.append("\n");
	}
}
