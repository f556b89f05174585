/*
 * Holds the four lines of one FASTQ record, which are the name, sequence, separator and quality.
 * It writes them back in that order, each followed by a newline, either to a new file or to a
 * writer that stays open. Both write paths produce the same layout, so output from either can be
 * read again by the four-line reader.
 */
package com.calvetro.fileSequenceUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class FastqSequence {

    private String name;
    private String sequence;
    private String separator;
    private String quality;

    /**
     * Values are stored as given; nothing here compares the length of the sequence with the length
     * of the quality line.
     */
    public FastqSequence(String name, String sequence, String separator, String quality) {
        this.name = name;
        this.sequence = sequence;
        this.separator = separator;
        this.quality = quality;
    }

    public String getName() {
        return name;
    }

    public String getSequence() {
        return sequence;
    }

    public String getSeparator() {
        return separator;
    }

    public String getQuality() {
        return quality;
    }

    /**
     * Replaces any existing content of outputFile; closing in finally releases the file even if a
     * write fails.
     */
    public void saveToFile(File outputFile) throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(outputFile));

        try {
            writer.append(name);
            writer.append("\n");
            writer.append(sequence);
            writer.append("\n");
            writer.append(separator);
            writer.append("\n");
            writer.append(quality);
            writer.append("\n");
        } finally {
            writer.close();
        }
    }

    /**
     * Writes the same four lines to a writer the caller keeps open, so many records can be
     * appended to one file.
     */
    public void appendToFile(BufferedWriter writer) throws IOException {
        writer.append(name);
        writer.append("\n");
        writer.append(sequence);
        writer.append("\n");
        writer.append(separator);
        writer.append("\n");
        writer.append(quality);
        writer.append("\n");
    }
}
