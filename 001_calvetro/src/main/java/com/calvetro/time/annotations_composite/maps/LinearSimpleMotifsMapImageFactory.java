package com.calvetro.time.annotations_composite.maps;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.ProteinSequence;
import com.calvetro.javabiotoolkit.RNASequence;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Builds a linear map image of one sequence range with its checked motif annotations.
 * Forward-strand labels go above the sequence line and complement-strand labels below it. Each
 * instance is meant for a single getImage call, because that call disposes the fonts created in
 * the constructor.
 */
public class LinearSimpleMotifsMapImageFactory {

	//	default locale NumberFormat instance
	private static final NumberFormat numberFormat = NumberFormat.getInstance();
	//	maximum size of the sequence drawn
	private static final int I_MAX_SIZE = 10000;
	//	minimum size of the sequence drawn
	private static final int I_MIN_SIZE = 200;
	//	maximum length of the names of the motifs label
	private static final int I_ANNOTATION_DESCRIPTION_MAX_LENGTH = 30;
	//	minimum vertical padding between motif labels
	private static final int I_MIN_VPADDING = 5;

	//	SWT display for the creation of color, font, and image objects
	private Display display;
	//	sequence to draw
	private BioSequence bs;
	//	first residue to draw
	private int fromIndex;
	//	last residue to draw
	private int toIndex;	
	//	maximum power of ten to construct pretty marks or step sizes for relative
	//	coordinates in (10^0..10^9)
	private static final int I_PRETTY_MARK_MAX_POWER = (int) Math.log10(Integer.MAX_VALUE);
	//	alternative sizes of pretty marks to draw with 1 or 5 initial digits
	private static List<Integer> prettyMarkResidues = new ArrayList<Integer>(I_PRETTY_MARK_MAX_POWER * 2);
	//	forward referenced annotations of interest
	private List<Annotation> motifsD;
	//	map of forward referenced annotations to their adjusted start positions
	private Map<Annotation, Integer> annotationToStartPositionMapD;
	//	map of adjusted start positions to associated forward referenced annotation objects
	private Map<Integer, List<Annotation>> startPositionToAnnotationListMapD;
	//	map of adjusted start positions to short forward referenced annotation labels
	private Map<Integer, List<String>> seqPositionToLabelsMapD;
	//	complement referenced annotations of interest
	private List<Annotation> motifsC;
	//	map of complement referenced annotations to their adjusted start positions
	private Map<Annotation, Integer> annotationToStartPositionMapC;
	//	map of adjusted start positions to associated complement referenced annotation objects
	private Map<Integer, List<Annotation>> startPositionToAnnotationListMapC;
	//	map of adjusted start positions to short complement referenced annotation labels
	private Map<Integer, List<String>> seqPositionToLabelListMapC;
	//	linear sequence map image height
	private int imageHeight;	
	//	linear sequence map image width
	private int imageWidth;
	//	sequence drawn length in image pixels
	private int sequenceWidth;
	//	forward and complement referenced annotations substantial drawing size limit
	private int minPixelsBetweenLabels;
	//	if enlarging, it represents the size in image pixels of a residue
	//	if zooming out, it represents the number of residues in an image pixel
	private int residuesPerPixel;
	//	true iff sequenceWidth > bs.getLength()
	private boolean enlarge;
	//	maximum length of the forward and complement referenced annotation labels
	private int annotationDescriptionMaxLength;
	//	image margins
	private int marginLeft;
	private int marginRight;
	private int marginTop;
	private int marginBottom;
	//	line width in pixels
	private int sequenceLineWidth;
	//	length of the sequence ends
	private int sequenceEndsMarkHeight;
	//	length of the fragment size markers
	private int sequencePrettyMarkHeight;
	//	length of the annotation markers
	private int annotationMarkHeight;
	//	vertical padding between annotation labels
	private int vPadding;
	//	substantial drawing size limit in number of residues
	private int minResiduesBetweenLabels;
	//	Y coordinate of the sequence line
	private int sequenceLineY;
	//	the Y coordinate of the last pixel row of a label 
	private int lowestY;
	//	the X coordinate of the last pixel column of a label 
	private int rightmostX;
	//	pixel size of the numeric fromIndex label
	private int fromIndexLabelWidth;
	//	pixel size of the numeric toIndex label
	private int toIndexLabelWidth;
	//	sequence name font
	private Font sequenceNameFont;
	//	sequence ends, toIndex and fromIndex, font
	private Font sequenceEndFont;
	//	sequence marks font
	private Font sequencePrettyMarkFont;
	//	motif labels font
	private Font motifLabelFont;

	/**
	 * Field setup order matters. The fonts must exist before sequenceLineY is derived from the
	 * name font height. Both motif lists must be filtered before the label maximum length is
	 * computed from their descriptions.
	 */
	public LinearSimpleMotifsMapImageFactory(Display display, BioSequence bs, int fromIndex, int toIndex, List<Annotation> motifAnnotations) {
		//	construct alternative sizes of pretty marks to draw with 1 or 5 initial digits
		for (int i = 0; i <= I_PRETTY_MARK_MAX_POWER; i++) {
			// Entries whose value would reach Integer.MAX_VALUE are skipped, so the int cast below
			// never overflows.
			if (5d * Math.pow(10d, i) < Integer.MAX_VALUE) {
				prettyMarkResidues.add(5 * (int) Math.pow(10d, i));
			}
			if (10d * Math.pow(10d, i) < Integer.MAX_VALUE) {
				prettyMarkResidues.add(10 * (int) Math.pow(10d, i));
			}
		}
		enlarge = false;
		//	default image margins
		marginLeft = 20;
		marginRight = 20;
		marginTop = 20;
		marginBottom = 20;
		//	default line width
		sequenceLineWidth = 2;
		//	default minimum pixels between labels
		minPixelsBetweenLabels = 20;
		//	default vertical padding between annotation labels
		vPadding = 60;
		//	initially set to 0
		minResiduesBetweenLabels = 0;
		// This provisional value is overwritten once the fonts are known.
		sequenceLineY = marginTop*4;
		lowestY = 0;
		rightmostX = 0;
		this.display = display;
		this.bs = bs;
		this.fromIndex = fromIndex;
		this.toIndex = toIndex;
		initializeFonts();
		// The sequence line starts one top margin below the title. The drawAnnotationsD passes can
		// then only push it further down.
		sequenceLineY = marginTop + 
				sequenceNameFont.getFontData()[0].getHeight() +
				marginTop;
		motifsD = new ArrayList<Annotation>();
		motifsC = new ArrayList<Annotation>();
		// This must run before computeAnnotationLabelMaxLength, which reads motifsD and motifsC.
		filterSortAnnotations(motifAnnotations);
		annotationDescriptionMaxLength = computeAnnotationLabelMaxLength();		
	}
	
