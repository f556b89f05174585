package com.calvetro.time.tab_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.time.BioSequenceSashForm;
import java.io.IOException;
import java.util.List;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;

/**
 * Editor sash for a nucleotide sequence, with forward and complement rows and reading frames shown
 * as separate text lines.
 */
public class GeneticSequenceSashForm extends BioSequenceSashForm {
    private GeneticCode gcode;

    private DNASequence dna;
    private GeneticSequenceView sequenceView;

    private boolean hasUnsavedChanges = false;

    /**
     * Links the StyledText to the sequence view and holds the current selection as a multirange of
     * text offsets.
     */
    public class GeneticSequenceStyledTextWrapper
    {
        /**
         * Set only after a paste into an empty sequence.
         */
        private boolean locked = false;

        private StyledText sequenceStyledText;
        private Multirange selectionMultirange;

        /**
         * On a forward DNA or RNA row, the selected bases are overwritten with N and the length
         * stays the same, so this returns 0. On a complement row, the range is removed through
         * deletionEvent and its length is returned. Only the row of the selection start is
         * checked. Any other row, or an empty selection, changes nothing.
         */
        public int maskSelection()
        {
            int delLen = 0;
            try {
                // The start offset alone decides which row the whole selection belongs to.
                if (selectionMultirange.getTotalLength()>0) {
                    int lineIndex = sequenceView.getLineAtOffset(selectionMultirange.getStart());
                    if (sequenceView.isDnaForwardLine(lineIndex) || sequenceView.isRnaForwardLine(lineIndex)) {
                        int selectionStartOffset = (int) selectionMultirange.getStart();
                        int selectionEndOffset = (int) selectionMultirange.getEnd();
                        int startPosition = (int) sequenceView.getNucleotidePositionAtOffset(selectionStartOffset);
                        int endPosition = (int) sequenceView.getNucleotidePositionAtOffset(selectionEndOffset);
                        DNASequence deletedSeq = (DNASequence) dna.getSubsequence(startPosition, endPosition);
                        // replace every base of the selection with N
                        String maskedString = deletedSeq.getSequenceStringBuilder().toString().replaceAll(".", "N");
                        // Remove and re-add at the same start, so the net length change is zero.
                        // Example: masking positions 10..15 of a 40-base sequence leaves it 40
                        // long.
                        dna.removeRange(startPosition, endPosition);
                        // Use the current directionality so the inserted run matches the sequence
                        // it goes into.
                        DNASequence maskedDNA = new DNASequence("", (NucleotideSequenceDirectionality) dna.getDirectionality(), maskedString);
                        dna.add(startPosition, maskedDNA);

                        hasUnsavedChanges = true;
                        updateSequence();
                        adjustMargins();
                        resetViewText(true);
                        // If the old start is no longer a valid position, the caret falls back to
                        // the first base.
                        if (dna.getLength() > 0 && startPosition >= 0 && startPosition < dna.getLength())
                            sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(startPosition));
                        else
                            sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(0));
                    }
                    else if (sequenceView.isDnaComplementLine(lineIndex) || sequenceView.isRnaComplementLine(lineIndex)) {
                        int selectionStartOffset = (int) selectionMultirange.getStart();
                        int selectionEndOffset = (int) selectionMultirange.getEnd();
                        // Read before deletionEvent changes the sequence. After that, offsets from
                        // the view no longer map to the same positions.
                        int originalEndPosition = sequenceView.getNucleotidePositionAtOffset(selectionEndOffset);
                        int startPosition = (int) sequenceView.getNucleotidePositionAtOffset(selectionStartOffset);
                        int endPosition = (int) sequenceView.getNucleotidePositionAtOffset(selectionEndOffset);
                        DNASequence deletedSeq = (DNASequence) dna.getSubsequence(startPosition, endPosition);
                        delLen = deletedSeq.getLength();
                        deletionEvent(deletedSeq,startPosition);
                        adjustMargins();
                        resetViewText(true);
                        // The caret goes on the complement base just before the old end. With
                        // nothing left, it goes one character past the offset of position 0.
                        if (dna.getLength() > 0 && originalEndPosition > 0)
                            sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(originalEndPosition - 1));
                        else
                            sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(0) + 1);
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

