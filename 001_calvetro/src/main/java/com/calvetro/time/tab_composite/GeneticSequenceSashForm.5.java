package com.calvetro.time.tab_composite;
import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.utils.UndoManager;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.time.BioSequenceSashForm;
import java.io.IOException;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Caret;

/**
 * A sash form that edits a DNA sequence. Every edit updates the model, records an undo entry when
 * asked, marks unsaved changes, and notifies the time editor.
 */
public class GeneticSequenceSashForm extends BioSequenceSashForm {
    
    
    private DNASequence dna;
    private GeneticSequenceView sequenceView;
    
    /** Styled text wrapper holding the multi range selection. */
    private GeneticSequenceStyledTextWrapper sequenceStyledTextWrapper;
    
    private UndoManager undoManager;

    /** Flag which indicates is any unsaved changes happened. */
    private boolean hasUnsavedChanges = false;


    /**
     * StyledText wrapper class which allows embed multi range selection into a <code>StyledText</code>. <br>
     */
    public class GeneticSequenceStyledTextWrapper {

        /** Selection multi range. */
        private Multirange selectionMultirange;

        /**
         * Perform redo action. 
         */
        public void redo() {
            // Redo replays the stored action with updateUndoManager false, so the redone edit does
            // not push a new undo entry.
            if (canRedo()) {
                int finalPostion = 0;
                try {
                    UndoManager.UndoableAction ua = undoManager.popRedoAction();

                    if (ua.getActionId().equals("InsertResidue")) {
                        int position = (Integer) ua.getParameters()[0];
                        DNABase b = (DNABase) ua.getData();
                        insertionEvent(b, position, false);
                        finalPostion = position + 1;
                    } else if (ua.getActionId().equals("InsertSubsequence")) {
                        int position = (Integer) ua.getParameters()[0];
                        DNASequence ds = (DNASequence) ua.getData();
                        insertionEvent(ds, position, false);
                        finalPostion = position + ds.getLength();
                    } else if (ua.getActionId().equals("RemoveResidue")) {
                        int position = (Integer) ua.getParameters()[0];
                        // Redo of a single removal deletes whatever residue is now at the stored
                        // position, not the stored data.
                        deletionEvent((DNABase) dna.get(position), position, false);
                        finalPostion = position;
                    } else if (ua.getActionId().equals("RemoveSubsequence")) {
                        int fromIndex = (Integer) ua.getParameters()[0];
                        int toIndex = (Integer) ua.getParameters()[1];
                        finalPostion = fromIndex;
                        DNASequence ds = (DNASequence) ua.getData();
                        deletionEvent(ds, fromIndex, false);
                    }
                    // The text is rebuilt in this order: model, then margins, then view text, and
                    // only then is the caret placed, so the offset is computed against the new
                    // layout.
                    updateSequence();
                    adjustMargins();
                    resetViewText(false);
                    // finalPostion is a nucleotide index and has to be mapped to a text offset
                    // before it is used as the caret offset.
                    sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(finalPostion));
                    sequenceStyledText.showSelection();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }
        
        /**
         * Perform undo action. 
         */
        public void undo() {
            // Undo applies the inverse of the popped action: inserts are deleted, and removals are
            // reinserted from the stored data.
            int finalPostion = 0;
            if (canUndo()) {
                try {
                    UndoManager.UndoableAction ua = undoManager.popUndoAction();

                    if (ua.getActionId().equals("InsertResidue")) {
                        int position = (Integer) ua.getParameters()[0];
                        DNABase b = (DNABase) ua.getData();
                        deletionEvent(b, position, false);
                        finalPostion = position;
                    } else if (ua.getActionId().equals("InsertSubsequence")) {
                        int fromIndex = (Integer) ua.getParameters()[0];
                        hasUnsavedChanges = true;
                        // The caret is placed after the removed span's original end, computed from
                        // the stored subsequence length.
                        finalPostion = fromIndex + ((DNASequence) ua.getData()).getLength();
                        deletionEvent((DNASequence) ua.getData(), fromIndex, false);
                    } else if (ua.getActionId().equals("RemoveResidue")) {
                        int position = (Integer) ua.getParameters()[0];
                        DNABase b = (DNABase) ua.getData();
                        insertionEvent(b, position, false);
                        finalPostion = position + 1;
                    } else if (ua.getActionId().equals("RemoveSubsequence")) {
                        int position = (Integer) ua.getParameters()[0];
                        DNASequence ds = (DNASequence) ua.getData();
                        // The caret goes just after the restored subsequence.
                        finalPostion = position + ds.getLength();
                        insertionEvent(ds, position, false);
                    }
                    updateSequence();
                    adjustMargins();
                    resetViewText(false);
                    sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(finalPostion));
                    sequenceStyledText.showSelection();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }

        public boolean canUndo() {
            return !undoManager.emptyUndoStack();
        }

        public boolean canRedo() {
            return !undoManager.emptyRedoStack();
        }

        /**
         * Switch standard caret locking mode. When locked the caret is removed, else the standard caret is restored.
         */
        public void switchLock() {
            // Locking only hides the caret by setting it to null; unlocking restores stdCaret.
            locked = !locked;
            if (!locked) {
                sequenceStyledText.setCaret(stdCaret);
            } else {
                sequenceStyledText.setCaret(null);
            }
        }

        /** Lock status of the caret. */
        private boolean locked = false;

        /** Wrapped styled text. */
        private StyledText sequenceStyledText;

        /** Standard styled text caret. */
        private Caret stdCaret;

        /**
         * Selects codons x to y - 1 of reverse frame R1. The selection is built as one range per
         * displayed line, and only lines belonging to this frame are added. When y is 0, endOffset
         * stays 0, which is normally before startOffset, so nothing is selected.
         */
        private void selectFrameR1(int x, int y, boolean scrollToSelectionTop) {
            selectionMultirange.reset();
            sequenceStyledText.redraw();

            int startOffset = sequenceView.getOffsetAtFrameR1Position(x);
            int endOffset = 0;
            if (y - 1 >= 0) {
                endOffset = sequenceView.getOffsetAtFrameR1Position(y - 1);
            }

            int startLine = sequenceView.getLineAtOffset(startOffset);
            int endLine = sequenceView.getLineAtOffset(endOffset);

            // If the computed end comes before the start, the selection stays empty after the
            // reset.
            if (startOffset <= endOffset) {
                if (startLine != endLine) {
                    // The first line's range stops one character before the next line's start
                    // offset, which drops the line delimiter from the selection.
                    selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
                    // Rows of one frame repeat every getLineSkip() lines, so stepping by that
                    // amount visits only this frame's rows between the first and last line.
                    for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip()) {
                        selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
                    }
                    // The last range runs from the line start up to and including endOffset, hence
                    // the + 1.
                    selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
                } else {
                    selectionMultirange.add(startOffset, endOffset - startOffset + 1);
                }

                if (scrollToSelectionTop) {
                    int topLine = startLine;
                    // The view scrolls back to the top line of the block holding startLine, so the
                    // other rows of the block stay visible.
                    while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) {
                        topLine--;
                    }
                    sequenceStyledText.setTopIndex(topLine);
                }

                // Repaints the whole span from the first to the last range, including the rows
                // skipped between them.
                sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
            }
        }

