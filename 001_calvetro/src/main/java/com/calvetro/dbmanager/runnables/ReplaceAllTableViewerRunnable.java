/*
 * Performs a search-and-replace on the second column (index 1) of every row of a TableViewer's
 * table and counts the rows whose text changed. The row count and progress step are fixed in the
 * constructor. run then edits each row inside Display.syncExec, since SWT widgets are accessed on
 * the display thread, and getReplacementCount reports the result.
 */
package com.calvetro.dbmanager.runnables;

import com.calvetro.utils.TermMatcher;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;

public class ReplaceAllTableViewerRunnable implements IRunnableWithProgress {

	private TableViewer viewer;
	private String term;
	private String replacement;
	private boolean regexp;
	private boolean caseSensitive;
	private boolean exact;
	
	private int countReplacements=0;
	private int itemCount;
	/**
	 * Kept as a field so the anonymous Runnable can read the current row; syncExec blocks until
	 * the row is done, so the loop does not move index in the meantime.
	 */
	private int index=0;
	private int stepSize;
	private int taskSteps=100;
	
	
	public ReplaceAllTableViewerRunnable(String term, String replacement,  TableViewer viewer,boolean regexp, boolean caseSensitive, boolean exact) {
		super();
		this.term=term;
		this.replacement=replacement;
		this.viewer=viewer;
		this.itemCount=viewer.getTable().getItemCount();
		this.regexp = regexp;
		this.caseSensitive = caseSensitive;
		this.exact = exact;
		// With 250 rows stepSize is 2; below 100 rows the task uses 10 steps and stepSize 1.
		this.stepSize=itemCount/taskSteps;

		if(itemCount<taskSteps) {
			taskSteps=10;
			stepSize=1;
		}
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

		
		monitor.beginTask("Replace",taskSteps);
		
		term=TermMatcher.escapeTermForReplace(term,exact,caseSensitive,regexp);
	
		for (index = 0; index < itemCount; index++) {
			 Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					String initialText;
					String finalText;
					
					TableItem item =viewer.getTable().getItem(index);
				
					initialText = item.getText(1);
					finalText = initialText.replaceAll(term,replacement);
					
					if(!initialText.equals(finalText)) {
						item.setText(1, finalText);
						countReplacements++;
					}
					
					if(index % stepSize==0) {
						monitor.worked(1);
					}
					
				}});
			
		}
		
		monitor.done();
		
	}
	
	public int getReplacementCount() {
		return countReplacements;
	}
	
}
