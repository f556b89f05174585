/*
 * Indexes a FASTQ file without loading it, producing one record per read that holds its header
 * name, byte offset and byte length. The file is read in 512 KiB chunks. Newlines are counted
 * modulo 4, so a '@' only starts a record on the first line of a four-line block and never inside
 * a quality line. Each record is placed into listRecords at insertion time according to the sort
 * method set beforehand. Only listRecords is reset per parse; the offset, line and name state are
 * fields that carry over from any earlier call on the same scanner.
 */
package com.calvetro.dbmanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FastqScanner {
	/**
	 * The read buffer is 512 * 1024 = 524288 bytes.
	 */
	private final int BYTE_BUFFER_SIZE = 512 * 1024;
	/**
	 * Starting at '\n' lets a '@' at the very first byte count as a record start.
	 */
	private char lastChar = '\n';

	private long totalOffset = 0;
	private long previousOffset = 0;
	private StringBuilder currentSequenceName = new StringBuilder();
	private long currentSequenceLength = 0;
	private int countBlockLines = 0;
	private List<FastqFileRecord> listRecords;
	
	/**
	 * Sort modes for parse: insertion order, String order of names, or order from
	 * FastqFileRecordNaturalOrderComparator.
	 */
	public static final int SORT_NO = 0;
	public static final int SORT_REGULAR = 1;
	public static final int SORT_NATURAL = 2;
	private int sortMethod = SORT_NO;
	
	public List<FastqFileRecord> parse(File fastqFile) throws IOException {
		listRecords = new ArrayList<FastqFileRecord>();
		FileInputStream fis = new FileInputStream(fastqFile);
		FastqFileRecordNaturalOrderComparator fastqComparator = new FastqFileRecordNaturalOrderComparator();
		
		try {
			int readBytes = 0;
			int i = 0;
			char currentChar;
			byte[] buffer = new byte[BYTE_BUFFER_SIZE];
			readBytes = fis.read(buffer);
			while (readBytes != -1) {
				for (i = 0; i < readBytes; i++) {
					// Each byte is cast to a char, so offsets and lengths count bytes and stay
					// valid for RandomAccessFile seeks. Non-ASCII bytes never equal '@' or '\n'.
					currentChar = (char)buffer[i];
					if (currentChar == '@') {
						if (lastChar == '\n' && countBlockLines == 0) {
							// A new header flushes the previous record. Its length covers every
							// byte from its own '@' up to just before this one.
							if (!currentSequenceName.toString().isEmpty()) {
								FastqFileRecord rec = new FastqFileRecord(sanitizeSequenceName(currentSequenceName.toString()), previousOffset, currentSequenceLength);
								if (this.sortMethod == SORT_NATURAL) {
									// A binary search followed by an insert keeps the list sorted.
									// With names [a, c], b gives pos = -2 and is inserted at
									// -(-2)-1 = 1, giving [a, b, c]. An equal name is inserted
									// before the match it finds.
									int pos = Collections.binarySearch(listRecords, rec, fastqComparator);
									if (pos < 0) {
										listRecords.add((-pos) - 1, rec);
									}
									else {
										listRecords.add(pos, rec);
									}
								}
								else if (this.sortMethod == SORT_REGULAR) {
									int pos = Collections.binarySearch(listRecords, rec, new Comparator<FastqFileRecord>() {
										public int compare(FastqFileRecord o1, FastqFileRecord o2) {
											return o1.getName().compareTo(o2.getName());
										}
									});
									if (pos < 0) {
										listRecords.add((-pos) - 1, rec);
									}
									else {
										listRecords.add(pos, rec);
									}
								}
								else {
									listRecords.add(rec);
								}
							}
							currentSequenceName = new StringBuilder();
							currentSequenceLength = 0;
							// The new record starts at this '@'. The '@' is then appended to the
							// name and counted in the length by the steps below.
							previousOffset = totalOffset;
						}
					}
					else if (currentChar == '\n') {
						// A FASTQ record spans four lines
						countBlockLines++;
						if (countBlockLines == 4)
							countBlockLines = 0;
					}
					
					// Only header-line characters build the name, so the sequence, '+' and quality
					// lines do not.
					if (countBlockLines == 0 && currentChar != '\n')
						currentSequenceName.append(currentChar);

					totalOffset++;
					currentSequenceLength++;
					lastChar = currentChar;
				}
				
				readBytes = fis.read(buffer);
			}
			
			// The last record is flushed after the loop; an empty file adds one record with an empty
			// name.
			FastqFileRecord rec = new FastqFileRecord(currentSequenceName.length() == 0 ? "" : sanitizeSequenceName(currentSequenceName.toString()), previousOffset, currentSequenceLength);
			if (this.sortMethod == SORT_NATURAL) {
				int pos = Collections.binarySearch(listRecords, rec, fastqComparator);
				if (pos < 0) {
					listRecords.add((-pos) - 1, rec);
				}
				else {
					listRecords.add(pos, rec);
				}
			}
			else if (this.sortMethod == SORT_REGULAR) {
				int pos = Collections.binarySearch(listRecords, rec, new Comparator<FastqFileRecord>() {
					public int compare(FastqFileRecord o1, FastqFileRecord o2) {
						return o1.getName().compareTo(o2.getName());
					}
				});
				if (pos < 0) {
					listRecords.add((-pos) - 1, rec);
				}
				else {
					listRecords.add(pos, rec);
				}
			}
			else {
				listRecords.add(rec);
			}
		}
		finally {
			fis.close();
		}
		
		return listRecords;
	}
	
	public void setSortMethod(int sortMethod) {
		this.sortMethod = sortMethod;
	}
	
	/**
	 * Strips one leading '@' and trims; trim also drops a trailing '\r' from files with CRLF line
	 * endings.
	 */
	private String sanitizeSequenceName(String sequenceName) {
		// Remove special character @ at beginning
		if(sequenceName.charAt(0) == '@')
			sequenceName = sequenceName.substring(1);
		
		return sequenceName.trim();
	}
	
	
	/////////////////////////////////////////////////////////
	// Testing 
	/////////////////////////////////////////////////////////
	public void testSequence(File fastqFile, long offset, long length) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(fastqFile, "r");
		try {
			raf.seek(offset);
			// Reads length bytes at offset into one buffer and prints them decoded with the
			// default charset.
			byte[] buffer = new byte[(int)length];
			raf.read(buffer);
			System.out.println(new String(buffer));
		}
		finally {
			raf.close();
		}
	}
	
	
	/**
	 * Test run: index a sample file, sort the records by name, look up one header and print its
	 * bytes.
	 */
	public static void main(String[] args) {
		// Test files are resolved against the working directory
		Path currentRelativePath = Paths.get("");
		String s = currentRelativePath.toAbsolutePath().toString();

		FastqScanner scanner = new FastqScanner();

		try {
			System.out.println("Fetching records...");
			List<FastqFileRecord> listRecords = scanner.parse(new File(s + "/test_files/sequences.fq"));
			System.out.println("OK");
			
			System.out.println("Sorting records...");
			// The list is sorted with the same String order the lookup comparator uses, which
			// binarySearch requires.
			Collections.sort(listRecords, new Comparator<FastqFileRecord>() {
				public int compare(FastqFileRecord o1, FastqFileRecord o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});
			System.out.println("OK");
			
			System.out.println("Search...");
			// The comparator compares a record's name against the key's toString(), so a plain
			// String can serve as the search key.
			int res = Collections.binarySearch(listRecords, "@HWUSI-EAS-100R_0001:7:3:212:1453#TGACCA/2", new Comparator<Object>() {
				public int compare(Object o1, Object o2) {
					return ((FastqFileRecord)o1).getName().compareTo(o2.toString());
				}
			});
			
			if (res >= 0) {
				FastqFileRecord record = listRecords.get(res);
				scanner.testSequence(new File(s + "/test_files/sequences.fq"), record.getOffset(), record.getLength());
			}
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}
}
