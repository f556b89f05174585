/*
 * Finds directories that match key terms through JoinFolders, counts their files, and copies each
 * matched directory into outputFolder under a name not yet used there. run fills
 * listMatchingDirectories and fileCount, and the done listener reads both on the UI thread
 * afterward. That listener may schedule a DeleteFilesJob for the matched sources, refreshes the
 * explorer, and reports the count. A failed directory copy ends the run with
 * CannotCopyDirectoryStatus, whose isOK is false, so no deletion follows.
 */
package com.calvetro.dbeditor.jobs.management;

import com.calvetro.dbeditor.model.management.JoinFolders;
import com.calvetro.dbeditor.model.management.MatchingFile;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class CopyFoldersJob extends Job{

	private String[] listInputPaths;
	private File outputFolder;
	private String[] keyTerms;
	private boolean exact;
	private boolean regular;
	private boolean caseSens;
	/**
	 * Sum of JoinFolders.getFileCount over all matched sources; it is the monitor's total and the
	 * number shown in the final dialog.
	 */
	private int fileCount;
	
	/**
	 * Null until run executes; the done listener passes it to DeleteFilesJob, so deletion targets
	 * exactly the directories matched for copying.
	 */
	private List<MatchingFile> listMatchingDirectories;
	
	/**
	 * Calls run directly with a NullProgressMonitor instead of scheduling, so the job manager
	 * never reports completion and the done listener with its delete step does not fire.
	 */
	public static void main(String[] args) {
		
		List<String> listInputPaths = new ArrayList<String>();
		listInputPaths.add("/home/user/Escritorio/prueba_folders/uno");
		listInputPaths.add("/home/user/Escritorio/prueba_folders/dos");
		
		File outputFolder = new File("/home/user/Escritorio/prueba_folders/z_output");
	
		CopyFoldersJob job = new CopyFoldersJob("Copy folders", listInputPaths.toArray(new String[listInputPaths.size()]), outputFolder, 
				new String[]{"_a"}, false, false, false, false);

		job.run(new NullProgressMonitor());
	}
	
	public CopyFoldersJob(String name, String[] listInputPaths, File outputFolder, String[] keyTerms,
			boolean deleteSource, boolean exact, boolean regular, boolean caseSens) {
		
		super(name);
		
		this.listInputPaths = listInputPaths;
		this.outputFolder = outputFolder;
		this.keyTerms = keyTerms;
		this.exact = exact;
		this.regular = regular;
		this.caseSens = caseSens;
		
		// deleteSource is not kept as a field; this final copy is what the anonymous listener
		// captures.
		final boolean delete = deleteSource;
		
		this.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(final IJobChangeEvent event) {

				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					
					@Override
					public void run() {

						// Deletion is scheduled only after the copy job has ended, so sources are
						// never removed while still being copied. It is scheduled only when the
						// copy completed successfully.
						if(delete && event.getResult() != null && event.getResult().isOK()) {
							
							// Passing false means the delete job shows no dialog of its own; the
							// refresh below runs without waiting for it.
							DeleteFilesJob jobDelete = new DeleteFilesJob("Delete files", listMatchingDirectories, false);
							jobDelete.setUser(true);
							jobDelete.schedule();
						}
						
						refreshViewer();
						
						MessageDialog.openInformation(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
								"Copy folders", "Copied " + fileCount + " files and folders");
					}
				});
			}
		});
		
	}
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		JoinFolders joinFolders = new JoinFolders();
		
		// exact, regular and caseSens are forwarded unchanged and decide how key terms are matched
		// against directories.
		listMatchingDirectories = joinFolders.getMatchingDirectories(listInputPaths, keyTerms, exact, regular, caseSens);
	
		for(MatchingFile mf : listMatchingDirectories) {
			
			// Prints each matched source path to standard output before any copying.
			System.out.println(mf.getSource());
		}
		
		fileCount = 0;
		
		for(MatchingFile mf : listMatchingDirectories) {
		
			fileCount = fileCount + joinFolders.getFileCount(new File(mf.getSource()));
		}
		
		// The total is the file count of all matched directories, computed before any copy starts.
		monitor.beginTask(super.getName(), fileCount);
		
		monitor.subTask("Copying folders");
		
		for(MatchingFile mf : listMatchingDirectories) {
			
		    int index = 1;
		    String sourceName = FilenameUtils.getBaseName(mf.getSource());   
		    
		    File folderToCreate = new File(outputFolder + File.separator + sourceName);
			
			// Example: if output already holds "uno", the copy goes to "uno_1", and to "uno_2" if
			// that exists too. getBaseName drops any text after the last dot, so a folder "set.v2"
			// is copied as "set".
			while (folderToCreate.exists()) {
				
				folderToCreate = new File(outputFolder + File.separator + sourceName + "_" + String.valueOf(index));
				
			    index++;
			}
			
			try {
				
				FileUtils.copyDirectory(new File(mf.getSource()), folderToCreate);
				
			} catch (IOException e) {
				
				// Returns at once: later directories are not copied, copies already made remain,
				// and the non-OK result stops the listener from scheduling deletion.
				return new CannotCopyDirectoryStatus("Failed copying directory: " + mf.getSource());
			}
			
			monitor.worked(1);
			
			// Checked after a whole directory has been copied; CANCEL_STATUS is not OK, so sources
			// are kept.
			if (monitor.isCanceled()) {
				
				return Status.CANCEL_STATUS;
			}
		}
		
		monitor.done();
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Refreshes only the outputFolder node of the explorer tree so new copies appear.
	 */
	public void refreshViewer() {
		 
		// Skipped when the file explorer view is not open.
		FileExplorerBasic fileExplorer = (FileExplorerBasic) WorkspaceUtils.findView(FileExplorerBasic.ID);
		if (fileExplorer != null) fileExplorer.getFileViewer().refresh(outputFolder);
	}
	
	/**
	 * Status returned when a directory copy fails. Its severity is ERROR and isOK()
	 * returns false.
	 */
	class CannotCopyDirectoryStatus implements IStatus {
		
		private String message;
		
		CannotCopyDirectoryStatus(String message) {
			this.message = message;
		}
		
		public IStatus[] getChildren() {
			
			return null;
		}

		public int getCode() {

			return 0;
		}

		public Throwable getException() {

			return null;
		}

		public String getMessage() {

			return message;
		}

		public String getPlugin() {

			return null;
		}

		public int getSeverity() {
			
			return IStatus.ERROR;
		}

		public boolean isMultiStatus() {
		
			return false;
		}

		public boolean isOK() {
		
			return false;
		}

		public boolean matches(int severityMask) {
			
			return false;
		}
	}
}
