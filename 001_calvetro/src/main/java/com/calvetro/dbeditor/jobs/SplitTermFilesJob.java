/*
 * Runs as a background job that calls SplitSequences.splitByTerms on each input file with the same
 * term list and output location. Progress is reported per file against an indeterminate total, and
 * cancellation is checked between files. When the job ends, a listener posts a UI-thread task that
 * refreshes the file explorer around the output location and shows a completion message.
 */
package com.calvetro.dbeditor.jobs;

import com.calvetro.dbeditor.model.SplitSequences;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class SplitTermFilesJob extends Job {

	private String[] fileList;
	private String[] terms;
	private String outputFile;

	public SplitTermFilesJob(String name, String[] fileList, String[] terms, String outputFile) {

		super(name);

		this.fileList = fileList;
		this.terms = terms;
		this.outputFile = outputFile;

		// Job listeners are not called on the UI thread, so the explorer refresh and dialog go
		// through asyncExec; this runs whether the job finished or was cancelled.
		this.addJobChangeListener(new JobChangeAdapter() {

			public void done(IJobChangeEvent event) {

				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {

						refreshFileExplorer();

						MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								"Split sequences", "Splitting sequences finished");
					}
				});
			};
		});
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {

		// -1 means an unknown amount of work, so progress ticks do not fill a bar.
		monitor.beginTask(super.getName(), -1);

		for (int i = 0; i < fileList.length; i++) {

			monitor.subTask("Splitting: " + fileList[i]);
			SplitSequences.splitByTerms(fileList[i], terms, outputFile);

			// Cancellation takes effect only after splitByTerms returns for the current file.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			monitor.worked(1);
		}

		monitor.done();

		return Status.OK_STATUS;
	}

	/**
	 * Refreshes outputFile itself when it is an existing directory, otherwise its parent folder; a
	 * path that does not exist yet counts as a non-directory.
	 */
	private void refreshFileExplorer() {

		File outFile = new File(outputFile);

		IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
		if (viewPart != null) {
			
			FileExplorerBasic fileExplorer = (FileExplorerBasic) viewPart;

			if (outFile.isDirectory()) {

				fileExplorer.getFileViewer().refresh(outFile);
			} else {

				fileExplorer.getFileViewer().refresh(outFile.getParentFile());
			}
		}
	}
}
