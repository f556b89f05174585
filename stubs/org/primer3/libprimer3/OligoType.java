/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): the kind of an oligo
 * (Primer3 oligo_type).
 */
package org.primer3.libprimer3;

public enum OligoType {
	OT_LEFT, OT_RIGHT, OT_INTL
}
