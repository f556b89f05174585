package com.calvetro.primers;

import org.eclipse.core.runtime.IProgressMonitor;
import org.primer3.libprimer3.DPAlArgHolder;
import org.primer3.libprimer3.LibPrimer3;
import org.primer3.libprimer3.P3GlobalSettings;
import org.primer3.libprimer3.P3OutputType;
import org.primer3.libprimer3.P3RetVal;
import org.primer3.libprimer3.THAlArgHolder;
import org.primer3.p3_seq_lib.seq_lib;

/**
 * Runs a primer search on one input sequence: candidate primers (and probes when asked), then the
 * best primer pairs, more of them on each getMorePrimers call.
 */
public class SingleplexPrimerSearch extends BasicPrimerFinder {

    /** Pairs added by each search round. */
    static final int PAIRS_PER_ROUND = 5;

    InputSeqArgs inputSeqArgs;
    /**
     * Created once per search and shared by getPrimers and every getMorePrimers round.
     */
    DPAlArgHolder dpal_arg_to_use = DPAlArgHolder.create_dpal_arg_holder();
    THAlArgHolder thal_primers_arg_to_use;
    THAlArgHolder thal_oligo_arg_to_use;
    /**
     * Created with the search, so it is never null; it holds no pairs until getPrimers ran.
     */
    P3RetVal retVal;
    String errorsMsg;
    /**
     * Set only after the first choose_pairs call returned; getMorePrimers does nothing while it is
     * false.
     */
    boolean searched = false;

    public SingleplexPrimerSearch(InputSeqArgs inputSeqArgs) {
        this.inputSeqArgs = inputSeqArgs;
        this.retVal = new P3RetVal(inputSeqArgs.getGlobalSettings(), inputSeqArgs.getSeqArgs());
    }

    @Override
    public P3GlobalSettings getGlobalP3Settings() {
        return inputSeqArgs.getGlobalSettings();
    }

    /** The user's sequence id. */
    @Override
    public String getSearchName() {
        return inputSeqArgs.getSequanceName();
    }

    /** There is one input, so any result name gives its source sequence name. */
    @Override
    public String getInputSeqName(String resName) {
        return inputSeqArgs.getSourceSequanceName();
    }

    @Override
    public P3GlobalSettings getGlobalP3Settings(String resName) {
        return inputSeqArgs.getGlobalSettings();
    }

    @Override
    public void getPrimers(IProgressMonitor monitor) {
        try {
            // Cleared in the finally block on every exit, including early returns, cancel and
            // exceptions.
            stillRunning = true;
            P3GlobalSettings pa = inputSeqArgs.getGlobalSettings();
            seq_lib primersNonTargetLib = null;
            seq_lib probesNonTargetLib = null;
            if (inputSeqArgs.getPrimersNonTargetLibSource() != null) {
                primersNonTargetLib = createSeqLib(inputSeqArgs.getPrimersNonTargetLibSource(), monitor);
            }
            if (inputSeqArgs.getProbesNonTargetLibSource() != null) {
                probesNonTargetLib = createSeqLib(inputSeqArgs.getProbesNonTargetLibSource(), monitor);
            }
            // Assigned even when null, so a library set on the same settings by an earlier run is
            // cleared. The oligo library is only assigned when probes are picked; otherwise it
            // keeps its earlier value.
            pa.getPrimersArgs().repeat_lib = primersNonTargetLib;
            if (pa.isPickInternalOligo()) {
                pa.getOligosArgs().repeat_lib = probesNonTargetLib;
            }
            // Kept in fields because getMorePrimers reuses the primer holder.
            thal_primers_arg_to_use = THAlArgHolder.create_thal_arg_holder(pa.getPrimersArgs());
            thal_oligo_arg_to_use = THAlArgHolder.create_thal_arg_holder(pa.getOligosArgs());

            // Rebuilt from the settings as they now stand, so a rerun starts with no pairs from an
            // earlier run.
            retVal = new P3RetVal(pa, inputSeqArgs.getSeqArgs());
            // On failure the input errors of retVal become the message and searched stays false.
            if (!LibPrimer3.checkAndPrepareInput(retVal)) {
                fail(retVal.p3_get_rv_global_errors(), retVal.p3_get_rv_per_sequence_errors());
                return;
            }
            if (LibPrimer3.make_detection_primer_lists(retVal, retVal.pa, retVal.sa, dpal_arg_to_use,
                    thal_primers_arg_to_use) != 0) {
                fail("Primers could not be listed", null);
                return;
            }
            if (retVal.pa.isPickInternalOligo()) {
                if (LibPrimer3.make_internal_oligo_list(retVal, retVal.pa, retVal.sa, dpal_arg_to_use,
                        thal_oligo_arg_to_use) != 0) {
                    fail("Probes could not be listed", null);
                    return;
                }
            }
            // Both lists are sorted before the first choose_pairs call.
            retVal.rev.sort_primer_array();
            retVal.fwd.sort_primer_array();
            retVal.output_type = P3OutputType.primer_pairs;
            // Cancel is checked only here, after the lists are built; a cancelled search keeps
            // searched false and its valid flag unchanged.
            if (monitor != null && monitor.isCanceled()) {
                return;
            }
            // Pairs are asked for PAIRS_PER_ROUND (5) at a time; each getMorePrimers call asks for
            // the next 5 on this same retVal.
            LibPrimer3.choose_pairs(retVal, PAIRS_PER_ROUND, dpal_arg_to_use, thal_primers_arg_to_use);
            searched = true;
        } catch (Exception ex) {
            // Any exception marks the search invalid, with the exception text as its message.
            ex.printStackTrace();
            fail(ex.toString(), null);
        } finally {
            stillRunning = false;
        }
    }

    /**
     * Adds the next best pairs to the result; does nothing before a successful getPrimers.
     */
    @Override
    public void getMorePrimers(IProgressMonitor monitor) {
        if (!searched) {
            return;
        }
        try {
            stillRunning = true;
            LibPrimer3.choose_pairs(retVal, PAIRS_PER_ROUND, dpal_arg_to_use, thal_primers_arg_to_use);
        } catch (Exception ex) {
            // Unlike getPrimers, a failure here leaves the search valid with the pairs it already
            // had.
            ex.printStackTrace();
        } finally {
            stillRunning = false;
        }
    }

    // Marks the search invalid with the given error texts (either may be null).
    private void fail(String globalErrors, String sequenceErrors) {
        valid = false;
        StringBuilder msg = new StringBuilder();
        if (globalErrors != null) {
            msg.append(globalErrors);
        }
        if (sequenceErrors != null) {
            // The newline goes only between two texts: "A" and "B" give "A\nB"; both null give an
            // empty message, not null.
            if (msg.length() > 0) {
                msg.append("\n");
            }
            msg.append(sequenceErrors);
        }
        errorsMsg = msg.toString();
    }

    @Override
    public boolean isValid() {
        return valid;
    }

    /** True once the search has finished; the result may hold no pairs. */
    @Override
    public boolean hasResult() {
        return isFinished();
    }

    @Override
    public String getErrorsMsg() {
        return errorsMsg;
    }

    public P3RetVal getRetValue() {
        return retVal;
    }

}
