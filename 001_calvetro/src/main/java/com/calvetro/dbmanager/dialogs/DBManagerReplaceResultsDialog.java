/*
 * Shows the result of a replacement as a two-column table with one row per match record: the
 * file's absolute path and its locale-formatted match count. The dialog has a single Close button,
 * and an Export button writes the same rows to a tab-separated text file chosen by the user. The
 * list passed to the constructor is both the table input and the export source.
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

public class DBManagerReplaceResultsDialog extends Dialog {

	public static final String TITLE = "Replace results";
	
	private TableViewer viewer;
	private Table table; 
	/**
	 * Locale-dependent formatter shared by the table and the export, so a count of 1234 may appear
	 * as "1,234" in both.
	 */
	private NumberFormat nf;
	
	/**
	 * Kept as given and read at display and export time; its order is the row order in both the
	 * table and the file.
	 */
	private List<DBManagerSearchMatch> listMatches;
	
	public DBManagerReplaceResultsDialog(Shell parentShell, List<DBManagerSearchMatch> listMatches) {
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
		// The parent dialog area is set to fill both ways, and the inner composite asks for
		// 600x400 pixels.
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.VERTICAL_ALIGN_FILL));
		
		Composite composite = new Composite(compositeParent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		
		GridData layoutData = new GridData(600, 400);
		composite.setLayoutData(layoutData);		
		
		viewer = new TableViewer(composite, 
				SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		createColumns(composite, viewer); 
		table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// ArrayContentProvider accepts the List directly, making each DBManagerSearchMatch one
		// row.
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setInput(listMatches);
		
		Button buttonExport = new Button(composite, SWT.PUSH);
		buttonExport.setText("Export report");
		buttonExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					exportReport();
				} catch (IOException e1) {
					MessageDialog.openError(getShell(), "Export match count", "ERROR: "+e1.getMessage());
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
		// Only one button is created, with the cancel ID and the Close label, so closing goes
		// through the dialog's cancel path.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(TITLE);
		super.configureShell(newShell);
	}
	
	private void createColumns(final Composite parent, final TableViewer viewer) {
		// Widths 500 and 100 add up to the 600-pixel width hint of the table's composite.
		String[] titles = { "File", "Matches" };
		int[] bounds = { 500, 100 };

		TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The label providers cast each element to DBManagerSearchMatch, as the input list
				// holds only that type.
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

	private TableViewerColumn createTableViewerColumn(String title, int bound,
			final int colNumber) {
		final TableViewerColumn viewerColumn = new TableViewerColumn(viewer,
				SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setWidth(bound);
		column.setResizable(true);
		column.setMoveable(true);
		
		return viewerColumn;
	}
	
	/**
	 * Lets the user pick a target file, then writes a header and one tab-separated line per match.
	 * IOException propagates to the Export button's listener, which shows it in an error dialog.
	 */
	private void exportReport() throws IOException {
		FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
		// With an empty list the dialog keeps its default folder, and the export holds only the
		// header.
		if (!listMatches.isEmpty()) {
			dialog.setFilterPath(listMatches.get(0).getFile().getParent());
		}
		dialog.setFileName("replace_counts.txt");
		
		String path = dialog.open();
		// A null path means the user cancelled, and nothing is written.
		if (path != null) {
			BufferedWriter writer = new BufferedWriter(new FileWriter(new File(path)));
			try {
				writer.append("File\tReplacements\n");
				
				for (DBManagerSearchMatch sm : listMatches) {
					writer.append(sm.getFile().getAbsolutePath()+"\t"+nf.format(sm.getMatchCount())+"\n");
				}
			} finally {
				// Closing in finally releases the file even when a write fails partway.
				writer.close();
			}
		}
	}
}