        /**
         * Inserts plain clipboard text at the caret. Only two cases do this: the sequence is empty
         * (insert at 0), or the caret is on a forward DNA row.
         */
        public void paste()
        {
            if (canPaste()) {
                int caretOffset = sequenceStyledText.getCaretOffset();
                // A caret at the very end of the text has no nucleotide under it, so it is moved
                // back to the last character.
                if (caretOffset > sequenceView.getCharCount()-1) caretOffset = sequenceView.getCharCount()-1;
                int position = (int) sequenceView.getNucleotidePositionAtOffset(caretOffset);
                int topPixel = sequenceStyledText.getTopPixel();

                // Open annotation tabs must close before editing. If the user refuses, the paste
                // is dropped. Closing tabs can move the caret and the scroll, so both are put back
                // from the values saved above.
                if (annotationsComposite.annotationTabsCount()>0) {
                    if (!closeAnnotations())
                        return;
                    annotationsComposite.closeAllTabs();
                    sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
                    sequenceStyledText.setTopPixel(topPixel);
                }

                Clipboard clipboard = new Clipboard(callbackComposite.getDisplay());
                TextTransfer plainTextTransfer = TextTransfer.getInstance();
                String text = (String) clipboard.getContents(plainTextTransfer, DND.CLIPBOARD);
                // Digits and whitespace are stripped so numbered, line-wrapped sequence text
                // pastes as bare bases. Example: "1 acgt 5 ac" becomes "acgtac".
                text = text.replaceAll("\\d",""); // remove digits
                text = text.replaceAll("\\s",""); // remove whitespace
                try {
                    // This reads the caret again, not the clamped caretOffset, because it may have
                    // been reset above.
                    int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());
                    DNASequence insertionSequence = new DNASequence("",(NucleotideSequenceDirectionality) dna.getDirectionality(),text);
                    // Text that is all digits and spaces leaves an empty insertion and is skipped.
                    if (dna.getLength()==0 &&
                        insertionSequence!=null && insertionSequence.getLength()>0) {
                        insertionEvent(insertionSequence,0);
                        adjustMargins();
                        resetViewText(true);
                        locked = true;
                        clipboard.dispose();
                    }
                    else if (sequenceView.isDnaForwardLine(lineIndex) &&
                            insertionSequence!=null && insertionSequence.getLength()>0) {
                        position = (int) sequenceView.getNucleotidePositionAtOffset(sequenceStyledText.getCaretOffset());
                        insertionEvent(insertionSequence,position);
                        adjustMargins();
                        resetViewText(true);
                        clipboard.dispose();

                    }
                } catch (Exception exception) {
                    //ignore
                }
            }
        }

