/*
 * Renders an image of a circular map with six nested rings, one per annotation list, each
 * annotation drawn as a coloured sector with a tick at its start. getImage sizes the rings from
 * the smaller of width and height and nests them mapWidth apart, from orfsF3 outermost through
 * orfsF2, orfsF1, orfsR1 and orfsR2 to orfsR3 innermost. It fills each annotation's sector through
 * radialClusterToPath in that ring's colour, then writes the sequence description at the centre
 * and outlines every ring. Progress, cancellation and UI event processing are checked between
 * steps. A cancellation disposes everything created here and rethrows.
 */
package com.calvetro.time.annotations_composite.maps;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;

import java.util.List;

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

public class RadialORFsMapImageFactory implements IVariableSizeImageFactory {
	private BioSequence bs;
	/**
	 * The six lists are kept by reference, and each is drawn on its own ring in the order set out
	 * in getImage.
	 */
	private List<Annotation> orfsF3;
	private List<Annotation> orfsF2;
	private List<Annotation> orfsF1;
	private List<Annotation> orfsR3;
	private List<Annotation> orfsR2;
	private List<Annotation> orfsR1;

	public RadialORFsMapImageFactory(BioSequence bs,
			List<Annotation> orfsF3, List<Annotation> orfsF2, List<Annotation> orfsF1, 
			List<Annotation> orfsR3, List<Annotation> orfsR2, List<Annotation> orfsR1) {
		this.bs = bs;
		this.orfsF3 = orfsF3;
		this.orfsF2 = orfsF2;
		this.orfsF1 = orfsF1;
		this.orfsR3 = orfsR3;
		this.orfsR2 = orfsR2;
		this.orfsR1 = orfsR1;
	}

	@Override
	public Image getImage(int width, int height, Display display, IProgressMonitor monitor, boolean forked) {
		Color white = display.getSystemColor(SWT.COLOR_WHITE);
		Color black = display.getSystemColor(SWT.COLOR_BLACK);
		Color lightGrey = new Color(display, 235, 235, 235);
		Color red = display.getSystemColor(SWT.COLOR_RED);
		Color blue = display.getSystemColor(SWT.COLOR_BLUE);
		Color green = display.getSystemColor(SWT.COLOR_DARK_GREEN);
		Color darkMagenta = display.getSystemColor(SWT.COLOR_DARK_MAGENTA);
		Color darkCyan = display.getSystemColor(SWT.COLOR_DARK_CYAN);
		Font systemFont = display.getSystemFont();
		FontData systemFontData = systemFont.getFontData()[0];
		// Two points smaller than the system font. It is created here and so must be disposed,
		// unlike the system colours and font, which belong to the display.
		Font smallSystemFont = new Font(display, systemFontData.getName(), systemFontData.getHeight()-2, systemFontData.getStyle());

		// setup geometry
		int padding = 10;
		// The ring fits the smaller side. For 600 by 400 with padding 10, the radius is (400-20)/2
		// = 190 and the origin is (max(10, 100), max(10, 0)) = (100, 10). Each ring is then 190/12
		// = 15 pixels wide.
		int outerRadiusF3 = (Math.min(width,height)-padding*2)/2;
		Point originF3 = new Point(Math.max(padding, (width-outerRadiusF3*2-padding*2)/2), Math.max(padding, (height-outerRadiusF3*2-padding*2)/2));
		int mapWidth = outerRadiusF3/12;

		Image image = new Image(display, width, height);

		GC gc = new GC(image);
		gc.setAntialias(SWT.ON);

		try {
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}

		if (!forked) {
			Display.getCurrent().readAndDispatch();
		}

		// compute geometry for the all parts
		Point originF2 = new Point(originF3.x+mapWidth, originF3.y+mapWidth);
		int outerRadiusF2 = outerRadiusF3-mapWidth;

		Point originF1 = new Point(originF2.x+mapWidth, originF2.y+mapWidth);
		int outerRadiusF1 = outerRadiusF2-mapWidth;

		Point originR1 = new Point(originF1.x+mapWidth, originF1.y+mapWidth);
		int outerRadiusR1 = outerRadiusF1-mapWidth;

		Point originR2 = new Point(originR1.x+mapWidth, originR1.y+mapWidth);
		int outerRadiusR2 = outerRadiusR1-mapWidth;

		Point originR3 = new Point(originR2.x+mapWidth, originR2.y+mapWidth);
		int outerRadiusR3 = outerRadiusR2-mapWidth;

		// The shared centre: (290, 200) in the 600 by 400 example.
		Point centre = new Point(originF3.x+outerRadiusF3, originF3.y+outerRadiusF3);

		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}

