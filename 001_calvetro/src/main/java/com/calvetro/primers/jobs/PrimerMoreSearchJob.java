/*
 * Background job that asks an existing primer finder for further primers, then refreshes the
 * primers view it was given. setInput and setPrimerView must be called before scheduling, because
 * run reads both the finder and the view. The search runs on the job thread, and the refresh is
 * queued to the UI thread.
 */
package com.calvetro.primers.jobs;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.primers.BasicPrimerFinder;
import com.calvetro.primers.IPrimersProvider;
import com.calvetro.primers.view.PrimersView;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class PrimerMoreSearchJob extends Job {

	static final String JOB_NAME = "Primer Search";

	TimeMainComposite callbackComposite;
	IPrimersProvider primersProvider;
	BasicPrimerFinder primerFinder;
	PrimersView primersView;

	public PrimerMoreSearchJob() {
		super(JOB_NAME);
	}

	public void setInput(BasicPrimerFinder primerFinder) {
		this.primerFinder = primerFinder;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			monitor.beginTask("Primer Search ", -1);
			primerFinder.getMorePrimers(monitor);
			monitor.done();

			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						WorkspaceUtils.showView("com.calvetro.primers.view.PrimersView");
						// Exceptions here, including one from a null view, are only printed on the
						// UI thread.
						primersView.updateInput();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			monitor.done();
		}
		// Every path, including a failed search, returns OK, so failures appear only in the
		// printed stack trace.
		return Status.OK_STATUS;
	}

	public void setMainEditor(TimeMainComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
		this.primersProvider = callbackComposite;
	}

	public void setPrimerView(PrimersView primersView) {
		this.primersView = primersView;
	}
}
