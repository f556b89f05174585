package com.calvetro.dbeditor.jobs.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvetro.dbeditor.model.management.ManagementUtils;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Joining files into one output and copying folders, on files of a temporary folder.
 */
public class ManagementJobsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** An output left from before holds only the joined files afterwards. */
	@Test
	public void joinReplacesAnExistingOutput() throws Exception {
		File a = tmp.newFile("a.fa"), b = tmp.newFile("b.fa"), out = tmp.newFile("joined.fa");
		Files.writeString(a.toPath(), ">a\nAC\n");
		Files.writeString(b.toPath(), ">b\nGT\n");
		Files.writeString(out.toPath(), ">old\nTTTT\n");
		assertTrue(new JoinFilesJob("Join files", new File[] { a, b }, out.getPath(), false)
				.run(new NullProgressMonitor()).isOK());
		assertEquals(">a\nAC\n>b\nGT\n", Files.readString(out.toPath()));
	}

	/** A folder copied where a folder of its name already stands gets a new name, not a merge. */
	@Test
	public void copyDirectoryBesideAFolderOfTheSameName() throws Exception {
		File data = tmp.newFolder("data"), target = tmp.newFolder("target");
		Files.writeString(new File(data, "a.fa").toPath(), ">new\nAC\n");
		Files.writeString(new File(tmp.newFolder("target", "data"), "a.fa").toPath(), ">old\nGT\n");
		ManagementUtils.copyDirectory(data, target);
		assertEquals(">old\nGT\n", Files.readString(new File(target, "data/a.fa").toPath()));
		assertEquals(">new\nAC\n", Files.readString(new File(target, "data_1/a.fa").toPath()));
	}
}
