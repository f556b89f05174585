/*
 * Stand-in for the Primer3 Java port (org.primer3, not served by any registry): a search over several target
 * sequences whose primer pairs have to work together in one tube.
 */
package org.primer3.multisearch;

public interface IP3MultiSearch {
}
