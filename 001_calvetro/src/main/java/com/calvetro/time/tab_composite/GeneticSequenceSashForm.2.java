package com.calvetro.time.tab_composite;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.DNABase;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.GeneticCode;
import com.calvetro.javabiotoolkit.NucleotideSequenceDirectionality;
import com.calvetro.javabiotoolkit.RNABase;
import com.calvetro.javabiotoolkit.utils.UndoManager;
import com.calvetro.javabiotoolkit.views.GeneticSequenceView;
import com.calvetro.time.BioSequenceSashForm;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CaretEvent;
import org.eclipse.swt.custom.CaretListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Caret;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.wb.swt.SWTFontUtils;

public class GeneticSequenceSashForm extends BioSequenceSashForm {

	int currentOrig = Default_Orin;

	// DNA and related parameters, set for sequence to be displayed on this view.
	private GeneticCode gcode;
	private DNASequence dna;

	int frame1Length, frame2Length, frame3Length;
	private GeneticSequenceView sequenceView;

	private UndoManager undoManager;

	private Font numberFont;

	boolean inCoordinateEditsMode = false;
	Annotation activeAnnotationToEdit = null;	
	
	/**
	 * Wraps the StyledText that shows the sequence view and wires all of its rendering, caret,
	 * editing and selection behaviour. A newly built wrapper may hold a disposed text widget: this
	 * happens when building the view fails or is cancelled.
	 */
	public class GeneticSequenceStyledTextWrapper {
		private boolean locked = false;
		private StyledText sequenceStyledText;
		private int minWidthWeight;
		private Caret stdCaret;
		private boolean isSelecting;
		private int selStartLine;
		private int selStartPosition;
		private int selEndPosition;
		private Color defaultForeground, defaultBackground, selectionForeground, selectionBackground,
				startAminosForeground, stopAminosForeground;
		private GeneticSequenceCompositeLineStyleListener lineStyleListener;
		private Multirange selectionMultirange;
		private boolean firstRunResized = false;
		
		/**
		 * Builds the colours, fonts, cursors and view first. Listeners are attached only if both
		 * progress dialogs finish without an exception.
		 */
		public GeneticSequenceStyledTextWrapper (GeneticSequenceSashForm parent)
		{	
			Color white = new Color(callbackComposite.getDisplay(), 255, 255, 255);
			Color black = new Color(callbackComposite.getDisplay(), 0, 0, 0); 
			Color grey = new Color(callbackComposite.getDisplay(), 127, 127, 127);
			Color darkGrey = new Color(callbackComposite.getDisplay(), 80, 80, 80); 
			Color red = new Color(callbackComposite.getDisplay(), 255, 0, 0);
			Color green = new Color(callbackComposite.getDisplay(), 0, 255, 0);
			Color blue = new Color(callbackComposite.getDisplay(), 0, 0, 255);
			
			JFaceResources.getFontRegistry();
			final Font monoFont = SWTFontUtils.getMonospacedFont(callbackComposite.getDisplay());
			
			FontData fd = monoFont.getFontData()[0];
			// Position numbers use the monospaced font one point smaller, so they fit in the gap
			// above each sequence line.
			fd.setHeight(fd.getHeight()-1);
			numberFont = new Font(getDisplay(), fd);
			
			final Cursor cursorIBeam =  new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_IBEAM);
			final Cursor cursorHand = new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_HAND);
			final Cursor cursorArrow = new Cursor(callbackComposite.getDisplay(), SWT.CURSOR_ARROW);
			final Cursor resizeCursor = new Cursor(getDisplay(), SWT.CURSOR_CROSS);

			defaultForeground = black;
			defaultBackground = white;
			// Every add or reset of the selection also refreshes the status line, so callers never
			// need to refresh it themselves.
			selectionMultirange = new Multirange(){
					@Override
					public void add(int start, int length) {
						super.add(start, length);
						updateStatusLine();
					}

					@Override
					public void reset() {
						super.reset();
						updateStatusLine();
					}					
			};
			
			sequenceStyledText = new StyledText(parent, SWT.V_SCROLL);
			
			// The standard caret is kept in a field before the widget's caret is removed. It is
			// the only way back to it later.
			stdCaret = sequenceStyledText.getCaret();
			sequenceStyledText.setCaret(null);
			
			sequenceStyledText.addCaretListener(new CaretListener(){
				@Override
				public void caretMoved(CaretEvent event) {
					updateStatusLine();
				}
			});
			
			sequenceStyledText.setFont(monoFont);
			sequenceStyledText.setBackground(defaultBackground);
			sequenceStyledText.setForeground(defaultForeground);

