/*
 * Shows a per-file table of match counts from a list of DBManagerSearchMatch and can save the same
 * rows as a tab-separated text file. createDialogArea builds a two-column TableViewer through
 * createColumns and createTableViewerColumn, then feeds it the list through an
 * ArrayContentProvider, so each list element becomes one row. The Export report button calls
 * exportReport, and any IOException it throws is shown in an error box while the dialog stays
 * open. The button bar holds only a Close button.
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

public class DBManagerFindMotifsResultsDialog extends Dialog {

	public static final String TITLE = "Replace results";
	
	private TableViewer viewer;
	private Table table;
	
	/**
	 * Shared by the Matches column and exportReport so the table and the saved report format
	 * counts the same way, with the default locale's grouping (for example 12345 shows as "12,345"
	 * in an English locale).
	 */
	private NumberFormat nf;
	private List<DBManagerSearchMatch> listMatches;
	
	public DBManagerFindMotifsResultsDialog(Shell parentShell, List<DBManagerSearchMatch> listMatches) {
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
		compositeParent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Composite composite = new Composite(compositeParent, SWT.NULL);
		composite.setLayout(new GridLayout(1, false));
		// The 600 by 400 size hint sets the initial area; the two column widths in createColumns
		// add up to the same 600 pixels.
		GridData layoutData = new GridData(600, 400);
		composite.setLayoutData(layoutData);
		
		viewer = new TableViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		// The viewer field must already be assigned here, because createTableViewerColumn adds
		// columns to that field rather than to the parameter.
		this.createColumns(composite, viewer);
		table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// ArrayContentProvider takes the List as it is and makes one row per element, in list
		// order.
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setInput(listMatches);
		
		Button buttonExport = new Button(composite, SWT.PUSH);
		buttonExport.setText("Export report");
		buttonExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					DBManagerFindMotifsResultsDialog.this.exportReport();
				} catch (IOException e1) {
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
		// Only a Close button mapped to CANCEL_ID is created, so the dialog has no OK path from
		// the button bar.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL,
			false);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
	    newShell.setText(TITLE);
	    super.configureShell(newShell);
	}
	
	private void createColumns(Composite parent, TableViewer viewer) {
		// titles and bounds are parallel arrays: index 0 is the file path column at 500 pixels,
		// index 1 the count column at 100 pixels.
		String[] titles = { "File", "Matches" };
		int[] bounds = { 500, 100 };

		TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((DBManagerSearchMatch) element).getFile().getAbsolutePath();
			}
		});

		col = createTableViewerColumn(titles[1], bounds[1], 1);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return nf.format(((DBManagerSearchMatch) element).getMatchCount());
			}
		});
	}

	/**
	 * Each column is resizable and movable by the user; moving a column changes only the display,
	 * not the order written by exportReport.
	 */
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
		// The save dialog starts in the parent folder of the first match's file.
		dialog.setFilterPath(listMatches.get(0).getFile().getParent());
		dialog.setFileName("replace_counts.txt");
		String path = dialog.open();
		// A null path means the user cancelled the save dialog, and nothing is written.
		if (path != null) {
			// FileWriter replaces any existing file at the chosen path and writes with the
			// platform default charset.
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(path)));
			try {
				// The header is followed by one line per match, for example a file /data/a.fa with
				// 3 matches gives "/data/a.fa", a tab, "3" and a newline.
				writer.append("File\tReplacements\n");
				for (DBManagerSearchMatch sm : listMatches) {
					writer.append(sm.getFile().getAbsolutePath() + "\t" + nf.format(sm.getMatchCount()) + "\n");
				}
			} finally {
				// Closing in finally releases the file and flushes buffered lines even when an
				// append throws.
				writer.close();
			}
		}
	}
}
