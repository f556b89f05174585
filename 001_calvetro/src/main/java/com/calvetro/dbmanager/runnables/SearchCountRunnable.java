/*
 * Counts how many rows of a TableViewer's table have at least one match of the search term in
 * their second column (index 1). run compiles the escaped term once, tests each row inside
 * Display.syncExec on the display thread, and getMatchingCount returns the total.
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

public class SearchCountRunnable implements IRunnableWithProgress {

	private TableViewer viewer;
	private String term;
	private boolean regexp;
	private boolean caseSensitive;
	private boolean exact;
	
	private int countMathces=0;
	private int itemCount=0;
	
	private int totalWork=100;
	private int stepSize=1;
	
	/**
	 * A field so the anonymous Runnable can read it; syncExec waits for each row, so index does
	 * not change while a row is tested.
	 */
	private int index=0;

	
	public SearchCountRunnable(TableViewer viewer, String term,boolean regexp, boolean caseSensitive, boolean exact) {
		
		this.viewer=viewer;
		this.term=term;
		this.regexp = regexp;
		this.caseSensitive = caseSensitive;
		this.exact = exact;
		itemCount=viewer.getTable().getItemCount();
		if(itemCount>100) {
			// Gives about 100 progress ticks: 450 rows give stepSize 4, and with 100 rows or fewer
			// the monitor ticks once per row.
			stepSize=itemCount/100;
		}
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask("Count",totalWork);
		
		term=TermMatcher.escapeTermForReplace(term,exact,caseSensitive,regexp);
		final Pattern pattern=Pattern.compile(term);
		
		for ( index = 0; index < itemCount; index++) {
			Display.getDefault().syncExec(new Runnable() {

				@Override
				public void run() {
					TableItem item = viewer.getTable().getItem(index);
					
					Matcher matcher=pattern.matcher(item.getText(1));
					
					// find counts a row once, however many matches it contains.
					if(matcher.find()) {
						countMathces++;
					}
					
				}});
				
				if(index%stepSize==0)
					monitor.worked(1);
		}

		monitor.done();
		
	}
	
	public int getMatchingCount() {
		return countMathces;
	}
	
}
