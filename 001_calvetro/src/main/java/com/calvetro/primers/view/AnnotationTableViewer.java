/*
 * Shows a list of annotations in an SWT table whose columns are rebuilt from the attribute keys
 * found in the input. setInput gathers every key across the annotations and compares that set with
 * the keys behind the current columns. Only when the sets differ does it dispose the old columns
 * (tracked in lastModel) and call createColumns again. createColumns builds, in order: a checkbox
 * column, an optional id column, a name column or else the editable Description, and a strand
 * column or else Location. It then adds Start, End and Length, and one column for each remaining
 * key. Clicking a header sets the shared comparator's sort column to that column's index and
 * refreshes.
 */
package com.calvetro.primers.view;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.time.annotations_composite.AnnotationsTabCheckEditingSupport;
import com.calvetro.time.annotations_composite.AnnotationsTabDescriptionEditingSupport;
import com.calvetro.time.annotations_composite.ExtendedAnnotationListViewerComparator;
import com.calvetro.time.img.TimeImageRegistry;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class AnnotationTableViewer extends TableViewer {
	/**
	 * Tooltip text keyed by attribute; it is applied only to the trailing extra attribute columns,
	 * and only when columns are next rebuilt.
	 */
	private HashMap<String, String> clmsHelpMsg = new HashMap<String, String>();
	protected ExtendedAnnotationListViewerComparator comparator;
	/**
	 * Attribute keys the current columns were built from; replaced as a whole in setInput when the
	 * key set changes.
	 */
	protected Set<String> addtionalAttributes = new HashSet<String>();

	public AnnotationTableViewer(Table table) {
		super(table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		setContentProvider(new ArrayContentProvider());
		// Create the comparator
		comparator = new ExtendedAnnotationListViewerComparator();
		setComparator(comparator);

	}

	/**
	 * Starts true so the first setInput builds columns, even for an empty or null list.
	 */
	boolean clmChanged = true;

	public void setInput(List<Annotation> exportAnnotations) {
		if (exportAnnotations != null && exportAnnotations.size() > 0) {
			Set<String> newAddtionalAttributes = new HashSet<String>();
			for (Annotation ann : exportAnnotations) {
				newAddtionalAttributes.addAll(ann.getAttributesKeys());
			}
			// Together with the size check this catches any difference: containsAll catches added
			// keys and the size check catches removed ones. Example: current {id, name} and new
			// {id} passes containsAll, but sizes 2 vs 1 mark a change.
			clmChanged = clmChanged || !(addtionalAttributes.containsAll(newAddtionalAttributes));
			clmChanged = clmChanged || addtionalAttributes.size() != newAddtionalAttributes.size();
			if (clmChanged) {
				addtionalAttributes.clear();
				addtionalAttributes.addAll(newAddtionalAttributes);
			}

		}

		// Null becomes an empty list for the content provider; for null or empty input the key set
		// and columns are left as they were.
		if (exportAnnotations == null) {
			exportAnnotations = new ArrayList<Annotation>();
		}
		if (clmChanged) {

			// Dispose every column built last time so createColumns starts from an empty header
			// row.
			for (TableColumn clm : lastModel) {
				clm.dispose();
			}
			lastModel.clear();
			createColumns();
			clmChanged = false;
		}

		super.setInput(exportAnnotations);
	}

	protected static final NumberFormat numberFormat = NumberFormat.getInstance();

	protected void createColumns() {

		String[] titles = { "", "Description", "Location", "Start", "End", "Length" };

		int[] widths = new int[6];
		int minWidth = 50;

		GC tableGC = new GC(getTable());

		// Widths are based on the width of 'M' in the table's font: the checkbox column gets two,
		// and each titled column gets one per title character plus one. Example: with 'M' at 10
		// px, "Length" gets 70 px.
		int advanceWidth = tableGC.getAdvanceWidth('M');
		/*
		 * Set initial widths of columns
		 */
		tableGC.dispose();
		// First column is checkbox
		widths[0] = advanceWidth * 2;

		for (int i = 1; i < titles.length; i++)
			widths[i] = advanceWidth * (titles[i].length() + 1);

		// Only the checkbox column has an image
		Image[] columnImages = new Image[6];
		columnImages[0] = TimeImageRegistry.get("label_export_arrow_12x12.png");
		// columnIndex rises by one per column created, so optional columns shift later ones right
		// and each column's sort index matches its position.
		int columnIndex = 0;
		TableViewerColumn checkedColumn = createTableViewerColumn(titles[columnIndex], widths[columnIndex], columnImages[columnIndex],
				columnIndex);
		columnIndex++;
		checkedColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Image getImage(Object element) {
				if (((Annotation) element).isChecked()) {
					return TimeImageRegistry.get("label_checkbox_checked_12x12.png");
				} else {
					return TimeImageRegistry.get("label_checkbox_unchecked_12x12.png");
				}
			}

			@Override
			public String getText(Object element) {
				return "";
			}
		});

		checkedColumn.setEditingSupport(new AnnotationsTabCheckEditingSupport(this));

		// Keys already shown by the id, name or strand columns, skipped by the trailing loop so no
		// key gets two columns.
		HashSet<String> reservedAttributes = new HashSet<String>();
		// The match ignores case and returns the key as spelled in the data, such as "ID"; that
		// exact spelling is used to read each value.
		String idAttribute = hasAttribute("id");
		if (!idAttribute.isEmpty()) {
			reservedAttributes.add(idAttribute);
			// The id and name columns get an extra minWidth on top of the title-based width; the
			// strand column does not.
			int addtionalAttributeColumnWidth = ((idAttribute.length() + 1) * advanceWidth) + minWidth;
			TableViewerColumn addtionalAttributeColumn = createTableViewerColumn(idAttribute, addtionalAttributeColumnWidth, null,
					columnIndex);
			columnIndex++;
			addtionalAttributeColumn.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return ((Annotation) element).getAttribute(idAttribute);
				}
			});
		}
		// A name attribute takes the place of the editable Description column.
		String nameAttribute = hasAttribute("name");
		if (!nameAttribute.isEmpty()) {
			reservedAttributes.add(nameAttribute);
			int addtionalAttributeColumnWidth = ((nameAttribute.length() + 1) * advanceWidth) + minWidth;
			TableViewerColumn addtionalAttributeColumn = createTableViewerColumn(nameAttribute, addtionalAttributeColumnWidth, null,
					columnIndex);
			columnIndex++;
			addtionalAttributeColumn.setLabelProvider(new ColumnLabelProvider() {

				@Override
				public String getText(Object element) {
					return ((Annotation) element).getAttribute(nameAttribute);
				}

			});
		} else {
			TableViewerColumn descriptionColumn = createTableViewerColumn(titles[1], widths[1], columnImages[1], columnIndex);
			columnIndex++;
			descriptionColumn.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return ((Annotation) element).getDescription();
				}
			});

			descriptionColumn.setEditingSupport(new AnnotationsTabDescriptionEditingSupport(this));
		}
		// A strand attribute takes the place of the Location column.
		String strandAttribute = hasAttribute("strand");
		if (!strandAttribute.isEmpty()) {
			reservedAttributes.add(strandAttribute);
			int addtionalAttributeColumnWidth = ((strandAttribute.length() + 1) * advanceWidth);
			TableViewerColumn addtionalAttributeColumn = createTableViewerColumn(strandAttribute, addtionalAttributeColumnWidth, null,
					columnIndex);
			columnIndex++;
			addtionalAttributeColumn.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return ((Annotation) element).getAttribute(strandAttribute);
				}
			});

		} else {
			TableViewerColumn frameColumn = createTableViewerColumn(titles[2], widths[2], columnImages[2], columnIndex);
			columnIndex++;
			frameColumn.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return ((Annotation) element).getLocation();
				}
			});
			frameColumn.getColumn().setToolTipText("Location Information");
		}

		TableViewerColumn startColumn = createTableViewerColumn(titles[3], widths[3], columnImages[3], columnIndex);
		columnIndex++;
		startColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return numberFormat.format(((Annotation) element).humanReadableStart());
			}
		});

		TableViewerColumn endColumn = createTableViewerColumn(titles[4], widths[4], columnImages[4], columnIndex);
		columnIndex++;
		endColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return numberFormat.format(((Annotation) element).humanReadableEnd());
			}
		});
		TableViewerColumn lengthColumn = createTableViewerColumn(titles[5], widths[5], columnImages[5], columnIndex);
		columnIndex++;
		lengthColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return numberFormat.format(((Annotation) element).getLength());
			}
		});

		// These columns follow HashSet iteration order, not the order keys appear in the data.
		for (String addtionalAttribute : addtionalAttributes) {
			if (reservedAttributes.contains(addtionalAttribute))
				continue;
			int addtionalAttributeColumnWidth = ((addtionalAttribute.length() + 1) * advanceWidth);
			TableViewerColumn addtionalAttributeColumn = createTableViewerColumn(addtionalAttribute, addtionalAttributeColumnWidth,
					null, columnIndex);
			columnIndex++;
			addtionalAttributeColumn.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					return ((Annotation) element).getAttribute(addtionalAttribute);
				}
			});
			if (clmsHelpMsg.containsKey(addtionalAttribute)) {
				addtionalAttributeColumn.getColumn().setToolTipText(clmsHelpMsg.get(addtionalAttribute));
			}
		}

	}

	/**
	 * Every column made through createTableViewerColumn, so setInput can dispose them all before a
	 * rebuild.
	 */
	ArrayList<TableColumn> lastModel = new ArrayList<TableColumn>();

	protected TableViewerColumn createTableViewerColumn(String title, int width, Image image, int index) {
		// Passing index inserts the column at that position in the table.
		final TableViewerColumn viewerColumn = new TableViewerColumn(this, SWT.NONE, index);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		lastModel.add(column);
		column.setImage(image);
		column.setWidth(width);
		column.setResizable(true);
		column.setMoveable(false);
		column.addSelectionListener(getSelectionAdapter(column, index));
		return viewerColumn;
	}

	private SelectionAdapter getSelectionAdapter(final TableColumn column, final int index) {
		SelectionAdapter selectionAdapter = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The index is captured when the column is created and stays in use until the next
				// rebuild.
				comparator.setColumn(index);
				refresh();
			}
		};
		return selectionAdapter;
	}

	/**
	 * Returns the first key in addtionalAttributes equal to the argument ignoring case, or an
	 * empty string when none matches; callers test isEmpty.
	 */
	private String hasAttribute(String idAttribute) {
		for (String att : addtionalAttributes) {
			if (idAttribute.equalsIgnoreCase(att)) {
				return att;
			}
		}
		return "";
	}

	public HashMap<String, String> getClmsHelpMsg() {
		return clmsHelpMsg;
	}

	public void setClmsHelpMsg(HashMap<String, String> clmsHelpMsg) {
		// A new map only affects tooltips once columns are next rebuilt.
		this.clmsHelpMsg = clmsHelpMsg;
	}

}
