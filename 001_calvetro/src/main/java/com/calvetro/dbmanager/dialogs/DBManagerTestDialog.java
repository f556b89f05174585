/*
 * Each press of RUN opens a file chooser and parses the chosen file into a SequenceFileInfo on a
 * background thread of a progress dialog. It then hands the result to the composite and resizes
 * the shell to fit. The fileInfo field is written by that worker thread and read on the UI thread
 * after the blocking run returns.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.utils.SequenceFileInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Test dialog: reads a FASTA or FASTQ file chosen by the user and shows its statistics in a
 * FileInfoComposite. The RUN button asks for the next file.
 */
public class DBManagerTestDialog extends Dialog {

	public static final String TITLE = "Test action";

	private FileInfoComposite composite;
	private SequenceFileInfo fileInfo;

	public DBManagerTestDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));
		compositeParent.setLayout(new GridLayout(1, false));

		composite = new FileInfoComposite(compositeParent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return compositeParent;
	}

	/**
	 * Keeps the dialog open, so several files can be tried in turn.
	 */
	@Override
	protected void okPressed() {
		FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
		dialog.setText("Select FASTA or FASTQ file");
		final String path = dialog.open();
		// A null path means the chooser was cancelled, and the dialog stays as it was.
		if (path == null) {
			return;
		}

		try {
			// fork=true and cancelable=false: the read cannot be stopped, and an IOException is
			// wrapped so it reaches the catch below on the UI thread.
			new ProgressMonitorDialog(getShell()).run(true, false, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask("Reading file...", IProgressMonitor.UNKNOWN);
					try {
						fileInfo = new SequenceFileInfo(new File(path));
					} catch (IOException e) {
						throw new InvocationTargetException(e);
					} finally {
						monitor.done();
					}
				}
			});
			// This is reached only after a successful read. On an error, the previous file's
			// statistics stay shown.
			composite.setSequenceInfo(fileInfo);
			composite.layout(true);
			// pack() lets the shell grow or shrink to fit the new statistics.
			getShell().pack();
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), TITLE, "Error reading file: " + e.getCause().getMessage());
		} catch (InterruptedException e) {
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is relabelled RUN and made the default button, so Enter picks the next file. Cancel,
		// shown as Close, is what closes the dialog.
		createButton(parent, IDialogConstants.OK_ID, "RUN", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(TITLE);
		super.configureShell(newShell);
	}
}
