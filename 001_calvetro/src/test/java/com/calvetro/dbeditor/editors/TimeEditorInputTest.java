/*
 * Drives TimeEditorInput on a temporary FASTA file the way the sequence editor does. open loads
 * the file before each test; tests then sort, rename, delete, edit or add records, call
 * saveToFile, and compare the file read back character for character. Edits go through
 * TimeSequence objects fetched by name from the same input, and saving writes those renames and
 * residue changes. Saving writes the records in the input's current order, leaves out deleted ones
 * and appends new ones. Further tests cover input equality, FASTAWriter's append and replace on
 * another file, and how AnnotationManager moves feature ranges after insertions and deletions.
 */
package com.calvetro.dbeditor.editors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.model.SequenceFeaturesModel;
import com.calvetro.annotations.parser.AnnotationGFF3Parser;
import com.calvetro.annotations.view.AnnotationManager;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.javabiotoolkit.io.FASTAWriter;
import com.calvetro.javabiotoolkit.text.LineSeparatorFormat;
import com.calvetro.time.AnnotationSet;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The sequence editor's record list and saving: the jobs run as the editor runs them on its
 * TimeEditorInput, and the saved FASTA file is read back.
 */
public class TimeEditorInputTest {
	/**
	 * One monitor is shared by every call; a NullProgressMonitor ignores progress reports.
	 */
	private static final NullProgressMonitor MONITOR = new NullProgressMonitor();

	/**
	 * Four records of 18, 8, 12 and 20 bases, whose names order differently by plain text, by
	 * length and by numeric suffix.
	 */
	private static final String FASTA = ">seqB second dna\nATGAAACCCGGGTTTTAA\n>seq_10 tenth\nATGCATGC\n"
			+ ">seqA first\nATGGCTTAGCCA\n>seq_9 ninth\nGGGGCCCCAAAATTTTGGGG\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file;

	private TimeEditorInput input;

	/**
	 * Runs before every test, so each test starts from a freshly loaded input over an unchanged
	 * copy of FASTA. Tests that need another file replace file and input and load it the same way.
	 */
	@Before
	public void open() throws Exception {
		file = write("dna.fasta", FASTA);
		input = new TimeEditorInput(file);
		input.loadInputFile(MONITOR);
	}

