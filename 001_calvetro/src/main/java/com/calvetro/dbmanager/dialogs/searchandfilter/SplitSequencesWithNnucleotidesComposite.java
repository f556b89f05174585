/*
 * Builds an SWT panel that removes or masks sequences containing a given percent of a nucleotide
 * or motif. A MultiFileInput widget provides the input files and output path, and an options group
 * holds the Remove/Mask combo, the percent and the motif. RUN calls run(), which validates that
 * the percent is a number from 0 to 100 and that the motif is not blank. It then builds a
 * SplitByNBasePercentRunnable from these values and runs it under a ProgressMonitorDialog. Close
 * hides the panel through the callback set by setCallbackComposite().
 */
package com.calvetro.dbmanager.dialogs.searchandfilter;

import com.calvetro.dbmanager.runnables.SplitByNBasePercentRunnable;
import com.calvetro.e3utils.MultiFileInput;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SplitSequencesWithNnucleotidesComposite extends Composite {
	private static final String TITLE = "Remove sequences containing a minimum % of Ns";
	private FastaFileFastaReaderTabComposite callbackComposite;
	private Text textRemoveMotif;
	private Text textRemovePercent;
	private Combo comboOperation;
	/**
	 * Provides both the input file array and the output path, read only when run() is called.
	 */
	private MultiFileInput multiFileInput;

	public SplitSequencesWithNnucleotidesComposite(Composite parent,
			File fileInput) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(3, false));

		// The given file is passed on, so the widget can start with it as input.
		multiFileInput = new MultiFileInput(this, SWT.NONE, fileInput);
		multiFileInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Group groupOptions = createOptionsGroup(this);
		groupOptions.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 3, 1));

		// RUN and Close exist only when a file was given; otherwise run() has to be called from
		// outside.
		if (fileInput != null) {
			Composite compositeButtons = new Composite(this, SWT.NONE);
			compositeButtons.setLayout(new GridLayout(2, false));

			Button buttonRun = new Button(compositeButtons, SWT.PUSH);
			buttonRun.setText("RUN");
			buttonRun.setLayoutData(new GridData(SWT.END, SWT.CENTER, true,
					false));
			((GridData) buttonRun.getLayoutData()).verticalIndent = 10;
			buttonRun.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					run();
				}
			});

			Button buttonClose = new Button(compositeButtons, SWT.PUSH);
			buttonClose.setText("Close");
			buttonClose.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true,
					false));
			((GridData) buttonClose.getLayoutData()).verticalIndent = 10;
			buttonClose.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// The callback must be set beforehand, or this call throws a
					// NullPointerException.
					callbackComposite.sashHide();
				}
			});

			compositeButtons.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					true, false, 3, 1));

		}

	}

	private Group createOptionsGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText("Operation mode:");
		GridLayout layout = new GridLayout(5, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		group.setLayout(layout);
		// Read-only, so the selection index can only be 0 (Remove) or 1 (Mask); run() depends on
		// this item order.
		comboOperation = new Combo(group, SWT.BORDER | SWT.DROP_DOWN | SWT.READ_ONLY);
		comboOperation.setItems(new String[] { "Remove", "Mask" });
		comboOperation.select(0);
		comboOperation.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		((GridData) comboOperation.getLayoutData()).widthHint = 100;

		Label label = new Label(group, SWT.NONE);
		label.setText(" sequences having a ");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textRemovePercent = new Text(group, SWT.BORDER | SWT.SINGLE);
		textRemovePercent.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER,
				false, false));
		// Defaults to 100, so by default only sequences made entirely of the motif match.
		textRemovePercent.setText("100");
		((GridData) textRemovePercent.getLayoutData()).widthHint = 50;

		label = new Label(group, SWT.NONE);
		label.setText("percent of nucleotide/motif");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));

		textRemoveMotif = new Text(group, SWT.BORDER | SWT.SINGLE);
		textRemoveMotif.setText("N");
		textRemoveMotif.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false,
				false));
		((GridData) textRemoveMotif.getLayoutData()).widthHint = 100;

		return group;
	}

	public void setCallbackComposite(
			FastaFileFastaReaderTabComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
	}

	/**
	 * For example, "50.5" passes, "-1" triggers the negative warning, "101" triggers the invalid
	 * warning, and "" or "abc" throw NumberFormatException, which is caught and shown as the
	 * positive-value warning.
	 */
	private boolean validate() {
		try {
			float value = Float.parseFloat(textRemovePercent.getText());
			if (value < 0) {
				MessageDialog.openWarning(getShell(), TITLE,
						"Percent must be a positive value");
				return false;
			} else if (value > 100) {
				MessageDialog.openWarning(getShell(), TITLE,
						"Invalid percent value");
				return false;
			}

		} catch (Exception ex) {
			MessageDialog.openWarning(getShell(), TITLE,
					"Percent must be a positive value");
			return false;
		}
		// Trimming rejects a motif made only of whitespace, but run() passes the untrimmed text to
		// the runnable.
		if (textRemoveMotif.getText().trim().isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE,
					"Invalid nucleotide/motif");
			return false;
		}

		return true;
	}

	public void run() {
		if (!validate()) {
			return;
		}

		File fileOutput = new File(multiFileInput.getOutputPath());
		// Remove:0 or Mask:1
		int operation = 0;
		if (comboOperation.getSelectionIndex() == 1) {
			operation = 1;
		}

		File[] arrayInput = multiFileInput.getInputFileList();
		// The percent is parsed a second time here; this cannot fail, because validate() already
		// parsed the same text.
		SplitByNBasePercentRunnable runnable = new SplitByNBasePercentRunnable(
				arrayInput, fileOutput, textRemoveMotif.getText(),
				Float.parseFloat(textRemovePercent.getText()), operation,
				SplitByNBasePercentRunnable.EXPORT_MATCHING, false);
		try {
			// fork=false runs the runnable on the UI thread, and cancelable=false shows no Cancel
			// button.
			new ProgressMonitorDialog(getShell()).run(false, false, runnable);
		} catch (InvocationTargetException e) {
			MessageDialog
					.openError(getShell(), TITLE, "Error found:" + e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException e) {
		}
	}
}
