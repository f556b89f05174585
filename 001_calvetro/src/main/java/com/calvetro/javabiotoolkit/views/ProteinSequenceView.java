package com.calvetro.javabiotoolkit.views;

import com.calvetro.javabiotoolkit.ProteinSequence;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;

/**
 * A representation of a protein sequence that is formatted for text editor display
 */
public class ProteinSequenceView implements ISequenceView, StyledTextContent
{
    private int sequenceLength;

    /**
     * Holds the raw residue letters, while viewSB holds the formatted display text built from
     * them.
     */
    private StringBuilder proteinSB;

    /**
     * Each protein line is followed by this text, which leaves two empty lines between protein
     * lines; lineSkip must equal its length for the block arithmetic to hold.
     */
    private String skip = "\n\n\n";

    private int lineSkip = 3;

    private int symbolsPerLine;

    private int charsPerLine;

    private int lastLineSymbolsPerLine;

    private int lastLineCharsPerLine;

    private int nBlocks;

    private String delimiterString = "|";

    /**
     * Regex of N dots, so its length is the number of residues between "|" delimiters; with ten
     * dots, "ABCDEFGHIJKL" becomes "|ABCDEFGHIJKL" after replaceAll only for the first full ten.
     */
    private String delimitedBlockRegex = "..........";

    /**
     * Prefixes each matched block with "|", so every full block of ten residues takes eleven
     * characters.
     */
    private String delimiterReplaceRegex = "|$0";

    private String topPad = "\n";

    public StringBuilder viewSB;

    private List<TextChangeListener> listeners;

    public ProteinSequenceView(final ProteinSequence ps, final int symbolsPerLine)
    {
        this.sequenceLength = ps.getLength();
        this.viewSB = new StringBuilder(0);

        this.listeners = new ArrayList<TextChangeListener>();
        // Must run before proteinSB is set, and sequenceLength must already be assigned because
        // the line layout depends on it.
        this.setSymbolsPerLine(symbolsPerLine);
        this.proteinSB = new StringBuilder(ps.toString());
    }

    public ProteinSequenceView(final ProteinSequence ps)
    {
        this(ps, 40);
    }

    public ProteinSequenceView(final ProteinSequence ps, final ProteinSequenceView psv)
    {
        // Copies only the line width and line skip; block length and listeners start fresh.
        this(ps, psv.symbolsPerLine);
        this.lineSkip = psv.lineSkip;
    }

    public void setSequence(final ProteinSequence ps)
    {
        this.sequenceLength = ps.getLength();
        // Recomputes the layout for the new length, but viewSB keeps the old text until
        // updateAndTextSet is called.
        this.setSymbolsPerLine(symbolsPerLine);
        this.proteinSB = new StringBuilder(ps.toString());
    }

