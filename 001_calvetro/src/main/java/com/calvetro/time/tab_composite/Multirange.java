package com.calvetro.time.tab_composite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Multirange class to represent sorted {@code ranges} (x = start, y = length) that can be iterated over
 */
public class Multirange implements Iterable<Point> {
	/**
	 * Holds Points as (x = start offset, y = length), kept sorted by the PointComparator after
	 * every add.
	 */
	List<Point> ranges;
	private PointComparator comparator;
	
	private class PointComparator implements Comparator<Point> {

		@Override
		public int compare(Point p1, Point p2) {
			if(p1.x != p2.x)
				return p1.x - p2.x;
			else return p1.y - p2.y;
		}
		
	}
	
	/**
	 * A default constructor of type Multirange
	 */
	public Multirange() {
		ranges = new ArrayList<Point>();
		comparator = new PointComparator();
	}
	/**
	 * Constructor of type Multirange with two arguments
	 * @param start
	 *			An integer type variable to represent the starting index of given text
	 * @param length
	 *			An integer type variable to represent the length of given text
	 */
	public Multirange(int start, int length) {
		this();
		this.add(start, length);
	}
	
	/**
	 * An implemented method of iterator
	 */
	@Override
	public Iterator<Point> iterator() {
		return ranges.listIterator();
	}
	
	/**
	 * Method to add a range
	 * @param start
	 *			An integer type variable to represent the starting index of given text
	 * @param length
	 *			An integer type variable to represent the length of given text
	 */
	public void add(int start, int length) {
		// Only the last two entries after the sort are examined, so merging and removal assume new
		// ranges mostly arrive in increasing order, as they do in the line-scanning loops.
		ranges.add(new Point(start, length));
		Collections.sort(ranges, comparator);
		
		// Remove less precise overlapping range
		if (ranges.size() > 1)
			if (ranges.get(ranges.size() - 2).x == ranges.get(ranges.size() - 1).x
					&& ranges.get(ranges.size() - 2).y <= ranges.get(ranges.size() - 1).y)
				ranges.remove(ranges.size() - 2);
		
		// Merge consequent ranges
		if (ranges.size() > 1)
			if (ranges.get(ranges.size() - 2).x + ranges.get(ranges.size() - 2).y == ranges.get(ranges.size() - 1).x) {
				Point iRange = ranges.remove(ranges.size() - 2);
				Point i1Range = ranges.remove(ranges.size() - 1);
				ranges.add(new Point(iRange.x, iRange.y + i1Range.y));
			}
	}
	/**
	 * Method to add a range to a styled text
	 * @param styledText
	 *			A styled text of type StyledText
	 * @param start
	 *			An integer type variable to represent the starting index of given text
	 * @param length
	 *			An integer type variable to represent the length of given text
	 * @param lineSkip
	 *			An integer type variable to represent the line step between added lines
	 */
	
	public void add(StyledText styledText, int start, int length, int lineSkip) {
		// Offset start+length is taken as inclusive here, so the single-line case adds length + 1
		// characters.
		int startLine = styledText.getLineAtOffset(start);
		int endLine = styledText.getLineAtOffset(start + length) ;
		if (startLine != endLine) {
			// The first part runs from start to one character before the next line's offset, which
			// leaves out the line delimiter.
			this.add(start, styledText.getOffsetAtLine(startLine + 1) - 1 - start);
			// Only every lineSkip-th line between the first and the last gets a range of its full
			// line text.
			for (int i = startLine + lineSkip; i < endLine; i += lineSkip) {
				this.add(styledText.getOffsetAtLine(i), styledText.getLine(i).length());
			}
			this.add(styledText.getOffsetAtLine(endLine), length - (styledText.getOffsetAtLine(endLine) - start) + 1);
		} else this.add(start, length + 1);
	}
	
	/**
	 * Method to refresh the multi range
	 */
	public void reset() {
		ranges.clear();
	}

	/**
	 * Method to get the starting point of a range
	 * @return the start offset
	 * 			An integer type value
	 */
	
	public int getStart() {
		// An empty Multirange reports start and end both as 0.
		if (ranges.size() > 0) return ranges.get(0).x;
		else return 0;
	}
	
	/**
	 * Method to get the finishing point of a range
	 * @return the end offset
	 * 			An integer type value
	 */
	
	public int getEnd() {
		// The end is exclusive: for the last range (20,10) it is 30.
		if (ranges.size() > 0) return ranges.get(ranges.size() - 1).x + ranges.get(ranges.size() - 1).y;
		else return 0;
	}
	
	/**
	 * Method to get the total length of a range
	 * @return totalLength
	 * 			An integer type value
	 */
	
	public int getTotalLength() {
		int totalLength = 0;
		for(Point p : ranges)
			totalLength += p.y;
		return totalLength;
	}
	
