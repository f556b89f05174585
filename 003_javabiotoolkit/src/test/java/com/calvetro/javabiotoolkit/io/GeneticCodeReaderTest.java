/*
 * Checks that GeneticCodeReader parses the text produced by GeneticCode.toString() back into an
 * equal code, and that it rejects a malformed file. The round-trip test builds a changed copy of
 * the standard code, writes it to a temporary file and compares what the reader returns.
 */
package com.calvetro.javabiotoolkit.io;

import com.calvetro.javabiotoolkit.AminoAcid;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.exceptions.GeneticCodeIncorrectSyntaxException;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GeneticCodeReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void customCodeIsReadBackFromItsOwnText() throws Exception {
		// Vertebrate mitochondrial changes: TGA is W, ATA is M, AGA and AGG stop
		GeneticCode standard = GeneticCode.standardGeneticCode();
		GeneticCode custom = new GeneticCode();
		custom.setDescription("Vertebrate mitochondrial");
		// Each codon from the expansion of NNN gets the standard amino acid unless it is one of
		// the four overridden codons.
		for (com.calvetro.javabiotoolkit.BioSequence codon : new DNASequence("NNN").expandToUnambiguous()) {
			String c = codon.toString();
			AminoAcid aminoAcid = standard.translateCodon(codon);
			if (c.equals("TGA"))
				aminoAcid = AminoAcid.W;
			else if (c.equals("ATA"))
				aminoAcid = AminoAcid.M;
			else if (c.equals("AGA") || c.equals("AGG"))
				aminoAcid = AminoAcid.$;
			// The cast depends on the expansion yielding DNASequence instances at runtime.
			custom.addCodon((DNASequence) codon, aminoAcid);
			// Stop and start codons are registered apart from addCodon, so each must be added
			// explicitly for the text to carry them.
			if (aminoAcid == AminoAcid.$)
				custom.addStopCodon((DNASequence) codon);
			if (c.equals("ATG") || c.equals("ATA"))
				custom.addStartCodon((DNASequence) codon);
		}
		File file = folder.newFile("mito.trt");
		Files.write(file.toPath(), custom.toString().getBytes(Charset.defaultCharset()));

		GeneticCode read = new GeneticCodeReader(file).geneticCode();

		Assert.assertEquals(custom, read);
		Assert.assertEquals("Vertebrate mitochondrial", read.getDescription());
		Assert.assertEquals(AminoAcid.W, read.translateCodon(new DNASequence("TGA")));
		// TGA still translating as stop in the standard code shows that building the custom code
		// left it unchanged.
		Assert.assertEquals(AminoAcid.$, standard.translateCodon(new DNASequence("TGA")));
		Assert.assertEquals(AminoAcid.$, read.translateCodon(new DNASequence("AGG")));
		Assert.assertTrue(read.getStartCodons().contains(new DNASequence("ATA")));
		Assert.assertFalse(read.isStandard());
		// The standard table also survives the round trip and is still recognised as standard.
		Assert.assertTrue(new GeneticCodeReader(writeCode(standard)).geneticCode().isStandard());
	}

	private File writeCode(GeneticCode code) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), code.toString().getBytes(Charset.defaultCharset()));
		return file;
	}

	@Test(expected = GeneticCodeIncorrectSyntaxException.class)
	public void malformedCodonLineIsRejected() throws Exception {
		File file = folder.newFile("bad.trt");
		// The last line separates its fields with a space where the line before uses tabs.
		Files.write(file.toPath(), "My code\nATG\tM\tstart\nTAA stop\n".getBytes(Charset.defaultCharset()));
		// The constructor itself must throw, since geneticCode() is never called.
		new GeneticCodeReader(file);
	}
}
