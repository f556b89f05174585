package com.calvetro.javabiotoolkit.views;

import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledTextContent;
import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;

/**
 * This class lays out a sequence as blocks of text lines. Each block holds one line per enabled
 * field (frames +3, +2, +1, RNA+, DNA+, DNA-, RNA-, frames -1, -2, -3) and is followed by skip
 * lines. Offsets and line indexes are worked out from this layout.
 */
public class GeneticSequenceView implements ISequenceView, StyledTextContent {

	private int sequenceLength;

	private boolean frameF3Enabled;
	private boolean frameF2Enabled;
	private boolean frameF1Enabled;
	private boolean rnaDirectEnabled; // RNA +
	private boolean dnaDirectEnabled; // DNA +
	private boolean dnaComplementEnabled; // DNA -
	private boolean rnaComplementEnabled;// RNA -
	private boolean frameR1Enabled;
	private boolean frameR2Enabled;
	private boolean frameR3Enabled;

	/**
	 * Each char of skip is one empty line between blocks, and lineSkip counts these lines too.
	 */
	private String skip = "\n\n";
	// lines per block: the skip lines plus one line per enabled field
	private int lineSkip = 2;

	private int lineSymbolCount; // symbols per line, a multiple of the
									// delimited block length
	private int lineCharCount; // symbols plus delimiters of a full line
	private int lastLineSymbolCount;
	private int lastLineCharCount;
	private int blockCount;

	private String delimiterString = "|";
	private String delimitedBlockRegex = "..........";
	private String delimiterReplaceRegex = delimiterString + "$0";

	private char padChar = ' ';
	/**
	 * Each char of topPad is one line before the first block. Many index calculations subtract
	 * topPad.length().
	 */
	private String topPad = "\n";

	/**
	 * The text shown by the view.
	 */
	public StringBuilder viewSB;

	private List<TextChangeListener> listeners;

	/**
	 * Creates a view of the given sequence showing the forward DNA and the
	 * complementary DNA lines.
	 * 
	 * @param ds
	 *            sequence to show
	 * @param gc
	 *            genetic code used to translate the frames
	 * @param symbolsPerLine
	 *            requested symbols per line, rounded down to a multiple of
	 *            the delimited block length
	 * @param monitor
	 *            progress monitor
	 */
	public GeneticSequenceView(DNASequence ds, GeneticCode gc,
			int symbolsPerLine, IProgressMonitor monitor) {
		super();
		sequenceLength = ds.getLength();

		// sequenceLength must be set before this call, because the block counts depend on it.
		setLineSymbolCount(symbolsPerLine);

		// all false at construction
		frameF3Enabled = false;
		frameF2Enabled = false;
		frameF1Enabled = false;
		rnaDirectEnabled = false;
		dnaDirectEnabled = false;
		dnaComplementEnabled = false;
		rnaComplementEnabled = false;
		frameR1Enabled = false;
		frameR2Enabled = false;
		frameR3Enabled = false;

		setDnaDirectEnabled(true);
		setDnaComplementEnabled(true);

		// The two enabled lines must already be counted in lineSkip here, or the initial capacity
		// comes out too small.
		viewSB = new StringBuilder(neededCharCount());
		listeners = new ArrayList<TextChangeListener>();

		updateView(ds, gc, monitor);

	}

	/**
	 * @return the number of chars needed by the view with the current
	 *         settings, used as initial capacity of viewSB
	 */
	private int neededCharCount() {
		// lineSkip - skip.length() is the number of enabled field lines. Each line also takes one
		// '\n'. Example with 60 symbols per line, a block length of 10 and 2 fields: the line is
		// 67 chars, the block 136 and a full block 138.
		int blockCharCount = (lineSkip - skip.length())
				* (lineCharCount + 1);
		int fullBlockCharCount = blockCharCount + skip.length();
		// The last block has no skip lines, and its final '\n' is removed at the end of
		// updateView, hence the minus 1.
		int lastBlockCharCount = ((lineSkip - skip.length()) * (lastLineCharCount + 1))
				- 1;
		return topPad.length() + ((blockCount - 1) * fullBlockCharCount)
				+ lastBlockCharCount;
	}

	/**
	 * Rebuilds the view text from the given sequence.
	 * 
	 * @param ds
	 * @param gc
	 * @param monitor
	 * @throws OperationCanceledException
	 * @pre notNull: ds, gc, monitor
	 * 
	 * @changes viewSB
	 * 
	 */
	public void updateView(DNASequence ds, GeneticCode gc,
			IProgressMonitor monitor) throws OperationCanceledException {

		// The layout counts depend on sequenceLength, so they are recomputed for the new sequence
		// before any text is built.
		sequenceLength = ds.getLength();
		setLineSymbolCount(lineSymbolCount);

		// The text is rebuilt from scratch, and listeners are not told here. notifyListenersAfter
		// must be called once the rebuild is done.
		viewSB.delete(0, viewSB.length());
		viewSB.append(topPad);

		// An empty sequence leaves only the top pad. getLine, getOffsetAtLine and getLineCount
		// each handle this case on their own.
		if (sequenceLength == 0) {
			return;
		}

		monitor.subTask("Updating sequence view");

		StringBuilder lineSB = new StringBuilder(lineCharCount);

		// reused below to fill codon string.
		DNASequence codon = new DNASequence("---");

		// build the first block
		if (sequenceLength > lineSymbolCount) {

			if (frameF3Enabled) {

				// pad so that the first codon starts at sequence index 2
				lineSB.append(padChar);
				lineSB.append(padChar);
				lineSB.append(padChar);

				// align the end of the line to a codon of this frame
				int frameToIndex = lineSymbolCount;
				// Frame +3 codons start at indexes that leave 2 when divided by 3. The end index
				// is moved to the end of the codon whose middle base lies in the last column. With
				// lineSymbolCount 60 it becomes 59, so the last codon is 56..58. When the end is
				// moved up by one, the final codon reads one base past this line; that base exists
				// because this branch runs only when sequenceLength > lineSymbolCount.
				switch ((frameToIndex) % 3) {
				case 0: // we must decrement
					frameToIndex--;
					break;
				case 1: // we must increment
					frameToIndex++;
					break;
				default: // case 2: stay the same
					break;
				}

				// Each amino acid sits under the middle base of its codon and is followed by two
				// pads, so every codon fills three columns. The codon that ends at frameToIndex is
				// translated after the loop, so the loop stops one codon short.
				for (int j = 2; j < (frameToIndex - gc.getCodonLength()); j = j
						+ gc.getCodonLength()) {
					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set(k, ds.get(j + k));
					}

					lineSB.append(gc.translateCodon(codon));
					lineSB.append(padChar);
					lineSB.append(padChar);
				}
				for (int k = 0; k < gc.getCodonLength(); k++) {
					codon.set(k, ds.get(frameToIndex - gc.getCodonLength() + k));
				}
				lineSB.append(gc.translateCodon(codon));

				// pad at the end
				for (int j = lineSB.length(); j < lineSymbolCount; j++) {
					lineSB.append(padChar);
				}

				// append line
				viewSB.append(lineSB.toString().replaceAll(
						delimitedBlockRegex, delimiterReplaceRegex));
				viewSB.append(delimiterString);
				viewSB.append('\n');
				lineSB.delete(0, lineSB.length());

			}

			if (frameF2Enabled) {

				// pad so that the first codon starts at sequence index 1
				lineSB.append(padChar);
				lineSB.append(padChar);
				// align the end of the line to a codon of this frame
				int frameToIndex = lineSymbolCount;
				// Frame +2 codons start at indexes that leave 1 when divided by 3. The end index
				// is adjusted to the end of the codon whose middle base lies on this line, as for
				// frame +3.
				switch ((frameToIndex) % 3) {
				case 0: // we must increment
					frameToIndex++;
					break;
				case 2: // we must decrement
					frameToIndex--;
					break;
				default: // case 1: stay the same
					break;

				}

				for (int j = 1; j < (frameToIndex - gc.getCodonLength()); j = j
						+ gc.getCodonLength()) {
					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set(k, ds.get(j + k));
					}
					lineSB.append(gc.translateCodon(codon));

					// pad between codons
					lineSB.append(padChar);
					lineSB.append(padChar);
				}
				for (int k = 0; k < gc.getCodonLength(); k++) {
					codon.set(k, ds.get(frameToIndex - gc.getCodonLength() + k));
				}

				lineSB.append(gc.translateCodon(codon));

				// pad at the end
				for (int j = lineSB.length(); j < lineSymbolCount; j++) {
					lineSB.append(padChar);
				}

				// append line
				viewSB.append(lineSB.toString().replaceAll(
						delimitedBlockRegex, delimiterReplaceRegex));
				viewSB.append(delimiterString);
				viewSB.append('\n');
				lineSB.delete(0, lineSB.length());
			}

			if (frameF1Enabled) {
				// pad so that the first codon starts at sequence index 0
				lineSB.append(padChar);

				// align the end of the line to a codon of this frame
				int frameToIndex = lineSymbolCount;
				// Frame +1 codons start at multiples of 3, so the end is moved to the nearest
				// multiple of 3. It may move one past the line, onto a base of the next block.
				switch ((frameToIndex) % 3) {
				case 1: // we must decrement
					frameToIndex--;
					break;
				case 2: // we must increment
					frameToIndex++;
					break;
				default: // case 0: stay the same
					break;
				}

				for (int j = 0; j < (frameToIndex - gc.getCodonLength()); j = j
						+ gc.getCodonLength()) {
					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set(k, ds.get(j + k));
					}
					lineSB.append(gc.translateCodon(codon));

					lineSB.append(padChar);
					lineSB.append(padChar);
				}
				for (int k = 0; k < gc.getCodonLength(); k++) {
					codon.set(k, ds.get(frameToIndex - gc.getCodonLength() + k));
				}

				lineSB.append(gc.translateCodon(codon));

				// pad at the end
				for (int j = lineSB.length(); j < lineSymbolCount; j++) {
					lineSB.append(padChar);
				}

