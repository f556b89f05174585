/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): the table of
 * nearest-neighbour parameters used for oligo melting temperatures (Primer3 PRIMER_TM_FORMULA).
 */
package org.primer3.oligotm;

public enum MeltingTemperatureMethod {
	/** Breslauer et al. 1986 (PRIMER_TM_FORMULA=0). */
	Breslauer_1986,
	/** SantaLucia 1998 unified parameters (PRIMER_TM_FORMULA=1, the default). */
	SantaLucia_1998
}
