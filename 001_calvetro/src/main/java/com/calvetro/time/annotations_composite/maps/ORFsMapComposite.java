/*
 * Builds an SWT panel that draws a sequence's checked annotations as a six-track reading-frame
 * map, shown either as concentric rings or as stacked horizontal tracks, and lets the user switch
 * style and export the image. The constructor sorts the annotations once into six frame lists,
 * three forward and three complement, and both paint listeners and both image factories read those
 * lists. The radio buttons swap which paint listener is attached to the canvas and which factory
 * the export action hands to its dialog, so the shown style and the exported style stay paired.
 * Each paint clamps the drawing size, lays out the tracks, fills one path per annotation and then
 * sizes the canvas inside its scrolled container, which shows scroll bars when the viewport is
 * smaller than the minimum.
 */
package com.calvetro.time.annotations_composite.maps;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

/**
 * Composite that encapsulates all the functionality of the ORFs map viewer,
 * which is actually made up of two map representations: linear and radial.
 */
public class ORFsMapComposite extends Composite {
	/**
	 * Shared formatter for the position labels on the linear ruler; it uses the default locale, so
	 * 12345 is shown with that locale's digit grouping.
	 */
	public static final NumberFormat numberFormat = NumberFormat.getInstance();

	/**
	 * Bounds for the drawing area: each paint clamps the viewport's client size into 600 to 10000
	 * in both directions, so a 450-pixel-wide viewport still gets a 600-pixel map and a horizontal
	 * scroll bar.
	 */
	public static final int I_minimumWidth = 600;
	public static final int I_maximumWidth = 10000;
	public static final int I_minimumHeight = 600;
	public static final int I_maximumHeight = 10000;

	/**
	 * Main window composite, used by the export action to find the selected tab and a fallback
	 * directory.
	 */
	private TimeMainComposite callbackComposite;
	private Group graphicModeGroup;
	private Button radialRadio;
	private Button linearRadio;
	/**
	 * Factory for the style currently shown; it starts as the radial one, the radio listener
	 * reassigns it, and the export action reads it each time it runs.
	 */
	private IVariableSizeImageFactory imageFactory;
	private IVariableSizeImageFactory radialORFsMapImageFactory;
	private IVariableSizeImageFactory linearORFsMapImageFactory;

	/**
	 * Viewport hosting the canvas; its client area, not the canvas's own size, drives the map
	 * dimensions in both paint listeners.
	 */
	private ScrolledComposite canvasScrolledComposite;
	private Canvas canvas;
	private MenuManager contextMenuManager;
	private Menu contextMenu;
	private Action exportImageAction;

	/**
	 * The constructor attaches the radial listener; the radio listener detaches both and
	 * reattaches the one matching the selected radio.
	 */
	private PaintListener radialStylePaintListener;
	private PaintListener linearStylePaintListener;

	/**
	 * Annotations per reading frame, filled in the constructor: F1 to F3 for the forward strand
	 * and R1 to R3 for the complement, each drawn in its own track and colour.
	 */
	private List<Annotation> orfsF3;
	private List<Annotation> orfsF2;
	private List<Annotation> orfsF1;
	private List<Annotation> orfsR3;
	private List<Annotation> orfsR2;
	private List<Annotation> orfsR1;