    /**
     * Rebuilds viewSB from proteinSB and fires textSet, so listeners must re-read the whole
     * content afterwards.
     */
    public void updateAndTextSet()
    {
        this.viewSB.delete(0, this.viewSB.length());

        if (this.sequenceLength != 0)
        {
            int i;
            // Emits only the full lines; with length 95 and 40 per line this covers residues 0 to
            // 79.
            for (i = 0; i < this.sequenceLength - (this.sequenceLength%this.symbolsPerLine); i = i + this.symbolsPerLine)
            {
                this.viewSB.append(this.proteinSB.substring(i, i+this.symbolsPerLine).replaceAll(this.delimitedBlockRegex,
                                                                                     this.delimiterReplaceRegex));
                this.viewSB.append(this.delimiterString); this.viewSB.append(this.skip);
            }

            // Handles the partial last line: full blocks get delimiters and any leftover residues
            // are appended after the closing "|" without one.
            if (this.sequenceLength - i > 0)
            {
                // For 95 residues and blocks of ten this is 5, so lastSeparator is 90.
                final int trailingBlock = this.sequenceLength%this.delimitedBlockRegex.length();
                final int lastSeparator = this.sequenceLength - trailingBlock;
                this.viewSB.append(this.proteinSB.substring(i, lastSeparator).replaceAll(this.delimitedBlockRegex,
                                                                                this.delimiterReplaceRegex));
                this.viewSB.append(this.delimiterString);
                if (trailingBlock > 0) this.viewSB.append(this.proteinSB.substring(lastSeparator, this.proteinSB.length()));
                this.viewSB.append(this.skip);
            }

            // Drops the trailing skip so the text ends on the last protein line.
            if ((this.viewSB.length() - 3) >= 0) this.viewSB.delete(this.viewSB.length() - 3, this.viewSB.length());

            this.viewSB.insert(0, this.topPad);
            this.viewSB.trimToSize();
        }
        else
        {
            // An empty sequence still yields two newlines, matching getLineCount's 2 * topPad
            // lines.
            this.viewSB.append(this.topPad + this.topPad); this.viewSB.trimToSize();
        }

        // Notify listeners that the text was set
        TextChangedEvent event = new TextChangedEvent(this);
        for (final TextChangeListener l : listeners) l.textSet(event);
    }

    /**
     * Maps a residue index to its char offset; each line spans charsPerLine+1 plus two skip
     * newlines, and the +1 in the column skips the leading "|".
     */
    private int offsetAtAminoAcidColumn(final int position) throws IndexOutOfBoundsException
    {
        if (position < 0 || position > this.sequenceLength) throw new IndexOutOfBoundsException();

        int blockCharLength = 0;
        int blockIndex = 0;
        int blockCharOffset = 0;
        int inLineCharOffset = 0;

        // Add one because each set of delimiters takes up a character
        blockCharLength = this.charsPerLine + 1;
        // Add line skip to detect skip lines
        blockCharLength = blockCharLength + (this.lineSkip - 1);

        // Calculate the block index and new length
        blockIndex = position/this.symbolsPerLine;
        if (position > 0 && position == this.sequenceLength && position%this.symbolsPerLine == 0) blockIndex--;
        blockCharOffset = blockIndex*blockCharLength;

        // Get the offset to add from the beginning of a specific line
        inLineCharOffset = position - blockIndex*this.symbolsPerLine;
        // Adds one char per delimiter already passed; column 15 with blocks of ten gives 15+1+1 =
        // 17.
        inLineCharOffset = inLineCharOffset + inLineCharOffset/this.delimitedBlockRegex.length()+1;

        return blockCharOffset + inLineCharOffset + this.topPad.length();
    }

    public int offsetInProteinAtPosition(int position) throws IndexOutOfBoundsException,
                                                                   IllegalArgumentException
    {
        if (position < 0 || position > this.sequenceLength)
            throw new IndexOutOfBoundsException(position + "is not a valid position");
        // With an empty sequence the cursor goes to offset 1, inside the two-newline text.
        if (this.sequenceLength > 0) return offsetAtAminoAcidColumn(position);
        else return 1;
    }


