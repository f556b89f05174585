package com.calvetro.primers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.biojava.nbio.genome.parsers.twobit.TwoBitParser;
import org.eclipse.core.runtime.IProgressMonitor;
import org.primer3.oligotm.MeltingTemperatureMethod;
import org.primer3.oligotm.OligoTm;
import org.ucam.ssb22.pooler.Amplicon;

/**
 * Primer pooling: splits the primers of a multiplex panel into pools so that the primers
 * sharing a pool form the fewest and weakest dimers. The forward and reverse primers of an
 * amplicon always share a pool. Every pair of primers (each primer with itself included) is
 * scored once, either by nearest-neighbour deltaG or by a hydrogen-bond score.
 */
public class PrimerPooler {

    /**
     * Settings of a pooler run, edited by the pooler dialog.
     */
    public static class PrimerPoolerArgs {
        String resultName = "";
        /**
         * At least one pool is always used: optimisePools treats a count of 0 or less as 1.
         */
        int poolsCount = 2;
        /** Maximum number of primers in a pool; 0 means no maximum. */
        int maxPoolSize = 0;
        /** Optimisation time limit in minutes; 0 means no limit. */
        int timeLimit = 0;
        boolean doCounts = true;
        boolean showHightestBonds = true;
        /** deltaG (kcal/mol) or score from which an interaction is reported. */
        double threshold = -7;
        boolean calcDeltaG = true;
        /** Path of a .2bit genome, or null. */
        String genome = null;
        /** deltaG conditions: temperature (C), and magnesium, monovalent cation and dNTP concentrations (mM). */
        double temperature = 37;
        double magnesium = 0;
        double monovalent = 50;
        double dNTP = 0;

        public String getResultName() {
            return resultName;
        }

        public void setResultName(String resultName) {
            this.resultName = resultName;
        }

        public int getPoolsCount() {
            return poolsCount;
        }

        public void setPoolsCount(int poolsCount) {
            this.poolsCount = poolsCount;
        }

        public void setMaxPoolSize(int maxPoolSize) {
            this.maxPoolSize = maxPoolSize;
        }

        public int getTimeLimit() {
            return timeLimit;
        }

        public void setTimeLimit(int timeLimit) {
            this.timeLimit = timeLimit;
        }

        public boolean getDoCounts() {
            return doCounts;
        }

        public void setDoCounts(boolean doCounts) {
            this.doCounts = doCounts;
        }

        public boolean getShowHightestBonds() {
            return showHightestBonds;
        }

        public void setShowHightestBonds(boolean showHightestBonds) {
            this.showHightestBonds = showHightestBonds;
        }

        public double getThreshold() {
            return threshold;
        }

        public void setThreshold(double threshold) {
            this.threshold = threshold;
        }

        public boolean getCalcDeltaG() {
            return calcDeltaG;
        }

        public void setCalcDeltaG(boolean calcDeltaG) {
            this.calcDeltaG = calcDeltaG;
        }

        public void setGenome(String genome) {
            this.genome = genome;
        }

        public void setTemperature(double temperature) {
            this.temperature = temperature;
        }

        public void setMagnesium(double magnesium) {
            this.magnesium = magnesium;
        }

        public void setMonovalent(double monovalent) {
            this.monovalent = monovalent;
        }

        public void setDNTP(double dNTP) {
            this.dNTP = dNTP;
        }
    }

    /**
     * The primers and tags read from the input. Primer indexes are the ones of getPools().
     * A sequence named "tag", optionally followed by a separator and F or R (e.g. "tagF",
     * "Tag_R"), is a tag: it is added to the 5' end of the forward (F), reverse (R or B) or,
     * without a letter, every primer before the interactions are scored. Every other sequence
     * is a primer; the last letter of its name (F/f forward, R/r/B/b reverse) gives its direction.
     */
    public static class AllPrimers {
        List<String> names = new ArrayList<String>();
        List<String> sequences = new ArrayList<String>();
        List<String> tagNames = new ArrayList<String>();
        List<String> tagSequences = new ArrayList<String>();

        public int getNumberOfPrimers() {
            return names.size();
        }

        public int getNumberOfTags() {
            return tagNames.size();
        }

        public int getMinPrimerLength() {
            // 0 doubles as "none seen yet". This works because addSequences keeps no empty
            // sequence. With no primers the result is 0.
            int min = 0;
            for (String seq : sequences) {
                if (min == 0 || seq.length() < min)
                    min = seq.length();
            }
            return min;
        }

        public int getMaxPrimerLength() {
            int max = 0;
            for (String seq : sequences)
                max = Math.max(max, seq.length());
            return max;
        }

        public int getMaxTagLength() {
            int max = 0;
            for (String seq : tagSequences)
                max = Math.max(max, seq.length());
            return max;
        }

        public String getPrimerName(int i) {
            return names.get(i);
        }

        /** 1 forward, -1 reverse, 0 when the name gives no direction. */
        int getDirection(int i) {
            return directionOf(names.get(i));
        }

        /**
         * The primer with the tag of its direction on its 5' end, the tag in lower case. The
         * first tag of a direction is used.
         */
        String getTaggedSequence(int i) {
            int direction = getDirection(i);
            for (int t = 0; t < tagNames.size(); t++) {
                int tagDirection = directionOf(tagNames.get(t));
                // An undirected tag applies to every primer; a directed tag only to primers of
                // that direction. The first match in input order wins. With "tag" read before
                // "tagF", every primer gets "tag".
                if (tagDirection == 0 || (direction != 0 && tagDirection == direction))
                    return tagSequences.get(t).toLowerCase() + sequences.get(i);
            }
            return sequences.get(i);
        }

        static int directionOf(String name) {
            // An empty name has no direction.
            if (name.isEmpty())
                return 0;
            char last = name.charAt(name.length() - 1);
            if (last == 'F' || last == 'f')
                return 1;
            // B counts as reverse, the same as R.
            if ("BbRr".indexOf(last) >= 0)
                return -1;
            return 0;
        }

        static boolean isTagName(String name) {
            // Surrounding blanks are ignored and case does not matter. "tag", "TAG-f" and "tag r"
            // are tags; "tags" and "tagF1" are primers.
            return name.trim().matches("(?i)tag([-_ ]?[fbr])?");
        }
    }

