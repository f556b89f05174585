package com.calvetro.time.annotations_composite.maps;

import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.annotations_composite.AnnotationList;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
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
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class LinearMotifsMapImageFactory implements IVariableSizeImageFactory{
	
	// Parseable to a string representation of an Integer.
	private static final NumberFormat numberFormat = NumberFormat.getInstance();
	
	
	private BioSequence bs;
	
	private List<AnnotationList> motifsD;
	private List<AnnotationList> motifsC;
	
	public LinearMotifsMapImageFactory(BioSequence bs,
			List<AnnotationList> motifsD, List<AnnotationList> motifsC){
		
		this.bs = bs;
		this.motifsD = motifsD;
		this.motifsC = motifsC;
		
		Comparator<AnnotationList> c = new Comparator<AnnotationList>(){
			 
			@Override
			public int compare(AnnotationList o1, AnnotationList o2){

				// Sorts by start, then by end. The label layout below depends on this order,
				// because each label is compared only with the one before it, so an unsorted list
				// would let labels overlap. The compare subtracts ints, so it assumes positions
				// are small enough not to overflow.
				if(o1.getStart() != o2.getStart()){
					return o1.getStart() - o2.getStart();
				}
				else
					if(o1.getEnd() != o2.getEnd()){
						return o1.getEnd() - o2.getEnd();
					}
				
				return 0; 
			}
		};
		// Both lists are sorted in place, so the caller's lists are reordered.
		Collections.sort(this.motifsD, c);
		Collections.sort(this.motifsC, c);
		
		}
	
	
	
	@Override
	public Image getImage(int width, Display display, IProgressMonitor monitor, boolean forked){

		// The height comes from a separate layout pass that must match the layout here. Any change
		// to margins, fonts or spacing has to be made in both methods.
		Image image = new Image(display, width, getImageHeight(width, display, monitor, forked));
		
		GC gc = new GC(image);
		
		monitor.subTask("Creating image.");

		//////////////////////////
		// The layout process.
		//////////////////////////

		List<String> motifsDLabelStrings = new ArrayList<String>(motifsD.size());
		List<Integer> motifsDLabelCoordinatesX = new ArrayList<Integer>(motifsD.size());
		List<Integer> motifsDLabelCoordinatesY = new ArrayList<Integer>(motifsD.size());
		List<Point> motifsDLabelSizes = new ArrayList<Point>(motifsD.size());
		List<String> motifsCLabelStrings = new ArrayList<String>(motifsC.size());
		List<Integer> motifsCLabelCoordinatesX = new ArrayList<Integer>(motifsC.size());
		List<Integer> motifsCLabelCoordinatesY = new ArrayList<Integer>(motifsC.size());
		List<Point> motifsCLabelSizes = new ArrayList<Point>(motifsC.size());
		
		
		Color white = display.getSystemColor(SWT.COLOR_WHITE);
		Color black = display.getSystemColor(SWT.COLOR_BLACK);
		
		Font systemFont = display.getSystemFont();
		FontData systemFontData = systemFont.getFontData()[0];
		// A font two points smaller for motif labels. It is created here, so it must be disposed
		// here.
		Font smallSystemFont = new Font(display, 
				systemFontData.getName(), systemFontData.getHeight() - 2, systemFontData.getStyle());
		try {

		int leftMargin = 10;
		int rightMargin = 10;
		int topMargin = 10;
		int bottomMargin = 10;
		
		// Minimum space around every label when laying out the motif positions.
		// A value of zero will result in no space between adjacent motif labels.
		int minimumSpaceBetweenLabels = 0;
		
		// Margin between the motif labels and the sequence line.
		int distanceBetweenLabelsAndSequence = 60;
		
		// Tracks the bottom edge of the lowest label in D. The sequence line is placed relative to
		// it.
		int motifsDLowestLabelY = topMargin; // A reference to the lowest Y-coordinate of a motif label for motifs collection D.
		
		int lowestPointDrawnY = 0; // This reference is necessary to calculate the true image height.
		
		// Tracks the highest label top for C. It starts at MAX_VALUE so the first label sets it.
		int motifsCHighestLabelY = Integer.MAX_VALUE;
		
		int x = 0; // Reusable variable.
		int y = 0; // Reusable variable.
		
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		if (!forked) {
			// When running on the UI thread, pending events are processed between steps so the UI
			// stays responsive during long layouts.
			Display.getCurrent().readAndDispatch();
		}
		
		// Convert motif positions to motif labels.
		// This is also done in the layout process, when the longest label string also has to be determined.
		int longestLabelWidth = 0;
		// Maximum length a label description string can have.
		// (excluding the position number).
		// It will be removed and replaced with three dots if it exceeds this value.
		int motifDescriptionMaxLength = 15;
		StringBuilder motifDescriptionSB = new StringBuilder();
		gc.setFont(smallSystemFont); // Set font to a smaller size for motif descriptions.
		for (int i = 0; i < motifsD.size(); i++) {
			motifDescriptionSB.append(motifsD.get(i).getDescription());
			if(motifDescriptionSB.length() > motifDescriptionMaxLength){
				// A start after the end marks a reverse motif. Its label keeps only 8 characters
				// so that "... [r]" still fits within the 15-character limit.
				if(motifsD.get(i).getStart() <= motifsD.get(i).getEnd())
				{
					// Cuts to 12 characters and adds "...", so the total is exactly
					// motifDescriptionMaxLength.
					motifDescriptionSB.delete(motifDescriptionMaxLength -3, motifDescriptionSB.length());
					motifDescriptionSB.append("...");	
				}
				else
					{
					motifDescriptionSB.delete(motifDescriptionMaxLength - 7, motifDescriptionSB.length());
					motifDescriptionSB.append("... [r]");
					}
			}
			// Positions are shown 1-based, while getStart() is used 0-based for placement.
			motifDescriptionSB.append(new StringBuilder(" (").append(
					numberFormat.format(motifsD.get(i).getStart() + 1)).append(")").toString());
			motifsDLabelStrings.add(motifDescriptionSB.toString());
			// The widest label from either collection widens rightPadding. This keeps a label
			// placed at the end of the sequence inside the image.
			longestLabelWidth = Math.max(longestLabelWidth, gc.stringExtent(motifDescriptionSB.toString()).x);
			motifsDLabelSizes.add(gc.stringExtent(motifDescriptionSB.toString()));
			motifDescriptionSB.delete(0, motifDescriptionSB.length()); // Clear StringBuilder
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
			monitor.worked(1);
		}
		
		for (int i = 0; i < motifsC.size(); i++) {
			motifDescriptionSB.append(motifsC.get(i).getDescription());
			if(motifDescriptionSB.length() > motifDescriptionMaxLength){
				motifDescriptionSB.delete(motifDescriptionMaxLength - 3, motifDescriptionSB.length());
				motifDescriptionSB.append("...");
			}
			motifDescriptionSB.append(new StringBuilder(" (").append(
					numberFormat.format(motifsC.get(i).getStart() + 1)).append(")").toString());
			motifsCLabelStrings.add(motifDescriptionSB.toString());
			longestLabelWidth = Math.max(longestLabelWidth, gc.stringExtent(motifDescriptionSB.toString()).x);
			motifsCLabelSizes.add(gc.stringExtent(motifDescriptionSB.toString()));
			motifDescriptionSB.delete(0, motifDescriptionSB.length()); // Clear StringBuilder
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
			monitor.worked(1);
		}
		
		gc.setFont(systemFont); // Reset the font.
		
		// One half of the width of the characters '0' and '9'.
		String zeroMark = numberFormat.format(0);
		int leftPadding = leftMargin + gc.stringExtent(zeroMark).x / 2;
		String lengthMark = numberFormat.format(bs.getLength());
		int rightPadding = rightMargin + Math.max(gc.stringExtent(lengthMark).x / 2, longestLabelWidth);
		
		// sequenceWidth can be zero or negative when the image is narrower than the paddings.
		int sequenceWidth = width - leftPadding - rightPadding;
		
		// Layout the motif labels.
		y = topMargin;
		for (int i = 0; i < motifsD.size(); i++) {
			// Scales a sequence position to pixels. For example, start 500 in a 1000-long sequence
			// with sequenceWidth 400 lands 200 pixels right of leftPadding. The product is taken
			// in long before the cast to float.
			x = leftPadding + Math.round(((float)((long)sequenceWidth * motifsD.get(i).getStart()))
			/ (float)bs.getLength());
			if (i > 0) {
				int previousLabelX = motifsDLabelCoordinatesX.get(i - 1).intValue();
				int previousLabelY = motifsDLabelCoordinatesY.get(i - 1).intValue();
				Point previousLabelExtent = motifsDLabelSizes.get(i - 1);
				// The label overlaps the previous one (at least touches it while the gap is 0), so
				// it stacks one label-height lower. A label that clears the previous one goes back
				// to the top row.
				if (x <= (previousLabelX + previousLabelExtent.x + minimumSpaceBetweenLabels)) {
					// Place this label underneath.
					y = previousLabelY + previousLabelExtent.y;
				} else {
					// This label fits next to the previous one.
					y = topMargin;
				}
			}
			motifsDLabelCoordinatesX.add(Integer.valueOf(x));
			motifsDLabelCoordinatesY.add(Integer.valueOf(y));
			motifsDLowestLabelY = Math.max(motifsDLowestLabelY, y + motifsDLabelSizes.get(i).y);
			lowestPointDrawnY = Math.max(lowestPointDrawnY, y + motifsDLabelSizes.get(i).y);
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
			monitor.worked(1);
		}
		
		// Y-coordinate of the sequence line.
		int sequenceLineHeight = motifsDLowestLabelY + distanceBetweenLabelsAndSequence;
		
		// Labels for collection C start below the sequence line, at the same distance as the
		// labels for D sit above it.
		y = sequenceLineHeight + distanceBetweenLabelsAndSequence;
		for (int i = 0; i < motifsC.size(); i++) {
			x = leftPadding + Math.round(((float)((long)sequenceWidth * motifsC.get(i).getStart()))
			/ (float)bs.getLength());
			if (i > 0) {
				int previousLabelX = motifsCLabelCoordinatesX.get(i - 1).intValue();
				int previousLabelY = motifsCLabelCoordinatesY.get(i - 1).intValue();
				Point previousLabelExtent = motifsCLabelSizes.get(i - 1);
				if (x <= (previousLabelX + previousLabelExtent.x + minimumSpaceBetweenLabels)) {
					// Place this label underneath.
					y = previousLabelY + previousLabelExtent.y;
				} else {
					// This label fits next to the previous one.
					y = sequenceLineHeight + distanceBetweenLabelsAndSequence;
				}
			}
			motifsCLabelCoordinatesX.add(Integer.valueOf(x));
			motifsCLabelCoordinatesY.add(Integer.valueOf(y));
			motifsCHighestLabelY = Math.min(motifsCHighestLabelY, y);
			lowestPointDrawnY = Math.max(lowestPointDrawnY, y + motifsCLabelSizes.get(i).y);
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
			monitor.worked(1);
		}
		
		// Shift each group of overlapping labels down so that its last label touches the lowest label line.
		int i = 0;
		// After placement, labels in an overlapping run sit in a staircase under the first one.
		// This pass pushes each run down as a whole.
		while (i < motifsDLabelStrings.size()) {
			int j = 0;
			// Finds a run of labels in which each one reaches the next. The run starts at i and
			// ends at i + j, and j is 0 when the label at i stands alone.
			while (((i + j + 1) < motifsDLabelStrings.size()) &&
					(motifsDLabelCoordinatesX.get(i + j).intValue() +
					motifsDLabelSizes.get(i + j).x + minimumSpaceBetweenLabels) >= motifsDLabelCoordinatesX.get(i + j + 1).intValue()) {
				j++;
			}
			
			// Measures from the top of the run's last label to motifsDLowestLabelY, which is a
			// bottom edge. For example, if the label stack ends at y=40 and the last label's top
			// is at y=26, heightDiff is 14. Every label in the run then moves down by 14, so the
			// stack sits closer to the sequence line.
			int heightDiff = motifsDLowestLabelY - motifsDLabelCoordinatesY.get(i + j).intValue();
			if (heightDiff > 0) {
				for (int k = 0; k <= j; k++) {
					y = motifsDLabelCoordinatesY.get(i + k).intValue();
					motifsDLabelCoordinatesY.set(i + k, Integer.valueOf(y + heightDiff));
				}
			}
			
			i = i + j + 1;
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}
		
		// Reverse the vertical order of each group of overlapping labels for motif collection C.
		i = 0;
		while (i < motifsCLabelStrings.size()) {
			int j = 0;
			while (((i + j + 1) < motifsCLabelStrings.size()) &&
					(motifsCLabelCoordinatesX.get(i + j).intValue() +
					motifsCLabelSizes.get(i + j).x + minimumSpaceBetweenLabels) >= motifsCLabelCoordinatesX.get(i + j + 1).intValue()) {
				j++;
			}
			
			if (j > 0) {
				// Swaps mirrored pairs from the ends inward, so the first label of a run ends up
				// farthest from the sequence line. When j is even, the middle pair has k equal to
				// j - k, and that swap leaves it unchanged.
				for (int k = 0; k <= (j / 2); k++) {
					int thisY = motifsCLabelCoordinatesY.get(i + k).intValue();
					int otherY = motifsCLabelCoordinatesY.get(i + j - k).intValue();
					motifsCLabelCoordinatesY.set(i + j - k, Integer.valueOf(thisY));
					motifsCLabelCoordinatesY.set(i + k, Integer.valueOf(otherY));
				}
			}
			
			i = i + j + 1;
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}
		
		//////////////////////////
		// The drawing process.
		//////////////////////////
		
		// Draw the motif labels.
		gc.setAntialias(SWT.ON); // Get nice anti-aliased text.
		gc.setForeground(black);
		gc.setFont(smallSystemFont);
		for (i = 0; i < motifsDLabelCoordinatesX.size(); i++) {
			gc.drawString(motifsDLabelStrings.get(i),
					motifsDLabelCoordinatesX.get(i).intValue(), motifsDLabelCoordinatesY.get(i).intValue());
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
			monitor.worked(1);
		}		
		for (i = 0; i < motifsCLabelCoordinatesX.size(); i++) {
			gc.drawString(motifsCLabelStrings.get(i),
					motifsCLabelCoordinatesX.get(i).intValue(), motifsCLabelCoordinatesY.get(i).intValue());
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
			monitor.worked(1);
		}
		
		// Draw lines and motif rectangles.
		gc.setBackground(black);
		gc.setLineStyle(SWT.LINE_DOT);
		int motifHeight = 10;
		int motifRectangleWidth;
		for (i = 0; i < motifsD.size(); i++) {
			int rectX = Math.round(leftPadding + ((float)((long)sequenceWidth * motifsD.get(i).getStart()) / (float)bs.getLength()));
			motifRectangleWidth = Math.round((float)motifsD.get(i).getLength() / (float)bs.getLength() * (float)sequenceWidth);

			if (motifRectangleWidth < 1) {
				// Make sure a rectangle always has some width.
				motifRectangleWidth = 1;
			}
			
			if(motifsD.get(i).getStart() <= motifsD.get(i).getEnd())
			{
				// Left to right: draw a line from the label down to the sequence line,
				// and a rectangle extending rightwards from the start position.
				gc.drawLine(rectX, motifsDLabelCoordinatesY.get(i).intValue() + motifsDLabelSizes.get(i).y,
						rectX, sequenceLineHeight);
				
				gc.fillRectangle(rectX, sequenceLineHeight - motifHeight, motifRectangleWidth, motifHeight);
			}
			else
				{
				// Right to left: draw a line from the label down to the sequence line,
				// and a rectangle extending leftwards from the start position.
				gc.drawLine(rectX , motifsDLabelCoordinatesY.get(i).intValue() + motifsDLabelSizes.get(i).y,
						rectX, sequenceLineHeight);
				
				// A reverse motif's rectangle ends at rectX and grows leftward. The +1 keeps the
				// start pixel inside the rectangle.
				gc.fillRectangle(rectX-motifRectangleWidth+1 , sequenceLineHeight - motifHeight, motifRectangleWidth, motifHeight);
				}
			
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
			monitor.worked(1);
		}
		
		for (i = 0; i < motifsC.size(); i++) {
			int rectX = Math.round(leftPadding + ((float)((long)sequenceWidth * motifsC.get(i).getStart()) / (float)bs.getLength()));
			motifRectangleWidth = Math.round((float)motifsC.get(i).getLength() / (float)bs.getLength() * (float)sequenceWidth);

			if (motifRectangleWidth < 1) {
				// Make sure a rectangle always has some width.
				motifRectangleWidth = 1;
			}

			if(motifsC.get(i).getStart() <= motifsC.get(i).getEnd())
			{
				gc.drawLine(rectX, sequenceLineHeight,
						rectX, motifsCLabelCoordinatesY.get(i).intValue());
				
				// Rectangles for C hang below the sequence line, while rectangles for D sit on top
				// of it.
				gc.fillRectangle(rectX, sequenceLineHeight, motifRectangleWidth, motifHeight);
			}
			else
			{
				gc.drawLine(rectX , sequenceLineHeight,
						rectX, motifsCLabelCoordinatesY.get(i).intValue());
				
				gc.fillRectangle(rectX - motifRectangleWidth +1, sequenceLineHeight, motifRectangleWidth, motifHeight);
			}
			
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
			monitor.worked(1);
		}
		// Draw the sequence line.
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setBackground(white);
		x = leftPadding;
		y = sequenceLineHeight;
		gc.drawLine(x, y, x + sequenceWidth, y);
		// Draw the first major mark with a label.
		int lengthMarkHeight = 15;
		gc.drawLine(x, y, x, y + lengthMarkHeight);
		x -= Math.round(gc.stringExtent(zeroMark).x / 2f);
		y += lengthMarkHeight;
		gc.drawString(zeroMark, x, y);
		// Draw the last major mark with a label.
		x = leftPadding + sequenceWidth;
		y = sequenceLineHeight;
		gc.drawLine(x, y, x, y + lengthMarkHeight);
		x -= Math.round(gc.stringExtent(lengthMark).x / 2f);
		y += lengthMarkHeight;
		gc.drawString(lengthMark, x, y);
		lowestPointDrawnY = Math.max(lowestPointDrawnY, y + gc.stringExtent(lengthMark).y);
		
		// Draw minor marks.
		int numberOfMinorMarks = 3;
		// Integer division makes minorMarkDistance 0 for sequences shorter than 4. In that case
		// every mark collapses onto 0.
		int minorMarkDistance = bs.getLength() / (numberOfMinorMarks + 1);
		
		// A sorted list of the distinct minor mark sequence positions.
		List<Integer> minorMarkXs = new ArrayList<Integer>();
		// A set, because rounding can map different points to the same value. Duplicate marks
		// would be drawn twice.
		Set<Integer> markSet = new HashSet<Integer>(numberOfMinorMarks);
		
		for (i = 0; i < numberOfMinorMarks; i++) {
			int markPoint = (i + 1) * minorMarkDistance;
			// Round the mark point to optimal -1 figures. For example: the point '12345' will be rounded to '12000'.
			int round = 1; // Single-digit points are not rounded.
			if (markPoint >= 10) {
				// Keeps the two leading digits. For example, 12345 has five digits, so round is
				// 10^3 and the mark becomes 12000. The comment above says 12000, but this code
				// keeps two digits.
				round = (int) Math.pow(10, Integer.toString(markPoint).length() - 2);
			}
			// The rounding garanees that there will be virtually no overlapping labels.
			markSet.add(Integer.valueOf((markPoint / round) * round));
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}
		
		minorMarkXs.addAll(markSet);
		Collections.sort(minorMarkXs);
		
		for (Iterator<Integer> it = minorMarkXs.iterator(); it.hasNext();) {
			int mark = (it.next()).intValue();
			
			x = leftPadding + Math.round(((float) ((long) sequenceWidth * mark)) / (float) bs.getLength());
			y = sequenceLineHeight;
			gc.drawLine(x, y, x, y + lengthMarkHeight);
			String markLabel = numberFormat.format(mark);
			gc.drawString(markLabel, x - Math.round(gc.stringExtent(markLabel).x / 2f), y + lengthMarkHeight);
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
		}
		
		// Draw sequence description.
		gc.setFont(systemFont);
		Point sequenceDescriptionExtent = gc.stringExtent(bs.getDescription());
		// Centres the description horizontally, below everything else drawn.
		x = Math.round((width - sequenceDescriptionExtent.x) / 2f);
		y = lowestPointDrawnY + bottomMargin;
		gc.drawString(bs.getDescription(), x, y, true);

		monitor.worked(1);
		
		gc.dispose();
		smallSystemFont.dispose();
		
		return image;
		} catch (OperationCanceledException e) {
			gc.dispose();
			smallSystemFont.dispose();
			image.dispose();
			throw e;
		}
	}
	

	/**
	 * The height argument is ignored, because the height follows from the layout.
	 */
	@Override
	public Image getImage(int width, int height, Display display, IProgressMonitor monitor, boolean forked){
		// Return image of the suggested width.
		return getImage(width, display, monitor, forked);
	}

	@Override
	public int getImageHeight(int width, Display display, IProgressMonitor monitor, boolean forked){
		
		monitor.subTask("Calculating image size.");
		
		// A 1-pixel-high image serves only to get a GC for measuring text.
		Image image = new Image(display, width, 1);
		GC gc = new GC(image);
		
		//////////////////////////
		// The layout process.
		//////////////////////////

		List<String> motifsDLabelStrings = new ArrayList<String>(motifsD.size());
		List<Integer> motifsDLabelCoordinatesX = new ArrayList<Integer>(motifsD.size());
		List<Integer> motifsDLabelCoordinatesY = new ArrayList<Integer>(motifsD.size());
		List<Point> motifsDLabelSizes = new ArrayList<Point>(motifsD.size());
		List<String> motifsCLabelStrings = new ArrayList<String>(motifsC.size());
		List<Integer> motifsCLabelCoordinatesX = new ArrayList<Integer>(motifsC.size());
		List<Integer> motifsCLabelCoordinatesY = new ArrayList<Integer>(motifsC.size());
		List<Point> motifsCLabelSizes = new ArrayList<Point>(motifsC.size());
		
		Font systemFont = display.getSystemFont();
		FontData systemFontData = systemFont.getFontData()[0];
		Font smallSystemFont = new Font(display, 
				systemFontData.getName(), systemFontData.getHeight() - 2, systemFontData.getStyle());
		try {

		int leftMargin = 10;
		int rightMargin = 10;
		int topMargin = 10;
		int bottomMargin = 10;
		
		// Minimum space around every label when laying out the motif positions.
		// A value of zero will result in no space between adjacent motif labels.
		int minimumSpaceBetweenLables = 0;
		
		// Margin between the motif labels and the sequence line.
		int distanceBetweenLabelsAndSequence = 60;
		
		int motifsDLowestLabelY = topMargin; // A reference to the lowest Y-coordinate of a motif label for motifs collection D.
		
		int lowestPointDrawnY = 0; // This reference is necessary to calculate the true image height.
		
		int x = 0; // Reusable variable.
		int y = 0; // Reusable variable.
		
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		if (!forked) {
			Display.getCurrent().readAndDispatch();
		}
		
		gc.setFont(smallSystemFont);
		
		// Convert motif positions to motif labels.
		// This is also done in the layout process, when the longest label string also has to be determined.
		int longestLabelWidth = 0;
		int motifDescriptionMaxLength = 15;
		StringBuilder motifDescriptionSB = new StringBuilder();
		for (int i = 0; i < motifsD.size(); i++) {
			motifDescriptionSB.append(motifsD.get(i).getDescription());
			if(motifDescriptionSB.length() > motifDescriptionMaxLength){
				if(motifsD.get(i).getStart() <= motifsD.get(i).getEnd()){
					motifDescriptionSB.delete(motifDescriptionMaxLength - 3, motifDescriptionSB.length());
					motifDescriptionSB.append("...");
				}
				else
					{
					motifDescriptionSB.delete(motifDescriptionMaxLength - 7, motifDescriptionSB.length());
					motifDescriptionSB.append("... [r]");
					}
			}
			motifDescriptionSB.append(new StringBuilder(" (").append(
					numberFormat.format(motifsD.get(i).getStart() + 1)).append(")").toString());
			motifsDLabelStrings.add(motifDescriptionSB.toString());
			longestLabelWidth = Math.max(longestLabelWidth, gc.stringExtent(motifDescriptionSB.toString()).x);
			motifsDLabelSizes.add(gc.stringExtent(motifDescriptionSB.toString()));
			motifDescriptionSB.delete(0, motifDescriptionSB.length()); // Clear StringBuilder
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
			monitor.worked(1);
		}
		
		for (int i = 0; i < motifsC.size(); i++) {
			motifDescriptionSB.append(motifsC.get(i).getDescription());
			if(motifDescriptionSB.length() > motifDescriptionMaxLength){
				motifDescriptionSB.delete(motifDescriptionMaxLength - 3, motifDescriptionSB.length());
				motifDescriptionSB.append("...");
			}
			motifDescriptionSB.append(new StringBuilder(" (").append(
					numberFormat.format(motifsC.get(i).getStart() + 1)).append(")").toString());
			motifsCLabelStrings.add(motifDescriptionSB.toString());
			longestLabelWidth = Math.max(longestLabelWidth, gc.stringExtent(motifDescriptionSB.toString()).x);
			motifsCLabelSizes.add(gc.stringExtent(motifDescriptionSB.toString()));
			motifDescriptionSB.delete(0, motifDescriptionSB.length()); // Clear StringBuilder
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
			monitor.worked(1);
		}
		
		gc.setAntialias(SWT.ON);
		
		gc.setFont(systemFont);
		
		// One half of the width of the characters '0' and '9'.
		String zeroMark = numberFormat.format(0);
		int leftPadding = leftMargin + gc.stringExtent(zeroMark).x / 2;
		String lengthMark = numberFormat.format(bs.getLength());
		int rightPadding = rightMargin + Math.max(gc.stringExtent(lengthMark).x / 2, longestLabelWidth);
		
		int sequenceWidth = width - leftPadding - rightPadding;
		
		// Layout the motif labels.
		y = topMargin;
		for (int i = 0; i < motifsD.size(); i++) {
			x = leftPadding + Math.round(((float)((long)sequenceWidth * motifsD.get(i).getStart()))
					/ (float)bs.getLength());
			if (i > 0) {
				int previousLabelX = motifsDLabelCoordinatesX.get(i - 1).intValue();
				int previousLabelY = motifsDLabelCoordinatesY.get(i - 1).intValue();
				Point previousLabelExtent = motifsDLabelSizes.get(i - 1);
				if (x <= (previousLabelX + previousLabelExtent.x + minimumSpaceBetweenLables)) {
					// Place this label underneath.
					y = previousLabelY + previousLabelExtent.y;
				} else {
					// This label fits next to the previous one.
					y = topMargin;
				}
			}
			motifsDLabelCoordinatesX.add(Integer.valueOf(x));
			motifsDLabelCoordinatesY.add(Integer.valueOf(y));
			motifsDLowestLabelY = Math.max(motifsDLowestLabelY, y + motifsDLabelSizes.get(i).y);
			lowestPointDrawnY = Math.max(lowestPointDrawnY, y + motifsDLabelSizes.get(i).y);
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
			monitor.worked(1);
		}
		
		// Y-coordinate of the sequence line.
		int sequenceLineHeight = motifsDLowestLabelY + distanceBetweenLabelsAndSequence;
		
		y = sequenceLineHeight + distanceBetweenLabelsAndSequence;
		for (int i = 0; i < motifsC.size(); i++) {
			x = leftPadding + Math.round(((float)((long)sequenceWidth * motifsC.get(i).getStart()))
					/ (float)bs.getLength());
			if (i > 0) {
				int previousLabelX = motifsCLabelCoordinatesX.get(i - 1).intValue();
				int previousLabelY = motifsCLabelCoordinatesY.get(i - 1).intValue();
				Point previousLabelExtent = motifsCLabelSizes.get(i - 1);
				if (x <= (previousLabelX + previousLabelExtent.x + minimumSpaceBetweenLables)) {
					// Place this label underneath.
					y = previousLabelY + previousLabelExtent.y;
				} else {
					// This label fits next to the previous one.
					y = sequenceLineHeight + distanceBetweenLabelsAndSequence;
				}
			}
			motifsCLabelCoordinatesX.add(Integer.valueOf(x));
			motifsCLabelCoordinatesY.add(Integer.valueOf(y));
			lowestPointDrawnY = Math.max(lowestPointDrawnY, y + motifsCLabelSizes.get(i).y);
			
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			if (!forked) {
				Display.getCurrent().readAndDispatch();
			}
			monitor.worked(1);
		}
		
		// Calculate the true image height.
		
		// Include the length mark labels below the sequence line in the lowest point drawn.
		int lengthMarkHeight = 15;
		y = sequenceLineHeight;
		y += lengthMarkHeight;
		// The lowest point drawn includes the length-mark labels below the sequence line. This
		// mirrors the lowestPointDrawnY update in getImage.
		lowestPointDrawnY = Math.max(lowestPointDrawnY, y + gc.stringExtent(lengthMark).y);
		// Add the bottom margin.
		y = lowestPointDrawnY + bottomMargin;
		// The bottom margin is added twice, once above the sequence description and once below it,
		// matching where getImage draws the description.
		int returnValue = y
			+ gc.stringExtent(bs.getDescription()).y
			+ bottomMargin;
		
		monitor.worked(1);
		
		smallSystemFont.dispose();
		gc.dispose();
		image.dispose();
		
		return returnValue;	
		} catch (OperationCanceledException e) {
			smallSystemFont.dispose();
			gc.dispose();
			image.dispose();
			throw e;
		}
	}

	@Override
	public int monitorTotalWork(){
		// Each motif is counted six times across the two methods. getImageHeight counts it twice,
		// once while building its label and once while placing it. getImage counts it four times:
		// label, placement, drawing the label and drawing the rectangle. Each method adds one more
		// unit at its end, which gives the +2.
		return ((motifsD.size() + motifsC.size()) * 6) + 2;
	}

}