	/**
	 * Runs the full layout twice. The first pass, inside computeSize, draws on a 1x1 scratch image
	 * only to measure the extents. The second pass draws for real on an image of the measured
	 * size. The fonts are disposed at the end.
	 */
	public Image getImage(IProgressMonitor monitor) {
		monitor.subTask("Computing image size");
		//	compute all sizes
		Point size = computeSize(monitor);
		//	add some extra space to avoid truncated letters
		imageWidth = size.x + marginRight;
		imageHeight = size.y + marginBottom;
		
		//	create image
		monitor.subTask("Drawing image");

		//	create and fill image
		Image linearMotifsMapImage = new Image(display, imageWidth, imageHeight);
		GC gc = new GC(linearMotifsMapImage);
		//	default image margins
		marginLeft = 20;
		marginRight = 20;
		marginTop = 20;
		marginBottom = 20;
		drawSequenceName(gc, monitor);
		drawAnnotationsD(gc, monitor);
		drawAnnotationsC(gc, monitor);
		drawSequence(gc, monitor);
		gc.dispose();
		// The fonts are released here, so the factory cannot draw again after this call.
		disposeFonts();
		//	return image
		return linearMotifsMapImage;
	}

	/**
	 * Clamps the drawn line length to 200..10000 pixels. For example, 50 residues give 200 pixels,
	 * 5000 give 5000, and 25000 give 10000.
	 */
	private int computeSequenceWidth(BioSequence bs) {
		if (bs.getLength() < I_MIN_SIZE) 
			return I_MIN_SIZE;
		else if (bs.getLength() > I_MAX_SIZE)
			return I_MAX_SIZE;
		else 	
			return bs.getLength();
	}
	
	private Point computeSize(IProgressMonitor monitor) {
		sequenceWidth = computeSequenceWidth(bs);
		// Integer division rounded up. For example, 25000 residues over 10000 pixels give 3
		// residues per pixel. A result of 0 means the sequence is shorter than the drawn width, so
		// each residue is drawn wider than one pixel.
		residuesPerPixel = bs.getLength() < sequenceWidth ? 0 : (bs.getLength() + sequenceWidth - 1) / sequenceWidth;
		if (residuesPerPixel == 0) {
			enlarge = true;
			// For example, 50 residues over 200 pixels give 4 pixels per residue. The sequence
			// length must be nonzero here.
			residuesPerPixel = sequenceWidth / bs.getLength();
		}
		
		sequencePrettyMarkHeight = sequencePrettyMarkFont.getFontData()[0].getHeight();
		sequenceEndsMarkHeight = sequenceEndFont.getFontData()[0].getHeight();
		// The stems are eight font heights long, which leaves room between the last forward label
		// and the sequence line.
		annotationMarkHeight = motifLabelFont.getFontData()[0].getHeight()*8;
		vPadding = Math.max(I_MIN_VPADDING, motifLabelFont.getFontData()[0].getHeight() * 2);
		
		//	temporary image to compute image size
		Image tmpLinearMotifsMapImage = new Image(display, 1, 1);
		GC gc = new GC(tmpLinearMotifsMapImage);
		gc.setFont(sequenceEndFont);
		fromIndexLabelWidth = gc.stringExtent(numberFormat.format(fromIndex)).x;
		toIndexLabelWidth = gc.stringExtent(numberFormat.format(toIndex)).x;
		gc.setFont(motifLabelFont);
		// The space one label needs is estimated as the maximum label length times the width of
		// "M". For example, 20 characters at 7 pixels each give 140 pixels.
		minPixelsBetweenLabels = annotationDescriptionMaxLength*gc.stringExtent("M").x;
		if (enlarge) {
			//	relative coordinates
			int unadjustedMinResiduesBetweenLabels = minPixelsBetweenLabels/residuesPerPixel;
			//	choose one of the alternative labels spacings in residues: 5, 10, 50, 100, ... to match the relative coordinates style
			minResiduesBetweenLabels = unadjustedMinResiduesBetweenLabels;
			// Rounds up to the next entry of prettyMarkResidues. Scanning from the top, the first
			// smaller entry is found, and the entry after it is taken. For example, 35 becomes 50,
			// 73 becomes 100, and 100 stays 100.
			for (int i = prettyMarkResidues.size() - 1; i >= 0; i--) {
				if (minResiduesBetweenLabels > prettyMarkResidues.get(i)) {
					minResiduesBetweenLabels = prettyMarkResidues.get(i + 1);
					break;
				}
			}
			//	workaround to keep the above computed minimun pixels between labels
			minPixelsBetweenLabels = minResiduesBetweenLabels*residuesPerPixel;
		} else {
			//	absolute coordinates
			int unadjustedMinResiduesBetweenLabels = minPixelsBetweenLabels*residuesPerPixel; 
			//	choose one of the alternative labels spacings in residues: 5, 10, 50, 100, ... to match the absolute coordinates style
			minResiduesBetweenLabels = unadjustedMinResiduesBetweenLabels;
			for (int i = prettyMarkResidues.size() - 1; i >= 0; i--) {
				if (minResiduesBetweenLabels > prettyMarkResidues.get(i)) {
					minResiduesBetweenLabels = prettyMarkResidues.get(i + 1);
					break;
				}
			}
			//	workaround to keep the above computed minimum pixels between labels
			minPixelsBetweenLabels = minResiduesBetweenLabels/residuesPerPixel; 
		}
		// The start-position maps are rebuilt on every computeSize call. They require
		// minResiduesBetweenLabels to be set first, because it is the grouping distance.
		startPositionToAnnotationListMapD = new HashMap<Integer, List<Annotation>>(motifsD.size());
		annotationToStartPositionMapD = new HashMap<Annotation, Integer>(motifsD.size());
		adjustAnnotationStartPositionsD(monitor);
		startPositionToAnnotationListMapC = new HashMap<Integer, List<Annotation>>(motifsC.size());
		annotationToStartPositionMapC = new HashMap<Annotation, Integer>(motifsC.size());
		adjustAnnotationStartPositionsC(monitor);		
		// The label maps depend on the grouped start positions, so they must be built after both
		// adjust calls.
		seqPositionToLabelsMapD = new HashMap<Integer, List<String>>(startPositionToAnnotationListMapD.size());
		computeLabelsAndPositionsD(monitor);
		seqPositionToLabelListMapC = new HashMap<Integer, List<String>>(startPositionToAnnotationListMapC.size());
		computeLabelsAndPositionsC(monitor);

		// This is a measuring pass only. The drawing calls update rightmostX, sequenceLineY and
		// lowestY, and the scratch image is discarded.
		drawSequenceName(gc, monitor);
		drawAnnotationsD(gc, monitor);
		// Makes the height at least cover the end-number labels under the line when there are no
		// complement motifs. It has to be set after drawAnnotationsD, which moves sequenceLineY.
		lowestY = sequenceLineY + sequenceEndsMarkHeight + 4 + sequenceEndFont.getFontData()[0].getHeight();
		drawAnnotationsC(gc, monitor);		

		drawSequence(gc, monitor);
		gc.dispose();
		tmpLinearMotifsMapImage.dispose();
		// The size excludes the right and bottom margins, which getImage adds.
		return new Point(rightmostX, lowestY);
	}
	
