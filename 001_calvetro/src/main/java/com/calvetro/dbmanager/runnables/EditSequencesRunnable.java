package com.calvetro.dbmanager.runnables;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableItem;

/**
 * 
 * Edit Sequence names using a list of columns and a separation string
 *
 */
public class EditSequencesRunnable implements IRunnableWithProgress
{
	/**
	 * Renames the names in column 1 of the table in place: each name is split on oldSeparator and
	 * the chosen parts are rejoined with newSeparator.
	 */
	private TableViewer	viewer;
	private String oldSeparator;
	private String newSeparator;
	private List<Integer> columnIndices;
	private int	itemCount;
	private int index=0;
	private int stepSize = 1;
	
	public EditSequencesRunnable(TableViewer viewer, String oldSeparator, String newSeparator, List<Integer> columnIndices)
	{
		this.viewer = viewer;
		this.oldSeparator = oldSeparator;
		this.newSeparator = newSeparator;
		this.columnIndices = columnIndices;
		itemCount = viewer.getTable().getItemCount();
		if(itemCount>100)
		{
			// Reports about 100 progress ticks. Example: 250 items gives stepSize 2, so every
			// second item reports one tick.
			stepSize = itemCount/100;
		}
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		monitor.beginTask("Edit sequence names", 100);
		for(index=0; index<itemCount; index++)
		{
			// Table items may only be touched on the UI thread. syncExec also keeps index fixed
			// while the runnable reads it.
			Display.getDefault().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					TableItem item = viewer.getTable().getItem(index);
					String currentName = item.getText(1);
					// split takes a regular expression, so the separator is quoted to match
					// characters such as "|" or "." literally.
					String[] parts = currentName.split(Pattern.quote(oldSeparator));
					List<String> listColumns = new ArrayList<String>();
					for(int i:columnIndices)
					{
						try
						{
							listColumns.add(parts[i]);
						}
						catch(Exception ubex)
						{
							//NOP
						}
					}
					item.setText(1, joinColumns(listColumns, newSeparator));
				}	
			});

			if( (index%stepSize)==0 )
				monitor.worked(1);
			
			if(monitor.isCanceled())
				throw new InterruptedException();
		}
		monitor.done();
	}
	
	/**
	 * A single part is trimmed and several are joined as they are. Example: ["a","b"] with "_"
	 * gives "a_b". No parts give an empty name.
	 */
	private String joinColumns(List<String> parts, String glue)
	{
		if(glue==null)
			glue="";
		
		StringBuilder builder = new StringBuilder();
		if(parts.isEmpty())
		{
			return "";
		}
		else if(parts.size()==1)
		{
			return parts.get(0).trim();
		}
		else
		{
			builder.append(parts.get(0));
			for(int i=1; i<parts.size(); i++)
			{
				builder.append(glue + parts.get(i));
			}
			return builder.toString();
		}
	}
}
