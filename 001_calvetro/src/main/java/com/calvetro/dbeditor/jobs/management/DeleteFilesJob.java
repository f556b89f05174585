/*
 * Deletes either the source paths of a list of MatchingFile entries or a plain File array,
 * depending on which constructor built the job. run uses file mode when listFiles is set and
 * matching-file mode otherwise. Both modes use FileUtils.deleteQuietly, which removes directories
 * recursively and does not throw when a deletion fails. countFiles feeds an optional completion
 * dialog, and only the File-array constructor also reloads the file explorer.
 */
package com.calvetro.dbeditor.jobs.management;

import com.calvetro.dbeditor.model.management.MatchingFile;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class DeleteFilesJob extends Job {

	/**
	 * Each constructor sets one of matchingFiles and listFiles and leaves the other null.
	 */
	private List<MatchingFile> matchingFiles;
	private File[] listFiles;
	/**
	 * Incremented before the cancel check and before deleting. If a cancel is seen at the third
	 * item, the count is 3 while two items were deleted.
	 */
	private int countFiles;
	private boolean showMessage;
	
	public DeleteFilesJob(String name, List<MatchingFile> matchingFiles, boolean showMessage) {
		
		super(name);
		
		this.matchingFiles = matchingFiles;
		
		this.showMessage = showMessage;
		
		final boolean sm = showMessage;
		
		this.countFiles = 0;
		
		this.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {

				// With showMessage false the listener does nothing, so this mode neither shows a
				// dialog nor refreshes the view.
				if (sm) {
					
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							
							MessageDialog.openInformation(
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									"Delete files", "Deleted " + countFiles + " files.");
						}
					});
				}
			}
		});
	}
	
	public DeleteFilesJob(String name, File[] listFiles, boolean showMessage) {
		
		super(name);
		
		this.listFiles = listFiles;
		
		this.showMessage = showMessage;
		
		final boolean sm = showMessage;
		
		this.countFiles = 0;
		
		this.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {

				if (sm) {
					
					PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							
							refreshFileExplorer();
							
							MessageDialog.openInformation(
									PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
									"Delete files", "Deleted " + countFiles + " files.");
						}
					});
				}
			}
		});
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		// A non-null listFiles selects file mode; otherwise matchingFiles must be non-null or the
		// size call below fails.
		if (listFiles != null) {
			
			deleteByFile(monitor);
		} 
		
		else {
			
			deleteByMatchingFiles(monitor);
		}
		
		return Status.OK_STATUS;
	}

	private IStatus deleteByFile(IProgressMonitor monitor) {
		
		monitor.beginTask(super.getName(), listFiles.length);
		
		for (int i = 0; i < listFiles.length; i++) {
			
			monitor.subTask("Deleting: " + listFiles[i]);
			
			countFiles++;
			
			// Cancellation is checked before each deletion, so the current item is left untouched.
			if (monitor.isCanceled()) {

				return Status.CANCEL_STATUS;
			}
			
			// A failed deletion returns false without an exception, so it is still counted and
			// ticked.
			FileUtils.deleteQuietly(listFiles[i]);
			
			monitor.worked(1);
		}
		
		monitor.done();
		
		return Status.OK_STATUS;
	}

	private IStatus deleteByMatchingFiles(IProgressMonitor monitor) {

		monitor.beginTask(super.getName(), matchingFiles.size());
		
		for(int i = 0; i < matchingFiles.size(); i++) {
			
			// The label uses the MatchingFile's string form, not its source path.
			monitor.subTask("Deleting: " + matchingFiles.get(i));
			
			countFiles++;
			
			if (monitor.isCanceled()) {
				
				return Status.CANCEL_STATUS;
			}
			
			FileUtils.deleteQuietly(new File(matchingFiles.get(i).getSource()));
			
			monitor.worked(1);
		}
		
		monitor.done();
		
		return Status.OK_STATUS;
	}
	
	private void refreshFileExplorer() {
		
		IViewPart viewPart = WorkspaceUtils.findView(FileExplorerBasic.ID);

		if (viewPart != null) {
			
			FileExplorerBasic fileExplorer = (FileExplorerBasic) viewPart;
			
			// Reloads the explorer's whole input, because deleted items may lie anywhere in the
			// tree.
			fileExplorer.updateInput();
		}
	}
}
