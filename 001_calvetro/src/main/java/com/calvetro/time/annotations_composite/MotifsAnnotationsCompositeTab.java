/*
 * Builds a fixed six-column table for motif rows: a checkbox, an editable description, location,
 * start, end and length. Every label provider casts the row to AnnotationList, so the input list
 * must hold only AnnotationList objects. The attribute keys gathered by the base class are not
 * turned into columns here. Because the indexes are fixed at 0 to 5, each header click sorts by
 * the property that column shows.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.img.TimeImageRegistry;

import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class MotifsAnnotationsCompositeTab extends AnnotationsCompositeTab {

	public MotifsAnnotationsCompositeTab(Composite parent, final ITimeTab itc, final TimeMainComposite callbackComposite, final List<Annotation> annotations) {
		super(parent, itc, callbackComposite, annotations);
	}

	@Override
	protected void createColumns(final Composite parent) {
		String[] titles = { "", "Description", "Location", "Start", "End", "Length" };
		int[] widths = new int[titles.length];

		// The GC measures the width of 'M' for sizing and is disposed at once.
		GC tableGC = new GC(viewer.getTable());
		int advanceWidth = tableGC.getAdvanceWidth('M');
		tableGC.dispose();

		widths[0] = advanceWidth * 2;

		// Each column fits its title plus one 'M', e.g. "Location" with a 10-pixel 'M' is (8 + 1)
		// * 10 = 90.
		for (int i = 1; i < titles.length; i++) {
			widths[i] = advanceWidth * (titles[i].length() + 1);
		}

		// Only the check column gets a header image; the rest stay null.
		Image[] images = new Image[6];
		images[0] = TimeImageRegistry.get("label_export_arrow_12x12.png");

		TableViewerColumn checkedColumn = createTableViewerColumn(titles[0], widths[0], images[0], 0);
		checkedColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Image getImage(final Object element) {
				if (((AnnotationList) element).isChecked())
					return TimeImageRegistry.get("label_checkbox_checked_12x12.png");
				else
					return TimeImageRegistry.get("label_checkbox_unchecked_12x12.png");
			}

			@Override
			public String getText(final Object element) {
				return "";
			}
		});
		// Editing uses the same supports as the generic tab, which read and write the row as an
		// Annotation.
		checkedColumn.setEditingSupport((new AnnotationsTabCheckEditingSupport(viewer)));

		TableViewerColumn descriptionColumn = createTableViewerColumn(titles[1], widths[1], images[1], 1);
		descriptionColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((AnnotationList) element).getDescription();
			}
		});
		descriptionColumn.setEditingSupport((new AnnotationsTabDescriptionEditingSupport(viewer)));

		TableViewerColumn frameColumn = createTableViewerColumn(titles[2], widths[2], images[2], 2);
		frameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((AnnotationList) element).getLocation();
			}
		});

		TableViewerColumn startColumn = createTableViewerColumn(titles[3], widths[3], images[3], 3);
		startColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// Start and end show the human-readable values, while sorting uses getStart and
				// getEnd.
				return numberFormat.format(((AnnotationList) element).humanReadableStart());
			}
		});

		TableViewerColumn endColumn = createTableViewerColumn(titles[4], widths[4], images[4], 4);
		endColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return numberFormat.format(((AnnotationList) element).humanReadableEnd());
			}
		});

		TableViewerColumn lengthColumn = createTableViewerColumn(titles[5], widths[5], images[5], 5);
		lengthColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return numberFormat.format(((AnnotationList) element).getLength());
			}
		});

	}

}
