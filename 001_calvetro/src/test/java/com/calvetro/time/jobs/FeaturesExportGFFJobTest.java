/*
 * Runs a singleplex search with probes on a seeded 900-base template and walks the result tree
 * from BasicSearchTreeNode to products and then their primers. It turns each node into an
 * annotation, putting every product before its own primers. The annotations are written by
 * FeaturesExportGFFJob to a temporary file, and each tab-separated line is parsed and its
 * coordinates and oligo text are checked against the template.
 */
package com.calvetro.time.jobs;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.primers.IInputSequenceSource;
import com.calvetro.primers.InputSeqArgs;
import com.calvetro.primers.SingleplexPrimerSearch;
import com.calvetro.primers.view.IPrimerTreeViewerNode;
import com.calvetro.primers.view.treenodes.BasicSearchTreeNode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Assert;
import org.junit.Test;
import org.primer3.libprimer3.P3GlobalSettings;

/**
 * Exports a singleplex search with probes to GFF the way the primers view does (each PCR product
 * followed by its primers) and reads the primers back from the template at the written places.
 */
public class FeaturesExportGFFJobTest {

	static String reverseComplement(String s) {
		StringBuilder b = new StringBuilder();
		for (int i = s.length() - 1; i >= 0; i--)
			b.append("TGCA".charAt("ACGT".indexOf(s.charAt(i))));
		return b.toString();
	}

	@Test
	public void primersLieInTemplateAtGFFPlaces() throws Exception {
		// Seed 21 keeps the template, and so the line count, the same on every run.
		Random random = new Random(21);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 900; i++)
			b.append("ACGT".charAt(random.nextInt(4)));
		String seq = b.toString();
		P3GlobalSettings pa = P3GlobalSettings.p3_create_global_settings();
		pa.setPickInternalOligo(true);
		InputSeqArgs args = new InputSeqArgs();
		args.setSequanceName("seq1");
		args.setInputSource(new IInputSequenceSource() {
			public String getSequence() { return seq; }
			public String getSequenceName() { return "seq1"; }
			public String getSourceName() { return "test"; }
		});
		args.setGlobalSettings(pa);
		args.validate();
		SingleplexPrimerSearch search = new SingleplexPrimerSearch(args);
		search.getPrimers(new NullProgressMonitor());

		List<Annotation> annotations = new ArrayList<Annotation>();
		for (IPrimerTreeViewerNode product : new BasicSearchTreeNode(search).getChildrens()) {
			annotations.add(product.toAnnotation());
			for (IPrimerTreeViewerNode primer : product.getChildrens())
				annotations.add(primer.toAnnotation());
		}
		File gff = File.createTempFile("primers", ".gff");
		gff.deleteOnExit();
		try {
			new FeaturesExportGFFJob(null, annotations, gff.getPath()).run(new NullProgressMonitor());
		} catch (NullPointerException noEditor) {
			// the job reports the count in a dialog of the editor, which this test has not
		}

		List<String> lines = Files.readAllLines(gff.toPath());
		// Five pairs give five products, and each one writes four lines: the product, its left
		// primer, its right primer and its probe.
		Assert.assertEquals(4 * 5, lines.size());
		// This captures the oligo bases given in parentheses in the attributes column.
		Pattern oligo = Pattern.compile("\\(([ACGT]+)\\)");
		for (String line : lines) {
			String[] f = line.split("\t");
			// GFF column 3 is start and column 4 is end, both 1-based and inclusive; column 2 is
			// the type, 6 is the strand and 8 is the attributes.
			int start = Integer.parseInt(f[3]), end = Integer.parseInt(f[4]);
			Assert.assertTrue(line, 1 <= start && start <= end && end <= seq.length());
			if (f[2].equals("PCR_product")) {
				Assert.assertTrue(line, end - start + 1 >= pa.getProductMinSize() && end - start + 1 <= pa.getProductMaxSize());
				continue;
			}
			Matcher m = oligo.matcher(f[8]);
			Assert.assertTrue(line, m.find());
			// This converts 1-based inclusive coordinates to a 0-based half-open range, so 10..29
			// becomes substring(9, 29), which is 20 bases.
			String placed = seq.substring(start - 1, end);
			Assert.assertEquals(line, f[2].equals("reverse_primer") ? "-" : "+", f[6]);
			// On the minus strand the written bases must equal the reverse complement of the
			// placed template.
			Assert.assertEquals(line, m.group(1), f[6].equals("-") ? reverseComplement(placed) : placed);
		}
	}
}
