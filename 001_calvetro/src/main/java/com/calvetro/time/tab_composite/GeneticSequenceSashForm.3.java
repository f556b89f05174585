package com.calvetro.time.tab_composite;

import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.RNABase;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.time.BioSequenceSashForm;
import java.io.IOException;
import java.util.Iterator;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;

public class GeneticSequenceSashForm extends BioSequenceSashForm {

    private GeneticSequenceView sequenceView;
    private DNASequence dna;

    /**
     * Manages the styled text of a genetic sequence: caret and scroll placement,
     * status line, margins, selection, clipboard, cut and delete operations.
     */
    public class GeneticSequenceStyledTextWrapper {

        private StyledText sequenceStyledText;
        private boolean locked = false;
        private Color startAminosForeground;
        private Color stopAminosForeground;
        private Multirange selectionMultirange;
        private GeneticSequenceCompositeLineStyleListener lineStyleListener;

        public void setPosition(int position, boolean isComplement) {
            int posistionOffset = 0;
            if (isComplement)
                posistionOffset = sequenceView.getOffsetAtNucleotideReverseComplementPosition(position);
            else
                posistionOffset = sequenceView.getOffsetAtNucleotideForwardPosition(position);

            sequenceStyledText.setCaretOffset(posistionOffset);
            int topLine = sequenceView.getLineAtOffset(posistionOffset);
            // it goes to one line above so it shows both forward (already on top
            // line) and reverse (one line below) rather than having to scroll
            if (isComplement) {
                if (topLine > 0) {
                    topLine--;
                }
            }
            sequenceStyledText.setTopIndex(topLine);
        }

        public void setCursor(Cursor resizeCursor) {
            sequenceStyledText.setCursor(resizeCursor);

        }

        protected void updateStatusLine() {
            String positionStr = "";
            String strandOrFrame = "";
            try {
                int caretOffset = sequenceStyledText.getCaretOffset();
                // hovering below last text line, treat as last line column
                if (caretOffset > sequenceView.getCharCount() - 1)
                    caretOffset = sequenceView.getCharCount() - 1;

                int lineIndex = sequenceStyledText.getLineAtOffset(caretOffset);

                // Each check can overwrite strandOrFrame, but positionStr is appended to, so a
                // line that matched several checks would show their positions concatenated.
                if (sequenceView.isDnaComplementLine(lineIndex) || sequenceView.isRnaComplementLine(lineIndex)) {
                    strandOrFrame = "(-) ";
                    int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);
                    positionStr += position;
                }
                if (sequenceView.isDnaForwardLine(lineIndex) || sequenceView.isRnaForwardLine(lineIndex)) {
                    strandOrFrame = "(+) ";
                    int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);
                    positionStr += position;
                }
                if (sequenceView.isFrameF1Line(lineIndex)) {
                    strandOrFrame = "(F1+) ";
                    int position = sequenceView.getFrameF1PositionAtOffset(caretOffset);
                    positionStr += position;
                }
                if (sequenceView.isFrameF2Line(lineIndex)) {
                    strandOrFrame = "(F2+) ";
                    int position = sequenceView.getFrameF2PositionAtOffset(caretOffset);
                    positionStr += position;
                }
                if (sequenceView.isFrameF3Line(lineIndex)) {
                    strandOrFrame = "(F3+) ";
                    int position = sequenceView.getFrameF3PositionAtOffset(caretOffset);
                    positionStr += position;
                }
                if (sequenceView.isFrameR1Line(lineIndex)) {
                    strandOrFrame = "(R1-) ";
                    int position = sequenceView.getFrameR1PositionAtOffset(caretOffset);
                    positionStr += position;
                }
                if (sequenceView.isFrameR2Line(lineIndex)) {
                    strandOrFrame = "(R2-) ";
                    int position = sequenceView.getFrameR2PositionAtOffset(caretOffset);
                    positionStr += position;
                }
                if (sequenceView.isFrameR3Line(lineIndex)) {
                    strandOrFrame = "(R3-) ";
                    int position = sequenceView.getFrameR3PositionAtOffset(caretOffset);
                    positionStr += position;
                }

