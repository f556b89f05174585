/*
 * Defines the common contract for a primer search: subclasses supply settings, run the search
 * through getPrimers and later getMorePrimers, and report validity, results and errors. This base
 * keeps a running flag and a validity flag for subclasses to update. It also turns a
 * sequence-library source into a primer3 library that is used to screen candidates against
 * non-target sequences.
 */
package com.calvetro.primers;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.primer3.libprimer3.P3GlobalSettings;
import org.primer3.p3_seq_lib.seq_lib;
import org.primer3.sequence.Sequence;

public abstract class BasicPrimerFinder {
    /**
     * True only while a subclass's search is running; isFinished returns its negation, so it also
     * reports finished before any search starts.
     */
    protected boolean stillRunning = false;
    protected static int DEFAULT_VERSION  = 2;

    protected boolean valid = true; 

    public abstract P3GlobalSettings getGlobalP3Settings();
    public abstract String getSearchName();
    public abstract String getInputSeqName(String resName);
    public abstract P3GlobalSettings getGlobalP3Settings(String resName);

    public abstract void getPrimers(IProgressMonitor monitor);
    public abstract void getMorePrimers(IProgressMonitor monitor);

    public boolean isFinished() {
        return !stillRunning;
    }
    public abstract boolean isValid();
    
    public abstract boolean hasResult ();
    public abstract String getErrorsMsg();
    
    // Builds a library holding every sequence of the source in both forward and reverse-complement orientation
    protected seq_lib createSeqLib(SeqLibSource nonTargetLibSource,IProgressMonitor monitor) throws SeqLibSource.SeqLibSourceNotFoundException {
        // An empty source yields null rather than an empty library; SeqLibSourceNotFoundException
        // from getSequencesSource is passed on to the caller.
        if ( nonTargetLibSource.getSequencesSource().size()==0) return null;
        SubMonitor subMonitor = null ;
        seq_lib newSeqLib = new seq_lib();
        for (IInputSequenceSource seqSource : nonTargetLibSource.getSequencesSource()) {
            if (subMonitor != null && subMonitor.isCanceled()) {
                return null;
            }
            char[] dnaSeq = seqSource.getSequence().toCharArray();
            char[] revDnaSeq = Sequence.p3_reverse_complement(dnaSeq);
            // For a sequence named chr1, this adds chr1 with the forward text first and its
            // reverse complement second, then adds Reverse chr1 with the two swapped.
            newSeqLib.add(seqSource.getSequenceName() , dnaSeq, revDnaSeq);
            newSeqLib.add("Reverse "+seqSource.getSequenceName() , revDnaSeq,dnaSeq);
            
            if (subMonitor != null) {
                subMonitor.worked(1);
            }
        }
        if (subMonitor != null) {
            subMonitor.done();
        }
        return newSeqLib;
    }

}
