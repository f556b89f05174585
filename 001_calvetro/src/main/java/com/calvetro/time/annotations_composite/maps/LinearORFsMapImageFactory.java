/*
 * Renders a linear open-reading-frame map of one sequence into an SWT image. The image holds a
 * centred sequence description, a scale with ticks at 0, at the length and at up to three rounded
 * intermediate positions, and six horizontal tracks with one coloured bar per annotation. The
 * constructor only stores the sequence and lists, and all drawing happens in getImage. getImage
 * uses sequenceRectanglePath for each track's baseline and linearClusterToPath for each bar. It
 * checks the progress monitor between stages and after every bar, and when not forked it pumps the
 * UI event queue so the display stays responsive.
 */
package com.calvetro.time.annotations_composite.maps;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Path;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class LinearORFsMapImageFactory implements IVariableSizeImageFactory {

	/**
	 * Number formatting facilities for rectangle scale
	 */
	private static NumberFormat numberFormat = NumberFormat.getInstance();

	/**
	 * Its description heads the image, and its length is both the full span of the scale and the
	 * divisor for every bar position.
	 */
	private BioSequence bs;
	/**
	 * The six lists feed the tracks drawn top to bottom as F3, F2, F1, R1, R2, R3, in black, red,
	 * blue, dark green, dark magenta and dark cyan; each list is iterated directly, so none may be
	 * null.
	 */
	private List<Annotation> orfsF3;
	private List<Annotation> orfsF2;
	private List<Annotation> orfsF1;
	private List<Annotation> orfsR3;
	private List<Annotation> orfsR2;
	private List<Annotation> orfsR1;
	
	/**
	 * Keeps the given references as they are, so changes made to the lists later show up in the
	 * next image; note the parameter order F3, F2, F1 then R3, R2, R1.
	 */
	public LinearORFsMapImageFactory(BioSequence bs, List<Annotation> orfsF3, List<Annotation> orfsF2, List<Annotation> orfsF1, 
			List<Annotation> orfsR3, List<Annotation> orfsR2, List<Annotation> orfsR1) {
		this.bs=bs;
		this.orfsF3=orfsF3;
		this.orfsF2=orfsF2;
		this.orfsF1=orfsF1;
		this.orfsR3=orfsR3;
		this.orfsR2=orfsR2;
		this.orfsR1=orfsR1;
	}

	/**
	 * Builds a single horizontal line across a track band at half its height, from x to x + width;
	 * the caller draws the returned path and disposes it.
	 */
	private Path sequenceRectanglePath(int x, int y, int height, int width, Display display) {
		Path path = new Path(display);
		path.moveTo(x, y + height/2.0F);
		path.lineTo((float) x + width, y + height/2.0F);
		return path;
	}

	/**
	 * Maps an annotation's start and end indices to a rectangle in the lower half of the track
	 * band, scaled by width / sequenceLength.
	 */
	private Path linearClusterToPath(Point origin, int height, int width, int startIndex, int endIndex, int sequenceLength, String motifDescription, Font font, Point stringExtent, Display display) {
		Path path = new Path(display);
		// With width 500 and sequenceLength 10000, a start of 2000 lands 100 px right of origin.x.
		final float xF = origin.x + ((float)startIndex / (float)sequenceLength) * width;
		final float yF = origin.y;
		float widthF = ((float)endIndex - startIndex) / (float)sequenceLength * width;
		// make sure the drawn fragment is at least one pixel wide
		while (widthF < 1) {
			// Grows endIndex one step at a time; e.g. width 500, length 10000, start 100 and end
			// 110 give 0.5 px, so end rises to 120 for exactly 1 px; only the local copy changes.
			endIndex++;
			widthF = ((float)endIndex - startIndex) / (float)sequenceLength * width;
		}
		final float heightF = height; 
		// The top edge is at yF + heightF/2, so the bar sits just below the mid-band baseline and
		// reaches the bottom of the band.
		path.addRectangle(xF, yF + heightF/2, widthF, heightF/2);
		return path;
	}

	@Override
	public Image getImage(int width, Display display, IProgressMonitor monitor, boolean forked) {
		// Produces a square image by reusing the width as the height.
		return getImage(width, width, display, monitor, forked);
	}
	
	@Override
	public Image getImage(int width, int height, Display display, IProgressMonitor monitor, boolean forked) {
		// The image, GC, light grey colour and small font are created here and are released on
		// both exit paths; system colours and the system font belong to the display and are not
		// disposed.
		final Image image = new Image(display, width, height);
		final GC gc = new GC(image);
		gc.setAntialias(SWT.ON);
		final Color white = display.getSystemColor(SWT.COLOR_WHITE);
		final Color black = display.getSystemColor(SWT.COLOR_BLACK);
		final Color lightGrey = new Color(display, 235, 235, 235);
		final Color red = display.getSystemColor(SWT.COLOR_RED);
		final Color blue = display.getSystemColor(SWT.COLOR_BLUE);
		final Color green = display.getSystemColor(SWT.COLOR_DARK_GREEN);
		final Color darkMagenta = display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
		final Color darkCyan = display.getSystemColor(SWT.COLOR_DARK_CYAN);
		final Font systemFont = display.getSystemFont();
		FontData systemFontData = systemFont.getFontData()[0];
		// Two points smaller than the system font, used for the scale labels.
		final Font smallSystemFont = new Font(display, systemFontData.getName(), systemFontData.getHeight()-2, systemFontData.getStyle());
		final int leftMargin = 10;
		final int rightMargin = 10;
		final int topMargin = 10;
		try {
		// When the caller is on the UI thread (not forked), readAndDispatch lets pending events
		// run between stages; Display.getCurrent() is only non-null on that thread.
		if (monitor.isCanceled()) throw new OperationCanceledException();
		if (!forked) {
			Display.getCurrent().readAndDispatch();
		}
		int x,y;
		x=leftMargin;
		y=topMargin;
		
		gc.setFont(systemFont);
		final String sequenceDescription = bs.getDescription();
		final Point textExtent = gc.textExtent(sequenceDescription);
		gc.setForeground(black);
		// Centres the description horizontally at the top margin, with a transparent background.
		gc.drawText(sequenceDescription, (width-textExtent.x)/2, y, true);
		
		// Leaves room for two text lines plus margins, and both the scale and the first track
		// start from this y.
		final int topPadding = topMargin + gc.getFontMetrics().getHeight()*2 + topMargin;
		gc.setFont(smallSystemFont);
		final String zeroMark = numberFormat.format(0);
		// Adding half the label width keeps the "0" label, centred on the left tick, inside the
		// image; rightPadding does the same for the length label.
		final int leftPadding = leftMargin + gc.stringExtent(zeroMark).x/2;
		final String lengthMark = numberFormat.format(bs.getLength());
		final int rightPadding = rightMargin + gc.stringExtent(lengthMark).x/2;
		final int rectWidth = width - leftPadding - rightPadding;
		final int lengthMarkHeight=15;
		x=leftPadding;
		// The scale baseline sits lengthMarkHeight below topPadding; each tick rises 15 px from
		// it, and its label is placed just above the tick's top.
		y=topPadding+lengthMarkHeight;
		gc.drawLine(x, y, x+rectWidth, y);
		gc.drawLine(x, y, x, y - lengthMarkHeight);
		x-=gc.stringExtent(zeroMark).x/2;
		y-=lengthMarkHeight + gc.stringExtent(zeroMark).y;
		gc.drawString(zeroMark, x, y);
		
		x=leftPadding + rectWidth;
		y=topPadding+lengthMarkHeight;
		gc.drawLine(x, y, x, y - lengthMarkHeight);
		x-=gc.stringExtent(lengthMark).x/2;
		y-=lengthMarkHeight + gc.stringExtent(lengthMark).y;
		gc.drawString(lengthMark, x, y);
		final int markCount = 3;
		// Integer division: a length of 10000 gives 2500, so marks fall at 2500, 5000 and 7500,
		// while a length of 3 gives 0 and all three marks collapse to 0.
		final int fragmentSize = bs.getLength()/(markCount+1);
		
		final List<Integer> fragmentSizeMarkList = new ArrayList<Integer>();
		// The set drops marks that round to the same value, such as the three zeros above, so no
		// tick is drawn twice.
		final Set<Integer> fragmentSizeMarkSet = new HashSet<Integer>(markCount);		
		for(int i=0; i<markCount; i++) {
			final int markPoint = (i+1)*fragmentSize;
			// round the mark down to its two leading digits
			int power = Math.max(1, (int) Math.pow(10, Integer.toString(markPoint).length()-2));
			// Example: 1234 has four digits, so power is 100 and the mark is 1200; 7 has one
			// digit, pow gives 0.1, the cast makes it 0, and max lifts power to 1 so 7 stays.
			fragmentSizeMarkSet.add(markPoint/power*power);
		}
		fragmentSizeMarkList.addAll(fragmentSizeMarkSet);
		// A HashSet has no order, so the marks are sorted to draw them left to right.
		Collections.sort(fragmentSizeMarkList);
		for (int mark : fragmentSizeMarkList) {
			y=topPadding+lengthMarkHeight;
			// The mark's x position is multiplied before dividing to keep integer precision; the
			// product is taken in long so that it cannot overflow int.
			x=leftPadding+(int)((long)rectWidth*mark/bs.getLength());
			// Example: rectWidth 500, mark 1200 and length 5000 put the tick 120 px right of
			// leftPadding.
			gc.drawLine(x, y, x, y - lengthMarkHeight);
			String markLabel = numberFormat.format(mark);
			y-=lengthMarkHeight + gc.stringExtent(markLabel).y;
			gc.drawString(markLabel, x-gc.stringExtent(markLabel).x/2, y);
		}
		
		final Point originF3 = new Point(leftPadding, topPadding);
		// Each track is one eighth of the image height, stacked from topPadding; e.g. height 800
		// gives 100 px tracks that end at topPadding + 600.
		final int rectHeight=height/8;
		final Point originF2 = new Point(originF3.x, originF3.y+rectHeight);
		final Point originF1 = new Point(originF2.x, originF2.y+rectHeight);
		final Point originR1 = new Point(originF1.x, originF1.y+rectHeight);
		final Point originR2 = new Point(originR1.x, originR1.y+rectHeight);
		final Point originR3 = new Point(originR2.x, originR2.y+rectHeight);
		// All six black baselines are drawn before any bars, and each path is disposed right after
		// it is drawn.
		gc.setBackground(white);
		gc.setForeground(black);
		Path sequenceRectanglePathF3 = sequenceRectanglePath(originF3.x, originF3.y, rectHeight, rectWidth, display);
		gc.drawPath(sequenceRectanglePathF3);
		sequenceRectanglePathF3.dispose();
		Path sequenceRectanglePathF2 = sequenceRectanglePath(originF2.x, originF2.y, rectHeight, rectWidth, display);
		gc.drawPath(sequenceRectanglePathF2);
		sequenceRectanglePathF2.dispose();
		Path sequenceRectanglePathF1 = sequenceRectanglePath(originF1.x, originF1.y, rectHeight, rectWidth, display);
		gc.drawPath(sequenceRectanglePathF1);
		sequenceRectanglePathF1.dispose();
		Path sequenceRectanglePathR1 = sequenceRectanglePath(originR1.x, originR1.y, rectHeight, rectWidth, display);
		gc.drawPath(sequenceRectanglePathR1);
		sequenceRectanglePathR1.dispose();
		Path sequenceRectanglePathR2 = sequenceRectanglePath(originR2.x, originR2.y, rectHeight, rectWidth, display);
		gc.drawPath(sequenceRectanglePathR2);
		sequenceRectanglePathR2.dispose();
		Path sequenceRectanglePathR3 = sequenceRectanglePath(originR3.x, originR3.y, rectHeight, rectWidth, display);
		gc.drawPath(sequenceRectanglePathR3);
		sequenceRectanglePathR3.dispose();
		if (monitor.isCanceled()) throw new OperationCanceledException();
		if (!forked) {
			Display.getCurrent().readAndDispatch();
		}
		
		// One loop per track, differing only in origin and colour; every bar advances the monitor
		// by one and is a cancellation point.
		for (Annotation ea : orfsF3) {
			Path orfPath = linearClusterToPath(originF3, rectHeight, rectWidth, ea.getStart(), ea.getEnd(), bs.getLength(), ea.getDescription(), smallSystemFont, gc.stringExtent(ea.getDescription()), display);
			gc.setBackground(black);
			gc.fillPath(orfPath);
			orfPath.dispose();
			monitor.worked(1);
			if (monitor.isCanceled()) throw new OperationCanceledException();
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}
		
		for (Annotation ea : orfsF2) {
			Path orfPath = linearClusterToPath(originF2, rectHeight, rectWidth, ea.getStart(), ea.getEnd(), bs.getLength(), ea.getDescription(), smallSystemFont, gc.stringExtent(ea.getDescription()), display);
			gc.setBackground(red);
			gc.fillPath(orfPath);
			orfPath.dispose();
			monitor.worked(1);
			if (monitor.isCanceled()) throw new OperationCanceledException();
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}
		
		for (Annotation ea : orfsF1) {
			Path orfPath = linearClusterToPath(originF1, rectHeight, rectWidth, ea.getStart(), ea.getEnd(), bs.getLength(), ea.getDescription(), smallSystemFont, gc.stringExtent(ea.getDescription()), display);
			gc.setBackground(blue);
			gc.fillPath(orfPath);
			orfPath.dispose();
			monitor.worked(1);
			if (monitor.isCanceled()) throw new OperationCanceledException();
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}

		for (Annotation ea : orfsR1) {
			Path orfPath = linearClusterToPath(originR1, rectHeight, rectWidth, ea.getStart(), ea.getEnd(), bs.getLength(), ea.getDescription(), smallSystemFont, gc.stringExtent(ea.getDescription()), display);
			gc.setBackground(green);
			gc.fillPath(orfPath);
			orfPath.dispose();
			monitor.worked(1);
			if (monitor.isCanceled()) throw new OperationCanceledException();
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}

		for (Annotation ea : orfsR2) {
			Path orfPath = linearClusterToPath(originR2, rectHeight, rectWidth, ea.getStart(), ea.getEnd(), bs.getLength(), ea.getDescription(), smallSystemFont, gc.stringExtent(ea.getDescription()), display);
			gc.setBackground(darkMagenta);
			gc.fillPath(orfPath);
			orfPath.dispose();
			monitor.worked(1);
			if (monitor.isCanceled()) throw new OperationCanceledException();
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}

		for (Annotation ea : orfsR3) {
			Path orfPath = linearClusterToPath(originR3, rectHeight, rectWidth, ea.getStart(), ea.getEnd(), bs.getLength(), ea.getDescription(), smallSystemFont, gc.stringExtent(ea.getDescription()), display);
			gc.setBackground(darkCyan);
			gc.fillPath(orfPath);
			orfPath.dispose();
			monitor.worked(1);
			if (monitor.isCanceled()) throw new OperationCanceledException();
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}

		// dispose resources
		gc.dispose();
		lightGrey.dispose();
		smallSystemFont.dispose();
		// A cancel seen here still discards the finished image through the catch block.
		if (monitor.isCanceled()) throw new OperationCanceledException();
		if (!forked) {
			Display.getCurrent().readAndDispatch();
		}
		return image;
		} catch (OperationCanceledException e) {
			gc.dispose();
			lightGrey.dispose();
			smallSystemFont.dispose();
			image.dispose();
			throw e;
		}
	}
	
	@Override
	public int getImageHeight(int width, Display display, IProgressMonitor monitor, boolean forked) {
		//TODO: write some code than returns the exact image height calculated from display, and font metics
		return 0;
	}

	@Override
	public int monitorTotalWork() {
		//TODO: write some code that returns total amount of fragments/elements to be drawn; if this method returns 0 a IProgressMonitor is intended by it as not fixed amount of work
		return 0;
	}
}
