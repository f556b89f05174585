/*
 * Supplies one named DNA sequence together with the name of its source.
 */
package com.calvetro.primers;

public interface IInputSequenceSource {
    String getSequence();
    String getSequenceName();
    String getSourceName();
}