    /**
     * Inverse of offsetAtAminoAcidColumn; offsets in the top pad map to position 0.
     */
    public int positionInProteinAtOffset(final int offset) throws IndexOutOfBoundsException
    {
        if (offset < 0 || offset > this.viewSB.length())
            throw new IndexOutOfBoundsException("Offset " + offset + " is not valid");

        int inBlockOffset = 0;
        int inLineOffset = 0;
        int blockIndex = 0;
        int blockCharLength = 0;
        int fullBlockCharLength = 0;

        int nOffset = offset;
        // Is the offset above the protein sequence lines?
        if (nOffset <= this.topPad.length()) return 0;

        else
        {
            nOffset = nOffset - this.topPad.length();

            // Length of n line blocks
            blockCharLength = (this.lineSkip - (this.skip.length()-1))*(this.charsPerLine+1);
            // Character-wise length of an "entire" n-lined object
            fullBlockCharLength = blockCharLength + (this.skip.length() - 1);

            blockIndex = nOffset/fullBlockCharLength;
            if (blockIndex < this.nBlocks - 1)
            {
                // Are we falling in a skip line?
                inBlockOffset = nOffset%fullBlockCharLength;
                // If so return the first position of the next block
                if (inBlockOffset > blockCharLength)
                {
                    // An offset inside the blank lines snaps to the first residue of the next
                    // line; inLineOffset is still 0 here.
                    blockIndex++; return (blockIndex*this.symbolsPerLine) + inLineOffset;
                }
                // If we're not falling in a skip line then find the inline offset and
                // remove the delimiter characters before it
                else
                {
                    inLineOffset = inBlockOffset%(this.charsPerLine+1);
                    // Removes the delimiters before the column; an offset that lands on a "|"
                    // counts one fewer.
                    if ((inLineOffset%(this.delimitedBlockRegex.length()+1)) == 0)
                    {
                        inLineOffset = inLineOffset - (inLineOffset/(this.delimitedBlockRegex.length()+1));
                    }
                    else
                        inLineOffset = inLineOffset - ((inLineOffset/(this.delimitedBlockRegex.length()+1))+1);

                    return (blockIndex*this.symbolsPerLine) + inLineOffset;
                }
            }
            else // Offsetting in last line
            {
                // The last line uses lastLineCharsPerLine, since it may be shorter than the
                // others.
                inBlockOffset = nOffset - ((this.nBlocks-1)*fullBlockCharLength);
                inLineOffset = inBlockOffset%(this.lastLineCharsPerLine+1);

                if ((inLineOffset%(this.delimitedBlockRegex.length() + 1)) == 0)
                    inLineOffset = inLineOffset - ((inLineOffset/(this.delimitedBlockRegex.length() + 1)));
                else
                    inLineOffset = inLineOffset - ((inLineOffset/(this.delimitedBlockRegex.length() + 1))+1);

                // When the length ends on a block boundary, the offset after the final "|" is
                // pulled back one position.
                if (this.sequenceLength%this.delimitedBlockRegex.length() == 0 &&
                    (inLineOffset == this.lastLineCharsPerLine)) inLineOffset = inLineOffset - 1;

                return ((this.nBlocks-1)*this.symbolsPerLine)+inLineOffset;
            }
        }
    }

    public int getCharsPerLine()
    {
        return this.charsPerLine;
    }

    public String getDelimiterString()
    {
        return this.delimiterString;
    }

    public int getLineSkip()
    {
        return this.lineSkip;
    }

    public int getLineSymbolCount()
    {
        return this.symbolsPerLine;
    }

    public int getLastLineCharsPerLine()
    {
        return this.lastLineCharsPerLine;
    }

    public int getLastLineSymbolsPerLine()
    {
        return this.lastLineSymbolsPerLine;
    }

    public int getTopPadLines()
    {
        return this.topPad.length();
    }

    public boolean isProteinLine(int lineIndex)
    {
        lineIndex = lineIndex - this.topPad.length();

        // Protein lines are every lineSkip-th line after the top pad.
        if (lineIndex < 0 || lineIndex%this.lineSkip != 0) return false;
        else return true;
    }

    public boolean isSkipLine(int lineIndex)
    {
        if (lineIndex >= getLineCount()) return false;

        // The extra -1 makes the lines right after a protein line match, so skip lines are the two
        // lines below each protein line.
        lineIndex = lineIndex - this.topPad.length() - 1;
        if (lineIndex < 0) return false;
        else
            for (int i = 0; i < this.skip.length() - 1; i++)
                if ((lineIndex - i)%this.lineSkip == 0) return true;

        return false;
    }

    public boolean isTopLine(int lineIndex)
    {
        if (lineIndex >= getLineCount()) return false;

        if (lineIndex < this.topPad.length())
            return true;
        else
            return false;
    }

