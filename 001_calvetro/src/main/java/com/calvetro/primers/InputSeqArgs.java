/*
 * Gathers what is needed to search one input sequence: its source, the primer3 sequence arguments,
 * the global settings and optional non-target sources for primers and probes. The sequence name
 * lives inside the SeqArgs, so replacing them through setSeqArgs also changes what getSequanceName
 * returns.
 */
package com.calvetro.primers;

import org.primer3.libprimer3.P3GlobalSettings;
import org.primer3.libprimer3.SeqArgs;

public class InputSeqArgs {
    private IInputSequenceSource inputSource;
    /**
     * Each instance starts with its own fresh primer3 sequence arguments.
     */
    private SeqArgs seqArgs  = SeqArgs.create_seq_arg();
    P3GlobalSettings p3GlobalSettings;
    
    SeqLibSource primersNonTargetLibSource = null;
    SeqLibSource probesNonTargetLibSource = null;
    

    public SeqLibSource getPrimersNonTargetLibSource() {
        return primersNonTargetLibSource;
    }

    public void setPrimersNonTargetLibSource( SeqLibSource source ) {
        this.primersNonTargetLibSource = source ;
    }

    public SeqLibSource getProbesNonTargetLibSource() {
        return probesNonTargetLibSource;
    }

    public void setProbesNonTargetLibSource( SeqLibSource source ) {
        this.probesNonTargetLibSource = source ;
    }

    public SeqArgs getSeqArgs() {
        return seqArgs;
    }
    public void setSeqArgs(SeqArgs seqArgs) {
        this.seqArgs = seqArgs;
    }
    public String getSequanceName() {
        return seqArgs.getSequenceName();
    }
    public void setSequanceName(String sequanceName) {
        seqArgs.setSequenceName(sequanceName);
    }
    public IInputSequenceSource getInputSource() {
        return inputSource;
    }
    public void setInputSource(IInputSequenceSource inputSource) {
        this.inputSource = inputSource;
    }
    
    public void setGlobalSettings(P3GlobalSettings newSetting) {
        this.p3GlobalSettings = newSetting;
    }
    
    public P3GlobalSettings getGlobalSettings() {
        return this.p3GlobalSettings;
    }

    /**
     * Returns the name the source gives the sequence, which can differ from the SeqArgs name that
     * MultiplexPrimerSearch uses as its lookup key.
     */
    public String getSourceSequanceName() {
        return inputSource.getSequenceName();
    }

    /**
     * Copies the source's sequence text into the SeqArgs and reports true; inputSource must
     * already be set.
     */
    public boolean validate() {
        seqArgs.setSequence(inputSource.getSequence());
        return true;
    }

}