	/*
	 * select motifs of interest from the input and sort them by their increasing start position
	 */	
	private void filterSortAnnotations(List<Annotation> motifAnnotations) {
		//	select annotations of interest
		for (Annotation annotation : motifAnnotations) {
			if (annotation.isChecked()) { 	//	not checked is not of interest
				// Forward motifs must lie entirely within [fromIndex, toIndex). Complement motifs
				// only need to overlap the range. Unchecked annotations are dropped on both
				// strands.
				if (!annotation.getComplement() && annotation.getStart() >= fromIndex && annotation.getEnd() < toIndex) {
					motifsD.add(annotation);	//	forward referenced
				} else if (annotation.getComplement() && annotation.getStart() <= toIndex && annotation.getEnd() > fromIndex) {
					motifsC.add(annotation);	//	complement referenced
				}
			}
		}
		//	sort annotations in ascending start position order and in the input list order when start positions are equal		
		Comparator<Annotation> annotationComparator = new Comparator<Annotation>() {
			@Override
			public int compare(Annotation arg0, Annotation arg1) {
				//	increasing start order criterion	
		        return ((arg0).getStart() - (arg1).getStart()); 
		    }
		};
		//	sort, arbitrating identical start positions with associated list order
		Collections.sort(motifsD, annotationComparator);	//	forward referenced annotations	
		// Collections.sort is stable, so annotations with equal starts keep their input order.
		Collections.sort(motifsC, annotationComparator);	//	complement referenced annotations	
	}

