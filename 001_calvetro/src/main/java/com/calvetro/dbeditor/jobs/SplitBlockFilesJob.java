/*
 * Runs SplitSequences.splitBlocks as an Eclipse background job on each listed path, with one block
 * size and one output location shared by all files, and reports one unit of progress per file.
 * When the job ends, a callback on the UI thread shows a completion message and refreshes the file
 * explorer view on the output location.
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

public class SplitBlockFilesJob extends Job {

	private String[] fileList;
	private String outputFile;
	private int blockSize;

	public SplitBlockFilesJob(String name, String[] fileList, int blockSize,String outputFile) {
		super(name);
		this.fileList = fileList;
		this.blockSize = blockSize;
		this.outputFile = outputFile;
		
		// The done callback fires for every outcome, including cancel; asyncExec moves the dialog
		// and the refresh onto the display thread.
		addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Split sequences", "Splitting sequences finished");
						refreshFileExplorer();
					}
				});
			}
		});
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(super.getName(), fileList.length);
		
		for(int i = 0; i < fileList.length;i++) {
			monitor.subTask("Splitting: " + fileList[i]);
			
			SplitSequences.splitBlocks(fileList[i],blockSize,outputFile);
			
			// Cancellation is checked only between files, so a file already being split is
			// finished first.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			monitor.worked(1);
		}
		monitor.done();
		return Status.OK_STATUS;
	}

	private void refreshFileExplorer() {

		IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);
		if(viewPart != null) 
		{
			FileExplorerBasic fileExplorer = (FileExplorerBasic)viewPart;
			File outFile = new File(outputFile);
			// A path that is not an existing directory refreshes its parent folder instead.
			if (outFile.isDirectory()){
				fileExplorer.getFileViewer().refresh(new File(outputFile));
			}else{
				fileExplorer.getFileViewer().refresh(new File(outputFile).getParentFile());
			}
		}
	}
}
