/*
 * Writes small GFF3, GTF and AUGUSTUS files to a temporary folder and reads each through its
 * parser. It checks the features, their typed attributes and the parent and child links built from
 * IDs. Parsers are built with a null input, so no open sequences are involved. Two further cases
 * cover a cancelled progress monitor and a row whose start is not a number.
 */
package com.calvetro.annotations.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.SequenceFeature;
import com.calvetro.annotations.model.AugustusModel;
import com.calvetro.annotations.model.GFF3Model;
import com.calvetro.annotations.model.GTFModel;
import com.calvetro.annotations.model.SequenceFeaturesModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AnnotationParsersTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Lines are joined with "\n" and get no trailing break unless the last argument is "".
	 */
	private String write(String... lines) throws IOException {
		File f = tmp.newFile();
		Files.write(f.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/**
	 * Indexes into the per-sequence collection, whose order follows the file rows.
	 */
	private static SequenceFeature feature(SequenceFeaturesModel model, String seqName, int index) {
		return (SequenceFeature) model.getFeatureCollection(seqName).get(index);
	}

	@Test
	public void gff3RowsBecomeFeaturesWithHierarchy() throws Exception {
		// The Name value uses %20 and %3B escapes. Dbxref has a plain comma that splits values and
		// a %2C that stays inside one. Lines after ##FASTA are sequence data, not feature rows.
		String path = write("##gff-version 3",
				"chr1\tsrc\tgene\t100\t900\t.\t+\t.\tID=gene1;Name=My%20gene%3B1",
				"chr1\tsrc\tmRNA\t100\t900\t2.5\t+\t.\tID=mrna1;Parent=gene1;Dbxref=a,b%2Cc",
				"chr2\tsrc\tCDS\t10\t50\t.\t-\t0\tParent=mrna1",
				"##FASTA", ">chr1", "ACGT");
		GFF3Model model = (GFF3Model) new AnnotationGFF3Parser(null).read(path, new NullProgressMonitor());

		// Three features: the ">chr1" and "ACGT" lines add none.
		assertEquals(3, model.getFeatureCollection().size());
		SequenceFeature gene = feature(model, "chr1", 0);
		SequenceFeature mrna = feature(model, "chr1", 1);
		SequenceFeature cds = feature(model, "chr2", 0);
		assertEquals("My gene;1", gene.getAttribute("Name"));
		assertEquals(Arrays.asList("a", "b,c"), mrna.getAttribute("Dbxref"));
		// A numeric score comes back as the Double 2.5, and "." as no Score at all.
		assertEquals(2.5, mrna.getAttribute("Score"));
		assertEquals(null, gene.getAttribute("Score"));
		assertEquals("chr2", cds.getSequance());
		assertEquals("src", cds.getSource());
		assertEquals("CDS", cds.getType());
		assertEquals(10, cds.getStart());
		assertEquals(50, cds.getEnd());
		assertEquals("-", cds.getAttribute("Strand"));
		// Strand stays the string "-", while the phase column becomes an Integer.
		assertEquals(0, cds.getAttribute("Phase"));
		assertSame(gene, mrna.getParent());
		assertSame(mrna, cds.getParent());
		// The gene's children list holds only the mRNA; the CDS hangs under the mRNA, not the
		// gene.
		assertEquals(Arrays.asList(mrna), gene.getChilds());
	}

	@Test
	public void gtfIdsAreMappedOntoIdAndParent() throws Exception {
		// The "; " inside the quoted gene_name must not split the attribute list. The comment line
		// is skipped, and the final "" ends the file with a line break.
		String path = write("# comment",
				"chrX\tHAVANA\tgene\t11869\t14409\t.\t+\t.\tgene_id \"G1\"; gene_name \"DDX11L1; x\";",
				"chrX\tHAVANA\ttranscript\t11869\t14409\t.\t+\t.\tgene_id \"G1\"; transcript_id \"T1\";",
				"chrX\tHAVANA\texon\t12613\t12721\t.\t+\t.\tgene_id \"G1\"; transcript_id \"T1\"; exon_number 2;",
				"");
		GTFModel model = (GTFModel) new AnnotationGTFParser(null).read(path, new NullProgressMonitor());

		SequenceFeature gene = feature(model, "chrX", 0);
		SequenceFeature transcript = feature(model, "chrX", 1);
		SequenceFeature exon = feature(model, "chrX", 2);
		// GTF ids are copied onto the GFF3-style keys: each row's own id becomes ID and the id one
		// level up becomes Parent.
		assertEquals("G1", gene.getAttribute("ID"));
		assertEquals("DDX11L1; x", gene.getAttribute("gene_name"));
		assertEquals("T1", transcript.getAttribute("ID"));
		assertEquals("G1", transcript.getAttribute("Parent"));
		assertEquals("T1", exon.getAttribute("Parent"));
		// The unquoted exon_number 2 is kept as the string "2", not a number.
		assertEquals("2", exon.getAttribute("exon_number"));
		assertEquals(12613, exon.getStart());
		assertEquals(12721, exon.getEnd());
		assertSame(gene, transcript.getParent());
		assertSame(transcript, exon.getParent());
	}

	@Test
	public void augustusBareIdsBuildGeneTranscriptHierarchy() throws Exception {
		// AUGUSTUS gene and transcript rows carry a bare id in column 9 instead of key-value
		// pairs. The "#" comment lines around the prediction add no features.
		String path = write("# ----- prediction on sequence number 1 (length = 5000, name = seq1) -----",
				"# start gene g1",
				"seq1\tAUGUSTUS\tgene\t1001\t2000\t0.42\t-\t.\tg1",
				"seq1\tAUGUSTUS\ttranscript\t1001\t2000\t0.42\t-\t.\tg1.t1",
				"seq1\tAUGUSTUS\tCDS\t1001\t1500\t0.9\t-\t2\ttranscript_id \"g1.t1\"; gene_id \"g1\";",
				"# protein sequence = [MKV]",
				"# end gene g1");
		AugustusModel model = (AugustusModel) new AnnotationAugustusParser(null).read(path, new NullProgressMonitor());

		List<IAnnotatedFeature> features = model.getFeatureCollection("seq1");
		assertEquals(3, features.size());
		SequenceFeature gene = (SequenceFeature) features.get(0);
		SequenceFeature transcript = (SequenceFeature) features.get(1);
		SequenceFeature cds = (SequenceFeature) features.get(2);
		assertEquals("g1", gene.getAttribute("gene_id"));
		assertEquals("g1.t1", transcript.getAttribute("transcript_id"));
		assertEquals(1001, cds.getStart());
		assertEquals(1500, cds.getEnd());
		assertEquals(2, cds.getAttribute("Phase"));
		// The bare "g1" is also registered as the gene's ID, so it can be looked up by id.
		assertSame(model.getFeatureById("g1"), gene);
		assertSame(gene, transcript.getParent());
		assertSame(transcript, cds.getParent());
		assertEquals(Arrays.asList(transcript), gene.getChilds());
	}

	/**
	 * The monitor is cancelled before read starts, so the parser must stop with
	 * OperationCanceledException, not return a model.
	 */
	@Test(expected = OperationCanceledException.class)
	public void cancelledMonitorStopsTheRead() throws Exception {
		String path = write("chr1\tsrc\tgene\t1\t9\t.\t+\t.\tID=g");
		NullProgressMonitor monitor = new NullProgressMonitor();
		monitor.setCanceled(true);
		new AnnotationGFF3Parser(null).read(path, monitor);
	}

	/**
	 * Column 4 is "x", so the row cannot give a start and the read fails with IOException.
	 */
	@Test(expected = IOException.class)
	public void rowWithNonNumericStartIsRejected() throws Exception {
		new AnnotationGTFParser(null).read(write("chr1\tsrc\texon\tx\t9\t.\t+\t.\tgene_id \"g\";"),
				new NullProgressMonitor());
	}
}
