/*
 * Builds the columns for a general annotation table, using well-known attribute keys when the
 * annotations carry them. The checkbox column comes first, followed by an id column if that key
 * exists. A name attribute column replaces the editable description column, and a strand attribute
 * column replaces location; start, end and length follow. Every other attribute key gets its own
 * column at the end. Keys are matched case-insensitively through hasAttribute, and each key used
 * goes into reservedAttributes so it is not repeated among the trailing columns. Widths scale with
 * the width of 'M' in the table's font.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.img.TimeImageRegistry;

import java.util.HashSet;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class GenericAnnotationsCompositeTab extends AnnotationsCompositeTab {

	public GenericAnnotationsCompositeTab(Composite parent, final ITimeTab itc, final TimeMainComposite callbackComposite, final List<Annotation> annotations) {
		super(parent, itc, callbackComposite, annotations);
	}

	@Override
	protected void createColumns(final Composite parent) {
		String[] titles = { "", "Description", "Location", "Start", "End", "Length" };
		int[] widths = new int[titles.length];
		int minWidth = 50;

		// The GC is needed only to measure the font and is disposed right away to release its
		// native handle.
		GC tableGC = new GC(viewer.getTable());
		int advanceWidth = tableGC.getAdvanceWidth('M');
		tableGC.dispose();

		// e.g. with an 'M' 10 pixels wide, the check column is 20 and "Description" (11 letters)
		// gets (11 + 1) * 10 = 120.
		widths[0] = advanceWidth * 2;

		for (int i = 1; i < titles.length; i++) {
			widths[i] = advanceWidth * (titles[i].length() + 1);
		}

		// Only the first entry is set; the other columns pass null and show no header image.
		Image[] images = new Image[6];
		images[0] = TimeImageRegistry.get("label_export_arrow_12x12.png");

		// Incremented after each column, so an optional column shifts every later one right; the
		// running index is also the comparator property that header sorts by.
		int columnIndex = 0;

		TableViewerColumn checkedColumn = createTableViewerColumn(titles[0], widths[0], images[0], columnIndex++);
		checkedColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Image getImage(final Object element) {
				if (((Annotation) element).isChecked())
					return TimeImageRegistry.get("label_checkbox_checked_12x12.png");
				else
					return TimeImageRegistry.get("label_checkbox_unchecked_12x12.png");
			}

			@Override
			public String getText(final Object element) {
				return "";
			}
		});
		checkedColumn.setEditingSupport((new AnnotationsTabCheckEditingSupport(viewer)));

		HashSet<String> reservedAttributes = new HashSet<String>();
		
		// hasAttribute returns the key with the annotations' own casing, such as "ID", or "" when
		// no key matches.
		final String idAttribute = hasAttribute("id");
		if (!idAttribute.isEmpty()) {
			reservedAttributes.add(idAttribute);
			// e.g. for "id" with a 10-pixel 'M': (2 + 1) * 10 + 50 = 80.
			int addtionalAttributeColumnWidth = (idAttribute.length() + 1) * advanceWidth + minWidth;
			TableViewerColumn addtionalAttributeColumn = createTableViewerColumn(idAttribute, addtionalAttributeColumnWidth, null, columnIndex++);
			addtionalAttributeColumn.setLabelProvider(new ColumnLabelProvider() {

				@Override
				public String getText(final Object element) {
					return ((Annotation) element).getAttribute(idAttribute);
				}
			});
		}

		final String nameAttribute = hasAttribute("name");
		if (!nameAttribute.isEmpty()) {
			reservedAttributes.add(nameAttribute);
			int addtionalAttributeColumnWidth = (nameAttribute.length() + 1) * advanceWidth + minWidth;
			TableViewerColumn addtionalAttributeColumn = createTableViewerColumn(nameAttribute, addtionalAttributeColumnWidth, null, columnIndex++);
			addtionalAttributeColumn.setLabelProvider(new ColumnLabelProvider() {

				@Override
				public String getText(final Object element) {
					return ((Annotation) element).getAttribute(nameAttribute);
				}
			});
		} else {
			// Without a name attribute the description column appears, and it is the only editable
			// text column this tab adds.
			TableViewerColumn descriptionColumn = createTableViewerColumn(titles[1], widths[1], images[1], columnIndex++);
			descriptionColumn.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(final Object element) {
					return ((Annotation) element).getDescription();
				}
			});
			descriptionColumn.setEditingSupport((new AnnotationsTabDescriptionEditingSupport(viewer)));
		}

		final String strandAttribute = hasAttribute("strand");
		if (!strandAttribute.isEmpty()) {
			reservedAttributes.add(strandAttribute);
			// Unlike id and name, the strand column gets no minWidth padding.
			int addtionalAttributeColumnWidth = (strandAttribute.length() + 1) * advanceWidth;
			TableViewerColumn addtionalAttributeColumn = createTableViewerColumn(strandAttribute, addtionalAttributeColumnWidth, null,
					columnIndex++);
			addtionalAttributeColumn.setLabelProvider(new ColumnLabelProvider() {

				@Override
				public String getText(final Object element) {
					return ((Annotation) element).getAttribute(strandAttribute);
				}
			});
		} else {
			TableViewerColumn frameColumn = createTableViewerColumn(titles[2], widths[2], images[2], columnIndex++);
			frameColumn.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(final Object element) {
					return ((Annotation) element).getLocation();
				}
			});
			frameColumn.getColumn().setToolTipText("Location Information");
		}

		TableViewerColumn startColumn = createTableViewerColumn(titles[3], widths[3], images[3], columnIndex++);
		startColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// Shows humanReadableStart, while the comparator sorts on getStart.
				return numberFormat.format(((Annotation) element).humanReadableStart());
			}
		});

		TableViewerColumn endColumn = createTableViewerColumn(titles[4], widths[4], images[4], columnIndex++);
		endColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return numberFormat.format(((Annotation) element).humanReadableEnd());
			}
		});

		TableViewerColumn lengthColumn = createTableViewerColumn(titles[5], widths[5], images[5], columnIndex++);
		lengthColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return numberFormat.format(((Annotation) element).getLength());
			}
		});

		// Iterates a HashSet, so the trailing columns appear in hash order, not in the order the
		// attributes occur.
		for (final String addtionalAttribute : addtionalAttributes) {
			if (reservedAttributes.contains(addtionalAttribute))
				continue;
			int addtionalAttributeColumnWidth = (addtionalAttribute.length() + 1) * advanceWidth;
			TableViewerColumn addtionalAttributeColumn = createTableViewerColumn(addtionalAttribute, addtionalAttributeColumnWidth, null,
					columnIndex++);
			addtionalAttributeColumn.setLabelProvider(new ColumnLabelProvider() {

				@Override
				public String getText(final Object element) {
					return ((Annotation) element).getAttribute(addtionalAttribute);
				}
			});
		}
	}

	/**
	 * Linear case-insensitive search; when keys differ only in case, whichever the set yields
	 * first wins.
	 */
	private String hasAttribute(String idAttribute) {
		for (String att : addtionalAttributes) {
			if (idAttribute.equalsIgnoreCase(att))
				return att;
		}
		return "";
	}

}
