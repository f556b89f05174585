/*
 * Tests FastaFileSequenceReader by counting the records in a sample file and by checking how a
 * header with no sequence lines is returned.
 */
package com.calvetro.fileSequenceUtils;

import java.io.File;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

public class FastaFileSequenceReaderTest {

	@Test
	public void countSequences() {

		FastaFileSequenceReader reader = null;

		try {
			reader = new FastaFileSequenceReader(new File("res/test_sequences.fa"));

			int sequenceCount = 0;
			while(reader.readSequence() != null) {
				sequenceCount++;
			}

			// The expected count depends on the contents of res/test_sequences.fa, which is found
			// relative to the working directory.
			Assert.assertEquals(90276, sequenceCount);
		} catch (IOException e) {
			Assert.fail("Failed reading file: " + e.getMessage());
		} finally {
			try {
				if(reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				Assert.fail("Failed closing file: " + e.getMessage());
			}
		}
	}

	@Test
	public void firstRecordWithoutSequenceLines() throws IOException {
		File f = File.createTempFile("empty_first", ".fa");
		f.deleteOnExit();
		// Two headers in a row: the first record comes back with an empty sequence, the second
		// joins "AC" and "GT" into "ACGT", and a third read returns null.
		java.nio.file.Files.write(f.toPath(), ">s0\n>s1\nAC\nGT\n".getBytes("UTF-8"));
		FastaFileSequenceReader reader = new FastaFileSequenceReader(f);
		Assert.assertEquals("", reader.readSequence().getSequence());
		FastaSequence second = reader.readSequence();
		Assert.assertEquals(">s1", second.getName());
		Assert.assertEquals("ACGT", second.getSequence());
		Assert.assertNull(reader.readSequence());
		reader.close();
	}
}
