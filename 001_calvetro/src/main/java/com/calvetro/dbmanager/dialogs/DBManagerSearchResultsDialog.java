/*
 * Shows the match counts of a search in a two-column table, one row per file, and can save them as
 * a tab-separated text file. The constructor keeps the match list and a number formatter for the
 * default locale. createDialogArea binds the list to the table through ArrayContentProvider, and
 * each column's label provider reads either the file path or the formatted count from a row. The
 * export button writes the same list with the same formatter and reports any IOException in an
 * error box.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbmanager.DBManagerSearchMatch;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class DBManagerSearchResultsDialog extends Dialog {

	public static final String TITLE = "Search results";

	private TableViewer viewer;
	private Table table;

	/**
	 * One locale-dependent formatter is shared by the table and the export, so both show counts
	 * the same way; in an English locale 1234 appears as "1,234".
	 */
	private NumberFormat nf;

	private List<DBManagerSearchMatch> listMatches;

	public DBManagerSearchResultsDialog(Shell parentShell, List<DBManagerSearchMatch> listMatches) {
		super(parentShell);
		this.listMatches = listMatches;
		this.nf = NumberFormat.getInstance();
	}

	@Override
	public void create() {
		super.create();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite composite = new Composite(compositeParent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		// The width hint of 600 equals the two column widths set in createColumns, 500 + 100.
		GridData layoutData = new GridData(600, 400);
		composite.setLayoutData(layoutData);

		viewer = new TableViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		this.createColumns(composite, viewer);
		table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

		viewer.setContentProvider(new ArrayContentProvider());
		// Each element of listMatches becomes one row, shown in list order with no sorting.
		viewer.setInput(listMatches);

		Button buttonExport = new Button(composite, SWT.PUSH);
		buttonExport.setText("Export report");
		buttonExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					exportReport();
				} catch (IOException e1) {
					// Only an IOException from the export is caught here; its message is shown and
					// the results dialog stays open.
					MessageDialog.openError(getShell(), "Export match count", "ERROR: " + e1.getMessage());
				}
			}
		});

		return compositeParent;
	}

	@Override
	protected void okPressed() {
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only a Close button is created, and it reuses the cancel id, so closing ends the dialog
		// through the cancel path and never through okPressed.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(TITLE);
		super.configureShell(newShell);
	}

	private void createColumns(Composite parent, final TableViewer viewer) {
		String[] titles = { "File", "Matches" };
		int[] bounds = { 500, 100 };

		// Column 0 shows the absolute path of each match's file, and column 1 shows its count
		// formatted by nf.
		TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DBManagerSearchMatch rp = (DBManagerSearchMatch) element;
				return rp.getFile().getAbsolutePath();
			}
		});

		col = createTableViewerColumn(titles[1], bounds[1], 1);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DBManagerSearchMatch rp = (DBManagerSearchMatch) element;
				return nf.format(rp.getMatchCount());
			}
		});
	}

	private TableViewerColumn createTableViewerColumn(String title, int bound, final int colNumber) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);
		return viewerColumn;
	}

	private void exportReport() throws IOException {

		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		// The parent folder of the first match's file is the save dialog's start folder, so the
		// list needs at least one entry when exporting.
		dialog.setFilterPath(listMatches.get(0).getFile().getParent());
		dialog.setFileName("search_counts.txt");

		// A null path means the user cancelled the save dialog, and nothing is written.
		String path = dialog.open();
		if (path != null) {
			// FileWriter replaces any existing file at the path; the finally block closes the
			// writer even when an append fails, and that exception then reaches the button
			// listener.
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(path)));
			try {
				writer.append("File\tMatches\n");
				for (DBManagerSearchMatch sm : listMatches) {
					// Each line is the path, a tab and the count formatted as in the table, for
					// example "/data/a.fa", a tab, then "1,234".
					writer.append(sm.getFile().getAbsolutePath() + "\t" + nf.format(sm.getMatchCount()) + "\n");
				}
			} finally {
				writer.close();
			}
		}
	}
}
