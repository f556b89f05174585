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

/**
 * Composite specific for Open Reading Frames annotations
 * 
 */
public class ORFsAnnotationsCompositeTab extends AnnotationsCompositeTab {

	/**
	 * Constructor. Creates a new ORFsAnnotationsCompositeTab
	 * 
	 * @param parent
	 *            Containing composite
	 * @param iTabType
	 *            Parent {@link ITimeTab} instance
	 * @param callbackComposite
	 *            The {@link TimeMainComposite} that created this composite
	 * @param annotations
	 *            The {@link Annotation} {@link List} to be displayed in this
	 *            {@link AnnotationsCompositeTab}
	 */
	public ORFsAnnotationsCompositeTab(final Composite parent,
			final ITimeTab iTabType,
			final TimeMainComposite callbackComposite,
			final List<Annotation> annotations) {

		super(parent, iTabType, callbackComposite, annotations);
	}

	/**
	 * Creates custom columns for {@link Annotation}s
	 */
	@Override
	protected void createColumns(Composite parent) {

		String[] titles = { "", "Description", "Location", "Start", "End",
				"Length" };
		// compute default column sizes
		int[] columnsSizes = new int[titles.length];

		// Assumes table is proportionally spaced
		GC gc = new GC(viewer.getTable());
		// Column widths are measured in widths of 'M' in the table's own font, so they follow the
		// font in use.
		int baseWidth = gc.getAdvanceWidth('M');
		// The GC holds a native graphics resource, so it is released as soon as the measurement is
		// taken.
		gc.dispose();

		// setting the width of the check column
		columnsSizes[0] = 2 * baseWidth;
		// setting the width of the remaining columns
		for (int i = 1; i < titles.length; i++) {
			// ( title length + 1 ) character size
			columnsSizes[i] = baseWidth * (titles[i].length() + 1);
		}

		// Images
		final Image[] columnImages = { TimeImageRegistry
				.get("label_export_arrow_12x12.png"), null, null, null, null,
				null };

		// CHECK COLUMN (Column 0)
		final TableViewerColumn checkColumn = createTableViewerColumn(
				titles[0], columnsSizes[0], columnImages[0], 0);

		// Elements in this table are AnnotationList rows, not bare Annotations; every provider
		// below casts to that type.
		checkColumn.setLabelProvider(new ColumnLabelProvider() {

			public Image getImage(Object element) {
				if (((AnnotationList) element).isChecked()) {
					return TimeImageRegistry
							.get("label_checkbox_checked_12x12.png");
				}
				// Unchecked rows still get an image so the column always shows a box to click.
				return TimeImageRegistry
						.get("label_checkbox_unchecked_12x12.png");
			}

			public String getText(Object element) {
				// An empty string keeps the check column free of text, leaving only the checkbox
				// image.
				return "";// Nothing to show
			}

		});

		// Editing support is what lets a click toggle the checked state that the CSV export later
		// reads.
		checkColumn.setEditingSupport(new AnnotationsTabCheckEditingSupport(
				this.viewer));

		// DESCRIPTION COLUMN (Column 1)

		final TableViewerColumn descriptionColumn = createTableViewerColumn(
				titles[1], columnsSizes[1], columnImages[1], 1);
		descriptionColumn.setLabelProvider(new ColumnLabelProvider() {

			public String getText(Object element) {
				return ((AnnotationList) element).getDescription();
			}

		});

		descriptionColumn
				.setEditingSupport(new AnnotationsTabDescriptionEditingSupport(
						this.viewer));

		// FRAME COLUMN (Column 2)

		final TableViewerColumn frameColumn = createTableViewerColumn(
				titles[2], columnsSizes[2], columnImages[2], 2);
		frameColumn.setLabelProvider(new ColumnLabelProvider() {

			public String getText(Object element) {

				// The "Location" column shows the row's location text, although its variable is
				// named for the frame.
				return ((AnnotationList) element).getLocation();
			}

		});

		// START COLUMN (Column 3)

		final TableViewerColumn startColumn = createTableViewerColumn(
				titles[3], columnsSizes[3], columnImages[3], 3);
		startColumn.setLabelProvider(new ColumnLabelProvider() {

			public String getText(Object element) {
				// Start and end come from the first annotation of the row, so a row grouping
				// several annotations shows only that one's coordinates.
				return numberFormat.format(((AnnotationList) element)
						.getFirstAnnotation().humanReadableStart());
			}

		});

		// END COLUMN (Column 4)

		final TableViewerColumn endColumn = createTableViewerColumn(titles[4],
				columnsSizes[4], columnImages[4], 4);
		endColumn.setLabelProvider(new ColumnLabelProvider() {

			public String getText(Object element) {
				return numberFormat.format(((AnnotationList) element)
						.getFirstAnnotation().humanReadableEnd());
			}

		});

		// LENGTH COLUMN (Column 5)

		final TableViewerColumn lengthColumn = createTableViewerColumn(
				titles[5], columnsSizes[5], columnImages[5], 5);
		lengthColumn.setLabelProvider(new ColumnLabelProvider() {

			public String getText(Object element) {
				// Length is taken from the row itself, not from the first annotation, so it may
				// span the whole group.
				return numberFormat.format(((AnnotationList) element)
						.getLength());
			}

		});

	}

}
