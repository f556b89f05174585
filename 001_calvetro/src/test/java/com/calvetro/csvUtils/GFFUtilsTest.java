/*
 * Checks GFFUtils turning GFF3 and GTF text into a header list and a row model. The helper writes
 * the text, builds the utility and parses it, and each test then reads getHeaders and getModel.
 * The headers are the eight fixed GFF columns followed by the attribute keys in the order they are
 * first met. Each row has one cell per header, with "" where a feature lacks a key.
 */
package com.calvetro.csvUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * GFF/GTF features become rows in header order, with one column per attribute key.
 */
public class GFFUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private GFFUtils parse(String name, String text) throws Exception {
		File file = folder.newFile(name);
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		// The factory's result is cast to GFFUtils so that getModel can be called on it.
		GFFUtils utils = (GFFUtils) GFFUtils.createNewUtils(file, false, true);
		utils.parse();
		return utils;
	}

	@Test
	public void gff3FeaturesAndAttributes() throws Exception {
		GFFUtils utils = parse("a.gff3", "##gff-version 3\n"
				+ "chr1\tsrc\tgene\t1\t90\t.\t+\t.\tID=g1;Name=alpha\n"
				+ "chr1\tsrc\tCDS\t10\t60\t0.5\t-\t0\tID=c1;Parent=g1\n"
				+ "###\n"
				+ "##FASTA\n>chr1\nACGT\tACGT\tA\tC\tG\tT\tA\tC\tG\n");
		Assert.assertEquals(Arrays.asList("SeqName", "Source", "Feature", "Start", "End", "Score", "Strand", "Phase", "ID", "Name", "Parent"),
				utils.getHeaders());

		// Trace: the keys are met as ID and Name in the gene line, then ID and Parent in the CDS
		// line, giving ID, Name, Parent. The gene has no Parent and the CDS has no Name, so those
		// two cells are empty.
		List<List<String>> model = utils.getModel(false, false);
		// the FASTA section after ##FASTA is not read as features
		Assert.assertEquals(2, model.size());
		Assert.assertEquals(Arrays.asList("chr1", "src", "gene", "1", "90", ".", "+", ".", "g1", "alpha", ""), model.get(0));
		Assert.assertEquals(Arrays.asList("chr1", "src", "CDS", "10", "60", "0.5", "-", "0", "c1", "", "g1"), model.get(1));
	}

	@Test
	public void gtfAttributes() throws Exception {
		GFFUtils utils = parse("a.gtf", "chr2\tsrc\texon\t5\t8\t.\t+\t.\tgene_id \"g=1\"; tag \"basic\"; tag \"CCDS\";\n"
				+ "chr2\tsrc\texon\t9\t12\t.\t+\t.\t.\n");
		// Indexes 8 and 9 are the first two attribute columns after the eight fixed ones.
		Assert.assertEquals(Arrays.asList("gene_id", "tag"), utils.getHeaders().subList(8, 10));
		List<List<String>> model = utils.getModel(false, false);
		// quotes removed, a repeated key joined with commas, "." means no attributes
		Assert.assertEquals(Arrays.asList("g=1", "basic,CCDS"), model.get(0).subList(8, 10));
		Assert.assertEquals(Arrays.asList("", ""), model.get(1).subList(8, 10));
	}

	@Test
	public void modelFlags() throws Exception {
		GFFUtils utils = parse("b.gff", "c\ts\tgene\t1\t2\t.\t+\t.\tID=a\nc\ts\tgene\t3\t4\t.\t+\t.\tID=b\n");
		// With both flags true, the expected model keeps a single row, the second feature's, led
		// by two "0" cells before its SeqName.
		List<List<String>> model = utils.getModel(true, true);
		Assert.assertEquals(1, model.size());
		Assert.assertEquals(Arrays.asList("0", "0", "c", "s", "gene", "3"), model.get(0).subList(0, 6));
	}
}