			sequenceStyledText.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					callbackComposite.setStatusMessage(e.toString());
				}
			});

			sequenceStyledText.addKeyListener(new KeyListener() {
				@Override
				public void keyReleased(KeyEvent e) {
				}

				@Override
				public void keyPressed(KeyEvent e) {
					callbackComposite.setStatusMessage(e.toString());

					setChanged(true);
				}

			});

			sequenceStyledText.addMouseMoveListener(new MouseMoveListener() {

				@Override
				public void mouseMove(MouseEvent e) {
				}

			});

			// The first dialog forks: the view is built off the UI thread. Its runnable must not
			// touch any widget.
			boolean fork = true;
			
			IRunnableWithProgress runnable = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						// Progress is measured in nucleotides, so the sequence length is the total
						// amount of work.
						monitor.beginTask("Formatting sequence. Please wait...",  dna.getLength());
						// The view is built with a line width of 100 symbols. The first resize
						// event rebuilds it for the real width.
						sequenceView = new GeneticSequenceView(dna, gcode,100 , monitor);
					} finally {
						monitor.done();
					}
				}
			};
			
			try {
				ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
				progressMonitorDialog.run(fork, true, runnable); // true is if runnable should be
																						// forked or not to have an own thread
			} catch (InvocationTargetException exception) {
				// If formatting fails, the widget is disposed and the constructor returns early,
				// so none of the listeners below are ever attached.
				sequenceStyledText.dispose();
				return;
			} catch (InterruptedException exception) {
				// On cancel the half-built view is also dropped, so nothing refers to a partial
				// layout.
				sequenceView = null;
				sequenceStyledText.dispose();				
				return;
			}

			// The second dialog is not forked because setContent changes the widget. That must
			// happen on the UI thread.
			IRunnableWithProgress runnable2 = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					try {
						monitor.beginTask("Displaying sequence. Please wait...", IProgressMonitor.UNKNOWN);
						sequenceView.notifyListenersAfter();						
						sequenceStyledText.setContent(sequenceView);
					} finally {
						monitor.done();
					}
				}
			};

			try {
				ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
				progressMonitorDialog.run(false, true, runnable2); // true is if runnable should be
																						// forked or not to have an own
																						// thread				
			} catch (InvocationTargetException exception) {
				return;
			} catch (InterruptedException exception) {
				return;
			} 

			selectionForeground = white;
			selectionBackground = grey;
			startAminosForeground = blue;
			stopAminosForeground = red;
			
			lineStyleListener = new GeneticSequenceCompositeLineStyleListener(
					parent,
					this /*GeneticSequenceStyledTextWrapper*/,
					selectionForeground, selectionBackground,
					startAminosForeground, stopAminosForeground);
			sequenceStyledText.addLineStyleListener(lineStyleListener);

			// Margins must be set before any resize or paint handler uses getIndent and
			// getRightMargin.
			adjustMargins();

			sequenceStyledText.setEditable(false);
			GridData sequenceStyledTextData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			sequenceStyledText.setLayoutData(sequenceStyledTextData);

			sequenceStyledText.addVerifyKeyListener(new VerifyKeyListener() {
				@Override
				public void verifyKey(VerifyEvent event) {
					// Arrow keys on sequence and frame lines are handled here so the caret moves
					// by symbol position, not by raw character offset. This skips block separators
					// and the interleaved lines.
					int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());

					try {

						if (sequenceView.isDnaForwardLine(lineIndex) || sequenceView.isRnaForwardLine(lineIndex)) {
							if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT
									|| event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
								// Setting doit to false suppresses the default caret move. The
								// caret is then placed from the computed position.
								event.doit = false;
								selectionMultirange.reset();
								sequenceStyledText.redraw();
								int position = sequenceView.getNucleotidePositionAtOffset(sequenceStyledText.getCaretOffset());

								// On forward nucleotide lines, left and right move one base, and
								// up and down move one full line of symbols.
								if (event.keyCode == SWT.ARROW_RIGHT) {
									position = position + 1;
								} else if (event.keyCode == SWT.ARROW_LEFT) {
									position = position - 1;
								} else if (event.keyCode == SWT.ARROW_UP) {
									position = position - sequenceView.getLineSymbolCount();
								} else if (event.keyCode == SWT.ARROW_DOWN) {
									position = position + sequenceView.getLineSymbolCount();
								}

								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
								sequenceStyledText.showSelection();
							}
						} else if (sequenceView.isDnaComplementLine(lineIndex)) {

							if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT
									|| event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
								event.doit = false;
								selectionMultirange.reset();
								sequenceStyledText.redraw();
								// this function will move the caret in a reverse complement way.
								int position = sequenceView
										.getNucleotidePositionAtOffset(sequenceStyledText.getCaretOffset());

								// The complement line runs in reverse, so every arrow direction is
								// inverted compared with the forward line.
								if (event.keyCode == SWT.ARROW_RIGHT) {
									position = position - 1;
								} else if (event.keyCode == SWT.ARROW_LEFT) {
									position = position + 1;
								} else if (event.keyCode == SWT.ARROW_UP) {
									position = position + sequenceView.getLineSymbolCount();
								} else if (event.keyCode == SWT.ARROW_DOWN) {
									position = position - sequenceView.getLineSymbolCount();
								}

								sequenceStyledText
										.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(position));
								sequenceStyledText.showSelection();
							}
						} else if (sequenceView.isFrameF3Line(lineIndex)) {
							if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT
									|| event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
								event.doit = false;
								selectionMultirange.reset();
								sequenceStyledText.redraw();

								int position = sequenceView.getFrameF3PositionAtOffset(sequenceStyledText.getCaretOffset());						

								if (event.keyCode == SWT.ARROW_RIGHT) {
									position = position - 1;
								} else if (event.keyCode == SWT.ARROW_LEFT) {
									position = position + 1;
								} else if (event.keyCode == SWT.ARROW_UP) {
									// A frame line holds one symbol per codon plus one. For
									// example, with 60 symbols per line, up or down moves 60 / 3 +
									// 1 = 21 frame positions.
									position = position - (sequenceView.getLineSymbolCount() / 3 + 1);
								} else if (event.keyCode == SWT.ARROW_DOWN) {
									position = position + (sequenceView.getLineSymbolCount() / 3 + 1);
								}

								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtFrameF3Position(position));
								sequenceStyledText.showSelection();
							}
						} else if (sequenceView.isFrameF2Line(lineIndex)) {
							if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT
									|| event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
								event.doit = false;
								selectionMultirange.reset();
								sequenceStyledText.redraw();

								int position = sequenceView.getFrameF2PositionAtOffset(sequenceStyledText.getCaretOffset());

								if (event.keyCode == SWT.ARROW_RIGHT) {
									position = position - 1;
								} else if (event.keyCode == SWT.ARROW_LEFT) {
									position = position + 1;
								} else if (event.keyCode == SWT.ARROW_UP) {
									position = position - (sequenceView.getLineSymbolCount() / 3 + 1);
								} else if (event.keyCode == SWT.ARROW_DOWN) {
									position = position + (sequenceView.getLineSymbolCount() / 3 + 1);
								}

								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtFrameF2Position(position));
								sequenceStyledText.showSelection();
							}
						} else if (sequenceView.isFrameF1Line(lineIndex)) {
							if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT
									|| event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
								event.doit = false;
								selectionMultirange.reset();
								sequenceStyledText.redraw();

								int position = sequenceView.getFrameF1PositionAtOffset(sequenceStyledText.getCaretOffset());

								if (event.keyCode == SWT.ARROW_RIGHT) {
									position = position - 1;
								} else if (event.keyCode == SWT.ARROW_LEFT) {
									position = position + 1;
								} else if (event.keyCode == SWT.ARROW_UP) {
									position = position - (sequenceView.getLineSymbolCount() / 3 + 1);
								} else if (event.keyCode == SWT.ARROW_DOWN) {
									position = position + (sequenceView.getLineSymbolCount() / 3 + 1);
								}

								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtFrameF1Position(position));
								sequenceStyledText.showSelection();
							}
						} else if (sequenceView.isFrameR1Line(lineIndex)) {
							if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT
									|| event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
								event.doit = false;
								selectionMultirange.reset();
								sequenceStyledText.redraw();

								int position = sequenceView.getFrameR1PositionAtOffset(sequenceStyledText.getCaretOffset());

								// Reverse frame lines use the same directions as the forward
								// strand, unlike the forward frame lines above.
								if (event.keyCode == SWT.ARROW_RIGHT) {
									position = position + 1;
								} else if (event.keyCode == SWT.ARROW_LEFT) {
									position = position - 1;
								} else if (event.keyCode == SWT.ARROW_UP) {
									position = position + (sequenceView.getLineSymbolCount() / 3 + 1);
								} else if (event.keyCode == SWT.ARROW_DOWN) {
									position = position - (sequenceView.getLineSymbolCount() / 3 + 1);
								}

								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtFrameR1Position(position));
								sequenceStyledText.showSelection();
							}
						} else if (sequenceView.isFrameR2Line(lineIndex)) {
							if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT
									|| event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
								event.doit = false;
								selectionMultirange.reset();
								sequenceStyledText.redraw();

								int position = sequenceView.getFrameR2PositionAtOffset(sequenceStyledText.getCaretOffset());

								if (event.keyCode == SWT.ARROW_RIGHT) {
									position = position + 1;
								} else if (event.keyCode == SWT.ARROW_LEFT) {
									position = position - 1;
								} else if (event.keyCode == SWT.ARROW_UP) {
									position = position + (sequenceView.getLineSymbolCount() / 3 + 1);
								} else if (event.keyCode == SWT.ARROW_DOWN) {
									position = position - (sequenceView.getLineSymbolCount() / 3 + 1);
								}

								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtFrameR2Position(position));
								sequenceStyledText.showSelection();
							}
						} else if (sequenceView.isFrameR3Line(lineIndex)) {
							if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.ARROW_RIGHT
									|| event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN) {
								event.doit = false;
								selectionMultirange.reset();
								sequenceStyledText.redraw();

								int position = sequenceView.getFrameR3PositionAtOffset(sequenceStyledText.getCaretOffset());

								if (event.keyCode == SWT.ARROW_RIGHT) {
									position = position + 1;
								} else if (event.keyCode == SWT.ARROW_LEFT) {
									position = position - 1;
								} else if (event.keyCode == SWT.ARROW_UP) {
									position = position + (sequenceView.getLineSymbolCount() / 3 + 1);
								} else if (event.keyCode == SWT.ARROW_DOWN) {
									position = position - (sequenceView.getLineSymbolCount() / 3 + 1);
								}

								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtFrameR3Position(position));
								sequenceStyledText.showSelection();
							}
						}
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					}

					// Up is blocked when the line above is a top padding line, so the caret cannot
					// leave the content area.
					if (event.keyCode == SWT.ARROW_UP && sequenceView.isTopLine(lineIndex - 1)) {
						event.doit = false;
					}
				}
			});

			sequenceStyledText.addListener(SWT.Resize, new Listener() {
			
				@Override
				public void handleEvent(Event event) {
					
					// A resize can rebuild the layout and move every offset, so any offset-based
					// selection is cleared first.
					if (selectionMultirange().size() > 0) {
						selectionMultirange().reset();
					}
					
					// The GC is used only to read font metrics and is disposed at once.
					GC gc = new GC(sequenceStyledText);
					FontMetrics fm = gc.getFontMetrics();
					gc.dispose();

					float avgCharWidth = (float)fm.getAverageCharacterWidth();
					
					// The minimum width and the annotation panel limits are computed only on the
					// first resize.
					if (!firstRunResized) {

						// The minimum width is 12 average characters plus the indent and two right
						// margins. For example, 8 px chars, a 40 px indent and a 10 px margin give
						// 96 + 40 + 20 = 156 px.
						int minWidth = (int) (avgCharWidth * 12 + sequenceStyledText.getIndent() + sequenceStyledText.getRightMargin() * 2);
						if (getVerticalBar() != null)
							minWidth += getVerticalBar().getSize().x;

						// The same minimum expressed as a percentage of the sash area. For
						// example, 156 px of 800 px gives 19.
						minWidthWeight = (int) ((double) minWidth / (double) getClientArea().width * 100);

						// In vertical orientation the annotation panel gets a fixed limit. In
						// horizontal orientation it gets whatever the sequence does not need.
						if (currentOrig != SWT.HORIZONTAL)
							annotationsComposite.setMaximumWidth(500, 50);
						else
							annotationsComposite.setMaximumWidth(getClientArea().width - minWidth,
									100 - minWidthWeight);
					}

					final Rectangle sstRectangle = sequenceStyledText.getClientArea();
					// Usable characters per line: width minus indent minus 1.5 right margins,
					// divided by the average character width. For example, (800 - 40 - 10 - 5) / 8
					// = 93.
					int tempMaxCharsPerLine = Math.round((sstRectangle.width - sequenceStyledText.getIndent()
							- sequenceStyledText.getRightMargin() - (sequenceStyledText.getRightMargin() / 2))
							/ avgCharWidth);
					
					// One character in ten is reserved for block separators, plus one spare. For
					// example, 93 - 9 - 1 = 83.
					final int maxCharsPerLine = tempMaxCharsPerLine - (tempMaxCharsPerLine / 10) - 1;
					
					// Below 10 characters the view is not reflowed. The sash weights are reset to
					// the minimum width instead, and the handler stops.
					if (maxCharsPerLine < 10) {
						int[] optimalMinWidths = new int[2];
						optimalMinWidths[0] = minWidthWeight;
						optimalMinWidths[1] = 100 - minWidthWeight;
						setWeights(optimalMinWidths);
						return;
					}

					boolean fork = false;
					// The view is rebuilt only when the number of whole blocks per line changes.
					// For example, with 10-symbol blocks, widths of 83 and 87 both give 8 blocks,
					// so there is no rebuild.
					if (maxCharsPerLine / sequenceView.getBlockSize() != sequenceView.getLineSymbolCount()
							/ sequenceView.getBlockSize()) {
							
						IRunnableWithProgress runnable = new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								try {
									monitor.beginTask("Resizing sequence. Please wait...",  dna.getLength());
	
									sequenceView.setLineSymbolCount(maxCharsPerLine);
									sequenceView.updateView(dna, gcode, monitor);
									
								} finally {
									monitor.done();
								}
							}
						};
						
						try {
							ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(getShell());
							// This rebuild is neither forked nor cancelable, so it always
							// completes on the UI thread before listeners are notified.
							progressMonitorDialog.run(false, false, runnable); // true is if runnable should be
																									// forked or not to have an own thread	
							
							sequenceView.notifyListenersAfter();
							
						} catch (InvocationTargetException exception) {
							return;
						} catch (InterruptedException exception) {
							return;
						} 
						
					}

					// The caret is placed at the first nucleotide only once, after the first
					// layout has its real width.
					if (!firstRunResized) {
						firstRunResized = true;
						sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(0));
					}
				}
			});

			sequenceStyledText.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent event) {
					// An empty sequence has no lines for the strand labels, so nothing is drawn.
					if (dna.getLength() == 0)
						return; // nothing to paint for an empty sequence

					// The labels follow the sequence directionality: 5'…3' normally, 3'…5' for
					// C3_C5.
					String startChar = "5'";
					String endChar = "3'";
					if (dna.getDirectionality() == NucleotideSequenceDirectionality.C3_C5) {
						startChar = "3'";
						endChar = "5'";
					}

					// The first label line skips the top padding and any forward frame lines above
					// the DNA line. The last label line skips the complement and reverse frame
					// lines below it, so the labels sit on the primary strand.
					int firstLine = sequenceView.getTopPadLineCount();
					int lastLine = sequenceStyledText.getLineCount() - 1;
					if (sequenceView.isDnaComplementEnabled() || sequenceView.isRnaComplementEnabled()) {
						lastLine--;
					}
					if (sequenceView.isFrameF1Enabled()) {
						firstLine++;
					}
					if (sequenceView.isFrameF2Enabled()) {
						firstLine++;
					}
					if (sequenceView.isFrameF3Enabled()) {
						firstLine++;
					}
					if (sequenceView.isFrameR1Enabled()) {
						lastLine--;
					}
					if (sequenceView.isFrameR2Enabled()) {
						lastLine--;
					}
					if (sequenceView.isFrameR3Enabled()) {
						lastLine--;
					}

					event.gc.setForeground(darkGrey);
					event.gc.setBackground(white);

					int lineHeight = sequenceStyledText.getLineHeight();
					int charWidth = (int) event.gc.getFontMetrics().getAverageCharacterWidth();
					int firstLinePixel = sequenceStyledText.getLinePixel(firstLine);
					int lastLinePixel = sequenceStyledText.getLinePixel(lastLine);
					int leftMargin = sequenceStyledText.getIndent();
					int lastLineWidth = event.gc.stringExtent(sequenceStyledText.getLine(lastLine)).x;

					// The start label is drawn to the left of the indent, one character clear of
					// the text. The end label is drawn one character after the last line's text.
					event.gc.drawString(startChar, leftMargin - charWidth * (startChar.length() + 1), firstLinePixel);
					event.gc.drawString(endChar, leftMargin + lastLineWidth + charWidth, lastLinePixel);

					// The complement strand runs the other way, so its labels are swapped and
					// drawn one line lower.
					if (sequenceView.isDnaComplementEnabled() || sequenceView.isRnaComplementEnabled()) {
						event.gc.drawString(endChar, leftMargin - charWidth * (startChar.length() + 1),
								firstLinePixel + lineHeight);
						event.gc.drawString(startChar, leftMargin + lastLineWidth + charWidth, lastLinePixel + lineHeight);
					}
				}
			});

			// draw block separators and position numbers
			sequenceStyledText.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent event) {
					double charWidth = event.gc.getFontMetrics().getAverageCharacterWidth();
					int lineHeight = sequenceStyledText.getLineHeight();
					int topMargin = sequenceStyledText.getTopMargin();
					// Only visible lines are walked, from the line at the top margin to the line
					// at the bottom margin.
					int topLineIndex = sequenceStyledText.getLineIndex(topMargin);
					int bottomLineIndex = sequenceStyledText.getLineIndex(
							sequenceStyledText.getClientArea().height - sequenceStyledText.getBottomMargin());
					String topLine = sequenceStyledText.getLine(topLineIndex);

					int nBlocks = 0;
					int rectHeight = lineHeight;
					int rectWidth = (int) Math.round(charWidth / 3);

					event.gc.setForeground(darkGrey);
					event.gc.setFont(numberFont);
					int numCharWidth = event.gc.getAdvanceWidth('M');

					for (int i = topLineIndex; i <= bottomLineIndex; i++) {
						// line based
						int firstCharAtLine = sequenceStyledText.getOffsetAtLine(i);
						int lineTopPixel;
						String line;

						// A line partly scrolled above the top margin is clipped: the bar height
						// shrinks by the hidden part.
						if (sequenceStyledText.getLinePixel(i) < topMargin) {
							rectHeight = lineHeight - (topMargin - sequenceStyledText.getLinePixel(i));
							lineTopPixel = topMargin;
							line = topLine;
						} else {
							line = sequenceStyledText.getLine(i);
							lineTopPixel = sequenceStyledText.getLinePixel(i);
							rectHeight = lineHeight;
						}

						// Each block occupies blockSize symbols plus one separator. For example, a
						// 43-character line with 10-symbol blocks has ceil(43 / 11) = 4 blocks.
						nBlocks = (int) Math.ceil((double) line.length() / (double) (sequenceView.getBlockSize() + 1));

						for (int index = 0; index < nBlocks; index++) {
							// offset based
							Point loc = sequenceStyledText
									.getLocationAtOffset(firstCharAtLine + index * (sequenceView.getBlockSize() + 1));

							event.gc.setBackground(black);

							// A thin bar, one third of a character wide, is drawn at the start of
							// each block, centred in the first character cell.
							event.gc.fillRectangle(loc.x + (int) Math.round(charWidth / 2) - 1
									, loc.y
									, rectWidth, rectHeight);

							// Numbers are drawn only on lines whose index is 1 modulo lineSkip.
							// They are placed one line higher, in the gap above the sequence.
							if (i % sequenceView.getLineSkip() == 1) {
								event.gc.setBackground(white);

								// The number is the nucleotide position of the block start. For
								// example, 60 symbols per line, lineSkip 4, line 9 and block 2
								// give 60 * 2 + 20 = 140.
								int nextNumber = sequenceView.getLineSymbolCount() * ((i - 1) / sequenceView.getLineSkip())
										+ index * sequenceView.getBlockSize();
								String nextNumberString = numberFormat.format(nextNumber);
								event.gc.drawString(nextNumberString,
										loc.x + (int) Math.floor(charWidth / 2) - (nextNumberString.length() * numCharWidth / 2),
										loc.y - lineHeight);
							}
						}
					}

				}
			});

			sequenceStyledText.addPaintListener(new PaintListener() {
				@Override
				public void paintControl(PaintEvent event) {
					// The annotation range is drawn only while its coordinates are being edited.
					if (!inCoordinateEditsMode || (activeAnnotationToEdit == null))
						return;

					boolean isComplment = activeAnnotationToEdit.getComplement();

					int startChar = activeAnnotationToEdit.getStart();
					int endChar = activeAnnotationToEdit.getEnd();

					double charWidth = event.gc.getFontMetrics().getAverageCharacterWidth();
					int lineHeight = sequenceStyledText.getLineHeight();
					int topMargin = sequenceStyledText.getTopMargin();
					int topLineIndex = sequenceStyledText.getLineIndex(topMargin);
					int bottomLineIndex = sequenceStyledText.getLineIndex(
							sequenceStyledText.getClientArea().height - sequenceStyledText.getBottomMargin());
					String topLine = sequenceStyledText.getLine(topLineIndex);

					int nBlocks = 0;
					int rectHeight;
					int rectWidth = (int) Math.round(charWidth * 10) + sequenceView.getBlockSize() + 1;

					Color transBlue1 = new Color(callbackComposite.getDisplay(), 255, 255, 0, 188);
					Color transBlue = new Color(callbackComposite.getDisplay(), 255, 255, 0, 255);
					Color transBlue2 = new Color(callbackComposite.getDisplay(), 0, 0, 255, 255);

					event.gc.setForeground(transBlue1);

					rectHeight = lineHeight;
					event.gc.setFont(numberFont);

					// The annotation start and end are converted to text offsets on the strand the
					// annotation lies on.
					int startOffset = sequenceView.getOffsetAtNucleotideForwardPosition(startChar);
					int endOffset = sequenceView.getOffsetAtNucleotideForwardPosition(endChar);

					if (isComplment) {
						startOffset = sequenceView.getOffsetAtNucleotideReverseComplementPosition(startChar);
						endOffset = sequenceView.getOffsetAtNucleotideReverseComplementPosition(endChar);
					}

					int nCharPerLine = sequenceView.getLineSymbolCount();
					nBlocks = (int) Math.ceil((double) nCharPerLine / (double) (sequenceView.getBlockSize() + 1));

					for (int i = topLineIndex; i <= bottomLineIndex; i++) {
						// verify for DnaForward vs. Complement type

						if ((sequenceView.isDnaForwardLine(i) && !isComplment)
								|| (isComplment && sequenceView.isDnaComplementLine(i))) {

							String line;
							int lineTopPixel;

							if (sequenceStyledText.getLinePixel(i) < topMargin) {
								rectHeight = lineHeight - (topMargin - sequenceStyledText.getLinePixel(i));
								lineTopPixel = topMargin;
								line = topLine;
							} else {
								line = sequenceStyledText.getLine(i);
								lineTopPixel = sequenceStyledText.getLinePixel(i);
								rectHeight = lineHeight;
							}

							int firstCharAtLine = sequenceStyledText.getOffsetAtLine(i);
							int lastChatAtLine = firstCharAtLine + line.length();

							int startSubPos = sequenceView.nucleotideColumnAtOffset(firstCharAtLine);
							int stopSubPos = sequenceView.nucleotideColumnAtOffset(lastChatAtLine);

							// A line is highlighted when its end falls inside the annotation
							// range, or when the annotation ends within the line.
							if ((startOffset < lastChatAtLine && lastChatAtLine < endOffset)
									|| (endOffset < lastChatAtLine && endOffset > firstCharAtLine)) {
								// line contains part of the annotation, highlight it

								event.gc.setBackground(transBlue2);

								int lineOffset = 0;
								Point loc;
								// The highlight is clipped to the annotation start on its first
								// line and to the annotation end on its last line.
								if (firstCharAtLine < startOffset) {
									loc = sequenceStyledText.getLocationAtOffset(startOffset);
								} else {
									loc = sequenceStyledText.getLocationAtOffset(firstCharAtLine);
								}

								Point endLoc;
								if (endOffset < lastChatAtLine) {
									endLoc = sequenceStyledText.getLocationAtOffset(endOffset);
								} else {
									endLoc = sequenceStyledText.getLocationAtOffset(lastChatAtLine);
								}

								// Half transparency keeps the bases readable under the highlight.
								event.gc.setAlpha(128);
								event.gc.fillRectangle(loc.x, loc.y, endLoc.x - loc.x, rectHeight);
							} else {
								event.gc.setBackground(transBlue);
							}
						}
					}

					return;

				}
			});

			sequenceStyledText.addMouseMoveListener(new MouseMoveListener() {
				@Override
				public void mouseMove(MouseEvent event) {
					int lineIndex = sequenceStyledText.getLineIndex(event.y);

					if (sequenceView.isDnaForwardLine(lineIndex)
							|| sequenceView.isDnaComplementLine(lineIndex)
							|| sequenceView.isRnaForwardLine(lineIndex) 
							|| sequenceView.isRnaComplementLine(lineIndex)) {

						// In coordinate edit mode the cross cursor shows only on the edited
						// annotation's strand. Other nucleotide lines keep the I-beam.
						if (inCoordinateEditsMode						
							&& ((sequenceView.isDnaForwardLine(lineIndex) && !activeAnnotationToEdit.getComplement() )
								|| (sequenceView.isDnaComplementLine(lineIndex) && activeAnnotationToEdit.getComplement()  ))){
							sequenceStyledText.setCursor (resizeCursor);
						}
						else {
							sequenceStyledText.setCursor (cursorIBeam);
						}
					} else if (sequenceView.isFrameF3Line(lineIndex) || sequenceView.isFrameF2Line(lineIndex)
							|| sequenceView.isFrameF1Line(lineIndex) || sequenceView.isFrameR1Line(lineIndex)
							|| sequenceView.isFrameR2Line(lineIndex) || sequenceView.isFrameR3Line(lineIndex)) {
						sequenceStyledText.setCursor(cursorHand);
					} else {
						sequenceStyledText.setCursor(cursorArrow);
					}
				}
			});

			sequenceStyledText.addVerifyKeyListener(new VerifyKeyListener() {
				@Override
				public void verifyKey(VerifyEvent event) {

					try {
						// While locked, typed bases are ignored here and fall through to the
						// default handling.
						if (locked)
							return;

						// Only plain keys and Shift are treated as base input. Other modifier
						// combinations are left for shortcuts.
						if (event.stateMask != 0 && event.stateMask != SWT.SHIFT)
							return; // key combinations other than Shift are passed through

						int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());

						if (sequenceView.isDnaForwardLine(lineIndex) || sequenceView.isDnaComplementLine(lineIndex)) {
							
							// Characters that are not a DNA base keep their default handling.
							if (DNABase.valueOf(event.character) == null) {
								return;
							}
							event.doit = false;

							int caretOffset = sequenceStyledText.getCaretOffset();
							// The caret may sit after the last character. It is clamped so the
							// position lookup has a real symbol to resolve.
							if (caretOffset > sequenceView.getCharCount() - 1) {
								caretOffset = sequenceView.getCharCount() - 1;
							}
							int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);

							int topPixel = sequenceStyledText.getTopPixel();
							// Editing the sequence requires all annotation tabs to be closed. If
							// the user refuses, the key is dropped. Otherwise the caret and scroll
							// position are restored after the tabs close.
							if (annotationsComposite.annotationTabsCount() > 0) {
								if (!closeAnnotations()) {
									return;
								} else {
									annotationsComposite.closeAllTabs();

									sequenceStyledText
											.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
									sequenceStyledText.setTopPixel(topPixel);
								}
							}

							// A selection on a nucleotide line is replaced: it is deleted first
							// and the base is inserted at its start.
							int selectionLineIndex = sequenceView.getLineAtOffset(selectionMultirange.getStart());
							if (sequenceView.isDnaForwardLine(selectionLineIndex) || sequenceView.isDnaComplementLine(selectionLineIndex)) {								
								int startSelectionOffset = selectionMultirange.getStart();
								int endSelectionOffset = selectionMultirange.getEnd();

								int startSubPos = sequenceView.nucleotideColumnAtOffset(startSelectionOffset);								
								int stopSubPos = sequenceView.nucleotideColumnAtOffset(endSelectionOffset);
								position = startSubPos;
								deletionEvent((DNASequence) dna.getSubsequence(startSubPos, stopSubPos), startSubPos);
								
								// If the deletion emptied the sequence, the insertion goes to
								// position 0.
								if (dna.getLength() == 0) {
									position = 0;
								}									
								
							} else {
								// A caret after the last character appends at the end of the
								// sequence.
								if (sequenceStyledText.getCaretOffset() > sequenceView.getCharCount() - 1) {
									position = dna.getLength();
								} else {
									position = sequenceView
											.nucleotideColumnAtOffset(sequenceStyledText.getCaretOffset());
								}
							}								
																						
							if (sequenceView.isDnaForwardLine(lineIndex)) {
								insertionEvent(DNABase.valueOf(event.character), position);
							} else {
								// A base typed on the complement line is stored as its complement
								// on the forward strand.
								DNABase c = DNABase.valueOf(event.character);
								insertionEvent(c.getComplementary(), position);
							}
							
							// Margins and view text are refreshed before the caret is moved,
							// because the offsets change after the insert.
							adjustMargins();
							
							resetViewText(true);

							if (sequenceView.isDnaForwardLine(lineIndex)) {
								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position) + 1);
								// When the new base completes a block, the caret also steps over
								// the separator. For example, with 10-symbol blocks, inserting at
								// position 9 moves the caret two characters.
								if ((position + 1) % sequenceView.getBlockSize() == 0) {
									sequenceStyledText.setCaretOffset(sequenceStyledText.getCaretOffset() + 1);
								}
								sequenceStyledText.showSelection();
							} else {
								sequenceStyledText
										.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(position) + 1);
								if ((position + 1) % sequenceView.getBlockSize() == 0) {
									sequenceStyledText.setCaretOffset(sequenceStyledText.getCaretOffset() + 1);
								}
								sequenceStyledText.showSelection();
							}

						} else if (sequenceView.isRnaForwardLine(lineIndex) || sequenceView.isRnaComplementLine(lineIndex)) {
							if (RNABase.valueOf(event.character) == null)
								return;

							event.doit = false;

							int caretOffset = sequenceStyledText.getCaretOffset();
							if (caretOffset > sequenceView.getCharCount() - 1) {
								caretOffset = sequenceView.getCharCount() - 1;
							}

							int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);
							int topPixel = sequenceStyledText.getTopPixel();
							if (annotationsComposite.annotationTabsCount() > 0) {
								if (!closeAnnotations()) {
									return;
								} else {
									annotationsComposite.closeAllTabs();
									sequenceStyledText
											.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
									sequenceStyledText.setTopPixel(topPixel);
								}
							}

							event.doit = false;
							int selectionLineIndex = sequenceView.getLineAtOffset(selectionMultirange.getStart());
							if (sequenceView.isRnaForwardLine(selectionLineIndex) || sequenceView.isRnaComplementLine(selectionLineIndex)) {																				
								int startSelectionOffset = selectionMultirange.getStart();
								int endSelectionOffset = selectionMultirange.getEnd();
								int startSubPos = sequenceView.nucleotideColumnAtOffset(startSelectionOffset);
								int stopSubPos = sequenceView.nucleotideColumnAtOffset(endSelectionOffset);
								position = startSubPos;

								// This deletion is recorded for undo before the selection is
								// removed.
								undoManager.pushUndoAction("RemoveSubsequence",
										dna.getSubsequence(startSubPos, stopSubPos), new Object[] { startSubPos, stopSubPos });
								deleteSelection();

								if (dna.getLength() == 0) {
									position = 0;
								}
							} else {

								if (sequenceStyledText.getCaretOffset() > sequenceView.getCharCount() - 1) {
									position = dna.getLength();
								} else {
									position = sequenceView
											.nucleotideColumnAtOffset(sequenceStyledText.getCaretOffset());
								}
							}

							if (sequenceView.isRnaForwardLine(lineIndex)) {
								// RNA bases are converted back to DNA before insertion, because
								// the stored sequence is always DNA.
								DNABase c = RNABase.valueOf(event.character).getReverseTranscript();
								insertionEvent(c, position);
							} else {
								DNABase c = RNABase.valueOf(event.character).getReverseTranscript();
								insertionEvent(c.getComplementary(), position);
							}

							adjustMargins();

							resetViewText(true);

							if (sequenceView.isRnaForwardLine(lineIndex)) {
								sequenceStyledText.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position) + 1);
								if ((position + 1) % sequenceView.getBlockSize() == 0) {
									sequenceStyledText.setCaretOffset(sequenceStyledText.getCaretOffset() + 1);
								}
								sequenceStyledText.showSelection();
							} else {
								sequenceStyledText
										.setCaretOffset(sequenceView.getOffsetAtNucleotideReverseComplementPosition(position) + 1);
								if ((position + 1) % sequenceView.getBlockSize() == 0) {
									sequenceStyledText.setCaretOffset(sequenceStyledText.getCaretOffset() + 1);
								}
								sequenceStyledText.showSelection();
							}
						}
					} catch (Exception e) {
						MessageDialog.openError(callbackComposite.getShell(), "Error",
								e.getClass().getName() + "\n\n" + e.getCause() + "\n\n" + e.getMessage());
					}
				}
			});

			sequenceStyledText.addVerifyKeyListener(new VerifyKeyListener() {
				@Override
				public void verifyKey(VerifyEvent event) {
					try {
						// Character 127 is Delete and 8 is Backspace. Both are always consumed
						// here so the widget never edits the text itself.
						if ((event.character == 127) || (event.character == 8)) {
							event.doit = false;

							int lineIndex = sequenceStyledText.getLineAtOffset(sequenceStyledText.getCaretOffset());

							if (!locked && (sequenceView.isDnaForwardLine(lineIndex) || sequenceView.isRnaForwardLine(lineIndex))) {
								int caretOffset = sequenceStyledText.getCaretOffset();
								if (caretOffset > sequenceView.getCharCount() - 1) {
									caretOffset = sequenceView.getCharCount() - 1;
								}
								int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);

								int topPixel = sequenceStyledText.getTopPixel();
								if (annotationsComposite.annotationTabsCount() > 0) {
									if (!closeAnnotations()) {
										return;
									} else {
										annotationsComposite.closeAllTabs();
										sequenceStyledText
												.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
										sequenceStyledText.setTopPixel(topPixel);
									}
								}

								int selectionLineIndex = sequenceView
										.getLineAtOffset(selectionMultirange.getStart());
								// A non-empty selection on the same strand kind is deleted as a
								// whole, instead of a single base.
								if ((selectionMultirange.getTotalLength() > 0) && (sequenceView.isDnaForwardLine(selectionLineIndex)
										|| sequenceView.isRnaForwardLine(selectionLineIndex))) {
									deleteSelection();
								}

								else {
									if ((event.character == 127)) {
										// Delete removes the base at the caret, and only when one
										// exists after it.
										if (position < dna.getLength()) {
											deletionEvent((DNABase) dna.get(position), position);

											adjustMargins();

											resetViewText(true);

											sequenceStyledText
													.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
											sequenceStyledText.showSelection();
										}
									} else if (event.character == 8) {
										// Backspace removes the base before the caret, and only
										// when the caret is not at the start.
										if (position > 0) {
											deletionEvent((DNABase) dna.get(position - 1), position - 1);

											adjustMargins();

											resetViewText(true);

											sequenceStyledText.setCaretOffset(
													sequenceView.getOffsetAtNucleotideForwardPosition(position - 1));
											sequenceStyledText.showSelection();
										}
									}
								}
							}

							else if (!locked
									&& (sequenceView.isDnaComplementLine(lineIndex) || sequenceView.isRnaComplementLine(lineIndex))) {

								int caretOffset = sequenceStyledText.getCaretOffset();
								if (caretOffset > sequenceView.getCharCount() - 1) {
									caretOffset = sequenceView.getCharCount() - 1;
								}
								int position = sequenceView.getNucleotidePositionAtOffset(caretOffset);

								int topPixel = sequenceStyledText.getTopPixel();
								if (annotationsComposite.annotationTabsCount() > 0) {
									if (!closeAnnotations()) {
										return;
									} else {
										annotationsComposite.closeAllTabs();
										sequenceStyledText
												.setCaretOffset(sequenceView.getOffsetAtNucleotideForwardPosition(position));
										sequenceStyledText.setTopPixel(topPixel);
									}
								}

								int selectionLineIndex = sequenceView
										.getLineAtOffset(selectionMultirange.getStart());
								if ((selectionMultirange.getTotalLength() > 0) && (sequenceView.isDnaComplementLine(selectionLineIndex)
										|| sequenceView.isRnaComplementLine(selectionLineIndex))) {
									deleteSelection();
								}

								else {
									if (event.character == 127) {
										if (position >= 0) {
											// Complement positions are mirrored onto the forward
											// strand. For example, with length 100, complement
											// position 0 maps to forward index 99.
											deletionEvent((DNABase) dna.get(dna.getLength() - position - 1),
													dna.getLength() - position - 1);

											adjustMargins();

											resetViewText(true);

											sequenceStyledText.setCaretOffset(
													sequenceView.getOffsetAtNucleotideReverseComplementPosition(position - 1));
											sequenceStyledText.showSelection();
										}
									} else if (event.character == 8) {
										if (position < dna.getLength()) {
											// Backspace on the complement line removes the
											// mirrored base one further along. For example, with
											// length 100 and position 0, this is index 98.
											deletionEvent((DNABase) dna.get(dna.getLength() - position - 2),
													dna.getLength() - position - 2);
											adjustMargins();

											resetViewText(true);

											sequenceStyledText.setCaretOffset(
													sequenceView.getOffsetAtNucleotideReverseComplementPosition(position));
											sequenceStyledText.showSelection();
										}
									}
								}
							}

						}
					} catch (Exception e) {
						MessageDialog.openError(callbackComposite.getShell(), "Error",
								e.getClass().getName() + "\n\n" + e.getMessage());
					}
				}
			});

			sequenceStyledText.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					try {

						int caretOffset = sequenceStyledText.getCaretOffset();
						// Any selection made by the widget is collapsed to the caret. Selection is
						// shown only through the multirange.
						if (caretOffset == event.y) {
							sequenceStyledText.setSelection(event.y, event.y);
						} else if (caretOffset == event.x) {
							sequenceStyledText.setSelection(event.x, event.x);
						}
					} catch (IllegalArgumentException ie) {
						// Nothing
					}
				}
			});


			sequenceStyledText.addMouseListener(new MouseAdapter() {
				public void mouseDown(MouseEvent event) {
										
					if (event.count == 1 && event.button == 1) {
			
						// In coordinate edit mode, a click moves whichever annotation end lies
						// nearer to the clicked position.
						if (inCoordinateEditsMode) {							
							selectionMultirange.reset();
							sequenceStyledText.redraw();
							int startOffset = sequenceStyledText.getOffsetAtPoint(new Point(event.x, event.y));
							int startLine = sequenceStyledText.getLineAtOffset(startOffset);
							
							if (sequenceView.isDnaForwardLine(startLine)) {									
								selStartPosition = sequenceView.getNucleotidePositionAtOffset(startOffset);
								
								if (Math.abs(activeAnnotationToEdit.getStart() - selStartPosition) < Math.abs(activeAnnotationToEdit.getEnd() - selStartPosition)) {
									activeAnnotationToEdit.setRange(selStartPosition, activeAnnotationToEdit.getEnd());
								}
								else
									activeAnnotationToEdit.setRange(activeAnnotationToEdit.getStart(), selStartPosition);							
							}
							if (sequenceView.isDnaComplementLine(startLine)) {									
								selStartPosition = sequenceView.getNucleotidePositionAtOffset(startOffset);
								
								if (Math.abs(activeAnnotationToEdit.getStart() - selStartPosition) < Math.abs(activeAnnotationToEdit.getEnd() - selStartPosition)) {
									activeAnnotationToEdit.setRange(selStartPosition, activeAnnotationToEdit.getEnd());
								}
								else
									activeAnnotationToEdit.setRange(activeAnnotationToEdit.getStart(), selStartPosition);
							}
						}
						
						else {
						
							selectionMultirange.reset();
							sequenceStyledText.redraw();
	
							// A plain click starts a drag selection. The start position and line
							// are remembered for mouseMove.
							isSelecting = true;
	
							try {
	
								int startOffset = sequenceStyledText.getOffsetAtLocation(new Point(event.x, event.y));
								int startLine = sequenceStyledText.getLineAtOffset(startOffset);
	
								if (sequenceView.isDnaForwardLine(startLine)) {
	
									// A click past the last character starts from the position
									// just after the last symbol.
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = dna.getLength(); // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getNucleotidePositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText
											.getLineAtOffset(sequenceView.getOffsetAtNucleotideForwardPosition(selStartPosition));
								} else if (sequenceView.isRnaForwardLine(startLine)) {
	
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = dna.getLength(); // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getNucleotidePositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText
											.getLineAtOffset(sequenceView.getOffsetAtNucleotideForwardPosition(selStartPosition));
								}
								
								else if (sequenceView.isDnaComplementLine(startLine)) {
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = dna.getLength(); // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getNucleotidePositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText.getLineAtOffset(sequenceView
											.getOffsetAtNucleotideReverseComplementPosition(selStartPosition));
								} else if (sequenceView.isRnaComplementLine(startLine)) {
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = dna.getLength(); // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getNucleotidePositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText.getLineAtOffset(sequenceView
											.getOffsetAtNucleotideReverseComplementPosition(selStartPosition));
								} else if (sequenceView.isFrameF1Line(startLine)) {
									// On frame lines the same overflow uses the frame length,
									// since frame positions count codons, not bases.
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = frame1Length; // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getFrameF1PositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText
											.getLineAtOffset(sequenceView.getOffsetAtFrameF1Position(selStartPosition));
								} else if (sequenceView.isFrameF2Line(startLine)) {
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = frame2Length; // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getFrameF2PositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText
											.getLineAtOffset(sequenceView.getOffsetAtFrameF2Position(selStartPosition));
								} else if (sequenceView.isFrameF3Line(startLine)) {
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = frame3Length; // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getFrameF3PositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText
											.getLineAtOffset(sequenceView.getOffsetAtFrameF3Position(selStartPosition));
								} else if (sequenceView.isFrameR1Line(startLine)) {
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = frame1Length; // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getFrameR1PositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText
											.getLineAtOffset(sequenceView.getOffsetAtFrameR1Position(selStartPosition));
								} else if (sequenceView.isFrameR2Line(startLine)) {
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = frame2Length; // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getFrameR2PositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText
											.getLineAtOffset(sequenceView.getOffsetAtFrameR2Position(selStartPosition));
								} else if (sequenceView.isFrameR3Line(startLine)) {
									if (startOffset > sequenceView.getCharCount() - 1) {
										selStartPosition = frame3Length; // no need to add a '-1', we need a new position after the last char column
									} else {
										selStartPosition = sequenceView.getFrameR3PositionAtOffset(startOffset);
									}
	
									selStartLine = sequenceStyledText
											.getLineAtOffset(sequenceView.getOffsetAtFrameR3Position(selStartPosition));
								}
	
							} catch (Exception e) {
								isSelecting = false;
								return;
							}
						}
					}
				}

				public void mouseUp(MouseEvent event) {

					if (event.button == 1) {
						if (isSelecting) {
							isSelecting = false;
							// When the drag ends, the selection is copied to the selection
							// clipboard if anything is copyable.
							if (canCopy()) {
								copy(DND.SELECTION_CLIPBOARD);
							}
						}
					}
				}

			});

			sequenceStyledText.addMouseMoveListener(new MouseMoveListener() {
				public void mouseMove(MouseEvent event) {
					try {

						if (isSelecting) {
							int endOffset = sequenceStyledText.getOffsetAtLocation(new Point(event.x, event.y));
							int endLine = sequenceStyledText.getLineAtOffset(endOffset);

							if (sequenceView.isDnaForwardLine(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = dna.getLength(); // no need to add a '-1', we need a new position after the last char column
								} else {
									selEndPosition = sequenceView.getNucleotidePositionAtOffset(endOffset);
								}

								// The selection updates only while the pointer stays on the same
								// kind of line where the drag began. The ends are ordered so start
								// is never after end.
								if (sequenceView.isDnaForwardLine(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectDna(selStartPosition, selEndPosition, false);
									}

									else {
										selectDna(selEndPosition, selStartPosition, false);
									}
								}
							}

							else if (sequenceView.isRnaForwardLine(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = dna.getLength(); // no need to add a '-1', we need a new position after the last char column
								} else {
									selEndPosition = sequenceView.getNucleotidePositionAtOffset(endOffset);
								}

								if (sequenceView.isRnaForwardLine(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectDna(selStartPosition, selEndPosition, false);
									}

									else {
										selectDna(selEndPosition, selStartPosition, false);
									}
								}

							}

							else if (sequenceView.isDnaComplementLine(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = dna.getLength(); // no need to add a '-1', we need a new position after the last char column
								} else {
									selEndPosition = sequenceView.getNucleotidePositionAtOffset(endOffset);
								}

								if (sequenceView.isDnaComplementLine(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectDnaR(selStartPosition, selEndPosition, false);
									}

									else {
										selectDnaR(selEndPosition, selStartPosition, false);
									}
								}
							}

							else if (sequenceView.isRnaComplementLine(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = dna.getLength(); // no need to add a '-1', we need a new position after the last char column
								} else {
									selEndPosition = sequenceView.getNucleotidePositionAtOffset(endOffset);
								}

								if (sequenceView.isRnaComplementLine(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectDnaR(selStartPosition, selEndPosition, false);
									}

									else {
										selectDnaR(selEndPosition, selStartPosition, false);
									}
								}
							}

							else if (sequenceView.isFrameF1Line(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									// Forward frames clamp an overflow to the last frame symbol.
									// The +1 below makes the end exclusive.
									selEndPosition = frame1Length - 1;
								} else {
									selEndPosition = sequenceView.getFrameF1PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameF1Line(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectFrameF1(selStartPosition, selEndPosition + 1, false);
									}

									else {
										selectFrameF1(selEndPosition, selStartPosition + 1, false);
									}
								}
							}

							else if (sequenceView.isFrameF2Line(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = frame2Length - 1;
								} else {
									selEndPosition = sequenceView.getFrameF2PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameF2Line(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectFrameF2(selStartPosition, selEndPosition + 1, false);
									}

									else {
										selectFrameF2(selEndPosition, selStartPosition + 1, false);
									}
								}
							}

							else if (sequenceView.isFrameF3Line(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = frame3Length - 1;
								} else {
									selEndPosition = sequenceView.getFrameF3PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameF3Line(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectFrameF3(selStartPosition, selEndPosition + 1, false);
									}

									else {
										selectFrameF3(selEndPosition, selStartPosition + 1, false);
									}
								}
							}

							else if (sequenceView.isFrameR1Line(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									// Reverse frames run backwards, so an overflow clamps to
									// position 0.
									selEndPosition = 0;
								} else {
									selEndPosition = sequenceView.getFrameR1PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameR1Line(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectFrameR1(selStartPosition, selEndPosition + 1, false);
									}

									else {
										selectFrameR1(selEndPosition, selStartPosition + 1, false);
									}
								}
							}

							else if (sequenceView.isFrameR2Line(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = 0;
								} else {
									selEndPosition = sequenceView.getFrameR2PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameR2Line(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectFrameR2(selStartPosition, selEndPosition + 1, false);
									}

									else {
										selectFrameR2(selEndPosition, selStartPosition + 1, false);
									}
								}
							}

							else if (sequenceView.isFrameR3Line(endLine)) {
								if (endOffset > sequenceView.getCharCount() - 1) {
									selEndPosition = 0;
								} else {
									selEndPosition = sequenceView.getFrameR3PositionAtOffset(endOffset);
								}

								if (sequenceView.isFrameR3Line(selStartLine)) {

									if (selStartPosition < selEndPosition) {
										selectFrameR3(selStartPosition, selEndPosition + 1, false);
									}

									else {
										selectFrameR3(selEndPosition, selStartPosition + 1, false);
									}
								}
							}

						}
					} catch (IllegalArgumentException ie) {
						// Nothing
					}
				}
			});

			sequenceStyledText.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent event) {
					try {
						int offset = sequenceStyledText.getOffsetAtLocation(new Point(event.x, event.y));
						int lineIndex = sequenceStyledText.getLineAtOffset(offset);

						// A double click selects the whole strand: every line of that kind, from
						// the first one, stepping by lineSkip.
						if (event.button == 1 && (sequenceView.isDnaForwardLine(lineIndex) || sequenceView.isRnaForwardLine(lineIndex))) {

							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isDnaForwardLine(i) || sequenceView.isRnaForwardLine(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int ofst = sequenceStyledText.getOffsetAtLine(j);
										int leng = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(ofst, leng);
									}
									break;
								}
							}

							sequenceStyledText.redraw();

						} else if (event.button == 1
								&& (sequenceView.isDnaComplementLine(lineIndex) || sequenceView.isRnaComplementLine(lineIndex))) {

							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isDnaComplementLine(i) || sequenceView.isRnaComplementLine(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int ofst = sequenceStyledText.getOffsetAtLine(j);
										int leng = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(ofst, leng);
									}
									break;
								}
							}

							sequenceStyledText.redraw();

						} else if (event.button == 1 && sequenceView.isFrameF3Line(lineIndex)) {

							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isFrameF3Line(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int ofst = sequenceStyledText.getOffsetAtLine(j);
										int leng = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(ofst, leng);
									}
									break;
								}
							}

							sequenceStyledText.redraw();

						} else if (event.button == 1 && sequenceView.isFrameF2Line(lineIndex)) {

							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isFrameF2Line(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int ofst = sequenceStyledText.getOffsetAtLine(j);
										int leng = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(ofst, leng);
									}
									break;
								}
							}

							sequenceStyledText.redraw();

						} else if (event.button == 1 && sequenceView.isFrameF1Line(lineIndex)) {

							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isFrameF1Line(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int ofst = sequenceStyledText.getOffsetAtLine(j);
										int leng = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(ofst, leng);
									}
									break;
								}
							}

							sequenceStyledText.redraw();

						} else if (event.button == 1 && sequenceView.isFrameR1Line(lineIndex)) {

							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isFrameR1Line(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int ofst = sequenceStyledText.getOffsetAtLine(j);
										int leng = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(ofst, leng);
									}
									break;
								}
							}

							sequenceStyledText.redraw();

						} else if (event.button == 1 && sequenceView.isFrameR2Line(lineIndex)) {

							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isFrameR2Line(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int ofst = sequenceStyledText.getOffsetAtLine(j);
										int leng = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(ofst, leng);
									}
									break;
								}
							}

							sequenceStyledText.redraw();

						} else if (event.button == 1 && sequenceView.isFrameR3Line(lineIndex)) {

							selectionMultirange.reset();

							for (int i = 0; i < sequenceStyledText.getLineCount(); i++) {
								if (sequenceView.isFrameR3Line(i)) {
									for (int j = i; j < sequenceStyledText.getLineCount(); j += sequenceView.getLineSkip()) {
										int ofst = sequenceStyledText.getOffsetAtLine(j);
										int leng = sequenceStyledText.getLine(j).length();
										selectionMultirange.add(ofst, leng);
									}
									break;
								}
							}

							sequenceStyledText.redraw();

						}
					} catch (Exception e) {
						// no text at the clicked location
					}
				}

			});

			// All colours, fonts and cursors created in the constructor are released together with
			// the widget. The view reference is dropped.
			sequenceStyledText.addDisposeListener(new DisposeListener() {

				@Override
				public void widgetDisposed(DisposeEvent e) {
					white.dispose();
					black.dispose();
					grey.dispose();
					darkGrey.dispose();
					red.dispose();
					green.dispose();
					blue.dispose();
					defaultForeground.dispose();
					defaultBackground.dispose();
					selectionForeground.dispose();
					selectionBackground.dispose();
					startAminosForeground.dispose();
					stopAminosForeground.dispose();

					numberFont.dispose();

					cursorIBeam.dispose();
					cursorHand.dispose();
					cursorArrow.dispose();
					resizeCursor.dispose();

					sequenceView = null;
				}
			});
		}
	}
}
