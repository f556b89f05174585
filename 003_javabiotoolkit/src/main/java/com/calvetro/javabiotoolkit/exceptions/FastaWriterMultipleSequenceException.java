package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when a record to replace matches more than one record of the file.
 */
public class FastaWriterMultipleSequenceException extends Exception {
	/**
	 * A fixed serial version keeps older serialized instances readable after edits to the class.
	 */
	private static final long serialVersionUID = 1L;

	public FastaWriterMultipleSequenceException() {
		super();
	}

	public FastaWriterMultipleSequenceException(String message) {
		super(message);
	}

	public FastaWriterMultipleSequenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
