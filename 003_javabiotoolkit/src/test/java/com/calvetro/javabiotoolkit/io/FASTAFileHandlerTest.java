/*
 * Tests for FASTAFileHandler: the record type it infers for a whole file, and write, which
 * rewrites the file from parallel lists of headers, in-memory sequences and original records, in
 * the order given. A null sequence means that record's residues are copied from disk unchanged.
 * Files are written as UTF-8 into a temporary folder, and the handler reads them with the platform
 * charset, which is harmless here because the contents are plain ASCII.
 */
package com.calvetro.javabiotoolkit.io;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FASTAFileHandlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File fasta(String name, String content) throws IOException {
		// TemporaryFolder.newFile fails if the name already exists, so each call in a test needs
		// its own name.
		File file = folder.newFile(name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	private static FASTAFileHandler handler(File file) throws IOException {
		return FASTAFileHandler.createFastaFileHandler(file, Charset.defaultCharset(), new NullProgressMonitor());
	}

	@Test
	public void recordTypeOfTheFile() throws Exception {
		// Both records hold only A, C, G, T and N.
		Assert.assertEquals(FASTAFileHandler.FastaRecordType.DNA, handler(fasta("d.fa", ">a\nACGT\n>b\nNNAC\n")).getRecordType());
		// A record without T or U fits RNA as well
		Assert.assertEquals(FASTAFileHandler.FastaRecordType.RNA, handler(fasta("r.fa", ">a\nACGA\n>b\nAUGC\n")).getRecordType());
		// MKLVEQ holds letters that no nucleotide type accepts, which makes the whole file protein
		// even though the first record is plain DNA.
		Assert.assertEquals(FASTAFileHandler.FastaRecordType.PROTEIN, handler(fasta("p.fa", ">a\nACGT\n>b\nMKLVEQ\n")).getRecordType());
		// Digits fit no residue alphabet, and an empty file has nothing to classify; both are
		// expected to give Unknown.
		Assert.assertEquals(FASTAFileHandler.FastaRecordType.Unknown, handler(fasta("u.fa", ">a\nAC12\n")).getRecordType());
		Assert.assertEquals(FASTAFileHandler.FastaRecordType.Unknown, handler(fasta("e.fa", "")).getRecordType());
	}

	@Test
	public void writeWorksOnRecordsWrappedDifferently() throws Exception {
		// a is wrapped at 3 and b is one longer line: the file has no wrap of its own
		File file = fasta("m.fa", ">a\nACG\nTAC\nG\n>b\nACGTACGT\n");
		FASTAFileHandler handler = handler(file);
		// Index 1 is record b, the second in the file.
		DNASequence b = handler.getDnaSequence(1);
		b.add(0, new DNASequence("TT"));
		// The three lists line up by position: b is written from memory, and a, with a null
		// sequence, is copied from its original record.
		handler.write(Arrays.asList("b", "a"), Arrays.asList((BioSequence) b, (BioSequence) null),
				Arrays.asList(handler.getFastaRecords().get(1), handler.getFastaRecords().get(0)), new NullProgressMonitor());
		// b now has ten residues on a single line, while a keeps its original lines of three.
		Assert.assertEquals(">b\nTTACGTACGT\n>a\nACG\nTAC\nG\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void writeCopiesRecordsNotInMemory() throws Exception {
		// The last line of b has no final separator.
		File file = fasta("w.fa", ">a\nACG\nTA\n>b\nGGG\nG");
		FASTAFileHandler handler = handler(file);
		// The renamed b keeps its residues from disk under the new header, and the new record has
		// no original record to copy from.
		handler.write(Arrays.asList("b renamed", "a", "new"),
				Arrays.asList((BioSequence) null, (BioSequence) null, new DNASequence("CCCCCCC")),
				Arrays.asList(handler.getFastaRecords().get(1), handler.getFastaRecords().get(0), null), new NullProgressMonitor());
		// The missing separator after b's last G is expected to be added, and the seven Cs are
		// expected in lines of three, like the other records.
		Assert.assertEquals(">b renamed\nGGG\nG\n>a\nACG\nTA\n>new\nCCC\nCCC\nC\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// After writing, the handler is expected to be indexed again, so the third record is the
		// new one.
		Assert.assertEquals("new", handler.getFastaRecords().get(2).getSequenceName());
	}
}
