/*
 * Styles each line of a StyledText that shows a genetic sequence, answering every lineGetStyle
 * call with colour ranges for that line. The line's start offset is turned into a line index by
 * the sash form's GeneticSequenceView, and that index picks the branch. Forward reading-frame
 * lines colour start and stop residues whose codon belongs to the genetic code's start or stop
 * set. Reverse-frame lines do the same after calling complement and reverse on the codon, and DNA
 * or RNA lines colour each base found in the nucleotide colour map. In every branch the wrapper's
 * selection is intersected with the line and with the coloured positions through Multirange.
 */
package com.calvetro.time.tab_composite;

import com.calvetro.javabiotoolkit.AminoAcid;
import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.RNABase;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;

public class GeneticSequenceCompositeLineStyleListener implements LineStyleListener {
	/**
	 * Provides the view that classifies lines and maps offsets to nucleotide columns, the sequence
	 * that codons are read from, and the genetic code that supplies start and stop amino acids and
	 * codons.
	 */
	private GeneticSequenceSashForm gssf;
	/**
	 * Source of selectionMultirange(), the selected offsets that are intersected with every styled
	 * line.
	 */
	private GeneticSequenceSashForm.GeneticSequenceStyledTextWrapper gsstw;
	private Color selectionForeground;
	private Color selectionBackground;
	/**
	 * Foregrounds for start and stop residues; the setters replace them, and the new colour is
	 * used from the next lineGetStyle call on.
	 */
	private Color startAminosColor;
	private Color stopAminosColor;
	/**
	 * Keyed by the base's toString(); it is empty after construction, so nucleotide lines get only
	 * selection styling until setNucleotideColor is called.
	 */
	private Map<String,Color>nucleotideColourMap;
	
	private class StyleRangeComparator implements Comparator<StyleRange> {

		@Override
		public int compare(StyleRange o1, StyleRange o2) {
			// Orders by start offset, then by length; for (104,3), (100,10) and (104,1) the result
			// is (100,10), (104,1), (104,3).
			if(o1.start != o2.start)
				return o1.start - o2.start;
			else return o1.length - o2.length;
		}
		
	}
	
	public GeneticSequenceCompositeLineStyleListener(GeneticSequenceSashForm gsSashForm,
			GeneticSequenceSashForm.GeneticSequenceStyledTextWrapper gsStyledTextWrapper, Color selectionForeground, Color selectionBackground,
			Color startAminosColor, Color stopAminosColor) {
		super();
		this.gssf = gsSashForm;
		this.gsstw = gsStyledTextWrapper;
		this.selectionForeground = selectionForeground;
		this.selectionBackground = selectionBackground;
		this.startAminosColor = startAminosColor;
		this.stopAminosColor = stopAminosColor;
		nucleotideColourMap = new HashMap<>();
	}

	public void setStartAminosColor(Color startAminosColor) {
		this.startAminosColor = startAminosColor;
	}

	public void setStopAminosColor(Color stopAminosColor) {
		this.stopAminosColor = stopAminosColor;
	}
	
	public void setNucleotideColor(DNABase b, Color nucleotideColor) {
		nucleotideColourMap.put(b.toString(), nucleotideColor);
		// T's colour is also stored under U's string, so U characters on RNA lines take the same
		// colour as T.
		if (b == DNABase.T) {
			nucleotideColourMap.put(RNABase.U.toString(), nucleotideColor);
		}
	}

