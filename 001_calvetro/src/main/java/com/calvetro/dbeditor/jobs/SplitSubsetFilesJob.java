/*
 * Runs as a background job that passes each input file in turn to SplitSequences.getSubAlignment,
 * together with the shared start, length and outputFile, so every file contributes the same region
 * to one output location. Progress is reported per file against an indeterminate total.
 * Cancellation is checked only between files. A listener registered in the constructor fires when
 * the job ends and hands off to the UI thread to refresh the file explorer and show a completion
 * dialog.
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

public class SplitSubsetFilesJob extends Job{

	private String[] fileList;
	private String outputFile;
	private int start;
	private int length;
	
	public SplitSubsetFilesJob(String name, String[] fileList, int start, int length, String outputFile) {
		
		super(name);
		this.fileList = fileList;
		this.start = start;
		this.length = length;
		this.outputFile = outputFile;
		
		// The listener is called off the UI thread, so the refresh and dialog are posted with
		// asyncExec; the event result is not inspected, so the dialog also appears after a cancel.
		this.addJobChangeListener(new JobChangeAdapter() {
			
			public void done(IJobChangeEvent event) {
				
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					
					@Override
					public void run() {
						
						refreshFileExplorer();
						
						MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Split sequences", "Splitting sequences finished");
					}
				});
			};
		});
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {

		// A total of -1 is IProgressMonitor.UNKNOWN, so the worked(1) calls below only animate an
		// indeterminate bar.
		monitor.beginTask(super.getName(), -1);
		
		for (int i = 0; i < fileList.length; i++) {
			
			monitor.subTask("Extracting sequences from: " + fileList[i]);
			
			SplitSequences.getSubAlignment(fileList[i], start, length, outputFile);
			
			// Checked after the current file is processed, so a cancel request waits for that
			// extraction to finish and output already written stays in place.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			
			monitor.worked(1);
		}
		
		monitor.done();
		
		return Status.OK_STATUS;
	}
	
	/**
	 * If outputFile names an existing directory, that node is refreshed; otherwise its parent is
	 * refreshed, because isDirectory is false both for files and for paths that do not exist yet.
	 * Nothing happens when the explorer view is not open.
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
