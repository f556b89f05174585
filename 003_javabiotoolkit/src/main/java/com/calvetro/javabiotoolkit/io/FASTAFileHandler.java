package com.calvetro.javabiotoolkit.io;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterIllegalWrapException;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A parsed multi-record FASTA file opened for editing: a {@link FASTAReader} and a
 * {@link FASTAWriter} on the same file. Records are addressed by their index in
 * {@link #getFastaRecords()}, which is in file order and is renewed after every write.
 */
public class FASTAFileHandler {

	/**
	 * Kind of the records of a file. Mixed files hold records of more than one kind; Unknown ones
	 * hold records of none, or no residues at all.
	 */
	public enum FastaRecordType {
		DNA, RNA, PROTEIN, Unknown, Mixed
	}

	private FASTAReader reader;

	private FASTAWriter writer;

	private FastaRecordType recordType;

	private FASTAFileHandler(FASTAReader reader) {
		this.reader = reader;
		this.writer = new FASTAWriter(reader);
	}

	/**
	 * Parses the file, keeping its headers in memory, and guesses its record type from the
	 * residues of its first records.
	 */
	public static FASTAFileHandler createFastaFileHandler(File file, Charset charset, IProgressMonitor progressMonitor) throws IOException {
		FASTAReader reader = new FASTAReader(file, charset);
		// Passing true keeps the full headers in memory, so getFastaRecords() gives descriptions
		// without rereading the file.
		reader.parse(true, progressMonitor);
		FASTAFileHandler handler = new FASTAFileHandler(reader);
		handler.detectRecordType();
		return handler;
	}

	public List<FASTAFileRecord> getFastaRecords() {
		return reader.records();
	}

	public FastaRecordType getRecordType() {
		return recordType;
	}

	public DNASequence getDnaSequence(int index) throws IOException, InvalidSequenceCharacterException, SequenceTooLongException {
		// The index refers to getFastaRecords(); an index taken before the last write may now
		// point at another record.
		return reader.readDnaSequence(reader.records().get(index), false);
	}

	public RNASequence getRnaSequence(int index) throws IOException, InvalidSequenceCharacterException, SequenceTooLongException {
		return reader.readRnaSequence(reader.records().get(index), false);
	}

	public ProteinSequence getProteinSequence(int index) throws IOException, InvalidSequenceCharacterException, SequenceTooLongException {
		return reader.readProteinSequence(reader.records().get(index), false);
	}

	/**
	 * Reads a record as the type of the file: RNA and protein files give RNA and protein
	 * sequences, any other file DNA.
	 */
	public BioSequence getSequence(int index) throws IOException, InvalidSequenceCharacterException, SequenceTooLongException {
		switch (recordType) {
		case RNA:
			return getRnaSequence(index);
		case PROTEIN:
			return getProteinSequence(index);
		default:
			return getDnaSequence(index);
		}
	}

	/**
	 * Rewrites the whole file from three lists of the same length: record i gets header i and the
	 * residues of sequence i, or, where the sequence is null, the sequence block of record i copied
	 * from the current file (nothing if that record is null too). Copied records keep their lines;
	 * the sequences are wrapped by {@link FASTAWriter#wrap()}.
	 */
	public void write(List<String> headers, List<BioSequence> sequences, List<FASTAFileRecord> records, IProgressMonitor progressMonitor)
			throws IOException, FastaReaderNotParsedException, FastaWriterIllegalWrapException, FastaWriterMultipleSequenceException,
			InvalidSequenceCharacterException, SequenceTooLongException {
		// Wrap, separator, charset and path are taken from the current file before it is replaced,
		// so the new file keeps them.
		int wrap = writer.wrap();
		String lineSeparator = reader.lineSeparator();
		Charset charset = reader.charset();
		File file = reader.filePath();
		// The temp file sits in the same directory, so the final move stays on one file system.
		File temp = File.createTempFile(file.getName(), ".tmp", file.getAbsoluteFile().getParentFile());
		// The old file stays open for reading while the new one is written, because null sequences
		// copy their blocks from it.
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		OutputStream out = new BufferedOutputStream(new FileOutputStream(temp));
		try {
			for (int i = 0; i < headers.size(); i++) {
				BioSequence bs = sequences.get(i);
				if (bs != null) {
					out.write(FASTAWriter.formatRecord(headers.get(i), bs, wrap, lineSeparator).getBytes(charset));
					// One unit of progress for each header character and each residue.
					progressMonitor.worked(headers.get(i).length() + bs.getLength());
				} else {
					out.write((">" + headers.get(i) + lineSeparator).getBytes(charset));
					// A null record here gives a header line with no sequence lines.
					FASTAFileRecord rec = records.get(i);
					// The last record of a file may end without a separator
					if (rec != null && FASTAWriter.copy(raf, rec.sequenceOffset(), rec.sequenceBytes(), out, progressMonitor) != '\n'
							&& rec.sequenceBytes() > 0)
						out.write(lineSeparator.getBytes(charset));
				}
			}
		} finally {
			// Both are closed even when writing fails; the move below is then skipped and the
			// original file is kept.
			out.close();
			raf.close();
		}
		// Every offset held before this line describes the old file.
		Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The file is parsed again because all offsets have changed; headers are kept in memory,
		// as in createFastaFileHandler.
		reader.parse(true);
		// Recomputed, since the new records may be of another kind than the old ones.
		detectRecordType();
	}

	/**
	 * The type whose alphabet holds the residues of every sampled record, checked in the order
	 * DNA, RNA, protein (records without T or U fit both DNA and RNA). Mixed when each record fits
	 * one of them but no single one fits all.
	 */
	private void detectRecordType() throws IOException {
		boolean allDna = true;
		boolean allRna = true;
		boolean allProtein = true;
		boolean anyResidues = false;
		try {
			for (String residues : reader.sampleRecords()) {
				// Empty records fit every alphabet, so they are ignored and do not count as
				// residues.
				if (residues.isEmpty())
					continue;
				anyResidues = true;
				boolean dna = FASTAReader.isAll(residues, FastaRecordType.DNA);
				boolean rna = FASTAReader.isAll(residues, FastaRecordType.RNA);
				boolean protein = FASTAReader.isAll(residues, FastaRecordType.PROTEIN);
				// A single record that fits no alphabet makes the whole file Unknown at once, and
				// the remaining samples are not checked.
				if (!dna && !rna && !protein) {
					recordType = FastaRecordType.Unknown;
					return;
				}
				// Each flag stays true only while every non-empty record so far fits that
				// alphabet.
				allDna &= dna;
				allRna &= rna;
				allProtein &= protein;
			}
		} catch (FastaReaderNotParsedException e) {
			// The reader is always parsed here
			throw new IllegalStateException(e);
		}
		// The order breaks ties: a file holding only A, C and G fits both DNA and RNA and is
		// reported as DNA.
		if (!anyResidues)
			recordType = FastaRecordType.Unknown;
		else if (allDna)
			recordType = FastaRecordType.DNA;
		else if (allRna)
			recordType = FastaRecordType.RNA;
		else if (allProtein)
			recordType = FastaRecordType.PROTEIN;
		else
			recordType = FastaRecordType.Mixed;
	}
}
