/*
 * Renders two sets of sequence motifs as a circular map on a square SWT image. The constructor
 * sorts each set by start and then end. It builds a key for each motif from its description,
 * adding " [r]" when start exceeds end. For each set it keeps the first motif per distinct key and
 * counts how many motifs share that key. getImage then fills one thin black arc, tick and
 * "description (count)" label per kept motif, the D set before the C set, and adds a centred
 * sequence label and an outline circle. It checks for cancellation between steps and dispatches
 * pending UI events when not forked.
 */
package com.calvetro.time.annotations_composite.maps;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.RNASequence;
import com.calvetro.time.annotations_composite.AnnotationList;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

public class RadialSimpleMotifsMapImageFactory implements
		IVariableSizeImageFactory {
	/**
	 * Shared formatter for motif counts and sequence length, using the default locale's grouping.
	 */
	private static final NumberFormat numberFormat = NumberFormat
			.getInstance();

	private BioSequence bs;
	/**
	 * First motif of each distinct description key in sorted order; only these motifs are drawn.
	 */
	private List<AnnotationList> firstAnnotationListD;
	/**
	 * Maps each kept motif to its key; getImage looks the key up again through this map.
	 */
	private Map<AnnotationList, String> annotationToDescriptionMapD;
	/**
	 * Total number of motifs per key, including the ones not kept, shown in brackets in each
	 * label.
	 */
	private Map<String, Integer> descriptionToCountMapD;

	
	/**
	 * The C set uses the same three structures, filled by the same rules as the D set.
	 */
	private List<AnnotationList> firstAnnotationListC;
	private Map<AnnotationList, String> annotationToDescriptionMapC;
	private Map<String, Integer> descriptionToCountMapC;
	
	public RadialSimpleMotifsMapImageFactory(BioSequence bs,
			List<AnnotationList> motifsD,List<AnnotationList> motifsC) {
		
		this.bs = bs;

		// Sort by start, then by end
		Comparator<AnnotationList> comparator = new Comparator<AnnotationList>() {
			// Compares by subtracting starts, then ends; motifs with equal start and end compare
			// as 0, and Collections.sort is stable, so they keep their input order.
			public int compare(AnnotationList o1, AnnotationList o2) {
				if (o1.getStart() != o2.getStart()) {
					return o1.getStart() - o2.getStart();
				} else if (o1.getEnd() != o2.getEnd()) {
					return o1.getEnd() - o2.getEnd();
				} else {
					return 0;
				}
			}
		};
		// These are aliases, so the sorts below reorder the caller's lists in place.
		List<AnnotationList> sortedMotifsD = motifsD;
		List<AnnotationList> sortedMotifsC = motifsC;
		Collections.sort(sortedMotifsD, comparator);
		Collections.sort(sortedMotifsC, comparator);

		// One builder is reused for every key and cleared at the end of each iteration so keys
		// never run together.
		StringBuilder motifDescriptionSB = new StringBuilder();

		//D
		firstAnnotationListD = new ArrayList<AnnotationList>();
		annotationToDescriptionMapD = new HashMap<AnnotationList, String>();
		descriptionToCountMapD = new HashMap<String, Integer>();

		for (AnnotationList motif : sortedMotifsD) {

			motifDescriptionSB.append(motif.getDescription());

			// A reversed motif gets its own key; for example "TATA" with start 50 and end 10
			// becomes "TATA [r]" and is counted apart from forward "TATA" motifs.
			if (motif.getStart() > motif.getEnd()) {
				motifDescriptionSB.append(" [r]");
			}

			// Linear scan over the stored keys; because the list is sorted, the kept motif for a
			// key is the one with the lowest start, then end.
			if (!annotationToDescriptionMapD.values().contains(
					motifDescriptionSB.toString())) {
				firstAnnotationListD.add(motif);
				annotationToDescriptionMapD.put(motif, motifDescriptionSB
						.toString());
			}

			// Three motifs described "GC" give a count of 3, but only the first of them is drawn,
			// labelled "GC (3)".
			if (descriptionToCountMapD.get(motifDescriptionSB.toString()) == null) {
				descriptionToCountMapD.put(motifDescriptionSB.toString(), 1);
			} else {
				int count = descriptionToCountMapD.get(
						motifDescriptionSB.toString()).intValue() + 1;
				descriptionToCountMapD.put(motifDescriptionSB.toString(), count);
			}

			motifDescriptionSB.delete(0, motifDescriptionSB.length());
		}
		
		
		
		//C
		firstAnnotationListC = new ArrayList<AnnotationList>();
		annotationToDescriptionMapC = new HashMap<AnnotationList, String>();
		descriptionToCountMapC = new HashMap<String, Integer>();

		// Same pass for the C set, writing only to the C maps.
		for (AnnotationList motif : sortedMotifsC) {

			motifDescriptionSB.append(motif.getDescription());

			if (motif.getStart() > motif.getEnd()) {
				motifDescriptionSB.append(" [r]");
			}

			if (!annotationToDescriptionMapC.values().contains(
					motifDescriptionSB.toString())) {
				firstAnnotationListC.add(motif);
				annotationToDescriptionMapC.put(motif, motifDescriptionSB
						.toString());
			}

			if (descriptionToCountMapC.get(motifDescriptionSB.toString()) == null) {
				descriptionToCountMapC.put(motifDescriptionSB.toString(), 1);
			} else {
				int count = descriptionToCountMapC.get(
						motifDescriptionSB.toString()).intValue() + 1;
				descriptionToCountMapC.put(motifDescriptionSB.toString(), count);
			}

			motifDescriptionSB.delete(0, motifDescriptionSB.length());
		}

	}
	


	@Override
	public Image getImage(int availableWidth, Display display,
			IProgressMonitor monitor, boolean forked) {

		Color white = display.getSystemColor(SWT.COLOR_WHITE);
		Color black = display.getSystemColor(SWT.COLOR_BLACK);
		Color lightGrey = new Color(display, 235, 235, 235);

		Font systemFont = display.getSystemFont();
		FontData systemFontData = systemFont.getFontData()[0];
		Font smallSystemFont = new Font(display, systemFontData.getName(),
				systemFontData.getHeight() - 2, systemFontData.getStyle());

		int margin = 30;
		int mapWidth;
		// With availableWidth 600: outerRadius is (600 - 60) / 2 = 270, mapWidth is 22 and the
		// centre lands at (300, 300).
		int outerRadius = (availableWidth - margin * 2) / 2;
		// The inner expression is 0 or 1 because outerRadius is half the remaining width, so max
		// yields margin and origin is (30, 30).
		Point origin = new Point(Math.max(margin,
				(availableWidth - (outerRadius * 2) - margin * 2) / 2), Math
				.max(margin, (availableWidth - (outerRadius * 2) - margin * 2)
						/ 2));
		mapWidth = outerRadius / 12;

		if (monitor.isCanceled())
			throw new OperationCanceledException();
		// When not forked this runs on the UI thread, and readAndDispatch lets queued events run
		// between drawing steps.
		if (forked == false) {
			Display.getCurrent().readAndDispatch();
		}

		Image image = new Image(display, availableWidth, availableWidth);
		GC gc = new GC(image);
		gc.setAntialias(SWT.ON);

		Point centre = new Point(origin.x + outerRadius, origin.y + outerRadius);


		for (AnnotationList annotation : this.firstAnnotationListD) {
			String description = annotationToDescriptionMapD.get(annotation);
			int count = descriptionToCountMapD.get(description).intValue();
			// The label extent is measured with the GC's font at this point, before the small font
			// is set further down.
			Path motifPath = radialClusterToPath(origin, outerRadius, mapWidth,
					annotation, count, bs, smallSystemFont, gc
							.stringExtent(annotation.getDescription()
									+ " ("
									+ numberFormat
											.format(count) + ")"), display);

			gc.setBackground(black);
			// One fill covers the arc band, the tick and the glyph outlines of the label, since
			// all were added to the same path.
			gc.fillPath(motifPath);
			// Paths hold native resources, so each one is disposed right after it is filled.
			motifPath.dispose();
			// One work unit per drawn motif.
			monitor.worked(1);
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			if (forked == false) {
				Display.getCurrent().readAndDispatch();
			}
		}
		
		
		
		for (AnnotationList annotation : this.firstAnnotationListC) {
			String description = annotationToDescriptionMapC.get(annotation);
			int count = descriptionToCountMapC.get(description).intValue();
			Path motifPath = radialClusterToPath(origin, outerRadius, mapWidth,
					annotation, count, bs, smallSystemFont, gc
							.stringExtent(annotation.getDescription()
									+ " ("
									+ numberFormat
											.format(count) + ")"), display);

			gc.setBackground(black);
			gc.fillPath(motifPath);
			motifPath.dispose();
			monitor.worked(1);
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			if (forked == false) {
				Display.getCurrent().readAndDispatch();
			}
		}

		StringBuilder sequenceLabelSB = new StringBuilder("Sequence: "
				+ bs.getDescription());

		// The unit suffix depends on the sequence type; any other BioSequence subtype gets no
		// suffix.
		if (bs instanceof DNASequence || bs instanceof RNASequence) {
			sequenceLabelSB.append(" ("
					+ numberFormat.format(bs.getLength())
					+ " nucleotides)");
		} else if (bs instanceof ProteinSequence) {
			sequenceLabelSB.append(" ("
					+ numberFormat.format(bs.getLength())
					+ " amino acids)");
		}

		gc.setFont(smallSystemFont);
		Point textExtent = gc.textExtent(sequenceLabelSB.toString());
		gc.setForeground(black);
		// Subtracting half the extent centres the label on the image centre.
		gc
				.drawText(sequenceLabelSB.toString(), centre.x - textExtent.x
						/ 2, centre.y - textExtent.y / 2, true);

		gc.setBackground(white);
		gc.setForeground(black);

		// The circle stays concentric with the centre; with the numbers above it has radius 259
		// and its bounding box starts at (41, 41).
		Path sequenceCircle = sequenceCirclePath(origin.x + mapWidth / 2,
				origin.y + mapWidth / 2, outerRadius - mapWidth / 2, display);
		gc.drawPath(sequenceCircle);
		sequenceCircle.dispose();

		// The GC and the locally created colour and font are released; the image itself is
		// returned to the caller, who must dispose it.
		gc.dispose();
		lightGrey.dispose();
		smallSystemFont.dispose();

		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		if (forked == false) {
			// Process pending events.
			Display.getCurrent().readAndDispatch();
		}

		return image;
	}

	public Image getImage(int availableWidth, int availableHeight,
			Display display, IProgressMonitor monitor, boolean forked) {
		// availableHeight is not used; the image is always square, with side availableWidth.
		return getImage(availableWidth, display, monitor, forked);
	}

	/**
	 * Adds two concentric full circles, the second inset by width on every side.
	 */
	private Path sequenceCirclePath(int x, int y, int radius, int width,
			Display display) {
		Path path = new Path(display);
		path.addArc(0.0f + x, 0.0f + y, radius * 2, radius * 2, 0f, 360f);
		path.addArc(0.0f + x + width, 0.0f + y + width, (radius - width) * 2,
				(radius - width) * 2, 0f, 360);
		return path;
	}

	private Path sequenceCirclePath(int x, int y, int radius, Display display) {
		Path path = new Path(display);
		path.addArc(0.0f + x, 0.0f + y, radius * 2, radius * 2, 0f, 360f);
		return path;
	}

	private Path radialClusterToPath(Point origin, int outerRadius, int width,
			AnnotationList cluster, int count, BioSequence bs, Font font,
			Point stringExtent, Display display) {
		// Passes 1 as the band width, so the drawn band is one pixel thick and the tick is two
		// pixels long, whatever width the caller gave.
		Path path = simpleRadialClusterToPath(origin, outerRadius, 1, cluster
				.getStart(), cluster.getEnd(), count, bs.getLength(), cluster
				.getDescription(), font, stringExtent, display);
		return path;
	}

	private Path simpleRadialClusterToPath(Point origin, int outerRadius,
			int width, int startIndex, int endIndex, int count,
			int sequenceLength, String motifDescription, Font font,
			Point stringExtent, Display display) {
		// Converts a sequence index to degrees; index 250 of 1000 gives 90.
		float startAngle = (float) startIndex / sequenceLength * 360;
		float endAngle = (float) endIndex / sequenceLength * 360;
		int normalizedEndIndex = endIndex;
		int normalizedStartIndex = startIndex;

		// Widen zero-length motifs so that they span a visible angle
		while (Math.abs(startAngle - endAngle) < 0.01
				&& normalizedEndIndex < sequenceLength) {
			normalizedEndIndex++;
			startAngle = (float) normalizedStartIndex / sequenceLength * 360;
			endAngle = (float) normalizedEndIndex / sequenceLength * 360;
		}

		while (Math.abs(startAngle - endAngle) < 0.01
				&& normalizedStartIndex >= 0) {
			normalizedStartIndex--;
			startAngle = (float) normalizedStartIndex / sequenceLength * 360;
			endAngle = (float) normalizedEndIndex / sequenceLength * 360;
		}

		// SWT measures angles counterclockwise from 3 o'clock; this mapping puts index 0 at 12
		// o'clock and runs clockwise, so 90 degrees becomes 0 (3 o'clock).
		startAngle = (360 - startAngle + 90) % 360;
		endAngle = (360 - endAngle + 90) % 360;

		// The sweep comes from the unwidened indices; the outer arc runs clockwise from the start
		// and the inner arc runs back from the end, so close() joins them into a band.
		float arcAngle = (float) (endIndex - startIndex) / sequenceLength * 360;
		Path path = new Path(display);
		float[] currentPoint = new float[2];
		path.addArc(0.0f + origin.x, 0.0f + origin.y, outerRadius * 2,
				outerRadius * 2, startAngle, -arcAngle);
		path.addArc(0.0f + origin.x + width, 0.0f + origin.y + width,
				(outerRadius - width) * 2, (outerRadius - width) * 2, endAngle,
				arcAngle);
		path.close();

		double startAngleR = Math.toRadians(startAngle);
		// The sine term is subtracted because screen y grows downward; the tick runs outward from
		// the outer circle at the start angle by twice the width.
		float markX1 = (float) (origin.x + outerRadius + Math.cos(startAngleR)
				* outerRadius);
		float markY1 = (float) (origin.y + outerRadius - Math.sin(startAngleR)
				* outerRadius);
		float markX2 = (float) (origin.x + outerRadius + Math.cos(startAngleR)
				* (outerRadius + width * 2));
		float markY2 = (float) (origin.y + outerRadius - Math.sin(startAngleR)
				* (outerRadius + width * 2));
		path.moveTo(markX1, markY1);
		path.getCurrentPoint(currentPoint);
		path.lineTo(currentPoint[0] + (markX2 - markX1), currentPoint[1]
				+ (markY2 - markY1));
		float textX = currentPoint[0];
		float textY = currentPoint[1];
		// Compares the tick's outer end with width / 2 to put the label either left of it, offset
		// by its extent plus 3, or 3 pixels to its right, and likewise above or below.
		if (currentPoint[0] < width / 2) {
			textX = currentPoint[0] - stringExtent.x - 3f;
		} else {
			textX = currentPoint[0] + 3f;
		}
		if (currentPoint[1] < width / 2) {
			textY = currentPoint[1] - stringExtent.y - 3f;
		} else {
			textY = currentPoint[1] + 3f;
		}
		// addString adds the label's glyph outlines to the path, so the same fill draws the text.
		path.addString(motifDescription + " (" + numberFormat.format(count)
				+ ")", textX, textY, font);
		path.close();

		return path;
	}

	public int monitorTotalWork() {
		// Reports four work units per kept motif across both sets.
		return (this.firstAnnotationListD.size()+this.firstAnnotationListC.size()) * 4;
	}

	public int getImageHeight(int reportedWidth, Display display,
			IProgressMonitor monitor, boolean forked) {
		// Returns 0 whatever the arguments.
		return 0;
	}
}
