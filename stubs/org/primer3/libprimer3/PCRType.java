/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): the PCR kind a settings
 * profile is meant for.
 */
package org.primer3.libprimer3;

public enum PCRType {
	NORMAL_PCR, Real_Time_PCR
}
