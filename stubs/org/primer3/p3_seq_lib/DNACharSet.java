/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): the DNA alphabet, IUPAC
 * ambiguity codes included, used when reading library sequences with BioJava.
 */
package org.primer3.p3_seq_lib;

import org.biojava.nbio.core.sequence.compound.AmbiguityDNACompoundSet;

public class DNACharSet extends AmbiguityDNACompoundSet {
}
