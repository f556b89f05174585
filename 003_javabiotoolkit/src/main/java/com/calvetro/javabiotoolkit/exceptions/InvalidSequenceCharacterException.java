package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when a sequence block holds characters that are not residues of its alphabet.
 */
public class InvalidSequenceCharacterException extends Exception {
	/**
	 * A fixed serial version keeps serialized instances compatible across changes to this class.
	 */
	private static final long serialVersionUID = 1L;

	public InvalidSequenceCharacterException() {
		super();
	}

	public InvalidSequenceCharacterException(String message) {
		super(message);
	}

	public InvalidSequenceCharacterException(String message, Throwable cause) {
		super(message, cause);
	}
}
