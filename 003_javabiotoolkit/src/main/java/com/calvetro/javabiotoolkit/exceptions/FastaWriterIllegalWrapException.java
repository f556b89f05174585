package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when the line wrap of an existing FASTA file cannot be worked out or is inconsistent.
 */
public class FastaWriterIllegalWrapException extends Exception {
	private static final long serialVersionUID = 1L;

	public FastaWriterIllegalWrapException() {
		super();
	}

	public FastaWriterIllegalWrapException(String message) {
		super(message);
	}

	/**
	 * Pass the underlying exception here so that its stack trace is kept as the cause.
	 */
	public FastaWriterIllegalWrapException(String message, Throwable cause) {
		super(message, cause);
	}
}
