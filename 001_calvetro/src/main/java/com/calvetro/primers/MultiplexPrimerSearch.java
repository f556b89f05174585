/*
 * Runs one primer3 multiplex search across several input sequences that share a group name. The
 * constructor indexes the inputs by sequence name and takes the non-target sources and global
 * settings from them. getPrimers builds the non-target libraries and prepares primer and optional
 * internal-oligo candidate lists for each input. It feeds these to a MultiTargetScanner and steps
 * a P3OptimzedMultiTargetFinder until good sets appear. getMorePrimers resumes that same finder,
 * so it needs an earlier getPrimers call, and getResultSets and getRetVals read what the search
 * produced.
 */
package com.calvetro.primers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.primer3.libprimer3.DPAlArgHolder;
import org.primer3.libprimer3.LibPrimer3;
import org.primer3.libprimer3.P3GlobalSettings;
import org.primer3.libprimer3.P3OutputType;
import org.primer3.libprimer3.P3RetVal;
import org.primer3.libprimer3.THAlArgHolder;
import org.primer3.multisearch.IP3MultiSearch;
import org.primer3.multisearch.MultiTargetScanner;
import org.primer3.multisearch.P3OptimzedMultiTargetFinder;
import org.primer3.p3_seq_lib.seq_lib;
import org.primer3.search.multiplex.MultiplexSet;

