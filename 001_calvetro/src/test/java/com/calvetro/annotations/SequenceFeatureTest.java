/*
 * Checks how a SequenceFeature becomes an editor annotation and how shiftLocation moves its
 * coordinates after bases are typed. The helper builds a CDS on chr1 from a 1-based location. Each
 * test then either converts it with IAnnotatedFeature.toAnnotation or shifts it in place and reads
 * back its start and end.
 */
package com.calvetro.annotations;

import static org.junit.Assert.assertEquals;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.primers.Feature;

import org.biojava.nbio.genome.parsers.gff.Location;
import org.junit.Test;

/**
 * View in editor, Mask and Adjust hand the editor the feature as an Annotation; edits shift the
 * feature's coordinates.
 */
public class SequenceFeatureTest {

	/**
	 * Sets the strand twice: once in the Location and once as the "Strand" attribute string, so
	 * the feature carries it in both forms.
	 */
	static SequenceFeature feature(int start, int end, char strand) {
		SequenceFeature f = new SequenceFeature("CDS");
		f.setSequence("chr1");
		f.setLocation(Location.fromBio(start, end, strand));
		f.setAttribute("Strand", String.valueOf(strand));
		return f;
	}

	@Test
	public void theEditorGetsAZeroBasedStartAndTheStrand() {
		// The 1-based range 21..51 comes back as start 20 and end 51. Only the start drops by one,
		// and '-' becomes complement true.
		Feature a = (Feature) IAnnotatedFeature.toAnnotation(feature(21, 51, '-'));
		assertEquals(20, a.getStart());
		assertEquals(51, a.getEnd());
		assertEquals(true, a.getComplement());
		assertEquals(false, ((Feature) IAnnotatedFeature.toAnnotation(feature(21, 51, '+'))).getComplement());
	}

	@Test
	public void insertionsAfterTheFeatureLeaveIt() {
		SequenceFeature f = feature(20, 30, '+');
		// An insertion at 40 lies past the end at 30, so nothing moves. The one at 5 lies before
		// the start, so both ends move by 5: 20 becomes 25 and 30 becomes 35.
		f.shiftLocation(40, 5);
		assertEquals(20, f.getStart());
		assertEquals(30, f.getEnd());
		f.shiftLocation(5, 5);
		assertEquals(25, f.getStart());
		assertEquals(35, f.getEnd());
	}

	@Test
	public void anInsertionRightAfterTheLastBaseLeavesTheFeature() {
		SequenceFeature f = feature(20, 30, '+');
		// Position 31 is one past the last base, so it counts as after the feature.
		f.shiftLocation(31, 5); // five bases typed after base 30
		assertEquals(20, f.getStart());
		assertEquals(30, f.getEnd());
	}
}
