package com.calvetro.primers;

import java.util.List;

/**
 * Source of the sequences of a mispriming (non-target) library. The sources are shown in the
 * settings table; the sequences are read from them when the search builds its library.
 */
public interface SeqLibSource {

    /**
     * Thrown when a source of the library can not be read.
     */
    public static class SeqLibSourceNotFoundException extends Exception {
        private static final long serialVersionUID = 1L;

        public SeqLibSourceNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * Key-value data kept with the source; getData gives back what setData last stored under the
     * same key.
     */
    Object getData(String key);

    void setData(String key, Object data);

    /**
     * The entries the user added: file paths or IInputSequenceSource objects.
     */
    List<Object> getSources();

    /**
     * The entry is only stored here and is read when getSequencesSource runs, so an unreadable
     * entry fails there.
     */
    void addSource(Object source);

    /**
     * Reads the sequences of every source.
     */
    List<IInputSequenceSource> getSequencesSource() throws SeqLibSourceNotFoundException;
}
