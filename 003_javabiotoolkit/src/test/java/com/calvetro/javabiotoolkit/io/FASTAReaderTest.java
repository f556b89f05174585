/*
 * Tests for FASTAReader. They check how it indexes records by byte offsets and residue counts
 * across LF and CRLF separators, empty records and a last line without a separator, and that
 * sequences are read back in order. Further tests cover natural sort, the need to parse before
 * asking for records, rejection of an invalid residue, and headers left on disk. The file is also
 * classified as DNA, RNA or protein. Each test writes one UTF-8 file and either parses it or
 * expects a failure.
 */
package com.calvetro.javabiotoolkit.io;

import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FASTAReaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File fasta(String content) throws IOException {
		// The fixed name means each test may create this file only once.
		File file = folder.newFile("test.fasta");
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	@Test
	public void indexesRecordsAndReadsThemBack() throws Exception {
		// seq1 spans two LF lines, seq2 has an empty residue line, and seq3 uses CRLF with its
		// last line unterminated.
		File file = fasta(">seq1 first one\nACGTA\nCG\n>seq2\n\n>seq3 third\r\nGGGG\r\nTT");
		FASTAReader reader = new FASTAReader(file);
		reader.parse();
		List<FASTAFileRecord> records = reader.getFastaRecords();

		Assert.assertEquals(3, records.size());
		// The description is the header without its leading '>'.
		Assert.assertEquals("seq1 first one", records.get(0).getDescriptionSB().toString());
		Assert.assertEquals("seq3 third", records.get(2).getDescriptionSB().toString());
		// The part after the first word of the header is expected here, so "seq3 third" gives
		// "third".
		Assert.assertEquals("third", FASTAFileRecord.getSeqDescFromDesc(records.get(2).getDescriptionSB().toString()));
		// Lengths count residues only: 5 + 2 = 7 for seq1 and 4 + 2 = 6 for seq3, whose CR bytes
		// are not counted.
		Assert.assertEquals(7, records.get(0).length());
		Assert.assertEquals(0, records.get(1).length());
		Assert.assertEquals(6, records.get(2).length());

		// The offsets cover the whole sequence block, separators included
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		// For seq1 the block is "ACGTA\nCG\n", 5 + 1 + 2 + 1 = 9 bytes.
		byte[] block = new byte[(int) records.get(0).sequenceBytes()];
		raf.seek(records.get(0).sequenceOffset());
		raf.readFully(block);
		raf.close();
		Assert.assertEquals("ACGTA\nCG\n", new String(block, StandardCharsets.UTF_8));
		// A record's text joins its residues without the separators.
		Assert.assertEquals("GGGGTT", records.get(2).toString());

		// Sequences come back in file order, each with its full description, and null follows the
		// last one.
		DNASequence first = reader.nextDnaSequence(false);
		Assert.assertEquals("seq1 first one", first.getDescription());
		Assert.assertEquals("ACGTACG", first.toString());
		Assert.assertEquals(0, reader.nextDnaSequence(false).getLength());
		Assert.assertEquals("GGGGTT", reader.nextDnaSequence(false).toString());
		// null is expected once all three records have been read.
		Assert.assertNull(reader.nextDnaSequence(false));
	}

	@Test
	public void naturalSortOrdersNumbersByValue() throws Exception {
		FASTAReader reader = new FASTAReader(fasta(">seq10\nA\n>seq2\nC\n>seq1\nG\n"));
		// The sort method is set before parse; seq1, seq2, seq10 is expected, whereas comparing
		// char by char would put seq10 before seq2.
		reader.setSortMethod(2);
		reader.parse();
		Assert.assertEquals("seq1", reader.getFastaRecords().get(0).getSequenceName());
		Assert.assertEquals("seq2", reader.getFastaRecords().get(1).getSequenceName());
		Assert.assertEquals("seq10", reader.getFastaRecords().get(2).getSequenceName());
		// Sequences are read in the sorted order
		Assert.assertEquals("G", reader.nextDnaSequence(false).toString());
	}

	@Test(expected = FastaReaderNotParsedException.class)
	public void recordsNeedAParse() throws Exception {
		// Asking for records before any parse is expected to throw.
		new FASTAReader(fasta(">a\nACGT\n")).getFastaRecords();
	}

	@Test(expected = InvalidSequenceCharacterException.class)
	public void invalidResidueIsReported() throws Exception {
		// The digit in the second residue line is expected to raise the exception, whether while
		// parsing or while reading.
		FASTAReader reader = new FASTAReader(fasta(">a\nACGT\nAC1T\n"));
		reader.parse();
		reader.nextDnaSequence(false);
	}

	@Test
	public void headersLeftOnDiskAreStillFound() throws Exception {
		FASTAReader reader = new FASTAReader(fasta(">a one\nACGT\n>b two\nAAAA\n"));
		// With false, getDescriptionSB is expected to hold only the first word of the header; the
		// full header is still available from disk through loadDescription, findRecords and the
		// sequence that is read.
		reader.parse(false);
		Assert.assertEquals("b", reader.getFastaRecords().get(1).getDescriptionSB().toString());
		Assert.assertEquals("b two", reader.getFastaRecords().get(1).loadDescription());
		Assert.assertEquals(1, reader.findRecords("b two").size());
		Assert.assertEquals("a one", reader.nextDnaSequence(false).getDescription());
	}

	@Test
	public void fileTypeFollowsTheResidues() throws Exception {
		// Four of the seven residues, ACGT, are plain bases and the other three are ambiguity
		// codes.
		FASTAReader dna = new FASTAReader(fasta(">a\nACGTNRY\n"));
		dna.parse();
		Assert.assertTrue(dna.isDnaFile());
		// Too few plain bases for the tolerant check
		Assert.assertFalse(dna.isDnaFile(0.15, 0.85));

		File rnaFile = folder.newFile("rna.fasta");
		// The U residues are expected to rule out DNA and make the file RNA.
		Files.write(rnaFile.toPath(), ">r\nACGUUAGC\n".getBytes(StandardCharsets.UTF_8));
		FASTAReader rna = new FASTAReader(rnaFile);
		rna.parse();
		Assert.assertFalse(rna.isDnaFile());
		Assert.assertTrue(rna.isRnaFile());

		File proteinFile = folder.newFile("protein.fasta");
		// Letters such as M, K, L, E, F, P and Q, and the stop '*', are expected to make the file
		// protein and neither nucleotide type.
		Files.write(proteinFile.toPath(), ">p\nMKLVEFPQ*\n".getBytes(StandardCharsets.UTF_8));
		FASTAReader protein = new FASTAReader(proteinFile);
		protein.parse();
		Assert.assertFalse(protein.isDnaFile());
		Assert.assertFalse(protein.isRnaFile());
		Assert.assertTrue(protein.isProteinFile());
	}
}
