package com.calvetro.primers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Sequence library source built from sequences picked in the open editors. Every source is an
 * IInputSequenceSource, which reads its sequence from its editor.
 */
public class TimeEditorsSource implements SeqLibSource {

    /**
     * Every entry must be an IInputSequenceSource; getSequencesSource casts each one, so another
     * type throws ClassCastException.
     */
    List<Object> editorSources = new ArrayList<Object>();
    HashMap<String, Object> data = new HashMap<String, Object>();

    @Override
    public Object getData(String key) {
        return data.get(key);
    }

    @Override
    public void setData(String key, Object data) {
        this.data.put(key, data);
    }

    @Override
    public List<Object> getSources() {
        return editorSources;
    }

    @Override
    public void addSource(Object source) {
        editorSources.add(source);
    }

    /**
     * Reads every picked sequence once here, so a sequence that can no longer be read stops the
     * search before its library is built.
     */
    @Override
    public List<IInputSequenceSource> getSequencesSource() throws SeqLibSourceNotFoundException {
        // Empty when no source was added.
        List<IInputSequenceSource> seqSources = new ArrayList<IInputSequenceSource>();
        for (Object o : editorSources) {
            IInputSequenceSource source = (IInputSequenceSource) o;
            // A null sequence and an IllegalArgumentException from getSequence both become the
            // same SeqLibSourceNotFoundException, so callers handle a single exception type.
            try {
                if (source.getSequence() == null) {
                    throw new SeqLibSourceNotFoundException("Can not Read Sequence " + source.getSequenceName()
                            + " of " + source.getSourceName());
                }
            } catch (IllegalArgumentException e) {
                throw new SeqLibSourceNotFoundException("Can not Read Sequence " + source.getSequenceName()
                        + " of " + source.getSourceName());
            }
            seqSources.add(source);
        }
        return seqSources;
    }
}