	/**
	 * Walks the motifs sorted by start and merges each one into its predecessor's group when they
	 * are closer than minResiduesBetweenLabels. When a merge is needed, the predecessor's position
	 * is first snapped down to a multiple of that spacing. For example, with a spacing of 100,
	 * starts 230, 260 and 350 give groups at 200 (containing 230 and 260) and at 350. An empty
	 * list does nothing. minResiduesBetweenLabels must be nonzero, because it is used with % and
	 * /.
	 */
	private void adjustAnnotationStartPositionsD (IProgressMonitor monitor) {
		if (motifsD.size() > 0) {
			Annotation previousAnnotation = motifsD.get(0);
			annotationToStartPositionMapD.put(previousAnnotation, previousAnnotation.getStart());
			List<Annotation> currentPositionAnnotations = new ArrayList<Annotation>();
			currentPositionAnnotations.add(previousAnnotation);
			startPositionToAnnotationListMapD.put(previousAnnotation.getStart(), currentPositionAnnotations);
			monitor.worked(1);

			if (monitor.isCanceled()) throw new OperationCanceledException();

			for (int i = 1; i < motifsD.size(); i++) {	
				Annotation currentAnnotation = motifsD.get(i);
				//	check for adjustment
				if (currentAnnotation.getStart() - annotationToStartPositionMapD.get(previousAnnotation) < minResiduesBetweenLabels) {
					// A predecessor that is already on a multiple of the spacing is joined without
					// moving.
					if (annotationToStartPositionMapD.get(previousAnnotation) % minResiduesBetweenLabels == 0) {
						//	record adjustment
						annotationToStartPositionMapD.put(currentAnnotation, annotationToStartPositionMapD.get(previousAnnotation));
						currentPositionAnnotations = startPositionToAnnotationListMapD.get(annotationToStartPositionMapD.get(previousAnnotation));
						currentPositionAnnotations.add(currentAnnotation);
						startPositionToAnnotationListMapD.put(annotationToStartPositionMapD.get(previousAnnotation), currentPositionAnnotations);
					} else {
						//	correct last position
						int unadjustedPosition = annotationToStartPositionMapD.get(previousAnnotation);
						int adjustedPosition = (unadjustedPosition / minResiduesBetweenLabels) * minResiduesBetweenLabels;
						annotationToStartPositionMapD.put(previousAnnotation, adjustedPosition);
						//	update starts map
						startPositionToAnnotationListMapD.remove(unadjustedPosition);
						if (startPositionToAnnotationListMapD.get(annotationToStartPositionMapD.get(previousAnnotation)) != null)
							currentPositionAnnotations = startPositionToAnnotationListMapD.get(annotationToStartPositionMapD.get(previousAnnotation));
						else currentPositionAnnotations = new ArrayList<Annotation>();
						currentPositionAnnotations.add(previousAnnotation);
						startPositionToAnnotationListMapD.put(annotationToStartPositionMapD.get(previousAnnotation), currentPositionAnnotations);
						//	add current
						if (currentAnnotation.getStart() - adjustedPosition < minResiduesBetweenLabels) {
							//	record adjustment
							annotationToStartPositionMapD.put(currentAnnotation, annotationToStartPositionMapD.get(previousAnnotation));
							currentPositionAnnotations = startPositionToAnnotationListMapD.get(annotationToStartPositionMapD.get(previousAnnotation));
							currentPositionAnnotations.add(currentAnnotation);
							startPositionToAnnotationListMapD.put(annotationToStartPositionMapD.get(previousAnnotation), currentPositionAnnotations);
						} else {
							//	record current as unadjusted
							annotationToStartPositionMapD.put(currentAnnotation, currentAnnotation.getStart());
							currentPositionAnnotations = new ArrayList<Annotation>();
							currentPositionAnnotations.add(currentAnnotation);
							startPositionToAnnotationListMapD.put(currentAnnotation.getStart(), currentPositionAnnotations);
						}
					}
				} else {
					//	record current as unadjusted
					annotationToStartPositionMapD.put(currentAnnotation, currentAnnotation.getStart());
					currentPositionAnnotations = new ArrayList<Annotation>();
					currentPositionAnnotations.add(currentAnnotation);
					startPositionToAnnotationListMapD.put(currentAnnotation.getStart(), currentPositionAnnotations);
				}
				//	update last
				previousAnnotation = currentAnnotation;

				monitor.worked(1);
				if (monitor.isCanceled()) throw new OperationCanceledException();
			}
		}
	}

	/**
	 * The same grouping as adjustAnnotationStartPositionsD, applied to the complement motifs. For
	 * example, with a spacing of 100, starts 230, 260 and 350 give groups at 200 and 350.
	 */
	private void adjustAnnotationStartPositionsC (IProgressMonitor monitor) {
		if (motifsC.size() > 0) {
			Annotation previousAnnotation = motifsC.get(0);
			annotationToStartPositionMapC.put(previousAnnotation, previousAnnotation.getStart());
			List<Annotation> currentPositionAnnotations = new ArrayList<Annotation>();
			currentPositionAnnotations.add(previousAnnotation);
			startPositionToAnnotationListMapC.put(previousAnnotation.getStart(), currentPositionAnnotations);
			monitor.worked(1);

			if (monitor.isCanceled()) throw new OperationCanceledException();

			for (int i = 1; i < motifsC.size(); i++) {	
				Annotation currentAnnotation = motifsC.get(i);
				//	check for adjustment
				if (currentAnnotation.getStart() - annotationToStartPositionMapC.get(previousAnnotation) < minResiduesBetweenLabels) {
					if (annotationToStartPositionMapC.get(previousAnnotation) % minResiduesBetweenLabels == 0) {
						//	record adjustment
						annotationToStartPositionMapC.put(currentAnnotation, annotationToStartPositionMapC.get(previousAnnotation));
						currentPositionAnnotations = startPositionToAnnotationListMapC.get(annotationToStartPositionMapC.get(previousAnnotation));
						currentPositionAnnotations.add(currentAnnotation);
						startPositionToAnnotationListMapC.put(annotationToStartPositionMapC.get(previousAnnotation), currentPositionAnnotations);
					} else {
						//	correct last position
						int unadjustedPosition = annotationToStartPositionMapC.get(previousAnnotation);
						int adjustedPosition = (unadjustedPosition / minResiduesBetweenLabels) * minResiduesBetweenLabels;
						annotationToStartPositionMapC.put(previousAnnotation, adjustedPosition);
						//	update starts map
						startPositionToAnnotationListMapC.remove(unadjustedPosition);
						if (startPositionToAnnotationListMapC.get(annotationToStartPositionMapC.get(previousAnnotation)) != null)
							currentPositionAnnotations = startPositionToAnnotationListMapC.get(annotationToStartPositionMapC.get(previousAnnotation));
						else currentPositionAnnotations = new ArrayList<Annotation>();
						currentPositionAnnotations.add(previousAnnotation);
						startPositionToAnnotationListMapC.put(annotationToStartPositionMapC.get(previousAnnotation), currentPositionAnnotations);
						//	add current
						if (currentAnnotation.getStart() - adjustedPosition < minResiduesBetweenLabels) {
							//	record adjustment
							annotationToStartPositionMapC.put(currentAnnotation, annotationToStartPositionMapC.get(previousAnnotation));
							currentPositionAnnotations = startPositionToAnnotationListMapC.get(annotationToStartPositionMapC.get(previousAnnotation));
							currentPositionAnnotations.add(currentAnnotation);
							startPositionToAnnotationListMapC.put(annotationToStartPositionMapC.get(previousAnnotation), currentPositionAnnotations);
						} else {
							//	record current as unadjusted
							annotationToStartPositionMapC.put(currentAnnotation, currentAnnotation.getStart());
							currentPositionAnnotations = new ArrayList<Annotation>();
							currentPositionAnnotations.add(currentAnnotation);
							startPositionToAnnotationListMapC.put(currentAnnotation.getStart(), currentPositionAnnotations);
						}
					}
				} else {
					//	record current as unadjusted
					annotationToStartPositionMapC.put(currentAnnotation, currentAnnotation.getStart());
					currentPositionAnnotations = new ArrayList<Annotation>();
					currentPositionAnnotations.add(currentAnnotation);
					startPositionToAnnotationListMapC.put(currentAnnotation.getStart(), currentPositionAnnotations);
				}
				//	update last
				previousAnnotation = currentAnnotation;

				monitor.worked(1);
				if (monitor.isCanceled()) throw new OperationCanceledException();
			}
		}
	}
	