        /**
         * The list must be non-empty. The span runs from the first annotation's start to the last
         * one's end. Protein products go to a reading frame if that frame row is shown; otherwise
         * plain bases are selected.
         */
        public void select(List<Annotation> annotationList) {
            if (!annotationList.get(0).getComplement())
                if (!annotationList.get(0).getProteinProduct())
                    selectDna(annotationList.get(0).normalizedStart(),annotationList.get(annotationList.size()-1).normalizedEnd(),true);
                else
                    switch (annotationList.get(0).normalizedStart()%3) {
                        case 0:
                            if (sequenceView.isFrameF1Enabled())
                                selectFrameF1(annotationList.get(0).normalizedStart()/gcode.getCodonLength(),annotationList.get(annotationList.size()-1).normalizedEnd()/gcode.getCodonLength(),true);
                            else
                                selectDna(annotationList.get(0).normalizedStart(),annotationList.get(annotationList.size()-1).normalizedEnd(),true);
                            break;
                        case 1:
                            if (sequenceView.isFrameF2Enabled())
                                selectFrameF2((annotationList.get(0).normalizedStart()-1)/gcode.getCodonLength(),(annotationList.get(annotationList.size()-1).normalizedEnd()-1)/gcode.getCodonLength(),true);
                            else
                                selectDna(annotationList.get(0).normalizedStart(),annotationList.get(annotationList.size()-1).normalizedEnd(),true);

                            break;
                        case 2:
                            if (sequenceView.isFrameF3Enabled())
                                selectFrameF3((annotationList.get(0).normalizedStart()-2)/gcode.getCodonLength(),(annotationList.get(annotationList.size()-1).normalizedEnd()-2)/gcode.getCodonLength(),true);
                            else
                                selectDna(annotationList.get(0).normalizedStart(),annotationList.get(annotationList.size()-1).normalizedEnd(),true);

                            break;
                    }
            else
                if (!annotationList.get(0).getProteinProduct())
                    selectDnaR(annotationList.get(0).normalizedStart(),annotationList.get(annotationList.size()-1).normalizedEnd(),true);
                else {
                    // This simplifies to length - end, the distance from the span's end to the
                    // sequence end. Example: length 100, end 94 gives 6, and 6 % 3 = 0, so frame
                    // R1 is used.
                    int reverseOffset = (dna.getLength() - 1 - (annotationList.get(annotationList.size() - 1).normalizedEnd() - 1));
                    switch (reverseOffset % 3) {
                        case 0:
                            if (sequenceView.isFrameR1Enabled())
                                selectFrameR1(annotationList.get(0).normalizedStart()/gcode.getCodonLength(),annotationList.get(annotationList.size()-1).normalizedEnd()/gcode.getCodonLength(),true);
                            else
                                selectDnaR(annotationList.get(0).normalizedStart(),annotationList.get(annotationList.size()-1).normalizedEnd(),true);
                            break;
                        case 1:
                            if (sequenceView.isFrameR2Enabled())
                                selectFrameR2(annotationList.get(0).normalizedStart()/gcode.getCodonLength(),annotationList.get(annotationList.size()-1).normalizedEnd()/gcode.getCodonLength(),true);
                            else
                                selectDnaR(annotationList.get(0).normalizedStart(),annotationList.get(annotationList.size()-1).normalizedEnd(),true);
                            break;
                        case 2:
                            if (sequenceView.isFrameR3Enabled())
                                selectFrameR3(annotationList.get(0).normalizedStart()/gcode.getCodonLength(),annotationList.get(annotationList.size()-1).normalizedEnd()/gcode.getCodonLength(),true);
                            else
                                selectDnaR(annotationList.get(0).normalizedStart(),annotationList.get(annotationList.size()-1).normalizedEnd(),true);
                            break;
                    }
                }
        }

