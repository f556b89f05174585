/*
 * Before each test, a five-row GFF3 file is parsed and added as the manager's set: gene1 with
 * exon1, cds1 and exon2 on chr1, and exon3 alone on chr2. The tests read coordinates per sequence
 * after adjustAnnotatinoOffset, whose count is positive for typed bases and negative for deleted
 * ones. getNeedRevised returns the features flagged by the last edit.
 */
package com.calvetro.annotations.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.model.SequenceFeaturesModel;
import com.calvetro.annotations.parser.AnnotationGFF3Parser;
import com.calvetro.dbeditor.editors.TimeSequence;
import com.calvetro.javabiotoolkit.io.FASTAFileHandler.FastaRecordType;
import com.calvetro.time.AnnotationSet;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The view shows the manager's set per sequence; Revise Edits shows the features the manager
 * flagged while shifting coordinates after sequence edits.
 */
public class AnnotationManagerEditsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit makes a new instance per test, so each test starts with a fresh manager holding only
	 * the set loaded in load().
	 */
	AnnotationManager manager = new AnnotationManager();
	SequenceFeaturesModel model;

	@Before
	public void load() throws Exception {
		File f = tmp.newFile("set.gff3");
		Files.write(f.toPath(), String.join("\n",
				"chr1\ttest\tgene\t10\t120\t.\t+\t.\tID=gene1",
				"chr1\ttest\texon\t10\t50\t.\t+\t.\tID=exon1;Parent=gene1",
				"chr1\ttest\tCDS\t20\t50\t.\t+\t0\tID=cds1;Parent=gene1",
				"chr1\ttest\texon\t80\t120\t.\t+\t.\tID=exon2;Parent=gene1",
				"chr2\ttest\texon\t30\t90\t.\t-\t.\tID=exon3").getBytes(StandardCharsets.UTF_8));
		model = (SequenceFeaturesModel) new AnnotationGFF3Parser(null).read(f.getPath(), new NullProgressMonitor());
		AnnotationSet set = new AnnotationSet();
		set.setAnnotationSetName("set.gff3");
		set.setFeatureModel(model);
		manager.addAnnotationSet(set);
	}

	/**
	 * Only the name varies. It picks which sequence's features an edit touches.
	 */
	private static TimeSequence seq(String name) {
		return new TimeSequence(null, name, "", FastaRecordType.DNA);
	}

	/**
	 * Start-End pairs in collection order; for chr1 that is gene, exon1, cds1, exon2.
	 */
	private String coordinates(String seqName) {
		StringBuilder sb = new StringBuilder();
		for (IAnnotatedFeature f : manager.getAnnotationSet().getModel().getFeatureCollection(seqName))
			sb.append(f.getAttribute("Start")).append('-').append(f.getAttribute("End")).append(' ');
		return sb.toString().trim();
	}

	@Test
	public void theActiveSetHoldsEachSequencesFeaturesApart() {
		manager.setActiveSequence(seq("chr2"));
		List<IAnnotatedFeature> chr2 = manager.getAnnotationSet().getModel().getFeatureCollection("chr2");
		assertEquals(1, chr2.size());
		assertEquals("exon3", chr2.get(0).getAttribute("ID"));
		// A sequence with no features gives null, not an empty list.
		assertNull(model.getFeatureCollection("chr9"));
	}

	@Test
	public void typedBasesShiftLaterCoordinatesAndFlagOverlappedExons() {
		// three bases typed after base 15 of chr1
		manager.adjustAnnotatinoOffset(seq("chr1"), 15, 3);
		// Edit point 15 lies inside gene and exon1, so only their ends move (120 to 123, 50 to
		// 53). cds1 and exon2 start after it and shift whole: 20-50 to 23-53, 80-120 to 83-123.
		assertEquals("10-123 10-53 23-53 83-123", coordinates("chr1"));
		assertEquals("30-90", coordinates("chr2"));
		// Only exon1 is flagged, though the gene also spans base 15.
		assertEquals(Collections.singleton(model.getFeatureById("exon1")), manager.getNeedRevised());
	}

	@Test
	public void deletedBasesShiftOnlyFeaturesBehindThem() {
		// bases 61..65 of chr1 deleted
		manager.adjustAnnotatinoOffset(seq("chr1"), 60, -5);
		// The cut falls between exon1 (ends 50) and exon2 (starts 80). So only gene's end and all
		// of exon2 move back by 5, and no exon is flagged.
		assertEquals("10-115 10-50 20-50 75-115", coordinates("chr1"));
		assertEquals(0, manager.getNeedRevised().size());
		// bases 86..88 deleted, inside exon2 (now 75..115)
		manager.adjustAnnotatinoOffset(seq("chr1"), 85, -3);
		// Three bases deleted inside exon2 shorten it and the gene from 115 to 112. exon2 is
		// flagged.
		assertEquals("10-112 10-50 20-50 75-112", coordinates("chr1"));
		assertEquals(Collections.singleton(model.getFeatureById("exon2")), manager.getNeedRevised());
	}

	@Test
	public void deletedBasesAcrossFeatureEdgesCutThoseFeatures() {
		// bases 15..55 of chr1 deleted: exon1 loses its end, cds1 goes whole (start after end)
		manager.adjustAnnotatinoOffset(seq("chr1"), 14, -41);
		// The gene and exon2 lose 41 (120 to 79, 80 to 39). exon1 keeps bases 10..14, and cds1
		// becomes 15-14, its start one past its end.
		assertEquals("10-79 10-14 15-14 39-79", coordinates("chr1"));
	}

	@Test
	public void editingASequenceWithoutFeaturesChangesNothing() {
		// No chr3 features exist, so the chr1 coordinates stay as loaded.
		manager.adjustAnnotatinoOffset(seq("chr3"), 5, 2);
		assertEquals("10-120 10-50 20-50 80-120", coordinates("chr1"));
	}

	@Test
	public void childrenFollowTheirParentId() {
		// gene1's three children are exon1, cds1 and exon2; exon3 names no parent.
		SequenceFeature gene = model.getFeatureById("gene1");
		assertEquals(3, gene.getChilds().size());
		assertEquals(gene, model.getFeatureById("cds1").getParent());
		assertNull(gene.getParent());
	}
}