	/**
	 * Builds one short label per distinct description at each grouped position. Labels are
	 * truncated to annotationDescriptionMaxLength characters.
	 */
	private void computeLabelsAndPositionsD(IProgressMonitor monitor) {
		//	order start positions
		Integer[] startPositions = startPositionToAnnotationListMapD.keySet().toArray(new Integer[0]);
		Arrays.sort(startPositions);
		for (int startPosition : startPositions) {
			//	get annotations for current start
			List<Annotation> currentPositionAnnotations = startPositionToAnnotationListMapD.get(startPosition);
			//	group annotations by name
			Map<String, List<Annotation>> annotationIdentifierToAnnotationMap = new HashMap<String, List<Annotation>>();
			for (Annotation currentAnnotation : currentPositionAnnotations) {
				// Annotations are grouped by exact description, so annotations with identical
				// names at one grouped position produce a single label.
				if (annotationIdentifierToAnnotationMap.get(currentAnnotation.getDescription()) != null) {
					List<Annotation> currentAnnotationIdentifierAnnotations = annotationIdentifierToAnnotationMap.get(currentAnnotation.getDescription());
					currentAnnotationIdentifierAnnotations.add(currentAnnotation);
					annotationIdentifierToAnnotationMap.put(currentAnnotation.getDescription(), currentAnnotationIdentifierAnnotations);
				} else {
					List<Annotation> currentAnnotationIdentifierAnnotations = new ArrayList<Annotation>();
					currentAnnotationIdentifierAnnotations.add(currentAnnotation);
					annotationIdentifierToAnnotationMap.put(currentAnnotation.getDescription(), currentAnnotationIdentifierAnnotations);
				}
			}
			//	determine annotation labels for current start
			List<String> currentPositionShortLabels = new ArrayList<String>(annotationIdentifierToAnnotationMap.keySet().size());
			StringBuilder currentPositionFullTooltipSB = new StringBuilder();
			for (String annotationIdentifier : annotationIdentifierToAnnotationMap.keySet()) {
				String currentAnnotationNameLabel = "";
				String currentAnnotationDetailsLabel = "";
				String currentAnnotationShortLabel = "";
				List<Annotation> currentIdentifierAnnotations = new ArrayList<Annotation>();
				for (Annotation annotation : currentPositionAnnotations) {
   					if (annotationIdentifier.equals(annotation.getDescription())) currentIdentifierAnnotations.add(annotation);
   				}
				//	label for occurrences of the same with different lengths in the same position
				if (currentIdentifierAnnotations.size() > 1) {
					// Several hits of one description at one position are shown as a count, for
					// example "motif [#3]", instead of a coordinate.
					currentAnnotationNameLabel = currentIdentifierAnnotations.get(0).getDescription();
					currentAnnotationDetailsLabel = new StringBuilder(" [#")
							.append(numberFormat.format(currentIdentifierAnnotations.size()))
							.append("]")
							.toString();
				} else 	{
					// An asterisk marks a label drawn at a snapped position rather than at its own
					// start. The printed coordinate is the real start plus one.
					if (startPosition != currentIdentifierAnnotations.get(0).getStart()) {
						//	label for unadjusted position
						currentAnnotationNameLabel = currentIdentifierAnnotations.get(0).getDescription();
						currentAnnotationDetailsLabel = 
												new StringBuilder(" (")
												.append(numberFormat.format(currentIdentifierAnnotations.get(0).getStart()+1))
												.append(")*")
												.toString();
					} else {
						//	label for occurrence
						currentAnnotationNameLabel = currentIdentifierAnnotations.get(0).getDescription();
						currentAnnotationDetailsLabel = 
												new StringBuilder(" (")
												.append(numberFormat.format(currentIdentifierAnnotations.get(0).getStart()+1))
												.append(")")
												.toString();
					}
				}
				if (currentAnnotationNameLabel.length() + currentAnnotationDetailsLabel.length() > annotationDescriptionMaxLength) {
					//	label for description + details labels length > maximum
					if (annotationDescriptionMaxLength - 3 - currentAnnotationDetailsLabel.length() > 0)
						currentAnnotationShortLabel = new StringBuilder(currentAnnotationNameLabel.substring(0, annotationDescriptionMaxLength - 3 - currentAnnotationDetailsLabel.length()))
								.append("...")
								.append(currentAnnotationDetailsLabel)
								.toString();
					else currentAnnotationShortLabel = new StringBuilder(
							new StringBuilder(currentAnnotationNameLabel)
							.append(currentAnnotationDetailsLabel)
							.toString()
							.substring(0, annotationDescriptionMaxLength - 3))
							.append ("...")
							.toString();
				} else {
					//	label for description + details labels length <= maximum
					currentAnnotationShortLabel = new StringBuilder(currentAnnotationNameLabel)
							.append(currentAnnotationDetailsLabel)
							.toString();
				}
				currentPositionShortLabels.add(currentAnnotationShortLabel);
				//	label for tooltip
				for (int j = 0; j < currentIdentifierAnnotations.size(); j++)
					currentPositionFullTooltipSB.append(
							new StringBuilder(currentIdentifierAnnotations.get(j).getDescription())
							.append(" (").append(currentIdentifierAnnotations.get(j).getStart()+1).append("..").append(currentIdentifierAnnotations.get(j).getEnd())
							.append(")\n")
							.toString());
			}
			seqPositionToLabelsMapD.put(startPosition, currentPositionShortLabels);

			monitor.worked(1);
			if (monitor.isCanceled()) throw new OperationCanceledException();
		}
	}
	