		if (!forked) {
			Display.getCurrent().readAndDispatch();
		}

		// draw
		for (Annotation ea:orfsF3) {
			// Ring colours run black here, then red, blue, dark green, dark magenta and dark cyan
			// for the rings further in.
			Path orfPath = radialClusterToPath(originF3, outerRadiusF3, mapWidth, ea.getStart(), ea.getEnd(), bs.getLength(), ea.getDescription(), smallSystemFont, gc.stringExtent(ea.getDescription()), display);
			gc.setBackground(black);
			gc.fillPath(orfPath);
			orfPath.dispose();
			monitor.worked(1);

			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}

		for (Annotation ea:orfsF2) {
			Path orfPath = radialClusterToPath(originF2, outerRadiusF2, mapWidth, ea.getStart(), ea.getEnd(), bs.getLength(), ea.getDescription(), smallSystemFont, gc.stringExtent(ea.getDescription()), display);
			gc.setBackground(red);
			gc.fillPath(orfPath);
			orfPath.dispose();
			monitor.worked(1);

			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}

		for (Annotation ea:orfsF1) {
			Path orfPath = radialClusterToPath(originF1, outerRadiusF1, mapWidth, ea.getStart(), ea.getEnd(), bs.getLength(), ea.getDescription(), smallSystemFont, gc.stringExtent(ea.getDescription()), display);
			gc.setBackground(blue);
			gc.fillPath(orfPath);
			orfPath.dispose();
			monitor.worked(1);

			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}

		for (Annotation ea:orfsR1) {
			Path orfPath = radialClusterToPath(originR1, outerRadiusR1, mapWidth, ea.getStart(), ea.getEnd(), bs.getLength(), ea.getDescription(), smallSystemFont, gc.stringExtent(ea.getDescription()), display);
			gc.setBackground(green);
			gc.fillPath(orfPath);
			orfPath.dispose();
			monitor.worked(1);

			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}

		for (Annotation ea:orfsR2) {
			Path orfPath = radialClusterToPath(originR2, outerRadiusR2, mapWidth, ea.getStart(), ea.getEnd(), bs.getLength(), ea.getDescription(), smallSystemFont, gc.stringExtent(ea.getDescription()), display);
			gc.setBackground(darkMagenta);
			gc.fillPath(orfPath);
			orfPath.dispose();
			monitor.worked(1);

			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}

		for (Annotation ea:orfsR3) {
			Path orfPath = radialClusterToPath(originR3, outerRadiusR3, mapWidth, ea.getStart(), ea.getEnd(), bs.getLength(), ea.getDescription(), smallSystemFont, gc.stringExtent(ea.getDescription()), display);
			gc.setBackground(darkCyan);
			gc.fillPath(orfPath);
			orfPath.dispose();
			monitor.worked(1);

			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}

		// middle label
		gc.setFont(smallSystemFont);
		String sequenceDescription = bs.getDescription();
		Point textExtent = gc.textExtent(sequenceDescription);
		gc.setForeground(black);
		// Drawn transparently (last argument true) and centred on the shared centre by subtracting
		// half the text extent.
		gc.drawText(sequenceDescription, centre.x-textExtent.x/2, centre.y-textExtent.y/2, true);

		// drawPath strokes with the foreground colour, so the ring outlines go over the filled
		// sectors without covering them.
		gc.setBackground(white);
		gc.setForeground(black);

		// draw the concentric rings
		Path sequenceCirclePathF3 = sequenceCirclePath(originF3.x, originF3.y, outerRadiusF3, mapWidth, display);
		gc.drawPath(sequenceCirclePathF3);
		sequenceCirclePathF3.dispose();

		Path sequenceCirclePathF2 = sequenceCirclePath(originF2.x, originF2.y, outerRadiusF2, mapWidth, display);
		gc.drawPath(sequenceCirclePathF2);
		sequenceCirclePathF2.dispose();

