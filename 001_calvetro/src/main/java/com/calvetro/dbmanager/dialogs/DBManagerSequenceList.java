package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.utils.SequenceFileInfo;
import com.calvetro.utils.SequenceItem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Left pane of the DB manager editor: the names of the sequences of the file, in file order.
 * Column 0 is the position of the sequence in the file (from 1), column 1 its name without the
 * leading '>' or '@'. Selecting one row shows that sequence in the editor.
 */
public class DBManagerSequenceList extends Composite {
	private final String TITLE = "Sequences";

	private TableViewer tableViewer;
	private Label labelCount;
	private DBManagerEditor dbEditor;
	private SequenceFileInfo fileInfo;
	/**
	 * Row i of the table is element i of this list, because the content provider shows it in order
	 * with no sorter or filter; the selection listener relies on that.
	 */
	private List<SequenceItem> listSequenceItems = new ArrayList<SequenceItem>();

	public DBManagerSequenceList(Composite parent, int style, final DBManagerEditor dbEditor) {
		super(parent, style);
		this.dbEditor = dbEditor;

		setLayout(new GridLayout(1, false));

		Label label = new Label(this, SWT.NONE);
		label.setText(TITLE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 1, 1));

		// Virtual, so files with millions of names only create the rows that are shown
		tableViewer = new TableViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.VIRTUAL);
		tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		// Hash lookup keeps finding a table item for an element fast when the list holds many
		// items.
		tableViewer.setUseHashlookup(true);
		tableViewer.setContentProvider(new ArrayContentProvider());

		TableViewerColumn columnIndex = new TableViewerColumn(tableViewer, SWT.NONE);
		columnIndex.getColumn().setText("#");
		columnIndex.getColumn().setWidth(60);
		columnIndex.getColumn().setResizable(true);
		columnIndex.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Indexes are stored from 0 and shown from 1.
				return String.valueOf(((SequenceItem) element).getIndex() + 1);
			}
		});

		TableViewerColumn columnName = new TableViewerColumn(tableViewer, SWT.NONE);
		columnName.getColumn().setText("Name");
		columnName.getColumn().setWidth(250);
		columnName.getColumn().setResizable(true);
		columnName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((SequenceItem) element).getName();
			}
		});

		// Only a single selected row is shown; selections made by search() do not fire this
		tableViewer.getTable().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With several rows selected nothing is opened.
				if (tableViewer.getTable().getSelectionCount() == 1) {
					int selectionIndex = tableViewer.getTable().getSelectionIndex();
					dbEditor.openSequence(listSequenceItems.get(selectionIndex).getName());
				}
			}
		});

		labelCount = new Label(this, SWT.NONE);
		labelCount.setText(""); //$NON-NLS-1$
		labelCount.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
	}

	/**
	 * Reads the sequence names of the file again (the file may have changed) and fills the table.
	 * A null info, from a failed or cancelled load, empties it.
	 */
	public void setSequenceFileInfo(SequenceFileInfo sequenceFileInfo) {
		this.fileInfo = sequenceFileInfo;
		// Names are read into a new list off the UI thread and swapped in only after the dialog
		// returns, so the table never sees a half-filled list.
		final List<SequenceItem> listItems = new ArrayList<SequenceItem>();

		if (fileInfo != null) {
			try {
				// Forked and cancelable; run blocks until readNames ends.
				new ProgressMonitorDialog(getShell()).run(true, true, new IRunnableWithProgress() {
					@Override
					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						try {
							readNames(listItems, monitor);
						} catch (IOException e) {
							throw new InvocationTargetException(e);
						}
					}
				});
			} catch (InvocationTargetException e) {
				MessageDialog.openError(getShell(), TITLE, "Error reading sequence names: " + e.getCause().getMessage());
				// Names read before the error are dropped, so the table shows all names or none.
				listItems.clear();
			} catch (InterruptedException e) {
				// Cancelled: the list stays empty
				listItems.clear();
			}
		}

		listSequenceItems = listItems;
		tableViewer.setInput(listSequenceItems);
		labelCount.setText(listSequenceItems.size() + " sequences");
	}

	/**
	 * Selects the rows whose name equals one of the names (exact match) and scrolls to the first.
	 * 
	 * @throws InvocationTargetException
	 *             never thrown by the matching itself; kept for the progress dialog
	 * @throws InterruptedException
	 *             if the user cancels
	 */
	public void search(List<String> names) throws InvocationTargetException, InterruptedException {
		// A set gives constant-time lookups per row; duplicate names collapse.
		final Set<String> setNames = new HashSet<String>(names);
		final List<Integer> listFound = new ArrayList<Integer>();
		// A local reference, so the search works on the list as it was when it started.
		final List<SequenceItem> listItems = listSequenceItems;

		new ProgressMonitorDialog(getShell()).run(true, true, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Searching names", listItems.size());
				for (int i = 0; i < listItems.size(); i++) {
					if (setNames.contains(listItems.get(i).getName())) {
						listFound.add(i);
					}
					monitor.worked(1);
					if (monitor.isCanceled()) {
						throw new InterruptedException();
					}
				}
				monitor.done();
			}
		});

		int[] indices = new int[listFound.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = listFound.get(i);
		}
		// This replaces any earlier selection; an empty array clears it.
		tableViewer.getTable().setSelection(indices);
		if (indices.length > 0) {
			// Indices are in ascending file order, so this scrolls to the first match in the file.
			tableViewer.getTable().setTopIndex(indices[0]);
		}
		labelCount.setText(listSequenceItems.size() + " sequences, " + indices.length + " selected");
	}

	/**
	 * FASTA names are the header lines; FASTQ records are groups of four non-blank lines whose
	 * first line is the name.
	 */
	private void readNames(List<SequenceItem> listItems, IProgressMonitor monitor) throws IOException, InterruptedException {
		int itemCount = fileInfo.getSequenceCount();
		// Progress moves once per stepSize names, about 100 steps in all; 25,000 sequences give a
		// step of 250.
		int stepSize = itemCount > 100 ? itemCount / 100 : 1;
		boolean fastq = fileInfo.isFASTQ();
		monitor.beginTask("Reading sequence names...", 100);

		// FileReader decodes with the platform default charset.
		BufferedReader reader = new BufferedReader(new FileReader(fileInfo.getInputFile()));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are skipped in both formats, before the FASTQ group is read.
				if (line.trim().isEmpty()) {
					continue;
				}
				if (fastq) {
					// Sequence, separator and quality lines
					reader.readLine();
					reader.readLine();
					reader.readLine();
				}
				else if (line.charAt(0) != '>') {
					continue;
				}
				// substring(1) drops the '>' or '@'; the index is the position among the names
				// kept so far, from 0.
				listItems.add(new SequenceItem(listItems.size(), line.substring(1)));
				if (listItems.size() % stepSize == 0) {
					monitor.worked(1);
				}
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
			}
		} finally {
			// The reader is closed on cancel and on error as well.
			reader.close();
		}
		monitor.done();
	}
}
