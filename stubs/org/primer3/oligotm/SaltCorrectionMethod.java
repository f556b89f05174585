/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): the salt correction
 * applied to oligo melting temperatures (Primer3 PRIMER_SALT_CORRECTIONS).
 */
package org.primer3.oligotm;

public enum SaltCorrectionMethod {
	/** Schildkraut and Lifson 1965: Tm + 16.6 log10[Na+] (PRIMER_SALT_CORRECTIONS=0). */
	Schildkraut_Lifson_1965,
	/** SantaLucia 1998: entropy + 0.368 (N-1) ln[Na+] (PRIMER_SALT_CORRECTIONS=1, the default). */
	SantaLucia_1998,
	/** Owczarzy et al. 2004: GC-dependent correction of 1/Tm (PRIMER_SALT_CORRECTIONS=2). */
	Owczarzy_2004
}