	/**
	 * Method to find the overlapping styled ranges and their tuples and prepare one list of elements
	 * @param otherMultirange
	 * 					class instance of type Multirange
	 * @return overlapping
	 * 					An object of type Multirange
	 */
	
	public Multirange overlappingStyleRanges(Multirange otherMultirange) {
		// Both lists are walked together in sorted order; the inner comparisons treat x + y - 1 as
		// the inclusive end of a range.
		Multirange overlapping = new Multirange();
		Iterator<Point> thisIt = this.ranges.iterator();
		Iterator<Point> otherIt = otherMultirange.ranges.iterator();
		Point thisRange;
		Point otherRange = null;
		// Returns at once when the overall spans cannot meet, or when either side is empty.
		if (otherMultirange.getEnd() <= this.getStart() || otherMultirange.getStart() >= this.getEnd()) return overlapping;
		if (!thisIt.hasNext() || !otherIt.hasNext()) return overlapping;
		
		thisRange = thisIt.next();
		otherRange = otherIt.next();
		
		while (true) {
			// The current range here ends before the other begins, so it is skipped forward.
			if (thisRange.x + thisRange.y - 1 < otherRange.x) {
				if (!thisIt.hasNext()) break;
				thisRange = thisIt.next();
				continue;
			}
			while (otherRange.x + otherRange.y - 1 < thisRange.x) {
				if (!otherIt.hasNext()) return overlapping;
				otherRange = otherIt.next();
			}
			if (thisRange.x < otherRange.x) {
				if (thisRange.x + thisRange.y - 1 >= otherRange.x) {
					int start = otherRange.x;
					int end;
					if (otherRange.x + otherRange.y - 1 > thisRange.x + thisRange.y - 1)
						end = thisRange.x + thisRange.y - 1;
					else end = otherRange.x + otherRange.y - 1;
					overlapping.add(start, end - start + 1);
				}
			} else {
				if (otherRange.x + otherRange.y - 1 >= thisRange.x) {
					int start = thisRange.x;
					int end;
					if (thisRange.x + thisRange.y - 1 > otherRange.x + otherRange.y - 1)
						end = otherRange.x + otherRange.y - 1;
					else end = thisRange.x + thisRange.y - 1;
					overlapping.add(start, end - start + 1);
				}
			}
			// Whichever range ends first is advanced, keeping the other so it can still overlap
			// the next range on the first side.
			if (thisRange.x + thisRange.y - 1 < otherRange.x + otherRange.y - 1) {
				if (!thisIt.hasNext()) break;
				thisRange = thisIt.next();
			}
			else {
				if (!otherIt.hasNext()) break;
				otherRange = otherIt.next();
			}
		}
		return overlapping;
	}
	
	/**
	 * Method to get the range at index {@code i} as a point
	 */
	public Point get(int i) {
		return ranges.get(i);
	}
	
	/**
	 * Get method to get the size of multi ranges
	 * @return size
	 * 			An integer type value
	 */
	public int size() {
		return ranges.size();
	}
	
	
	/**
	 * Prints a series of overlap results for hand-checking; it needs an SWT Display to run.
	 */
	private static class Tester {

	    public static void main(String[] args) {
	        Display display = new Display();
	        new Color(display, 255, 255, 255);
	        new Color(display, 0, 0, 0);
	        Multirange smr1 = new Multirange();
	        Multirange smr2 = new Multirange();
	        Multirange smr3 = smr1.overlappingStyleRanges(smr2);
	        System.out.println(Arrays.deepToString(smr3.ranges.toArray()));

	        smr1.add(0, 10);
	        smr1.add(20, 10);
	        smr1.add(40, 10);
	        smr2.add(10, 10);
	        smr2.add(30, 10);

	        smr3 = smr1.overlappingStyleRanges(smr2);
	        System.out.println(Arrays.deepToString(smr3.ranges.toArray()));
	        smr2.add(50, 10);
	        smr2.add(70, 10);
	        smr3 = smr1.overlappingStyleRanges(smr2);
	        System.out.println(Arrays.deepToString(smr3.ranges.toArray()));

	        smr2.add(5, 8);
	        smr3 = smr1.overlappingStyleRanges(smr2);
	        System.out.println(Arrays.deepToString(smr3.ranges.toArray()));
	        smr3 = smr2.overlappingStyleRanges(smr1);
	        System.out.println(Arrays.deepToString(smr3.ranges.toArray()));
	        smr3 = smr1.overlappingStyleRanges(smr1);
	        System.out.println(Arrays.deepToString(smr3.ranges.toArray()));

	        smr2.add(20, 1);
	        smr2.add(25, 2);
	        smr2.add(29, 1);
	        smr3 = smr1.overlappingStyleRanges(smr2);
	        System.out.println(Arrays.deepToString(smr3.ranges.toArray()));
	        smr3 = smr2.overlappingStyleRanges(smr1);
	        System.out.println(Arrays.deepToString(smr3.ranges.toArray()));
	    }

	}
}