	private File write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		// Uses the platform default charset, as read does, so these ASCII records come back
		// unchanged.
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	private String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (TimeSequence seq : input.getSequences())
			names.add(seq.getSequenceName());
		return names;
	}

	private TimeSequence seq(String name) throws Exception {
		// Looks a record up by the first word of its header, as the added record "newseq my new
		// one" is found under "newseq".
		return input.getSequnce(name);
	}

	@Test
	public void sortsAreSavedInTheirOrder() throws Exception {
		input.doSort(TimeEditor.SortBy.SequenceName, TimeEditor.SortType.Aplha, TimeEditor.SortDirection.Ascending);
		// Plain text order puts 'A' and 'B' before '_', and "seq_10" before "seq_9" because '1'
		// sorts before '9'.
		assertEquals(Arrays.asList("seqA", "seqB", "seq_10", "seq_9"), names());
		input.doSort(TimeEditor.SortBy.SequenceLength, TimeEditor.SortType.Natural, TimeEditor.SortDirection.Ascending);
		// By length: 8, 12, 18, then 20 bases.
		assertEquals(Arrays.asList("seq_10", "seqA", "seqB", "seq_9"), names());
		input.doSort(TimeEditor.SortBy.SequenceName, TimeEditor.SortType.AlphaNumeric, TimeEditor.SortDirection.Ascending);
		// The numeric suffixes compare as numbers, 9 before 10, and the save writes this last
		// order.
		assertEquals(Arrays.asList("seq_9", "seq_10", "seqA", "seqB"), names());
		input.saveToFile(MONITOR);
		assertEquals(">seq_9 ninth\nGGGGCCCCAAAATTTTGGGG\n>seq_10 tenth\nATGCATGC\n"
				+ ">seqA first\nATGGCTTAGCCA\n>seqB second dna\nATGAAACCCGGGTTTTAA\n", read(file));
	}

	@Test
	public void alphanumericSortComparesNumericSuffixesAsNumbers() {
		input.doSort(TimeEditor.SortBy.SequenceName, TimeEditor.SortType.AlphaNumeric, TimeEditor.SortDirection.Descending);
		// Exactly the reverse of the ascending AlphaNumeric order.
		assertEquals(Arrays.asList("seqB", "seqA", "seq_10", "seq_9"), names());
	}

	@Test
	public void renameAndDeleteAreSaved() throws Exception {
		seq("seqA").addRenameEvent("alpha1");
		input.deleteSequences(Arrays.asList(seq("seq_10"), seq("seq_9")));
		input.saveToFile(MONITOR);
		// The rename keeps the text after the name ("first"). The deleted records are left out,
		// and the rest keep their file order.
		assertEquals(">seqB second dna\nATGAAACCCGGGTTTTAA\n>alpha1 first\nATGGCTTAGCCA\n", read(file));
	}

	@Test
	public void savingFromASequenceTabWritesEveryPendingChange() throws Exception {
		seq("seqA").addRenameEvent("alpha1");
		input.deleteSequences(Arrays.asList(seq("seq_9")));
		// Prepending "GG" to the 8-base seq_10 gives GGATGCATGC.
		seq("seq_10").getBioSequence().add(0, new DNASequence("GG"));
		TimeSequence seqB = seq("seqB");
		// as the sequence tab types "gc" after the first base and deletes the last one
		seqB.getBioSequence().add(1, new DNASequence("GC"));
		// After the insert, seqB is the 20 bases AGCTGAAACCCGGGTTTTAA, so index 19 is its last
		// base; removing it leaves 19 bases.
		seqB.getBioSequence().remove(19);
		// Saving from one sequence also writes the rename, the deletion and seq_10's insert, as
		// the expected file shows.
		input.saveToFile(seqB, MONITOR);
		assertEquals(">seqB second dna\nAGCTGAAACCCGGGTTTTA\n>seq_10 tenth\nGGATGCATGC\n>alpha1 first\nATGGCTTAGCCA\n", read(file));
	}

	@Test
	public void headersWithoutADescriptionGetNoTrailingSpace() throws Exception {
		file = write("nodesc.fasta", ">r1\nACGT\n>r2\nGGCC\n");
		input = new TimeEditorInput(file);
		input.loadInputFile(MONITOR);
		TimeSequence r2 = seq("r2");
		// The sequence is fetched before the rename, so the rename is applied to a record whose
		// sequence is already loaded.
		r2.getBioSequence();
		r2.addRenameEvent("r9");
		assertEquals("r9", r2.getBioSequence().getDescription());
		input.saveToFile(MONITOR);
		// r9 has no description, so its header line is just ">r9".
		assertEquals(">r1\nACGT\n>r9\nGGCC\n", read(file));
	}

	@Test
	public void savingOneSequenceAfterASortKeepsEachRecordsResidues() throws Exception {
		input.doSort(TimeEditor.SortBy.SequenceName, TimeEditor.SortType.Aplha, TimeEditor.SortDirection.Ascending);
		input.saveToFile(seq("seqB"), MONITOR);
		// After an alphabetical sort and a one-record save, each record keeps its own residues and
		// length: seqA its 12 bases, seq_10 its 8.
		assertEquals("ATGGCTTAGCCA", seq("seqA").getBioSequence().toString());
		assertEquals(8, seq("seq_10").length());
	}

	@Test
	public void aNewSequenceIsAppendedOnSave() throws Exception {
		input.addEmptySeq("newseq my new one");
		TimeSequence added = seq("newseq");
		// A new record starts with no residues.
		assertEquals(0, added.length());
		added.getBioSequence().add(0, new DNASequence("ACGTAC"));
		input.saveToFile(added, MONITOR);
		// The new record is written after all the existing records, which keep their original
		// order.
		assertEquals(FASTA + ">newseq my new one\nACGTAC\n", read(file));
	}

	@Test
	public void aNewSequenceOpensOnceSaved() throws Exception {
		input.addEmptySeq("newseq my new one");
		input.saveToFile(MONITOR);
		// A record saved with no residues is written as a header line alone.
		assertEquals(FASTA + ">newseq my new one\n", read(file));
		assertEquals("newseq my new one", seq("newseq").getBioSequence().getDescription());
	}

	@Test
	public void openingTheSameFileAgainFindsTheOpenEditor() {
		// FastaEditorOpenAction makes a new input for the path; the workbench reuses the editor whose input equals it
		assertTrue(input.equals(new TimeEditorInput(new File(file.getPath()))));
		assertFalse(input.equals(new TimeEditorInput(new File(tmp.getRoot(), "other.fasta"))));
	}

	@Test
	public void aSequenceAddedToANewFileOpensOnceSaved() throws Exception {
		// File > New > New nucleotide sequence..., Ctrl+N, File > Save, as TimeEditorNewNucFileAction opens it
		input = TimeEditorInput.createNewFastaInput(new File(tmp.getRoot(), "new.fasta").getPath());
		// The record type is set to DNA before the first sequence is added to the new input.
		input.setType(FASTAFileHandler.FastaRecordType.DNA);
		input.addEmptySeq("z1");
		input.saveToFile(MONITOR);
		assertEquals("z1", seq("z1").getBioSequence().getDescription());
	}

	@Test
	public void saveAsAppendsToOrUpdatesAnotherFastaFile() throws Exception {
		DNASequence bs = new DNASequence("seqB second dna", NucleotideSequenceDirectionality.C5_C3, "CATGAAACCC");
		// Ctrl+Shift+S, "Append", as FileSaveAsAction does it
		File other = write("other.fasta", ">x1 other\nAAAA\n");
		FASTAReader reader = new FASTAReader(other, Charset.defaultCharset(), LineSeparatorFormat.SYSTEM_DEFAULT, true);
		// Append writes bs after the last record of the other file, leaving x1 as it was.
		new FASTAWriter(reader).append(bs, true, MONITOR);
		assertEquals(">x1 other\nAAAA\n>seqB second dna\nCATGAAACCC\n", read(other));
		// "Update": the record with the same header is replaced in place
		File repl = write("repl.fasta", ">x1 other\nAAAA\n>seqB second dna\nGGGG\n>x3\nTTTT\n");
		reader = new FASTAReader(repl, Charset.defaultCharset(), LineSeparatorFormat.SYSTEM_DEFAULT, true);
		// The file is parsed before replace, which then rewrites the record whose header matches
		// bs and leaves the records around it in place.
		reader.parse(false, MONITOR);
		new FASTAWriter(reader).replace(bs, MONITOR);
		assertEquals(">x1 other\nAAAA\n>seqB second dna\nCATGAAACCC\n>x3\nTTTT\n", read(repl));
	}

	@Test
	public void editsShiftTheAnnotationsOfTheSequence() throws Exception {
		File gff3 = write("ann.gff3", "##gff-version 3\nseqB\tt\tgene\t5\t10\t.\t+\t.\tID=g1\n"
				+ "seqB\tt\tgene\t14\t16\t.\t+\t.\tID=g2\nseqA\tt\tgene\t2\t4\t.\t+\t.\tID=g3\n");
		AnnotationSet set = new AnnotationSet();
		set.setSourceFile(gff3.getPath());
		set.setAnnotationSetName(gff3.getName());
		set.setFeatureModel((SequenceFeaturesModel) new AnnotationGFF3Parser(input).read(gff3.getPath(), MONITOR));
		AnnotationManager manager = new AnnotationManager();
		// The parsed features become an AnnotationSet registered with a new AnnotationManager,
		// whose offset calls then change the set's own feature ranges.
		manager.addAnnotationSet(set);
		// as TimeEditor's update task applies them: two bases typed at 0, then one deleted at 8
		manager.adjustAnnotatinoOffset(seq("seqB"), 0, 2);
		manager.adjustAnnotatinoOffset(seq("seqB"), 8, -1);
		// Trace: inserting 2 bases at 0 moves 5-10 and 14-16 to 7-12 and 16-18. Deleting 1 base at
		// 8, inside the first feature, shortens it to 7-11 and moves the second to 15-17.
		assertEquals("[7-11, 15-17]", ranges(set, "seqB"));
		// Features of another sequence are not moved.
		assertEquals("[2-4]", ranges(set, "seqA"));
	}

	private static String ranges(AnnotationSet set, String seqName) {
		List<String> ranges = new ArrayList<String>();
		for (IAnnotatedFeature f : set.getModel().getFeatureCollection(seqName))
			ranges.add(f.getAttribute("Start") + "-" + f.getAttribute("End"));
		return ranges.toString();
	}
}
