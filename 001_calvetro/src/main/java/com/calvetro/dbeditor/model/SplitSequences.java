/*
 * Splits a FASTA file, through FastaUtils, into several outputs: fixed-size blocks, one 1-based
 * range, or groups of sequences whose definition lines contain given terms. Each method first
 * reads the definition list to count sequences and check ranges. It then writes files named from
 * the input's base name into the output directory.
 */
package com.calvetro.dbeditor.model;

import com.calvetro.utils.FastaUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class SplitSequences {

	/**
	 * Return codes: OK on success, ERROR for a range past the end, ERROR_LOWER when the file holds
	 * fewer sequences than one block.
	 */
	public static int OK = 1;
	public static int ERROR = -1;
	public static int ERROR_LOWER = -2;
	
	public static int splitBlocks(String inputFile, int blockSize, String outputFile) {
		
		FastaUtils fastaUtils = new FastaUtils();
		
		String defList[] = fastaUtils.getDefList(inputFile);
		int defCount = defList.length;
		
		File inputFileName = new File(inputFile);

		// E.g. 25 sequences with blockSize 10 give numBlocks 2 and modBlocks 5: file _1 starts at
		// sequence 1 and _2 at 11, then _3 starts at 21 and holds the last five. A blockSize of 0
		// throws ArithmeticException.
		int numBlocks = defCount / blockSize;
		int modBlocks = defCount % blockSize;
		
		String outputFilePrefix = outputFile + File.separator + FilenameUtils.getBaseName(inputFileName.getName()) + "_";
		String outputFileExtension = "." + FilenameUtils.getExtension(inputFileName.getName());
		
		if (numBlocks == 0)
			return ERROR_LOWER;
		for (int i=0 ; i<numBlocks ; i++) {
			fastaUtils.splitSequences(inputFile, (i*blockSize)+1, blockSize, outputFilePrefix + (i+1) + outputFileExtension);
		}
		
		// remaining sequences after the last full block
		if (modBlocks != 0)
			fastaUtils.splitSequences(inputFile, (numBlocks*blockSize)+1, outputFilePrefix + (numBlocks+1) + outputFileExtension);

		return OK;
	}
	
	public static int getSubAlignment(String inputFile, int start, int length, String outputFile) {
		
		FastaUtils fastaUtils = new FastaUtils();
		
		String defList[] = fastaUtils.getDefList(inputFile);
		int defCount = defList.length;
		
		// Rejects any range ending past the sequence count; e.g. with 10 sequences, start 5 and
		// length 7 fails, while start 5 and length 6 passes.
		if (start > defCount || length > defCount || (start + length - 1) > defCount) {
			return ERROR;
		}
		
		fastaUtils.splitSequences(inputFile, start, length, outputFile);
		return OK;
		
	}

	public static void splitByTerms(String inputFile, String[] terms, String outputFile) {
		FastaUtils fastaUtils = new FastaUtils();
		
		String defList[] = fastaUtils.getDefList(inputFile);
		int defCount = defList.length;

		List<String> totalMatches = new ArrayList<String>();
		
		for (int t=0 ; t<terms.length ; t++) {
			List<String> list = new ArrayList<String>();
			
			for (int i=0 ; i<defCount ; i++) {
				// Matching is a case-insensitive substring test, so a line matching several terms
				// is written to each term's file and added to totalMatches more than once.
				if ( defList[i].toLowerCase().indexOf(terms[t].toLowerCase()) != -1 ) {
					list.add(defList[i]);
					totalMatches.add(defList[i]);
				}
			}
			
			fastaUtils.getSequencesFromDefList(list.toArray(new String[list.size()]), inputFile, outputFile + File.separator + FilenameUtils.getBaseName(inputFile) + "_" + terms[t].replace(">", "") + ".fasta");
		}
		
		
		String[] arrayMatches = totalMatches.toArray(new String[totalMatches.size()]);
		// Sorting is required for the binary search below; duplicates do not affect it.
		Arrays.sort(arrayMatches);
		
		List<String> noMatches = new ArrayList<String>();
		
		for (int i=0 ; i<defCount ; i++) {
			
			if ( Arrays.binarySearch(arrayMatches, defList[i]) < 0 ) {
				noMatches.add(defList[i]);
			}
		}
		
		fastaUtils.getSequencesFromDefList(noMatches.toArray(new String[noMatches.size()]), inputFile, outputFile + File.separator + FilenameUtils.getBaseName(inputFile) + "_nomatch.fasta");
	}
}
