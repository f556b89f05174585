package com.calvetro.javabiotoolkit.io;

import com.calvetro.fileSequenceUtils.SequenceUtils;
import com.calvetro.javabiotoolkit.BioSequence;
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
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Writes sequences to the FASTA file of a {@link FASTAReader}: '>' and the description, then the
 * residues wrapped at a fixed number per line. The file keeps the line separator its reader found.
 * After each write the reader is parsed again, so its records match the file.
 */
public class FASTAWriter {

	/**
	 * Residues per line when the file gives no wrap of its own
	 */
	static final int DEFAULT_WRAP = 72;

	private FASTAReader reader;

	public FASTAWriter(FASTAReader reader) {
		this.reader = reader;
	}

	/**
	 * Appends a record wrapped like the records already in the file; see {@link #wrap()}.
	 * 
	 * @param validate true to check every residue against the alphabet of the sequence first
	 */
	public void append(BioSequence bs, boolean validate, IProgressMonitor progressMonitor)
			throws IOException, FastaWriterIllegalWrapException, InvalidSequenceCharacterException, SequenceTooLongException {
		append(bs, wrap(), validate, progressMonitor);
	}

	/**
	 * Appends a record at the end of the file.
	 * 
	 * @param wrap residues per line; 0 writes the residues on one line
	 * @param validate true to check every residue against the alphabet of the sequence first
	 */
	public void append(BioSequence bs, int wrap, boolean validate, IProgressMonitor progressMonitor)
			throws IOException, InvalidSequenceCharacterException, SequenceTooLongException {
		if (validate)
			validate(bs);
		// The record is built before the file is touched, so a too-long sequence leaves the file
		// unchanged.
		String record = formatRecord(bs.getDescription(), bs, wrap, reader.lineSeparator());

		File file = reader.filePath();
		boolean missingSeparator = false;
		// If the file does not end in '\n', a separator is written first. The reader only treats
		// '>' as a header after '\n', so without it the new header would merge into the last line.
		if (file.length() > 0) {
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			try {
				raf.seek(file.length() - 1);
				missingSeparator = raf.read() != '\n';
			} finally {
				raf.close();
			}
		}
		OutputStream out = new BufferedOutputStream(new FileOutputStream(file, true));
		try {
			if (missingSeparator)
				out.write(reader.lineSeparator().getBytes(reader.charset()));
			out.write(record.getBytes(reader.charset()));
		} finally {
			out.close();
		}
		progressMonitor.worked(bs.getDescription().length() + bs.getLength());
		// Parsing again keeps the header mode and the sort method but restarts the next*Sequence
		// iteration.
		reader.parse(reader.keepsHeaders());
	}

	/**
	 * Replaces the record whose header equals the description of the sequence, keeping the wrap of
	 * the file. Without such a record the sequence is appended.
	 * 
	 * @throws FastaReaderNotParsedException if the reader has not been parsed
	 * @throws FastaWriterMultipleSequenceException if more than one record has that header
	 */
	public void replace(BioSequence bs, IProgressMonitor progressMonitor) throws IOException, FastaReaderNotParsedException,
			FastaWriterIllegalWrapException, FastaWriterMultipleSequenceException, InvalidSequenceCharacterException, SequenceTooLongException {
		List<FASTAFileRecord> found = reader.findRecords(bs.getDescription());
		if (found.size() > 1)
			throw new FastaWriterMultipleSequenceException(found.size() + " records of " + reader.filePath() + " have the header " + bs.getDescription());
		if (found.isEmpty())
			append(bs, false, progressMonitor);
		else
			replace(bs, found.get(0), wrap(), progressMonitor);
	}

	/**
	 * Rewrites the file with one record replaced by the sequence.
	 */
	void replace(BioSequence bs, FASTAFileRecord rec, int wrap, IProgressMonitor progressMonitor) throws IOException, SequenceTooLongException {
		String record = formatRecord(bs.getDescription(), bs, wrap, reader.lineSeparator());
		File file = reader.filePath();
		// The temporary file sits beside the target, so the final move stays in the same
		// directory. The original is untouched until that move.
		File temp = File.createTempFile(file.getName(), ".tmp", file.getAbsoluteFile().getParentFile());
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		OutputStream out = new BufferedOutputStream(new FileOutputStream(temp));
		try {
			// The replaced range runs from the '>' of the record to the end of its sequence block.
			// Everything before and after it is copied byte for byte.
			long recordEnd = rec.sequenceOffset() + rec.sequenceBytes();
			copy(raf, 0, rec.headerOffset(), out, progressMonitor);
			out.write(record.getBytes(reader.charset()));
			progressMonitor.worked(bs.getDescription().length() + bs.getLength());
			copy(raf, recordEnd, raf.length() - recordEnd, out, progressMonitor);
		} finally {
			out.close();
			raf.close();
		}
		Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		reader.parse(reader.keepsHeaders());
	}