    public int lineAtOffset(final int offset) throws IndexOutOfBoundsException
    {
        // Are we inside the text pad?
        int nOffset = offset;
        // Each top-pad line is a single newline, so offset and line index match there.
        if (nOffset < this.topPad.length())
            return nOffset;
        else
        {
            nOffset = nOffset - this.topPad.length();

            // Length of n line blocks
            int blockCharLength = (this.lineSkip - (this.skip.length()-1))*(this.charsPerLine+1);
            // Character-wise length of an "entire" n-lined object
            int fullBlockCharLength = blockCharLength + (this.skip.length() - 1);

            // How many blocks until the requested offset?
            int blockIndex = nOffset/fullBlockCharLength;
            // Substract remaining characters
            nOffset -= blockIndex*fullBlockCharLength;

            int lineOffset = 0;
            // If it's not in the last block
            if (blockIndex < this.nBlocks - 1)
            {
                // If it's in a skip line, return the index of that skip line
                if (nOffset >= blockCharLength)
                    lineOffset = this.lineSkip - (fullBlockCharLength - (nOffset));
                // Else get index of line as fraction of line length
                else
                    lineOffset = nOffset/(this.charsPerLine+1);
            }
            else
                lineOffset = nOffset/(this.lastLineCharsPerLine+1);

            // Return line index requested
            return (blockIndex*this.lineSkip) + (lineOffset) + this.topPad.length();
        }
    }

    public void setSymbolsPerLine(final int requestedSymbolsPerLine) throws IllegalArgumentException
    {
        // A width below the block length is rejected only when the sequence is longer than one
        // block.
        if (requestedSymbolsPerLine < this.delimitedBlockRegex.length() &&
            this.delimitedBlockRegex.length() < this.sequenceLength)
            throw new IllegalArgumentException(requestedSymbolsPerLine + " is shorter than the delimited block ("
                                                                          + this.delimitedBlockRegex.length() + ")");

        if (requestedSymbolsPerLine - (requestedSymbolsPerLine%this.delimitedBlockRegex.length()) >= this.sequenceLength
                || this.sequenceLength <= this.delimitedBlockRegex.length())
        {
            // The width is rounded down to a multiple of the block length, but not below one block;
            // a request of 45 with blocks of ten gives 40.
            this.symbolsPerLine = Math.max(requestedSymbolsPerLine - (requestedSymbolsPerLine%this.delimitedBlockRegex.length()),
                                           this.delimitedBlockRegex.length());
            this.lastLineSymbolsPerLine = this.sequenceLength;
            this.nBlocks = 1;
            // Counts residues, one "|" per full block and the closing "|"; 40 residues give 40+4+1
            // = 45.
            this.charsPerLine = this.symbolsPerLine +
                                (this.symbolsPerLine/this.delimitedBlockRegex.length()) + 1;
            this.lastLineCharsPerLine = this.lastLineSymbolsPerLine +
                            (this.lastLineSymbolsPerLine/this.delimitedBlockRegex.length()) + 1;
        }
        else
        {
            // Rounded as above; the length check has already ensured this is at least one block,
            // so the modulo below never divides by zero.
            int newSymbolsPerLine = requestedSymbolsPerLine - (requestedSymbolsPerLine%this.delimitedBlockRegex.length());
            this.symbolsPerLine = newSymbolsPerLine;

            // A length that divides evenly makes the last line a full line rather than an empty
            // one.
            if (this.sequenceLength%this.symbolsPerLine == 0)
                this.lastLineSymbolsPerLine = this.symbolsPerLine;
            else
                this.lastLineSymbolsPerLine = this.sequenceLength%this.symbolsPerLine;

            this.charsPerLine = this.symbolsPerLine + (this.symbolsPerLine/this.delimitedBlockRegex.length()) + 1;
            this.lastLineCharsPerLine =
                    this.lastLineSymbolsPerLine + (this.lastLineSymbolsPerLine/this.delimitedBlockRegex.length()) + 1;

            // nBlocks here counts display lines, rounding up; 95 residues at 40 per line give 3.
            this.nBlocks = this.sequenceLength/this.symbolsPerLine;
            if (this.sequenceLength%this.symbolsPerLine > 0) this.nBlocks++;
        }
    }

