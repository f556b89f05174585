/*
 * Applies a search-and-replace to the names of a list of SequenceItem objects and counts how many
 * names changed; getReplacementCount reads that count after run.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.utils.SequenceItem;
import com.calvetro.utils.TermMatcher;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ReplaceAllRunnable implements IRunnableWithProgress {

	private List<SequenceItem>	listSequenceItems;
	private String term;
	private String replacement;
	private boolean regexp;
	private boolean caseSensitive;
	private boolean exact;
	private int countReplacements=0;
	

	
	public ReplaceAllRunnable(String term, String replacement,  List<SequenceItem> listSequenceItems,boolean regexp, boolean caseSensitive, boolean exact) {
		super();
		this.term=term;
		this.replacement=replacement;
		this.listSequenceItems=listSequenceItems;
		this.regexp = regexp;
		this.caseSensitive = caseSensitive;
		this.exact = exact;

	}



	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		int totalWork = listSequenceItems.size();
		// For a non-empty list this is size/size, so stepSize is 1 and every item reports one unit
		// toward a total equal to the list size.
		int stepSize = totalWork > 0 ? listSequenceItems.size()/totalWork : 1;

		if(stepSize<1)
			stepSize=1;
		
		monitor.beginTask("Replace",totalWork);
		
		String initialText;
		String finalText;
		
		// The field is overwritten with the escaped pattern, so another run on this instance would
		// start from that value rather than the original term.
		term=TermMatcher.escapeTermForReplace(term,exact,caseSensitive,regexp);
		
		for (int i=0; i<listSequenceItems.size(); i++) {
			SequenceItem item=listSequenceItems.get(i);
			
			initialText = item.getName();
			finalText = initialText.replaceAll(term,replacement);
			
			if(!initialText.equals(finalText)) {
				item.setName(finalText);
				// Counts items changed, not occurrences: a name with three matches adds one.
				countReplacements++;
			}
			
			if (i%stepSize==0) {
				monitor.worked(1);
			}
		}
		
		monitor.done();
		
	}
	
	public int getReplacementCount() {
		return countReplacements;
	}
	
}
