package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when a FASTA reader is queried before its file has been parsed.
 */
public class FastaReaderNotParsedException extends Exception {
	/**
	 * A fixed serial version lets serialized instances be read back after this class changes.
	 */
	private static final long serialVersionUID = 1L;

	public FastaReaderNotParsedException() {
		super();
	}

	public FastaReaderNotParsedException(String message) {
		super(message);
	}

	public FastaReaderNotParsedException(String message, Throwable cause) {
		super(message, cause);
	}
}