	/**
	 * The same labelling as computeLabelsAndPositionsD, for the complement groups.
	 */
	private void computeLabelsAndPositionsC(IProgressMonitor monitor) {
		//	order start positions
		Integer[] startPositions = startPositionToAnnotationListMapC.keySet().toArray(new Integer[0]);
		Arrays.sort(startPositions);
		for (int startPosition : startPositions) {
			//	get annotations for current start
			List<Annotation> currentPositionAnnotations = startPositionToAnnotationListMapC.get(startPosition);
			//	group annotations by name
			Map<String, List<Annotation>> annotationIdentifierToAnnotationMap = new HashMap<String, List<Annotation>>();
			for (Annotation currentAnnotation : currentPositionAnnotations) {
				if (annotationIdentifierToAnnotationMap.get(currentAnnotation.getDescription()) != null) {
					List<Annotation> currentAnnotationIdentifierAnnotations = annotationIdentifierToAnnotationMap.get(currentAnnotation.getDescription());
					currentAnnotationIdentifierAnnotations.add(currentAnnotation);
					annotationIdentifierToAnnotationMap.put(currentAnnotation.getDescription(), currentAnnotationIdentifierAnnotations);
				} else {
					List<Annotation> currentAnnotationIdentifierAnnotations = new ArrayList<Annotation>();
					currentAnnotationIdentifierAnnotations.add(currentAnnotation);
					annotationIdentifierToAnnotationMap.put(currentAnnotation.getDescription(), currentAnnotationIdentifierAnnotations);
				}
			}
			//	determine annotation labels for current start
			List<String> currentPositionShortLabels = new ArrayList<String>(annotationIdentifierToAnnotationMap.keySet().size());
			StringBuilder currentPositionFullTooltipSB = new StringBuilder();
			for (String annotationIdentifier : annotationIdentifierToAnnotationMap.keySet()) {
				String currentAnnotationNameLabel = "";
				String currentAnnotationDetailsLabel = "";
				String currentAnnotationShortLabel = "";
				// Reads the grouped list directly, which gives the same annotations as filtering
				// the position list by description.
				List<Annotation> currentIdentifierAnnotations = annotationIdentifierToAnnotationMap.get(annotationIdentifier);
				//	label for occurrences of the same with different lengths in the same position
				if (currentIdentifierAnnotations.size() > 1) {
					currentAnnotationNameLabel = currentIdentifierAnnotations.get(0).getDescription();
					currentAnnotationDetailsLabel = new StringBuilder(" [#")
							.append(numberFormat.format(currentIdentifierAnnotations.size()))
							.append("]")
							.toString();
				} else 	{
					if (startPosition != currentIdentifierAnnotations.get(0).getStart()) {
						//	label for unadjusted position
						currentAnnotationNameLabel = currentIdentifierAnnotations.get(0).getDescription();
						currentAnnotationDetailsLabel = 
												new StringBuilder(" (")
												.append(numberFormat.format(currentIdentifierAnnotations.get(0).getStart()+1))
												.append(")*")
												.toString();
					} else {
						//	label for occurrence
						currentAnnotationNameLabel = currentIdentifierAnnotations.get(0).getDescription();
						currentAnnotationDetailsLabel = 
												new StringBuilder(" (")
												.append(numberFormat.format(currentIdentifierAnnotations.get(0).getStart()+1))
												.append(")")
												.toString();
					}
				}
				if (currentAnnotationNameLabel.length() + currentAnnotationDetailsLabel.length() > annotationDescriptionMaxLength) {
					//	label for description + details labels length > maximum
					if (annotationDescriptionMaxLength - 3 - currentAnnotationDetailsLabel.length() > 0)
						currentAnnotationShortLabel = new StringBuilder(currentAnnotationNameLabel.substring(0, annotationDescriptionMaxLength - 3 - currentAnnotationDetailsLabel.length()))
								.append("...")
								.append(currentAnnotationDetailsLabel)
								.toString();
					else currentAnnotationShortLabel = new StringBuilder(
							new StringBuilder(currentAnnotationNameLabel)
							.append(currentAnnotationDetailsLabel)
							.toString()
							.substring(0, annotationDescriptionMaxLength - 3))
							.append ("...")
							.toString();
				} else {
					//	label for description + details labels length <= maximum
					currentAnnotationShortLabel = new StringBuilder(currentAnnotationNameLabel)
							.append(currentAnnotationDetailsLabel)
							.toString();
				}
				currentPositionShortLabels.add(currentAnnotationShortLabel);
				//	label for tooltip
				for (int j = 0; j < currentIdentifierAnnotations.size(); j++)
					currentPositionFullTooltipSB.append(
							new StringBuilder(currentIdentifierAnnotations.get(j).getDescription())
							.append(" (").append(currentIdentifierAnnotations.get(j).getStart()+1).append("..").append(currentIdentifierAnnotations.get(j).getEnd())
							.append(")\n")
							.toString());
			}
			seqPositionToLabelListMapC.put(startPosition, currentPositionShortLabels);

			monitor.worked(1);
			if (monitor.isCanceled()) throw new OperationCanceledException();
		}
	}

	/**
	 * Sets the label length budget to the longer of two values: twice the formatted sequence
	 * length plus 4, or the longest description. The result is capped at 30. For example, a
	 * 5-character length and a 12-character longest description give max(14, 12) = 14.
	 */
	private int computeAnnotationLabelMaxLength() {
		int positionLabelMaxLength = numberFormat.format(bs.getLength()).length()*2 + 4;
		int annotationDescriptionMaxLength = 0;
		for (Annotation annotation : motifsD) annotationDescriptionMaxLength = Math.max(annotationDescriptionMaxLength, annotation.getDescription().length()); 
		for (Annotation annotation : motifsC) annotationDescriptionMaxLength = Math.max(annotationDescriptionMaxLength, annotation.getDescription().length());
		int labelMaxLength = Math.max(positionLabelMaxLength, annotationDescriptionMaxLength);
		return Math.min(I_ANNOTATION_DESCRIPTION_MAX_LENGTH, labelMaxLength);
	}
	
