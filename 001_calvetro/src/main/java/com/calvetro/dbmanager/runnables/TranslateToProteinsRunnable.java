/*
 * Translates each record of several nucleotide FASTA files into protein in each requested reading
 * frame, writing one output file per input into a common directory. run steps through the input
 * array with one progress unit per file. findORFsInFileTime reads each record, translating plus
 * frames on the sequence as read and minus frames after reverse-complementing it.
 * findORFsInSequenceTime writes a header line naming the frame and strand, followed by the protein
 * line.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.utils.FilenameUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class TranslateToProteinsRunnable implements IRunnableWithProgress {
	private final String TITLE = "Translate to proteins";

	private File[] fileInput;
	private File fileOutputDirectory;
	private List<Integer> listFrames;
	private GeneticCode geneticCode;

	public TranslateToProteinsRunnable(GeneticCode geneticCode, List<Integer> listFrames, File[] fileInput, File fileOutputDirectory) {
		this.geneticCode = geneticCode;
		this.fileInput = fileInput;
		this.fileOutputDirectory= fileOutputDirectory;
		this.listFrames= listFrames;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(TITLE, fileInput.length);

		for (File f : fileInput){
			monitor.subTask("Pocessing file: " + f.getName());
			try {
				// An I/O error ends the whole run, and files already done keep their outputs.
				findORFsInFileTime(f);
			} catch (IOException e) {
				e.printStackTrace();
				throw new InvocationTargetException(e);
			}

			monitor.worked(1);

			// Cancellation is only checked between files, so a file in progress is finished before
			// the run stops.
			if( monitor.isCanceled() )
				throw new InterruptedException();
		}

		monitor.done();
	}


	private void findORFsInFileTime(File fileNucleotides) throws IOException, InterruptedException {

		// The output name joins the input's base name, "_translated" and the extension as returned
		// by com.calvetro.utils.FilenameUtils, inside the output directory.
		String outputFileName = fileOutputDirectory.getAbsolutePath() + "/" + FilenameUtils.getBasename(fileNucleotides.getName()) + "_translated" + FilenameUtils.getExtension(fileNucleotides.getName());


		BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outputFileName)));
		BufferedWriter writerTranslated = null;

		FastaFileSequenceReader reader = new FastaFileSequenceReader(fileNucleotides);

		try{
			FastaSequence seq;
			// Records are written in input order, each followed by its frames in the order 1, 2,
			// 3, -1, -2, -3, whatever the order of listFrames.
			while ( (seq=reader.readSequence()) != null ){
				DNASequence dnaSeq = new DNASequence(seq.getSequence());

				if (listFrames.contains(1)) findORFsInSequenceTime(seq.getName(), dnaSeq, 1, false, writer);
				if (listFrames.contains(2)) findORFsInSequenceTime(seq.getName(), dnaSeq, 2, false, writer);
				if (listFrames.contains(3)) findORFsInSequenceTime(seq.getName(), dnaSeq, 3, false, writer);

				if ( (listFrames.contains(-1)) || (listFrames.contains(-2)) || (listFrames.contains(-3)) ){
					// This comes after the plus frames because the minus-frame calls below use
					// dnaSeq after complement and reverse are applied. Frame -n is passed as n
					// with isReverseComplement true.
					dnaSeq.complement(new NullProgressMonitor()).reverse(new NullProgressMonitor());

					if (listFrames.contains(-1)) findORFsInSequenceTime(seq.getName(), dnaSeq, 1, true, writer);
					if (listFrames.contains(-2)) findORFsInSequenceTime(seq.getName(), dnaSeq, 2, true, writer);
					if (listFrames.contains(-3)) findORFsInSequenceTime(seq.getName(), dnaSeq, 3, true, writer);
				}

			}

		} finally {
			// The reader and writer are closed even when a read or write fails.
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

		// Frame n begins at index n-1 and runs to the end of the sequence; for example, frame 3
		// skips the first two bases. The header comes out as name [FRAME_3_PLUS] or name
		// [FRAME_3_MINUS].
		int start=frame-1;
		ProteinSequence protSeq = geneticCode.translateSequence(dnaSeq, start, dnaSeq.getLength(), new NullProgressMonitor());
		writer.append(protSeq.getSequenceStringBuilder()); writer.append("\n");
	}
}
