/*
 * Concatenates a list of files into one output file as a background Eclipse job, emptying the
 * output first and then appending each source in order while counting successes. When the job
 * finishes, a listener hops to the UI thread to refresh the file explorer view and report the
 * count. Only if the job returned OK does the listener schedule a DeleteFilesJob for the sources.
 * Cancel or any I/O error returns CANCEL_STATUS, which blocks that deletion.
 */
package com.calvetro.dbeditor.jobs.management;

import com.calvetro.dbeditor.model.JoinFiles;
import com.calvetro.dbeditor.model.management.ManagementUtils;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class JoinFilesJob extends Job {

	private File[] fileList;
	private String outputFile;
	/**
	 * Number of files appended so far; the summary dialog shows it, so after a cancel or error it
	 * tells how many made it into the output.
	 */
	private int countFiles;
	
	public JoinFilesJob(String name, File[] fileList, String outputFile, boolean deleteSource) {
		super(name);
		this.fileList = fileList;
		this.outputFile = outputFile;
		
		this.countFiles = 0;
		
		// Copied into finals so the anonymous listener can capture them.
		final boolean delete = deleteSource;
		final File[] fList = fileList;
		
		// Runs after the job ends for any reason, including cancel or an append failure, so the
		// summary dialog also appears then; optional source deletion happens only after a full join.
		addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				// done runs on the job's thread, so the refresh and the dialog are posted to the
				// SWT display thread.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

					@Override
					public void run() {
						refreshFileExplorer();
						MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Join files", "Joined " + countFiles + " files.");
						
					}
				});

				if (delete == true && event.getResult().isOK()) {
					DeleteFilesJob jobDelete = new DeleteFilesJob("Delete files", fList, false);
					jobDelete.setUser(true);
					jobDelete.schedule();
				}

			}
		});
		

	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(super.getName(), fileList.length);
		
		JoinFiles model = new JoinFiles();
		monitor.subTask("Joining files");
		
		try {
			// The output is emptied first, so content it held before the job is not kept.
			new FileOutputStream(outputFile).close();
		} catch (IOException e) {
			e.printStackTrace();
			return Status.CANCEL_STATUS;
		}

		// Cancellation is checked before each file, so a file already begun is finished before the
		// job stops.
		for (int i=0 ; i<fileList.length ; i++) {
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			
			try {
				// Each file is appended after the ones before it.
				ManagementUtils.appendFile(fileList[i], new File(outputFile));
				countFiles++;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			} catch (IOException e) {
				e.printStackTrace();
				return Status.CANCEL_STATUS;
			}
			
			monitor.worked(1);

			
		}
		monitor.done();
		return Status.OK_STATUS;
	}


	private void refreshFileExplorer() {
		IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
		if (viewPart != null) {
			File outFile = new File(outputFile);
			FileExplorerBasic fileExplorer = (FileExplorerBasic)viewPart;
			// A directory output refreshes itself; an ordinary output file refreshes its parent
			// folder so the new file shows in the viewer.
			if (outFile.isDirectory())
				fileExplorer.getFileViewer().refresh(outFile);
			else 
				fileExplorer.getFileViewer().refresh(outFile.getParentFile());
		}
	}
}