                // A selection span "[n]" is shown only when the selection starts on a DNA line. It
                // counts nucleotide columns, not characters, so the separators between columns are
                // ignored.
                int selectionLineIndex = sequenceView.getLineAtOffset(selectionMultirange.getStart());
                if (sequenceView.isDnaForwardLine(selectionLineIndex)
                        || sequenceView.isDnaComplementLine(selectionLineIndex)) {

                    int selectionStartOffset = selectionMultirange.getStart();
                    int selectionEndOffset = selectionMultirange.getEnd();

                    int position = sequenceView.nucleotideColumnAtOffset(selectionStartOffset);
                    int endPosition = sequenceView.nucleotideColumnAtOffset(selectionEndOffset);
                    // If the selection is empty, getStart may not be a valid offset; any exception
                    // is caught below and leaves the status unchanged.
                    callbackComposite.getTimeEditor().updatePositionStatus(strandOrFrame + positionStr + " [" + (endPosition - position) + "]");

                } else {

                    // TODO amino acid mulitrange calculation
                    callbackComposite.getTimeEditor().updatePositionStatus(strandOrFrame + positionStr);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        private void updateAminoAcidsStyleListeners() {
            lineStyleListener.setStartAminosColor(startAminosForeground);
            lineStyleListener.setStopAminosColor(stopAminosForeground);
            sequenceStyledText.redraw();
        }

        public void redraw() {
            sequenceStyledText.redraw();
        }

        /**
         * always assumes forward strand, adds margins on both sides based on font size
         * 
         * @return true if the margins were changed
         */
        private boolean adjustMargins() {
            // The GC is only needed to measure the font width, so it is disposed straight away.
            // 'M' serves as the reference width for a sequence character.
            GC textGC = new GC(sequenceStyledText);
            int sequenceCharWidth = textGC.getAdvanceWidth('M');
            textGC.dispose();

            // Half the pixel width of the length's digits, plus one pixel. For example, a length
            // of 12345 has 5 digits; with a char width of 8 this gives 8*5/2+1 = 21. Adding 4*8 =
            // 32 of padding makes the indent and right margin 53 each.
            int indent = sequenceCharWidth * Integer.toString(dna.getLength()).length() / 2 + 1;
            int paddingPixels = 4 * sequenceCharWidth;
            // Returning false when nothing changed lets callers skip a relayout.
            if (sequenceStyledText.getIndent() == indent + paddingPixels && sequenceStyledText.getRightMargin() == indent + paddingPixels) {
                return false;
            }
            sequenceStyledText.setIndent(indent + paddingPixels);
            sequenceStyledText.setRightMargin(indent + paddingPixels);

            return true;
        }

        public boolean isLocked() {
            return locked;
        }

        /**
         * Cutting needs an unlocked editor, a non-empty selection, and a selection that starts on
         * a nucleotide strand line. Frame lines can be copied but never cut.
         */
        public boolean canCut() {
            if (!locked && selectionMultirange.getTotalLength() > 0) {
                int lineIndex = sequenceView.getLineAtOffset(selectionMultirange.getStart());
                if (sequenceView.isDnaForwardLine(lineIndex) || sequenceView.isRnaForwardLine(lineIndex) || sequenceView.isDnaComplementLine(lineIndex)
                        || sequenceView.isRnaComplementLine(lineIndex)) {
                    return true;
                }
            }
            return false;
        }

        public boolean canCopy() {
            if (selectionMultirange.getTotalLength() > 0) {
                return true;
            }
            return false;
        }

        public RGB getStartAminosColourRGB() {
            return startAminosForeground.getRGB();
        }

        public RGB getStopAminosColourRGB() {
            return stopAminosForeground.getRGB();
        }

        public void setStartAminosColour(RGB startAminosRGB) {
            // The old Color is disposed only when the RGB actually differs, and the listener gets
            // the new instance before the redraw, so it never paints with a disposed colour.
            if (!this.startAminosForeground.getRGB().equals(startAminosRGB)) {
                this.startAminosForeground.dispose();
                startAminosForeground = new Color(callbackComposite.getDisplay(), startAminosRGB);
                lineStyleListener.setStartAminosColor(startAminosForeground);
                sequenceStyledText.redraw();
            }
        }

        public void setStopAminosColour(RGB stopAminosColour) {
            if (!this.stopAminosForeground.getRGB().equals(stopAminosColour)) {
                this.stopAminosForeground.dispose();
                stopAminosForeground = new Color(callbackComposite.getDisplay(), stopAminosColour);
                lineStyleListener.setStopAminosColor(stopAminosForeground);
                sequenceStyledText.redraw();

            }
        }

        public void trimFullSelection() {

        }

        /**
         * Snaps the first range's start and the last range's end onto the character offsets of the
         * nucleotide or frame positions under them. The end is stored as a length (y) counted from
         * that last range's start. A selection starting on a reverse frame line is left unchanged.
         */
        public void trimSelectionEnds() {
            if (selectionMultirange.size() > 0) {
                int firstOffset = selectionMultirange.getStart();
                int firstLineIndex = sequenceView.getLineAtOffset(firstOffset);
                int lastOffset = selectionMultirange.getEnd();

                if (sequenceView.isDnaForwardLine(firstLineIndex) || sequenceView.isRnaForwardLine(firstLineIndex)) {
                    int firstPosition = sequenceView.getNucleotidePositionAtOffset(firstOffset);
                    int lastPosition = sequenceView.getNucleotidePositionAtOffset(lastOffset);
                    selectionMultirange.get(0).x = sequenceView.getOffsetAtNucleotideForwardPosition(firstPosition);
                    // y is a length: for example, end offset 40 with range start 30 gives 40-30+1
                    // = 11, so the last character is included.
                    selectionMultirange.get(selectionMultirange.size() - 1).y = sequenceView.getOffsetAtNucleotideForwardPosition(lastPosition) - selectionMultirange.get(selectionMultirange.size() - 1).x + 1;
                } else if (sequenceView.isDnaComplementLine(firstLineIndex) || sequenceView.isRnaComplementLine(firstLineIndex)) {
                    int firstPosition = sequenceView.getNucleotidePositionAtOffset(firstOffset);
                    int lastPosition = sequenceView.getNucleotidePositionAtOffset(lastOffset);
                    selectionMultirange.get(0).x = sequenceView.getOffsetAtNucleotideReverseComplementPosition(firstPosition);
                    selectionMultirange.get(selectionMultirange.size() - 1).y = sequenceView.getOffsetAtNucleotideReverseComplementPosition(lastPosition) - selectionMultirange.get(selectionMultirange.size() - 1).x + 1;

                } else if (sequenceView.isFrameF1Line(firstLineIndex)) {
                    int firstPosition = sequenceView.getFrameF1PositionAtOffset(firstOffset);
                    int lastPosition = sequenceView.getFrameF1PositionAtOffset(lastOffset);
                    selectionMultirange.get(0).x = sequenceView.getOffsetAtFrameF1Position(firstPosition);
                    selectionMultirange.get(selectionMultirange.size() - 1).y = sequenceView.getOffsetAtFrameF1Position(lastPosition) - selectionMultirange.get(selectionMultirange.size() - 1).x + 1;

                } else if (sequenceView.isFrameF2Line(firstLineIndex)) {
                    int firstPosition = sequenceView.getFrameF2PositionAtOffset(firstOffset);
                    int lastPosition = sequenceView.getFrameF2PositionAtOffset(lastOffset);
                    selectionMultirange.get(0).x = sequenceView.getOffsetAtFrameF2Position(firstPosition);
                    selectionMultirange.get(selectionMultirange.size() - 1).y = sequenceView.getOffsetAtFrameF2Position(lastPosition) - selectionMultirange.get(selectionMultirange.size() - 1).x + 1;

                } else if (sequenceView.isFrameF3Line(firstLineIndex)) {
                    int firstPosition = sequenceView.getFrameF3PositionAtOffset(firstOffset);
                    int lastPosition = sequenceView.getFrameF3PositionAtOffset(lastOffset);
                    selectionMultirange.get(0).x = sequenceView.getOffsetAtFrameF3Position(firstPosition);
                    selectionMultirange.get(selectionMultirange.size() - 1).y = sequenceView.getOffsetAtFrameF3Position(lastPosition) - selectionMultirange.get(selectionMultirange.size() - 1).x + 1;
                }
            }

        }

        public boolean canPaste() {

            if (locked) {
                return false;
            }
            // The clipboard is read and disposed right away; only its text is checked afterwards.
            Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());
            TextTransfer plainTextTransfer = TextTransfer.getInstance();
            String clipboardText = (String) clipboard.getContents(plainTextTransfer, DND.CLIPBOARD);
            clipboard.dispose();
            if (clipboardText != null) {
                // keep DNA bases and replace other RNA bases with DNA T
                StringBuilder goodClipboardTextSB = new StringBuilder(clipboardText.length());
                for (int i = 0; i < clipboardText.length(); i++) {
                    // Any character that is a DNA base is kept, RNA-only bases become 'T', and
                    // everything else is dropped. The filtered text therefore only fails the regex
                    // checks when it ends up empty, for example when the clipboard held no bases
                    // at all.
                    if (DNABase.valueOf(clipboardText.charAt(i)) != null) {
                        goodClipboardTextSB.append(clipboardText.charAt(i));
                    } else if (RNABase.valueOf(clipboardText.charAt(i)) != null) {
                        goodClipboardTextSB.append('T');
                    }
                }
                clipboardText = goodClipboardTextSB.toString();
                clipboardText = clipboardText.replaceAll("\\d", "");
                clipboardText = clipboardText.replaceAll("\\s", "");
                if (clipboardText.matches("[" + DNABase.getRegexes() + "]+") || clipboardText.matches("[" + RNABase.getRegexes() + "]+")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        public void copy() {
            if (canCopy()) {
                copySelection(DND.CLIPBOARD);
            }
        }

        public void copy(int clipboardType) {
            if (canCopy()) {
                copySelection(clipboardType);
            }
        }

        /**
         * Only the CLIPBOARD and SELECTION_CLIPBOARD types are handled. The selected ranges are
         * joined, with '|' and whitespace stripped out. It returns false if nothing is left or if
         * the clipboard refuses the contents; any other SWTError is rethrown after the clipboard
         * is disposed.
         */
        boolean copySelection(int type) {
            if (canCopy()) {

                Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());
                TextTransfer plainTextTransfer = TextTransfer.getInstance();
                if (type == DND.CLIPBOARD || type == DND.SELECTION_CLIPBOARD) {
                    try {
                        StringBuilder selectionSB = new StringBuilder();
                        for (Iterator<Point> iterator = selectionMultirange.iterator(); iterator.hasNext();) {

                            Point range = iterator.next();
                            selectionSB.append(sequenceStyledText.getTextRange(range.x, range.y));

                        }

                        String text = selectionSB.toString();
                        text = text.replaceAll("\\|", "");
                        text = text.replaceAll("\\s", "");

                        if (text.length() > 0) {
                            // The clipboard is disposed on every exit path, including this success
                            // return.
                            clipboard.setContents(new Object[] { text }, new Transfer[] { plainTextTransfer }, type);
                            clipboard.dispose();
                            return true;
                        }
                    } catch (SWTError error) {
                        if (error.code != DND.ERROR_CANNOT_SET_CLIPBOARD) {
                            clipboard.dispose();
                            throw error;
                        }
                    }

                } else {
                    clipboard.dispose();
                    return false;
                }
                clipboard.dispose();
                return false;
            }
            return false;
        }

        public void cut() {

            if (canCut()) {
                // checkAnnotations
                int caretOffset = sequenceStyledText.getCaretOffset();
                if (caretOffset > sequenceView.getCharCount() - 1) // hovering below last text line, treat as last line column
                    caretOffset = sequenceView.getCharCount() - 1;

                int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);
                int topPixel = sequenceStyledText.getTopPixel();

                // Open annotation tabs must be closed before cutting; if the user declines,
                // nothing is cut. Closing the tabs can move the view, so the caret is restored to
                // the same nucleotide and the scroll pixel is put back.
                if (annotationsComposite.annotationTabsCount() > 0) {
                    if (!closeAnnotations())
                        return;
                    annotationsComposite.closeAllTabs();
                    sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
                    sequenceStyledText.setTopPixel(topPixel);
                }

                cutSelection(DND.CLIPBOARD);
            }
        }

        public void cut(int clipboardType) {
            if (canCut()) {
                cutSelection(clipboardType);
            }

        }

        /**
         * The text is deleted only when the copy succeeds, so a failed clipboard write never loses
         * data.
         */
        boolean cutSelection(int type) {
            if (canCut()) {
                if (copySelection(type)) {
                    deleteSelection();
                    // Once the text is deleted the old offsets no longer match it, so the
                    // selection is reset.
                    selectionMultirange.reset();
                    sequenceStyledText.redraw();
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        /**
         * Deletes the selected nucleotides from the forward or complement strand and returns how
         * many were removed. It returns 0 when the editor is locked, the selection is empty, or
         * the selection starts on a frame line. Index, argument and IO failures are printed and
         * also leave the return value at 0.
         */
        public int deleteSelection() {

            int delLen = 0;
            // processes either forward or complement strand
            try {

                if (!locked && selectionMultirange.getTotalLength() > 0) {
                    int lineIndex = sequenceView.getLineAtOffset(selectionMultirange.getStart());
                    if (sequenceView.isDnaForwardLine(lineIndex) || sequenceView.isRnaForwardLine(lineIndex)) {

                        // DNA/RNA forward strand
                        int selectionStartOffset = selectionMultirange.getStart();
                        int selectionEndOffset = selectionMultirange.getEnd();
                        int startPosition = sequenceView.getNucleotidePositionAtOffset(selectionStartOffset);
                        int endPosition = sequenceView.getNucleotidePositionAtOffset(selectionEndOffset);

                        // The selection is always taken from the whole dna sequence using the
                        // first and last nucleotide positions, so a selection split into several
                        // ranges deletes everything between its outer ends.
                        DNASequence deletedSeq = (DNASequence) dna.getSubsequence(startPosition, endPosition);
                        delLen = deletedSeq.getLength();
                        deletionEvent(deletedSeq, startPosition);

                        // The margins depend on the digit count of the sequence length, so a
                        // deletion that drops the length from 1000 to 999 shrinks them. They are
                        // adjusted before the view text is reset.
                        adjustMargins();
                        resetViewText(true);

                        // caret is at the position of next/previous displayed nucleotide, to the right/left of deleted selection
                        if (dna.getLength() > 0 && startPosition >= 0 && startPosition < dna.getLength()) {
                            sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(startPosition));
                        } else {
                            // last nucleotide has been deleted
                            sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(0));
                        }

                    } else if (sequenceView.isDnaComplementLine(lineIndex) || sequenceView.isRnaComplementLine(lineIndex)) {

                        // DNA/RNA complement strand deletion
                        int selectionStartOffset = selectionMultirange.getStart();
                        int selectionEndOffset = selectionMultirange.getEnd();
                        int originalEndPosition = sequenceView.getNucleotidePositionAtOffset(selectionEndOffset);
                        int startPosition = sequenceView.getNucleotidePositionAtOffset(selectionStartOffset);
                        // Same offset as originalEndPosition; this copy is the one passed on to
                        // the subsequence and deletion event.
                        int endPosition = sequenceView.getNucleotidePositionAtOffset(selectionEndOffset);
                        DNASequence deletedSeq = (DNASequence) dna.getSubsequence(startPosition, endPosition);
                        delLen = deletedSeq.getLength();

                        deletionEvent(deletedSeq, startPosition);

                        adjustMargins();
                        resetViewText(true);

                        // caret is at the position of previous displayed nucleotide, to the left of deleted selection
                        if (dna.getLength() > 0 && originalEndPosition > 0) {
                            // current scheme uses original end position (at new view end since selection is absent) to find correct offset
                            sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(originalEndPosition - 1));
                        } else {
                            // last nucleotide has been deleted
                            sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(0) + 1);
                        }
                    }
                }
            } catch (IndexOutOfBoundsException exception) {
                exception.printStackTrace();
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
            return delLen;
        }

    }
}