		Path sequenceCirclePathF1 = sequenceCirclePath(originF1.x, originF1.y, outerRadiusF1, mapWidth, display);
		gc.drawPath(sequenceCirclePathF1);
		sequenceCirclePathF1.dispose();

		Path sequenceCirclePathR1 = sequenceCirclePath(originR1.x, originR1.y, outerRadiusR1, mapWidth, display);
		gc.drawPath(sequenceCirclePathR1);
		sequenceCirclePathR1.dispose();

		Path sequenceCirclePathR2 = sequenceCirclePath(originR2.x, originR2.y, outerRadiusR2, mapWidth, display);
		gc.drawPath(sequenceCirclePathR2);
		sequenceCirclePathR2.dispose();

		Path sequenceCirclePathR3 = sequenceCirclePath(originR3.x, originR3.y, outerRadiusR3, mapWidth, display);
		gc.drawPath(sequenceCirclePathR3);
		sequenceCirclePathR3.dispose();


		// The GC and the resources created here are freed before the final cancellation check; the
		// returned image becomes the caller's to dispose.
		gc.dispose();
		lightGrey.dispose();
		smallSystemFont.dispose();

		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}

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
	public Image getImage(int width, Display display, IProgressMonitor monitor, boolean forked) {
		return null;
	}

	/**
	 * Two full 360-degree arcs in one path: the outer circle of diameter 2*radius and the inner
	 * circle, inset by width on each side, of diameter 2*(radius-width).
	 */
	private Path sequenceCirclePath(int x, int y, int radius, int width, Display display) {
		Path path = new Path(display);
		path.addArc(x*1f, y*1f, radius*2f, radius*2f, 0, 360);
		path.addArc((x+width)*1f, (y+width)*1f, (radius-width)*2f, (radius-width)*2f, 0, 360);
		return path;
	}

	private Path radialClusterToPath(Point origin, int outerRadius, int width, int start, int end, 
			int sequenceLength, String orfDescription, Font font, Point stringExtent, Display display) {
		// Positions map linearly to degrees. An annotation narrower than 0.01 degree is widened by
		// moving end forward one base at a time until it is wide enough or end reaches the
		// sequence length. Here end is the parameter itself, so the widening also enlarges
		// arcAngle.
		float startAngle = ((float)start/sequenceLength)*360, endAngle = ((float)end/sequenceLength)*360;
		while (Math.abs(startAngle-endAngle)<0.01 && end<sequenceLength) {
			end++;
			startAngle = ((float)start/sequenceLength)*360;
			endAngle = ((float)end/sequenceLength)*360;
		}

		// rotate so that position 0 is at the top and numbering runs clockwise
		startAngle = (360-startAngle+90)%360;
		endAngle = (360-endAngle+90)%360;

		float arcAngle = ((float)(end-start)/sequenceLength)*360;
		Path path = new Path(display);
		float pts[] = new float[2];
		// The outer arc sweeps clockwise from startAngle, the inner one sweeps back from endAngle,
		// and close joins them into one annular sector of the ring.
		path.addArc(origin.x, 
				origin.y, 
				outerRadius*2, 
				outerRadius*2, 
				startAngle, 
				-arcAngle);
		path.addArc(origin.x+width, 
				origin.y+width, 
				(outerRadius-width)*2, 
				(outerRadius-width)*2, 
				endAngle, 
				arcAngle);
		path.close();

		// draw tick mark at start of cluster
		double arcAngleR = Math.toRadians(startAngle);
		float markX1 = (float) (origin.x+outerRadius+Math.cos(arcAngleR)*outerRadius),
				markY1 = (float) (origin.y+outerRadius-Math.sin(arcAngleR)*outerRadius),
				markX2 = (float) (origin.x+outerRadius+Math.cos(arcAngleR)*(outerRadius+width*2)),
				markY2 = (float) (origin.y+outerRadius-Math.sin(arcAngleR)*(outerRadius+width*2));
		path.moveTo(markX1, markY1);
		path.getCurrentPoint(pts);
		path.lineTo(pts[0]+(markX2-markX1), pts[1]+(markY2-markY1));
		path.close();

		return path;
	}

	@Override
	public int getImageHeight(int width, Display display, IProgressMonitor monitor, boolean forked) {
		return 0;
	}

	@Override
	public int monitorTotalWork() {
		return 0;
	}
}