	/**
	 * Composite constructor
	 * 
	 * @param parent
	 *            Parent composite
	 * @param callbackCompositeVar
	 *            TIME's main composite
	 * @param style
	 *            Composite style
	 * @param motifHits
	 *            List of motif hits
	 * @param bs
	 *            Current BioSequence
	 */
	public ORFsMapComposite(final Composite parent,
			final TimeMainComposite callbackCompositeVar, int style,
			List<Annotation> motifHits, BioSequence bs) {
		super(parent, style);

		this.callbackComposite = callbackCompositeVar;
		this.setLayout(new GridLayout(1, false));

		// -------------------------------------------------------------------------
		// -------------------------- graphic mode group ---------------------------
		// -------------------------------------------------------------------------
		this.graphicModeGroup = new Group(this, SWT.BORDER);
		this.graphicModeGroup.setText(" Style ");
		this.graphicModeGroup.setLayout(new GridLayout(2, true));

		this.radialRadio = new Button(graphicModeGroup, SWT.RADIO);
		this.radialRadio.setText("Radial");
		// Radial starts selected, matching the radial paint listener and radial factory set up
		// further down; changing only one of the three would show one style and export another.
		this.radialRadio.setSelection(true);
		this.radialRadio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, true, false, 1, 1));

		this.linearRadio = new Button(graphicModeGroup, SWT.RADIO);
		this.linearRadio.setText("Linear");
		this.linearRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));

		this.graphicModeGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// -------------------------------------------------------------------------
		// -------------------------- map draw canvas ------------------------------
		// -------------------------------------------------------------------------
		this.canvasScrolledComposite = new ScrolledComposite(this, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

		// Double buffering avoids flicker from the many fill and draw calls per paint; with
		// NO_REDRAW_RESIZE a size change alone does not repaint the canvas, so repaints come from
		// the viewport resize listener and the style switch.
		this.canvas = new Canvas(this.canvasScrolledComposite, SWT.DOUBLE_BUFFERED
				| SWT.NO_REDRAW_RESIZE);

		this.canvas.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// -------------------------------------------------------------------------
		// ---------------------- canvas linear paint listener ---------------------
		// -------------------------------------------------------------------------
		this.linearStylePaintListener = new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				// The drawing size comes from the viewport, clamped to the bounds above; a 450 by
				// 700 client area gives width 600 and height 700.
				int width = Math.max(ORFsMapComposite.this.canvasScrolledComposite.getClientArea().width, I_minimumWidth);
				width = Math.min(width, I_maximumWidth);
				int height = Math.max(ORFsMapComposite.this.canvasScrolledComposite.getClientArea().height, I_minimumHeight);
				height = Math.min(height, I_maximumHeight);

				// <Colors>
				event.gc.setAntialias(SWT.ON);

				// System colours belong to the display and are not disposed here; only the colour
				// and font made with new in this method are disposed at its end.
				Color white = ORFsMapComposite.this.getDisplay().getSystemColor(SWT.COLOR_WHITE);
				Color black = ORFsMapComposite.this.getDisplay().getSystemColor(SWT.COLOR_BLACK);
				Color lightGrey = new Color(ORFsMapComposite.this.getDisplay(), 235, 235, 235);

				Color red = ORFsMapComposite.this.getDisplay().getSystemColor(SWT.COLOR_RED);
				Color blue = ORFsMapComposite.this.getDisplay().getSystemColor(SWT.COLOR_BLUE);
				Color green = ORFsMapComposite.this.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
				Color darkMagenta = ORFsMapComposite.this.getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA);
				Color darkCyan = ORFsMapComposite.this.getDisplay().getSystemColor(SWT.COLOR_DARK_CYAN);

				// </Colors>

				// <Fonts>
				Font systemFont = ORFsMapComposite.this.getDisplay().getSystemFont();
				FontData systemFontData = systemFont.getFontData()[0];
				// A copy of the system font two points smaller, created on each paint and disposed
				// before the method returns; a 9-point system font gives 7 points.
				Font smallSystemFont = new Font(ORFsMapComposite.this.getDisplay(), systemFontData.getName(), systemFontData.getHeight() - 2,
						systemFontData.getStyle());

				// </Fonts>

				int x = 0, y = 0;

				int leftMargin = 10;
				int rightMargin = 10;
				int topMargin = 10;

				x = leftMargin;
				y = topMargin;

				// sequence description
				event.gc.setFont(systemFont);

				// The description is centred horizontally at the top margin from its measured
				// extent; a 200-pixel-wide text on a 600-pixel map starts at x 200.
				String sequenceDescription = bs.getDescription();
				Point textExtent = event.gc.textExtent(sequenceDescription);

				event.gc.setForeground(black);
				event.gc.drawText(sequenceDescription, (width - textExtent.x) / 2, y, true);

				// top start/end marks...
				int topPadding = topMargin + 2 * event.gc.getFontMetrics()
						.getHeight() + topMargin;

				// topPadding, computed just above, must be measured while the system font is still
				// set: with a 15-pixel font height it is 10 + 30 + 10 = 50. The ruler baseline
				// then sits at topPadding plus the tick height, 65 in that case, while the first
				// track also begins at topPadding.
				event.gc.setFont(smallSystemFont);

				// <start>
				String zeroMark = numberFormat.format(0);
				// Labels are centred on their ticks, so half the start label's width is added to
				// the left margin to keep it inside the canvas; the end label does the same on the
				// right.
				int leftPadding = leftMargin + event.gc.stringExtent(zeroMark).x / 2;
				// </start>

				// <end>
				String lengthMark = numberFormat.format(bs.getLength());
				int rightPadding = rightMargin + event.gc.stringExtent(lengthMark).x / 2;
				// </end>

				// <sequence rectangle>
				int rectWidth = width - leftPadding - rightPadding;
				// </sequence rectangle>

				// <length marks>
				// main linear mark
				int lengthMarkHeight = 15;
				// Track length is the width minus both paddings, and a position p maps to
				// leftPadding + rectWidth * p / length, so position 0 falls under the "0" label
				// and the full length under the length label.
				x = leftPadding;
				y = topPadding + lengthMarkHeight;
				event.gc.drawLine(x, y, x + rectWidth, y);

				// <start mark>
				event.gc.drawLine(x, y, x, y - lengthMarkHeight);
				// Shifts left by half the label width and up by the tick height plus the label
				// height, so the label sits centred just above the tick's top.
				x = x - event.gc.stringExtent(zeroMark).x / 2;
				y = y - lengthMarkHeight - event.gc.stringExtent(zeroMark).y;
				event.gc.drawString(zeroMark, x, y);
				// </start mark>

				// <end mark>
				x = leftPadding + rectWidth;
				y = topPadding + lengthMarkHeight;
				event.gc.drawLine(x, y, x, y - lengthMarkHeight);
				x = x - event.gc.stringExtent(lengthMark).x / 2;
				y = y - lengthMarkHeight - event.gc.stringExtent(lengthMark).y;
				event.gc.drawString(lengthMark, x, y);
				// </end mark>

				// <in-between marks>
				int markCount = 3;
				// Three intermediate ticks near the quarter points, each rounded down to its two
				// leading digits. With length 12345 the fragment is 3086, giving 3086, 6172 and
				// 9258, which the power of 100 turns into 3000, 6100 and 9200; each tick's x is
				// then computed from its rounded value.
				int fragmentSize = bs.getLength() / (markCount + 1);
				List<Integer> fragmentSizeMarkList = new ArrayList<Integer>();
				// The set drops duplicate ticks; with length 3 the fragment is 0 and all three
				// marks collapse into one 0 tick drawn over the start mark.
				Set<Integer> fragmentSizeMarkSet = new HashSet<Integer>(markCount);

				for (int i = 0; i < markCount; i++) {
					int markPoint = (i + 1) * fragmentSize;
					// The power is 10 raised to the digit count minus two, floored at 1, so values
					// below 100 keep all their digits.
					int power = (int) Math.pow(10, Math.max(0, Integer.toString(markPoint).length() - 2));
					markPoint = markPoint / power * power; // keep only the two leading digits
					fragmentSizeMarkSet.add(markPoint);
				}

				// A HashSet has no order, so the marks are copied into a list and sorted to draw
				// them in ascending position.
				fragmentSizeMarkList.addAll(fragmentSizeMarkSet);
				Collections.sort(fragmentSizeMarkList);

				for (int mark : fragmentSizeMarkList) {
					y = topPadding + lengthMarkHeight;

					// Precondition: the sequence length must be non-zero, since it is a divisor
					// here and in both path builders; the integer division truncates the pixel
					// position.
					x = leftPadding + rectWidth * mark / bs.getLength();

					event.gc.drawLine(x, y, x, y - lengthMarkHeight);

					String str = numberFormat.format(mark);
					y = y - lengthMarkHeight - event.gc.stringExtent(str).y;
					event.gc.drawString(str, x - event.gc.stringExtent(str).x / 2, y);
				}
				// </in-between marks>
				// </length marks>

				// <map rectangles>
				Point originF3 = new Point(leftPadding, topPadding);
				// Each of the six tracks is an eighth of the height, stacked F3, F2, F1, R1, R2,
				// R3 from the top; with height 800 each track is 100 pixels and the F3 track spans
				// y 50 to 150 when topPadding is 50.
				int rectHeight = height / 8;
				Point originF2 = new Point(originF3.x, originF3.y + rectHeight);
				Point originF1 = new Point(originF2.x, originF2.y + rectHeight);
				Point originR1 = new Point(originF1.x, originF1.y + rectHeight);
				Point originR2 = new Point(originR1.x, originR1.y + rectHeight);
				Point originR3 = new Point(originR2.x, originR2.y + rectHeight);

				// sequence rectangles
				event.gc.setBackground(white);
				event.gc.setForeground(black);

				// Each track's baseline is one horizontal line at its mid-height, stroked black;
				// each Path is disposed right after drawing because it holds a native resource.
				Path sequenceRectanglePathF3 = sequenceRectanglePath(originF3.x, originF3.y, rectHeight, rectWidth,
						ORFsMapComposite.this.getDisplay());
				event.gc.drawPath(sequenceRectanglePathF3);
				sequenceRectanglePathF3.dispose();

				Path sequenceRectanglePathF2 = sequenceRectanglePath(originF2.x, originF2.y, rectHeight, rectWidth,
						ORFsMapComposite.this.getDisplay());
				event.gc.drawPath(sequenceRectanglePathF2);
				sequenceRectanglePathF2.dispose();

				Path sequenceRectanglePathF1 = sequenceRectanglePath(originF1.x, originF1.y, rectHeight, rectWidth,
						ORFsMapComposite.this.getDisplay());
				event.gc.drawPath(sequenceRectanglePathF1);
				sequenceRectanglePathF1.dispose();

				Path sequenceRectanglePathR1 = sequenceRectanglePath(originR1.x, originR1.y, rectHeight, rectWidth,
						ORFsMapComposite.this.getDisplay());
				event.gc.drawPath(sequenceRectanglePathR1);
				sequenceRectanglePathR1.dispose();

				Path sequenceRectanglePathR2 = sequenceRectanglePath(originR2.x, originR2.y, rectHeight, rectWidth,
						ORFsMapComposite.this.getDisplay());
				event.gc.drawPath(sequenceRectanglePathR2);
				sequenceRectanglePathR2.dispose();

				Path sequenceRectanglePathR3 = sequenceRectanglePath(originR3.x, originR3.y, rectHeight, rectWidth,
						ORFsMapComposite.this.getDisplay());
				event.gc.drawPath(sequenceRectanglePathR3);
				sequenceRectanglePathR3.dispose();

				// ORFs clusters
				// F3 orfs frame
				for (Annotation ea : ORFsMapComposite.this.orfsF3) {
					// Forward frame 3 bars are filled black, and the other frames use red, blue,
					// green, magenta and cyan in the same track order as the baselines; each bar
					// fills the lower half of its track, under the baseline.
					Path orfPath = linearClusterToPath(originF3, rectHeight, rectWidth, ea.getStart(), ea.getEnd(),
							bs.getLength(), ea.getDescription(), smallSystemFont, event.gc.stringExtent(ea.getDescription()),
							ORFsMapComposite.this.getDisplay());

					event.gc.setBackground(black);
					event.gc.fillPath(orfPath);
					orfPath.dispose();
				}

				// F2 orfs frame
				for (Annotation ea : ORFsMapComposite.this.orfsF2) {
					Path orfPath = linearClusterToPath(originF2, rectHeight, rectWidth, ea.getStart(), ea.getEnd(),
							bs.getLength(), ea.getDescription(), smallSystemFont, event.gc.stringExtent(ea.getDescription()),
							ORFsMapComposite.this.getDisplay());

					event.gc.setBackground(red);
					event.gc.fillPath(orfPath);
					orfPath.dispose();
				}

				// F1 orfs frame
				for (Annotation ea : ORFsMapComposite.this.orfsF1) {
					Path orffPath = linearClusterToPath(originF1, rectHeight, rectWidth, ea.getStart(), ea.getEnd(),
							bs.getLength(), ea.getDescription(), smallSystemFont, event.gc.stringExtent(ea.getDescription()),
							ORFsMapComposite.this.getDisplay());

					event.gc.setBackground(blue);
					event.gc.fillPath(orffPath);
					orffPath.dispose();
				}

				// R1 orfs frame
				for (Annotation ea : ORFsMapComposite.this.orfsR1) {
					Path orfPath = linearClusterToPath(originR1, rectHeight, rectWidth, ea.getStart(), ea.getEnd(),
							bs.getLength(), ea.getDescription(), smallSystemFont, event.gc.stringExtent(ea.getDescription()),
							ORFsMapComposite.this.getDisplay());

					event.gc.setBackground(green);
					event.gc.fillPath(orfPath);
					orfPath.dispose();
				}

				// R2 orfs frame
				for (Annotation ea : ORFsMapComposite.this.orfsR2) {
					Path orfPath = linearClusterToPath(originR2, rectHeight, rectWidth, ea.getStart(), ea.getEnd(),
							bs.getLength(), ea.getDescription(), smallSystemFont, event.gc.stringExtent(ea.getDescription()),
							ORFsMapComposite.this.getDisplay());

					event.gc.setBackground(darkMagenta);
					event.gc.fillPath(orfPath);
					orfPath.dispose();
				}

				// R3 orfs frame
				for (Annotation ea : ORFsMapComposite.this.orfsR3) {
					Path orfPath = linearClusterToPath(originR3, rectHeight, rectWidth, ea.getStart(), ea.getEnd(),
							bs.getLength(), ea.getDescription(), smallSystemFont, event.gc.stringExtent(ea.getDescription()),
							ORFsMapComposite.this.getDisplay());

					event.gc.setBackground(darkCyan);
					event.gc.fillPath(orfPath);
					orfPath.dispose();
				}
				// </map rectangles>

				// <dispose>
				lightGrey.dispose();
				// The locally created font and colour are released on every paint; the canvas is
				// then sized to the clamped dimensions so the scrolled composite can show scroll
				// bars when the viewport is below the minimum.
				smallSystemFont.dispose();
				// </dispose>

				ORFsMapComposite.this.canvas.setSize(width, height);
			}
		};
		// -------------------------------------------------------------------------
		// ---------------------- canvas linear paint listener ---------------------
		// -------------------------------------------------------------------------

		// -------------------------------------------------------------------------
		// ---------------------- radial style paint listener ----------------------
		// -------------------------------------------------------------------------
		this.radialStylePaintListener = new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				int width = Math.max(ORFsMapComposite.this.canvasScrolledComposite.getClientArea().width, I_minimumWidth);
				width = Math.min(width, I_maximumWidth);
				int height = Math.max(ORFsMapComposite.this.canvasScrolledComposite.getClientArea().height, I_minimumHeight);
				height = Math.min(height, I_maximumHeight);

				// <Colors>
				event.gc.setAntialias(SWT.ON);

				Color white = ORFsMapComposite.this.getDisplay().getSystemColor(SWT.COLOR_WHITE);
				Color black = ORFsMapComposite.this.getDisplay().getSystemColor(SWT.COLOR_BLACK);
				Color lightGrey = new Color(ORFsMapComposite.this.getDisplay(), 235, 235, 235);

				Color red = ORFsMapComposite.this.getDisplay().getSystemColor(SWT.COLOR_RED);
				Color blue = ORFsMapComposite.this.getDisplay().getSystemColor(SWT.COLOR_BLUE);
				Color green = ORFsMapComposite.this.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
				Color darkMagenta = ORFsMapComposite.this.getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA);
				Color darkCyan = ORFsMapComposite.this.getDisplay().getSystemColor(SWT.COLOR_DARK_CYAN);

				// </Colors>

				// <Fonts>
				Font systemFont = ORFsMapComposite.this.getDisplay().getSystemFont();
				FontData systemFontData = systemFont.getFontData()[0];
				Font smallSystemFont = new Font(ORFsMapComposite.this.getDisplay(), systemFontData.getName(), systemFontData.getHeight() - 2,
						systemFontData.getStyle());

				// </Fonts>

				// <Canvas calculations >
				final int padding = 10;
				// The outer ring's radius is half the smaller side less padding, and its bounding
				// box is centred; with 800 by 600 the radius is (600 - 20) / 2 = 290 and the
				// origin is (max(10, 100), max(10, 0)) = (100, 10).
				int outerRadiusF3 = (Math.min(width, height) - padding * 2) / 2;
				Point originF3 = new Point(Math.max(padding, (width - outerRadiusF3 * 2 - padding * 2) / 2), Math.max(padding, (height - outerRadiusF3 * 2 - padding * 2) / 2));
				// Ring thickness is a twelfth of the outer radius, 24 pixels for a radius of 290,
				// so the six rings take about half the radius and leave the middle free for the
				// description.
				int mapWidth = outerRadiusF3 / 12;

				event.gc.setAntialias(SWT.ON);

				// Each inner ring's box shifts by one ring width and its radius shrinks by one, so
				// all rings share one centre and touch: F3 spans radii 290 to 266, F2 266 to 242,
				// and so on.
				Point originF2 = new Point(originF3.x + mapWidth, originF3.y + mapWidth);
				int outerRadiusF2 = outerRadiusF3 - mapWidth;

				Point originF1 = new Point(originF2.x + mapWidth, originF2.y + mapWidth);
				int outerRadiusF1 = outerRadiusF2 - mapWidth;

				Point originR1 = new Point(originF1.x + mapWidth, originF1.y + mapWidth);
				int outerRadiusR1 = outerRadiusF1 - mapWidth;

				Point originR2 = new Point(originR1.x + mapWidth, originR1.y + mapWidth);
				int outerRadiusR2 = outerRadiusR1 - mapWidth;

				Point originR3 = new Point(originR2.x + mapWidth, originR2.y + mapWidth);
				int outerRadiusR3 = outerRadiusR2 - mapWidth;

				// Common centre of all rings, (390, 300) in the example, where the description is
				// drawn.
				Point centre = new Point(originF3.x + outerRadiusF3, originF3.y + outerRadiusF3);
				// </Canvas calculations >

				// F3 orfs frame
				for (Annotation ea : ORFsMapComposite.this.orfsF3) {
					// Segments are filled before the ring outlines are stroked, so the outlines
					// are drawn over the filled segments.
					Path orfPath = radialClusterToPath(originF3, outerRadiusF3, mapWidth, ea.getStart(), ea.getEnd(),
							bs.getLength(), ea.getDescription(), smallSystemFont, event.gc.stringExtent(ea.getDescription()),
							ORFsMapComposite.this.getDisplay());

					event.gc.setBackground(black);
					event.gc.fillPath(orfPath);
					orfPath.dispose();
				}

				// F2 orfs frame
				for (Annotation ea : ORFsMapComposite.this.orfsF2) {
					Path orfPath = radialClusterToPath(originF2, outerRadiusF2, mapWidth, ea.getStart(), ea.getEnd(),
							bs.getLength(), ea.getDescription(), smallSystemFont, event.gc.stringExtent(ea.getDescription()),
							ORFsMapComposite.this.getDisplay());

					event.gc.setBackground(red);
					event.gc.fillPath(orfPath);
					orfPath.dispose();
				}

				// F1 orfs frame
				for (Annotation ea : ORFsMapComposite.this.orfsF1) {
					Path orfPath = radialClusterToPath(originF1, outerRadiusF1, mapWidth, ea.getStart(), ea.getEnd(),
							bs.getLength(), ea.getDescription(), smallSystemFont, event.gc.stringExtent(ea.getDescription()),
							ORFsMapComposite.this.getDisplay());

					event.gc.setBackground(blue);
					event.gc.fillPath(orfPath);
					orfPath.dispose();
				}

				// R1 orfs frame
				for (Annotation ea : ORFsMapComposite.this.orfsR1) {
					Path orfPath = radialClusterToPath(originR1, outerRadiusR1, mapWidth, ea.getStart(), ea.getEnd(),
							bs.getLength(), ea.getDescription(), smallSystemFont, event.gc.stringExtent(ea.getDescription()),
							ORFsMapComposite.this.getDisplay());

					event.gc.setBackground(green);
					event.gc.fillPath(orfPath);
					orfPath.dispose();
				}

				// R2 orfs frame
				for (Annotation ea : ORFsMapComposite.this.orfsR2) {
					Path orfPath = radialClusterToPath(originR2, outerRadiusR2, mapWidth, ea.getStart(), ea.getEnd(),
							bs.getLength(), ea.getDescription(), smallSystemFont, event.gc.stringExtent(ea.getDescription()),
							ORFsMapComposite.this.getDisplay());

					event.gc.setBackground(darkMagenta);
					event.gc.fillPath(orfPath);
					orfPath.dispose();
				}

				// R3 orfs frame
				for (Annotation ea : ORFsMapComposite.this.orfsR3) {
					Path orfPath = radialClusterToPath(originR3, outerRadiusR3, mapWidth, ea.getStart(), ea.getEnd(),
							bs.getLength(), ea.getDescription(), smallSystemFont, event.gc.stringExtent(ea.getDescription()),
							ORFsMapComposite.this.getDisplay());

					event.gc.setBackground(darkCyan);
					event.gc.fillPath(orfPath);
					orfPath.dispose();
				}

				// sequence description
				event.gc.setFont(smallSystemFont);

				String sequenceDescription = bs.getDescription();
				Point textExtent = event.gc.textExtent(sequenceDescription);

				event.gc.setForeground(black);
				// The description is centred on the ring centre in both directions, using the
				// small font.
				event.gc.drawText(sequenceDescription, centre.x - textExtent.x / 2, centre.y - textExtent.y / 2, true);

				// sequence map circles
				// F3 circle
				event.gc.setBackground(white);
				event.gc.setForeground(black);
				// Each ring outline is its outer and inner circle, stroked black.
				Path sequenceCirclePathF3 = sequenceCirclePath(originF3.x, originF3.y, outerRadiusF3, mapWidth,
						ORFsMapComposite.this.getDisplay());
				event.gc.drawPath(sequenceCirclePathF3);
				sequenceCirclePathF3.dispose();

				// F2 circle
				Path sequenceCirclePathF2 = sequenceCirclePath(originF2.x, originF2.y, outerRadiusF2, mapWidth,
						ORFsMapComposite.this.getDisplay());
				event.gc.drawPath(sequenceCirclePathF2);
				sequenceCirclePathF2.dispose();

				// F1 circle
				Path sequenceCirclePathF1 = sequenceCirclePath(originF1.x, originF1.y, outerRadiusF1, mapWidth,
						ORFsMapComposite.this.getDisplay());
				event.gc.drawPath(sequenceCirclePathF1);
				sequenceCirclePathF1.dispose();

				// R1 circle
				Path sequenceCirclePathR1 = sequenceCirclePath(originR1.x, originR1.y, outerRadiusR1, mapWidth,
						ORFsMapComposite.this.getDisplay());
				event.gc.drawPath(sequenceCirclePathR1);
				sequenceCirclePathR1.dispose();

				// R2 circle
				Path sequenceCirclePathR2 = sequenceCirclePath(originR2.x, originR2.y, outerRadiusR2, mapWidth,
						ORFsMapComposite.this.getDisplay());
				event.gc.drawPath(sequenceCirclePathR2);
				sequenceCirclePathR2.dispose();

				// R3 circle
				Path sequenceCirclePathR3 = sequenceCirclePath(originR3.x, originR3.y, outerRadiusR3, mapWidth,
						ORFsMapComposite.this.getDisplay());
				event.gc.drawPath(sequenceCirclePathR3);
				sequenceCirclePathR3.dispose();

				// <dispose>
				lightGrey.dispose();
				smallSystemFont.dispose();
				// </dispose>

				ORFsMapComposite.this.canvas.setSize(width, height);
			}
		};
		// -------------------------------------------------------------------------
		// ---------------------- radial style paint listener ----------------------
		// -------------------------------------------------------------------------

		// <Canvas layout>
		// add the paint listener
		this.canvas.addPaintListener(radialStylePaintListener);

		// pack gives the canvas an initial size; the paint listeners then reset its size from the
		// viewport on every paint.
		this.canvas.pack();

		this.canvasScrolledComposite.setAlwaysShowScrollBars(true);
		this.canvasScrolledComposite.setContent(canvas);
		this.canvasScrolledComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		// Since the drawing size is derived from the viewport, a viewport resize has to repaint
		// the canvas; redraw marks it dirty and update paints it at once instead of waiting for
		// the event queue.
		this.canvasScrolledComposite.addListener(SWT.Resize, new Listener() {
			@Override
			public void handleEvent(Event event) {
				ORFsMapComposite.this.canvas.redraw();
				ORFsMapComposite.this.canvas.update();
			}
		});

		GridData canvasGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		this.canvas.setLayoutData(canvasGridData);
		// </Canvas layout>

		// <Disposing>
		this.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Emptying the frame lists on disposal drops the annotation references this
				// composite holds.
				orfsF3.clear();
				orfsF2.clear();
				orfsF1.clear();
				orfsR3.clear();
				orfsR2.clear();
				orfsR1.clear();
			}
		});
		// </Disposing>

		// <Transforming motifHits list to specific for ORFs map parameters>
		orfsF3 = new ArrayList<Annotation>();
		// The lists are created after the listeners above, which only read them when invoked; they
		// must be filled before the canvas paints or a factory is used.
		orfsF2 = new ArrayList<Annotation>();
		orfsF1 = new ArrayList<Annotation>();
		orfsR3 = new ArrayList<Annotation>();
		orfsR2 = new ArrayList<Annotation>();
		orfsR1 = new ArrayList<Annotation>();

		// Only checked annotations are mapped; protein products get a frame from their start
		// position, while other annotations go to F1 or R1 by strand alone.
		for (Annotation ea : motifHits) {
			if (ea.isChecked()) {
				if (ea.getProteinProduct()) {
					if (!ea.getComplement()) {
						// Forward frame from start mod 3: remainder 2 is F3, 1 is F2, 0 is F1, so
						// start 7 goes to F2 and start 9 to F1. A negative start gives a negative
						// remainder in Java, which matches no branch, so that annotation is not
						// placed.
						if ((ea.getStart()) % 3 == 2) {
							orfsF3.add(ea);
						} else if ((ea.getStart()) % 3 == 1) {
							orfsF2.add(ea);
						} else if ((ea.getStart()) % 3 == 0) {
							orfsF1.add(ea);
						}
					} else {
						// Complement frames count from the sequence end using length - 1 - start:
						// with length 100, start 50 gives 49 mod 3 = 1, so R2, and start 99 gives
						// 0, so R1.
						if ((bs.getLength() - 1 - (ea.getStart())) % 3 == 0) {
							orfsR1.add(ea);
						} else if ((bs.getLength() - 1 - (ea.getStart())) % 3 == 1) {
							orfsR2.add(ea);
						} else if ((bs.getLength() - 1 - (ea.getStart())) % 3 == 2) {
							orfsR3.add(ea);
						}
					}
				} else {
					if (!ea.getComplement()) {
						orfsF1.add(ea);
					} else {
						orfsR1.add(ea);
					}
				}
			}
		}
		// </Transforming motifHits list to specific for ORFs map parameters>

		// <Creating image factories for ORFs maps>
		radialORFsMapImageFactory = new RadialORFsMapImageFactory(bs, orfsF3, orfsF2, orfsF1, orfsR3, orfsR2, orfsR1);
		// Both factories receive the sequence and the six frame lists in the same order, F3 to F1
		// then R3 to R1; the initial factory is radial to match the initially selected radio.
		linearORFsMapImageFactory = new LinearORFsMapImageFactory(bs, orfsF3, orfsF2, orfsF1, orfsR3, orfsR2, orfsR1);
		imageFactory = radialORFsMapImageFactory;
		// </Creating image factories for ORFs maps>

		final SelectionListener radialOrLinearMapListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Both radios fire this listener; removing both style listeners first leaves at
				// most one attached, and the one re-added, together with the factory, follows the
				// radio now selected.
				canvas.removePaintListener(radialStylePaintListener);
				canvas.removePaintListener(linearStylePaintListener);

				if (radialRadio.getSelection()) {
					canvas.addPaintListener(radialStylePaintListener);
					// imageFactory starts as the radial factory, since the radial view is shown
					// first, and follows each style change.
					imageFactory = radialORFsMapImageFactory;
				} else if (linearRadio.getSelection()) {
					canvas.addPaintListener(linearStylePaintListener);
					imageFactory = linearORFsMapImageFactory;
				}

				// redraw schedules a full repaint through the newly attached listener.
				canvas.update();
				canvas.redraw();
			}
		};

		this.radialRadio.addSelectionListener(radialOrLinearMapListener);
		this.linearRadio.addSelectionListener(radialOrLinearMapListener);

		this.exportImageAction = new Action() {
			@Override
			public void run() {
				// Precondition: the selected tab of the main composite must be a
				// BioSequenceSashForm, or the cast throws ClassCastException.
				BioSequenceSashForm bssf = (BioSequenceSashForm) callbackComposite.getSelectedTabControl();
				File filterPathFile = bssf.getDirectory();

				// Falls back to the main composite's directory when the tab has none.
				if (filterPathFile == null) {
					filterPathFile = callbackComposite.getDirectory();
				}

				// The dialog gets the canvas's current size, the factory for the visible style and
				// the sequence description, so the export matches the shown style at the shown
				// size.
				ExportORFsImageDialog exportImgDialog = new ExportORFsImageDialog(getShell(), canvas.getClientArea().width, canvas.getClientArea().height, imageFactory, filterPathFile,
						bssf.getSequence().getDescription());

				exportImgDialog.open();
			}
		};

		this.exportImageAction.setText("Export image...");

		this.contextMenuManager = new MenuManager();
		this.contextMenuManager.add(this.exportImageAction);

		// One context menu built from the manager holding the export action is shared by the
		// viewport and the canvas, so a right-click anywhere on the map offers the export.
		this.contextMenu = this.contextMenuManager.createContextMenu(this);

		this.canvasScrolledComposite.setMenu(this.contextMenu);
		this.canvas.setMenu(this.contextMenu);
	}

	/**
	 * Returns a linear sequence representation as a {@link Path}
	 */
	private Path sequenceRectanglePath(int x, int y, int height, int width,
			Display display) {
		// A single horizontal line at the vertical middle of the given row, from x to x + width;
		// the caller disposes the path.
		Path path = new Path(display);

		path.moveTo(x, y + height / 2f);
		path.lineTo((float) x + width, y + height / 2f);

		return path;
	}

	/**
	 * Converts a start/end pair to the {@link Path}
	 */
	private Path linearClusterToPath(Point origin, int height, int width,
			int startIndex, int endIndex, int sequenceLength,
			String motifDescription, Font font, Point stringExtent,
			Display display) {
		Path path = new Path(display);

		// Positions map linearly to pixels: with length 1000, width 500, start 200 and end 300,
		// the bar starts 100 pixels right of the origin and is 50 pixels wide.
		float xF = origin.x + (float) startIndex / sequenceLength * width;
		float yF = origin.y;
		float widthF = ((float) endIndex - startIndex) / sequenceLength * width;

		// widen too narrow clusters so they stay visible
		while (widthF < 1f) {
			// Short annotations are lengthened one position at a time until the bar is at least
			// one pixel wide; with length 100000 and width 500 each position is 0.005 pixels, so a
			// zero-length annotation grows by 200 positions. Only the local end index changes.
			endIndex++;
			widthF = ((float) endIndex - startIndex) / sequenceLength * width;
		}

		float heightF = height;

		// The bar covers the lower half of the row, from the mid-height baseline down to the row's
		// bottom.
		path.addRectangle(xF, yF + heightF / 2f, widthF, heightF / 2f);

		return path;
	}

	/**
	 * Returns a circular sequence representation as a {@link Path}
	 */
	private Path sequenceCirclePath(int x, int y, int radius, int width,
			Display display) {
		// Two full circles in one path: the outer one's box is at (x, y) with diameter 2 * radius,
		// and the inner one is inset by the ring width on every side, so stroking it draws both
		// edges of the ring.
		Path path = new Path(display);

		// outer circle
		path.addArc(x * 1f, y * 1f, radius * 2f, radius * 2f, 0f, 360f);

		// inner circle
		path.addArc((x + width) * 1f, (y + width) * 1f, (radius - width) * 2f, (radius - width) * 2f, 0f, 360f);

		return path;
	}

	/**
	 * Converts one start/end pair to the ORF region drawn as a {@link Path}
	 */
	private Path radialClusterToPath(Point origin, int outerRadius, int width,
			int startIndex, int endIndex, int sequenceLength,
			String motifDescription, Font font, Point stringExtent,
			Display display) {
		// Angles are fractions of a full turn: with length 1000, start 0 and end 250 they are 0
		// and 90 degrees.
		float startAngle = (float) (startIndex) / sequenceLength * 360f;
		float endAngle = (float) (endIndex) / sequenceLength * 360f;

		// Arcs narrower than 0.01 degree are lengthened one position at a time but never past the
		// sequence end, so an annotation ending at the last position can stay almost zero-width.
		while (Math.abs(startAngle - endAngle) < 0.01
				&& endIndex < sequenceLength) {
			endIndex++;
			startAngle = (float) (startIndex) / sequenceLength * 360f;
			endAngle = (float) (endIndex) / sequenceLength * 360f;
		}

		// rotate so that position 0 is at the top and the map runs clockwise
		startAngle = ((360f - startAngle) + 90f) % 360f;
		// SWT angles run counter-clockwise from 3 o'clock; 360 - a reverses the direction and + 90
		// puts position 0 at 12 o'clock. In the example 0 becomes 90 and 90 becomes 0, so the arc
		// runs from 12 to 3 o'clock.
		endAngle = ((360f - endAngle) + 90f) % 360f;

		// The sweep comes from the widened indices rather than from the rotated angles, so the
		// modulo wrap does not affect it: rotated angles 90 and 0 still give a sweep of 90.
		float arcAngle = (float) (endIndex - startIndex) / sequenceLength * 360f;

		Path path = new Path(display);
		float[] currentPoint = new float[2];

		// ring segment
		path.addArc(origin.x, origin.y, outerRadius * 2, outerRadius * 2,
				startAngle, -arcAngle);
		// The outer arc runs clockwise from the start angle (negative sweep), the inner arc runs
		// back counter-clockwise from the end angle by the same sweep, and close joins them into
		// one ring segment for filling.
		path.addArc(origin.x + width, origin.y + width, (outerRadius - width) * 2,
				(outerRadius - width) * 2, endAngle, arcAngle);
		path.close();

		// start mark
		double arcAngleR = Math.toRadians(startAngle);

		// The start mark is a separate subpath from the point on the outer circle at the start
		// angle outward to radius outerRadius + 2 * width; y subtracts the sine because screen y
		// grows downward. For a 12 o'clock start with radius 290 and width 24 it runs 48 pixels up
		// from the circle's top.
		float markX1 = (float) (origin.x + outerRadius + Math.cos(arcAngleR) * outerRadius);
		float markY1 = (float) (origin.y + outerRadius - Math.sin(arcAngleR) * outerRadius);

		float markX2 = (float) (origin.x + outerRadius + Math.cos(arcAngleR) * (outerRadius + width * 2));
		float markY2 = (float) (origin.y + outerRadius - Math.sin(arcAngleR) * (outerRadius + width * 2));

		path.moveTo(markX1, markY1);

		// Adding the offset to the current point lands on the same point as markX2, markY2.
		path.getCurrentPoint(currentPoint);
		path.lineTo(currentPoint[0] + (markX2 - markX1), currentPoint[1] + (markY2 - markY1));

		path.close();

		// The caller fills the returned path and then disposes it.
		return path;
	}
}
