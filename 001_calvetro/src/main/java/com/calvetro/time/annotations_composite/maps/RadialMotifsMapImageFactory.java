/*
 * Renders a square image of a circular sequence map. Each annotation list from the two motif
 * collections becomes a filled black sector of one outer ring, with a tick and a label giving its
 * description and its 1-based start position. getImage works out the geometry from the requested
 * width, turns each list into an SWT Path through radialClusterToPath and fills it. It then writes
 * the sequence description at the centre and outlines the ring. Between steps it reports progress,
 * throws OperationCanceledException when the monitor is cancelled and, when not forked, processes
 * pending UI events so the display keeps responding while it draws.
 */
package com.calvetro.time.annotations_composite.maps;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.annotations_composite.AnnotationList;

import java.text.NumberFormat;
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

public class RadialMotifsMapImageFactory implements IVariableSizeImageFactory {
	/**
	 * Shared formatter for the start positions in labels; it uses the default locale, so large
	 * numbers print with that locale's digit grouping.
	 */
	private static final NumberFormat numberFormat = NumberFormat.getInstance();
	private BioSequence bs;
	private List<AnnotationList> motifsD;
	private List<AnnotationList> motifsC;

	/**
	 * Constructor for RadialMotifsMapImageFactory
	 * @param bs BioSequence
	 * @param motifsD List<AnnotationList> motifsD
	 * @param motifsC List<AnnotationList> motifsC
	 */
	public RadialMotifsMapImageFactory(BioSequence bs, List<AnnotationList> motifsD, List<AnnotationList> motifsC) {
		this.bs = bs;
		this.motifsD = motifsD;
		this.motifsC = motifsC;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImage(int width, Display display, IProgressMonitor monitor, boolean forked) {
		Color white = display.getSystemColor(SWT.COLOR_WHITE);
		Color black = display.getSystemColor(SWT.COLOR_BLACK);
		Color lightGrey = new Color(display, 235, 235, 235);
		Font systemFont = display.getSystemFont();
		FontData systemFontData = systemFont.getFontData()[0];
		// Two points smaller than the system font. It is created here, so it is disposed at the
		// end, unlike the system colours and font, which belong to the display.
		Font smallSystemFont = new Font(display, systemFontData.getName(), systemFontData.getHeight()-2, systemFontData.getStyle());

		// setup geometry
		int padding = 30;
		// The radius leaves padding on both sides. For width 600 it is (600-60)/2 = 270. The
		// origin formula gives 0 there, so Math.max keeps it at 30, and the ring is 270/12 = 22
		// pixels wide.
		int outerRadiusF = (width-padding*2)/2;
		Point originF = new Point(Math.max(padding, (width-outerRadiusF*2-padding*2)/2), Math.max(padding, (width-outerRadiusF*2-padding*2)/2));
		int mapWidth = outerRadiusF/12;

		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}

		if (!forked) {
			Display.getCurrent().readAndDispatch();
		}

		Image image = new Image(display, width, width);

		GC gc = new GC(image);
		gc.setAntialias(SWT.ON);

		Point centre = new Point(originF.x+outerRadiusF, originF.y+outerRadiusF);

		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}

		if (!forked) {
			Display.getCurrent().readAndDispatch();
		}

