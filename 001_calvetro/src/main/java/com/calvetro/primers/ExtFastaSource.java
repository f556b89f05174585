/*
 * Reads DNA sequences from FASTA files whose paths are registered as sources, and exposes each
 * record as an IInputSequenceSource carrying its file path, header key and sequence text. Paths
 * accumulate through addSource. Each call to getSequencesSource clears the previous result and
 * rereads every file in registration order, so the list is rebuilt each time rather than cached.
 */
package com.calvetro.primers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.biojava.nbio.core.sequence.DNASequence;
import org.biojava.nbio.core.sequence.compound.NucleotideCompound;
import org.biojava.nbio.core.sequence.io.DNASequenceCreator;
import org.biojava.nbio.core.sequence.io.FastaReader;
import org.biojava.nbio.core.sequence.io.GenericFastaHeaderParser;
import org.primer3.p3_seq_lib.DNACharSet;

public class ExtFastaSource implements SeqLibSource {
    
    /**
     * Holds file paths as Objects; getSequencesSource casts each one to String, so adding anything
     * else fails there with a ClassCastException.
     */
    List<Object> fileSources = new ArrayList<Object>();
    /**
     * The result list is shared: it is returned directly and cleared on the next read, so a list a
     * caller received earlier changes too.
     */
    List<IInputSequenceSource> seqSources = new ArrayList<IInputSequenceSource>(); 
    
    @Override
    public Object getData(String Key) {
        return null;
    }
    @Override
    public void setData(String Key, Object data) {
    }
    @Override
    public List<Object> getSources() {
        return fileSources;
    }
    @Override
    public void addSource(Object source) {
        fileSources.add(source);
        
    }
    
    @Override
    public List<IInputSequenceSource> getSequencesSource() throws SeqLibSourceNotFoundException {
        seqSources.clear();
        DNACharSet dnaSet = new DNACharSet();
        for (Object o: this.fileSources) {
            String fileName = (String)o;
            try {
                FastaReader<DNASequence, NucleotideCompound> fastaReader = new FastaReader<DNASequence, NucleotideCompound>(
                        new FileInputStream(new File(fileName)),
                        new GenericFastaHeaderParser<DNASequence, NucleotideCompound>(),
                        new DNASequenceCreator(dnaSet));
                LinkedHashMap<String, DNASequence> dbFile;
                // process(1) reads one record per call; the loop ends when the reader returns null
                // or an empty map at the end of the file.
                while (( dbFile = fastaReader.process( 1 ))!= null) {
                    if (dbFile==null || dbFile.size()==0) break;
                    for (Map.Entry<String,DNASequence> seq: dbFile.entrySet()) {
                        final String seqKey = seq.getKey();
                        final String seqStr = seq.getValue().getSequenceAsString();
                        // The captured final locals give each anonymous source fixed values,
                        // unaffected by later loop iterations.
                        this.seqSources.add(new IInputSequenceSource() {
                            @Override
                            public String getSourceName() {
                                return fileName;
                            }
                            
                            @Override
                            public String getSequenceName() {
                                return seqKey;
                            }
                            
                            @Override
                            public String getSequence() {
                                return seqStr;
                            }
                        } );
                    }
                } 
            } catch (FileNotFoundException e) {
                // A missing file prints its stack trace and aborts the whole read with
                // SeqLibSourceNotFoundException; sources already added from earlier files stay in
                // the shared list.
                e.printStackTrace();
                throw new SeqLibSourceNotFoundException("Can not Read Input File "+fileName);
            } catch (IOException  e) {
                throw new SeqLibSourceNotFoundException("Can not Read Input File "+fileName);
            }
        }
        return seqSources;
    }
}
