/*
 * Wraps one or more annotations, such as a cluster of hits, as a single Annotation for tables and
 * export. The constructor builds a combined description, a location label and a merged range from
 * the wrapped list. Strand, protein flag and attributes come from the first element. The static
 * pack methods turn groups, or single annotations, into these wrappers.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.javabiotoolkit.DNASequence;
import com.calvetro.javabiotoolkit.ProteinSequence;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Point;

public class AnnotationList extends Annotation {
	
	private static final long serialVersionUID = 3689168708748520651L;
	
	private String location;
	private List<Annotation> annotationList;
	
	/**
	 * The list must hold at least one annotation. With several, each entry becomes "description
	 * (start..end)", joined by " ; ", and the final three characters drop the trailing separator:
	 * A at 1..10 and B at 20..30 give "A (1..10) ; B (20..30)".
	 */
	public AnnotationList(List<Annotation> annotationList, BioSequence bs) {
		this.descriptionSB = new StringBuilder();
		if (annotationList.size() > 1) {
			for (Annotation annotation : annotationList) {
				descriptionSB.append(annotation.getDescription() + " (" + annotation.humanReadableStart() + ".." + annotation.humanReadableEnd() + ") ; ");
			}
			this.descriptionSB.delete(descriptionSB.length() - 3, descriptionSB.length());
		} else {
			descriptionSB.append(annotationList.get(0).getDescription());
		}
		StringBuilder locationSB = new StringBuilder();
		// On DNA the label is "Nucleotides+" or "Nucleotides-" for plain features. Protein
		// products get a reading frame from the first hit's start: forward start 7 gives 7 % 3 =
		// 1, so "Frame +2". On the reverse strand the offset is counted from the sequence end:
		// length 100, start 10 gives 89 % 3 = 2, so "Frame -3". Protein sequences give "Amino
		// acids"; other types give an empty label.
		if (bs instanceof DNASequence) {
			if (!annotationList.get(0).getProteinProduct()) {
				locationSB.append("Nucleotides");
				if (!annotationList.get(0).getComplement()) {
					locationSB.append("+");
				} else {
					locationSB.append("-");
				}
			} else {
				locationSB.append("Frame ");
				if (!annotationList.get(0).getComplement()) {
					locationSB.append("+");
					switch (annotationList.get(0).getRange().x % 3) {
					case 0: locationSB.append("1"); break;
					case 1: locationSB.append("2"); break;
					case 2: locationSB.append("3"); break;
					}
				} else {
					locationSB.append("-");
					switch ((bs.getLength() - 1 - annotationList.get(0).getRange().x) % 3) {
					case 0: locationSB.append("1"); break;
					case 1: locationSB.append("2"); break;
					case 2: locationSB.append("3"); break;
					}
				}
			}
		} else if (bs instanceof ProteinSequence) {
			locationSB.append("Amino acids");
		}
		this.location = locationSB.toString();
		this.annotationList = annotationList;
		// A cluster of several hits spans them left to right, whatever strand each hit is read on.
		if (annotationList.size() > 1) {
			// Starting at MAX_VALUE and 0 lets the first annotation set both bounds.
			int start = Integer.MAX_VALUE, end = 0;
			for (Annotation annotation : annotationList) {
				start = Math.min(start, annotation.normalizedStart());
				end = Math.max(end, annotation.normalizedEnd());
			}
			this.setRange(new Point(start, end));
		} else {
			// A single annotation keeps its raw range, copied into a new Point.
			this.setRange(new Point(annotationList.get(0).getRange().x, annotationList.get(0).getRange().y));
		}
		this.setComplement(annotationList.get(0).getComplement());
		this.setProteinProduct(annotationList.get(0).getProteinProduct());
	}
	
	@Override
	public String getLocation() {
		return location;
	}
	
	/**
	 * Start and end read the raw ranges of the first and last wrapped annotations, not the merged
	 * range set in the constructor.
	 */
	@Override
	public int getStart() {
		return annotationList.get(0).getRange().x;
	}
	
	@Override
	public int getEnd() {
		return annotationList.get(annotationList.size() - 1).getRange().y;
	}
	
	/**
	 * Uses the merged range, and abs keeps the length positive when x exceeds y.
	 */
	@Override
	public int getLength() {
		return Math.abs(getRange().y - getRange().x);
	}
	
	public Annotation getFirstAnnotation() {
		return annotationList.get(0);
	}
	
	public Annotation getLastAnnotation() {
		return annotationList.get(annotationList.size() - 1);
	}
	
	public List<Annotation> getAnnotations() {
		return annotationList;
	}
	
	@Override
	public String getAttribute(String key) {
		return this.getFirstAnnotation().getAttribute(key);
	}
	
	@Override
	public Set<String> getAttributesKeys() {
		return this.getFirstAnnotation().getAttributesKeys();
	}
	
	/**
	 * Makes one wrapper per inner list; each inner list must be non-empty.
	 */
	public static List<Annotation> packAnnotationList(List<List<Annotation>> annotations, BioSequence bs) {
		List<Annotation> exportAnnotations = new ArrayList<Annotation>(annotations.size());
		for (List<Annotation> la: annotations)
			exportAnnotations.add(new AnnotationList(la, bs));
		return exportAnnotations;
	}
	
	/**
	 * Gives each annotation its own single-element wrapper, so the labels match packed clusters.
	 */
	public static List<Annotation> packAnnotations(List<Annotation> annotations, BioSequence bs) {
		List<Annotation> exportAnnotations = new ArrayList<Annotation>(annotations.size());
		for (Annotation ann: annotations) {
			List<Annotation> la = new ArrayList<Annotation>(1);
			la.add(ann);
			exportAnnotations.add(new AnnotationList(la, bs));
		}
		return exportAnnotations;
	}
}
