/*
 * Declares an Eclipse Job whose run does no work and returns null as its status; main only
 * constructs one named motifs.
 */
package com.calvetro.dbmanager.runnables;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class FindMotifsJob extends Job
{
	public static void main(String[] args)
	{
		FindMotifsJob job = new FindMotifsJob("motifs");
	}

	public FindMotifsJob(String name)
	{
		super(name);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		return null;
	}
}
