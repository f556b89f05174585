/*
 * Styles each line of a protein sequence StyledText on lineGetStyle. On lines that the
 * ProteinSequenceView reports as protein lines, every amino acid given a colour through
 * setAminoAcidColor is coloured, and the wrapper's selection is intersected with the line through
 * Multirange. Selected residues that have a colour keep it over the selection background. All
 * candidate ranges go into one list, and flattenRanges turns that list into sorted,
 * non-overlapping StyleRanges for the line.
 */
package com.calvetro.time.tab_composite;

import com.calvetro.javabiotoolkit.AminoAcid;
import com.calvetro.javabiotoolkit.views.ProteinSequenceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;

public class ProteinSequenceCompositeLineStyleListener implements LineStyleListener {
	private ProteinSequenceSashForm psSashForm;
	private ProteinSequenceSashForm.ProteinSequenceStyledTextWrapper psStyledTextWrapper;
	private Color selectionForeground;
	private Color selectionBackground;
	/**
	 * Keyed by the amino acid's toString(); it starts empty, so only selection styling appears
	 * until setAminoAcidColor is called.
	 */
	private Map<String, Color>aminoAcidColourMap; 
	
	
	
	public ProteinSequenceCompositeLineStyleListener(ProteinSequenceSashForm psSashForm,
			ProteinSequenceSashForm.ProteinSequenceStyledTextWrapper psStyledTextWrapper, Color selectionForeground, Color selectionBackground) {
		super();
		this.psSashForm = psSashForm;
		this.psStyledTextWrapper = psStyledTextWrapper;
		this.selectionForeground = selectionForeground;
		this.selectionBackground = selectionBackground;
		this.aminoAcidColourMap = new HashMap<>();
	}


	public void setAminoAcidColor(AminoAcid a, Color aminoAcidColor) {
		aminoAcidColourMap.put(a.toString(), aminoAcidColor);
	}


	@Override
	public void lineGetStyle(LineStyleEvent event) {
		List<StyleRange> allRanges = new ArrayList<>();
		Multirange lineMultirange = new Multirange(event.lineOffset, event.lineText.length());
		int lineIndex = ((ProteinSequenceView) psSashForm.getView()).lineAtOffset(event.lineOffset);
		// Lines that are not protein lines add no ranges and end up with an empty styles array.
		if (((ProteinSequenceView) psSashForm.getView()).isProteinLine(lineIndex)) {
			Map<String, Multirange>aminoAcidMultirangesMap = new HashMap<>();
			for (String aminoString : aminoAcidColourMap.keySet()) {
				aminoAcidMultirangesMap.put(aminoString, new Multirange());
			}
			for (String aminoString : aminoAcidMultirangesMap.keySet()) {
				Multirange aminoMultirange = aminoAcidMultirangesMap.get(aminoString);
				Color nuclColour = aminoAcidColourMap.get(aminoString);
				int fromIndex = -1;
				// Each match of the amino acid's string is marked as one character at the line
				// offset plus the match index.
				while ((fromIndex = event.lineText.indexOf(aminoString, fromIndex+1)) >= 0) {
					aminoMultirange.add(event.lineOffset + fromIndex, 1);
					allRanges.add(new StyleRange(event.lineOffset + fromIndex, 1, nuclColour, null));
				}
			}

			Multirange selectionLineMultirange = this.psStyledTextWrapper.selectionMultirange().overlappingStyleRanges(lineMultirange);
			for (Point range : selectionLineMultirange) {
				allRanges.add(new StyleRange(range.x, range.y, selectionForeground, selectionBackground));
			}
			// These ranges come after the selection range in the list, so when flattening paints
			// them later, a selected residue shows its own colour on the selection background.
			for (String aminoString : aminoAcidMultirangesMap.keySet()) {
				Multirange aminoMultirange = aminoAcidMultirangesMap.get(aminoString);
				Color aminoColour = aminoAcidColourMap.get(aminoString);
				Multirange selectionAminoMultirange = this.psStyledTextWrapper.selectionMultirange().overlappingStyleRanges(aminoMultirange);
				for (Point range : selectionAminoMultirange) {
					allRanges.add(new StyleRange(range.x, range.y, aminoColour, selectionBackground));
				}
			}
			
		}
		// Later ranges are layered over earlier ones, and the result is sorted by start offset
		// without overlaps.
		event.styles = flattenRanges(allRanges, event.lineOffset, event.lineText.length());
	}

	/**
	 * Paints the ranges onto per-character colour arrays in list order, with later ranges
	 * overwriting earlier ones and parts outside the line clipped away, then merges runs of
	 * characters with the same colours. Take lineOffset 50 and length 6, red residues at indices 1
	 * and 2, and a selection covering offsets 52 to 54. The result is (51,1 red), (52,1 red on the
	 * selection background) and (53,2 selection colours).
	 */
	private static StyleRange[] flattenRanges(List<StyleRange> ranges, int lineOffset, int lineLength) {
		Color[] fg = new Color[lineLength];
		Color[] bg = new Color[lineLength];
		boolean[] styled = new boolean[lineLength];
		for (StyleRange r : ranges) {
			int from = Math.max(r.start - lineOffset, 0);
			int to = Math.min(r.start + r.length - lineOffset, lineLength);
			for (int i = from; i < to; i++) {
				fg[i] = r.foreground;
				bg[i] = r.background;
				styled[i] = true;
			}
		}
		List<StyleRange> result = new ArrayList<>();
		int i = 0;
		while (i < lineLength) {
			if (!styled[i]) {
				i++;
				continue;
			}
			int j = i + 1;
			// A run continues while the Color references are identical; two distinct Color objects
			// with equal values still split the run.
			while (j < lineLength && styled[j] && fg[j] == fg[i] && bg[j] == bg[i]) {
				j++;
			}
			// Characters that no range covered are skipped and get no StyleRange.
			result.add(new StyleRange(lineOffset + i, j - i, fg[i], bg[i]));
			i = j;
		}
		return result.toArray(new StyleRange[] {});
	}

}
