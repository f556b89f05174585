/*
 * Reads every sequence of a FASTA assembly file and builds summary statistics for it, treating
 * each record as a scaffold and each stretch between runs of 25 or more Ns as a contig. The
 * constructor does all the work in one pass: per scaffold it updates counters, keeps sorted length
 * lists, splits out contigs and records the N-run lengths. After the file is read it derives
 * means, medians, fractions, N50 and L50 from that shared state. printReport only formats fields
 * the constructor has already filled, so it reports nothing new if called again.
 */
package com.calvetro.dbeditor.utils;

import com.calvetro.fileSequenceUtils.FastaFileSequenceReader;
import com.calvetro.fileSequenceUtils.FastaSequence;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AssemblyMetrics {

    /**
     * Matches a run of 25 or more N characters in either case, the break between contigs;
     * getNrunsFromScaffold uses it to measure break lengths.
     */
    private Pattern patternContigBreak = Pattern.compile("[n|N]{25,}");
    /**
     * -1 is the sentinel for an unknown genome size; it turns off calcGenomeStats and the
     * genome-size rows of the report.
     */
    private long genomeSize = -1;

    private int scaffoldsCount = 0;
    private long scaffoldsTotalSize = 0;
    private double scaffoldsPercentageOverSequence = 0;
    private long scaffoldLongest = 0;
    /**
     * -1 means no scaffold seen yet, so the first length read always replaces it; it stays -1 when
     * the file holds no records.
     */
    private long scaffoldShortest = -1;
    /**
     * Threshold counters are cumulative: a 2,000,000 nt scaffold increments the 1k, 10k, 100k and
     * 1m counters, but not the 10m one.
     */
    private int scaffoldsCount1k = 0;
    private int scaffoldsCount10k = 0;
    private int scaffoldsCount100k = 0;
    private int scaffoldsCount1m = 0;
    private int scaffoldsCount10m = 0;
    /**
     * These hold fractions between 0 and 1, not percentages; printReport multiplies by 100 when
     * formatting.
     */
    private float scaffoldsCount1kPercent = 0;
    private float scaffoldsCount10kPercent = 0;
    private float scaffoldsCount100kPercent = 0;
    private float scaffoldsCount1mPercent = 0;
    private float scaffoldsCount10mPercent = 0;
    /**
     * Integer results: the mean comes from long division and the median from int arithmetic, so
     * fractional parts are dropped.
     */
    private long scaffoldsMeanSize = 0;
    private long scaffoldsMedianSize = 0;
    private long scaffoldsN50len = 0;
    private int scaffoldsL50count = 0;
    private long scaffoldsNG50len = 0;
    private int scaffoldsLG50count = 0;
    private double scaffoldsN50NG50lenDifference = 0;
    /**
     * Base composition as fractions of the total scaffold length, set by scaffoldBasePercent from
     * the counts below.
     */
    private float scaffoldsApercent = 0;
    private float scaffoldsGpercent = 0;
    private float scaffoldsCpercent = 0;
    private float scaffoldsTpercent = 0;
    private float scaffoldsNpercent = 0;
    private long scaffoldsAcount = 0;
    private long scaffoldsGcount = 0;
    private long scaffoldsCcount = 0;
    private long scaffoldsTcount = 0;
    private long scaffoldsNcount = 0;
    private float scaffoldsNonACTGNpercent = 0;
    private long scaffoldsNonACTGNcount = 0;
    /**
     * Share of contigs that sit in scaffolds with a break, by count of contigs, and its
     * complement.
     */
    private float scaffoldsAssemblyContigsPercent = 0;
    private float scaffoldsNotAssemblyContigsPercent = 0;
    private float scaffoldsAverageContigsPerScaffold = 0;
    private long scaffoldsAverageBreakLen = 0;


    private int contigsCount = 0;
    private int contigsInScaffoldsCount = 0;
    private int contigsNotInScaffoldsCount = 0;
    private long contigsTotalSize = 0;
    private long contigsLongest = 0;
    /**
     * Same -1 sentinel as scaffoldShortest; it can end up 0 when a scaffold consists only of a
     * break and so yields one empty contig.
     */
    private long contigsShortest = -1;
    private int contigsCount1k = 0;
    private int contigsCount10k = 0;
    private int contigsCount100k = 0;
    private int contigsCount1m = 0;
    private int contigsCount10m = 0;
    private float contigsCount1kPercent = 0;
    private float contigsCount10kPercent = 0;
    private float contigsCount100kPercent = 0;
    private float contigsCount1mPercent = 0;
    private float contigsCount10mPercent = 0;
    private long contigsMeanSize = 0;
    private long contigsMedianSize = 0;
    private long contigsN50len = 0;
    private int contigsL50count = 0;
    private long contigsNG50len = 0;
    private int contigsLG50count = 0;
    private double contigsN50NG50lenDifference = 0;
    private float contigsApercent = 0;
    private float contigsGpercent = 0;
    private float contigsCpercent = 0;
    private float contigsTpercent = 0;
    private float contigsNpercent = 0;
    private long contigsAcount = 0;
    private long contigsGcount = 0;
    private long contigsCcount = 0;
    private long contigsTcount = 0;
    private long contigsNcount = 0;
    private float contigsNonACTGNpercent = 0;
    private long contigsNonACTGNcount = 0;

    /**
     * Both length lists are kept sorted ascending by binary-search insertion, which calcMedian,
     * calcN50 and calcL50 rely on; the N-run list is in discovery order.
     */
    private List<Integer> listNrunLengths = new ArrayList<Integer>();
    private List<Integer> listScaffoldLengths = new ArrayList<Integer>();
    private List<Integer> listContigLengths = new ArrayList<Integer>();

    /**
     * Two fixed decimals for every fraction shown as a percentage in the report.
     */
    private DecimalFormat df = new DecimalFormat("0.00");


    /**
     * Filled only when a genome size is given: the count and summed length of scaffolds longer
     * than 25000 nt, and that sum as a fraction of the genome size.
     */
    private int usefulScaffoldSequences = 0;
    private long usefulScaffoldLen = 0;
    private double usefulScaffoldLenPercent = 0;


    /**
     * Delegates with -1, so no genome-size statistics are computed.
     */
    public AssemblyMetrics(String inputFilePath) {
        this(inputFilePath, -1);
    }
    
    /**
     * Public constructor
     * @param genomeSize - if genome size unknown, pass -1
     */
    public AssemblyMetrics(String inputFilePath, long genomeSize) {
        this.genomeSize = genomeSize;
        
        // Any IOException from opening or reading the file is rethrown unchecked at the end, so
        // construction either completes all statistics or fails.
        try {
            FastaFileSequenceReader fastaFileSequenceReader = new FastaFileSequenceReader(new File(inputFilePath));

            FastaSequence fastaSequence;

            while ((fastaSequence = fastaFileSequenceReader.readSequence()) != null) {

                String sequence = fastaSequence.getSequence();

                // Calculate scaffold tha basic metrics
                scaffoldsCount++;

                int scaffoldLen = sequence.length();
                // Collections.binarySearch returns the index of an equal element, or -(insertion
                // point) - 1 when none exists; both branches insert so the list stays in ascending
                // order. Example: in [2, 5, 9] a length of 6 gives -3, so it goes in at index 2.
                int pos = Collections.binarySearch(listScaffoldLengths, scaffoldLen);
                if (pos < 0) {
                    listScaffoldLengths.add(-pos - 1, scaffoldLen);
                } else {
                    listScaffoldLengths.add(pos, scaffoldLen);
                }

                scaffoldsTotalSize += scaffoldLen;

                if (scaffoldLen > scaffoldLongest) {
                    scaffoldLongest = scaffoldLen;
                }

                // The -1 check lets the first scaffold set the minimum without needing a large
                // starting value.
                if (scaffoldShortest == -1 || scaffoldShortest > scaffoldLen) {
                    scaffoldShortest = scaffoldLen;
                }

                // Thresholds are strictly greater than, so a scaffold of exactly 1000 nt is not
                // counted in the 1k bucket.
                if (scaffoldLen > 1000) {
                    scaffoldsCount1k++;
                }

                if (scaffoldLen > 10000) {
                    scaffoldsCount10k++;
                }

                if (scaffoldLen > 100000) {
                    scaffoldsCount100k++;
                }

                if (scaffoldLen > 1000000) {
                    scaffoldsCount1m++;
                }

                if (scaffoldLen > 10000000) {
                    scaffoldsCount10m++;
                }

                // Count bases
                scaffoldBaseCount(sequence);

                // Parse the scaffold to contigs, to calculate contigs metrics
                parseContigsOnScaffold(sequence);

                // Find all Nrun in this scaffold, and for each Nrun, its length.
                getNrunsFromScaffold(sequence);
            }

            fastaFileSequenceReader.close();

            // With no records, every statistic keeps its initial value, which also avoids dividing
            // by a zero scaffold count below.
            if (scaffoldsCount == 0) {
                return;
            }

            // Main scaffold stats
            scaffoldsMeanSize = scaffoldsTotalSize / scaffoldsCount;

            scaffoldsMedianSize = calcMedian(listScaffoldLengths);

            // These steps must come after the reading loop, since they divide the accumulated
            // counts by the final totals.
            scaffoldLenPercents();

            scaffoldBasePercent();



            // Main contigs stats
            calcContigStatistics();

            contigLenPercents();

            contigBasePercent();



            // Contigs and scaffolds
            calcContigScaffoldStats();



            // Averages the break lengths gathered by getNrunsFromScaffold across all scaffolds.
            calcNrunStatistics();



            // Compute N50 for scaffolds and contigs
            scaffoldsN50len = calcN50(listScaffoldLengths, scaffoldsTotalSize);
            // Must run after the loop has filled listContigLengths. The half-length target comes
            // from the contig total.
            contigsN50len = calcN50(listContigLengths, contigsTotalSize);

            // Compute L50 for scaffolds and contigs
            scaffoldsL50count = calcL50(listScaffoldLengths, scaffoldsTotalSize);
            contigsL50count = calcL50(listContigLengths, contigsTotalSize);

            // Stats relative to the assumed genome size
            if (this.genomeSize != -1) {
                calcGenomeStats();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void calcContigStatistics() {
        // The list cannot be empty here: each scaffold adds at least one contig, and this runs
        // only when at least one scaffold was read.
        contigsMeanSize = contigsTotalSize / listContigLengths.size();

        contigsMedianSize = calcMedian(listContigLengths);
    }

    private void calcNrunStatistics() {

        // Calculate average of the break sizes
        long sumNruns = 0;
        for (int i : listNrunLengths) {
            sumNruns += i;
        }

        // With no breaks in any scaffold, the average is set to 0 rather than dividing by zero.
        if (listNrunLengths.size() == 0) {
            scaffoldsAverageBreakLen = 0;
        } else {
            scaffoldsAverageBreakLen = sumNruns / listNrunLengths.size();
        }
    }

    private void calcContigScaffoldStats() {

        // Compute the relation of contigs that are assembled in to scaffolds, and the ones that aren't
        scaffoldsAssemblyContigsPercent = (float) contigsInScaffoldsCount / contigsCount;
        // This is the complement of the share of contigs in scaffolds computed above, not a
        // length-based share.
        scaffoldsNotAssemblyContigsPercent = 1 - scaffoldsAssemblyContigsPercent;

        // In the same example, 4 contigs over 2 scaffolds gives 2.0.
        scaffoldsAverageContigsPerScaffold = (float) contigsCount / scaffoldsCount;
    }

    /**
     * Takes the middle of an ascending list; for an even size it averages the two middle values
     * with integer division, so [2, 3, 5, 10] gives (3 + 5) / 2 = 4. The caller must pass a
     * non-empty list.
     */
    private int calcMedian(List<Integer> listSizes) {
        int median = 0;
        if (listSizes.size() % 2 == 0) {
            // For size 4, the index is 4 / 2 - 1 = 1, the lower of the two middle positions.
            int medianIndex = (int) Math.floor(listSizes.size() / 2) - 1;
            median = (listSizes.get(medianIndex) + listSizes.get(medianIndex + 1)) / 2;
        } else {
            // size / 2 is integer division before Math.ceil sees it, so for size 5 the index is 2,
            // the middle element.
            int medianIndex = (int) Math.ceil(listSizes.size() / 2);
            median = listSizes.get(medianIndex);
        }

        return median;
    }

    private void calcGenomeStats() {
        // The total scaffold length as a percentage of the assumed genome size
        scaffoldsPercentageOverSequence = (double) scaffoldsTotalSize / genomeSize;

        // Number of scaffolds, and total length, where the scaffold is longer than 25000 nt
        for (int i : listScaffoldLengths) {
            // Strictly longer than 25000, so a 25000 nt scaffold is left out.
            if (i > 25000) {
                usefulScaffoldSequences++;
                usefulScaffoldLen += i;
            }
        }

        // Same units as scaffoldsPercentageOverSequence: a fraction of the assumed genome size.
        usefulScaffoldLenPercent = (double) usefulScaffoldLen / genomeSize;
    }

    private void parseContigsOnScaffold(String sequence) {
        String[] contigs = splitScaffoldIntoContigs(sequence);
        contigsCount += contigs.length;
        // Several contigs means the scaffold held at least one internal break, so all of them
        // count as scaffolded.
        if (contigs.length > 1) {
            contigsInScaffoldsCount += contigs.length;
        } else {
            // A single contig equal to the whole scaffold means no break was found. If a leading
            // or trailing break was stripped, the contig differs from the scaffold and counts as
            // in a scaffold; e.g. 30 Ns followed by ACGT gives the contig ACGT.
            if (contigs[0].equals(sequence)) {
                contigsNotInScaffoldsCount++;
            } else {
                contigsInScaffoldsCount++;
            }
        }

        // Every piece, including an empty one left from a scaffold made only of a break, feeds the
        // contig totals, extremes, thresholds and sorted length list.
        for (String c : contigs) {
            contigsTotalSize += c.length();

            if (c.length() > contigsLongest) {
                contigsLongest = c.length();
            }

            if (contigsShortest == -1 || c.length() < contigsShortest) {
                contigsShortest = c.length();
            }

            if (c.length() > 1000) {
                contigsCount1k++;
            }

            if (c.length() > 10000) {
                contigsCount10k++;
            }

            if (c.length() > 100000) {
                contigsCount100k++;
            }

            if (c.length() > 1000000) {
                contigsCount1m++;
            }

            if (c.length() > 10000000) {
                contigsCount10m++;
            }

            // Same sorted insertion as for scaffolds, so listContigLengths stays ascending for the
            // median and N50/L50.
            int pos = Collections.binarySearch(listContigLengths, c.length());
            if (pos < 0) {
                listContigLengths.add(-pos - 1, c.length());
            } else {
                listContigLengths.add(pos, c.length());
            }

            // Break runs were removed by the split, so contig N counts include only N runs shorter
            // than 25 inside contigs.
            contigBaseCount(c);
        }
    }

    /**
     * Builds tab-separated label and value lines, with a blank line between the scaffold,
     * scaffold-contig and contig sections. Percent rows format the stored fractions times 100 with
     * two decimals.
     */
    public String printReport() {
        StringBuilder builder = new StringBuilder();

        // Scaffolds Stats
        builder.append("Number of scaffolds".concat("\t").concat(String.valueOf(scaffoldsCount)).concat("\n"));
        builder.append("Total size of scaffolds".concat("\t").concat(String.valueOf(scaffoldsTotalSize)).concat("\n"));
        // Genome-size rows appear only when a size was given, matching when calcGenomeStats ran.
        if (genomeSize != -1) {
            builder.append("Total scaffold length as percentage of assumed genome size".concat("\t")
                    .concat(df.format(scaffoldsPercentageOverSequence * 100)).concat("%\n"));
            builder.append("Useful amount of scaffold sequences (>= 25K nt)".concat("\t")
                    .concat(String.valueOf(usefulScaffoldSequences)).concat("\n"));
        }
        builder.append("Longest scaffold".concat("\t").concat(String.valueOf(scaffoldLongest)).concat("\n"));
        builder.append("Shortest scaffold".concat("\t").concat(String.valueOf(scaffoldShortest)).concat("\n"));
        builder.append("Number of scaffolds > 1K nt".concat("\t").concat(String.valueOf(scaffoldsCount1k)).concat(" ")
                .concat(df.format(scaffoldsCount1kPercent * 100)).concat("%\n"));
        builder.append("Number of scaffolds > 10K nt".concat("\t").concat(String.valueOf(scaffoldsCount10k)).concat(" ")
                .concat(df.format(scaffoldsCount10kPercent * 100)).concat("%\n"));
        builder.append("Number of scaffolds > 100K nt".concat("\t").concat(String.valueOf(scaffoldsCount100k)).concat(" ")
                .concat(df.format(scaffoldsCount100kPercent * 100)).concat("%\n"));
        builder.append("Number of scaffolds > 1M nt".concat("\t").concat(String.valueOf(scaffoldsCount1m)).concat(" ")
                .concat(df.format(scaffoldsCount1mPercent * 100)).concat("%\n"));
        builder.append("Number of scaffolds > 10M nt".concat("\t").concat(String.valueOf(scaffoldsCount10m)).concat(" ")
                .concat(df.format(scaffoldsCount10mPercent * 100)).concat("%\n"));
        builder.append("Mean scaffold size".concat("\t").concat(String.valueOf(scaffoldsMeanSize)).concat("\n"));
        builder.append("Median scaffold size".concat("\t").concat(String.valueOf(scaffoldsMedianSize)).concat("\n"));

        builder.append("N50 scaffold length".concat("\t").concat(String.valueOf(scaffoldsN50len)).concat("\n"));
        builder.append("L50 scaffold count".concat("\t").concat(String.valueOf(scaffoldsL50count)).concat("\n"));

        if (genomeSize != -1) {
            builder.append("NG50 scaffold length".concat("\t").concat("xxx").concat("\n"));
            builder.append("LG50 scaffold count".concat("\t").concat("xxx").concat("\n"));
            builder.append("N50 scaffold - NG50 scaffold length difference".concat("\t").concat("xxx").concat("\n"));
        }

        // Base fractions are shown times 100 without a percent sign, unlike the threshold rows
        // above.
        builder.append("scaffold %A".concat("\t").concat(df.format(scaffoldsApercent * 100)).concat("\n"));
        builder.append("scaffold %C".concat("\t").concat(df.format(scaffoldsCpercent * 100)).concat("\n"));
        builder.append("scaffold %G".concat("\t").concat(df.format(scaffoldsGpercent * 100)).concat("\n"));
        builder.append("scaffold %T".concat("\t").concat(df.format(scaffoldsTpercent * 100)).concat("\n"));
        builder.append("scaffold %N".concat("\t").concat(df.format(scaffoldsNpercent * 100)).concat("\n"));

        builder.append("scaffold %non-ACGTN".concat("\t").concat(df.format(scaffoldsNonACTGNpercent * 100)).concat("\n"));
        builder.append("Number of scaffold non-ACGTN nt".concat("\t").concat(String.valueOf(scaffoldsNonACTGNcount)).concat("\n"));

        builder.append("\n");

        // Contig & scaffold stats
        builder.append("Percentage of assembly in scaffolded contigs".concat("\t")
                .concat(df.format(scaffoldsAssemblyContigsPercent * 100)).concat("%\n"));
        builder.append("Percentage of assembly in unscaffolded contigs".concat("\t")
                .concat(df.format(scaffoldsNotAssemblyContigsPercent * 100)).concat("%\n"));
        builder.append("Average number of contigs per scaffold".concat("\t")
                .concat(String.valueOf(scaffoldsAverageContigsPerScaffold)).concat("\n"));
        builder.append("Average length of break (>25 Ns) between contigs in scaffold".concat("\t")
                .concat(String.valueOf(scaffoldsAverageBreakLen)).concat("\n"));

        builder.append("\n");

        // Main contigs stats
        builder.append("Number of contigs".concat("\t").concat(String.valueOf(contigsCount)).concat("\n"));
        builder.append("Number of contigs in scaffolds".concat("\t")
                .concat(String.valueOf(contigsInScaffoldsCount)).concat("\n"));
        builder.append("Number of contigs not in scaffolds".concat("\t")
                .concat(String.valueOf(contigsNotInScaffoldsCount)).concat("\n"));
        builder.append("Total size of contigs".concat("\t").concat(String.valueOf(contigsTotalSize)).concat("\n"));
        builder.append("Longest contig".concat("\t").concat(String.valueOf(contigsLongest)).concat("\n"));
        builder.append("Shortest contig".concat("\t").concat(String.valueOf(contigsShortest)).concat("\n"));
        builder.append("Number of contigs > 1K nt".concat("\t").concat(String.valueOf(contigsCount1k)).concat(" ")
                .concat(df.format(contigsCount1kPercent * 100)).concat("%\n"));
        builder.append("Number of contigs > 10K nt".concat("\t").concat(String.valueOf(contigsCount10k)).concat(" ")
                .concat(df.format(contigsCount10kPercent * 100)).concat("%\n"));
        builder.append("Number of contigs > 100K nt".concat("\t").concat(String.valueOf(contigsCount100k)).concat(" ")
                .concat(df.format(contigsCount100kPercent * 100)).concat("%\n"));
        builder.append("Number of contigs > 1M nt".concat("\t").concat(String.valueOf(contigsCount1m)).concat(" ")
                .concat(df.format(contigsCount1mPercent * 100)).concat("%\n"));
        builder.append("Number of contigs > 10M nt".concat("\t").concat(String.valueOf(contigsCount10m)).concat(" ")
                .concat(df.format(contigsCount10mPercent * 100)).concat("%\n"));
        builder.append("Mean contig size".concat("\t").concat(String.valueOf(contigsMeanSize)).concat("\n"));
        builder.append("Median contig size".concat("\t").concat(String.valueOf(contigsMedianSize)).concat("\n"));
        builder.append("N50 contig length".concat("\t").concat(String.valueOf(contigsN50len)).concat("\n"));
        builder.append("L50 contig count".concat("\t").concat(String.valueOf(contigsL50count)).concat("\n"));

        if (genomeSize != -1) {
            builder.append("NG50 contig length".concat("\t").concat("xxx").concat("\n"));
            builder.append("LG50 contig count".concat("\t").concat("xxx").concat("\n"));
            builder.append("N50 contig - NG50 contig length difference".concat("\t").concat("xxx").concat("\n"));
        }

        builder.append("contig %A".concat("\t").concat(df.format(contigsApercent * 100)).concat("\n"));
        builder.append("contig %C".concat("\t").concat(df.format(contigsCpercent * 100)).concat("\n"));
        builder.append("contig %G".concat("\t").concat(df.format(contigsGpercent * 100)).concat("\n"));
        builder.append("contig %T".concat("\t").concat(df.format(contigsTpercent * 100)).concat("\n"));
        builder.append("contig %N".concat("\t").concat(df.format(contigsNpercent * 100)).concat("\n"));

        builder.append("contig %non-ACGTN".concat("\t").concat(df.format(contigsNonACTGNpercent * 100)).concat("\n"));
        builder.append("Number of contig non-ACGTN nt".concat("\t").concat(String.valueOf(contigsNonACTGNcount)).concat("\n"));

        return builder.toString();
    }

    /**
     * Each bucket count is divided by all scaffolds, e.g. 3 of 12 scaffolds over 1K nt gives 0.25,
     * printed as 25.00%.
     */
    private void scaffoldLenPercents() {
        if (scaffoldsCount1k > 0) {
            scaffoldsCount1kPercent = (float) scaffoldsCount1k / scaffoldsCount;
        } else {
            scaffoldsCount1kPercent = 0;
        }

        if (scaffoldsCount10k > 0) {
            scaffoldsCount10kPercent = (float) scaffoldsCount10k / scaffoldsCount;
        } else {
            scaffoldsCount10kPercent = 0;
        }

        if (scaffoldsCount100k > 0) {
            scaffoldsCount100kPercent = (float) scaffoldsCount100k / scaffoldsCount;
        } else {
            scaffoldsCount100kPercent = 0;
        }

        if (scaffoldsCount1m > 0) {
            scaffoldsCount1mPercent = (float) scaffoldsCount1m / scaffoldsCount;
        } else {
            scaffoldsCount1mPercent = 0;
        }

        if (scaffoldsCount10m > 0) {
            scaffoldsCount10mPercent = (float) scaffoldsCount10m / scaffoldsCount;
        } else {
            scaffoldsCount10mPercent = 0;
        }
    }

    /**
     * Same as scaffoldLenPercents, but divided by the total contig count, which includes empty
     * contigs.
     */
    private void contigLenPercents() {
        if (contigsCount1k > 0) {
            contigsCount1kPercent = (float) contigsCount1k / contigsCount;
        } else {
            contigsCount1kPercent = 0;
        }

        if (contigsCount10k > 0) {
            contigsCount10kPercent = (float) contigsCount10k / contigsCount;
        } else {
            contigsCount10kPercent = 0;
        }

        if (contigsCount100k > 0) {
            contigsCount100kPercent = (float) contigsCount100k / contigsCount;
        } else {
            contigsCount100kPercent = 0;
        }

        if (contigsCount1m > 0) {
            contigsCount1mPercent = (float) contigsCount1m / contigsCount;
        } else {
            contigsCount1mPercent = 0;
        }

        if (contigsCount10m > 0) {
            contigsCount10mPercent = (float) contigsCount10m / contigsCount;
        } else {
            contigsCount10mPercent = 0;
        }
    }

    /**
     * Divides by the total contig length, which excludes break Ns, so these fractions can differ
     * from the scaffold ones for the same file.
     */
    private void contigBasePercent() {
        contigsApercent = (float) contigsAcount / contigsTotalSize;
        contigsGpercent = (float) contigsGcount / contigsTotalSize;
        contigsCpercent = (float) contigsCcount / contigsTotalSize;
        contigsTpercent = (float) contigsTcount / contigsTotalSize;
        contigsNpercent = (float) contigsNcount / contigsTotalSize;

        contigsNonACTGNpercent = (float) contigsNonACTGNcount / contigsTotalSize;
    }

    /**
     * The five base fractions plus the other-character fraction add up to 1, because
     * scaffoldBaseCount puts every character in exactly one counter.
     */
    private void scaffoldBasePercent() {
        scaffoldsApercent = (float) scaffoldsAcount / scaffoldsTotalSize;
        scaffoldsGpercent = (float) scaffoldsGcount / scaffoldsTotalSize;
        scaffoldsCpercent = (float) scaffoldsCcount / scaffoldsTotalSize;
        scaffoldsTpercent = (float) scaffoldsTcount / scaffoldsTotalSize;
        scaffoldsNpercent = (float) scaffoldsNcount / scaffoldsTotalSize;

        scaffoldsNonACTGNpercent = (float) scaffoldsNonACTGNcount / scaffoldsTotalSize;
    }

    /**
     * Counts each character in either case; anything other than A, C, G, T or N, such as IUPAC
     * codes or stray symbols, falls into the non-ACGTN counter.
     */
    private void scaffoldBaseCount(String sequence) {
        for (int i = 0; i < sequence.length(); ++i) {
            char c = sequence.charAt(i);
            switch (c) {
                case 'a':
                case 'A':
                    scaffoldsAcount++;
                    break;
                case 'c':
                case 'C':
                    scaffoldsCcount++;
                    break;
                case 'g':
                case 'G':
                    scaffoldsGcount++;
                    break;
                case 't':
                case 'T':
                    scaffoldsTcount++;
                    break;
                case 'n':
                case 'N':
                    scaffoldsNcount++;
                    break;
                default:
                    scaffoldsNonACTGNcount++;
                    break;
            }
        }
    }

    /**
     * Same tally as scaffoldBaseCount, but into the contig counters and called once per contig
     * piece.
     */
    private void contigBaseCount(String sequence) {
        for (int i = 0; i < sequence.length(); ++i) {
            char c = sequence.charAt(i);
            switch (c) {
                case 'a':
                case 'A':
                    contigsAcount++;
                    break;
                case 'c':
                case 'C':
                    contigsCcount++;
                    break;
                case 'g':
                case 'G':
                    contigsGcount++;
                    break;
                case 't':
                case 'T':
                    contigsTcount++;
                    break;
                case 'n':
                case 'N':
                    contigsNcount++;
                    break;
                default:
                    contigsNonACTGNcount++;
                    break;
            }
        }
    }

    private String[] splitScaffoldIntoContigs(String sequence) {

        // Runs of 25 or more Ns are the breaks between contigs. Shorter N runs stay inside a
        // contig and are counted as N bases there. String.split drops trailing empty strings, so a
        // scaffold ending in a break yields no empty last contig; a leading break is removed first
        // for the same reason.
        String[] contigs = sequence.replaceFirst("^[N|n]{25,}", "").split("[N|n]{25,}");

        return contigs;
    }

    /**
     * Adds the length of each break run in this scaffold to listNrunLengths, including a leading
     * or trailing run.
     */
    private void getNrunsFromScaffold(String sequence) {

        Matcher matcher = patternContigBreak.matcher(sequence);

        int startIndex = 0;
        // find(int) resets the matcher and searches from the given index. The greedy pattern takes
        // a whole run, so each run is recorded once; e.g. 40 Ns in a row add a single 40.
        while (startIndex < (sequence.length() - 1) && matcher.find(startIndex)) {
            listNrunLengths.add(matcher.end() - matcher.start());
            // The character after a greedy run is not N, so resuming one past the end skips no
            // break.
            startIndex = matcher.end() + 1;
        }
    }

    /**
     * Walks the sorted lengths from longest to shortest, adding them up until the running sum
     * reaches half the total. It returns the length that crossed that mark. Example: lengths [2,
     * 3, 5, 10] give a total of 20 and a half of 10, so the first length taken, 10, already
     * reaches it and N50 is 10. The target is half of the total of the lengths passed in.
     */
    private long calcN50(List<Integer> listLengths, long totalLen) {
        // Integer halving: a total of 21 gives a target of 10.
        long halfScaffoldLen = totalLen / 2;
        long lastLen = 0;
        long sumLen = 0;
        for (int i = listLengths.size() - 1; i >= 0; --i) {
            // The check runs before taking the next length, so the returned value is the one whose
            // addition first reached the target. For four lengths of 100 and a total of 400, two
            // are taken and N50 is 100.
            if (sumLen >= halfScaffoldLen) {
                break;
            }
            lastLen = listLengths.get(i);
            sumLen += listLengths.get(i);
        }

        return lastLen;
    }

    /**
     * Counts the lengths calcN50 takes, from the longest, until their sum reaches half the total.
     * With [2, 3, 5, 10] the count is 1; with four lengths of 100 it is 2.
     */
    private int calcL50(List<Integer> listLengths, long totalLen) {
        int counterGreater = 0;
        long sumLen = 0;
        // Uses the same reach-half-the-total rule as calcN50, so the count matches the number of
        // lengths calcN50 added.
        for (int i = listLengths.size() - 1; i >= 0 && sumLen < totalLen / 2; --i) {
            sumLen += listLengths.get(i);
            counterGreater++;
        }

        return counterGreater;
    }
    
    /**
     * Runs the metrics on a fixed FASTA path and prints the report to standard output.
     */
    public static void main(String[] args) {
        AssemblyMetrics metrics = new AssemblyMetrics("/media/example-user/data/genome/assembly.fa");
        System.out.println(metrics.printReport() + "\n");
    }
}
