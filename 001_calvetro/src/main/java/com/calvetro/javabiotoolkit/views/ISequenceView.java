/*
 * Declares two integer queries a view answers: symbols per delimited block, and symbols per line.
 */
package com.calvetro.javabiotoolkit.views;

public interface ISequenceView
{
    public int getBlockSize();
    public int getLineSymbolCount();
}
