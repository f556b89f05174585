/*
 * A JUnit 4 suite that runs the three listed test classes together.
 */
package com.calvetro.fileSequenceUtils;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)

@Suite.SuiteClasses({
	FastaFileSequenceReaderTest.class,
	SequenceUtilsTest.class,
	SequenceCodonReaderTest.class
})

public class AllTests {}