    public void setDelimitedBlockLength(int delimitedBlockLength) throws IllegalArgumentException
    {
        if (delimitedBlockLength < 1)
            throw new IllegalArgumentException("The block length cannot be negative");

        // Changing the block length reruns the width rounding against the new block size.
        if (delimitedBlockLength != this.delimitedBlockRegex.length()) // If it is already different
        {
            final StringBuilder delimitedBlockRegexSB = new StringBuilder();

            for (int i = 0; i < delimitedBlockLength; i++) delimitedBlockRegexSB.append(".");

            this.delimitedBlockRegex = delimitedBlockRegexSB.toString();

            // viewSB is not rebuilt here; updateAndTextSet must be called to refresh the display.
            this.setSymbolsPerLine(this.symbolsPerLine);
        }
    }


    public void addTextChangeListener(TextChangeListener listener)
    {
        if (listener == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
        this.listeners.add(listener);
    }

    public int getCharCount()
    {
        return this.viewSB.length();
    }

    /**
     * Takes a line index and returns a line without newline
     */
    public String getLine(final int lineIndex)
    {
        if (lineIndex < 0 || lineIndex >= getLineCount())
           throw new IllegalArgumentException(lineIndex + " illegal line index");

        // Top-pad lines and the empty-sequence lines hold no text.
        if (lineIndex < this.topPad.length() || this.sequenceLength == 0) return "";

        int blockIndex = (lineIndex - this.topPad.length())/this.lineSkip;

        if (blockIndex < this.nBlocks - 1)
        {
            if (isSkipLine(lineIndex)) return ""; // Is it a skip line?

            // Guards against a line that would run past the end of viewSB, returning an empty
            // string instead.
            if (getOffsetAtLine(lineIndex) + this.charsPerLine
                    > this.viewSB.length()) return ""; // Is it at the end of the view?
            else return this.viewSB.substring(getOffsetAtLine(lineIndex), getOffsetAtLine(lineIndex) + this.charsPerLine);
        }
        else if (blockIndex == this.nBlocks - 1)
            return this.viewSB.substring(getOffsetAtLine(lineIndex), getOffsetAtLine(lineIndex) +
                                                      this.lastLineCharsPerLine);
        else throw new IllegalArgumentException(lineIndex + " illegal line index");
    }

    public int getLineAtOffset(final int charPosition)
    {
        if (charPosition < 0 || charPosition > getCharCount())
            throw new IndexOutOfBoundsException(charPosition + " viewSB.length() == " + this.viewSB.length());

        return lineAtOffset(charPosition);
    }

    public int getLineCount()
    {
        // Must agree with the two newlines written for an empty sequence.
        if (this.sequenceLength == 0)
            return 2 * this.topPad.length();
        else
            return this.topPad.length() + ((this.nBlocks*this.lineSkip) - (this.skip.length() - 1));
    }

    public String getLineDelimiter()
    {
        return "\n";
    }

    public int getOffsetAtLine(int lineIndex)
    {
        if (lineIndex >= getLineCount() || lineIndex < 0) throw new IllegalArgumentException(lineIndex + " illegal line index");
        // The top-pad lines are single newlines, so the line index equals the offset.
        if (lineIndex < this.topPad.length() || this.sequenceLength == 0) return lineIndex;

        // For a single block: blockOffset = blockCharLength*blockIndex + (skip.length-1)*blockIndex

        // Length of n line blocks
        int blockCharLength = (this.lineSkip - (this.skip.length()-1))*(this.charsPerLine+1);
        // How many blocks until the requested line
        int blockIndex = (lineIndex - this.topPad.length())/this.lineSkip;

        int blockIndexOffset = this.topPad.length()
                + ((blockCharLength + (this.skip.length()-1))*blockIndex);

        int inBlockLineIndex = (lineIndex - this.topPad.length())%this.lineSkip;

        if (blockIndex < this.nBlocks - 1)
        {
            // Lines past the protein line in a block are skip lines, each a single newline after
            // the block text.
            if (inBlockLineIndex > this.lineSkip - (this.skip.length()))
                return blockIndexOffset + blockCharLength
                        + (inBlockLineIndex) - (this.lineSkip - this.skip.length() + 1); // -1 add left over skip line
            else
                return blockIndexOffset + inBlockLineIndex*(this.charsPerLine+1);
        }
        else if (blockIndex == this.nBlocks - 1)
        {
            return blockIndexOffset + inBlockLineIndex*(this.lastLineCharsPerLine+1);
        }
        else throw new IndexOutOfBoundsException(lineIndex + " invalid line index");
    }

    /**
     * Takes the start character offset and gets a string of length from viewSB
     * @param start The start character offset

     * @param length The length of the string to return
     * @return A string of length from viewSB starting at offset
     */
    public String getTextRange(int start, int length)
    {
        if (this.viewSB == null) return "";
        if (this.viewSB.length() == 0) return "";

        return this.viewSB.substring(start, start+length);
    }

    /**
     * Removes the specified listener from receiving notification of changes
     * @param listener the listener to remove from notifications
     */
    public void removeTextChangeListener(TextChangeListener listener)
    {
        if (listener == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
        // Removes every registration of the listener, not just the first.
        while (this.listeners.remove(listener)) {}
    }

    /**
     * Takes the start character offset and length of the text range to replace with new text as well as the text itself
     */
    public void replaceTextRange(int start, int length, String newText)
    {
        int newNewLineCount = 0;
        int fromIndex = -1;

        // Line counts are found by counting "\n" in the new and the replaced text, as the change
        // event requires.
        fromIndex = newText.indexOf("\n", 0);

        while (fromIndex != -1)
        {
            newNewLineCount++;
            fromIndex = newText.indexOf("\n", fromIndex + 1);
        }

        // Determine the number of lines that are going to be replaced
        final String replacedText = this.viewSB.substring(start, start+length);

        int replacedNewLineCount = 0;
        fromIndex = -1;
        while ((fromIndex = replacedText.indexOf("\n", fromIndex+1)) != -1) replacedNewLineCount++;

        System.out.println("Old lines " + replacedNewLineCount);
        System.out.println("New lines " + newNewLineCount);


        // Fire a change event
        TextChangingEvent event = new TextChangingEvent(this);
        event.newCharCount = newText.length();
        event.newLineCount = newNewLineCount;
        event.newText = newText;
        event.replaceCharCount = length;
        event.replaceLineCount = replacedNewLineCount;
        event.start = start;
        // textChanging must fire before viewSB is modified, so listeners can still read the old
        // text.
        for (final TextChangeListener l : this.listeners) l.textChanging(event);

        // Replace text in this.viewSB
        this.viewSB.replace(start, start + length, newText);

        // Fire a text changed event
        for (final TextChangeListener l : this.listeners)
            l.textChanged(new TextChangedEvent(this));
    }

    /**
     * Replaces the current text with the new text and calls TextChangeListener.textSet method
     * on all listeners
     * @param newText the replacing text
     */
    public void setText(String newText)
    {
        // Replaces the display text only; proteinSB and the layout fields are unchanged, so offset
        // mapping may stop matching this text.
        this.viewSB = new StringBuilder(newText);
        for (final TextChangeListener l : this.listeners)
            l.textSet(new TextChangedEvent(this));
    }

    public int getBlockSize() { return this.delimitedBlockRegex.length(); }
}
