package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when a record is longer than a sequence held in memory can be.
 */
public class SequenceTooLongException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances compatible across changes to this class.
	 */
	private static final long serialVersionUID = 1L;

	public SequenceTooLongException() {
		super();
	}

	public SequenceTooLongException(String message) {
		super(message);
	}

	public SequenceTooLongException(String message, Throwable cause) {
		super(message, cause);
	}
}
