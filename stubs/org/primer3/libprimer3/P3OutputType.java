/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): what a search returns
 * (Primer3 p3_output_type).
 */
package org.primer3.libprimer3;

public enum P3OutputType {
	primer_pairs, primer_list
}