    /** Nearest-neighbour deltaG (kcal/mol, 37 C, 1 M Na+) of stack 5'-xy-3', SantaLucia 1998; A=0 C=1 G=2 T=3. */
    static final double[][] NN_DG = {
            { -1.00, -1.44, -1.28, -0.88 },
            { -1.45, -1.84, -2.17, -1.28 },
            { -1.30, -2.24, -1.84, -1.44 },
            { -0.58, -1.30, -1.45, -1.00 } };
    /**
     * Initiation penalty, added once per helix of two or more pairs.
     */
    static final double DG_INIT = 1.96;
    /**
     * Added for each end of the helix that is an A or T base.
     */
    static final double DG_TERMINAL_AT = 0.05;
    /** Salt correction per stack at 37 C for the Na+ equivalent of the cations of args: -0.114 ln(0.05) for 50 mM Na+. */
    double dgSaltPerStack;
    /** Temperature of args over 37 C, both in kelvin. */
    double temperatureRatio;

    /** Longest product accepted between two primer sites on the genome. */
    static final int MAX_AMPLICON_LENGTH = 3000;
    /** Length of the primer 3' word looked up while the genome is scanned. */
    static final int GENOME_WORD = 12;
    /** Rounds of perturbation without a better result after which the optimisation stops. */
    static final int MAX_STALE_ROUNDS = 50;

    PrimerPoolerArgs args = new PrimerPoolerArgs();
    AllPrimers allPrimers = new AllPrimers();

    boolean canceled = false;
    /** Interaction value of primers i <= j at index j*(j+1)/2+i: deltaG (<= 0) or score (>= 0). */
    double[] interactions;
    /** Whether interactions were computed as deltaG. */
    boolean interactionsDeltaG;
    int[] pools = new int[0];
    List<Pair<Double, Double>> selfOmitStats = new ArrayList<Pair<Double, Double>>();
    List<List<Pair<Double, Double>>> poolsStats = new ArrayList<List<Pair<Double, Double>>>();
    List<String> highestInteractions = new ArrayList<String>();
    List<Amplicon> amplicons = null;
    boolean overlaps = false;
    String ampliconsReport = "";

    /** Amplicon groups: the primer indexes of each group, and the group of each primer. */
    List<List<Integer>> groups = new ArrayList<List<Integer>>();
    List<String> groupNames = new ArrayList<String>();
    int[] groupOf = new int[0];

    public PrimerPoolerArgs getPrimerPoolerArgs() {
        return args;
    }

    public AllPrimers getAllPrimers() {
        return allPrimers;
    }

    public int getPoolsCount() {
        return args.getPoolsCount();
    }

    /**
     * Reads primers and tags at once, so that their counts are known before the run. The
     * sources replace the ones read before.
     */
    public void addSequences(List<IInputSequenceSource> sources) {
        // Primers and tags read before are dropped, not merged with the new ones.
        allPrimers = new AllPrimers();
        for (IInputSequenceSource source : sources) {
            String name = source.getSequenceName();
            String seq = cleanSequence(source.getSequence());
            // A sequence left with no letters after cleaning is skipped. It takes no primer index
            // and no tag slot.
            if (seq.isEmpty())
                continue;
            // The tag test uses only the name, never the sequence.
            if (AllPrimers.isTagName(name)) {
                allPrimers.tagNames.add(name);
                allPrimers.tagSequences.add(seq);
            } else {
                allPrimers.names.add(name);
                allPrimers.sequences.add(seq);
            }
        }
    }

    static String cleanSequence(String seq) {
        StringBuilder clean = new StringBuilder();
        for (int i = 0; i < seq.length(); i++) {
            // Upper-cases, turns U into T and keeps letters only: "5'-acu gg-3'" gives "ACTGG".
            // Other letters such as N stay in and never pair.
            char c = Character.toUpperCase(seq.charAt(i));
            if (c == 'U')
                c = 'T';
            if (Character.isLetter(c))
                clean.append(c);
        }
        return clean.toString();
    }

    /**
     * Average number of amplicons (primer pairs) per pool, rounded up.
     */
    public static int averagePairsRoundUp(int nPrimers, int nPools) {
        // An odd primer counts as a whole pair: 7 primers make 4 pairs.
        int nPairs = (nPrimers + 1) / 2;
        if (nPools <= 0)
            return nPairs;
        // Division rounded up: 10 pairs in 3 pools gives 4.
        return (nPairs + nPools - 1) / nPools;
    }

    /**
     * Maximum pool size (in primers) about 10% above the average, at least one pair more.
     */
    public int getSuggestedMaxPoolSize() {
        int average = averagePairsRoundUp(allPrimers.getNumberOfPrimers(), getPoolsCount());
        // The margin is a tenth of the average, rounded up, and at least one pair. For 25 primers
        // in 2 pools: 13 pairs, average 7, margin 1, so 16 primers.
        return 2 * (average + Math.max(1, (average + 9) / 10));
    }

