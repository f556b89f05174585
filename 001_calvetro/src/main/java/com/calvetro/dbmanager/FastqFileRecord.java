package com.calvetro.dbmanager;

/**
 * Index entry of one FASTQ record: its name, the byte offset of the '@' that starts it and the
 * byte length of the whole record, so it can be copied back by seeking.
 */
public class FastqFileRecord {

	private final String name;
	private final long offset;
	private final long length;

	/**
	 * Values are stored as given; nothing checks that offset or length is non-negative.
	 */
	public FastqFileRecord(String name, long offset, long length) {
		this.name = name;
		this.offset = offset;
		this.length = length;
	}

	public String getName() {
		return name;
	}

	public long getOffset() {
		return offset;
	}

	public long getLength() {
		return length;
	}
}
