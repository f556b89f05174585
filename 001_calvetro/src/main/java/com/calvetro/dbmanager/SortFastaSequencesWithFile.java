/*
 * Writes the sequences of a FASTA file to an output file in the order their names appear in a
 * separate order file. parse first indexes the sequence file and sorts its records by description.
 * It then reads the order file line by line, finds each name by binary search, and copies that
 * record's sequence bytes from their offset. Blank lines and names with no match are skipped, and
 * a name listed twice is written twice.
 */
package com.calvetro.dbmanager;

import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAFileRecord;
import com.calvetro.javabiotoolkit.io.FASTAReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortFastaSequencesWithFile {
	private File sequenceFile;
	private File sortFile;
	private File outputFile;
	
	public SortFastaSequencesWithFile(File sequenceFile, File sortFile, File outputFile) {
		this.sequenceFile = sequenceFile;
		this.sortFile = sortFile;
		this.outputFile = outputFile;
	}
	
	public void parse() throws IOException, FastaReaderNotParsedException {
		List<FASTAFileRecord> fastaRecords = scanSequenceFile();
		scanOrderFile(fastaRecords);
	}
	
	/**
	 * Streams the order file so memory holds only the record index. The reader, writer and
	 * random-access file are all closed in the finally block.
	 */
	private void scanOrderFile(List<FASTAFileRecord> fastaRecords) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(this.sortFile));
		BufferedWriter writer = new BufferedWriter(new FileWriter(this.outputFile));
		RandomAccessFile raf = new RandomAccessFile(this.sequenceFile, "r");
		
		try {
			String line = "", sequenceName;
			FASTAFileRecord matchingRecord;
			int res, readBytes;
			byte[] seq;
			while ((line = reader.readLine()) != null) {
				if (!line.isEmpty()) {
					sequenceName = sanitizeSequenceName(line);
					// This search only works because scanSequenceFile sorted the list with the
					// same String compareTo on descriptions.
					res = Collections.binarySearch(fastaRecords, sequenceName, new Comparator<Object>() {
						@Override
						public int compare(Object o1, Object o2) {
							return ((FASTAFileRecord)o1).getDescriptionSB().toString().compareTo(o2.toString());
						}
					});
					
					if (res >= 0) {
						matchingRecord = fastaRecords.get(res);
						// The record's offset and byte count point straight into the sequence
						// file. A read of -1, meaning the offset is at end of file, skips the
						// write.
						raf.seek(matchingRecord.sequenceOffset());
						seq = new byte[(int)matchingRecord.sequenceBytes()];
						readBytes = raf.read(seq);
						if (readBytes != -1) {
							// The header is rebuilt from the sanitized order-file name, which
							// equals the matched description, followed by the raw sequence bytes.
							writer.append(">" + sequenceName + "\n");
							writer.append(new String(seq));
						}
					}
				}
			}
		}
		finally {
			reader.close();
			writer.close();
			raf.close();
		}
	}
	
	private List<FASTAFileRecord> scanSequenceFile() throws FileNotFoundException, IOException, FastaReaderNotParsedException {
		FASTAReader reader = new FASTAReader(this.sequenceFile);
		reader.parse();
		
		List<FASTAFileRecord> listRecords = reader.getFastaRecords();
		// Sorting by description is the precondition for the binary search in scanOrderFile.
		Collections.sort(listRecords, new Comparator<FASTAFileRecord>() {
			@Override
			public int compare(FASTAFileRecord o1, FASTAFileRecord o2) {
				return o1.getDescriptionSB().toString().compareTo(o2.getDescriptionSB().toString());
			}
		});
		
		return listRecords;
	}
	
	/**
	 * Strips one leading '>' and trims. The caller passes only non-empty lines, so charAt(0)
	 * exists; a whitespace-only line becomes "".
	 */
	private String sanitizeSequenceName(String sequenceName) {
		// Remove special character > at beginning
		if(sequenceName.charAt(0) == '>')
			sequenceName = sequenceName.substring(1);
		
		return sequenceName.trim();
	}
	
	/**
	 * Test run: reorders a sample FASTA file by an order file and writes the result next to them.
	 */
	public static void main(String[] args) {
		// Test files are resolved against the working directory
		Path currentRelativePath = Paths.get("");
		String s = currentRelativePath.toAbsolutePath().toString();

		SortFastaSequencesWithFile sorter = new SortFastaSequencesWithFile(new File(s + "/test_files/sequences.fa"), new File(s + "/test_files/order_file.txt"), new File(s + "/test_files/output_ordered.fa"));

		try {
			sorter.parse();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		catch(FastaReaderNotParsedException e) {
			e.printStackTrace();
		}
	}
}