				// append line
				viewSB.append(lineSB.toString().replaceAll(
						delimitedBlockRegex, delimiterReplaceRegex));
				viewSB.append(delimiterString);
				viewSB.append('\n');
				lineSB.delete(0, lineSB.length());

			}

			if (rnaDirectEnabled) {
				for (int j = 0; j < lineSymbolCount; j++) {
					// The cast to DNABase is needed because only DNABase offers getTranscript and
					// getComplementary. ds must hold DNABase elements.
					lineSB.append(((DNABase) ds.get(j)).getTranscript()
							.getUpperCaseChar());
				}
				viewSB.append(lineSB.toString().replaceAll(
						delimitedBlockRegex, delimiterReplaceRegex));
				viewSB.append(delimiterString);
				viewSB.append('\n');
				lineSB.delete(0, lineSB.length());
			}

			if (dnaDirectEnabled) {

				for (int j = 0; j < lineSymbolCount; j++) {
					lineSB.append(ds.get(j).getUpperCaseChar());
				}

				viewSB.append(lineSB.toString().replaceAll(
						delimitedBlockRegex, delimiterReplaceRegex));
				viewSB.append(delimiterString);
				viewSB.append('\n');
				lineSB.delete(0, lineSB.length());

			}
			if (dnaComplementEnabled) {

				for (int j = 0; j < lineSymbolCount; j++) {
					lineSB.append(((DNABase) ds.get(j)).getComplementary()
							.getUpperCaseChar());
				}

				viewSB.append(lineSB.toString().replaceAll(
						delimitedBlockRegex, delimiterReplaceRegex));
				viewSB.append(delimiterString);
				viewSB.append('\n');
				lineSB.delete(0, lineSB.length());
			}

			if (rnaComplementEnabled) {

				for (int j = 0; j < lineSymbolCount; j++) {
					lineSB.append(((DNABase) ds.get(j)).getComplementary()
							.getTranscript().getUpperCaseChar());
				}

				viewSB.append(lineSB.toString().replaceAll(
						delimitedBlockRegex, delimiterReplaceRegex));
				viewSB.append(delimiterString);
				viewSB.append('\n');
				lineSB.delete(0, lineSB.length());

			}

			if (frameR1Enabled) {
				// reverse frames are counted from the end of the sequence
				int frameFromIndex = (sequenceLength - 0) % 3;
				for (int j = 0; j < frameFromIndex + 1; j++) {
					lineSB.append(padChar);
				}

				int frameToIndex = lineSymbolCount;
				// (sequenceLength - 1 - index) % 3 is the distance from the last base, in codon
				// phase. It decides whether the end index moves up, moves down or stays.
				switch ((sequenceLength - 1 - (frameToIndex - 1)) % 3) {
				case 1: // we must increment
					frameToIndex++;
					break;
				case 2: // we must decrement
					frameToIndex--;
					break;
				default: // case 0: stay the same
					break;
				}

				// codons are read on the complementary strand, last base first
				for (int j = frameFromIndex; j < (frameToIndex - gc
						.getCodonLength()); j = j + gc.getCodonLength()) {
					for (int k = 0; k < gc.getCodonLength(); k++) {
						// The codon is filled back to front with complementary bases, so it is
						// read as the complementary strand runs, from right to left.
						codon.set((gc.getCodonLength()) - 1 - k,
								((DNABase) ds.get(j + k)).getComplementary());
					}
					lineSB.append(gc.translateCodon(codon));

					lineSB.append(padChar);
					lineSB.append(padChar);
				}
				for (int k = 0; k < gc.getCodonLength(); k++) {
					codon.set(
							(gc.getCodonLength()) - 1 - k,
							((DNABase) ds.get(frameToIndex
									- gc.getCodonLength() + k))
									.getComplementary());
				}

				lineSB.append(gc.translateCodon(codon));

				// pad at the end
				for (int j = lineSB.length(); j < lineSymbolCount; j++) {
					lineSB.append(padChar);
				}

				// append line
				viewSB.append(lineSB.toString().replaceAll(
						delimitedBlockRegex, delimiterReplaceRegex));
				viewSB.append(delimiterString);
				viewSB.append('\n');
				lineSB.delete(0, lineSB.length());
			}

			if (frameR2Enabled) {

				int frameFromIndex = (sequenceLength - 1) % 3;
				for (int j = 0; j < frameFromIndex + 1; j++) {
					lineSB.append(padChar);
				}

				int frameToIndex = lineSymbolCount;
				switch ((sequenceLength - 1 - (frameToIndex - 1)) % 3) {
				case 0: // we must decrement
					frameToIndex--;
					break;
				case 2: // we must increment
					frameToIndex++;
					break;
				default: // case 1: stay the same
					break;
				}

				for (int j = frameFromIndex; j < (frameToIndex - gc
						.getCodonLength()); j = j + gc.getCodonLength()) {
					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set((gc.getCodonLength()) - 1 - k,
								((DNABase) ds.get(j + k)).getComplementary());
					}
					lineSB.append(gc.translateCodon(codon));
					lineSB.append(padChar);
					lineSB.append(padChar);
				}
				for (int k = 0; k < gc.getCodonLength(); k++) {
					codon.set(
							(gc.getCodonLength()) - 1 - k,
							((DNABase) ds.get(frameToIndex
									- gc.getCodonLength() + k))
									.getComplementary());
				}

				lineSB.append(gc.translateCodon(codon));

				// pad at the end
				for (int j = lineSB.length(); j < lineSymbolCount; j++) {
					lineSB.append(padChar);
				}

				// append line
				viewSB.append(lineSB.toString().replaceAll(
						delimitedBlockRegex, delimiterReplaceRegex));
				viewSB.append(delimiterString);
				viewSB.append('\n');
				lineSB.delete(0, lineSB.length());
			}

			if (frameR3Enabled) {

				int frameFromIndex = (sequenceLength - 2) % 3;
				for (int j = 0; j < frameFromIndex + 1; j++) {
					lineSB.append(padChar);
				}

				int frameToIndex = lineSymbolCount;
				switch ((sequenceLength - 1 - (frameToIndex - 1)) % 3) {
				case 0: // we must increment
					frameToIndex++;
					break;
				case 1: // we must decrement
					frameToIndex--;
					break;
				default: // case 2: stay the same
					break;
				}

				for (int j = frameFromIndex; j < (frameToIndex - gc
						.getCodonLength()); j = j + gc.getCodonLength()) {
					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set((gc.getCodonLength()) - 1 - k,
								((DNABase) ds.get(j + k)).getComplementary());
					}
					lineSB.append(gc.translateCodon(codon));

					lineSB.append(padChar);
					lineSB.append(padChar);
				}
				for (int k = 0; k < gc.getCodonLength(); k++) {
					codon.set(
							(gc.getCodonLength()) - 1 - k,
							((DNABase) ds.get(frameToIndex
									- gc.getCodonLength() + k))
									.getComplementary());
				}

				lineSB.append(gc.translateCodon(codon));

				// pad at the end
				for (int j = lineSB.length(); j < lineSymbolCount; j++) {
					lineSB.append(padChar);
				}

				// append line
				viewSB.append(lineSB.toString().replaceAll(
						delimitedBlockRegex, delimiterReplaceRegex));
				viewSB.append(delimiterString);
				viewSB.append('\n');
				lineSB.delete(0, lineSB.length());
			}

			viewSB.append(skip);
			// set worked for first block
			monitor.worked((lineSymbolCount));

			// build the central blocks
			for (int i = 1; i < blockCount - 1; i++) {

				if (frameF3Enabled) {

					int frameFromIndex = i * lineSymbolCount;
					// start at the first codon of this frame in the line
					switch (frameFromIndex % 3) {
					case 0:
						frameFromIndex--;
						break;
					case 1:
						frameFromIndex++;
						lineSB.append(padChar);
						lineSB.append(padChar);
						break;
					case 2:
						lineSB.append(padChar);
						break;
					}

					// This is the same end alignment as in the first block, but counted in
					// absolute sequence indexes for block i.
					int frameToIndex = (i * lineSymbolCount) + lineSymbolCount;
					switch ((frameToIndex) % 3) {
					case 0: // we must decrement
						frameToIndex--;
						break;
					case 1: // we must increment
						frameToIndex++;
						break;
					default: // case 2: stay the same
						break;
					}

					for (int j = frameFromIndex; j < (frameToIndex - gc
							.getCodonLength()); j = j + gc.getCodonLength()) {
						for (int k = 0; k < gc.getCodonLength(); k++) {
							codon.set(k, ds.get(j + k));
						}
						lineSB.append(gc.translateCodon(codon));

						lineSB.append(padChar);
						lineSB.append(padChar);
					}
					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set(k,
								ds.get(frameToIndex - gc.getCodonLength() + k));
					}

					lineSB.append(gc.translateCodon(codon));

					// pad at the end
					for (int j = lineSB.length(); j < lineSymbolCount; j++) {
						lineSB.append(padChar);
					}

					// append
					viewSB.append(lineSB.toString().replaceAll(
							delimitedBlockRegex, delimiterReplaceRegex));
					viewSB.append(delimiterString);
					viewSB.append('\n');
					lineSB.delete(0, lineSB.length());
				}

				if (frameF2Enabled) {

					int frameFromIndex = i * lineSymbolCount;
					// start at the first codon of this frame in the line
					switch (frameFromIndex % 3) {
					case 0:
						frameFromIndex++;
						lineSB.append(padChar);
						lineSB.append(padChar);
						break;
					case 1:
						lineSB.append(padChar);
						break;
					case 2:
						frameFromIndex--;
						break;
					default:
						break;
					}

					int frameToIndex = (i * lineSymbolCount) + lineSymbolCount;

					switch ((frameToIndex) % 3) {
					case 0: // we must increment
						frameToIndex++;
						break;
					case 2: // we must decrement
						frameToIndex--;
						break;
					default: // case 1: stay the same
						break;
					}

					for (int j = frameFromIndex; j < (frameToIndex - gc
							.getCodonLength()); j = j + gc.getCodonLength()) {
						for (int k = 0; k < gc.getCodonLength(); k++) {
							codon.set(k, ds.get(j + k));
						}
						lineSB.append(gc.translateCodon(codon));

						lineSB.append(padChar);
						lineSB.append(padChar);
					}

					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set(k,
								ds.get(frameToIndex - gc.getCodonLength() + k));
					}

					lineSB.append(gc.translateCodon(codon));

					// pad at the end
					for (int j = lineSB.length(); j < lineSymbolCount; j++) {
						lineSB.append(padChar);
					}

					// append
					viewSB.append(lineSB.toString().replaceAll(
							delimitedBlockRegex, delimiterReplaceRegex));
					viewSB.append(delimiterString);
					viewSB.append('\n');
					lineSB.delete(0, lineSB.length());
				}

				if (frameF1Enabled) {
					int frameFromIndex = i * lineSymbolCount;
					// start at the first codon of this frame in the line
					switch (frameFromIndex % 3) {
					case 0:
						lineSB.append(padChar);
						break;
					case 1:
						frameFromIndex--;
						break;
					case 2:
						frameFromIndex++;
						lineSB.append(padChar);
						lineSB.append(padChar);
						break;
					default:
						break;
					}

					int frameToIndex = (i * lineSymbolCount) + lineSymbolCount;
					switch ((frameToIndex) % 3) {
					case 1: // we must decrement
						frameToIndex--;
						break;
					case 2: // we must increment
						frameToIndex++;
						break;
					default: // case 0: stay the same
						break;
					}

					for (int j = frameFromIndex; j < (frameToIndex - gc
							.getCodonLength()); j = j + gc.getCodonLength()) {
						for (int k = 0; k < gc.getCodonLength(); k++) {
							codon.set(k, ds.get(j + k));
						}
						lineSB.append(gc.translateCodon(codon));

						lineSB.append(padChar);
						lineSB.append(padChar);
					}

					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set(k,
								ds.get(frameToIndex - gc.getCodonLength() + k));
					}

					lineSB.append(gc.translateCodon(codon));

					// pad at the end
					for (int j = lineSB.length(); j < lineSymbolCount; j++) {
						lineSB.append(padChar);
					}

					// append
					viewSB.append(lineSB.toString().replaceAll(
							delimitedBlockRegex, delimiterReplaceRegex));
					viewSB.append(delimiterString);
					viewSB.append('\n');
					lineSB.delete(0, lineSB.length());
				}

				if (rnaDirectEnabled) {

					for (int j = i * lineSymbolCount; j < ((i + 1) * lineSymbolCount); j++) {
						lineSB.append(((DNABase) ds.get(j)).getTranscript()
								.getUpperCaseChar());
					}
					viewSB.append(lineSB.toString().replaceAll(
							delimitedBlockRegex, delimiterReplaceRegex));
					viewSB.append(delimiterString);
					viewSB.append('\n');
					lineSB.delete(0, lineSB.length());
				}

				if (dnaDirectEnabled) {

					for (int j = i * lineSymbolCount; j < ((i + 1) * lineSymbolCount); j++) {
						lineSB.append(ds.get(j).getUpperCaseChar());
					}

					viewSB.append(lineSB.toString().replaceAll(
							delimitedBlockRegex, delimiterReplaceRegex));
					viewSB.append(delimiterString);
					viewSB.append('\n');
					lineSB.delete(0, lineSB.length());
				}

				if (dnaComplementEnabled) {

					for (int j = i * lineSymbolCount; j < ((i + 1) * lineSymbolCount); j++) {
						lineSB.append(((DNABase) ds.get(j)).getComplementary()
								.getUpperCaseChar());
					}

					viewSB.append(lineSB.toString().replaceAll(
							delimitedBlockRegex, delimiterReplaceRegex));
					viewSB.append(delimiterString);
					viewSB.append('\n');
					lineSB.delete(0, lineSB.length());
				}

				if (rnaComplementEnabled) {

					for (int j = i * lineSymbolCount; j < ((i + 1) * lineSymbolCount); j++) {
						lineSB.append(((DNABase) ds.get(j)).getComplementary()
								.getTranscript().getUpperCaseChar());
					}

					viewSB.append(lineSB.toString().replaceAll(
							delimitedBlockRegex, delimiterReplaceRegex));
					viewSB.append(delimiterString);
					viewSB.append('\n');
					lineSB.delete(0, lineSB.length());
				}

				if (frameR1Enabled) {

					int frameFromIndex = i * lineSymbolCount;
					// start at the first codon of this frame in the line
					switch ((sequenceLength - 1 - frameFromIndex) % 3) {
					case 0:
						frameFromIndex++;
						lineSB.append(padChar);
						lineSB.append(padChar);
						break;
					case 1:
						frameFromIndex--;
						break;
					case 2:
						lineSB.append(padChar);
						break;
					}
					int frameToIndex = (i * lineSymbolCount) + lineSymbolCount;
					switch ((sequenceLength - 1 - (frameToIndex - 1)) % 3) {
					case 1: // we must increment
						frameToIndex++;
						break;
					case 2: // we must decrement
						frameToIndex--;
						break;
					default: // case 0: stay the same
						break;
					}

					for (int j = frameFromIndex; j < (frameToIndex - gc
							.getCodonLength()); j = j + gc.getCodonLength()) {
						for (int k = 0; k < gc.getCodonLength(); k++) {
							codon.set((gc.getCodonLength()) - 1 - k,
									((DNABase) ds.get(j + k))
											.getComplementary());
						}
						lineSB.append(gc.translateCodon(codon));
						lineSB.append(padChar);
						lineSB.append(padChar);
					}
					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set(
								(gc.getCodonLength()) - 1 - k,
								((DNABase) ds.get(frameToIndex
										- gc.getCodonLength() + k))
										.getComplementary());
					}

					lineSB.append(gc.translateCodon(codon));

					// pad at the end
					for (int j = lineSB.length(); j < lineSymbolCount; j++) {
						lineSB.append(padChar);
					}

					// append
					viewSB.append(lineSB.toString().replaceAll(
							delimitedBlockRegex, delimiterReplaceRegex));
					viewSB.append(delimiterString);
					viewSB.append('\n');
					lineSB.delete(0, lineSB.length());
				}

				if (frameR2Enabled) {

					int frameFromIndex = i * lineSymbolCount;
					// start at the first codon of this frame in the line
					switch ((sequenceLength - 1 - frameFromIndex) % 3) {
					case 0:
						lineSB.append(padChar);
						break;
					case 1:
						frameFromIndex++;
						lineSB.append(padChar);
						lineSB.append(padChar);
						break;
					case 2:
						frameFromIndex--;
						break;
					default:
						break;
					}

					int frameToIndex = (i * lineSymbolCount) + lineSymbolCount;
					switch ((sequenceLength - 1 - (frameToIndex - 1)) % 3) {
					case 0: // we must decrement
						frameToIndex--;
						break;
					case 2: // we must increment
						frameToIndex++;
						break;
					default: // case 1: stay the same
						break;

					}

					for (int j = frameFromIndex; j < (frameToIndex - gc
							.getCodonLength()); j = j + gc.getCodonLength()) {
						for (int k = 0; k < gc.getCodonLength(); k++) {
							codon.set((gc.getCodonLength()) - 1 - k,
									((DNABase) ds.get(j + k))
											.getComplementary());
						}
						lineSB.append(gc.translateCodon(codon));
						lineSB.append(padChar);
						lineSB.append(padChar);
					}

					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set(
								(gc.getCodonLength()) - 1 - k,
								((DNABase) ds.get(frameToIndex
										- gc.getCodonLength() + k))
										.getComplementary());
					}

					lineSB.append(gc.translateCodon(codon));

					// pad at the end
					for (int j = lineSB.length(); j < lineSymbolCount; j++) {
						lineSB.append(padChar);
					}

					// append
					viewSB.append(lineSB.toString().replaceAll(
							delimitedBlockRegex, delimiterReplaceRegex));
					viewSB.append(delimiterString);
					viewSB.append('\n');
					lineSB.delete(0, lineSB.length());

				}

				if (frameR3Enabled) {

					int frameFromIndex = i * lineSymbolCount;
					// start at the first codon of this frame in the line
					switch ((sequenceLength - 1 - frameFromIndex) % 3) {
					case 0:
						frameFromIndex--;
						break;
					case 1:
						lineSB.append(padChar);
						break;
					case 2:
						frameFromIndex++;
						lineSB.append(padChar);
						lineSB.append(padChar);
						break;
					default:
						break;
					}

					int frameToIndex = (i * lineSymbolCount) + lineSymbolCount;
					switch ((sequenceLength - 1 - (frameToIndex - 1)) % 3) {
					case 0: // we must increment
						frameToIndex++;
						break;
					case 1: // we must decrement
						frameToIndex--;
						break;
					default: // case 2: stay the same
						break;

					}

					for (int j = frameFromIndex; j < (frameToIndex - gc
							.getCodonLength()); j = j + gc.getCodonLength()) {
						for (int k = 0; k < gc.getCodonLength(); k++) {
							codon.set((gc.getCodonLength()) - 1 - k,
									((DNABase) ds.get(j + k))
											.getComplementary());
						}
						lineSB.append(gc.translateCodon(codon));
						lineSB.append(padChar);
						lineSB.append(padChar);
					}

					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set(
								(gc.getCodonLength()) - 1 - k,
								((DNABase) ds.get(frameToIndex
										- gc.getCodonLength() + k))
										.getComplementary());
					}

					lineSB.append(gc.translateCodon(codon));

					// pad at the end
					for (int j = lineSB.length(); j < lineSymbolCount; j++) {
						lineSB.append(padChar);
					}

					viewSB.append(lineSB.toString().replaceAll(
							delimitedBlockRegex, delimiterReplaceRegex));
					viewSB.append(delimiterString);
					viewSB.append('\n');
					lineSB.delete(0, lineSB.length());
				}

				viewSB.append(skip);
				monitor.worked(lineSymbolCount);
			}

		}

		// build the last block
		int workLeft = sequenceLength - ((blockCount - 1) * lineSymbolCount);
		// Example with a block length of 10 and workLeft 25: trailingBlock is 5 and lastSeparator
		// is 20. The line becomes two delimited groups, a closing delimiter, then the last 5 chars
		// with no closing delimiter.
		int trailingBlock = workLeft % (delimitedBlockRegex.length());
		int lastSeparator = workLeft - trailingBlock;

		if (frameF3Enabled) {

			int frameFromIndex = (blockCount - 1) * lineSymbolCount;

			// When there is one block, the last block is also the first, so the frame starts at
			// its first codon with the same padding as the first block.
			if (frameFromIndex == 0) {
				// single block: the frame starts at sequence index 2
				frameFromIndex = 2;

				lineSB.append(padChar);
				lineSB.append(padChar);
				lineSB.append(padChar);

			} else {

				switch (frameFromIndex % 3) {
				case 0:
					frameFromIndex--;
					break;
				case 1:
					frameFromIndex++;
					lineSB.append(padChar);
					lineSB.append(padChar);
					break;
				case 2:
					lineSB.append(padChar);
					break;
				default:
					break;
				}
			}

			// end at the last complete codon of this frame
			int frameToIndex = sequenceLength;
			// The frame ends at the end of its last complete codon. For a length of 25, frame +3
			// ends at 23, so the last codon is 20..22.
			switch (frameToIndex % 3) {
			case 0:
				frameToIndex--;
				break;
			case 1:
				frameToIndex -= 2;
				break;
			default: // case 2: stay the same
				break;
			}

			// If the frame has no complete codon in the last line, the line is filled with pads
			// after a single delimiter instead of translated.
			if ((frameToIndex - frameFromIndex) >= gc.getCodonLength()) {
				for (int j = frameFromIndex; j < (frameToIndex - gc
						.getCodonLength()); j = j + gc.getCodonLength()) {
					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set(k, ds.get(j + k));
					}
					lineSB.append(gc.translateCodon(codon));

					lineSB.append(padChar);
					lineSB.append(padChar);
				}

				for (int k = 0; k < gc.getCodonLength(); k++) {
					codon.set(k, ds.get(frameToIndex - gc.getCodonLength() + k));
				}

				lineSB.append(gc.translateCodon(codon));

				// pad at the end
				for (int j = lineSB.length(); j < lastLineSymbolCount; j++) {
					lineSB.append(padChar);
				}

				// append
				viewSB.append(lineSB.toString().substring(0, lastSeparator)
						.replaceAll(delimitedBlockRegex, delimiterReplaceRegex));
				viewSB.append(delimiterString);

				if (trailingBlock > 0) {
					// append trailing block, without a separator
					viewSB.append(lineSB.substring(lastSeparator, lineSB
							.length()));
				}
			} else {
				// no complete codon left: fill the line with pads
				viewSB.append(delimiterString);
				for (int j = 0; j < workLeft; j++) {
					viewSB.append(padChar);
				}
			}
			viewSB.append('\n');
			lineSB.delete(0, lineSB.length());
		}

		if (frameF2Enabled) {
			int frameFromIndex = (blockCount - 1) * lineSymbolCount;

			if (frameFromIndex == 0) {
				// single block: the frame starts at sequence index 1
				frameFromIndex = 1;
				lineSB.append(padChar);
				lineSB.append(padChar);
			} else {

				switch (frameFromIndex % 3) {
				case 0:
					frameFromIndex++;
					lineSB.append(padChar);
					lineSB.append(padChar);
					break;
				case 1:
					lineSB.append(padChar);
					break;
				case 2:
					frameFromIndex--;
					break;
				default:
					break;
				}

			}

			// end at the last complete codon of this frame
			int frameToIndex = sequenceLength;
			switch (frameToIndex % 3) {
			case 0:
				frameToIndex -= 2;
				break;
			case 2:
				frameToIndex--;
				break;
			default: // case 1: stay the same
				break;
			}

			if ((frameToIndex - frameFromIndex) >= gc.getCodonLength()) {
				for (int j = frameFromIndex; j < (frameToIndex - gc
						.getCodonLength()); j = j + gc.getCodonLength()) {
					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set(k, ds.get(j + k));
					}
					lineSB.append(gc.translateCodon(codon));

					lineSB.append(padChar);
					lineSB.append(padChar);
				}

				for (int k = 0; k < gc.getCodonLength(); k++) {
					codon.set(k, ds.get(frameToIndex - gc.getCodonLength() + k));
				}

				lineSB.append(gc.translateCodon(codon));

				// pad at the end
				for (int j = lineSB.length(); j < lastLineSymbolCount; j++) {
					lineSB.append(padChar);
				}

				// append
				viewSB.append(lineSB.toString().substring(0, lastSeparator)
						.replaceAll(delimitedBlockRegex, delimiterReplaceRegex));
				viewSB.append(delimiterString);

				if (trailingBlock > 0) {
					// append trailing block, without a separator
					viewSB.append(lineSB.substring(lastSeparator, lineSB
							.length()));
				}
			} else {
				// no complete codon left: fill the line with pads
				viewSB.append(delimiterString);
				for (int j = 0; j < workLeft; j++) {
					viewSB.append(padChar);
				}
			}
			viewSB.append('\n');
			lineSB.delete(0, lineSB.length());
		}

		if (frameF1Enabled) {
			int frameFromIndex = (blockCount - 1) * lineSymbolCount;

			if (frameFromIndex == 0) {
				// single block: the frame starts at sequence index 0
				frameFromIndex = 0;
				lineSB.append(padChar);
			} else {
				switch (frameFromIndex % 3) {
				case 0:
					lineSB.append(padChar);
					break;
				case 1:
					frameFromIndex--;
					break;
				case 2:
					frameFromIndex++;
					lineSB.append(padChar);
					lineSB.append(padChar);
					break;
				default:
					break;
				}
			}

			// end at the last complete codon of this frame
			int frameToIndex = sequenceLength;
			switch (frameToIndex % 3) {
			case 1:
				frameToIndex--;
				break;
			case 2:
				frameToIndex -= 2;
				break;
			default: // case 0: stay the same
				break;
			}

			if ((frameToIndex - frameFromIndex) >= gc.getCodonLength()) {
				for (int j = frameFromIndex; j < (frameToIndex - gc
						.getCodonLength()); j = j + gc.getCodonLength()) {
					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set(k, ds.get(j + k));
					}
					lineSB.append(gc.translateCodon(codon));

					lineSB.append(padChar);
					lineSB.append(padChar);
				}

				for (int k = 0; k < gc.getCodonLength(); k++) {
					codon.set(k, ds.get(frameToIndex - gc.getCodonLength() + k));
				}

				lineSB.append(gc.translateCodon(codon));

				// pad at the end
				for (int j = lineSB.length(); j < lastLineSymbolCount; j++) {
					lineSB.append(padChar);
				}

				// append
				viewSB.append(lineSB.toString().substring(0, lastSeparator)
						.replaceAll(delimitedBlockRegex, delimiterReplaceRegex));
				viewSB.append(delimiterString);
				if (trailingBlock > 0) {
					// append trailing block, without a separator
					viewSB.append(lineSB.substring(lastSeparator, lineSB
							.length()));
				}
			} else {
				// no complete codon left: fill the line with pads
				viewSB.append(delimiterString);
				for (int j = 0; j < workLeft; j++) {
					viewSB.append(padChar);
				}
			}
			viewSB.append('\n');
			lineSB.delete(0, lineSB.length());

		}

		if (rnaDirectEnabled) {
			for (int j = (blockCount - 1) * lineSymbolCount; j < sequenceLength; j++) {
				lineSB.append(((DNABase) ds.get(j)).getTranscript()
						.getUpperCaseChar());
			}

			viewSB.append(lineSB.toString().substring(0, lastSeparator)
					.replaceAll(delimitedBlockRegex, delimiterReplaceRegex));
			viewSB.append(delimiterString);

			if (trailingBlock > 0) {
				// append trailing block, without a separator
				viewSB
						.append(lineSB.substring(lastSeparator, lineSB
								.length()));
			}
			viewSB.append('\n');
			lineSB.delete(0, lineSB.length());
		}

		if (dnaDirectEnabled) {
			for (int j = (blockCount - 1) * lineSymbolCount; j < sequenceLength; j++) {
				lineSB.append(ds.get(j).getUpperCaseChar());
			}

			viewSB.append(lineSB.toString().substring(0, lastSeparator)
					.replaceAll(delimitedBlockRegex, delimiterReplaceRegex));
			viewSB.append(delimiterString);

			if (trailingBlock > 0) {
				// append trailing block, without a separator
				viewSB
						.append(lineSB.substring(lastSeparator, lineSB
								.length()));
			}
			viewSB.append('\n');
			lineSB.delete(0, lineSB.length());
		}

		if (dnaComplementEnabled) {
			for (int j = (blockCount - 1) * lineSymbolCount; j < sequenceLength; j++) {
				lineSB.append(((DNABase) ds.get(j)).getComplementary()
						.getUpperCaseChar());
			}

			viewSB.append(lineSB.toString().substring(0, lastSeparator)
					.replaceAll(delimitedBlockRegex, delimiterReplaceRegex));
			viewSB.append(delimiterString);

			if (trailingBlock > 0) {
				// append trailing block, without a separator
				viewSB
						.append(lineSB.substring(lastSeparator, lineSB
								.length()));
			}
			viewSB.append('\n');
			lineSB.delete(0, lineSB.length());
		}

		if (rnaComplementEnabled) {
			for (int j = (blockCount - 1) * lineSymbolCount; j < sequenceLength; j++) {
				lineSB.append(((DNABase) ds.get(j)).getComplementary()
						.getTranscript().getUpperCaseChar());
			}

			viewSB.append(lineSB.toString().substring(0, lastSeparator)
					.replaceAll(delimitedBlockRegex, delimiterReplaceRegex));
			viewSB.append(delimiterString);
			if (trailingBlock > 0) {
				// append trailing block, without a separator
				viewSB
						.append(lineSB.substring(lastSeparator, lineSB
								.length()));
			}
			viewSB.append('\n');
			lineSB.delete(0, lineSB.length());
		}

		if (frameR1Enabled) {

			int frameFromIndex = (blockCount - 1) * lineSymbolCount;

			// In the last block the reverse frames end at sequenceLength, sequenceLength - 1 and
			// sequenceLength - 2 (frames -1, -2 and -3). The start phase again counts from the
			// last base.
			switch ((sequenceLength - 1 - frameFromIndex) % 3) {
			case 0:
				frameFromIndex++;
				lineSB.append(padChar);
				lineSB.append(padChar);
				break;
			case 1:
				// In a single block the start index is 0, so moving back one base is not possible.
				// The start moves forward to the next complete codon instead.
				if (frameFromIndex == 0) {
					// single block: skip to the first complete codon
					frameFromIndex += 2;
					lineSB.append(padChar);
					lineSB.append(padChar);
					lineSB.append(padChar);
				} else {
					frameFromIndex--;
				}
				break;
			case 2:
				lineSB.append(padChar);
				break;
			default:
				break;
			}

			int frameToIndex = sequenceLength;

			if ((frameToIndex - frameFromIndex) >= gc.getCodonLength()) {
				for (int j = frameFromIndex; j < (frameToIndex - gc
						.getCodonLength()); j = j + gc.getCodonLength()) {
					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set((gc.getCodonLength()) - 1 - k,
								((DNABase) ds.get(j + k)).getComplementary());
					}
					lineSB.append(gc.translateCodon(codon));

					lineSB.append(padChar);
					lineSB.append(padChar);
				}

				for (int k = 0; k < gc.getCodonLength(); k++) {
					codon.set(
							(gc.getCodonLength()) - 1 - k,
							((DNABase) ds.get(frameToIndex
									- gc.getCodonLength() + k))
									.getComplementary());
				}

				lineSB.append(gc.translateCodon(codon));

				// pad at the end
				for (int j = lineSB.length(); j < lastLineSymbolCount; j++) {
					lineSB.append(padChar);
				}

				// append
				viewSB.append(lineSB.toString().substring(0, lastSeparator)
						.replaceAll(delimitedBlockRegex, delimiterReplaceRegex));
				viewSB.append(delimiterString);
				if (trailingBlock > 0) {
					viewSB
							.append(lineSB.substring(lastSeparator, lineSB
									.length()));
				}
			} else {
				// no complete codon left: fill the line with pads
				viewSB.append(delimiterString);
				for (int j = 0; j < workLeft; j++) {
					viewSB.append(padChar);
				}
			}
			viewSB.append('\n');
			lineSB.delete(0, lineSB.length());
		}

		if (frameR2Enabled) {

			int frameFromIndex = (blockCount - 1) * lineSymbolCount;

			switch ((sequenceLength - 1 - frameFromIndex) % 3) {
			case 0:
				lineSB.append(padChar);
				break;
			case 1: {
				frameFromIndex++;
				lineSB.append(padChar);
				lineSB.append(padChar);
				break;
			}
			case 2:

				if (frameFromIndex == 0) {
					// single block: skip to the first complete codon
					frameFromIndex += 2;
					lineSB.append(padChar);
					lineSB.append(padChar);
					lineSB.append(padChar);
				} else {
					frameFromIndex--;
				}
				break;
			default:
				break;
			}

			int frameToIndex = sequenceLength - 1;

			if ((frameToIndex - frameFromIndex) >= gc.getCodonLength()) {

				for (int j = frameFromIndex; j < (frameToIndex - gc
						.getCodonLength()); j = j + gc.getCodonLength()) {
					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set((gc.getCodonLength()) - 1 - k,
								((DNABase) ds.get(j + k)).getComplementary());
					}
					lineSB.append(gc.translateCodon(codon));

					lineSB.append(padChar);
					lineSB.append(padChar);
				}

				for (int k = 0; k < gc.getCodonLength(); k++) {
					codon.set(
							(gc.getCodonLength()) - 1 - k,
							((DNABase) ds.get(frameToIndex
									- gc.getCodonLength() + k))
									.getComplementary());
				}

				lineSB.append(gc.translateCodon(codon));

				// pad at the end
				for (int j = lineSB.length(); j < lastLineSymbolCount; j++) {
					lineSB.append(padChar);
				}
				// append
				viewSB.append(lineSB.toString().substring(0, lastSeparator)
						.replaceAll(delimitedBlockRegex, delimiterReplaceRegex));
				viewSB.append(delimiterString);
				if (trailingBlock > 0) {
					viewSB
							.append(lineSB.substring(lastSeparator, lineSB
									.length()));
				}
			} else {
				// no complete codon left: fill the line with pads
				viewSB.append(delimiterString);
				for (int j = 0; j < workLeft; j++) {
					viewSB.append(padChar);
				}
			}

			viewSB.append('\n');
			lineSB.delete(0, lineSB.length());

		}

		if (frameR3Enabled) {

			int frameFromIndex = (blockCount - 1) * lineSymbolCount;

			switch ((sequenceLength - 1 - frameFromIndex) % 3) {
			case 0:
				if (frameFromIndex == 0) {
					// single block: skip to the first complete codon
					frameFromIndex += 2;
					lineSB.append(padChar);
					lineSB.append(padChar);
					lineSB.append(padChar);
				} else {
					frameFromIndex--;
				}
				break;
			case 1:
				lineSB.append(padChar);
				break;
			case 2:
				frameFromIndex++;
				lineSB.append(padChar);
				lineSB.append(padChar);
				break;
			default:
				break;
			}

			int frameToIndex = sequenceLength - 2;

			if ((frameToIndex - frameFromIndex) >= gc.getCodonLength()) {

				for (int j = frameFromIndex; j < (frameToIndex - gc
						.getCodonLength()); j = j + gc.getCodonLength()) {
					for (int k = 0; k < gc.getCodonLength(); k++) {
						codon.set((gc.getCodonLength()) - 1 - k,
								((DNABase) ds.get(j + k)).getComplementary());
					}
					lineSB.append(gc.translateCodon(codon));

					lineSB.append(padChar);
					lineSB.append(padChar);
				}

				for (int k = 0; k < gc.getCodonLength(); k++) {
					codon.set(
							(gc.getCodonLength()) - 1 - k,
							((DNABase) ds.get(frameToIndex
									- gc.getCodonLength() + k))
									.getComplementary());
				}

				lineSB.append(gc.translateCodon(codon));

				// pad at the end
				for (int j = lineSB.length(); j < lastLineSymbolCount; j++) {
					lineSB.append(padChar);
				}

				// append
				viewSB.append(lineSB.toString().substring(0, lastSeparator)
						.replaceAll(delimitedBlockRegex, delimiterReplaceRegex));
				viewSB.append(delimiterString);
				if (trailingBlock > 0) {
					viewSB
							.append(lineSB.substring(lastSeparator, lineSB
									.length()));
				}
			} else {
				// no complete codon left: fill the line with pads
				viewSB.append(delimiterString);
				for (int j = 0; j < workLeft; j++) {
					viewSB.append(padChar);
				}
			}

			viewSB.append('\n');
			lineSB.delete(0, lineSB.length());
		}

		// One unit of work is reported per symbol: a whole line for each earlier block, and
		// workLeft for the last one.
		monitor.worked(workLeft);

		// remove all '\n' at the end of viewSB
		while (viewSB.charAt(viewSB.length() - 1) == '\n') {
			viewSB.deleteCharAt(viewSB.length() - 1);
		}

		viewSB.trimToSize();

	}

	/**
	 * Notifies all listeners that the whole text was set.
	 */
	public void notifyListenersAfter() {
		TextChangedEvent event = new TextChangedEvent(this);
		for (TextChangeListener l : listeners) {
			l.textSet(event);
		}
	}

	/**
	 * 
	 * @param position -
	 *            0-based nucleotide position
	 * @return the offset of the nucleotide in the forward DNA/RNA line
	 * @throws IndexOutOfBoundsException
	 *             never; an out of range position is logged and clamped
	 */
	int offsetAtNucleotideDirect(int position)
			throws IndexOutOfBoundsException {

		// give offset at text beginning for an empty sequence
		if (sequenceLength == 0 && position == 0) {
			return 0;
		}

		// An out-of-range position is thrown and caught at once. Its stack trace is printed and it
		// is clamped, so no exception ever leaves this method.
		try {
			if (position < 0 || position > sequenceLength) {
				throw new IndexOutOfBoundsException(position
						+ ": invalid forward DNA/RNA nucleotide position"
						+ ". Set it back to within range");

			}
		} catch (Exception e) {
			e.printStackTrace();
			if (position < 0) {
				position = 0;
			}
			if (position > sequenceLength) {
				position = sequenceLength;
			}
		}

		int blockCharLength = ((lineSkip - skip.length()) * (lineCharCount + 1));
		int fullBlockCharLength = blockCharLength + skip.length();

		// current block
		int blockIndex = Math.min(position / lineSymbolCount, blockCount - 1);
		// offset of the beginning of the block, after the top pad
		int blockFirstCharOffset = topPad.length() + (blockIndex
				* fullBlockCharLength);
		int lineIndexInBlock = 0;

		if (frameF3Enabled) {
			lineIndexInBlock++;
		}
		if (frameF2Enabled) {
			lineIndexInBlock++;
		}
		if (frameF1Enabled) {
			lineIndexInBlock++;
		}
		// When both forward lines are shown, the RNA line comes before the DNA line, so the offset
		// points into the DNA line. When only one is shown, it points into that line.
		if (rnaDirectEnabled && dnaDirectEnabled) {
			lineIndexInBlock++;
		}

		// offset of the line holding the nucleotide
		int lineCharOffset = blockFirstCharOffset;
		if (blockIndex == (blockCount - 1)) {
			lineCharOffset += lineIndexInBlock * (lastLineCharCount + 1);
		} else {
			lineCharOffset += lineIndexInBlock * (lineCharCount + 1);
		}

		int inLineCharOffset = position - (blockIndex * lineSymbolCount);
		// One delimiter is added for each full group before the column, plus the leading one.
		// Example: column 23 with a block length of 10 gives 23 + 2 + 1 = 26.
		inLineCharOffset += (inLineCharOffset / delimitedBlockRegex.length()) + 1;
		return lineCharOffset + inLineCharOffset;
	}

	/**
	 * Returns the offset of the given nucleotide position in the complement
	 * DNA line.
	 * 
	 * @param position
	 *            0-based nucleotide position
	 * @return the 0-based offset
	 */
	int offsetAtNucleotideComplement(int position) {

		// Unlike offsetAtNucleotideDirect, an out-of-range position is thrown here and not
		// clamped, and sequenceLength itself is rejected.
		if (position < 0 || position > (sequenceLength - 1)) {
			throw new IndexOutOfBoundsException(position
					+ ": invalid forward DNA/RNA nucleotide position");
		}
		if (sequenceLength == 0) {
			return 0;
		}

		int blockCharLength = ((lineSkip - skip.length()) * (lineCharCount + 1));
		int fullBlockCharLength = blockCharLength + skip.length();

		// current block
		int blockIndex = position / lineSymbolCount;

		// offset of the beginning of the block, after the top pad
		int blockFirstCharOffset = topPad.length() + (blockIndex
				* fullBlockCharLength);

		int lineIndexInBlock = 0;
		if (frameF3Enabled) {
			lineIndexInBlock++;
		}
		if (frameF2Enabled) {
			lineIndexInBlock++;
		}
		if (frameF1Enabled) {
			lineIndexInBlock++;
		}
		// The complement line comes after the frames and both forward lines, so each of them adds
		// one line.
		if (rnaDirectEnabled) {
			lineIndexInBlock++;
		}
		if (dnaDirectEnabled) {
			lineIndexInBlock++;
		}

		// offset of the line holding the nucleotide
		int lineCharOffset = blockFirstCharOffset;
		if (blockIndex == (blockCount - 1)) {
			lineCharOffset += lineIndexInBlock * (lastLineCharCount + 1);
		} else {
			lineCharOffset += lineIndexInBlock * (lineCharCount + 1);
		}

		int inLineCharOffset = position % lineSymbolCount;
		inLineCharOffset += (inLineCharOffset / delimitedBlockRegex.length()) + 1;
		return lineCharOffset + inLineCharOffset;

	}

	/**
	 * @return the offset of the given codon position in the frame +1 line
	 */
	public int offsetAtFrameF1(int position) {

		// not enough space for a codon
		if (position < 0 || (3 * position) + 2 > sequenceLength - 1) {
			throw new IndexOutOfBoundsException(position
					+ " is not a valid position");
		}
		if (!frameF1Enabled) {
			throw new IllegalArgumentException(
					"Frame +1 view field is not enabled");
		}

		int inBetweenLines = 0;
		if (rnaDirectEnabled) {
			inBetweenLines++;
		}
		if (dnaDirectEnabled) {
			inBetweenLines++;
		}

		// middle nucleotide of the codon
		int nucleotidePosition = (3 * position) + 1;
		int nucleotideOffset = offsetAtNucleotideDirect(nucleotidePosition);

		// current block
		int blockIndex = nucleotidePosition / lineSymbolCount;

		// rna and dna lines are between the frame line and the forward line
		if (blockIndex == (blockCount - 1)) {
			return nucleotideOffset - (inBetweenLines * (lastLineCharCount + 1));
		} else {
			return nucleotideOffset - (inBetweenLines * (lineCharCount + 1));
		}

	}

	/**
	 * @param offset -
	 *            offset in the view text
	 * @return column-coordinates of a given nucleotide at the given offset,
	 *         i.e. the sequence position of the column at that offset.
	 */
	public int nucleotideColumnAtOffset(int offset)
			throws IndexOutOfBoundsException {

		if (offset < 0 || offset > viewSB.length() - 1) {
			throw new IndexOutOfBoundsException("Offset " + offset
					+ " is not valid");
		}

		int inLineOffset = 0;
		int blockIndex = 0;

		int nOffset = offset;

		// offsets in the top pad are column 0
		if (nOffset <= 0) {
			return 0;
		} else {
			if (nOffset <= topPad.length()) {
				return 0;
			} else {
				nOffset -= topPad.length();
			}
		}

		int blockCharLength = ((lineSkip - skip.length()) * (lineCharCount + 1));
		int fullBlockCharLength = blockCharLength + skip.length();

		blockIndex = nOffset / fullBlockCharLength;

		// we are inside a non-last block
		if (blockIndex < blockCount - 1) {

			int inBlockOffset = nOffset % fullBlockCharLength;
			// offset in the skip lines: return the column before the
			// following block
			if (inBlockOffset >= blockCharLength) {
				blockIndex++;
				return (blockIndex * lineSymbolCount) + inLineOffset - 1;
			} else {

				inLineOffset = inBlockOffset % (lineCharCount + 1);

				// offset on a delimiter
				if (inLineOffset % (delimitedBlockRegex.length() + 1) == 0) {
					inLineOffset -= inLineOffset / (delimitedBlockRegex.length() + 1);
					return (blockIndex * lineSymbolCount) + inLineOffset;

				} else {

					if (inLineOffset > 0) {
						// remove the delimiters before the offset
						inLineOffset -= inLineOffset
								/ (delimitedBlockRegex.length() + 1);
					}

					if (inLineOffset % lineSymbolCount == 0 && inLineOffset > 0) {
						return (blockIndex * lineSymbolCount) + inLineOffset - 1;
					} else {
						return (blockIndex * lineSymbolCount) + inLineOffset - 1;
					}
				}

			}

		} else {
			// last block

			int inBlockOffset = nOffset - (blockCount - 1)
					* fullBlockCharLength;
			inLineOffset = inBlockOffset % (lastLineCharCount + 1);

			// remove the delimiters before the offset
			if (inLineOffset > 0) {
				// Off a delimiter the leading delimiter is also removed, hence the extra 1; a
				// delimiter maps to the column after it, as in the other blocks.
				inLineOffset -= (inLineOffset / (delimitedBlockRegex.length() + 1))
						+ (inLineOffset % (delimitedBlockRegex.length() + 1) == 0 ? 0 : 1);
			}

			if (sequenceLength % (delimitedBlockRegex.length()) == 0
					&& inLineOffset == lastLineCharCount) {
				inLineOffset--;
			}

			if (inLineOffset % lineSymbolCount == 0 && inLineOffset > 0) {
				return (((blockCount - 1) * lineSymbolCount) + inLineOffset);
			} else {
				return ((blockCount - 1) * lineSymbolCount) + inLineOffset;
			}

		}

	}

	/**
	 * Enables all fields.
	 */
	public void enableAll() {
		// Each setter checks the current flag before changing lineSkip, so enabling an enabled
		// field does not count it twice.
		setDnaDirectEnabled(true);
		setDnaComplementEnabled(true);
		setRnaForwardEnabled(true);
		setRnaComplementEnabled(true);
		setFrameF1Enabled(true);
		setFrameF2Enabled(true);
		setFrameF3Enabled(true);
		setFrameR1Enabled(true);
		setFrameR2Enabled(true);
		setFrameR3Enabled(true);
	}

	/**
	 * Enables all frames (i.e. aminoacid).
	 */
	public void enableAllFrames() {
		setFrameF1Enabled(true);
		setFrameF2Enabled(true);
		setFrameF3Enabled(true);
		setFrameR1Enabled(true);
		setFrameR2Enabled(true);
		setFrameR3Enabled(true);
	}

	/**
	 * Enables all forward frames (above the sequence lines)
	 */
	public void enableAllFramesForward() {
		setFrameF1Enabled(true);
		setFrameF2Enabled(true);
		setFrameF3Enabled(true);
	}

	/**
	 * Enables all reverse frames (below the complement)
	 */
	public void enableAllFramesReverse() {
		setFrameR1Enabled(true);
		setFrameR2Enabled(true);
		setFrameR3Enabled(true);
	}

	/**
	 * Sets the visibility of dnaDirect line to the given value
	 * 
	 * @param enabled
	 *            To show the dnaDirect line use TRUE
	 */
	public void setDnaDirectEnabled(boolean enabled) {
		// lineSkip must always equal skip.length() plus the number of enabled fields. It is
		// changed only when the flag actually flips, so repeated calls keep it right. The text is
		// not rebuilt, so updateView must run before the line queries match the text again.
		if (enabled == true) {
			if (!dnaDirectEnabled) {
				dnaDirectEnabled = true;
				lineSkip++;
			}
		} else {// enabled == false
			if (dnaDirectEnabled) {
				dnaDirectEnabled = false;
				lineSkip--;
			}
		}
	}

	/**
	 * Sets the visibility of dnaComplement line to the given value
	 * 
	 * @param enabled
	 *            To show the dnaComplement line use TRUE
	 */
	public void setDnaComplementEnabled(boolean enabled) {
		if (enabled == true) {
			if (dnaComplementEnabled == false) {
				dnaComplementEnabled = true;
				lineSkip++;
			}
		} else {// enabled == false
			if (dnaComplementEnabled) {
				dnaComplementEnabled = false;
				lineSkip--;
			}
		}
	}

	/**
	 * Sets the visibility of rnaForward line to the given value
	 * 
	 * @param enabled
	 *            To show the rnaForward line use TRUE
	 */
	public void setRnaForwardEnabled(boolean enabled) {
		if (enabled == true) {
			if (!rnaDirectEnabled) {
				rnaDirectEnabled = true;
				lineSkip++;
			}
		} else {// enabled == false
			if (rnaDirectEnabled) {
				rnaDirectEnabled = false;
				lineSkip--;
			}
		}
	}

	/**
	 * Sets the visibility of rnaComplement line to the given value
	 * 
	 * @param enabled
	 *            To show the rnaComplement line use TRUE
	 */
	public void setRnaComplementEnabled(boolean enabled) {
		if (enabled == true) {
			if (!rnaComplementEnabled) {
				rnaComplementEnabled = true;
				lineSkip++;
			}
		} else {// enabled == false
			if (rnaComplementEnabled) {
				rnaComplementEnabled = false;
				lineSkip--;
			}
		}
	}

	/**
	 * Sets the visibility of frameF1 line to the given value
	 * 
	 * @param enabled
	 *            To show the frameF1 line use TRUE
	 */
	public void setFrameF1Enabled(boolean enabled) {

		if (enabled == true) {
			if (!frameF1Enabled) {
				frameF1Enabled = true;
				lineSkip++;
			}

		} else {// enabled == false
			if (frameF1Enabled) {
				frameF1Enabled = false;
				lineSkip--;
			}
		}

	}

	/**
	 * Sets the visibility of frameF2 line to the given value
	 * 
	 * @param enabled
	 *            To show the frameF2 line use TRUE
	 */
	public void setFrameF2Enabled(boolean enabled) {

		if (enabled == true) {
			if (!frameF2Enabled) {
				frameF2Enabled = true;
				lineSkip++;
			}
		} else {// enabled == false
			if (frameF2Enabled) {
				frameF2Enabled = false;
				lineSkip--;
			}
		}

	}

	/**
	 * Sets the visibility of frameF3 line to the given value
	 * 
	 * @param enabled
	 *            To show the frameF3 line use TRUE
	 */
	public void setFrameF3Enabled(boolean enabled) {

		if (enabled == true) {
			if (!frameF3Enabled) {
				frameF3Enabled = true;
				lineSkip++;
			}
		} else {// enabled == false
			if (frameF3Enabled) {
				frameF3Enabled = false;
				lineSkip--;
			}
		}

	}

	/**
	 * Sets the visibility of frameR1 line to the given value
	 * 
	 * @param enabled
	 *            To show the frameR1 line use TRUE
	 */
	public void setFrameR1Enabled(boolean enabled) {
		if (enabled == true) {
			if (!frameR1Enabled) {
				frameR1Enabled = true;
				lineSkip++;
			}

		} else {// enabled == false
			if (frameR1Enabled) {
				frameR1Enabled = false;
				lineSkip--;
			}
		}

	}

	/**
	 * Sets the visibility of frameR2 line to the given value
	 * 
	 * @param enabled
	 *            To show the frameR2 line use TRUE
	 */
	public void setFrameR2Enabled(boolean enabled) {
		if (enabled == true) {
			if (!frameR2Enabled) {
				frameR2Enabled = true;
				lineSkip++;
			}
		} else {// enabled == false
			if (frameR2Enabled) {
				frameR2Enabled = false;
				lineSkip--;
			}
		}

	}

	/**
	 * Sets the visibility of frameR3 line to the given value
	 * 
	 * @param enabled
	 *            To show the frameR3 line use TRUE
	 */
	public void setFrameR3Enabled(boolean enabled) {
		if (enabled == true) {
			if (!frameR3Enabled) {
				frameR3Enabled = true;
				lineSkip++;
			}
		} else {// enabled == false
			if (frameR3Enabled) {
				frameR3Enabled = false;
				lineSkip--;
			}
		}
	}

	/**
	 * Disables all fields.
	 */
	public void disableAll() {
		setFrameF1Enabled(false);
		setFrameF2Enabled(false);
		setFrameF3Enabled(false);
		setFrameR1Enabled(false);
		setFrameR2Enabled(false);
		setFrameR3Enabled(false);
		setDnaDirectEnabled(false);
		setDnaComplementEnabled(false);
		setRnaForwardEnabled(false);
		setRnaComplementEnabled(false);
	}

	/**
	 * Disables all frames (i.e. aminoacid).
	 */
	public void disableAllFrames() {
		setFrameF1Enabled(false);
		setFrameF2Enabled(false);
		setFrameF3Enabled(false);
		setFrameR1Enabled(false);
		setFrameR2Enabled(false);
		setFrameR3Enabled(false);
	}

	/**
	 * Disables all forward frames.
	 */
	public void disableAllFramesForward() {
		setFrameF1Enabled(false);
		setFrameF2Enabled(false);
		setFrameF3Enabled(false);
	}

	/**
	 * Disables all reverse frames.
	 */
	public void disableAllFramesReverse() {
		setFrameR1Enabled(false);
		setFrameR2Enabled(false);
		setFrameR3Enabled(false);
	}

	public boolean isDnaForwardEnabled() {
		return dnaDirectEnabled;
	}

	public boolean isDnaComplementEnabled() {
		return dnaComplementEnabled;
	}

	/**
	 * 
	 * @param frame
	 *            - frame code, from -3 to +3, no 0.
	 */
	public boolean isFrameEnabled(int frame) throws IllegalArgumentException {

		switch (frame) {
		case -3:
			return isFrameR3Enabled();
		case -2:
			return isFrameR2Enabled();
		case -1:
			return isFrameR1Enabled();
		case 1:
			return isFrameF1Enabled();
		case 2:
			return isFrameF2Enabled();
		case 3:
			return isFrameF3Enabled();
		default:
			throw new IllegalArgumentException(frame
					+ " is not a valid frame code.");
		}
	}

	public boolean isFrameF1Enabled() {
		return frameF1Enabled;
	}

	public boolean isFrameF2Enabled() {
		return frameF2Enabled;
	}

	public boolean isFrameF3Enabled() {
		return frameF3Enabled;
	}

	public boolean isFrameR1Enabled() {
		return frameR1Enabled;
	}

	public boolean isFrameR2Enabled() {
		return frameR2Enabled;
	}

	public boolean isFrameR3Enabled() {
		return frameR3Enabled;
	}

	public boolean isRnaForwardEnabled() {
		return rnaDirectEnabled;
	}

	public boolean isRnaComplementEnabled() {
		return rnaComplementEnabled;
	}

	/**
	 * tells if a line with the given index is dnaForward.
	 * 
	 * @return true if the provided index is valid and the line is DNAForwardline
	 *         <br>
	 */
	public boolean isDnaForwardLine(int lineIndex) {
		if (lineIndex >= getLineCount()) {
			return false;
		}
		// Line 0 is the top pad. After it and the field lines above are removed, the wanted line
		// is the one whose index is a multiple of lineSkip.
		lineIndex -= topPad.length();

		if (frameF3Enabled) {
			lineIndex--;
		}
		if (frameF2Enabled) {
			lineIndex--;
		}
		if (frameF1Enabled) {
			lineIndex--;
		}
		if (rnaDirectEnabled) {
			lineIndex--;
		}
		if (dnaDirectEnabled) {
			if (lineIndex >= 0) {
				if (lineIndex % lineSkip == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * tells if a line with the given index is dnaComplement.
	 * 
	 * @return true if the provided index is valid and the line is
	 *         DNAComplementline <br>
	 */
	public boolean isDnaComplementLine(int lineIndex) {

		if (lineIndex >= getLineCount()) {
			return false;
		}
		lineIndex -= topPad.length();

		if (frameF3Enabled) {
			lineIndex--;
		}
		if (frameF2Enabled) {
			lineIndex--;
		}
		if (frameF1Enabled) {
			lineIndex--;
		}
		if (rnaDirectEnabled) {
			lineIndex--;
		}
		if (dnaDirectEnabled) {
			lineIndex--;
		}

		if (dnaComplementEnabled) {
			if (lineIndex >= 0) {
				if (lineIndex % lineSkip == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * tells if a line with the given index is rnaDirect.
	 * 
	 * @return true if the provided index is valid and the line is RNAForwardline
	 *         <br>
	 */
	public boolean isRnaForwardLine(int lineIndex) {

		if (lineIndex >= getLineCount()) {
			return false;
		}
		lineIndex -= topPad.length();

		if (frameF3Enabled) {
			lineIndex--;
		}
		if (frameF2Enabled) {
			lineIndex--;
		}
		if (frameF1Enabled) {
			lineIndex--;
		}
		if (rnaDirectEnabled) {
			if ((lineIndex >= 0) && (lineIndex % lineSkip == 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * tells if a line with the given index is rnaComplement.
	 * 
	 * @return true if the provided index is valid and the line is
	 *         rnaComplementline <br>
	 */
	public boolean isRnaComplementLine(int lineIndex) {
		if (lineIndex >= getLineCount()) {
			return false;
		}
		lineIndex -= topPad.length();

		if (frameF3Enabled) {
			lineIndex--;
		}
		if (frameF2Enabled) {
			lineIndex--;
		}
		if (frameF1Enabled) {
			lineIndex--;
		}
		if (rnaDirectEnabled) {
			lineIndex--;
		}
		if (dnaDirectEnabled) {
			lineIndex--;
		}
		if (dnaComplementEnabled) {
			lineIndex--;
		}

		if (rnaComplementEnabled) {
			if ((lineIndex >= 0) && (lineIndex % lineSkip == 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * tells if a line with the given index is frameF3
	 * 
	 * @return true if the provided index is valid and the line is frameF3line
	 *         <br>
	 */
	public boolean isFrameF3Line(int lineIndex) {
		if (lineIndex >= getLineCount()) {
			return false;
		}
		lineIndex -= topPad.length();

		if (frameF3Enabled) {
			if ((lineIndex >= 0) && (lineIndex % lineSkip == 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * tells if a line with the given index is frameF2
	 * 
	 * @return true if the provided index is valid and the line is frameF2line
	 *         <br>
	 */
	public boolean isFrameF2Line(int lineIndex) {
		if (lineIndex >= getLineCount()) {
			return false;
		}
		lineIndex -= topPad.length();

		if (frameF3Enabled) {
			lineIndex--;
		}
		if (frameF2Enabled) {
			if ((lineIndex >= 0) && (lineIndex % lineSkip == 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * tells if a line with the given index is frameF1
	 * 
	 * @return true if the provided index is valid and the line is frameF1line
	 *         <br>
	 */
	public boolean isFrameF1Line(int lineIndex) {
		if (lineIndex >= getLineCount()) {
			return false;
		}
		lineIndex -= topPad.length();

		if (frameF3Enabled) {
			lineIndex--;
		}
		if (frameF2Enabled) {
			lineIndex--;
		}
		if (frameF1Enabled) {
			if ((lineIndex >= 0) && (lineIndex % lineSkip == 0)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * tells if a line with the given index is frameR1
	 * 
	 * @return true if the provided index is valid and the line is frameR1line
	 *         <br>
	 */
	public boolean isFrameR1Line(int lineIndex) {
		if (lineIndex >= getLineCount()) {
			return false;
		}
		lineIndex -= topPad.length();

		if (frameF3Enabled) {
			lineIndex--;
		}
		if (frameF2Enabled) {
			lineIndex--;
		}
		if (frameF1Enabled) {
			lineIndex--;
		}
		if (rnaDirectEnabled) {
			lineIndex--;
		}
		if (dnaDirectEnabled) {
			lineIndex--;
		}
		if (dnaComplementEnabled) {
			lineIndex--;
		}
		if (rnaComplementEnabled) {
			lineIndex--;
		}

		if (frameR1Enabled) {
			if ((lineIndex >= 0) && (lineIndex % lineSkip == 0)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * tells if a line with the given index is frameR2
	 * 
	 * @return true if the provided index is valid and the line is frameR2line
	 *         <br>
	 */
	public boolean isFrameR2Line(int lineIndex) {
		if (lineIndex >= getLineCount()) {
			return false;
		}
		lineIndex -= topPad.length();

		if (frameF3Enabled) {
			lineIndex--;
		}
		if (frameF2Enabled) {
			lineIndex--;
		}
		if (frameF1Enabled) {
			lineIndex--;
		}
		if (rnaDirectEnabled) {
			lineIndex--;
		}
		if (dnaDirectEnabled) {
			lineIndex--;
		}
		if (dnaComplementEnabled) {
			lineIndex--;
		}
		if (rnaComplementEnabled) {
			lineIndex--;
		}
		if (frameR1Enabled) {
			lineIndex--;
		}

		if (frameR2Enabled) {
			if ((lineIndex >= 0) && (lineIndex % lineSkip == 0)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * tells if a line with the given index is frameR3
	 * 
	 * @return true if the provided index is valid and the line is frameR3line
	 *         <br>
	 */
	public boolean isFrameR3Line(int lineIndex) {
		if (lineIndex >= getLineCount()) {
			return false;
		}
		lineIndex -= topPad.length();

		if (frameF3Enabled) {
			lineIndex--;
		}
		if (frameF2Enabled) {
			lineIndex--;
		}
		if (frameF1Enabled) {
			lineIndex--;
		}
		if (rnaDirectEnabled) {
			lineIndex--;
		}
		if (dnaDirectEnabled) {
			lineIndex--;
		}
		if (dnaComplementEnabled) {
			lineIndex--;
		}
		if (rnaComplementEnabled) {
			lineIndex--;
		}
		if (frameR1Enabled) {
			lineIndex--;
		}
		if (frameR2Enabled) {
			lineIndex--;
		}

		if (frameR3Enabled) {
			if ((lineIndex >= 0) && (lineIndex % lineSkip == 0)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * tells if a line at the provided index is a skip line between blocks
	 * 
	 * @return true if the provided index is valid and the line is a skip line
	 *         <br>
	 */
	public boolean isSkipLine(int lineIndex) {

		if (lineIndex >= getLineCount()) {
			return false;
		}
		lineIndex -= topPad.length();

		if (frameF3Enabled) {
			lineIndex--;
		}
		if (frameF2Enabled) {
			lineIndex--;
		}
		if (frameF1Enabled) {
			lineIndex--;
		}
		if (rnaDirectEnabled) {
			lineIndex--;
		}
		if (dnaDirectEnabled) {
			lineIndex--;
		}
		if (dnaComplementEnabled) {
			lineIndex--;
		}
		if (rnaComplementEnabled) {
			lineIndex--;
		}
		if (frameR1Enabled) {
			lineIndex--;
		}
		if (frameR2Enabled) {
			lineIndex--;
		}

		if (frameR3Enabled) {
			lineIndex--;
		}

		// The skip lines follow the last field line of each block, so they come right after the
		// indexes that are multiples of lineSkip.
		if (lineIndex >= 0) {
			for (int i = 0; i < skip.length(); i++) {
				if ((lineIndex - i) % lineSkip == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * tells if a line with the given index is top pad at the beginning of
	 * the view.
	 * 
	 * @return true if the provided index is valid and the line is a top pad
	 *         line <br>
	 */
	public boolean isTopLine(int lineIndex) {

		if (lineIndex >= getLineCount()) {
			return false;
		}

		if (lineIndex < topPad.length()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return the offset of the given position in the forward DNA/RNA line
	 * @throws IllegalArgumentException
	 *             if neither forward DNA nor forward RNA is enabled
	 */
	public int getOffsetAtNucleotideForwardPosition(int position)
			throws IndexOutOfBoundsException, IllegalArgumentException {

		if ((!dnaDirectEnabled) && (!rnaDirectEnabled)) {
			throw new IllegalArgumentException(
					"DNA+/RNA+ view field is not enabled");
		}
		return offsetAtNucleotideDirect(position);
	}

	/**
	 * @return the offset of the given position in the complement DNA line
	 * @throws IllegalArgumentException
	 *             if neither complement DNA nor complement RNA is enabled
	 */
	public int getOffsetAtNucleotideReverseComplementPosition(int position)
			throws IndexOutOfBoundsException, IllegalArgumentException {
		if ((!dnaComplementEnabled) && (!rnaComplementEnabled)) {
			throw new IllegalArgumentException(
					"DNA-/RNA- view field is not enabled");
		}

		return offsetAtNucleotideComplement(position);
	}

	/**
	 * @return the offset of the given codon position in the frame +1 line
	 */
	public int getOffsetAtFrameF1Position(int position) {
		// not enough space for a codon
		if ((position < 0) || (3 * position) + 2 > (sequenceLength - 1)) {
			throw new IndexOutOfBoundsException(position
					+ " is not a valid position");
		}
		if (!frameF1Enabled) {
			throw new IllegalArgumentException(
					"Frame +1 view field is not enabled");
		}

		int inBetweenLines = 0; // rna-dna fwd
		if (rnaDirectEnabled) {
			inBetweenLines++;
		}
		if (dnaDirectEnabled) {
			inBetweenLines++;
		}

		// middle nucleotide of the codon
		int nucleotidePosition = (3 * position) + 1;
		int nucleotideOffset = offsetAtNucleotideDirect(nucleotidePosition);

		// current block
		int blockIndex = nucleotidePosition / lineSymbolCount;

		if (blockIndex == (blockCount - 1)) {
			return nucleotideOffset - (inBetweenLines * (lastLineCharCount + 1));
		} else {
			return nucleotideOffset - (inBetweenLines * (lineCharCount + 1));
		}

	}

	/**
	 * @return the offset of the given codon position in the frame +2 line
	 */
	public int getOffsetAtFrameF2Position(int position) {
		// not enough space for a codon
		if ((position < 0) || (3 * position) + 2 + 1 > sequenceLength) {
			throw new IndexOutOfBoundsException(position
					+ " is not a valid position");
		}
		if (!frameF2Enabled) {
			throw new IllegalArgumentException(
					"Frame +2 view field is not enabled");
		}

		int inBetweenLines = 0;
		if (frameF1Enabled) {
			inBetweenLines++;
		}
		if (rnaDirectEnabled) {
			inBetweenLines++;
		}
		if (dnaDirectEnabled) {
			inBetweenLines++;
		}

		int nucleotidePosition = (3 * position) + 2;
		int nucleotideOffset = offsetAtNucleotideDirect(nucleotidePosition);

		// current block
		int blockIndex = nucleotidePosition / lineSymbolCount;

		if (blockIndex == (blockCount - 1)) {
			return nucleotideOffset - (inBetweenLines * (lastLineCharCount + 1));
		} else {
			return nucleotideOffset - (inBetweenLines * (lineCharCount + 1));
		}

	}

	/**
	 * @return the offset of the given codon position in the frame +3 line
	 * @exception IndexOutOfBoundsException
	 *                if there is no such codon
	 */
	public int getOffsetAtFrameF3Position(int position) {
		// not enough space for a codon
		if ((position < 0) || (3 * position) + 2 + 2 > sequenceLength) {
			throw new IndexOutOfBoundsException(position
					+ " is not a valid position");
		}
		if (!frameF3Enabled) {
			throw new IllegalArgumentException(
					"Frame +3 view field is not enabled");
		}

		int inBetweenLines = 0;
		if (frameF2Enabled) {
			inBetweenLines++;
		}
		if (frameF1Enabled) {
			inBetweenLines++;
		}
		if (rnaDirectEnabled) {
			inBetweenLines++;
		}
		if (dnaDirectEnabled) {
			inBetweenLines++;
		}

		int nucleotidePosition = (3 * position) + 3;
		// Moves the position onto the middle base of a frame +3 codon, the column of its amino
		// acid.
		if (nucleotidePosition % 3 == 2) {
			nucleotidePosition++;
		} else if (nucleotidePosition % 3 == 1) {
			nucleotidePosition--;
		}

		int nucleotideOffset = offsetAtNucleotideDirect(nucleotidePosition);

		// current block
		int blockIndex = nucleotidePosition / lineSymbolCount;

		if (blockIndex == (blockCount - 1)) {
			return nucleotideOffset - (inBetweenLines * (lastLineCharCount + 1));
		} else {
			return nucleotideOffset - (inBetweenLines * (lineCharCount + 1));
		}
	}

	/**
	 * @return the offset of the given codon position in the frame -1 line
	 * @exception IndexOutOfBoundsException
	 *                if there is no such codon
	 */
	public int getOffsetAtFrameR1Position(int position) {
		// not enough space for a codon
		if ((position < 0) || (3 * (position + 1)) > sequenceLength) {
			throw new IndexOutOfBoundsException(position
					+ " is not a valid position");
		}
		if (!frameR1Enabled) {
			throw new IllegalArgumentException(
					"Frame -1 view field is not enabled");
		}

		// the frame line is below the forward DNA line
		int inBetweenLines = 1;

		if (dnaComplementEnabled) {
			inBetweenLines++;
		}
		if (rnaComplementEnabled) {
			inBetweenLines++;
		}

		// Reverse frame codons are phased from the end of the sequence, so the base under the
		// amino acid depends on sequenceLength % 3.
		int offsetCorrection = (sequenceLength % 3) + 1;
		int nucleotidePosition = (3 * position) + offsetCorrection;

		int nucleotideOffset = offsetAtNucleotideDirect(nucleotidePosition);

		// current block
		int blockIndex = nucleotidePosition / lineSymbolCount;

		if (blockIndex == (blockCount - 1)) {
			return nucleotideOffset + (inBetweenLines * (lastLineCharCount + 1));
		} else {
			return nucleotideOffset + (inBetweenLines * (lineCharCount + 1));
		}

	}

	/**
	 * @return the offset of the given codon position in the frame -2 line
	 * @exception IndexOutOfBoundsException
	 *                if there is no such codon
	 */
	public int getOffsetAtFrameR2Position(int position) {
		// not enough space for a codon
		if ((position < 0) || (3 * (position + 1)) > sequenceLength - 1) {
			throw new IndexOutOfBoundsException(position
					+ " is not a valid position");
		}
		if (!frameR2Enabled) {
			throw new IllegalArgumentException(
					"Frame -2 view field is not enabled");
		}

		int inBetweenLines = 1;
		if (dnaComplementEnabled) {
			inBetweenLines++;
		}
		if (rnaComplementEnabled) {
			inBetweenLines++;
		}
		if (frameR1Enabled) {
			inBetweenLines++;
		}

		int offsetCorrection = 0;

		if (sequenceLength % 3 == 0) {
			offsetCorrection = 3;
		} else if (sequenceLength % 3 == 1) {
			offsetCorrection = 1;
		} else if (sequenceLength % 3 == 2) {
			offsetCorrection = 2;
		}
		int nucleotidePosition = (3 * position) + offsetCorrection;

		int nucleotideOffset = offsetAtNucleotideDirect(nucleotidePosition);

		// current block
		int blockIndex = nucleotidePosition / lineSymbolCount;

		if (blockIndex == (blockCount - 1)) {
			return nucleotideOffset + (inBetweenLines * (lastLineCharCount + 1));
		} else {
			return nucleotideOffset + (inBetweenLines * (lineCharCount + 1));
		}

	}

	/**
	 * @param position -
	 *            codon position in the frame -3
	 * @return the offset of the given codon position in the frame -3 line
	 * @exception IndexOutOfBoundsException
	 *                if there is no such codon
	 */
	public int getOffsetAtFrameR3Position(int position) {
		// not enough space for a codon
		if ((position < 0) || (3 * (position + 1)) > sequenceLength - 2) {
			throw new IndexOutOfBoundsException(position
					+ " is not a valid position");
		}
		if (!frameR3Enabled) {
			throw new IllegalArgumentException(
					"Frame -3 view field is not enabled");
		}

		int inBetweenLines = 1;
		if (dnaComplementEnabled) {
			inBetweenLines++;
		}
		if (rnaComplementEnabled) {
			inBetweenLines++;
		}
		if (frameR2Enabled) {
			inBetweenLines++;
		}
		if (frameR1Enabled) {
			inBetweenLines++;
		}

		int offsetCorrection = 0;

		if (sequenceLength % 3 == 0) {
			offsetCorrection = 2;
		} else if (sequenceLength % 3 == 1) {
			offsetCorrection = 3;
		} else if (sequenceLength % 3 == 2) {
			offsetCorrection = 1;
		}

		int nucleotidePosition = (3 * position) + offsetCorrection;

		int nucleotideOffset = offsetAtNucleotideDirect(nucleotidePosition);

		// current block
		int blockIndex = nucleotidePosition / lineSymbolCount;

		if (blockIndex == (blockCount - 1)) {
			return nucleotideOffset + (inBetweenLines * (lastLineCharCount + 1));
		} else {
			return nucleotideOffset + (inBetweenLines * (lineCharCount + 1));
		}

	}

	/**
	 * @param offset
	 * @throws IllegalArgumentException
	 *             if the line at offset is not a DNA/RNA line
	 * @return the nucleotide position at the offset
	 */
	public int getNucleotidePositionAtOffset(int offset)
			throws IllegalArgumentException {

		int lineIndex = this.getLineAtOffset(offset);
		if (!isDnaForwardLine(lineIndex)
				&& !isRnaForwardLine(lineIndex)
				&& !isDnaComplementLine(lineIndex)
				&& !isRnaComplementLine(lineIndex)
				&& sequenceLength > 0) {
			throw new IllegalArgumentException("Line #" + lineIndex
					+ " at offset " + offset
					+ " is not a forward DNA/RNA line");
		}

		return nucleotideColumnAtOffset(offset);

	}

	/**
	 * @param offset
	 * @throws IllegalArgumentException
	 *             if the line at offset is not a frame +1 line
	 * @return the codon position at the offset
	 */
	public int getFrameF1PositionAtOffset(int offset)
			throws IllegalArgumentException {

		int lineIndex = this.getLineAtOffset(offset);
		if (!isFrameF1Line(lineIndex)) {
			throw new IllegalArgumentException("Line #" + lineIndex
					+ " at offset " + offset + " is not a frame +1 line");
		}

		// The result is clamped to the last complete codon, because offsets in the end pads map to
		// columns past it.
		int unadjustedPosition = nucleotideColumnAtOffset(offset) / 3;

		int maxPosition;
		if (sequenceLength >= 3) {
			maxPosition = sequenceLength / 3 - 1; // last complete codon
		} else {
			maxPosition = 0;
		}

		return Math.min(unadjustedPosition, maxPosition);

	}

	/**
	 * @param offset
	 * @throws IllegalArgumentException
	 *             if the line at offset is not a frame +2 line
	 * @return the codon position at the offset
	 */
	public int getFrameF2PositionAtOffset(int offset)
			throws IllegalArgumentException {

		int lineIndex = this.getLineAtOffset(offset);

		if (!isFrameF2Line(lineIndex)) {
			throw new IllegalArgumentException("Line #" + lineIndex
					+ " at offset " + offset + " is not a frame +2 line");
		}

		int unadjustedPosition = (nucleotideColumnAtOffset(offset) - 1) / 3;

		int maxPosition;
		if (sequenceLength >= 4) {
			// Example with a length of 10: frame +2 has codons 1..3, 4..6 and 7..9, so the last
			// position is 2.
			maxPosition = ((sequenceLength - 1) / 3) - 1; // last complete
			// codon
		} else {
			maxPosition = 0;
		}
		return Math.min(unadjustedPosition, maxPosition);

	}

	/**
	 * @param offset
	 * @throws IllegalArgumentException
	 *             if the line at offset is not a frame +3 line
	 * @return the codon position at the offset
	 */
	public int getFrameF3PositionAtOffset(int offset)
			throws IllegalArgumentException {
		int lineIndex = this.getLineAtOffset(offset);

		if (!isFrameF3Line(lineIndex)) {
			throw new IllegalArgumentException("Line #" + lineIndex
					+ " at offset " + offset + " is not a frame +3 line");
		}

		int unadjustedPosition = (nucleotideColumnAtOffset(offset) - 2) / 3;

		int maxPosition;
		if (sequenceLength >= 5) {
			maxPosition = ((sequenceLength - 2) / 3) - 1; // last complete
			// codon
		} else {
			maxPosition = 0;
		}

		return Math.min(unadjustedPosition, maxPosition);

	}

	/**
	 * @param offset
	 * @throws IllegalArgumentException
	 *             if the line at offset is not a frame -1 line
	 * @return the codon position at the offset
	 */
	public int getFrameR1PositionAtOffset(int offset)
			throws IllegalArgumentException {

		int lineIndex = this.getLineAtOffset(offset);
		if (!isFrameR1Line(lineIndex)) {
			throw new IllegalArgumentException("Line #" + lineIndex
					+ " at offset " + offset + " is not a frame -1 line");
		}
		// Reverse frames are phased from the end, so the remainder of sequenceLength divided by 3
		// is removed before dividing into codons. Negative results from the leading pads are
		// clamped to 0.
		int positionCorrection = sequenceLength % 3;
		int unadjustedPosition = (nucleotideColumnAtOffset(offset)
				- positionCorrection)
				/ 3;
		int adjustedPosition = (unadjustedPosition >= 0) ? unadjustedPosition
				: 0;

		int maxPosition;
		if (sequenceLength >= 3) {
			maxPosition = sequenceLength / 3 - 1;
		} else {
			maxPosition = 0;
		}

		return Math.min(adjustedPosition, maxPosition);

	}

	/**
	 * @param offset
	 * @throws IllegalArgumentException
	 *             if the line at offset is not a frame -2 line
	 * @return the codon position at the offset
	 */
	public int getFrameR2PositionAtOffset(int offset)
			throws IllegalArgumentException {

		int lineIndex = this.getLineAtOffset(offset);
		if (!isFrameR2Line(lineIndex)) {
			throw new IllegalArgumentException("Line #" + lineIndex
					+ " at offset " + offset + " is not a frame -2 line");
		}

		int positionCorrection = (sequenceLength + 2) % 3;
		int unadjustedPosition = (nucleotideColumnAtOffset(offset)
				- positionCorrection)
				/ 3;
		int adjustedPosition = (unadjustedPosition >= 0) ? unadjustedPosition
				: 0;
		int maxPosition;
		if (sequenceLength >= 4) {
			maxPosition = ((sequenceLength - 1) / 3) - 1;
		} else {
			maxPosition = 0;
		}

		return Math.min(adjustedPosition, maxPosition);

	}

	/**
	 * @param offset
	 * @throws IllegalArgumentException
	 *             if the line at offset is not a frame -3 line
	 * @return the codon position at the offset
	 */
	public int getFrameR3PositionAtOffset(int offset)
			throws IllegalArgumentException {
		int lineIndex = this.getLineAtOffset(offset);

		if (!isFrameR3Line(lineIndex)) {
			throw new IllegalArgumentException("Line #" + lineIndex
					+ " at offset " + offset + " is not a frame -3 line");
		}

		int positionCorrection = (sequenceLength + 1) % 3;
		int unadjustedPosition = (nucleotideColumnAtOffset(offset)
				- positionCorrection)
				/ 3;
		int adjustedPosition = (unadjustedPosition >= 0) ? unadjustedPosition
				: 0;

		int maxPosition;
		if (sequenceLength >= 5) {
			maxPosition = ((sequenceLength - 2) / 3) - 1; // last complete
			// codon
		} else {
			maxPosition = 0;
		}

		return Math.min(adjustedPosition, maxPosition);

	}

	/**
	 * Sets the symbols per line, rounded down to a multiple of the delimited
	 * block length, and updates the line and block counts.
	 * 
	 * @changes lineSymbolCount, lastLineSymbolCount, blockCount,
	 *          lineCharCount, lastLineCharCount
	 * @param requestedSymbolsPerLine
	 */
	public void setLineSymbolCount(int requestedSymbolsPerLine)
			throws IllegalArgumentException {

		// A value below the block length would give 0 symbols per line and divisions by zero
		// later.
		if (requestedSymbolsPerLine < delimitedBlockRegex.length()) {
			throw new IllegalArgumentException(requestedSymbolsPerLine
					+ " is shorter than the delimited block length ("
					+ delimitedBlockRegex.length() + ")");
		}

		// Example with a block length of 10: 65 becomes 60. With a length of 125 that gives 3
		// blocks and a last line of 5 symbols.
		int nearestLowerMultiple = requestedSymbolsPerLine
				- (requestedSymbolsPerLine % delimitedBlockRegex.length());

		// When the sequence is longer than one line, the last line holds the remainder, or a full
		// line if the length divides evenly.
		if (sequenceLength > nearestLowerMultiple) {

			lineSymbolCount = nearestLowerMultiple;
			if (sequenceLength % lineSymbolCount == 0) {
				lastLineSymbolCount = lineSymbolCount;
			} else {
				lastLineSymbolCount = sequenceLength % lineSymbolCount;
			}

			if (sequenceLength % lineSymbolCount > 0) {
				blockCount = (sequenceLength / lineSymbolCount) + 1;
			} else {
				blockCount = (sequenceLength / lineSymbolCount);
			}

		} else {
			// the whole sequence fits in one block
			lineSymbolCount = nearestLowerMultiple;
			lastLineSymbolCount = sequenceLength;
			blockCount = 1;
		}
		// symbols plus one delimiter per delimited block plus the leading one
		lineCharCount = lineSymbolCount + (lineSymbolCount / delimitedBlockRegex.length()) + 1;
		lastLineCharCount = lastLineSymbolCount + (lastLineSymbolCount / delimitedBlockRegex.length()) + 1;

	}

	/**
	 * @param delimitedBlockLength
	 *            The length must be > 0.
	 */
	public void setDelimitedBlockLength(int delimitedBlockLength)
			throws IllegalArgumentException {

		if (delimitedBlockLength < 1) {
			throw new IllegalArgumentException(
					"The block length cannot be negative");
		}

		if (delimitedBlockLength != this.delimitedBlockRegex.length()) {
			StringBuilder delimitedBlockRegexSB = new StringBuilder();

			// Each '.' matches any char except a line terminator, which built lines do not
			// contain.
			for (int i = 0; i < delimitedBlockLength; i++) {
				delimitedBlockRegexSB.append(".");
			}
			delimitedBlockRegex = delimitedBlockRegexSB.toString();

			// update composed fields
			setLineSymbolCount(lineSymbolCount);
		}
	}

	/**
	 * @pre listener not null
	 */
	public void addTextChangeListener(TextChangeListener listener) {
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		listeners.add(listener);
	}

	/**
	 * @return the number of chars in the view including pads
	 */
	public int getCharCount() {
		return viewSB.length();
	}

	/**
	 * @pre lineIndex within range
	 * @return the line text without the line delimiter
	 */
	public String getLine(int lineIndex) {

		if (lineIndex < 0 || lineIndex > getLineCount() - 1) {
			throw new IndexOutOfBoundsException(lineIndex
					+ " illegal line index");
		}

		if (sequenceLength == 0) {
			return "";
		}

		// The last line has no '\n' after it, so it runs to the end of the text.
		if (lineIndex == getLineCount() - 1) {
			return viewSB.substring(getOffsetAtLine(lineIndex), viewSB.length());
		}

		// The minus 1 leaves out the '\n' that ends the line.
		return viewSB.substring(getOffsetAtLine(lineIndex),
				getOffsetAtLine(lineIndex + 1) - 1);
	}

	/**
	 * @param charPosition
	 * @throws IndexOutOfBoundsException
	 *             if charPosition is outside the text
	 * 
	 * @return the index of the line containing charPosition
	 */
	public int getLineAtOffset(int charPosition) {

		// charPosition may equal getCharCount(), the position after the last char.
		if (charPosition < 0 || charPosition > getCharCount()) {

			throw new IndexOutOfBoundsException(charPosition
					+ " viewSB.length() == " + viewSB.length());
		}

		// Each top pad char is one line, so its offset is also its line index.
		if (charPosition < topPad.length()) {
			return charPosition;
		}

		// The first block has no leading skip lines, so it is shorter by skip.length() than the
		// later blocks.
		int firstBlockCharCount = topPad.length() + ((lineSkip - skip.length()) * (lineCharCount + 1));

		// length of block char counting skip portion
		int blockCharCount = skip.length() + ((lineSkip - skip.length()) * (lineCharCount + 1));

		if (charPosition < firstBlockCharCount) {

			// With a single block, every field line has the last-line length, not lineCharCount.
			if (blockCount == 1) {
				// the only block is the last one, with its own line length
				return ((charPosition - topPad.length()) / (lastLineCharCount + 1))
						+ topPad.length();
			}
			return ((charPosition - topPad.length()) / (lineCharCount + 1)) + topPad.length();

		}

		// Block indexes here count from 1 for the first block after the top pad and the first
		// field lines. Each later block starts with its skip lines.
		int blockIndex = (charPosition - firstBlockCharCount) / blockCharCount + 1;
		charPosition = charPosition
				- (firstBlockCharCount + ((blockIndex - 1) * blockCharCount));
		// An offset inside the skip lines maps to one skip line per char, since each skip line is
		// a bare '\n'.
		if (charPosition < skip.length()) {
			return topPad.length() + (lineSkip - skip.length())
					+ ((blockIndex - 1) * lineSkip) + (charPosition);
		}
		charPosition = charPosition - skip.length();

		int blockLineIndex;
		// The last block uses lastLineCharCount, as getOffsetAtLine does. The two methods must
		// keep the same block boundaries or offsets and lines will no longer map back and forth.
		if (blockIndex == (blockCount - 1)) {// last block as in getOffsetAtLine
			blockLineIndex = (charPosition / (lastLineCharCount + 1))
					+ skip.length();
		} else {
			blockLineIndex = (charPosition / (lineCharCount + 1))
					+ skip.length();
		}

		return (topPad.length() + (lineSkip - skip.length())
				+ ((blockIndex - 1) * lineSkip) + (blockLineIndex));

	}

	/**
	 * @return the number of lines, at least 1
	 */
	public int getLineCount() {
		if (viewSB == null || viewSB.length() == 0) {
			return 1;
		} else {
			if (sequenceLength == 0) {
				// For an empty sequence the text is only the top pad '\n', which a text widget
				// shows as two lines.
				return 2;
			} else
				return (topPad.length()) + (blockCount * lineSkip) - skip.length();
		}

	}

	/**
	 * @return the line delimiter
	 */
	public String getLineDelimiter() {
		return "\n";
	}

	/**
	 * @param lineIndex -
	 *            0 corresponds to the starting topPad '\n'
	 * @pre index within range
	 * @return the offset of the first char of the line with the given index
	 * @see org.eclipse.swt.custom.StyledTextContent#getOffsetAtLine(int)
	 */
	public int getOffsetAtLine(int lineIndex) {

		if (lineIndex >= getLineCount() || lineIndex < 0) {
			throw new IndexOutOfBoundsException(lineIndex
					+ " illegal line index");
		}

		if (sequenceLength == 0) {
			return lineIndex;
		}

		int firstBlockCharCount = topPad.length() + ((lineSkip - skip.length()) * (lineCharCount + 1));

		// length of block char counting skip portion
		int blockCharCount = skip.length() + ((lineSkip - skip.length()) * (lineCharCount + 1));

		// A block is taken to begin with the skip lines that precede it, so line indexes are
		// shifted by skip.length() before dividing by lineSkip. With a top pad of 1, two fields
		// and a lineSkip of 4, lines 1 and 2 fall in block 0, while lines 3 to 6 (two skip lines,
		// then two field lines) fall in block 1.
		int blockIndex = ((lineIndex - topPad.length()) + skip.length()) / lineSkip;

		// the last block uses the last line length
		if (blockIndex == blockCount - 1) {

			if (blockIndex == 0) {
				if (lineIndex < topPad.length()) {
					return lineIndex;
				}
				return (topPad.length())
						+ ((lineIndex - topPad.length()) * (lastLineCharCount + 1));
			}

			int blockIndexOffset = firstBlockCharCount
					+ ((blockIndex - 1) * blockCharCount);

			// This is the line index inside the block, counted from its first skip line. Values
			// below skip.length() are skip lines, which hold only a '\n' each, so their offset
			// grows by one char per line.
			int inBlockLineIndex = (lineIndex - topPad.length() - (lineSkip - skip.length()))
					% lineSkip;

			if (inBlockLineIndex < skip.length()) {
				return (blockIndexOffset + inBlockLineIndex);
			}

			return (blockIndexOffset + skip.length() + ((inBlockLineIndex - skip.length()) * (lastLineCharCount + 1)));

		}

		if (blockIndex == 0) {
			if (lineIndex < topPad.length()) {
				return lineIndex;
			}
			return (topPad.length()) + ((lineIndex - topPad.length()) * (lineCharCount + 1));
		}

		int blockIndexOffset = firstBlockCharCount + ((blockIndex - 1) * blockCharCount);

		int inBlockLineIndex = (lineIndex - topPad.length() - (lineSkip - skip.length()))
				% lineSkip;

		if (inBlockLineIndex < skip.length()) {
			return (blockIndexOffset + inBlockLineIndex);
		}

		return (blockIndexOffset + skip.length() + ((inBlockLineIndex - skip.length()) * (lineCharCount + 1)));

	}

	/**
	 * @see org.eclipse.swt.custom.StyledTextContent#getTextRange(int, int)
	 */
	public String getTextRange(int start, int length) {

		if (viewSB == null || viewSB.length() == 0) {
			return "";
		}
		// start and length are not checked here, so StringBuilder throws if the range falls
		// outside the text.
		return viewSB.substring(start, start + length);
	}

	/**
	 * @pre listener not null
	 */
	public void removeTextChangeListener(TextChangeListener listener) {
		if (listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		// remove drops one occurrence at a time, so the loop removes a listener that was added
		// more than once.
		while (listeners.remove(listener)) {
		}// remove every registration of the listener
	}

	/**
	 * @see org.eclipse.swt.custom.StyledTextContent#replaceTextRange(int, int,
	 *      java.lang.String)
	 */
	public void replaceTextRange(int start, int length, String newText) {

		// count the lines of the new and of the replaced text
		int newNewLineCount = 0;
		int fromIndex = newText.indexOf("\n", 0);
		while (fromIndex != -1) {
			newNewLineCount++;
			fromIndex = newText.indexOf("\n", fromIndex + 1);
		}

		String replacedText = viewSB.substring(start, start + length);
		int replacedNewLineCount = 0;
		fromIndex = -1;
		while ((fromIndex = replacedText.indexOf("\n", fromIndex + 1)) != -1) {
			replacedNewLineCount++;
		}

		// Listeners get textChanging before the change and textChanged after it, as
		// StyledTextContent expects.
		TextChangingEvent event = new TextChangingEvent(this);
		event.newCharCount = newText.length();
		event.newLineCount = newNewLineCount;
		event.newText = newText;
		event.replaceCharCount = length;
		event.replaceLineCount = replacedNewLineCount;
		event.start = start;

		for (TextChangeListener l : listeners) {
			l.textChanging(event);
		}

		// Line and offset queries are worked out from the layout fields, not from viewSB. They
		// only hold while the text keeps the layout built by updateView.
		viewSB.replace(start, start + length, newText);

		for (TextChangeListener l : listeners) {
			l.textChanged(new TextChangedEvent(this));
		}

	}

	/**
	 * @see org.eclipse.swt.custom.StyledTextContent#setText(java.lang.String)
	 */
	public void setText(String newText) {

		// The new text replaces viewSB, but the layout fields stay as they were.
		viewSB = new StringBuilder(newText);
		for (TextChangeListener l : listeners) {
			l.textSet(new TextChangedEvent(this));
		}
	}

	@Override
	public int getLineSymbolCount() {
		return lineSymbolCount;
	}

	/**
	 * @return the number of top pad lines before the first block
	 */
	public int getTopPadLineCount() {
		return topPad.length();
	}

	@Deprecated
	public String getDelimiterString() {
		return delimiterString;
	}

	/**
	 * @return the number of lines of a block, including the skip lines
	 */
	public int getLineSkip() {
		return lineSkip;
	}

	/**
	 * @return the delimited block length
	 */
	@Override
	public int getBlockSize() {
		return delimitedBlockRegex.length();
	}


	public boolean positionInRange(int position) {
		
		// sequenceLength itself counts as in range, like the caret position after the last base.
		if (position < 0 || position > sequenceLength) {
			return false;
		}
		else{
			return true;
		}
		
	}

}
