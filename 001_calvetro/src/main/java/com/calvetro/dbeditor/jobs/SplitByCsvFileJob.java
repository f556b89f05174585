/*
 * Background job that runs ExtractSequencesWithCSV on each listed FASTA path, using one CSV file,
 * column index, list of rename columns, mode and output location for all of them. Delimiter and
 * quote are passed on only when given. A failure on one file is shown in a dialog, and the loop
 * moves on to the next file. When the job ends, the file explorer is refreshed and a completion
 * message is shown on the UI thread.
 */
package com.calvetro.dbeditor.jobs;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.extractSequencesWithCSV.ExtractSequencesWithCSV;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class SplitByCsvFileJob extends Job {

	private String[] fileList;
	private File outputFile;
	private int columnIndex;
	private List<Integer> listRenameIndices;
	private int mode;
	private boolean extractNonMatching;
	private String joinRenameSeparator;
	private File csvFile;
	private String quote;
	private String delimiter;

	public SplitByCsvFileJob(String[] fileList, File csvFile, int columnIndex,List<Integer> listRenameIndices,int mode, boolean extractNonMatching, String joinRenameSeparator, String quote, String delimiter, File outputFile) {
		super("Extract By csv File");
		this.fileList = fileList;
		this.outputFile = outputFile;
		this.columnIndex = columnIndex; 
		this.listRenameIndices = listRenameIndices;
		this.mode = mode;
		this.extractNonMatching = extractNonMatching;
		this.joinRenameSeparator = joinRenameSeparator;
		this.csvFile = csvFile;
		this.quote = quote;
		this.delimiter = delimiter;
		addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						// The refresh runs before the dialog, which blocks until it is closed, so
						// the new files are listed while the message is shown.
						refreshFileExplorer();
						MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Split sequences", "Splitting sequences finished");
						
					}
				});
			}
		});
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// The total is UNKNOWN, so each worked(1) call advances an indeterminate bar rather than a
		// percentage.
		monitor.beginTask(super.getName(), IProgressMonitor.UNKNOWN);
		for(int i = 0; i < fileList.length;i++) {
			monitor.subTask("Splitting: " + fileList[i]);
			ExtractSequencesWithCSV split = new ExtractSequencesWithCSV(new File(fileList[i]), csvFile, columnIndex, listRenameIndices, outputFile, mode, extractNonMatching,joinRenameSeparator);					
			// A null delimiter or quote leaves the extractor with its own setting.
			if(delimiter != null) {
				split.setDelimiter(delimiter);
			}
			if(quote != null) {
				split.setQuote(quote);
			}
			try {
				split.run();

			} catch (Exception e) {
				// The dialog is opened on the UI thread; the error only
				// reports that file, and the loop goes on with the next one.
				final String message = e.getMessage();
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						MessageDialog.openInformation(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Split Sequences Error", message);
					}
				});
			}
			// Checked after each file, so a cancel takes effect once the current extraction
			// returns.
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
			// A path that is not an existing directory, such as an output file, refreshes its
			// parent folder.
			if (outputFile.isDirectory()){
				fileExplorer.getFileViewer().refresh(outputFile);
			}else{
				fileExplorer.getFileViewer().refresh(outputFile.getParentFile());
			}
		}
	}
}
