/*
 * Loads a two-sequence FASTA into a TimeEditorInput, then parses one file each of GFF3, GTF and
 * AUGUSTUS with that input. Each becomes an AnnotationSet named after its file. The manager keeps
 * all sets but shows one: the first added until setAnnotationSource names another.
 * isSeqHasAnnotation answers per sequence and set name. The test ends by removing sets, including
 * the shown one.
 */
package com.calvetro.annotations.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvetro.annotations.model.SequenceFeaturesModel;
import com.calvetro.annotations.parser.AnnotationAugustusParser;
import com.calvetro.annotations.parser.AnnotationGFF3Parser;
import com.calvetro.annotations.parser.AnnotationGTFParser;
import com.calvetro.annotations.parser.IAnnotationParser;
import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.time.AnnotationSet;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Annotation menu of the sequence editor: GFF3, GTF and AUGUSTUS files are loaded for the
 * open sequences as named sets (as AnnotationFileOpenAction.run2 does), shown one at a time and
 * closed.
 */
public class AnnotationManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes());
		return f;
	}

	/**
	 * The file name becomes the set name, the key later used by getAnnotationSet(String),
	 * setAnnotationSource and isSeqHasAnnotation.
	 */
	private AnnotationSet load(IAnnotationParser parser, File file) throws Exception {
		AnnotationSet set = new AnnotationSet();
		set.setSourceFile(file.getPath());
		set.setAnnotationSetName(file.getName());
		set.setFeatureModel((SequenceFeaturesModel) parser.read(file.getPath(), new NullProgressMonitor()));
		return set;
	}

	@Test
	public void setsAreLoadedForTheOpenSequencesShownAndClosed() throws Exception {
		// seq1 has 20 bases and the description "one"; seq2 has 6 bases. loadInputFile must run
		// before the parsers use the input.
		TimeEditorInput input = new TimeEditorInput(write("dna.fasta", ">seq1 one\nATGGCTTAAGGCATGAAACC\n>seq2\nATGCCC\n"));
		input.loadInputFile(new NullProgressMonitor());
		File gff3 = write("ann.gff3", "##gff-version 3\nseq1\tt\tgene\t1\t18\t.\t+\t.\tID=g1\nseq2\tt\tgene\t2\t5\t.\t-\t.\tID=g2\n");
		File gtf = write("ann.gtf", "seq1\tt\tCDS\t13\t18\t.\t+\t0\tgene_id \"g1\"; transcript_id \"g1.t1\";\n");
		File augustus = write("ann.aug.gtf", "seq1\tAUGUSTUS\tgene\t13\t18\t0.9\t+\t.\tg1\n"
				+ "seq1\tAUGUSTUS\ttranscript\t13\t18\t0.9\t+\t.\tg1.t1\n"
				+ "seq1\tAUGUSTUS\tCDS\t13\t18\t.\t+\t0\ttranscript_id \"g1.t1\"; gene_id \"g1\";\n");

		AnnotationManager manager = new AnnotationManager();
		manager.addAnnotationSet(load(new AnnotationGFF3Parser(input), gff3));
		manager.addAnnotationSet(load(new AnnotationGTFParser(input), gtf));
		manager.addAnnotationSet(load(new AnnotationAugustusParser(input), augustus));

		assertEquals(new HashSet<String>(Arrays.asList("ann.gff3", "ann.gtf", "ann.aug.gtf")), manager.getAnnotationSetsNames());
		// The first set added is the one shown.
		assertEquals("ann.gff3", manager.getAnnotationSet().getAnnotationSetName());
		// Two features: g1 on seq1 and g2 on seq2.
		assertEquals(2, manager.getAnnotationSet().getModel().getFeatureCollection().size());
		// View/Hide offers a set only for the sequences it annotates
		assertTrue(manager.isSeqHasAnnotation("seq2", "ann.gff3"));
		// The GTF file has rows only for seq1.
		assertFalse(manager.isSeqHasAnnotation("seq2", "ann.gtf"));
		assertTrue(manager.isSeqHasAnnotation("seq1", "ann.aug.gtf"));

		manager.setAnnotationSource("ann.aug.gtf");
		// The AUGUSTUS set shows its gene, transcript and CDS.
		assertEquals(3, manager.getAnnotationSet().getModel().getFeatureCollection().size());
		// ann.gtf is not the shown set, so removing it leaves ann.aug.gtf shown.
		manager.removeAnnotationSet(manager.getAnnotationSet("ann.gtf"));
		assertEquals(new HashSet<String>(Arrays.asList("ann.gff3", "ann.aug.gtf")), manager.getAnnotationSetsNames());
		assertSame(manager.getAnnotationSet("ann.aug.gtf"), manager.getAnnotationSet());
		// closing the shown set leaves none shown
		manager.removeAnnotationSet(manager.getAnnotationSet());
		assertNull(manager.getAnnotationSet());
	}
}