	/**
	 * The title uses the system font 4 points larger and bold. The end and mark labels use the
	 * system size. Motif labels use the system size minus 2. Only the first FontData of the system
	 * font is used.
	 */
	private void initializeFonts() {
		Font systemFont = display.getSystemFont();
		FontData systemFontData = systemFont.getFontData()[0];
		sequenceNameFont = new Font(display, systemFontData.getName(), systemFontData.getHeight() + 4, systemFontData.getStyle() | SWT.BOLD);
		sequenceEndFont = new Font(display, systemFontData.getName(), systemFontData.getHeight(), systemFontData.getStyle());
		sequencePrettyMarkFont = new Font(display, systemFontData.getName(), systemFontData.getHeight(), systemFontData.getStyle());
		motifLabelFont = new Font(display, systemFontData.getName(), systemFontData.getHeight() - 2, systemFontData.getStyle());
	}
	
	private void drawSequenceName(GC gc, IProgressMonitor monitor) {
		gc.setFont(sequenceNameFont);
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		StringBuilder titleSB = new StringBuilder(
				new StringBuilder(String.valueOf(bs.getDescription()))
				.append(" (").append(numberFormat.format(bs.getLength())) 
				.toString());
		if (bs instanceof DNASequence || bs instanceof RNASequence) titleSB.append(" nucleotides");
		else if (bs instanceof ProteinSequence) titleSB.append(" amino acids");
		titleSB.append(")");
		int sequenceNameWidth = gc.stringExtent(titleSB.toString()).x;
		// When the title is wider than the line, it is drawn at the left margin and marginLeft is
		// shifted right by half the excess. Everything drawn after this is then centred under the
		// title. That shift is why getImage resets the margins before its second pass.
		if (sequenceNameWidth > sequenceWidth) {
			gc.drawString(titleSB.toString(), marginLeft	, marginTop);
			rightmostX = Math.max(rightmostX, marginLeft + sequenceNameWidth);
			marginLeft += (sequenceNameWidth - sequenceWidth) / 2;
		}
		else {
			gc.drawString(titleSB.toString(), marginLeft + sequenceWidth / 2 - sequenceNameWidth / 2, marginTop);
			// Widens the bound by the full title width from the centre, not by half of it, so this
			// errs toward a wider image.
			rightmostX = Math.max(rightmostX, marginLeft + sequenceWidth / 2 + sequenceNameWidth);
		}
		monitor.worked(1);
		if (monitor.isCanceled()) throw new OperationCanceledException();
	}

	private void drawSequence(GC gc, IProgressMonitor monitor) {
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		//	line
		gc.setLineStyle(SWT.LINE_SOLID);
		gc.setLineWidth(sequenceLineWidth);
		// Every x coordinate is offset by half the fromIndex label width. This lets the left end
		// number be centred on the line start without falling off the image.
		gc.drawLine(	marginLeft + fromIndexLabelWidth / 2,
						sequenceLineY,
						marginLeft + fromIndexLabelWidth / 2 + sequenceWidth,
						sequenceLineY);
		//	left and right ends marks
		gc.drawLine(	marginLeft + fromIndexLabelWidth / 2 + sequenceLineWidth / 2,
						sequenceLineY,
						marginLeft + fromIndexLabelWidth / 2 + sequenceLineWidth / 2,
						sequenceLineY + sequenceEndsMarkHeight);
		gc.drawLine(	marginLeft + fromIndexLabelWidth / 2 + sequenceWidth - sequenceLineWidth / 2,
						sequenceLineY,
						marginLeft + fromIndexLabelWidth / 2 + sequenceWidth - sequenceLineWidth / 2,
						sequenceLineY + sequenceEndsMarkHeight);
		rightmostX = Math.max(rightmostX, marginLeft + fromIndexLabelWidth / 2 + sequenceWidth + sequenceLineWidth / 2);
		// The end numbers are drawn only for sequences of up to 200 residues. Longer sequences get
		// the graduated marks below instead.
		if (bs.getLength() <= I_MIN_SIZE) {
			//	sequence ends labels
			gc.setFont(sequenceEndFont);
			gc.drawString(numberFormat.format(fromIndex),
					marginLeft,
					sequenceLineY + sequenceEndsMarkHeight + 4);
			gc.drawString(numberFormat.format(toIndex),
					marginLeft + fromIndexLabelWidth / 2 + sequenceWidth - toIndexLabelWidth / 2,
					sequenceLineY + sequenceEndsMarkHeight + 4);
			rightmostX = Math.max(rightmostX, marginLeft + fromIndexLabelWidth / 2 + sequenceWidth + toIndexLabelWidth / 2);
		}
		
		monitor.worked(1);
		if (monitor.isCanceled()) throw new OperationCanceledException();
		
		if (bs.getLength() > I_MIN_SIZE) { 
			//	place marks every 10% of the sequence length, 
			int closestPrettyMark = bs.getLength() / 10;
			//	choose one of the valid length marks for fragments in residues: 5, 10, 50, 100, ...
			int goodPrettyMark = 0;
			for (int i = prettyMarkResidues.size() - 1; i >= 0; i--)
				if (closestPrettyMark > prettyMarkResidues.get(i)) {
					goodPrettyMark = prettyMarkResidues.get(i + 1);
					break;
				}
			//	fill fragment size mark positions list
			List<Integer> fragmentSizeMarkList = new ArrayList<Integer>();
			// Marks start at one spacing in and stop before the sequence length, so there is no
			// mark at 0 or at the end.
			for (int i = goodPrettyMark; i < bs.getLength(); i = i + goodPrettyMark) fragmentSizeMarkList.add(i);
			//	draw position marks to the sequence line
			gc.setLineWidth(sequenceLineWidth/2);
			for (int prettyMarkResiduePosition : fragmentSizeMarkList) {
				int y = sequenceLineY;
				int prettyMarkPixelPosition;
				if (enlarge) prettyMarkPixelPosition = (prettyMarkResiduePosition * residuesPerPixel); 
				else prettyMarkPixelPosition = (prettyMarkResiduePosition / residuesPerPixel);
				// The mark x value is clamped to the line's right end, so rounding never draws a
				// mark past the line.
				int x = marginLeft + fromIndexLabelWidth / 2 + sequenceLineWidth + prettyMarkPixelPosition;
				if (x > marginLeft + fromIndexLabelWidth / 2 + sequenceWidth) x = marginLeft + fromIndexLabelWidth / 2 + sequenceWidth;
				gc.drawLine(x, y, x, y + sequencePrettyMarkHeight);
				//	draw mark size label
				String markLabel = numberFormat.format(prettyMarkResiduePosition);
				gc.drawString(markLabel, x - gc.stringExtent(markLabel).x/2, y + sequencePrettyMarkHeight + 2);
				
				monitor.worked(1);
				if (monitor.isCanceled()) throw new OperationCanceledException();
			}
		}
	}

