/*
 * Writes the records of a sequence file to an output file in the order their names appear in a
 * separate order file. parse first has FastqScanner index the sequence file into FastqFileRecord
 * entries, each with a name, an offset and a length, and sorts them by name. It then reads the
 * order file line by line, binary-searches each cleaned name, and copies that record's bytes from
 * the sequence file by seeking to them. Names with no match are skipped, and a name listed twice
 * is written twice.
 */
package com.calvetro.dbmanager;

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

public class SortFastqSequencesWithFile {

    private File sequenceFile;
    private File sortFile;
    private File outputFile;

    public SortFastqSequencesWithFile(File sequenceFile, File orderFile, File outputFile ) {
        this.sequenceFile = sequenceFile;
        this.sortFile = orderFile;
        this.outputFile = outputFile;
    }

    public void parse() throws IOException {

        List<FastqFileRecord> fastqRecords = scanSequenceFile();

        // Must run after the scan, because binarySearch in scanOrderFile only gives correct
        // results on the name-sorted list returned above.
        scanOrderFile(fastqRecords);
    }

    private void scanOrderFile( List<FastqFileRecord> fastaRecords) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(this.sortFile));
        BufferedWriter writer = new BufferedWriter(new FileWriter(this.outputFile));
        RandomAccessFile raf = new RandomAccessFile(this.sequenceFile, "r");
        try {
            String line;
            // Lee el fichero de órden por líneas
            while ((line = reader.readLine()) != null) {
                // Skipping blank lines also keeps sanitizeSequenceName from calling charAt(0) on
                // an empty string.
                if (!line.isEmpty()) {
                    //Limpiamos el nombre
                    String sequenceName = sanitizeSequenceName(line);

                    // Buscamos el nombre en una lista ordenada
                    int res = Collections.binarySearch(fastaRecords, sequenceName, new Comparator<Object>() {

                        @Override
                        public int compare(Object o1, Object o2) {

                            // Uses the same String order as the sort in scanSequenceFile; if the
                            // two orders differed, binarySearch could miss records that are
                            // present.
                            return ((FastqFileRecord)o1).getName().compareTo(o2.toString());
                        }
                    });
                    // A negative result means the name is not in the sequence file, and nothing is
                    // written for it. If several records share a name, binarySearch may return any
                    // one of them.
                    if( res >= 0) {
                        FastqFileRecord matchingRecord = fastaRecords.get(res);
                        // Copies getLength() bytes starting at the record's offset exactly as
                        // stored, so the output keeps the source layout of each record.
                        raf.seek(matchingRecord.getOffset());
                        byte[] seq = new byte[(int)matchingRecord.getLength()];
                        int readBytes = raf.read(seq);
                        if( readBytes != -1)  {
                            writer.append(new String(seq));
                        }
                    }
                }
            }
        } finally {
            reader.close();
            writer.close();
            raf.close();
        }
    }

    private List<FastqFileRecord> scanSequenceFile() throws FileNotFoundException, IOException {
        FastqScanner scanner = new FastqScanner();
        List<FastqFileRecord> listRecords = scanner.parse(sequenceFile);
        // Ordenamos la lista de registros por su nombre
        Collections.sort(listRecords, new Comparator<FastqFileRecord>() {

            @Override
            public int compare(FastqFileRecord o1, FastqFileRecord o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        return listRecords;
    }

    private String sanitizeSequenceName(String sequenceName) {
        // Removes one leading '@' or '>' and then trims, so "@read7 " becomes "read7".
        if( sequenceName.charAt(0) == '@' || sequenceName.charAt(0) == '>') {
            sequenceName = sequenceName.substring(1);
        }
        return sequenceName.trim();
    }

    /**
     * Runs the sorter on fixed files under test_files in the current working directory. It prints
     * Finalizado even after an IOException, whose stack trace is printed.
     */
    public static void main(String[] args) {
        Path currentRelativePath = Paths.get("");
        String currentPath = currentRelativePath.toAbsolutePath().toString();
        SortFastqSequencesWithFile sorter = new SortFastqSequencesWithFile(new File(currentPath + "/test_files/sequences.fq"),
                new File(currentPath +"/test_files/order_file.txt"),
                new File(currentPath + "/test_files/output_ordered.fq"));
        try {
            sorter.parse();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("Finalizado");
    }
}