		// draw
		for (AnnotationList ea:motifsD) {
			// The extent passed in is that of the description alone, measured with the GC's font
			// at this point, and it decides which way the label is shifted.
			Path motifPath = radialClusterToPath(originF, outerRadiusF, mapWidth, ea, bs, smallSystemFont, gc.stringExtent(ea.getDescription()), display);
			gc.setBackground(black);
			gc.fillPath(motifPath);
			motifPath.dispose();
			monitor.worked(1);

			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}

			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}

		for (AnnotationList ea:motifsC) {
			Path motifPath = radialClusterToPath(originF, outerRadiusF, mapWidth, ea, bs, smallSystemFont, gc.stringExtent(ea.getDescription()), display);
			gc.setBackground(black);
			gc.fillPath(motifPath);
			motifPath.dispose();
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
		// Drawn transparently (last argument true), centred on the ring's centre, e.g. (300, 300)
		// for width 600.
		gc.drawText(sequenceDescription, centre.x-textExtent.x/2, centre.y-textExtent.y/2, true);

		gc.setBackground(white);
		gc.setForeground(black);

		// draw the sequence circle
		Path sequenceCirclePathF3 = sequenceCirclePath(originF.x+(mapWidth/2), originF.y+(mapWidth/2), outerRadiusF-(mapWidth/2), display);
		gc.drawPath(sequenceCirclePathF3);
		sequenceCirclePathF3.dispose();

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
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImage(
			int width, int height, Display display, IProgressMonitor monitor, boolean forked) {
		// Height is ignored, so the image is width by width.
		return getImage(width, display, monitor, forked);
	}

	private Path sequenceCirclePath(int x, int y, int radius, int width, Display display) {
		Path path = new Path(display);
		path.addArc(x*1f, y*1f, radius*2f, radius*2f, 0, 360);
		path.addArc((x+width)*1f, (y+width)*1f, (radius-width)*2f, (radius-width)*2f, 0, 360);
		return path;
	}

	private Path sequenceCirclePath(int x, int y, int radius, Display display) {
		Path path = new Path(display);
		path.addArc(x*1f, y*1f, radius*2f, radius*2f, 0, 360);
		return path;
	}

	private Path radialClusterToPath(Point origin, int outerRadius, int width, AnnotationList ea, BioSequence bs, Font font, Point stringExtent, Display display) {
		return radialClusterToPath(origin, outerRadius, width, ea.getStart(), ea.getEnd(), bs.getLength(), ea.getDescription(), font, stringExtent, display);
	}

	private Path radialClusterToPath(Point origin, int outerRadius, int width, int start, int end, 
			int sequenceLength, String orfDescription, Font font, Point stringExtent, Display display) {
		// Positions map linearly to degrees, e.g. start 250 of a 1000-long sequence is 90 degrees.
		float startAngle = ((float)start/sequenceLength)*360, endAngle = ((float)end/sequenceLength)*360;
		int startCopy=start, endCopy=end;

		// Annotations narrower than 0.01 degree are widened one base at a time: first the end
		// moves forward, then, once the end reaches the sequence length, the start moves back. In
		// a 1,000,000-long sequence one base is 0.00036 degrees, so start = end = 500 grows the
		// end to 528. Only the copies change; arcAngle and the label use the original start and
		// end.
		while (Math.abs(startAngle-endAngle)<0.01 && endCopy<sequenceLength) {
			endCopy++;
			startAngle = ((float)startCopy/sequenceLength)*360;
			endAngle = ((float)endCopy/sequenceLength)*360;
		}
		
		while (Math.abs(startAngle-endAngle)<0.01 && startCopy>=0) {
			startCopy--;
			startAngle = ((float)startCopy/sequenceLength)*360;
			endAngle = ((float)endCopy/sequenceLength)*360;
		}

		// rotate so that position 0 is at the top and numbering runs clockwise
		startAngle = (360-startAngle+90)%360;
		endAngle = (360-endAngle+90)%360;

		float arcAngle = ((float)(end-start)/sequenceLength)*360;
		Path path = new Path(display);
		float pts[] = new float[2];
		// The outer arc sweeps clockwise (negative extent) from startAngle, the inner arc sweeps
		// back from endAngle, and close joins them into an annular sector. Start 0, end 250 of
		// 1000 gives a 90-degree sector from twelve to three o'clock.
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

		// draw tick mark and description at start of cluster
		double arcAngleR = Math.toRadians(startAngle);
		float markX1 = (float) (origin.x+outerRadius+Math.cos(arcAngleR)*outerRadius),
				markY1 = (float) (origin.y+outerRadius-Math.sin(arcAngleR)*outerRadius),
				markX2 = (float) (origin.x+outerRadius+Math.cos(arcAngleR)*(outerRadius+width*2)),
				markY2 = (float) (origin.y+outerRadius-Math.sin(arcAngleR)*(outerRadius+width*2));
		path.moveTo(markX1, markY1);
		path.getCurrentPoint(pts);
		path.lineTo(pts[0]+(markX2-markX1), pts[1]+(markY2-markY1));

		// Each coordinate is chosen on its own. When it is below half the ring width the label
		// goes left of, or above, the tick end by its extent plus 3 pixels; otherwise it goes 3
		// pixels right or below.
		float textX=pts[0], textY=pts[1];
		if (pts[0]<width/2)
			textX = pts[0]-stringExtent.x-3;
		else
			textX = pts[0]+3;

		if (pts[1]<width/2)
			textY = pts[1]-stringExtent.y-3;
		else
			textY = pts[1]+3;

		// Adding 1 shows a 1-based position, so start 0 prints as (1).
		path.addString(orfDescription + " ("+numberFormat.format(start+1)+")", textX, textY, font);
		path.close();

		return path;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int monitorTotalWork() {
		return (motifsD.size()+motifsC.size())*4;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getImageHeight(int width, Display display, IProgressMonitor monitor, boolean forked) {
		return Integer.MAX_VALUE;
	}
}
