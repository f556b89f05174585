/*
 * Shows a list of annotations in a sortable, multi-select table whose check marks pick which
 * annotations to export. The constructor gathers every attribute key found on the annotations. It
 * then builds the table through createViewer, which calls the subclass's createColumns, and adds a
 * check/uncheck context menu and the main composite's keyboard shortcut listeners. Clicking a
 * column header re-sorts through the shared comparator. Selecting a row sends that annotation, or
 * the annotations inside an AnnotationList row, to the sequence view passed in as the tab, and
 * getCheckedAnnotations reads the check flags back out.
 */
package com.calvetro.time.annotations_composite;

import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.tab_composite.GeneticSequenceSashForm;
import com.calvetro.time.tab_composite.ProteinSequenceSashForm;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public abstract class AnnotationsCompositeTab extends Composite {
	/**
	 * Shared by every tab to format start, end and length with the default locale's digit
	 * grouping, e.g. 12345 as "12,345" in an English locale.
	 */
	protected static final NumberFormat numberFormat = NumberFormat.getInstance();

	/**
	 * This same list object becomes the table input, so check and description edits made in the
	 * table land directly on these annotations.
	 */
	protected List<Annotation> exportAnnotations;

	protected TableViewer viewer;

	protected ExtendedAnnotationListViewerComparator comparator;

	protected MenuManager contextMenuManager;

	protected Menu contextMenu;

	protected Composite graphicsViewComposite;
	
	/**
	 * Union of the attribute keys over all annotations; as a HashSet it collapses duplicates, and
	 * its iteration order is not insertion order.
	 */
	protected Set<String> addtionalAttributes = new HashSet<String>();
	
	AnnotationsCompositeTab(Composite parent, final ITimeTab itc, final TimeMainComposite callbackComposite,
			final List<Annotation> exAnnotations) {
		super(parent, SWT.NONE);

		setLayout(new GridLayout(1, false));

		// Both the list and the attribute keys must be filled before createViewer, because
		// setInput reads the list and createColumns reads the keys.
		this.exportAnnotations = exAnnotations;
		for(Annotation ann:exportAnnotations){
			addtionalAttributes.addAll(ann.getAttributesKeys());
		}
		createViewer(this, itc);
		GridData viewerGridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		viewer.getTable().setLayoutData(viewerGridData);

		contextMenuManager = new MenuManager();

		// The menu actions change only the Annotation check flags; refresh then redraws the
		// checkbox images from those flags.
		Action checkSelectedAction = new Action() {
			@Override
			public void run() {
				ISelection selection = viewer.getSelection();
				if (selection == null || !(selection instanceof IStructuredSelection))
					return;
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				
				
				Iterator<Annotation> iterator = structuredSelection.iterator();
				for(;iterator.hasNext();){
					iterator.next().setChecked(true);					
				}				
				viewer.refresh();
			}
		};
		checkSelectedAction.setText("Check selection");

		Action uncheckSelectedAction = new Action() {
			@Override
			public void run() {
				ISelection selection = viewer.getSelection();
				if (selection == null || !(selection instanceof IStructuredSelection))
					return;
				IStructuredSelection structuredSelection = (IStructuredSelection) selection;
				
				Iterator<Annotation> iterator = structuredSelection.iterator();
				for(;iterator.hasNext();){
					iterator.next().setChecked(false);					
				}			
				viewer.refresh();
			}
		};
		uncheckSelectedAction.setText("Uncheck selection");

		// Acts on the whole list, including rows outside the current selection.
		Action checkAllAction = new Action() {
			@Override
			public void run() {
				for (Annotation exportAnnotation : exportAnnotations) {
					exportAnnotation.setChecked(true);
				}
				viewer.refresh();
			}
		};
		checkAllAction.setText("Check all");

		Action uncheckAllAction = new Action() {
			@Override
			public void run() {
				for (Annotation exportAnnotation : exportAnnotations) {
					exportAnnotation.setChecked(false);
				}
				viewer.refresh();
			}
		};
		uncheckAllAction.setText("Uncheck all");

		contextMenuManager.add(checkSelectedAction);
		contextMenuManager.add(uncheckSelectedAction);
		contextMenuManager.add(new Separator());
		contextMenuManager.add(checkAllAction);
		contextMenuManager.add(uncheckAllAction);

		// The menu is created with this composite as parent but attached to the table, so it opens
		// on a right-click over the rows.
		contextMenu = contextMenuManager.createContextMenu(this);
		viewer.getTable().setMenu(contextMenu);

		// Each shortcut listener goes on this composite and on its direct children as they exist
		// now; controls added later get none.
		for (KeyListener kl : callbackComposite.keyboardShortcutKeyListeners()) {
			addKeyListener(kl);
			for (Control c : getChildren()) {
				c.addKeyListener(kl);
			}
		}
	}

	protected void createViewer(Composite parent, ITimeTab itc) {
		// SWT.MULTI allows the multi-row selections the check/uncheck actions work on.
		viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER | SWT.VIRTUAL);

		// Runs from inside the superclass constructor, so subclass instance fields are not yet
		// initialised when createColumns executes.
		createColumns(parent);

		final Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		viewer.setContentProvider(new ArrayContentProvider());

		viewer.setInput(exportAnnotations);

		// Sort
		comparator = new ExtendedAnnotationListViewerComparator();
		// Rows start sorted by description, ascending, from the comparator's defaults.
		viewer.setComparator(comparator);

		addTableViewerListeners(itc);
	}

	protected void addTableViewerListeners(final ITimeTab itc) {

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				try {
					ISelection selection = viewer.getSelection();
					if (selection == null || !(selection instanceof IStructuredSelection))
						return;
					IStructuredSelection structuredSelection = (IStructuredSelection) selection;

					// Only the first selected row drives the sequence view: an AnnotationList row
					// expands to its own annotations, and any other row is wrapped in a
					// one-element list.
					Annotation selectedAnnotation = (Annotation) structuredSelection.getFirstElement();
					// A tab of any other ITimeTab type gets no selection forwarding.
					if (itc instanceof GeneticSequenceSashForm) {
						if (selectedAnnotation instanceof AnnotationList) {
							((GeneticSequenceSashForm) itc).select(((AnnotationList) selectedAnnotation).getAnnotations());
						} else {
							ArrayList<Annotation> selections = new ArrayList<Annotation>();
							selections.add(selectedAnnotation);
							((GeneticSequenceSashForm) itc).select(selections);
						}
					} else if (itc instanceof ProteinSequenceSashForm) {
						if (selectedAnnotation instanceof AnnotationList) {
							((ProteinSequenceSashForm) itc).select(((AnnotationList) selectedAnnotation).getAnnotations());
						} else {
							ArrayList<Annotation> selections = new ArrayList<Annotation>();
							selections.add(selectedAnnotation);
							((ProteinSequenceSashForm) itc).select(selections);
						}
					}

				} catch (Exception e) {
					// Any failure while forwarding is printed and swallowed, so the table stays
					// usable.
					e.printStackTrace();
				}
			}
		});
	}

	protected abstract void createColumns(final Composite parent);

	protected TableViewerColumn createTableViewerColumn(String title, int width, Image image, final int index) {
		// Inserted at position index, so callers create columns with consecutive indexes starting
		// at 0.
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE, index);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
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
				// The column's index doubles as the comparator property (0 checked, 1 description,
				// 2 location, 3 start, 4 end, 5 length). Clicking the same header twice flips the
				// order, and indexes above 5 compare all rows as equal.
				comparator.setColumn(index);
				viewer.refresh();
			}
		};
		return selectionAdapter;
	}

	public List<Annotation> getCheckedAnnotations() {
		// Returns a new list in the input list's order, not the table's sorted order; it is empty
		// when nothing is checked.
		List<Annotation> checkedAnnotations = new ArrayList<Annotation>();
		for (Annotation ea : exportAnnotations) {
			if (ea.isChecked())
				checkedAnnotations.add(ea);
		}
		return checkedAnnotations;
	}
}
