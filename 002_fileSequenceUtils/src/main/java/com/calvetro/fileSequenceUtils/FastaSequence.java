/*
 * Holds one FASTA record as its header line and sequence text, and writes them back as two
 * newline-terminated lines, either to a new file or to a writer the caller supplies.
 */
package com.calvetro.fileSequenceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class FastaSequence {

    private String name;
    private String sequence;

    public FastaSequence(String name, String sequence) {
        this.name = name;
        this.sequence = sequence;
    }

    public String getName() {
        return name;
    }

    public String getSequence() {
        return sequence;
    }

    /**
     * Overwrites outputFile; the writer is closed in finally even when an append fails.
     */
    public void saveToFile(File outputFile) throws IOException {
    	BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));

    	try {
    		writer.append(name);
    		writer.append("\n");
    		writer.append(sequence);
    		writer.append("\n");
	    } finally {
			writer.close();
    	}
	}

	/**
	 * Leaves the writer open and unflushed, because the caller owns it and closes it.
	 */
	public void appendToFile(BufferedWriter writer) throws IOException {
		writer.append(name);
		writer.append("\n");
		writer.append(sequence);
		writer.append("\n");
	}
}