        /**
         * Same line-by-line selection as selectFrameR1, using frame R2 offsets.
         */
        private void selectFrameR2(int x, int y, boolean scrollToSelectionTop) {
            selectionMultirange.reset();
            sequenceStyledText.redraw();

            int startOffset = sequenceView.getOffsetAtFrameR2Position(x);
            int endOffset = 0;
            if (y - 1 >= 0) {
                endOffset = sequenceView.getOffsetAtFrameR2Position(y - 1);
            }

            int startLine = sequenceView.getLineAtOffset(startOffset);
            int endLine = sequenceView.getLineAtOffset(endOffset);

            if (startOffset <= endOffset) {
                if (startLine != endLine) {
                    selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
                    for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip()) {
                        selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
                    }
                    selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
                } else {
                    selectionMultirange.add(startOffset, endOffset - startOffset + 1);
                }

                if (scrollToSelectionTop) {
                    int topLine = startLine;
                    while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) {
                        topLine--;
                    }
                    sequenceStyledText.setTopIndex(topLine);
                }

                sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
            }
        }

        /**
         * Same line-by-line selection as selectFrameR1, using frame R3 offsets.
         */
        private void selectFrameR3(int x, int y, boolean scrollToSelectionTop) {
            selectionMultirange.reset();
            sequenceStyledText.redraw();
            int startOffset = sequenceView.getOffsetAtFrameR3Position(x);
            int endOffset = 0;
            if (y - 1 >= 0) {
                endOffset = sequenceView.getOffsetAtFrameR3Position(y - 1);
            }
            int startLine = sequenceView.getLineAtOffset(startOffset);
            int endLine = sequenceView.getLineAtOffset(endOffset);

            if (startOffset <= endOffset) {
                if (startLine != endLine) {
                    selectionMultirange.add(startOffset, sequenceStyledText.getOffsetAtLine(startLine + 1) - 1 - startOffset);
                    for (int i = startLine + sequenceView.getLineSkip(); i < endLine; i += sequenceView.getLineSkip()) {
                        selectionMultirange.add(sequenceStyledText.getOffsetAtLine(i), sequenceStyledText.getLine(i).length());
                    }
                    selectionMultirange.add(sequenceStyledText.getOffsetAtLine(endLine), endOffset - sequenceStyledText.getOffsetAtLine(endLine) + 1);
                } else {
                    selectionMultirange.add(startOffset, endOffset - startOffset + 1);
                }

                if (scrollToSelectionTop) {
                    int topLine = startLine;
                    while (!sequenceView.isTopLine(topLine) && !sequenceView.isSkipLine(topLine)) {
                        topLine--;
                    }
                    sequenceStyledText.setTopIndex(topLine);
                }

                sequenceStyledText.redrawRange(selectionMultirange().getStart(), selectionMultirange().getEnd() - selectionMultirange().getStart(), true);
            }
        }

        /**
         * Transfer selection range to appropriate DNA or protein.
         */
        public void transferSelection() {

            // The kind of row holding the selection start decides the direction of the transfer.
            // Nucleotide rows map to a translated frame, and frame rows map back to nucleotides.
            int selectionLineIndex = GeneticSequenceSashForm.this.sequenceView.getLineAtOffset(selectionMultirange.getStart());

            if (GeneticSequenceSashForm.this.sequenceView.isDnaForwardLine(selectionLineIndex) || GeneticSequenceSashForm.this.sequenceView.isRnaForwardLine(selectionLineIndex)) {
                int startPosition = GeneticSequenceSashForm.this.sequenceView.getNucleotidePositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getStart());
                int endPosition = GeneticSequenceSashForm.this.sequenceView.getNucleotidePositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getEnd());

                // The forward frame is chosen by the first nucleotide's position modulo 3. The
                // frame is only switched when that frame is enabled and at least three characters
                // are selected; otherwise the current selection is kept.
                switch (startPosition % 3) {
                case 0:
                    if (GeneticSequenceSashForm.this.sequenceView.isFrameF1Enabled() && GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3) {
                        selectionMultirange.reset();
                        // Positions are converted to codon indexes. Example: nucleotides 0..5 give
                        // codons 0 and (5 + 1) / 3 = 2. The second argument is exclusive, because
                        // selectFrame* subtracts 1 from it.
                        selectFrameF1(startPosition / 3, (endPosition + 1) / 3, false);
                    }
                    break;
                case 1:
                    if (GeneticSequenceSashForm.this.sequenceView.isFrameF2Enabled() && GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3) {
                        selectionMultirange.reset();
                        // Frame F2 codons start at nucleotide 1, so one is subtracted before
                        // dividing. Example: nucleotides 1..6 give codons 0 and 6 / 3 = 2.
                        selectFrameF2((startPosition - 1) / 3, (endPosition - 0) / 3, false);
                    }
                    break;
                case 2:
                    if (GeneticSequenceSashForm.this.sequenceView.isFrameF3Enabled() && GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3) {
                        selectionMultirange.reset();
                        // Frame F3 codons start at nucleotide 2. Example: nucleotides 2..7 give
                        // codons 0 and 6 / 3 = 2.
                        selectFrameF3((startPosition - 2) / 3, (endPosition - 1) / 3, false);
                    }
                    break;
                default:
                    break;
                }

            } else if (GeneticSequenceSashForm.this.sequenceView.isDnaComplementLine(selectionLineIndex) || GeneticSequenceSashForm.this.sequenceView.isRnaForwardLine(selectionLineIndex)) {
                int startPosition = GeneticSequenceSashForm.this.sequenceView.getNucleotidePositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getStart() - 1);
                int endPosition = GeneticSequenceSashForm.this.sequenceView.getNucleotidePositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getEnd() - 1);

                // Complement lines map offsets one to the left of the selection bounds, then pick
                // the reverse frame from the distance between the last selected nucleotide and the
                // sequence end. Example: length 10, endPosition 8 gives (10 - 1 - 8) % 3 = 1, so
                // frame R2 is tried.
                switch ((dna.getLength() - 1 - endPosition) % 3) {

                case 0:
                    if (GeneticSequenceSashForm.this.sequenceView.isFrameR1Enabled() && GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3) {
                        // R1 codons are counted from the sequence end, so the leftover length % 3
                        // shifts the end index before dividing by 3. Example: length 10 gives
                        // correction 1, and endPosition 8 maps to (8 + 1 - 1) / 3 = 2.
                        int positionCorrection = dna.getLength() % 3;
                        selectionMultirange.reset();
                        selectFrameR1((startPosition + 1) / 3, (endPosition + 1 - positionCorrection) / 3, false);
                    }
                    break;
                case 1:
                    if (GeneticSequenceSashForm.this.sequenceView.isFrameR2Enabled() && GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3) {
                        // Frame R2 starts one base further from the end than R1, hence the +2
                        // before taking the remainder. Example: length 10 gives (10 + 2) % 3 = 0.
                        int positionCorrection = (dna.getLength() + 2) % 3;
                        selectionMultirange.reset();
                        selectFrameR2((startPosition + 1) / 3, (endPosition + 1 - positionCorrection) / 3, false);
                    }
                    break;
                case 2:
                    if (GeneticSequenceSashForm.this.sequenceView.isFrameR3Enabled() && GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getTotalLength() >= 3) {
                        // Frame R3 starts two bases further from the end than R1, hence the +1
                        // before taking the remainder. Example: length 10 gives (10 + 1) % 3 = 2.
                        int positionCorrection = (dna.getLength() + 1) % 3;
                        selectionMultirange.reset();
                        selectFrameR3((startPosition + 1) / 3, (endPosition + 1 - positionCorrection) / 3, false);
                    }
                    break;
                default:
                    break;
                }

            } else if (GeneticSequenceSashForm.this.sequenceView.isFrameF1Line(selectionLineIndex)) {
                int startPosition = GeneticSequenceSashForm.this.sequenceView.getFrameF1PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getStart());
                int endPosition = GeneticSequenceSashForm.this.sequenceView.getFrameF1PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getEnd());
                selectionMultirange.reset();
                // Each F1 codon k covers nucleotides 3k..3k+2, so the end passed is (endPosition +
                // 1) * 3, one past the last nucleotide.
                selectDna(startPosition * 3, (endPosition + 1) * 3, false);

            } else if (GeneticSequenceSashForm.this.sequenceView.isFrameF2Line(selectionLineIndex)) {

                int startPosition = GeneticSequenceSashForm.this.sequenceView.getFrameF2PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getStart());
                int endPosition = GeneticSequenceSashForm.this.sequenceView.getFrameF2PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getEnd());
                selectionMultirange.reset();
                // F2 codons start one nucleotide after F1 codons, so every bound is shifted by
                // one.
                selectDna(startPosition * 3 + 1, (endPosition + 1) * 3 + 1, false);

            } else if (GeneticSequenceSashForm.this.sequenceView.isFrameF3Line(selectionLineIndex)) {
                int startPosition = GeneticSequenceSashForm.this.sequenceView.getFrameF3PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getStart());
                int endPosition = GeneticSequenceSashForm.this.sequenceView.getFrameF3PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getEnd());

                selectionMultirange.reset();
                // F3 codons start two nucleotides after F1 codons, so every bound is shifted by
                // two.
                selectDna(startPosition * 3 + 2, (endPosition + 1) * 3 + 2, false);

            } else if (GeneticSequenceSashForm.this.sequenceView.isFrameR1Line(selectionLineIndex)) {
                // This is the inverse of the R1 mapping above. Codon index k covers nucleotides
                // from k * 3 + correction, so with length 10, codons 0..2 map to nucleotides
                // 1..10.
                int positionCorrection = dna.getLength() % 3;
                int startPosition = GeneticSequenceSashForm.this.sequenceView.getFrameR1PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getStart());
                int endPosition = GeneticSequenceSashForm.this.sequenceView.getFrameR1PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getEnd());

                selectionMultirange.reset();
                selectDnaR(startPosition * 3 + positionCorrection, (endPosition + 1) * 3 + positionCorrection, false);

            } else if (GeneticSequenceSashForm.this.sequenceView.isFrameR2Line(selectionLineIndex)) {
                int positionCorrection = (dna.getLength() + 2) % 3;
                int startPosition = GeneticSequenceSashForm.this.sequenceView.getFrameR2PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getStart());
                int endPosition = GeneticSequenceSashForm.this.sequenceView.getFrameR2PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getEnd());

                selectionMultirange.reset();
                selectDnaR(startPosition * 3 + positionCorrection, (endPosition + 1) * 3 + positionCorrection, false);

            } else if (GeneticSequenceSashForm.this.sequenceView.isFrameR3Line(selectionLineIndex)) {
                int positionCorrection = (dna.getLength() + 1) % 3;
                int startPosition = GeneticSequenceSashForm.this.sequenceView.getFrameR3PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getStart());
                int endPosition = GeneticSequenceSashForm.this.sequenceView.getFrameR3PositionAtOffset(GeneticSequenceSashForm.this.sequenceStyledTextWrapper.selectionMultirange.getEnd());

                selectionMultirange.reset();
                selectDnaR(startPosition * 3 + positionCorrection, (endPosition + 1) * 3 + positionCorrection, false);
            }
        }

        /**
         * Return selection multirange.
         * @return selection multirange.
         */
        public Multirange selectionMultirange() {
            return selectionMultirange;
        }

    }

    @Override
    public boolean canShowAnnotaionSet(String keySet) {
        String seqName = dna.getSeqName();
        
        // Only sequences with annotations under keySet in the callback composite can show that
        // annotation set.
        if (callbackComposite.isSeqHasAnnotation(seqName, keySet)) {
            return true;
        }

        return false;
    }

    /**
     * Insert residue into the sequence.
     * @param dnaBase inserted dna residue.
     * @param position insertion position.
     * @param updateUndoManager flag which indicates is undo manager should be updated.
     */
    public void insertionEvent(DNABase dnaBase, int position, boolean updateUndoManager) throws IOException {

        // The undo entry is pushed before the model changes. The position is stored as the only
        // parameter and the residue as the data.
        if (updateUndoManager) {
            undoManager.pushUndoAction("InsertResidue", dnaBase, new Object[] { position });
        }
        dna.add(position, dnaBase);

        hasUnsavedChanges = true;

        updateSequence();

        // The time editor is notified after the local sequence has already been updated.
        callbackComposite.getTimeEditor().insertionEvent(timeSequence, position, dnaBase.toString());

    }

    /**
     * Insert residue into the sequence.
     * @param dnaBase inserted dna residue.
     * @param position insertion position.
     */
    public void insertionEvent(DNABase dnaBase, int position) throws IOException {
        insertionEvent(dnaBase, position, true);
    }

    /**
     * Insert subsequence into the sequence.
     * @param insertionSequence inserted subsequence.
     * @param position insertion position.
     * @param updateUndoManager flag which indicates is undo manager should be updated.
     */
    public void insertionEvent(DNASequence insertionSequence, int position, boolean updateUndoManager) throws IOException {
        if (updateUndoManager) {
            undoManager.pushUndoAction("InsertSubsequence", insertionSequence, new Object[] { position });
        }
        dna.add(position, insertionSequence);
        hasUnsavedChanges = true;

        updateSequence();
        callbackComposite.getTimeEditor().insertionEvent(timeSequence,position,insertionSequence.toString());
    }

    /**
     * Insert subsequence into the sequence.
     * @param insertionSequence inserted subsequence.
     * @param position insertion position.
     */
    public void insertionEvent(DNASequence insertionSequence, int position) throws IOException {
        insertionEvent(insertionSequence, position, true);
    }

    /**
     * Remove residue from the sequence.
     * @param dnaBase removed dna residue.
     * @param position removal position.
     * @param updateUndoManager flag which indicates is undo manager should be updated.
     */
    public void deletionEvent(DNABase dnaBase, int position, boolean updateUndoManager) throws IOException {
        // The passed residue is what gets stored for undo. The model removal uses only the
        // position.
        if (updateUndoManager) {
            undoManager.pushUndoAction("RemoveResidue", dnaBase, new Object[] { position });
        }
        dna.remove(position);
        hasUnsavedChanges = true;

        updateSequence();

        callbackComposite.getTimeEditor().deletionEvent(timeSequence, position, dnaBase.toString());
        
    }

    /**
     * Remove residue from the sequence.
     * @param dnaBase removed dna residue.
     * @param position removal position.
     */
    public void deletionEvent(DNABase dnaBase, int position) throws IOException {
        deletionEvent(dnaBase, position, true);
    }

    /**
     * Remove subsequence from the sequence.
     * @param deletionSequence removed subsequence.
     * @param position removal position.
     * @param updateUndoManager flag which indicates is undo manager should be updated.
     */
    public void deletionEvent(DNASequence deletionSequence, int position, boolean updateUndoManager) throws IOException {
        // The end index is exclusive, derived from the subsequence length. Example: position 4
        // with length 3 removes indexes 4..6 and stores endPosition 7.
        int endPosition = position + deletionSequence.getLength();

        if (updateUndoManager) {
            undoManager.pushUndoAction("RemoveSubsequence", deletionSequence, new Object[] { position, endPosition });
        }
        // The range is removed using the length of the given subsequence, not by comparing its
        // content with what is there.
        dna.removeRange(position, endPosition);
        hasUnsavedChanges = true;

        updateSequence();

        callbackComposite.getTimeEditor().deletionEvent(timeSequence,position,deletionSequence.toString());
        
    }

    public void deletionEvent(DNASequence deletionSequence, int position) throws IOException {
        deletionEvent(deletionSequence, position, true);
    }
    
}
