package com.calvetro.javabiotoolkit.io;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;

/**
 * The index entry of one FASTA record: where its header and its sequence block lie in the file.
 * The sequence block runs from the line after the header up to the next header or the end of the
 * file, so it includes its line separators.
 */
public class FASTAFileRecord {

	private File file;

	private Charset charset;

	private StringBuilder descriptionSB;

	private long headerOffset;

	private long sequenceOffset;

	private long sequenceBytes;

	private long length;

	/**
	 * Length of the first sequence line, without its separator
	 */
	int firstLineLength;

	/**
	 * False when a line other than the last is shorter than the first one, or any line is longer
	 */
	boolean wrapConsistent;

	/**
	 * @param descriptionSB the header without '>', or null to keep only the name in memory
	 */
	FASTAFileRecord(File file, Charset charset, StringBuilder descriptionSB, long headerOffset, long sequenceOffset, long sequenceBytes, long length) {
		this.file = file;
		this.charset = charset;
		this.descriptionSB = descriptionSB;
		this.headerOffset = headerOffset;
		this.sequenceOffset = sequenceOffset;
		this.sequenceBytes = sequenceBytes;
		this.length = length;
	}

	/**
	 * Splits off the sequence name: the first whitespace-delimited token of a header.
	 */
	public static String getSeqNameFromDesc(String desc) {
		// Leading whitespace is dropped first, so "  id text" gives "id"; an empty or blank header
		// gives "".
		String trimmed = desc.trim();
		int end = 0;
		while (end < trimmed.length() && !Character.isWhitespace(trimmed.charAt(end)))
			end++;
		return trimmed.substring(0, end);
	}

	/**
	 * @return the header after the sequence name, trimmed; "" when there is none
	 */
	public static String getSeqDescFromDesc(String desc) {
		String trimmed = desc.trim();
		// The name is taken from the already trimmed string, so its length matches the prefix that
		// is cut off.
		return trimmed.substring(getSeqNameFromDesc(trimmed).length()).trim();
	}

	/**
	 * The header held in memory, without '>'. A reader parsed without keeping headers holds only
	 * the sequence name here until {@link #retrieveDescriptionSB()} reads the full header.
	 */
	public StringBuilder getDescriptionSB() {
		return descriptionSB;
	}

	/**
	 * Reads the full header again from the file and keeps it in memory.
	 */
	public StringBuilder retrieveDescriptionSB() throws IOException {
		descriptionSB = new StringBuilder(loadDescription());
		return descriptionSB;
	}

	/**
	 * Reads the full header from the file, without '>' and the line separator.
	 */
	public String loadDescription() throws IOException {
		// Skips the '>' at headerOffset and reads up to the sequence block, trailing separator
		// included; headerOffset 0 and sequenceOffset 10 read bytes 1 to 9.
		byte[] header = readBytes(headerOffset + 1, sequenceOffset - headerOffset - 1);
		int end = header.length;
		// Both '\n' and '\r' are stripped, so files with "\r\n" endings give the same header as
		// files with "\n".
		while (end > 0 && (header[end - 1] == '\n' || header[end - 1] == '\r'))
			end--;
		return new String(header, 0, end, charset);
	}

	public String getSequenceName() {
		// Before retrieveDescriptionSB runs, this may hold only the name, which still yields the
		// same name.
		return getSeqNameFromDesc(descriptionSB.toString());
	}

	/**
	 * @return byte offset of the first sequence line
	 */
	public long sequenceOffset() {
		return sequenceOffset;
	}

	/**
	 * @return bytes of the sequence block, line separators included
	 */
	public long sequenceBytes() {
		return sequenceBytes;
	}

	/**
	 * @return number of residues: the bytes of the sequence block that are not whitespace
	 */
	public long length() {
		return length;
	}

	long headerOffset() {
		return headerOffset;
	}

	/**
	 * Reads the sequence block from the file.
	 */
	byte[] readSequenceBlock() throws IOException {
		return readBytes(sequenceOffset, sequenceBytes);
	}

	private byte[] readBytes(long offset, long count) throws IOException {
		// count must fit in an int, since the whole block is read into one array.
		byte[] buffer = new byte[(int) count];
		// A new handle is opened for each read and closed afterwards, so no handle stays open
		// between reads.
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			raf.seek(offset);
			raf.readFully(buffer);
		} finally {
			raf.close();
		}
		return buffer;
	}

	/**
	 * The residues read from the file, without line separators.
	 * 
	 * @throws UncheckedIOException if the file can no longer be read
	 */
	@Override
	public String toString() {
		try {
			byte[] block = readSequenceBlock();
			// length is the residue count, so the builder needs no growth.
			StringBuilder residues = new StringBuilder((int) length);
			for (byte b : block) {
				// Each byte is taken as one char, which holds for single-byte residue codes;
				// separators and other whitespace are dropped.
				if (!Character.isWhitespace((char) b))
					residues.append((char) b);
			}
			return residues.toString();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
