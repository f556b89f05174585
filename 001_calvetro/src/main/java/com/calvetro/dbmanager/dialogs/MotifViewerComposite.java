/*
 * Shows motif matches in a four-column table and exports them through the editor. setModel
 * flattens a map from sequence key to MotifRange lists into string rows of the form [key, motif,
 * start, end], which the column label providers read by index, and it keeps the map for the Export
 * button. Selecting a row makes the editor open that sequence and highlight the start-to-end span.
 * Close asks the editor to hide this viewer.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbmanager.runnables.MotifRange;

import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableItem;

public class MotifViewerComposite extends Composite {
	private final String TITLE = "Motifs";
	private TableViewer tableViewer;
	private Button buttonExportFull;
	private Button buttonExportTrim;
	private Button buttonExportReport;
	private NumberFormat numberFormat;
	private Label labelCountMotifs;
	private DBManagerEditor dbEditor;
	/**
	 * Holds the map from the last setModel call and is passed unchanged to exportMotifs; it is
	 * null until setModel runs, so exporting before that hands the editor null.
	 */
	private Map<String, List<MotifRange>> mapMotifRanges;

	public MotifViewerComposite(Composite parent, int style, final DBManagerEditor dbEditor) {
		super(parent, style);
		this.dbEditor = dbEditor;

		setLayout(new GridLayout(1, false));
		GridData layoutData = new GridData();

		Label label = new Label(this, SWT.NONE);
		label.setText(TITLE);
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false, 1, 1));

		// Rows are List<String> objects built in setModel; ArrayContentProvider turns the list
		// given to setInput into one table item per row.
		tableViewer = new TableViewer(this, SWT.BORDER | SWT.V_SCROLL);
		layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		tableViewer.getTable().setLayoutData(layoutData);
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		tableViewer.setContentProvider(new ArrayContentProvider());

		TableViewerColumn columnSequence = new TableViewerColumn(tableViewer, SWT.NONE);
		columnSequence.getColumn().setText("Sequence");
		columnSequence.getColumn().setWidth(100);
		columnSequence.getColumn().setMoveable(false);
		columnSequence.getColumn().setResizable(true);
		columnSequence.setLabelProvider(new ColumnLabelProvider() {

			@SuppressWarnings("unchecked")
			@Override
			public String getText(Object element) {
				List<String> motif = (List<String>) element;
				// Drops the first character of the key, so a key '>s1' shows as 's1'; an empty key
				// would make substring(1) throw.
				return motif.get(0).substring(1);
			}
		});

		TableViewerColumn columnStart = new TableViewerColumn(tableViewer, SWT.NONE);
		columnStart.getColumn().setText("Start");
		columnStart.getColumn().setWidth(50);
		columnStart.getColumn().setMoveable(false);
		columnStart.getColumn().setResizable(true);
		columnStart.setLabelProvider(new ColumnLabelProvider() {

			@SuppressWarnings("unchecked")
			@Override
			public String getText(Object element) {
				List<String> motif = (List<String>) element;
				// Index 2 holds the start as text; the on-screen column order (Sequence, Start,
				// End, Motif) differs from the row order (key, motif, start, end).
				return motif.get(2);
			}
		});

		TableViewerColumn columnEnd = new TableViewerColumn(tableViewer, SWT.NONE);
		columnEnd.getColumn().setText("End");
		columnEnd.getColumn().setWidth(50);
		columnEnd.getColumn().setMoveable(false);
		columnEnd.getColumn().setResizable(true);
		columnEnd.setLabelProvider(new ColumnLabelProvider() {

			@SuppressWarnings("unchecked")
			@Override
			public String getText(Object element) {
				List<String> motif = (List<String>) element;
				return motif.get(3);
			}
		});

		TableViewerColumn columnMotif = new TableViewerColumn(tableViewer, SWT.NONE);
		columnMotif.getColumn().setText("Motif");
		columnMotif.getColumn().setWidth(100);
		columnMotif.getColumn().setMoveable(false);
		columnMotif.getColumn().setResizable(true);
		columnMotif.setLabelProvider(new ColumnLabelProvider() {

			@SuppressWarnings("unchecked")
			@Override
			public String getText(Object element) {
				List<String> motif = (List<String>) element;
				// Index 1 is the motif string, shown in the last column although stored second.
				return motif.get(1);
			}
		});

		tableViewer.getTable().addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Works from the visible cell texts rather than the row object, so it depends on
				// the column order above: cell 0 is the trimmed key, and cells 1 and 2 are start
				// and end.
				int selectionIndex = tableViewer.getTable().getSelectionIndex();
				TableItem item = tableViewer.getTable().getItem(selectionIndex);
				dbEditor.openSequence(item.getText(0)); // Open the selected sequence
				// Start and end were written with String.valueOf from ints in setModel, so
				// parseInt turns them back into the same numbers; the span is passed after
				// openSequence has run.
				dbEditor.highlightSequence(Integer.parseInt(item.getText(1)), Integer.parseInt(item.getText(2)));
			}
		});

		labelCountMotifs = new Label(this, SWT.NONE);
		labelCountMotifs.setText(""); //$NON-NLS-1$
		labelCountMotifs.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));

		// Layout and options export

		Group groupExport = createExportOptionsComposite(this, SWT.NONE);
		groupExport.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1));
		((GridData) groupExport.getLayoutData()).verticalIndent = 20;
	}

	/**
	 * Builds the export group: three radio buttons that share one parent, so SWT lets only one be
	 * selected, plus Export and Close. The radio fields assigned here are read later by the Export
	 * listener.
	 */
	private Group createExportOptionsComposite(Composite parent, int style) {

		Group composite = new Group(parent, style);
		composite.setLayout(new GridLayout(1, false));
		composite.setText("Export options"); //$NON-NLS-1$

		buttonExportFull = new Button(composite, SWT.RADIO);
		buttonExportFull.setText("Export full sequence"); //$NON-NLS-1$

		buttonExportTrim = new Button(composite, SWT.RADIO);
		buttonExportTrim.setText("Trim motifs from sequence"); //$NON-NLS-1$

		buttonExportReport = new Button(composite, SWT.RADIO);
		buttonExportReport.setText("Report with positions"); //$NON-NLS-1$
		// Report is preselected, which matches the default exportMode of 3 used when neither other
		// radio is on.
		buttonExportReport.setSelection(true);

		Composite compositeButtons = new Composite(composite, SWT.NONE);
		compositeButtons.setLayout(new GridLayout(2, true));
		compositeButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		((GridData) compositeButtons.getLayoutData()).verticalIndent = 20;

		Button buttonExport = new Button(compositeButtons, SWT.PUSH);
		buttonExport.setText("Export"); //$NON-NLS-1$
		buttonExport.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Mode numbers are 1 for the full sequence, 2 for trimming motifs and 3 for the
				// report; any state that is neither full nor trim falls through to 3.
				int exportMode = 3;
				if (buttonExportFull.getSelection()) {
					exportMode = 1;
				}
				else if (buttonExportTrim.getSelection()) {
					exportMode = 2;
				}
				try {
					// Sends the map stored by setModel, not the table rows, so the export covers
					// every match whatever row is selected.
					dbEditor.exportMotifs(exportMode, mapMotifRanges);
					// The success dialog appears only when exportMotifs returns normally. An
					// InvocationTargetException shows its message in an error dialog, and an
					// InterruptedException ends the handler with no dialog at all.
					MessageDialog.openInformation(getShell(), TITLE, "Saved successfully"); //$NON-NLS-1$
				}
				catch (InvocationTargetException e1) {
					MessageDialog.openError(getShell(), TITLE, "Error during operation: " + e1.getMessage()); //$NON-NLS-1$
				}
				catch (InterruptedException e1) {}
			}
		});

		Button buttonClose = new Button(compositeButtons, SWT.PUSH);
		buttonClose.setText("Close"); //$NON-NLS-1$
		buttonClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passing false asks the editor to hide the viewer; the table contents and the
				// stored map are left as they are.
				dbEditor.showMotifViewer(false);
			}
		});
		return composite;
	}

	/**
	 * Replaces the table contents with one row per MotifRange, walking keys in the map's keySet
	 * order and each key's list in its own order. For example, {'>a': [ACG 3-5, TTT 9-11]} gives
	 * rows ['>a','ACG','3','5'] and ['>a','TTT','9','11'] and the label '2 matches found.'; an
	 * empty map gives an empty table and '0 matches found.'
	 */
	public void setModel(Map<String, List<MotifRange>> mapMotifRanges) {
		this.mapMotifRanges = mapMotifRanges;
		List<List<String>> listMotifs = new ArrayList<List<String>>();
		int countMotifs = 0;
		for (String key : mapMotifRanges.keySet()) {
			for (MotifRange mr : mapMotifRanges.get(key)) {
				List<String> motif = new ArrayList<String>();
				motif.add(key);
				motif.add(mr.getMotif());
				motif.add(String.valueOf(mr.getStart()));
				motif.add(String.valueOf(mr.getEnd()));
				listMotifs.add(motif);
				countMotifs++;
			}
		}
		tableViewer.setInput(listMotifs);
		tableViewer.refresh();
		// The formatter is created on the first call and reused afterwards; getInstance uses the
		// default locale, so 1234 may show as '1,234'.
		if (numberFormat == null) {
			numberFormat = NumberFormat.getInstance();
		}
		labelCountMotifs.setText(numberFormat.format(countMotifs) + " matches found."); //$NON-NLS-1$
	}
}
