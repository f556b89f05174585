/*
 * Holds and reports the primer searches registered with a provider.
 */
package com.calvetro.primers;

public interface IPrimersProvider {
    boolean hasPrimersSet();
    void addPrimerSearch(BasicPrimerFinder primerSearch);
    BasicPrimerFinder[] getPrimerSearch();
}
