package com.calvetro.javabiotoolkit.text;

/**
 * Line separators a FASTA file can be written with.
 */
public enum LineSeparatorFormat {
	/**
	 * The separator of the running platform
	 */
	SYSTEM_DEFAULT(System.lineSeparator());

	private String separator;

	private LineSeparatorFormat(String separator) {
		// The separator is fixed when the enum is first loaded, for example "\r\n" on Windows and
		// "\n" on Unix-like systems.
		this.separator = separator;
	}

	/**
	 * @return the characters that end a line
	 */
	public String separator() {
		return separator;
	}
}
