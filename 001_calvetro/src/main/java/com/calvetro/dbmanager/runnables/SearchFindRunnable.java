/*
 * Finds the next or previous row of an SWT table whose second column matches a search term,
 * starting beside the current selection. The constructor captures the row count and the starting
 * row. run turns the term into a regex pattern and walks the rows one at a time in the chosen
 * direction, reading each row on the UI thread. Afterwards getFound and getIndex report the
 * result.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.utils.TermMatcher;

import java.lang.reflect.InvocationTargetException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;

public class SearchFindRunnable implements IRunnableWithProgress {

	/**
	 * Runnable for searching sequence
	 */
	private TableViewer viewer;
	private String term;
	private boolean regexp;
	private boolean caseSensitive;
	private boolean exact;
	
	private int itemCount = 0;
	private int totalWork = 100;
	/**
	 * stepSize spreads about 100 progress ticks over the rows, e.g. 2500 rows gives a step of 25.
	 */
	private int stepSize = 1;
	private int index = 0;
	private boolean forward = true;
	private boolean found = false;
	
	/**
	 * The constructor reads the table directly, so under SWT rules it must be created on the UI
	 * thread.
	 */
	public SearchFindRunnable(TableViewer viewer, String term, boolean regexp, boolean caseSensitive, boolean exact, boolean forward) {
		this.viewer = viewer;
		this.term = term;
		this.regexp = regexp;
		this.caseSensitive = caseSensitive;
		this.exact = exact;
		this.forward = forward;
		itemCount = viewer.getTable().getItemCount();
		if (itemCount > 100) {
			stepSize = itemCount / 100;
		}
		index = viewer.getTable().getSelectionIndex();
		// With no selection the search starts at the first row going forward, or at the last row
		// going backward. Otherwise it starts one row past the selection, so repeated finds move
		// on instead of matching the same row again.
		if (index == -1 || index > itemCount) {
			if (forward)
				index = 0;
			else
				index = itemCount - 1;
		}
		else {
			if (forward)
				index++;
			else
				index--;
		}
		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Find", totalWork);
		term = TermMatcher.escapeTermForReplace(term, exact, caseSensitive, regexp);
		final Pattern pattern = Pattern.compile(term);
		if (forward) {
			searchForward(pattern, monitor);
		}
		else {
			searchBackwards(pattern, monitor);
		}
		monitor.done();

	}
	
	/**
	 * Search forward 
	 */
	private void searchForward(final Pattern pattern, IProgressMonitor monitor) {
		found = false;
		while (!found && index < itemCount) {
			// SWT widgets may only be touched on the UI thread. syncExec blocks until the check is
			// done, so found is set before the loop condition is tested again.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					TableItem item = viewer.getTable().getItem(index);
					Matcher matcher = pattern.matcher(item.getText(1));
					if (matcher.find()) {
						found = true;
					}
				}
			});
			if (index % stepSize == 0) {
				monitor.worked(1);
			}
			// index advances even after a match, which is why getIndex steps back by one.
			index++;
		}
	}

	/**
	 * Search backward 
	 */
	private void searchBackwards(final Pattern pattern, IProgressMonitor monitor) {
		found = false;
		while (!found && index >= 0) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					TableItem item = viewer.getTable().getItem(index);
					Matcher matcher = pattern.matcher(item.getText(1));
					if (matcher.find()) {
						found = true;
					}
				}
			});
			if (index % stepSize == 0) {
				monitor.worked(1);
			}
			index--;
		}
	}
	
	public boolean getFound() {
		return found;
	}
	
	/**
	 * Undoes the last step of the search loop. After a forward match at row 7, index is 8 and this
	 * returns 7.
	 */
	public int getIndex() {
		if (forward)
			return index - 1;
		else
			return index + 1;
	}
}