	@Override
	public void lineGetStyle(LineStyleEvent event) {
		List<StyleRange> allRanges = new ArrayList<>();
		// Covers the whole line, from lineOffset for the text's length, so intersecting it with
		// the selection leaves only the selected part of this line.
		Multirange lineMultirange = new Multirange(event.lineOffset, event.lineText.length());
		// Collect the one-character offsets of start and stop residues that pass the codon check,
		// so they can later be intersected with the selection.
		Multirange forwardStartAminosMultirange = new Multirange();
		Multirange forwardStopAminosMultirange = new Multirange();
		String lineText = event.lineText;
		int eventLineOffset = event.lineOffset;
		// The forward-frame check below is a separate if, while the nucleotide check is the else
		// of the reverse-frame check.
		int lineIndex = ((GeneticSequenceView) gssf.getView()).getLineAtOffset(eventLineOffset);
		if (((GeneticSequenceView) gssf.getView()).isFrameF3Line(lineIndex)
				|| ((GeneticSequenceView) gssf.getView()).isFrameF2Line(lineIndex)
				|| ((GeneticSequenceView) gssf.getView()).isFrameF1Line(lineIndex)) {
			for (AminoAcid stopAmino : gssf.getGeneticCode().stopAminoAcids()) {
					char aminoChar = stopAmino.getUpperCaseChar();
					int fromIndex = -1;
					
					// Starting fromIndex at -1 and searching from fromIndex+1 visits each
					// occurrence of the residue character once, left to right, and stops when
					// indexOf returns -1.
					while ((fromIndex = lineText.indexOf(aminoChar, fromIndex+1)) >= 0) {
						int dnaPosition = ((GeneticSequenceView) gssf.getView()).nucleotideColumnAtOffset(eventLineOffset + fromIndex);
						// The codon bounds are dnaPosition - 1 and dnaPosition + 2, three apart,
						// so column 13 gives bounds 12 and 15. Only a residue whose codon is in
						// the stop set is coloured, which leaves the same character from any other
						// codon plain.
						DNASequence codon = (DNASequence) gssf.getSequence().getSubsequence(dnaPosition - 1, dnaPosition + 2);
						if (gssf.getGeneticCode().getStopCodons().contains(codon)) {
							forwardStopAminosMultirange.add(eventLineOffset + fromIndex, 1);
							allRanges.add(new StyleRange(eventLineOffset + fromIndex, 1, this.stopAminosColor, null));
						}
					}
			}
			for (AminoAcid startAmino : gssf.getGeneticCode().startAminoAcids()) {
					char aminoChar = startAmino.getUpperCaseChar();
					int fromIndex = -1;
					while ((fromIndex = lineText.indexOf(aminoChar, fromIndex+1)) >= 0) {
						int dnaPosition = ((GeneticSequenceView) gssf.getView()).nucleotideColumnAtOffset(eventLineOffset + fromIndex);
						DNASequence codon = (DNASequence) gssf.getSequence().getSubsequence(dnaPosition - 1, dnaPosition + 2);
						if (gssf.getGeneticCode().getStartCodons().contains(codon)) {
							forwardStartAminosMultirange.add(eventLineOffset + fromIndex, 1);
							allRanges.add(new StyleRange(eventLineOffset + fromIndex, 1, this.startAminosColor, null));
						}
					}
			}
			// The plain selection range goes into the list before the selected start and stop
			// residues, which then keep their own foreground on the selection background.
			Multirange selectionLineMultirange = this.gsstw.selectionMultirange().overlappingStyleRanges(lineMultirange);
			for (Point range : selectionLineMultirange) {
				allRanges.add(new StyleRange(range.x, range.y, selectionForeground, selectionBackground));
			}
			Multirange selectionStartMultirange = this.gsstw.selectionMultirange().overlappingStyleRanges(forwardStartAminosMultirange);
			for (Point range : selectionStartMultirange) {
				allRanges.add(new StyleRange(range.x, range.y, startAminosColor, selectionBackground));
			}
			Multirange selectionStopMultirange = this.gsstw.selectionMultirange().overlappingStyleRanges(forwardStopAminosMultirange);
			for (Point range : selectionStopMultirange) {
				allRanges.add(new StyleRange(range.x, range.y, stopAminosColor, selectionBackground));
			}
		}
		if (((GeneticSequenceView) gssf.getView()).isFrameR3Line(lineIndex)
				|| ((GeneticSequenceView) gssf.getView()).isFrameR2Line(lineIndex)
				|| ((GeneticSequenceView) gssf.getView()).isFrameR1Line(lineIndex)) {
			for (AminoAcid startAmino : gssf.getGeneticCode().startAminoAcids()) {
					char aminoChar = startAmino.getUpperCaseChar();
					int fromIndex = -1;
					while ((fromIndex = event.lineText.indexOf(aminoChar, fromIndex+1)) >= 0) {
						int dnaPosition = ((GeneticSequenceView) gssf.getView()).nucleotideColumnAtOffset(event.lineOffset + fromIndex);
						DNASequence codon = (DNASequence) gssf.getSequence().getSubsequence(dnaPosition - 1, dnaPosition + 2);
						// The codon goes through complement and reverse before the start-codon
						// lookup; the stop loop below does the same.
						codon.complement(new NullProgressMonitor()).reverse(new NullProgressMonitor());
						if (gssf.getGeneticCode().getStartCodons().contains(codon)) {
							// Reverse-frame hits go into the same start and stop multiranges as
							// forward hits, so the selection overlay below treats both frames
							// alike.
							forwardStartAminosMultirange.add(event.lineOffset + fromIndex, 1);
							allRanges.add(new StyleRange(event.lineOffset + fromIndex, 1, this.startAminosColor, null));
						}
					}
			}
			for (AminoAcid stopAmino : gssf.getGeneticCode().stopAminoAcids()) {
					char aminoChar = stopAmino.getUpperCaseChar();
					int fromIndex = -1;
					while ((fromIndex = event.lineText.indexOf(aminoChar, fromIndex+1)) >= 0) {
						int dnaPosition = ((GeneticSequenceView) gssf.getView()).nucleotideColumnAtOffset(event.lineOffset + fromIndex);
						DNASequence codon = (DNASequence) gssf.getSequence().getSubsequence(dnaPosition - 1, dnaPosition + 2);
						codon.complement(new NullProgressMonitor()).reverse(new NullProgressMonitor());
						if (gssf.getGeneticCode().getStopCodons().contains(codon)) {
							forwardStopAminosMultirange.add(event.lineOffset + fromIndex, 1);
							allRanges.add(new StyleRange(event.lineOffset + fromIndex, 1, this.stopAminosColor, null));
						}
					}
			}
			Multirange selectionLineMultirange = this.gsstw.selectionMultirange().overlappingStyleRanges(lineMultirange);
			for (Point range : selectionLineMultirange) {
				allRanges.add(new StyleRange(range.x, range.y, selectionForeground, selectionBackground));
			}
			Multirange selectionStartMultirange = this.gsstw.selectionMultirange().overlappingStyleRanges(forwardStartAminosMultirange);
			for (Point range : selectionStartMultirange) {
				allRanges.add(new StyleRange(range.x, range.y, startAminosColor, selectionBackground));
			}
			Multirange selectionStopMultirange = this.gsstw.selectionMultirange().overlappingStyleRanges(forwardStopAminosMultirange);
			for (Point range : selectionStopMultirange) {
				allRanges.add(new StyleRange(range.x, range.y, stopAminosColor, selectionBackground));
			}
		} else if (((GeneticSequenceView) gssf.getView()).isDnaForwardLine(lineIndex)
				|| ((GeneticSequenceView) gssf.getView()).isRnaForwardLine(lineIndex)
				|| ((GeneticSequenceView) gssf.getView()).isDnaComplementLine(lineIndex)
				|| ((GeneticSequenceView) gssf.getView()).isRnaComplementLine(lineIndex)){
			// One empty multirange per coloured base, filled with that base's offsets and later
			// intersected with the selection.
			Map<String, Multirange>nucleotideMultirangesMap = new HashMap<>();
			for (String nuclString : this.nucleotideColourMap.keySet()) {
				nucleotideMultirangesMap.put(nuclString, new Multirange());
			}
			for (String nuclString : nucleotideMultirangesMap.keySet()) {
				Multirange nuclMultirange = nucleotideMultirangesMap.get(nuclString);
				Color nuclColour = nucleotideColourMap.get(nuclString);
				int fromIndex = -1;
				// Searches for the base's string and marks each match with length 1 at the line
				// offset plus the match index; for lineOffset 200 and a match at index 7, the
				// range is (207,1).
				while ((fromIndex = event.lineText.indexOf(nuclString, fromIndex+1)) >= 0) {
					nuclMultirange.add(event.lineOffset + fromIndex, 1);
					allRanges.add(new StyleRange(event.lineOffset + fromIndex, 1, nuclColour, null));
				}
			}

			Multirange selectionLineMultirange = this.gsstw.selectionMultirange().overlappingStyleRanges(lineMultirange);
			for (Point range : selectionLineMultirange) {
				allRanges.add(new StyleRange(range.x, range.y, selectionForeground, selectionBackground));
			}
			for (String nuclString : nucleotideMultirangesMap.keySet()) {
				Multirange nuclMultirange = nucleotideMultirangesMap.get(nuclString);
				Color nuclColour = nucleotideColourMap.get(nuclString);
				Multirange selectionNuclMultirange = this.gsstw.selectionMultirange().overlappingStyleRanges(nuclMultirange);
				for (Point range : selectionNuclMultirange) {
					allRanges.add(new StyleRange(range.x, range.y, nuclColour, selectionBackground));
				}
			}
			
		}

		// Sorting by start and then length gives the order the text widget receives. A line that
		// matches no branch leaves allRanges empty, so the event gets an empty array.
		Collections.sort(allRanges, new StyleRangeComparator());
		event.styles = allRanges.toArray(new StyleRange[] {});
	}

}
