/*
 * Reads FASTQ records from a buffered file reader as groups of four lines, returning one record
 * per readSequence call until close is called.
 */
package com.calvetro.fileSequenceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class FastqFileSequenceReader {
    private BufferedReader reader;

    public FastqFileSequenceReader(File fileInput) throws IOException {
        reader = new BufferedReader(new FileReader(fileInput));
    }

    public FastqSequence readSequence() throws IOException {
        String line;

        while ((line = reader.readLine()) != null) {
            // Blank lines are skipped only before a record starts; once a record starts, the next
            // three lines are taken as they are, and readLine gives null for any line past the end
            // of the file.
            if (line.isEmpty() || line.trim().isEmpty()) {
                // Skip empty lines
                continue;
            }

            return new FastqSequence(line, reader.readLine(), reader.readLine(), reader.readLine());
        }

        // A null return means the end of the file has been reached.
        return null;
    }

    public void close() throws IOException {
        reader.close();
    }
}
