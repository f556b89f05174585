package com.calvetro.javabiotoolkit;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Point;

/**
 * A described region of a sequence. The range is 0-based with an exclusive end: x is the first
 * residue and y the residue after the last, so residues 1..10 are the range (0, 10). A region read
 * right to left (a reverse motif hit, or a feature read on the complementary strand) is stored
 * with x greater than y: x is then the first residue read and y the residue before the last one,
 * so the same residues read backwards are the range (9, -1). Equality is identity.
 */
public class Annotation implements Serializable {
	private static final long serialVersionUID = 1L;

	protected StringBuilder descriptionSB;

	/**
	 * Free attributes, kept in insertion order.
	 */
	protected Map<String, Object> attributes;

	private Point range;

	private boolean complement;

	private boolean proteinProduct;

	private boolean checked;

	public Annotation() {
		// An empty forward region at 0, not read as codons.
		this("", 0, 0, false, false);
	}

	/**
	 * @param complement
	 *            the region lies on the complementary strand
	 * @param proteinProduct
	 *            the region is read as codons (an ORF or an encoded motif)
	 */
	public Annotation(String description, int start, int end, boolean complement, boolean proteinProduct) {
		this.descriptionSB = new StringBuilder(description);
		this.attributes = new LinkedHashMap<String, Object>();
		this.range = new Point(start, end);
		this.complement = complement;
		this.proteinProduct = proteinProduct;
		// New annotations are shown (maps draw only checked annotations).
		this.checked = true;
	}

	public Point getRange() {
		// This is the live Point, and its x and y are public fields, so changing them moves the
		// annotation.
		return range;
	}

	public void setRange(Point range) {
		// Keeps the given Point itself, so an annotation sharing it with a caller moves with it.
		this.range = range;
	}

	public void setRange(int x, int y) {
		this.range = new Point(x, y);
	}

	public int getStart() {
		return range.x;
	}

	public int getEnd() {
		return range.y;
	}

	public int getLength() {
		// Same for both directions: (0, 10) and (9, -1) both give 10.
		return Math.abs(range.y - range.x);
	}

	/**
	 * 1-based position of the first residue read.
	 */
	public int humanReadableStart() {
		return range.x + 1;
	}

	/**
	 * 1-based position of the last residue read: (0, 10) gives 10 and (9, -1) gives 1.
	 */
	public int humanReadableEnd() {
		// x == y, an empty range, counts as left to right.
		return range.x <= range.y ? range.y : range.y + 2;
	}

	/**
	 * 0-based first residue of the region in left-to-right order.
	 */
	public int normalizedStart() {
		// (9, -1) gives 0, as (0, 10) does.
		return range.x <= range.y ? range.x : range.y + 1;
	}

	/**
	 * Exclusive 0-based end of the region in left-to-right order.
	 */
	public int normalizedEnd() {
		// (9, -1) gives 10, as (0, 10) does.
		return range.x <= range.y ? range.y : range.x + 1;
	}

	public boolean getComplement() {
		return complement;
	}

	public void setComplement(boolean complement) {
		this.complement = complement;
	}

	public boolean getProteinProduct() {
		return proteinProduct;
	}

	public void setProteinProduct(boolean proteinProduct) {
		this.proteinProduct = proteinProduct;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getDescription() {
		return descriptionSB.toString();
	}

	public void setDescription(String description) {
		// A builder taken earlier from getDescriptionSB no longer changes the description.
		this.descriptionSB = new StringBuilder(description);
	}

	/**
	 * The live builder: appending to it changes the description.
	 */
	public StringBuilder getDescriptionSB() {
		return descriptionSB;
	}

	/**
	 * The strand, "+" or "-".
	 */
	public String getLocation() {
		// Depends only on the complement flag, not on whether x is greater than y.
		return complement ? "-" : "+";
	}

	/**
	 * Returns "" when the key is missing.
	 */
	public String getAttribute(String key) {
		Object value = attributes.get(key);
		// A key stored with a null value also gives "".
		return value == null ? "" : value.toString();
	}

	public void addAttribute(String key, String value) {
		// Putting an existing key again replaces its value but keeps its first position in the
		// order.
		attributes.put(key, value);
	}

	/**
	 * A copy of the keys, in insertion order; changing it leaves the annotation unchanged.
	 */
	public Set<String> getAttributesKeys() {
		return new LinkedHashSet<String>(attributes.keySet());
	}
}
