package com.calvetro.javabiotoolkit.io;

import com.calvetro.javabiotoolkit.AminoAcid;
import com.calvetro.javabiotoolkit.BioResidue;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.PeptideSequenceDirectionality;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.RNABase;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.javabiotoolkit.text.LineSeparatorFormat;
import com.calvetro.utils.AlphanumComparator2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Indexes a FASTA file: {@link #parse()} scans it byte by byte, as {@code FastqScanner} does for
 * FASTQ, and keeps one {@link FASTAFileRecord} per '>' header with the offsets of its header and
 * sequence block. Sequences are then read back by seeking, either in list order through the
 * next*Sequence methods or by index through {@link FASTAFileHandler}.
 */
public class FASTAReader {

	/**
	 * Bytes read from the file at a time. The same amount of residues is sampled to guess the type
	 * of the file.
	 */
	public static int I_byteBufferSize = 512 * 1024;

	private static final int SORT_REGULAR = 1;

	private static final int SORT_NATURAL = 2;

	/**
	 * Longest record that fits in a byte array
	 */
	private static final long MAX_SEQUENCE_BYTES = Integer.MAX_VALUE - 8;

	private static final int DNA = 0;

	private static final int RNA = 1;

	private static final int PROTEIN = 2;

	private File file;

	private Charset charset;

	private String lineSeparator;

	private boolean detectLineSeparator;

	private int sortMethod = 0;

	private boolean keepHeaders = true;

	/**
	 * Null until the file is parsed
	 */
	private List<FASTAFileRecord> records;

	private int nextRecord;

	public FASTAReader(File file) {
		this(file, Charset.defaultCharset());
	}

	public FASTAReader(File file, Charset charset) {
		this(file, charset, LineSeparatorFormat.SYSTEM_DEFAULT, true);
	}

	/**
	 * @param lineSeparator separator for writing to the file
	 * @param detectLineSeparator when true, the separator found in the file while parsing replaces
	 *            the given one
	 */
	public FASTAReader(File file, Charset charset, LineSeparatorFormat lineSeparator, boolean detectLineSeparator) {
		this.file = file;
		this.charset = charset;
		this.lineSeparator = lineSeparator.separator();
		this.detectLineSeparator = detectLineSeparator;
	}

	public void parse() throws IOException {
		parse(true, new NullProgressMonitor());
	}

	public void parse(boolean keepHeaders) throws IOException {
		parse(keepHeaders, new NullProgressMonitor());
	}

	/**
	 * Indexes the file again from the start and resets the next*Sequence iteration. The monitor
	 * gets one unit of work per byte; the caller begins and ends the task.
	 * 
	 * @param keepHeaders true to keep every full header in memory; false keeps only the sequence
	 *            names, and full headers are read from the file when needed
	 * @throws OperationCanceledException if the monitor is canceled
	 */
	public void parse(boolean keepHeaders, IProgressMonitor progressMonitor) throws IOException {
		this.keepHeaders = keepHeaders;
		List<FASTAFileRecord> newRecords = new ArrayList<FASTAFileRecord>();
		FileInputStream fis = new FileInputStream(file);
		try {
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			boolean inHeader = false;
			boolean inRecord = false;
			boolean separatorFound = false;
			// Starting as if a line had just ended lets a '>' in the very first byte open a
			// record.
			byte lastByte = '\n';
			long offset = 0;
			long headerOffset = 0;
			long sequenceOffset = 0;
			long residues = 0;
			int lineLength = 0;
			int lineCount = 0;
			int firstLineLength = 0;
			boolean lastLineShort = false;
			boolean wrapConsistent = true;

			byte[] buffer = new byte[I_byteBufferSize];
			int readBytes = fis.read(buffer);
			while (readBytes != -1) {
				for (int i = 0; i < readBytes; i++, offset++) {
					byte b = buffer[i];
					// Only the first '\n' in the file sets the separator: "\r\n" when a '\r' comes
					// right before it, otherwise "\n". A file with no '\n' keeps the separator
					// given to the constructor.
					if (b == '\n' && !separatorFound) {
						separatorFound = true;
						if (detectLineSeparator)
							lineSeparator = lastByte == '\r' ? "\r\n" : "\n";
					}

					if (b == '>' && lastByte == '\n') {
						// A '>' only starts a record at the beginning of a line
						if (inRecord)
							newRecords.add(newRecord(header, headerOffset, sequenceOffset, offset, residues, firstLineLength, wrapConsistent));
						inRecord = true;
						inHeader = true;
						header.reset();
						headerOffset = offset;
						residues = 0;
						lineLength = 0;
						lineCount = 0;
						firstLineLength = 0;
						lastLineShort = false;
						wrapConsistent = true;
					} else if (inHeader) {
						if (b == '\n') {
							inHeader = false;
							// The sequence block starts at the byte after the header's '\n'. A
							// '\r' before it is left out of the header at the next check.
							sequenceOffset = offset + 1;
						} else if (b != '\r') {
							header.write(b);
						}
					} else if (inRecord) {
						if (b == '\n') {
							// Blank lines are skipped. A line shorter than the first may only be
							// the last one.
							if (lineLength > 0) {
								// The first non-blank line sets the wrap. A line longer than the
								// first, or any line after a shorter one, marks the record as
								// irregular. For example, lines of 60, 60 and 20 residues are
								// consistent, but 60, 20, 60 is not.
								if (lineCount == 0)
									firstLineLength = lineLength;
								else if (lastLineShort || lineLength > firstLineLength)
									wrapConsistent = false;
								lastLineShort = lineLength < firstLineLength;
								lineCount++;
							}
							lineLength = 0;
						} else if (!Character.isWhitespace((char) b)) {
							residues++;
							lineLength++;
						}
					}
					lastByte = b;
				}

				// Progress is reported and cancellation checked once per buffer, after the whole
				// buffer has been scanned.
				progressMonitor.worked(readBytes);
				if (progressMonitor.isCanceled())
					throw new OperationCanceledException();
				readBytes = fis.read(buffer);
			}

			// At end of file the open record is closed. If the file ends inside a header,
			// sequenceOffset equals the end offset, so the record has an empty sequence block.
			if (inRecord) {
				if (inHeader) {
					sequenceOffset = offset;
				} else if (lineLength > 0) {
					// The last line lacks its separator
					if (lineCount == 0)
						firstLineLength = lineLength;
					else if (lastLineShort || lineLength > firstLineLength)
						wrapConsistent = false;
				}
				newRecords.add(newRecord(header, headerOffset, sequenceOffset, offset, residues, firstLineLength, wrapConsistent));
			}
		} finally {
			fis.close();
		}

		// Sorting uses the stored description, which holds only the sequence name when headers are
		// not kept.
		if (sortMethod == SORT_REGULAR) {
			Collections.sort(newRecords, new Comparator<FASTAFileRecord>() {
				@Override
				public int compare(FASTAFileRecord o1, FASTAFileRecord o2) {
					return o1.getDescriptionSB().toString().compareTo(o2.getDescriptionSB().toString());
				}
			});
		} else if (sortMethod == SORT_NATURAL) {
			final AlphanumComparator2 naturalOrder = new AlphanumComparator2();
			Collections.sort(newRecords, new Comparator<FASTAFileRecord>() {
				@Override
				public int compare(FASTAFileRecord o1, FASTAFileRecord o2) {
					return naturalOrder.compare(o1.getDescriptionSB().toString(), o2.getDescriptionSB().toString());
				}
			});
		}

		// Records are replaced only after the whole file is read. A failed read or a cancel leaves
		// the earlier records and the iteration position as they were.
		records = newRecords;
		nextRecord = 0;
	}

	private FASTAFileRecord newRecord(ByteArrayOutputStream header, long headerOffset, long sequenceOffset, long endOffset, long residues,
			int firstLineLength, boolean wrapConsistent) {
		// The header is decoded with the reader's charset, while residues are later taken byte by
		// byte.
		String description = new String(header.toByteArray(), charset);
		if (!keepHeaders)
			description = FASTAFileRecord.getSeqNameFromDesc(description);
		// The block length is counted in bytes and includes line separators and blank lines up to
		// the next '>' or the end of file.
		FASTAFileRecord rec = new FASTAFileRecord(file, charset, new StringBuilder(description), headerOffset, sequenceOffset, endOffset - sequenceOffset,
				residues);
		rec.firstLineLength = firstLineLength;
		rec.wrapConsistent = wrapConsistent;
		return rec;
	}

	/**
	 * Sets the order of the records of the next parse: 0 keeps the file order, 1 sorts them by
	 * header and 2 by header in natural order (numbers inside compared by value).
	 */
	public void setSortMethod(int sortMethod) {
		// The setting is only read by parse(), so it takes effect at the next parse.
		this.sortMethod = sortMethod;
	}

	/**
	 * @return the records of the last parse; the list is the reader's own, so sorting it changes
	 *         the order of the next*Sequence methods
	 */
	public List<FASTAFileRecord> getFastaRecords() throws FastaReaderNotParsedException {
		checkParsed();
		return records;
	}

	/**
	 * @return the records whose full header equals the given description
	 */
	public List<FASTAFileRecord> findRecords(String description) throws FastaReaderNotParsedException, IOException {
		checkParsed();
		List<FASTAFileRecord> found = new ArrayList<FASTAFileRecord>();
		for (FASTAFileRecord rec : records) {
			// When headers are not kept, each record's header is read from the file here.
			if (description(rec).equals(description))
				found.add(rec);
		}
		return found;
	}

	/**
	 * True when the sampled residues are all DNA codes.
	 */
	public boolean isDnaFile() throws FastaReaderNotParsedException, IOException {
		String sample = sampleResidues();
		// An empty sample, from no records or only empty ones, counts as no DNA.
		return !sample.isEmpty() && countInvalid(sample, DNA) == 0;
	}

	/**
	 * Tolerant variant for files with a few stray characters.
	 * 
	 * @param maxInvalidFraction largest share of sampled residues that may be no DNA code
	 * @param minBaseFraction smallest share of sampled residues that must be A, C, G, T or N
	 */
	public boolean isDnaFile(double maxInvalidFraction, double minBaseFraction) throws FastaReaderNotParsedException, IOException {
		String sample = sampleResidues();
		if (sample.isEmpty())
			return false;
		int bases = 0;
		for (int i = 0; i < sample.length(); i++) {
			if ("ACGTNacgtn".indexOf(sample.charAt(i)) >= 0)
				bases++;
		}
		// Example: with 1000 sampled residues, 0.01 allows up to 10 invalid characters and 0.9
		// needs at least 900 of A, C, G, T or N in either case.
		return countInvalid(sample, DNA) <= maxInvalidFraction * sample.length() && bases >= minBaseFraction * sample.length();
	}

	/**
	 * True when the sampled residues are all RNA codes.
	 */
	public boolean isRnaFile() throws FastaReaderNotParsedException, IOException {
		String sample = sampleResidues();
		return !sample.isEmpty() && countInvalid(sample, RNA) == 0;
	}

	/**
	 * True when the sampled residues are all amino acid codes. Nucleotide files pass too, so check
	 * them first.
	 */
	public boolean isProteinFile() throws FastaReaderNotParsedException, IOException {
		String sample = sampleResidues();
		return !sample.isEmpty() && countInvalid(sample, PROTEIN) == 0;
	}

	public Charset charset() {
		return charset;
	}

	public File filePath() {
		return file;
	}

	/**
	 * @param skipInvalid true to leave out characters that are no DNA code instead of failing
	 * @return the next record in list order, or null after the last one
	 */
	public DNASequence nextDnaSequence(boolean skipInvalid)
			throws IOException, FastaReaderNotParsedException, InvalidSequenceCharacterException, SequenceTooLongException {
		checkParsed();
		// parse() resets nextRecord to 0. The order followed is that of the record list, which may
		// be sorted.
		if (nextRecord >= records.size())
			return null;
		return readDnaSequence(records.get(nextRecord++), skipInvalid);
	}

	/**
	 * @param skipInvalid true to leave out characters that are no RNA code instead of failing
	 * @return the next record in list order, or null after the last one
	 */
	public RNASequence nextRnaSequence(boolean skipInvalid)
			throws IOException, FastaReaderNotParsedException, InvalidSequenceCharacterException, SequenceTooLongException {
		checkParsed();
		if (nextRecord >= records.size())
			return null;
		return readRnaSequence(records.get(nextRecord++), skipInvalid);
	}

	/**
	 * @return the next record in list order, or null after the last one
	 */
	public ProteinSequence nextProteinSequence()
			throws IOException, FastaReaderNotParsedException, InvalidSequenceCharacterException, SequenceTooLongException {
		checkParsed();
		if (nextRecord >= records.size())
			return null;
		// Protein records never skip invalid characters, so a stray character always throws.
		return readProteinSequence(records.get(nextRecord++), false);
	}

	DNASequence readDnaSequence(FASTAFileRecord rec, boolean skipInvalid) throws IOException, InvalidSequenceCharacterException, SequenceTooLongException {
		return new DNASequence(description(rec), NucleotideSequenceDirectionality.C5_C3, readResidues(rec, DNA, skipInvalid));
	}

	RNASequence readRnaSequence(FASTAFileRecord rec, boolean skipInvalid) throws IOException, InvalidSequenceCharacterException, SequenceTooLongException {
		return new RNASequence(description(rec), NucleotideSequenceDirectionality.C5_C3, readResidues(rec, RNA, skipInvalid));
	}

	ProteinSequence readProteinSequence(FASTAFileRecord rec, boolean skipInvalid)
			throws IOException, InvalidSequenceCharacterException, SequenceTooLongException {
		return new ProteinSequence(description(rec), PeptideSequenceDirectionality.N_C, readResidues(rec, PROTEIN, skipInvalid));
	}

	/**
	 * The full header of a record, read from the file if only the name was kept.
	 */
	String description(FASTAFileRecord rec) throws IOException {
		if (keepHeaders)
			return rec.getDescriptionSB().toString();
		return rec.loadDescription();
	}

	String lineSeparator() {
		return lineSeparator;
	}

	boolean keepsHeaders() {
		return keepHeaders;
	}

	boolean isParsed() {
		return records != null;
	}

	/**
	 * The records of a reader known to be parsed
	 */
	List<FASTAFileRecord> records() {
		return records;
	}

	/**
	 * True when the character is a residue of the alphabet of the sequence, or the sequence is of
	 * none of the three kinds.
	 */
	static boolean isResidue(char c, BioSequence bs) {
		// A sequence of none of these kinds accepts every character.
		if (bs instanceof DNASequence)
			return residue(c, DNA) != null;
		if (bs instanceof RNASequence)
			return residue(c, RNA) != null;
		if (bs instanceof ProteinSequence)
			return residue(c, PROTEIN) != null;
		return true;
	}

	/**
	 * True when every character is a residue of the alphabet of the given type (DNA, RNA or
	 * PROTEIN).
	 */
	static boolean isAll(String residues, FASTAFileHandler.FastaRecordType type) {
		switch (type) {
		case DNA:
			return countInvalid(residues, DNA) == 0;
		case RNA:
			return countInvalid(residues, RNA) == 0;
		default:
			return countInvalid(residues, PROTEIN) == 0;
		}
	}

	private List<BioResidue> readResidues(FASTAFileRecord rec, int type, boolean skipInvalid)
			throws IOException, InvalidSequenceCharacterException, SequenceTooLongException {
		// The block is read into one byte array, so a record whose block exceeds the array limit
		// is refused before any reading.
		if (rec.sequenceBytes() > MAX_SEQUENCE_BYTES)
			throw new SequenceTooLongException("Record " + rec.getSequenceName() + " spans " + rec.sequenceBytes() + " bytes");
		byte[] block = rec.readSequenceBlock();
		List<BioResidue> residues = new ArrayList<BioResidue>((int) rec.length());
		for (byte b : block) {
			// Each byte is taken as one character, without decoding by the charset.
			char c = (char) b;
			if (Character.isWhitespace(c))
				continue;
			BioResidue residue = residue(c, type);
			if (residue != null)
				residues.add(residue);
			else if (!skipInvalid)
				throw new InvalidSequenceCharacterException("Invalid character '" + c + "' at residue " + (residues.size() + 1) + " of record "
						+ rec.getSequenceName());
		}
		return residues;
	}

	/**
	 * @return the residue a character stands for in the given alphabet, or null
	 */
	private static BioResidue residue(char c, int type) {
		switch (type) {
		case DNA:
			return DNABase.valueOf(c);
		case RNA:
			return RNABase.valueOf(c);
		default:
			return AminoAcid.valueOf(c);
		}
	}

	private static int countInvalid(String residues, int type) {
		int invalid = 0;
		for (int i = 0; i < residues.length(); i++) {
			if (residue(residues.charAt(i), type) == null)
				invalid++;
		}
		return invalid;
	}

	/**
	 * The residues of the first records in file order, about {@link #I_byteBufferSize} bytes of
	 * them.
	 */
	private String sampleResidues() throws FastaReaderNotParsedException, IOException {
		List<String> sample = sampleRecords();
		StringBuilder residues = new StringBuilder();
		for (String s : sample)
			residues.append(s);
		return residues.toString();
	}

	/**
	 * The residues of each of the first records in file order, up to about
	 * {@link #I_byteBufferSize} bytes in all; the last one may be cut short.
	 */
	List<String> sampleRecords() throws FastaReaderNotParsedException, IOException {
		checkParsed();
		// The records are sorted on a copy, so the reader's list order and the next*Sequence order
		// stay unchanged.
		List<FASTAFileRecord> fileOrder = new ArrayList<FASTAFileRecord>(records);
		Collections.sort(fileOrder, new Comparator<FASTAFileRecord>() {
			@Override
			public int compare(FASTAFileRecord o1, FASTAFileRecord o2) {
				return Long.compare(o1.headerOffset(), o2.headerOffset());
			}
		});
		List<String> sample = new ArrayList<String>();
		long budget = I_byteBufferSize;
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			for (FASTAFileRecord rec : fileOrder) {
				// Records after the budget runs out are not read.
				if (budget <= 0)
					break;
				// The budget counts bytes, whitespace included. Example: with 512 KiB and blocks
				// of 300 KiB and 400 KiB, the first is read whole and only the first 212 KiB of
				// the second. The cast fits because the budget never exceeds I_byteBufferSize.
				byte[] block = new byte[(int) Math.min(rec.sequenceBytes(), budget)];
				raf.seek(rec.sequenceOffset());
				raf.readFully(block);
				budget -= block.length;
				StringBuilder residues = new StringBuilder(block.length);
				for (byte b : block) {
					if (!Character.isWhitespace((char) b))
						residues.append((char) b);
				}
				sample.add(residues.toString());
			}
		} finally {
			raf.close();
		}
		return sample;
	}

	private void checkParsed() throws FastaReaderNotParsedException {
		if (records == null)
			throw new FastaReaderNotParsedException("The file " + file + " has not been parsed");
	}
}
