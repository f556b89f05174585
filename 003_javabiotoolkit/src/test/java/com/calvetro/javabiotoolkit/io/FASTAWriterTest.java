/*
 * Tests for FASTAWriter on small UTF-8 files, comparing the whole file text after each write. They
 * cover appending to an empty file with a given wrap, appending with the wrap measured from the
 * file, and replacing the record whose header matches. Two more cases check that an ambiguous
 * header is refused and that the default wrap is used when the records disagree.
 */
package com.calvetro.javabiotoolkit.io;

import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.exceptions.FastaWriterMultipleSequenceException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FASTAWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File fasta(String content) throws IOException {
		File file = folder.newFile("test.fasta");
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	private static DNASequence dna(String description, String residues) {
		// Builds a 5'→3' DNA sequence whose description becomes the written header.
		return new DNASequence(description, NucleotideSequenceDirectionality.C5_C3, residues);
	}

	@Test
	public void appendsToANewFileWithTheGivenWrap() throws Exception {
		File file = folder.newFile("new.fasta");
		FASTAReader reader = new FASTAReader(file);
		// ACGTACGTAC at wrap 4 gives ACGT, ACGT, AC; append parses the reader again, so
		// getFastaRecords works although the test never calls parse.
		new FASTAWriter(reader).append(dna("s1 new", "ACGTACGTAC"), 4, true, new NullProgressMonitor());
		Assert.assertEquals(">s1 new\nACGT\nACGT\nAC\n", read(file));
		Assert.assertEquals(1, reader.getFastaRecords().size());
	}

	@Test
	public void appendTakesTheWrapOfTheFile() throws Exception {
		// The last record lacks its final separator
		File file = fasta(">a\nACG\nTAC\nG\n>b\nTTT\nT");
		FASTAWriter writer = new FASTAWriter(new FASTAReader(file));
		// Both records break after 3 residues, so the wrap is 3 and GGGGGGG becomes GGG, GGG, G;
		// append first adds the separator missing after b's last T.
		writer.append(dna("c", "GGGGGGG"), true, new NullProgressMonitor());
		Assert.assertEquals(">a\nACG\nTAC\nG\n>b\nTTT\nT\n>c\nGGG\nGGG\nG\n", read(file));
	}

	@Test
	public void replacesTheRecordWithTheSameHeader() throws Exception {
		File file = fasta(">a x\nAC\nGT\n>b y\nTT\nTT\nT\n>c\nGG\n");
		FASTAReader reader = new FASTAReader(file);
		// Parsing with false keeps short headers, yet replace still finds "b y"; a and b break at
		// 2 and c is a one-line record of 2, so the wrap is 2 and CCCCC becomes CC, CC, C.
		reader.parse(false, new NullProgressMonitor());
		new FASTAWriter(reader).replace(dna("b y", "CCCCC"), new NullProgressMonitor());
		Assert.assertEquals(">a x\nAC\nGT\n>b y\nCC\nCC\nC\n>c\nGG\n", read(file));
		// The reader is indexed again
		Assert.assertEquals("CCCCC", reader.getFastaRecords().get(1).toString());
		Assert.assertEquals("GG", reader.getFastaRecords().get(2).toString());
	}

	@Test(expected = FastaWriterMultipleSequenceException.class)
	public void replaceRefusesAnAmbiguousHeader() throws Exception {
		FASTAReader reader = new FASTAReader(fasta(">a\nAC\n>a\nGT\n"));
		reader.parse();
		// Both records have the header "a", so replace cannot choose one.
		new FASTAWriter(reader).replace(dna("a", "CCCCC"), new NullProgressMonitor());
	}

	@Test
	public void appendWrapsAtTheDefaultWhenTheRecordsHaveNoSingleWrap() throws Exception {
		// a breaks at 3 but the one-line b has 9 residues, so fileWrap fails and wrap() falls back
		// to 72, which leaves GGGGGGG on one line.
		File file = fasta(">a\nACG\nTAC\n>b\nACGTACGTA\n");
		new FASTAWriter(new FASTAReader(file)).append(dna("c", "GGGGGGG"), true, new NullProgressMonitor());
		Assert.assertEquals(">a\nACG\nTAC\n>b\nACGTACGTA\n>c\nGGGGGGG\n", read(file));
	}
}