    public String suggestMaxPoolSize() {
        return String.format("Maximum number of primers in each pool. The average is %d primers per pool;"
                + " %d is suggested.",
                2 * averagePairsRoundUp(allPrimers.getNumberOfPrimers(), getPoolsCount()),
                getSuggestedMaxPoolSize());
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Scores every pair, checks the amplicons on the genome when one is given, places the
     * amplicons into the pools, then builds the histograms and the interaction reports.
     */
    public void run(IProgressMonitor monitor) {
        canceled = false;
        // Groups must exist before the genome search and the pooling, which both read groupOf.
        makeGroups();
        monitor.subTask("Scoring primer interactions");
        computeInteractions(monitor);
        if (canceled)
            return;
        // Genome results of an earlier run are cleared, so a run without a genome shows none.
        amplicons = null;
        overlaps = false;
        ampliconsReport = "";
        if (args.genome != null) {
            monitor.subTask("Searching the amplicons in the genome");
            findAmplicons(monitor);
            if (canceled)
                return;
        }
        // Runs after the genome search because optimisePools adds the overlap costs of the
        // amplicons found.
        monitor.subTask("Optimising pools");
        pools = optimisePools(monitor);
        if (canceled)
            return;
        if (amplicons != null) {
            for (Amplicon amp : amplicons) {
                // pairSites only pairs primers of one group, and a group always shares one pool,
                // so either primer gives the amplicon's pool.
                int primer = amp.fwdIndex != -1 ? amp.fwdIndex : amp.revIndex;
                amp.poolIndex = pools[primer];
            }
            ampliconsReport = makeAmpliconsReport();
        }
        // Stats are built only after a completed run; every cancel above returns before this.
        computeStats();
        run_interaction(monitor);
    }

    /**
     * Rebuilds the highest-interaction reports with the current threshold, from the scores and
     * pools of the last run.
     */
    public void run_interaction(IProgressMonitor monitor) {
        highestInteractions = new ArrayList<String>();
        // Null before the first run, which leaves the report list empty.
        if (interactions == null)
            return;
        for (int p = 0; p < getPoolsCount(); p++) {
            // A cancel here leaves only the reports built so far and does not set canceled.
            if (monitor.isCanceled())
                return;
            highestInteractions.add(makeInteractionReport(p));
        }
    }

    /** Pool index of every primer. */
    public int[] getPools() {
        return pools;
    }

    /**
     * Histogram of all pair interactions, each primer with itself included: (value, count) by
     * descending value.
     */
    public List<Pair<Double, Double>> getSelfOmitStats() {
        return selfOmitStats;
    }

    /** One histogram per pool, of the interactions between primers of that pool. */
    public List<List<Pair<Double, Double>>> getPoolsStats() {
        return poolsStats;
    }

    public String getHighestInteraction(int pool) {
        // Pools without a report, or indexes out of range, give an empty string.
        if (pool < 0 || pool >= highestInteractions.size())
            return "";
        return highestInteractions.get(pool);
    }

    public boolean hasAmpliconsResult() {
        return amplicons != null;
    }

    public List<Amplicon> getAmpliconsInfo() {
        return amplicons;
    }

    public boolean hasOverlaps() {
        return overlaps;
    }

    public String getAmpliconsReport() {
        return ampliconsReport;
    }

    // ---------------------------------------------------------------- interactions

    double getInteraction(int i, int j) {
        // Lower-triangular packing, symmetric in i and j: (1, 2) and (2, 1) both read index
        // 2*3/2+1 = 4.
        return i <= j ? interactions[j * (j + 1) / 2 + i] : interactions[i * (i + 1) / 2 + j];
    }

    /** How bad an interaction value is: -deltaG, or the score. */
    double badness(double value) {
        // Larger means worse in both modes, so comparisons can ignore the mode.
        return interactionsDeltaG ? -value : value;
    }

    static byte[] encode(String seq) {
        byte[] code = new byte[seq.length()];
        for (int i = 0; i < seq.length(); i++) {
            switch (Character.toUpperCase(seq.charAt(i))) {
            case 'A':
                code[i] = 0;
                break;
            case 'C':
                code[i] = 1;
                break;
            case 'G':
                code[i] = 2;
                break;
            case 'T':
                code[i] = 3;
                break;
            default:
                // Any other letter gets code 4, which never pairs.
                code[i] = 4;
            }
        }
        return code;
    }

    void computeInteractions(IProgressMonitor monitor) {
        interactionsDeltaG = args.getCalcDeltaG();
        OligoTm.Conditions conditions = new OligoTm.Conditions();
        conditions.monovalent = args.monovalent;
        conditions.divalent = args.magnesium;
        conditions.dntp = args.dNTP;
        // The salt term weakens every stack. At 50 mM Na+ it is -0.114 * ln(0.05) = +0.34
        // kcal/mol.
        dgSaltPerStack = -0.114 * Math.log(conditions.sodiumEquivalent());
        // 37 C gives 1. At 60 C it gives 333.15 / 310.15 = 1.074.
        temperatureRatio = (args.temperature + 273.15) / 310.15;
        int n = allPrimers.getNumberOfPrimers();
        byte[][] codes = new byte[n][];
        for (int i = 0; i < n; i++)
            codes[i] = encode(allPrimers.getTaggedSequence(i));
        // Each primer with itself included: 4 primers give 4*5/2 = 10 values.
        interactions = new double[n * (n + 1) / 2];
        for (int j = 0; j < n; j++) {
            // Cancel is checked once per column j, and the run then stops with partial scores.
            if (monitor.isCanceled()) {
                canceled = true;
                return;
            }
            // i == j scores the primer's self-dimer.
            for (int i = 0; i <= j; i++)
                interactions[j * (j + 1) / 2 + i] = interact(codes[i], codes[j], interactionsDeltaG, null);
        }
    }

    /**
     * Strongest helix of a with b over every ungapped alignment of a (5'-3') against b
     * (3'-5'): the deltaG of its nearest-neighbour stacks at the temperature and salt of args
     * (0 when there is no helix of two pairs), or the hydrogen bonds of its pairs (A-T 2, G-C 3).
     * When where is given it receives the alignment offset and the first and last base of a in
     * the helix.
     */
    double interact(byte[] a, byte[] b, boolean deltaG, int[] where) {
        int m = a.length;
        int n = b.length;
        char[] bases = new char[m];
        for (int i = 0; i < m; i++)
            bases[i] = "ACGTN".charAt(a[i]);
        double best = 0;
        // At offset d, a[i] faces b[n-1-(i-d)]. The range covers every shift that overlaps at
        // least one base: for m = n = 3, d runs from -2 to 2.
        for (int d = -(n - 1); d <= m - 1; d++) {
            int from = Math.max(0, d);
            int to = Math.min(m - 1, n - 1 + d);
            int runStart = -1;
            double run = 0;
            // The extra step past to closes a run that reaches the end of the overlap.
            for (int i = from; i <= to + 1; i++) {
                boolean paired = false;
                if (i <= to) {
                    int x = a[i];
                    int y = b[n - 1 - (i - d)];
                    // A pairs with T (0+3) and C with G (1+2). N never pairs, and G-T wobbles are
                    // not counted.
                    paired = x < 4 && y < 4 && x + y == 3;
                }
                if (paired) {
                    if (runStart < 0) {
                        runStart = i;
                        run = 0;
                    }
                    // Scores are counted per pair, so a helix of "GAC" gives 3+2+3 = 8. deltaG is
                    // counted per stack from the second pair on, so one pair alone adds nothing.
                    if (!deltaG)
                        run += (a[i] == 0 || a[i] == 3) ? 2 : 3;
                    else if (i > runStart)
                        run += NN_DG[a[i - 1]][a[i]] + dgSaltPerStack;
                } else if (runStart >= 0) {
                    int last = i - 1;
                    double value = run;
                    if (deltaG) {
                        // In deltaG mode a single pair is not a helix and gives 0.
                        if (last > runStart) {
                            value += DG_INIT;
                            if (a[runStart] == 0 || a[runStart] == 3)
                                value += DG_TERMINAL_AT;
                            if (a[last] == 0 || a[last] == 3)
                                value += DG_TERMINAL_AT;
                            // dG(T) = dH - T dS, where dS = (dH - dG37) / T37
                            double dH = OligoTm.duplexEnergy(bases, runStart, last - runStart + 1,
                                    MeltingTemperatureMethod.SantaLucia_1998, true)[0];
                            // With a ratio of 1 (37 C) the 37 C value is returned unchanged.
                            value = dH - temperatureRatio * (dH - value);
                        } else {
                            value = 0;
                        }
                    }
                    // best starts at 0, so only a helix with deltaG below 0 or a score above 0
                    // counts. On a tie the first one found, at the lowest d, is kept.
                    if (deltaG ? value < best : value > best) {
                        best = value;
                        // where changes only on a strict improvement. With no helix the caller's
                        // initial values stay.
                        if (where != null) {
                            where[0] = d;
                            where[1] = runStart;
                            where[2] = last;
                        }
                    }
                    runStart = -1;
                }
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- pools

    /**
     * Groups the primers into amplicons by their name without the two-character direction
     * suffix, as the pools view does. A primer whose name gives no direction is alone.
     */
    void makeGroups() {
        groups = new ArrayList<List<Integer>>();
        groupNames = new ArrayList<String>();
        int n = allPrimers.getNumberOfPrimers();
        groupOf = new int[n];
        HashMap<String, Integer> byName = new HashMap<String, Integer>();
        for (int i = 0; i < n; i++) {
            String name = allPrimers.getPrimerName(i);
            String key = null;
            // The key is the name without its last two characters: "ex3_F" and "ex3_R" both give
            // "ex3". A name of two characters or less is alone.
            if (name.length() > 2 && allPrimers.getDirection(i) != 0)
                key = name.substring(0, name.length() - 2);
            // A primer without a direction gets a group of its own, even when another name is the
            // same.
            Integer g = key == null ? null : byName.get(key);
            if (g == null) {
                g = groups.size();
                groups.add(new ArrayList<Integer>());
                groupNames.add(key == null ? name : key);
                // Only directed names are indexed. Any number of primers sharing a key join one
                // group, so a group can hold more than two.
                if (key != null)
                    byName.put(key, g);
            }
            groups.get(g).add(i);
            groupOf[i] = g;
        }
    }

    /** Cost of a pair of primers sharing a pool: doubles with each unit of badness. */
    double penalty(int i, int j) {
        double bad = badness(getInteraction(i, j));
        // Each extra kcal/mol doubles the cost: deltaG -7 costs 128 and -10 costs 1024. One strong
        // dimer outweighs several weak ones, and values of 0 cost nothing.
        return bad > 0 ? Math.pow(2, bad) : 0;
    }

    /**
     * Places the amplicon groups into the pools: a greedy start, then local search (moves and
     * swaps of groups) and perturbation of the best placement, until no better placement is
     * found for MAX_STALE_ROUNDS rounds, the cost is 0, the time limit is reached or the run is
     * cancelled. Returns the pool of every primer.
     */
    int[] optimisePools(IProgressMonitor monitor) {
        int nGroups = groups.size();
        // A count of 0 or less is handled as one pool.
        int nPools = Math.max(1, getPoolsCount());
        int[] size = new int[nGroups];
        for (int g = 0; g < nGroups; g++)
            size[g] = groups.get(g).size();
        double[][] cost = new double[nGroups][nGroups];
        double maxPenalty = 0;
        for (int i = 0; i < groupOf.length; i++) {
            for (int j = 0; j < i; j++) {
                // Pairs within one group are left out, self-dimers included, since the group
                // always shares a pool.
                if (groupOf[i] != groupOf[j]) {
                    double pen = penalty(i, j);
                    cost[groupOf[i]][groupOf[j]] += pen;
                    cost[groupOf[j]][groupOf[i]] += pen;
                    maxPenalty = Math.max(maxPenalty, pen);
                }
            }
        }
        // Overlapping amplicons sharing a pool would give short products: worse than any dimer.
        if (amplicons != null) {
            // 1024 times the largest dimer penalty, and at least 1024, so one overlap costs more
            // than any single dimer.
            double overlapCost = Math.max(1, maxPenalty) * 1024;
            for (Amplicon amp : amplicons) {
                if (amp.overlaps == null)
                    continue;
                for (Amplicon other : amp.overlaps) {
                    // findOverlaps records each pair in both amplicons' lists, so cost[h][g] is
                    // added from the other side too and the matrix stays symmetric.
                    int g = groupOfAmplicon(amp);
                    int h = groupOfAmplicon(other);
                    // Amplicons of one group always share a pool, so no cost between them could
                    // change the placement.
                    if (g != h)
                        cost[g][h] += overlapCost;
                }
            }
        }

        PoolSearch search = new PoolSearch(cost, size, nPools, args.maxPoolSize, monitor);
        // Minutes to milliseconds. The long constant keeps large limits from overflowing int.
        long deadline = args.getTimeLimit() > 0 ? System.currentTimeMillis() + args.getTimeLimit() * 60000L
                : Long.MAX_VALUE;
        search.deadline = deadline;
        int[] best = search.greedyStart();
        double bestCost = search.localSearch(best);
        int stale = 0;
        // A cost of 0 cannot be lowered any further.
        while (stale < MAX_STALE_ROUNDS && bestCost > 0 && !search.stopped()) {
            int[] next = best.clone();
            search.perturb(next);
            double nextCost = search.localSearch(next);
            // The relative tolerance keeps rounding noise from counting as an improvement and
            // resetting stale.
            if (nextCost < bestCost - 1e-9 * bestCost) {
                best = next;
                bestCost = nextCost;
                stale = 0;
            } else {
                stale++;
            }
        }
        // The best placement so far is still returned. run() then stops before the stats.
        if (monitor.isCanceled()) {
            canceled = true;
        }
        int[] primerPools = new int[groupOf.length];
        for (int i = 0; i < groupOf.length; i++)
            primerPools[i] = best[groupOf[i]];
        return primerPools;
    }

    int groupOfAmplicon(Amplicon amp) {
        // A missing primer side is -1. Both sides are of one group.
        return groupOf[amp.fwdIndex != -1 ? amp.fwdIndex : amp.revIndex];
    }

    /**
     * Local search over placements of groups into pools, with a maximum pool size in primers
     * (0 for none).
     */
    static class PoolSearch {
        double[][] cost;
        int[] size;
        int nPools;
        int maxSize;
        IProgressMonitor monitor;
        long deadline = Long.MAX_VALUE;
        /**
         * A fixed seed makes one input and one set of settings give the same pools, unless the
         * time limit or a cancel cuts the search.
         */
        Random random = new Random(1);

        PoolSearch(double[][] cost, int[] size, int nPools, int maxSize, IProgressMonitor monitor) {
            this.cost = cost;
            this.size = size;
            this.nPools = nPools;
            this.maxSize = maxSize;
            this.monitor = monitor;
        }

        boolean stopped() {
            return monitor.isCanceled() || System.currentTimeMillis() > deadline;
        }

        boolean fits(int poolSize) {
            return maxSize <= 0 || poolSize <= maxSize;
        }

        /**
         * Largest groups first, each into the pool where it adds the least cost among the pools
         * with room (the smallest pool when none has room).
         */
        int[] greedyStart() {
            int nGroups = size.length;
            Integer[] order = new Integer[nGroups];
            for (int g = 0; g < nGroups; g++)
                order[g] = g;
            // Shuffling before the stable sort puts groups of equal size in a seeded random order
            // rather than index order.
            Collections.shuffle(Arrays.asList(order), random);
            Arrays.sort(order, new Comparator<Integer>() {
                @Override
                public int compare(Integer o1, Integer o2) {
                    return Integer.compare(size[o2], size[o1]);
                }
            });
            int[] pool = new int[nGroups];
            Arrays.fill(pool, -1);
            int[] poolSize = new int[nPools];
            double[] added = new double[nPools];
            for (int g : order) {
                Arrays.fill(added, 0);
                for (int h = 0; h < nGroups; h++) {
                    if (pool[h] >= 0)
                        added[pool[h]] += cost[g][h];
                }
                int bestPool = -1;
                for (int p = 0; p < nPools; p++) {
                    if (!fits(poolSize[p] + size[g]))
                        continue;
                    // Ties in added cost go to the pool with fewer primers.
                    if (bestPool < 0 || added[p] < added[bestPool]
                            || (added[p] == added[bestPool] && poolSize[p] < poolSize[bestPool]))
                        bestPool = p;
                }
                // When no pool has room the smallest pool takes the group, and the size limit is
                // exceeded.
                if (bestPool < 0) {
                    bestPool = 0;
                    for (int p = 1; p < nPools; p++)
                        if (poolSize[p] < poolSize[bestPool])
                            bestPool = p;
                }
                pool[g] = bestPool;
                poolSize[bestPool] += size[g];
            }
            return pool;
        }

        /** Moves about a tenth of the groups (at least one) to random pools with room. */
        void perturb(int[] pool) {
            int nGroups = size.length;
            // With one pool, or no groups, there is no move to make.
            if (nGroups == 0 || nPools < 2)
                return;
            int[] poolSize = poolSizes(pool);
            int moves = Math.max(1, nGroups / 10);
            for (int k = 0; k < moves; k++) {
                int g = random.nextInt(nGroups);
                // Picks one of the other pools uniformly. With 3 pools and pool[g] = 1, a draw of
                // 0 stays 0 and 1 becomes 2.
                int q = random.nextInt(nPools - 1);
                if (q >= pool[g])
                    q++;
                if (fits(poolSize[q] + size[g])) {
                    poolSize[pool[g]] -= size[g];
                    poolSize[q] += size[g];
                    pool[g] = q;
                } else {
                    // no room: swap with a random group of that pool
                    List<Integer> members = new ArrayList<Integer>();
                    for (int h = 0; h < nGroups; h++)
                        if (pool[h] == q)
                            members.add(h);
                    // The target pool is empty yet has no room only when the group alone is over
                    // the limit.
                    if (members.isEmpty())
                        continue;
                    // h is in pool q, which differs from g's pool, so h is never g.
                    int h = members.get(random.nextInt(members.size()));
                    int p = pool[g];
                    // The swap is made only when both pools stay within the limit. Otherwise this
                    // move is skipped.
                    if (fits(poolSize[q] - size[h] + size[g]) && fits(poolSize[p] - size[g] + size[h])) {
                        poolSize[q] += size[g] - size[h];
                        poolSize[p] += size[h] - size[g];
                        pool[h] = p;
                        pool[g] = q;
                    }
                }
            }
        }

        int[] poolSizes(int[] pool) {
            int[] poolSize = new int[nPools];
            for (int g = 0; g < pool.length; g++)
                poolSize[pool[g]] += size[g];
            return poolSize;
        }

        /**
         * Improves the placement in place by single moves and pairwise swaps until none lowers
         * the cost; returns the cost (the sum of costs of groups sharing a pool).
         */
        double localSearch(int[] pool) {
            int nGroups = pool.length;
            int[] poolSize = poolSizes(pool);
            // inPool[g][p]: cost of group g with the groups of pool p
            double[][] inPool = new double[nGroups][nPools];
            double total = 0;
            for (int g = 0; g < nGroups; g++) {
                for (int h = 0; h < nGroups; h++) {
                    if (h != g) {
                        inPool[g][pool[h]] += cost[g][h];
                        // h < g counts each pair once in the total.
                        if (h < g && pool[h] == pool[g])
                            total += cost[g][h];
                    }
                }
            }
            boolean improved = true;
            while (improved && !stopped()) {
                improved = false;
                // Scaled to the total so rounding in large costs is not taken as progress.
                double eps = 1e-12 * Math.max(1, total);
                for (int g = 0; g < nGroups; g++) {
                    int p = pool[g];
                    for (int q = 0; q < nPools; q++) {
                        if (q == p || !fits(poolSize[q] + size[g]))
                            continue;
                        // Moving g from p to q adds its cost with pool q and removes its cost with
                        // pool p.
                        double delta = inPool[g][q] - inPool[g][p];
                        if (delta < -eps) {
                            move(pool, poolSize, inPool, g, q);
                            total += delta;
                            improved = true;
                            // g now sits in q, so the other targets are compared against its new
                            // pool.
                            p = q;
                        }
                    }
                }
                // Swaps are tried only when no single move helps. Moves are tried again after each
                // swap.
                if (improved)
                    continue;
                for (int g = 0; g < nGroups && !improved; g++) {
                    for (int h = g + 1; h < nGroups; h++) {
                        int p = pool[g];
                        int q = pool[h];
                        if (p == q || !fits(poolSize[q] - size[h] + size[g]) || !fits(poolSize[p] - size[g] + size[h]))
                            continue;
                        // After the swap g sits with pool q but without h, and h with pool p but
                        // without g. So cost[g][h] comes off both new sides.
                        double delta = inPool[g][q] - cost[g][h] - inPool[g][p] + inPool[h][p] - cost[g][h]
                                - inPool[h][q];
                        if (delta < -eps) {
                            move(pool, poolSize, inPool, g, q);
                            move(pool, poolSize, inPool, h, p);
                            total += delta;
                            improved = true;
                            break;
                        }
                    }
                }
            }
            // Clamped because the running total can drift just below 0 through rounding.
            return Math.max(0, total);
        }

        void move(int[] pool, int[] poolSize, double[][] inPool, int g, int q) {
            int p = pool[g];
            for (int h = 0; h < pool.length; h++) {
                if (h != g) {
                    // Only the other groups' rows change. g's own row does not depend on where g
                    // is.
                    inPool[h][p] -= cost[h][g];
                    inPool[h][q] += cost[h][g];
                }
            }
            poolSize[p] -= size[g];
            poolSize[q] += size[g];
            pool[g] = q;
        }
    }

    // ---------------------------------------------------------------- statistics and reports

    void computeStats() {
        int n = allPrimers.getNumberOfPrimers();
        List<Double> all = new ArrayList<Double>();
        List<List<Double>> perPool = new ArrayList<List<Double>>();
        for (int p = 0; p < getPoolsCount(); p++)
            perPool.add(new ArrayList<Double>());
        for (int j = 0; j < n; j++) {
            for (int i = 0; i <= j; i++) {
                double value = getInteraction(i, j);
                all.add(value);
                if (pools[i] == pools[j])
                    perPool.get(pools[i]).add(value);
            }
        }
        selfOmitStats = histogram(all);
        poolsStats = new ArrayList<List<Pair<Double, Double>>>();
        for (List<Double> values : perPool)
            poolsStats.add(histogram(values));
    }

    /**
     * Counts the values in whole-number bins, every bin from the highest down to the lowest
     * (empty bins too); a single (0, 0) bin when there are no values.
     */
    static List<Pair<Double, Double>> histogram(List<Double> values) {
        List<Pair<Double, Double>> histogram = new ArrayList<Pair<Double, Double>>();
        if (values.isEmpty()) {
            histogram.add(new ImmutablePair<Double, Double>(0.0, 0.0));
            return histogram;
        }
        LinkedHashMap<Long, Integer> counts = new LinkedHashMap<Long, Integer>();
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        for (double value : values) {
            // Math.round rounds halves up: -6.5 goes to bin -6, 7.5 to bin 8.
            long bin = Math.round(value);
            min = Math.min(min, bin);
            max = Math.max(max, bin);
            Integer count = counts.get(bin);
            counts.put(bin, count == null ? 1 : count + 1);
        }
        // Empty bins inside the range are kept: values -1.2 and -3.6 give bins -1, -2, -3, -4 with
        // counts 1, 0, 0, 1.
        for (long bin = max; bin >= min; bin--) {
            Integer count = counts.get(bin);
            histogram.add(new ImmutablePair<Double, Double>((double) bin, count == null ? 0.0 : count));
        }
        return histogram;
    }

    /**
     * The interactions of a pool at or beyond the threshold, strongest first, each with its
     * alignment.
     */
    String makeInteractionReport(int pool) {
        int n = allPrimers.getNumberOfPrimers();
        List<int[]> found = new ArrayList<int[]>();
        int members = 0;
        // Compared through badness, so a threshold of -7 in deltaG mode reports dG <= -7, and 7 in
        // score mode reports scores >= 7.
        double thresholdBadness = badness(args.getThreshold());
        for (int j = 0; j < n; j++) {
            if (pools[j] != pool)
                continue;
            members++;
            for (int i = 0; i <= j; i++) {
                if (pools[i] == pool && badness(getInteraction(i, j)) >= thresholdBadness)
                    found.add(new int[] { i, j });
            }
        }
        Collections.sort(found, new Comparator<int[]>() {
            @Override
            public int compare(int[] o1, int[] o2) {
                // Worst first: larger badness sorts earlier.
                return Double.compare(badness(getInteraction(o2[0], o2[1])), badness(getInteraction(o1[0], o1[1])));
            }
        });
        String measure = interactionsDeltaG ? "dG" : "Score";
        String comparison = interactionsDeltaG ? "<=" : ">=";
        StringBuilder report = new StringBuilder();
        report.append(String.format("Pool #%d: %d primers, %d interactions with %s %s %s%n", pool + 1, members,
                found.size(), measure, comparison, args.getThreshold()));
        for (int[] pair : found) {
            report.append(System.lineSeparator());
            report.append(String.format("%s = %s : %s and %s%n", measure,
                    formatValue(getInteraction(pair[0], pair[1])), allPrimers.getPrimerName(pair[0]),
                    allPrimers.getPrimerName(pair[1])));
            // Tagged sequences are shown, as they are the ones that were scored.
            report.append(alignment(allPrimers.getTaggedSequence(pair[0]), allPrimers.getTaggedSequence(pair[1])));
        }
        return report.toString();
    }

    String formatValue(double value) {
        return interactionsDeltaG ? String.format("%.2f", value) : String.format("%.0f", value);
    }

    /**
     * Three lines: a 5'-3', bars under the pairs of the strongest helix, b 3'-5'.
     */
    String alignment(String a, String b) {
        // An end of -1 draws no bars when there is no helix.
        int[] where = new int[] { 0, 0, -1 };
        interact(encode(a), encode(b), interactionsDeltaG, where);
        int d = where[0];
        String reversedB = new StringBuilder(b).reverse().toString();
        // The left padding lines a[i] up with the facing base of reversed b. Padding a by
        // max(0,-d) and b by max(0,d) differs by exactly -d.
        StringBuilder line1 = new StringBuilder(spaces(Math.max(0, -d))).append("5'-").append(a).append("-3'");
        StringBuilder line3 = new StringBuilder(spaces(Math.max(0, d))).append("3'-").append(reversedB).append("-5'");
        // The bar line runs just to the last paired base of a. The 3 skips the "5'-" prefix.
        StringBuilder line2 = new StringBuilder(spaces(3 + Math.max(0, -d) + where[2] + 1));
        for (int i = where[1]; i <= where[2]; i++)
            line2.setCharAt(3 + Math.max(0, -d) + i, '|');
        return line1 + System.lineSeparator() + line2 + System.lineSeparator() + line3 + System.lineSeparator();
    }

    static String spaces(int count) {
        char[] chars = new char[Math.max(0, count)];
        Arrays.fill(chars, ' ');
        return new String(chars);
    }

    // ---------------------------------------------------------------- genome

    /**
     * Finds the exact sites of the primers (tags left out) on both strands of every sequence of
     * the .2bit genome, and makes an amplicon of each forward and reverse primer of one group
     * facing each other within MAX_AMPLICON_LENGTH. Amplicons of different groups that overlap
     * on the same sequence are recorded as overlaps.
     */
    void findAmplicons(IProgressMonitor monitor) {
        amplicons = new ArrayList<Amplicon>();
        int n = allPrimers.getNumberOfPrimers();
        if (n == 0)
            return;
        // The word is at most 12 bases, and shorter when the shortest primer is shorter, so every
        // primer has a full word.
        int word = Math.min(GENOME_WORD, allPrimers.getMinPrimerLength());
        // Two bits per base: 12 bases keep the low 24 bits.
        int mask = (1 << (2 * word)) - 1;
        // probes[i][0]: primer as given (read on the + strand), probes[i][1]: its reverse complement
        byte[][][] probes = new byte[n][2][];
        HashMap<Integer, List<int[]>> byWord = new HashMap<Integer, List<int[]>>();
        int maxLength = 1;
        for (int i = 0; i < n; i++) {
            // Untagged sequences are searched, as tags do not bind the genome.
            String seq = allPrimers.sequences.get(i);
            probes[i][0] = encode(seq);
            probes[i][1] = encode(reverseComplement(seq));
            maxLength = Math.max(maxLength, seq.length());
            for (int s = 0; s < 2; s++) {
                byte[] probe = probes[i][s];
                int code = 0;
                boolean valid = true;
                // Hashes the probe's last word bases, where the scan stands when the whole probe
                // has been read.
                for (int k = probe.length - word; k < probe.length; k++) {
                    valid &= probe[k] < 4;
                    code = (code << 2) | (probe[k] & 3);
                }
                // A probe with a non-ACGT base in its last word is never looked up.
                if (!valid)
                    continue;
                List<int[]> list = byWord.get(code);
                if (list == null) {
                    list = new ArrayList<int[]>();
                    byWord.put(code, list);
                }
                list.add(new int[] { i, s });
            }
        }
        // A power of two above the longest primer (25 gives 32), so the index can be masked and
        // the ring holds every base a probe needs.
        int ringSize = Integer.highestOneBit(maxLength) * 2;
        byte[] ring = new byte[ringSize];
        TwoBitParser parser = null;
        try {
            parser = new TwoBitParser(new File(args.genome));
            for (String seqName : parser.getSequenceNames()) {
                if (monitor.isCanceled()) {
                    canceled = true;
                    return;
                }
                monitor.subTask("Searching the amplicons in " + seqName);
                parser.setCurrentSequence(seqName);
                // sites reading rightwards (primer on the + strand): {start, primer}; leftwards: {end, primer}
                List<long[]> rightward = new ArrayList<long[]>();
                List<long[]> leftward = new ArrayList<long[]>();
                // pos is the index of the last base read, starting at 0.
                long pos = -1;
                int code = 0;
                int validRun = 0;
                int c;
                while ((c = parser.read()) != -1) {
                    pos++;
                    byte base = baseCode((char) c);
                    ring[(int) (pos & (ringSize - 1))] = base;
                    if (base < 4) {
                        code = ((code << 2) | base) & mask;
                        validRun++;
                    } else {
                        // A non-ACGT base restarts the count, so a word is looked up only after
                        // word valid bases in a row.
                        validRun = 0;
                    }
                    if (validRun < word)
                        continue;
                    List<int[]> candidates = byWord.get(code);
                    if (candidates == null)
                        continue;
                    for (int[] candidate : candidates) {
                        byte[] probe = probes[candidate[0]][candidate[1]];
                        // The word matched only the probe's end, so the whole probe is checked on
                        // the ring. A probe longer than what has been read cannot match yet.
                        if (probe.length > pos + 1 || !matches(ring, ringSize, pos, probe))
                            continue;
                        // A probe read as given marks a rightward site by its first base. The
                        // reverse complement marks a leftward site by its last base.
                        if (candidate[1] == 0)
                            rightward.add(new long[] { pos - probe.length + 1, candidate[0] });
                        else
                            leftward.add(new long[] { pos, candidate[0] });
                    }
                    // Cancel is also checked every 2^24 bases within a long sequence.
                    if ((pos & 0xFFFFFF) == 0 && monitor.isCanceled()) {
                        canceled = true;
                        return;
                    }
                }
                parser.close();
                pairSites(seqName, rightward, leftward);
            }
        } catch (Exception e) {
            // Amplicons found before the error are kept, and the report starts with this message.
            ampliconsReport = "Can not read the genome file " + args.genome + ": " + e.getMessage();
        } finally {
            if (parser != null) {
                try {
                    parser.closeParser();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Also runs after a read error, on the amplicons found so far.
        findOverlaps();
    }

    static byte baseCode(char c) {
        switch (c) {
        case 'A':
        case 'a':
            return 0;
        case 'C':
        case 'c':
            return 1;
        case 'G':
        case 'g':
            return 2;
        case 'T':
        case 't':
            return 3;
        default:
            return 4;
        }
    }

    /**
     * Compares the probe with the probe.length bases that end at position end.
     */
    static boolean matches(byte[] ring, int ringSize, long end, byte[] probe) {
        for (int k = 0; k < probe.length; k++) {
            if (ring[(int) ((end - probe.length + 1 + k) & (ringSize - 1))] != probe[k])
                return false;
        }
        return true;
    }

    /**
     * Any base other than A, C, G or T becomes N, which never matches. Input is upper case after
     * cleanSequence.
     */
    static String reverseComplement(String seq) {
        StringBuilder rc = new StringBuilder(seq.length());
        for (int i = seq.length() - 1; i >= 0; i--) {
            char c = seq.charAt(i);
            switch (c) {
            case 'A':
                rc.append('T');
                break;
            case 'C':
                rc.append('G');
                break;
            case 'G':
                rc.append('C');
                break;
            case 'T':
                rc.append('A');
                break;
            default:
                rc.append('N');
            }
        }
        return rc.toString();
    }

    /**
     * An amplicon for each rightward site followed, within MAX_AMPLICON_LENGTH, by a leftward
     * site of the other primer of the same group: on the + strand when the rightward primer is
     * the forward one, on the - strand when it is the reverse one.
     */
    void pairSites(String seqName, List<long[]> rightward, List<long[]> leftward) {
        for (long[] right : rightward) {
            int i = (int) right[1];
            for (long[] left : leftward) {
                int j = (int) left[1];
                // Inclusive of both ends: a start of 100 and an end of 249 give 150 bases.
                long length = left[0] - right[0] + 1;
                // Both sites must come from two different primers of one group, facing each other,
                // no more than MAX_AMPLICON_LENGTH apart.
                if (i == j || groupOf[i] != groupOf[j] || length <= 0 || length > MAX_AMPLICON_LENGTH)
                    continue;
                int di = allPrimers.getDirection(i);
                int dj = allPrimers.getDirection(j);
                // Two primers of one direction give no product.
                if (di == dj)
                    continue;
                Amplicon amp = new Amplicon();
                amp.name = groupNames.get(groupOf[i]);
                amp.sequenceName = seqName;
                amp.start = (int) right[0];
                amp.end = (int) left[0];
                amp.fwdIndex = di == 1 ? i : j;
                amp.revIndex = di == 1 ? j : i;
                amp.strand = di == 1 ? "+" : "-";
                amplicons.add(amp);
            }
        }
    }

    void findOverlaps() {
        for (Amplicon amp : amplicons) {
            for (Amplicon other : amplicons) {
                // Amplicons of one group are never overlaps of each other. The ends are inclusive,
                // so sharing one base counts. Each pair goes into both lists.
                if (other == amp || other.name.equals(amp.name) || !other.sequenceName.equals(amp.sequenceName)
                        || other.start > amp.end || other.end < amp.start)
                    continue;
                if (amp.overlaps == null)
                    amp.overlaps = new ArrayList<Amplicon>();
                amp.overlaps.add(other);
                overlaps = true;
            }
        }
    }

    String makeAmpliconsReport() {
        // Begins with any genome read error from findAmplicons.
        StringBuilder report = new StringBuilder(ampliconsReport);
        if (report.length() > 0)
            report.append(System.lineSeparator());
        report.append("Genome: ").append(args.genome).append(System.lineSeparator());
        int[] found = new int[groups.size()];
        for (Amplicon amp : amplicons)
            found[groupOfAmplicon(amp)]++;
        int foundGroups = 0;
        StringBuilder missing = new StringBuilder();
        StringBuilder repeated = new StringBuilder();
        for (int g = 0; g < groups.size(); g++) {
            if (found[g] > 0)
                foundGroups++;
            else
                missing.append("  ").append(groupNames.get(g)).append(System.lineSeparator());
            if (found[g] > 1)
                repeated.append(String.format("  %s (%d locations)%n", groupNames.get(g), found[g]));
        }
        report.append(String.format("%d of %d amplicons found, %d products in total.%n", foundGroups,
                groups.size(), amplicons.size()));
        if (missing.length() > 0)
            report.append("Not found:").append(System.lineSeparator()).append(missing);
        if (repeated.length() > 0)
            report.append("Found more than once:").append(System.lineSeparator()).append(repeated);
        int overlapCount = 0;
        StringBuilder overlapLines = new StringBuilder();
        for (int a = 0; a < amplicons.size(); a++) {
            Amplicon amp = amplicons.get(a);
            if (amp.overlaps == null)
                continue;
            for (Amplicon other : amp.overlaps) {
                // Each pair sits in both lists, so it is listed only from the amplicon that comes
                // first.
                if (amplicons.indexOf(other) < a)
                    continue;
                overlapCount++;
                // poolIndex is set in run before this report is made.
                overlapLines.append(String.format("  %s and %s on %s%s%n", amp.name, other.name, amp.sequenceName,
                        amp.poolIndex == other.poolIndex ? " (same pool #" + (amp.poolIndex + 1) + ")"
                                : " (different pools)"));
            }
        }
        report.append(String.format("%d overlapping amplicon pairs.%n", overlapCount));
        report.append(overlapLines);
        return report.toString();
    }
}
