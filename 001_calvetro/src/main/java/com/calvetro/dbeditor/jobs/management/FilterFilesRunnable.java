/*
 * Collects every file under an input directory, recursively, and narrows the list with include and
 * exclude name filters while reporting progress. The include step's output feeds the exclude step.
 * The result is kept in a field read afterwards through getFilteredList, so that getter returns
 * null until run has been called.
 */
package com.calvetro.dbeditor.jobs.management;

import com.calvetro.dbeditor.model.management.ManagementUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class FilterFilesRunnable implements IRunnableWithProgress {

	private Shell shell;
	private File input;
	private List<String> nameFilter;
	private List<String> excludeNameFilter;
	private List<File> filteredList;
	
	public FilterFilesRunnable(Shell shell, File input, List<String> nameFilter,
			List<String> excludeNameFilter) {
		super();
		
		this.shell = shell;
		this.input = input;
		this.nameFilter = nameFilter;
		this.excludeNameFilter = excludeNameFilter;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		try {
			monitor.beginTask("Filtering files", 5);
			filteredList = new LinkedList<File>();
			monitor.subTask("Generate file list");
			// Commons IO with null extensions and recursive true returns every regular file in the
			// whole tree, but no directories.
			List<File> contents = (List<File>) FileUtils.listFiles(input, null, true);

			monitor.worked(1);

			// With neither filter list set, the full listing is the result and both filter steps
			// are skipped; the finally block still ends the monitor.
			if ((nameFilter == null || nameFilter.size() == 0) && (excludeNameFilter == null || excludeNameFilter.size() == 0)) {
				filteredList = contents;
				return;
			}

			monitor.subTask("Filter by name");
			List<File> filteredByName = ManagementUtils.filterFilesByName(contents, nameFilter, true);
			monitor.worked(1);

			monitor.subTask("Exclude by name");
			List<File> excludedByName = ManagementUtils.excludeFilesByName(filteredByName, excludeNameFilter, true);
			monitor.worked(1);

			filteredList = excludedByName;
		} finally {
			monitor.done();
		}
	}
	
	public List<File> getFilteredList() {
		return this.filteredList;
	}
}