public class MultiplexPrimerSearch extends BasicPrimerFinder implements
        IP3MultiSearch {

    static int counterTrack  = 0;
    /**
     * Carries the group name, which defaults to Multiplex Group, is stamped onto each input and is
     * returned by getSearchName.
     */
    public static class MultiplexPrimerSearchArgs {
        String groupName = "Multiplex Group";
        public void setSearchName(String name) {
            this.groupName = name;
        }

    }
    DPAlArgHolder dpal_arg_to_use = DPAlArgHolder.create_dpal_arg_holder();
    THAlArgHolder thal_primers_arg_to_use ;
    THAlArgHolder thal_oligo_arg_to_use;
    
    /**
     * Inputs keyed by their SeqArgs name; a later input with a duplicate name replaces the earlier
     * one here but still takes part in the search through inputSeqArgs.
     */
    HashMap<String,InputSeqArgs> inputSeqArgsMap = new HashMap<String,InputSeqArgs>();
    Collection<InputSeqArgs> inputSeqArgs;
    SeqLibSource primersNonTarget;
    SeqLibSource probesNoneTarget;

    
    P3GlobalSettings pa;
    
    MultiplexPrimerSearchArgs mArgs ;
    
    public MultiplexPrimerSearch(   MultiplexPrimerSearchArgs mArgs ,
                                    Collection<InputSeqArgs> inputSeqArgs) {
        this.inputSeqArgs = inputSeqArgs;
        this.mArgs = mArgs;
        for (InputSeqArgs args: inputSeqArgs) {
            inputSeqArgsMap.put(args.getSequanceName(), args);
            
            // While no primer source has been found, each input overwrites both source fields.
            // They therefore settle on the first input whose primer source is non-null, together
            // with that input's probe source, which may be null.
            if ( primersNonTarget==null) {
                primersNonTarget = args.getPrimersNonTargetLibSource();
                probesNoneTarget = args.getProbesNonTargetLibSource();
            }
            
            // Shared settings come from the first input with non-null settings; getPrimers builds
            // the thermodynamic argument holders and the scanner from them.
            if (pa==null) {
                pa = args.getGlobalSettings();
            }
            args.getSeqArgs().setMultiplex(mArgs.groupName);
        }
    }


    @Override
    public String getSearchName() {
        return mArgs.groupName;
    }

    @Override
    public String getInputSeqName(String resName) {

        if (inputSeqArgsMap.containsKey(resName)) {
            return inputSeqArgsMap.get(resName).getSourceSequanceName();
        }
        return null;
    }
    

    @Override
    public boolean isValid() {
        return valid;
    }


    @Override
    public String getErrorsMsg() {
        return null;
    }


    /**
     * Prepared candidate results, one per input in iteration order. getRetVals returns this list
     * live, and getPrimers appends to it without clearing.
     */
    ArrayList<P3RetVal> retvals = new ArrayList<P3RetVal>();
    MultiTargetScanner multiTargetScan;
    P3OptimzedMultiTargetFinder sFinderSp;

    @Override
    public void getPrimers(IProgressMonitor monitor) {
        try {
            stillRunning = true;
            seq_lib primersNonTargetLib =null;
            seq_lib probesNonTargetLib= null;
            if (primersNonTarget!=null) {
                 primersNonTargetLib = createSeqLib(primersNonTarget,monitor);
            }
            if (probesNoneTarget!=null) {
                 probesNonTargetLib = createSeqLib(probesNoneTarget,monitor);
            }
            
            thal_primers_arg_to_use = THAlArgHolder.create_thal_arg_holder(pa.getPrimersArgs());
            thal_oligo_arg_to_use = THAlArgHolder.create_thal_arg_holder(pa.getOligosArgs());
            multiTargetScan = new MultiTargetScanner(this, mArgs.groupName, pa);
            for ( InputSeqArgs seqArgs: inputSeqArgs) {
                // The primer library is written into each input's own settings, replacing any
                // earlier value even with null. The probe library is set only when that input
                // picks internal oligos.
                seqArgs.getGlobalSettings().getPrimersArgs().repeat_lib  = primersNonTargetLib; 
                if (seqArgs.getGlobalSettings().isPickInternalOligo()) {
                    seqArgs.getGlobalSettings().getOligosArgs().repeat_lib =  probesNonTargetLib;
                }
                P3RetVal seqRetVal = new P3RetVal(seqArgs.getGlobalSettings(), seqArgs.getSeqArgs());
            
                // Any failed preparation step marks the search invalid and returns early, before
                // the finder is created, leaving earlier inputs' results in retvals.
                if (!LibPrimer3.checkAndPrepareInput(seqRetVal)){
                    valid = false;
                    stillRunning = false;
                    return;
                }
                
                if (LibPrimer3.make_detection_primer_lists(seqRetVal,
							   seqRetVal.pa, seqRetVal.sa,
							   dpal_arg_to_use,
							   thal_primers_arg_to_use)!=0) {
                    valid = false;
                    stillRunning = false;
                    return;
                }
                
                if (seqRetVal.pa.isPickInternalOligo ()) {
                    if (LibPrimer3.make_internal_oligo_list(seqRetVal, seqRetVal.pa, seqRetVal.sa,
                                                            dpal_arg_to_use, thal_oligo_arg_to_use)!=0) {
                        valid = false;
                        stillRunning = false;
                        return;
                    }
                }
                seqRetVal.rev.sort_primer_array ();
                seqRetVal.fwd.sort_primer_array ();
                seqRetVal.output_type = P3OutputType.primer_pairs;

                retvals.add( seqRetVal);
                multiTargetScan.addP3RetVal( seqRetVal);
            }
            multiTargetScan.prePare();
            sFinderSp =  new P3OptimzedMultiTargetFinder(multiTargetScan, dpal_arg_to_use,
                                                         thal_primers_arg_to_use,
                                                         thal_oligo_arg_to_use);
            sFinderSp.initSearch();
            // Requests results until a good set exists, candidates run out or the monitor is
            // cancelled; the inner check stops an exhausted finder from being asked again.
            do {
                if (sFinderSp.hasMore())
                    sFinderSp.getLocalNextResult();
            } while ( !sFinderSp.hasGoodSets() && sFinderSp.hasMore() && !monitor.isCanceled());
            
            
        } catch (Exception ex) {
            // Exceptions are printed and swallowed without clearing valid, so callers see a
            // finished search that still reports valid.
            ex.printStackTrace();
        }
        
        stillRunning = false;
        
    }

    /**
     * Continues the finder created by getPrimers from where it stopped. If called first, sFinderSp
     * is null and the resulting NullPointerException is caught and printed.
     */
    @Override
    public void getMorePrimers(IProgressMonitor monitor) {
        try {
            stillRunning = true;

            do {
                if (sFinderSp.hasMore())
                    sFinderSp.getLocalNextResult();
            } while ( !sFinderSp.hasGoodSets() && sFinderSp.hasMore() && !monitor.isCanceled());
             
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        stillRunning = false;
        
        
    }
    

    @Override
    public P3GlobalSettings getGlobalP3Settings() {
        return pa;
    }

    @Override
    public P3GlobalSettings getGlobalP3Settings(String resName) {
        if (inputSeqArgsMap.containsKey(resName)) {
            return inputSeqArgsMap.get(resName).getGlobalSettings();
        }
        return null;
    }

    public DPAlArgHolder getDPAL_ArgToUse() {
        return dpal_arg_to_use;
    }


    public THAlArgHolder get_thal_primers_arg_to_use() {
        return thal_primers_arg_to_use;
    }


    /**
     * Always reports true, even before any search has run.
     */
    @Override
    public boolean hasResult() {
        return true;
    }

    /**
     * Before getPrimers has created the finder, this returns an empty list rather than null.
     */
    public List<MultiplexSet> getResultSets(){
        if ( sFinderSp!=null)
            return sFinderSp.getFinalResult().getMultiplexSet();
        return new ArrayList<MultiplexSet>();
    }


    public Collection<P3RetVal> getRetVals() {
        return retvals;
    }
    
   
}
