/*
 * Models a sequence feature whose type, sequence name, source and Start/End coordinates are held
 * as attributes under "Feature", "SeqName", "Source", "Start" and "End". When the feature is
 * attached to a SequenceFeaturesModel, the getters pass the stored raw value through the model and
 * fall back to the raw value if the model throws. getAttribute routes those three names through
 * the same getters. shiftLocation moves Start/End for an insertion or deletion, and parent and
 * children are looked up through the model.
 */
package com.calvetro.annotations;

import com.calvetro.annotations.model.SequenceFeaturesModel;

import java.util.List;

import org.biojava.nbio.genome.parsers.gff.Location;

public class SequenceFeature extends AnnotatedFeature implements ISequenceFeature {

	private Location mLocation;
	private Object mType;
	String mAttributeString;

	public SequenceFeature() {
	}

	public SequenceFeature(Object type) {
		// A null type is not stored, so getType then returns null.
		this.setAttribute("Feature", type);
	}

	@Override
	public void setSequence(Object mSequence) {
		this.setAttribute("SeqName", mSequence);
	}

	@Override
	public void setLocation(Location mLocation) {
		// Only the attributes are changed later by shiftLocation and the setters, so getLocation
		// may then disagree with getStart and getEnd.
		this.mLocation = mLocation;
		this.setAttribute("Start", mLocation.bioStart());
		this.setAttribute("End", mLocation.bioEnd());
	}

	@Override
	public Location getLocation() {
		return mLocation;
	}

	@Override
	public Object getType() {
		if (annotationModel instanceof SequenceFeaturesModel) {
			try {
				Object s = super.getAttribute("Feature");
				return ((SequenceFeaturesModel) annotationModel).getType(s);
			} catch (Exception e) {
			}
		}
		return super.getAttribute("Feature");
	}

	@Override
	public Object getSequance() {
		if (annotationModel instanceof SequenceFeaturesModel) {
			try {
				Object s = super.getAttribute("SeqName");
				return ((SequenceFeaturesModel) annotationModel).getSequence(s);
			} catch (Exception e) {
			}
		}
		return super.getAttribute("SeqName");
	}

	public Object getSource() {
		if (annotationModel instanceof SequenceFeaturesModel) {
			try {
				Object s = super.getAttribute("Source");
				return ((SequenceFeaturesModel) annotationModel).getSource(s);
			} catch (Exception e) {
			}
		}
		return super.getAttribute("Source");
	}

	@Override
	public Object getAttribute(String attName) {
		// A null name makes the string switch throw NullPointerException.
		switch (attName) {
		case "SeqName":
			return getSequance();
		case "Source":
			return getSource();
		case "Feature":
			return getType();
		}
		return super.getAttribute(attName);
	}

	public void setmAttributes(String mAttributes) {
		this.mAttributeString = mAttributes;
	}

	/**
	 * Positive shiftValue inserts bases at startPosition and negative shiftValue deletes them;
	 * zero writes Start and End back unchanged. Inserting 5 at 15 turns 10..20 into 10..25, and
	 * inserting 5 at 5 turns it into 15..25.
	 */
	public void shiftLocation(int startPosition, int shiftValue) {

		int start = (int) getAttribute("Start");
		int end = (int) getAttribute("End");
		int shiftEnd = 0;
		String strand = getAttribute("Strand").toString();

		// Start greater than End marks a feature whose bases were all deleted: both edges move
		// together, to the deletion point at most, so it stays deleted.
		if (start > end) {
			// A deleted feature at or before the edit point is left alone. Otherwise, inserting 5
			// at 10 turns deleted 12..11 into 17..16.
			if (startPosition >= start) {
				return;
			}
			start = Math.max(start + shiftValue, startPosition);
			end = start - 1;
		} else {
			if (shiftValue > 0) {
				// is shift to right.
				shiftEnd = startPosition - shiftValue;
				// Edits after the feature's end do not move it.
				if (startPosition > end) {
					return;
				}

				// A start at or before startPosition stays where it is.
				if (start > startPosition) {
					if (start >= shiftEnd) {
						start = start + shiftValue;
					} else {
						start = start + (start - startPosition + 1);
					}
				}
				if (end > shiftEnd) {
					end = end + shiftValue;
				} else {
					end = end + (end - shiftEnd + 1);
				}
			} else if (shiftValue < 0) {
				// is shift to left: bases startPosition..shiftEnd are deleted. An edge inside them
				// moves to the deletion point, so a feature wholly inside ends before it starts.
				shiftEnd = startPosition - shiftValue - 1;
				if (startPosition > end) {
					return;
				}
				if (start > startPosition) {
					if (start > shiftEnd) {
						start = start + shiftValue;
					} else {
						start = startPosition;
					}
				}
				if (end > shiftEnd) {
					end = end + shiftValue;
				} else {
					end = startPosition - 1;
				}
			}
		}

		// Values are stored as boxed Integers, which getStart and getEnd rely on when they cast.
		this.setAttribute("Start", start);
		this.setAttribute("End", end);
		return;

	}

	@Override
	public String toString() {
		// AnnotatedFeature does not override toString, so this gives Object's class-name-and-hash
		// form.
		return super.toString();
	}

	public SequenceFeature getParent() {
		if (annotationModel instanceof SequenceFeaturesModel) {
			// Returns null unless the feature is attached to a SequenceFeaturesModel; getChilds
			// works the same way.
			return ((SequenceFeaturesModel) annotationModel).getParent(this);
		}
		return null;
	}

	public List<SequenceFeature> getChilds() {
		if (annotationModel instanceof SequenceFeaturesModel) {
			return ((SequenceFeaturesModel) annotationModel).getChilds(this);
		}
		return null;
	}

	public int getStart() {
		// A missing Start throws NullPointerException on unboxing.
		return (int) this.getAttribute("Start");
	}

	public int getEnd() {
		return (int) this.getAttribute("End");
	}

	public void setStart(int newStart) {
		setAttribute("Start", newStart);
	}

	public void setEnd(int newEnd) {
		setAttribute("End", newEnd);
	}

}