	private void drawAnnotationsD(GC gc, IProgressMonitor monitor) {
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		gc.setLineWidth(1);
		gc.setLineStyle(SWT.LINE_DASH);
		gc.setFont(motifLabelFont);
		// Two passes are needed. This one stacks the labels down from a fixed top and pushes
		// sequenceLineY below the tallest stack. The second pass draws every stem down to that
		// final line position, so all stems reach the same line.
		for (int xPosition : seqPositionToLabelsMapD.keySet()) {
			int x;
			if (enlarge) {
				x = marginLeft + fromIndexLabelWidth / 2 + xPosition * residuesPerPixel+ sequenceLineWidth;
			} else 
				x = marginLeft + fromIndexLabelWidth / 2 + xPosition / residuesPerPixel + sequenceLineWidth; 
			//	sequence is augmented by initial and final line width in case of end motifs
			if (x > marginLeft + fromIndexLabelWidth / 2 + sequenceWidth) 
				x = marginLeft + fromIndexLabelWidth / 2 + sequenceWidth - sequenceLineWidth;					
			int topY = marginTop*4;
			//	draw labels
			int y = topY;
			for (String shortLabel : seqPositionToLabelsMapD.get(xPosition)) {
				gc.drawString(shortLabel, x + 2, y);
				y += vPadding;
				int currentLabelWidth = gc.stringExtent(shortLabel).x;
				rightmostX = Math.max(rightmostX, x + 2 + currentLabelWidth);
			}
			//	update sequence line vertical position
			sequenceLineY = Math.max(sequenceLineY, y + annotationMarkHeight);
						
			monitor.worked(1);
			if (monitor.isCanceled()) throw new OperationCanceledException();
		}
		for (int xPosition : seqPositionToLabelsMapD.keySet()) {
			int x;
			if (enlarge) 
				x = marginLeft + fromIndexLabelWidth / 2 + xPosition * residuesPerPixel + sequenceLineWidth;
			else 
				x = marginLeft + fromIndexLabelWidth / 2 + xPosition / residuesPerPixel + sequenceLineWidth;
			//	sequence is augmented by initial and final line width in case of end motifs
			if (x > marginLeft + fromIndexLabelWidth / 2 + sequenceWidth) x = marginLeft + fromIndexLabelWidth / 2 + sequenceWidth - sequenceLineWidth;
			int topY = marginTop*4;
			//	draw line
			gc.drawLine(x, topY, x, sequenceLineY);
			
			monitor.worked(1);
			if (monitor.isCanceled()) throw new OperationCanceledException();
		}
	}
	
	/**
	 * Complement labels hang below the line, starting one mark height under it. Each stem runs
	 * from the line to the top of the last label in its stack.
	 */
	private void drawAnnotationsC(GC gc, IProgressMonitor monitor) {
		gc.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
		gc.setLineWidth(1);
		gc.setLineStyle(SWT.LINE_DASH);
		gc.setFont(motifLabelFont);
		for (int xPosition : seqPositionToLabelListMapC.keySet()) {
			int x;
			if (enlarge) {
				x = marginLeft + fromIndexLabelWidth / 2 + xPosition * residuesPerPixel+ sequenceLineWidth;
			} else 
				x = marginLeft + fromIndexLabelWidth / 2 + xPosition / residuesPerPixel + sequenceLineWidth; 
			//	sequence is augmented by initial and final line width in case of end motifs
			if (x > marginLeft + fromIndexLabelWidth / 2 + sequenceWidth) 
				x = marginLeft + fromIndexLabelWidth / 2 + sequenceWidth - sequenceLineWidth;					
			int topY = sequenceLineY + sequenceLineWidth;
			//	draw labels
			int y = topY + annotationMarkHeight;
			for (String shortLabel : seqPositionToLabelListMapC.get(xPosition)) {
				gc.drawString(shortLabel, x + 2, y);
				y += vPadding;
				int currentLabelWidth = gc.stringExtent(shortLabel).x;
				rightmostX = Math.max(rightmostX, x + 2 + currentLabelWidth);
			}
			//	update lowest y position
			lowestY = Math.max(lowestY, y);
			//	draw line
			gc.drawLine(x, topY, x, y - vPadding + motifLabelFont.getFontData()[0].getHeight());
						
			monitor.worked(1);
			if (monitor.isCanceled()) throw new OperationCanceledException();
		}
	}

	/**
	 * The fonts were created in the constructor and are released here, after which the factory
	 * cannot draw again.
	 */
	private void disposeFonts() {
		sequenceNameFont.dispose();
		sequenceEndFont.dispose();
		sequencePrettyMarkFont.dispose();
		motifLabelFont.dispose();
	}
	
}
