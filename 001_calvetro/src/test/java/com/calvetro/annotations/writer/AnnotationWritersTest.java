/*
 * Round-trips annotation sets. GFF3 or GTF text is parsed, written back with GFFModelWriter or
 * GTFModelWriter (open, write, close), parsed again and compared attribute by attribute with
 * describe. Further cases go through SaveAnnotationSetJob on a TimeEditor whose FASTA holds only
 * chr1. They cover features on sequences the editor lacks, a feature whose bases were all deleted,
 * and a target path that is a folder.
 */
package com.calvetro.annotations.writer;

import static org.junit.Assert.assertEquals;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.IAnnotationModel;
import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.model.SequenceFeaturesModel;
import com.calvetro.annotations.parser.AnnotationGFF3Parser;
import com.calvetro.annotations.parser.AnnotationGTFParser;
import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.dbeditor.jobs.SaveAnnotationSetJob;
import com.calvetro.time.AnnotationSet;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Save, Save as and Export checked write the set with these writers; each file must read back to
 * the same features.
 */
public class AnnotationWritersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The GFF3 fixture has an escaped semicolon in Name, an escaped comma in a Dbxref list and a
	 * 5.5 score on the CDS. It also has exon3 on chr2, whose parent gene2 is absent from the file.
	 */
	static final String GFF = String.join("\n", "##gff-version 3",
			"chr1\ttest\tgene\t10\t120\t.\t+\t.\tID=gene1;Name=alpha beta%3B1",
			"chr1\ttest\tmRNA\t10\t120\t.\t+\t.\tID=mrna1;Parent=gene1;Dbxref=a,b%2Cc",
			"chr1\ttest\tCDS\t20\t50\t5.5\t+\t0\tID=cds1;Parent=mrna1",
			"chr2\ttest\texon\t30\t90\t.\t-\t.\tID=exon3;Parent=gene2", "");

	/**
	 * The GTF fixture has a "; " inside a quoted value, a tag key given twice, a score of 2 on the
	 * exon and phase 1 on the CDS.
	 */
	static final String GTF = String.join("\n",
			"chr3\ttest\tgene\t5\t150\t.\t+\t.\tgene_id \"g3\"; gene_name \"x; y\";",
			"chr3\ttest\ttranscript\t5\t150\t.\t+\t.\tgene_id \"g3\"; transcript_id \"t3\"; tag \"basic\"; tag \"CCDS\";",
			"chr3\ttest\texon\t5\t60\t2\t+\t.\tgene_id \"g3\"; transcript_id \"t3\"; exon_number \"1\";",
			"chr3\ttest\tCDS\t10\t60\t.\t+\t1\tgene_id \"g3\"; transcript_id \"t3\";", "");

	private File file(String name, String text) throws IOException {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	private static IAnnotationModel readGFF(File f) throws IOException {
		return new AnnotationGFF3Parser(null).read(f.getPath(), new NullProgressMonitor());
	}

	private static IAnnotationModel readGTF(File f) throws IOException {
		return new AnnotationGTFParser(null).read(f.getPath(), new NullProgressMonitor());
	}

	/**
	 * The writer is already bound to f. Returning f only lets callers chain; close must run before
	 * the file is read back.
	 */
	private static File write(ModelWriter writer, File f, Collection<IAnnotatedFeature> features) throws IOException {
		writer.open();
		writer.write(features);
		writer.close();
		return f;
	}

	/** Every attribute of every feature. */
	private static List<Map<String, Object>> describe(Collection<IAnnotatedFeature> features) {
		// One map per feature in collection order. Comparing these lists needs the same features
		// in the same order, though key order inside a map does not matter.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (IAnnotatedFeature f : features) {
			Map<String, Object> row = new HashMap<String, Object>();
			for (String key : f.getAttributeKeys())
				row.put(key, f.getAttribute(key));
			rows.add(row);
		}
		return rows;
	}

	@Test
	public void gffSavedOverItsFileReadsBackTheSameFeatures() throws Exception {
		File f = file("set.gff3", GFF);
		IAnnotationModel model = readGFF(f);
		// Writes over the very file the model was read from.
		write(new GFFModelWriter(f, model), f, model.getFeatureCollection());
		assertEquals(describe(model.getFeatureCollection()), describe(readGFF(f).getFeatureCollection()));
	}

	@Test
	public void anEmptyValueListIsSavedAsAnEmptyValue() throws Exception {
		File f = file("set.gff3", "chr1\ttest\tgene\t10\t120\t.\t+\t.\tID=gene1;Note=,\n");
		IAnnotationModel model = readGFF(f);
		write(new GFFModelWriter(f, model), f, model.getFeatureCollection());
		// A Note read from "," is written back as an empty value, with no comma.
		assertEquals("chr1\ttest\tgene\t10\t120\t.\t+\t.\tID=gene1;Note=", Files.readAllLines(f.toPath()).get(0));
	}

	/**
	 * Set by openSet; saveSet and the job tests need openSet to have run first.
	 */
	private TimeEditor editor;

	/** The set of f, added to an editor on a one-sequence file as the annotation view opens it. */
	private AnnotationSet openSet(File f) throws Exception {
		// The FASTA holds only chr1, so the fixture's chr2 feature belongs to a sequence the
		// editor does not hold.
		TimeEditorInput input = new TimeEditorInput(file("dna.fasta", ">chr1\nACGTACGTAC\n"));
		input.loadInputFile(new NullProgressMonitor());
		// An anonymous subclass whose initializer calls setInput, giving the editor its input
		// without opening it in a workbench.
		editor = new TimeEditor() {
			{
				setInput(input);
			}
		};
		AnnotationSet set = new AnnotationSet();
		set.setSourceFile(f.getPath());
		set.setAnnotationSetName(f.getName());
		set.setFeatureModel((SequenceFeaturesModel) new AnnotationGFF3Parser(input).read(f.getPath(), new NullProgressMonitor()));
		editor.getAnnotationManager().addAnnotationSet(set);
		return set;
	}

	/** Save of the annotation view */
	private void saveSet() throws Exception {
		// join blocks until the job finishes, so the file is written before the assertions read
		// it.
		SaveAnnotationSetJob job = new SaveAnnotationSetJob(editor, null);
		job.schedule();
		job.join();
	}

	@Test
	public void savingASetKeepsTheFeaturesOfSequencesTheEditorDoesNotHold() throws Exception {
		File f = file("set.gff3", GFF);
		AnnotationSet set = openSet(f);
		saveSet();
		// The chr2 exon must survive the save even though the editor has no chr2.
		assertEquals(describe(set.getModel().getFeatureCollection()), describe(readGFF(f).getFeatureCollection()));
	}

	@Test
	public void aFeatureWhoseBasesWereAllDeletedStaysOutOfTheSavedSet() throws Exception {
		File f = file("set.gff3", GFF);
		// Index 2 is cds1 (gene, mRNA, cds1, exon3).
		SequenceFeature cds = (SequenceFeature) openSet(f).getModel().getFeatureCollection().get(2);
		cds.shiftLocation(20, -31); // its bases 20..50 deleted
		// The later shift moves both ends but leaves the start past the end, so the feature still
		// counts as deleted.
		cds.shiftLocation(10, 1); // a base typed before it
		saveSet();
		// Three rows read back: cds1 was left out of the save.
		assertEquals(3, readGFF(f).getFeatureCollection().size());
	}

	@Test
	public void aSaveThatCannotWriteItsFileEndsInError() throws Exception {
		// The set's source file is swapped for a folder path, so the job cannot write it and its
		// result is ERROR.
		openSet(file("set.gff3", GFF)).setSourceFile(tmp.newFolder("set").getPath());
		SaveAnnotationSetJob job = new SaveAnnotationSetJob(editor, null);
		job.schedule();
		job.join();
		assertEquals(IStatus.ERROR, job.getResult().getSeverity());
	}

	@Test
	public void gtfSavedAsGtfWritesTheAttributesItRead() throws Exception {
		IAnnotationModel model = readGTF(file("set.gtf", GTF));
		File out = tmp.newFile("copy.gtf");
		write(new GTFModelWriter(out, model), out, model.getFeatureCollection());
		List<String> lines = Files.readAllLines(out.toPath());
		// Attributes are written with ";" and no space, the quoted "x; y" is kept whole and both
		// tag values are written.
		assertEquals("chr3\ttest\tgene\t5\t150\t.\t+\t.\tgene_id \"g3\";gene_name \"x; y\";", lines.get(0));
		assertEquals("chr3\ttest\ttranscript\t5\t150\t.\t+\t.\tgene_id \"g3\";transcript_id \"t3\";tag \"basic\";tag \"CCDS\";", lines.get(1));
	}

	@Test
	public void gtfSavedAsNewFileReadsBackTheSameFeatures() throws Exception {
		IAnnotationModel model = readGTF(file("set.gtf", GTF));
		File out = tmp.newFile("copy.gtf");
		write(new GTFModelWriter(out, model), out, model.getFeatureCollection());
		IAnnotationModel back = readGTF(out);
		assertEquals(describe(model.getFeatureCollection()), describe(back.getFeatureCollection()));
		// Index 3 is the CDS. Its Parent is rebuilt from transcript_id when read back.
		assertEquals("t3", back.getFeatureCollection().get(3).getAttribute("Parent"));
	}

	@Test
	public void checkedGffFeaturesExportedAsGtfReadBackWithTheirIds() throws Exception {
		IAnnotationModel model = readGFF(file("set.gff3", GFF));
		// Only mRNA and cds1 are exported. Their GFF3 IDs and parents must survive the trip
		// through GTF.
		List<IAnnotatedFeature> checked = model.getFeatureCollection().subList(1, 3);
		File out = tmp.newFile("checked.gtf");
		write(new GTFModelWriter(out, model), out, checked);
		IAnnotationModel back = readGTF(out);
		assertEquals(describe(checked), describe(back.getFeatureCollection()));
	}
}
