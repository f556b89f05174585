package com.calvetro.javabiotoolkit.exceptions;

/**
 * Thrown when a genetic-code file does not follow the format written by GeneticCode.toString().
 */
public class GeneticCodeIncorrectSyntaxException extends Exception {
	private static final long serialVersionUID = 1L;

	public GeneticCodeIncorrectSyntaxException() {
		super();
	}

	public GeneticCodeIncorrectSyntaxException(String message) {
		super(message);
	}

	/**
	 * Use this form when wrapping a parse or I/O failure so the original error is not lost.
	 */
	public GeneticCodeIncorrectSyntaxException(String message, Throwable cause) {
		super(message, cause);
	}
}
