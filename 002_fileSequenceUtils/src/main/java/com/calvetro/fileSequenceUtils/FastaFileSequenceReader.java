package com.calvetro.fileSequenceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads FASTA records one at a time, keeping the header line it has just met so the next call can
 * start from it.
 */
public class FastaFileSequenceReader {

	private final char SEQUENCE_START_CHAR = '>';
	private BufferedReader reader;
	private String lastHeader = null;
	private StringBuilder currentSequence = new StringBuilder();

	/**
	 * Creates a new FASTA file reader
	 * @param fileInput FASTA file to parse
	 * @throws IOException if an I/O error occurs reading the file
	 */
	public FastaFileSequenceReader(File fileInput) throws IOException {
		reader = new BufferedReader(new FileReader(fileInput));
	}

	/**
	 * Reads the next sequence in the FASTA file
	 *
	 * @return the sequence
	 * @throws IOException if an I/O error occurs reading the file
	 */
	public FastaSequence readSequence() throws IOException {
		String line;

		// A record ends only when the next header line or the end of file is reached, so each call
		// reads one line past its record.
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty() || line.trim().isEmpty()) {
				// Skip empty lines
				continue;
			}

			if (line.charAt(0) == SEQUENCE_START_CHAR) {
				// The first header only primes the reader; later headers close the pending record
				// and become the next pending header.
				if (lastHeader != null) {
					// Create sequence
					FastaSequence fastaSequence = new FastaSequence(lastHeader, currentSequence.toString());

					// Prepare for a new sequence
					currentSequence = new StringBuilder();
					// The full header line, including the leading '>', is kept as the name.
					lastHeader = line;

					return fastaSequence;
				} else {
					// First sequence
					lastHeader = line;
					continue;
				}
			}

			// Build the sequence
			if (currentSequence == null) {
				currentSequence = new StringBuilder();
			}

			currentSequence.append(line);
		}

		// At end of file the pending record is returned once, and clearing lastHeader makes the
		// next call return null.
		if (lastHeader != null) {
			// End of file
			FastaSequence fastaSequence = new FastaSequence(lastHeader, currentSequence.toString());

			lastHeader = null;
			return fastaSequence;
		}

		// Reaching here means the file had no header, or every record has already been returned.
		return null;
	}

	/**
	 * Close the sequence file reader
	 *
	 * @throws IOException if an I/O error occurs closing the file
	 */
	public void close() throws IOException {
		reader.close();
	}

}