	/**
	 * The wrap of the file, or {@value #DEFAULT_WRAP} when its records are wrapped differently, so
	 * any FASTA file can be written to.
	 */
	int wrap() throws IOException {
		try {
			return fileWrap();
		} catch (FastaWriterIllegalWrapException e) {
			return DEFAULT_WRAP;
		}
	}

	/**
	 * The wrap of the records in the file. Without multi-line records it is
	 * {@value #DEFAULT_WRAP}, or 0 (no wrap) when a one-line record is longer than that.
	 * 
	 * @throws FastaWriterIllegalWrapException if records are wrapped at different lengths or a
	 *             record has irregular lines
	 */
	int fileWrap() throws IOException, FastaWriterIllegalWrapException {
		if (!reader.isParsed())
			reader.parse();
		int wrap = -1;
		int longestLine = 0;
		for (FASTAFileRecord rec : reader.records()) {
			// Only records spanning more than one line set the wrap. For example, records of 60,
			// 60 and 23 residues give a wrap of 60. A one-line record of 80 residues next to that
			// wrap throws below.
			if (rec.length() > rec.firstLineLength) {
				if (!rec.wrapConsistent || (wrap != -1 && wrap != rec.firstLineLength))
					throw new FastaWriterIllegalWrapException("Record " + rec.getSequenceName() + " of " + reader.filePath()
							+ " is not wrapped like the records before it");
				wrap = rec.firstLineLength;
			} else {
				longestLine = Math.max(longestLine, rec.firstLineLength);
			}
		}
		if (wrap == -1)
			return longestLine > DEFAULT_WRAP ? 0 : DEFAULT_WRAP;
		if (longestLine > wrap)
			throw new FastaWriterIllegalWrapException("One-line records of " + reader.filePath() + " are longer than the wrap " + wrap);
		return wrap;
	}

	/**
	 * A whole record: header line, then the residues wrapped by {@link SequenceUtils#format}, each
	 * line ended by the separator.
	 */
	static String formatRecord(String description, BioSequence bs, int wrap, String lineSeparator) throws SequenceTooLongException {
		// For example, 150 residues at wrap 72 need 3 lines. The header line adds one more
		// separator, and the total must fit the same array limit the reader uses.
		long lines = wrap > 0 ? (bs.getLength() + wrap - 1) / wrap : 1;
		if (description.length() + bs.getLength() + (lines + 1) * lineSeparator.length() > Integer.MAX_VALUE - 8)
			throw new SequenceTooLongException("Sequence " + bs.getSeqName() + " is too long to be written");
		StringBuilder record = new StringBuilder();
		record.append('>').append(description).append(lineSeparator);
		// An empty sequence writes only the header line.
		if (bs.getLength() > 0) {
			String residues = SequenceUtils.format(bs.getSequenceStringBuilder().toString(), wrap);
			// The formatted residues are split by "\n", which is replaced here by the file's own
			// separator.
			if (!lineSeparator.equals("\n"))
				residues = residues.replace("\n", lineSeparator);
			record.append(residues).append(lineSeparator);
		}
		return record.toString();
	}

	/**
	 * Copies a byte range of the file.
	 * 
	 * @return the last byte copied, or -1 if none
	 */
	static int copy(RandomAccessFile raf, long from, long count, OutputStream out, IProgressMonitor progressMonitor) throws IOException {
		// The buffer holds at least one byte even when count is 0, and at most I_byteBufferSize.
		byte[] buffer = new byte[(int) Math.min(FASTAReader.I_byteBufferSize, Math.max(count, 1))];
		int last = -1;
		raf.seek(from);
		while (count > 0) {
			int read = raf.read(buffer, 0, (int) Math.min(buffer.length, count));
			// A range reaching past the end of the file throws instead of copying fewer bytes.
			if (read == -1)
				throw new IOException("Unexpected end of file at byte " + raf.getFilePointer());
			out.write(buffer, 0, read);
			last = buffer[read - 1];
			count -= read;
			progressMonitor.worked(read);
		}
		return last;
	}

	private void validate(BioSequence bs) throws InvalidSequenceCharacterException {
		String residues = bs.getSequenceStringBuilder().toString();
		for (int i = 0; i < residues.length(); i++) {
			if (!FASTAReader.isResidue(residues.charAt(i), bs))
				throw new InvalidSequenceCharacterException("Invalid character '" + residues.charAt(i) + "' at residue " + (i + 1) + " of "
						+ bs.getSeqName());
		}
	}
}