        /**
         * x is the first position and y is exclusive, so y - 1 is the last base. When y is 0,
         * endOffset stays 0. If the start offset is past the end offset, nothing is selected, but
         * the old selection is still cleared.
         */
        private void selectDna(int x, int y, boolean scrollToSelectionTop) {
            selectionMultirange.reset();
            sequenceStyledText.redraw();
            int startOffset = sequenceView.getOffsetAtNucleotideForwardPosition(x);
            int endOffset = 0;
            if (y-1>=0)
                endOffset = sequenceView.getOffsetAtNucleotideForwardPosition(y-1);
            int startLine = sequenceView.getLineAtOffset(startOffset);
            int endLine = sequenceView.getLineAtOffset(endOffset);
            if (startOffset <= endOffset) {
                if (startLine != endLine) {
                    // The first piece runs from startOffset to one character before the next
                    // line's start, so the line end is left out.
                    selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
                    // Step by the line skip so that only rows of the same kind are selected.
                    // Example: start line 3 with skip 4 adds lines 7, 11 and so on before endLine.
                    for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip())
                        selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
                    // The last piece is inclusive of endOffset, hence the + 1.
                    selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
                } else
                    selectionMultirange.add(startOffset, endOffset - startOffset + 1);

                if (scrollToSelectionTop) {
                    // Walk up to the block's top line or a skip line, so the whole row group comes
                    // into view and not just this row.
                    int topLine = startLine;
                    while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) topLine--;
                    sequenceStyledText.setTopIndex(topLine);
                }
                // The redraw covers from the first piece's start to the multirange end.
                sequenceStyledText.redrawRange((int) selectionMultirange().getStart(), (int) (selectionMultirange().getEnd() - selectionMultirange().getStart()), true);
            }
        }

        /**
         * Same as selectDna, but the offsets come from complement positions.
         */
        private void selectDnaR(int x, int y, boolean scrollToSelectionTop) {
            selectionMultirange.reset();
            sequenceStyledText.redraw();
            int startOffset = sequenceView.getOffsetAtNucleotideReverseComplementPosition(x);
            int endOffset = 0;
            if (y-1>=0)
                endOffset = sequenceView.getOffsetAtNucleotideReverseComplementPosition(y-1);
            int startLine = sequenceView.getLineAtOffset(startOffset);
            int endLine = sequenceView.getLineAtOffset(endOffset);
            if (startOffset <= endOffset) {
                if (startLine != endLine) {
                    selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
                    for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip())
                        selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
                    selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
                } else
                    selectionMultirange.add(startOffset, endOffset - startOffset + 1);

                if (scrollToSelectionTop) {
                    int topLine = startLine;
                    while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) topLine--;
                    sequenceStyledText.setTopIndex(topLine);
                }
                sequenceStyledText.redrawRange((int) selectionMultirange().getStart(), (int) (selectionMultirange().getEnd() - selectionMultirange().getStart()), true);
            }
        }

        /**
         * Same as selectDna, but x and y are codon indices in frame F1.
         */
        private void selectFrameF1(int x, int y, boolean scrollToSelectionTop) {
            selectionMultirange.reset();
            sequenceStyledText.redraw();
            int startOffset = sequenceView.getOffsetAtFrameF1Position(x);
            int endOffset = 0;
            if (y-1>=0)
                endOffset = sequenceView.getOffsetAtFrameF1Position(y-1);
            int startLine = sequenceView.getLineAtOffset(startOffset);
            int endLine = sequenceView.getLineAtOffset(endOffset);
            if (startOffset <= endOffset) {
                if (startLine != endLine) {
                    selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
                    for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip())
                        selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
                    selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
                } else
                    selectionMultirange.add(startOffset, endOffset - startOffset + 1);

                if (scrollToSelectionTop) {
                    int topLine = startLine;
                    while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) topLine--;
                    sequenceStyledText.setTopIndex(topLine);
                }
                sequenceStyledText.redrawRange((int) selectionMultirange().getStart(), (int) (selectionMultirange().getEnd() - selectionMultirange().getStart()), true);
            }
        }

        /**
         * Codon indices in frame F2. The callers subtract 1 from the nucleotide positions before
         * dividing.
         */
        private void selectFrameF2(int x, int y, boolean scrollToSelectionTop) {
            selectionMultirange.reset();
            sequenceStyledText.redraw();
            int startOffset = sequenceView.getOffsetAtFrameF2Position(x);
            int endOffset = 0;
            if (y-1>=0)
                endOffset = sequenceView.getOffsetAtFrameF2Position(y-1);
            int startLine = sequenceView.getLineAtOffset(startOffset);
            int endLine = sequenceView.getLineAtOffset(endOffset);
            if (startOffset <= endOffset) {
                if (startLine != endLine) {
                    selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
                    for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip())
                        selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
                    selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
                } else
                    selectionMultirange.add(startOffset, endOffset - startOffset + 1);

                if (scrollToSelectionTop) {
                    int topLine = startLine;
                    while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) topLine--;
                    sequenceStyledText.setTopIndex(topLine);
                }
                sequenceStyledText.redrawRange((int) selectionMultirange().getStart(), (int) (selectionMultirange().getEnd() - selectionMultirange().getStart()), true);
            }
        }

        /**
         * Codon indices in frame F3. The callers subtract 2 from the nucleotide positions before
         * dividing.
         */
        private void selectFrameF3(int x, int y, boolean scrollToSelectionTop) {
            selectionMultirange.reset();
            sequenceStyledText.redraw();
            int startOffset = sequenceView.getOffsetAtFrameF3Position(x);
            int endOffset = 0;
            if (y-1>=0)
                endOffset = sequenceView.getOffsetAtFrameF3Position(y-1);
            int startLine = sequenceView.getLineAtOffset(startOffset);
            int endLine = sequenceView.getLineAtOffset(endOffset);
            if (startOffset <= endOffset) {
                if (startLine != endLine) {
                    selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
                    for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip())
                        selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
                    selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
                } else
                    selectionMultirange.add(startOffset, endOffset - startOffset + 1);

                if (scrollToSelectionTop) {
                    int topLine = startLine;
                    while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) topLine--;
                    sequenceStyledText.setTopIndex(topLine);
                }
                sequenceStyledText.redrawRange((int) selectionMultirange().getStart(), (int) (selectionMultirange().getEnd() - selectionMultirange().getStart()), true);
            }
        }
    }
}
