/*
 * Sorts a caller-supplied list of sequence items by name in natural order, under an indeterminate
 * progress task.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.dbmanager.SequenceItemNaturalOrderComparator;
import com.calvetro.utils.SequenceItem;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class SortNaturalSequencesRunnable implements IRunnableWithProgress {

	private List<SequenceItem> listSequences;

	public SortNaturalSequencesRunnable(List<SequenceItem> listSequences) {
		super();
		this.listSequences = listSequences;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Sort sequence names", IProgressMonitor.UNKNOWN);
		// List.sort works in place, so the caller's own list is reordered and nothing is returned.
		listSequences.sort(new SequenceItemNaturalOrderComparator());
		monitor.done();
	}

}
