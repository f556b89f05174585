/*
 * Background Eclipse job that runs one multiplex primer search over all input sequences, then
 * shows the results in the primers view. Callers pass the search arguments to the constructor,
 * then call setInput and setMainEditor before scheduling; setMainEditor supplies the provider that
 * registers the search and the composite whose editor feeds the view. The search runs on the job
 * thread, while the view update is posted to the UI thread.
 */
package com.calvetro.primers.jobs;

import com.calvetro.dbeditor.MemoryDialog;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.primers.IPrimersProvider;
import com.calvetro.primers.InputSeqArgs;
import com.calvetro.primers.MultiplexPrimerSearch;
import com.calvetro.primers.view.PrimersView;
import com.calvetro.time.TimeMainComposite;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;

public class MultiplexPrimerSearchJob extends Job {

	static final String JOB_NAME = "Multiplex Search";

	MultiplexPrimerSearch.MultiplexPrimerSearchArgs mArgs;
	TimeMainComposite callbackComposite;
	IPrimersProvider primersProvider;
	Collection<InputSeqArgs> inputSeqArgs;

	public MultiplexPrimerSearchJob(MultiplexPrimerSearch.MultiplexPrimerSearchArgs mArgs) {
		super(JOB_NAME);
		this.mArgs = mArgs;
	}

	public void setInput(Collection<InputSeqArgs> inputSeqArgs) {
		this.inputSeqArgs = inputSeqArgs;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			monitor.beginTask("Multiplex Primer Search ",
					-1);

			MultiplexPrimerSearch primerFinder = new MultiplexPrimerSearch(
					mArgs, inputSeqArgs);
			// The search is handed to the provider before it runs.
			primersProvider.addPrimerSearch(primerFinder);
			primerFinder.getPrimers(monitor);
			monitor.done();
			// Views may be touched only on the UI thread, so the update is queued with asyncExec
			// and the job returns without waiting for it.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						WorkspaceUtils
								.showView("com.calvetro.primers.view.PrimersView");
						PrimersView viewPart = (PrimersView) WorkspaceUtils
								.findView("com.calvetro.primers.view.PrimersView");
						if (viewPart != null) {
							viewPart.updateInput(callbackComposite
									.getTimeEditor());
						}
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (OutOfMemoryError ex) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch; the job
			// shows the memory dialog and ends as cancelled.
			ex.printStackTrace();
			MemoryDialog.showDialog();
			return Status.CANCEL_STATUS;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any other failure, including a null provider when setMainEditor was not called,
			// becomes an error status that carries the message.
			return new Status(IStatus.ERROR, "com.calvetro.dbeditor",
					"An error has occured\n" + ex.getMessage());
		} finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	public void setMainEditor(TimeMainComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
		this.primersProvider = callbackComposite;
		setName(JOB_NAME
				+ " : "
				+ callbackComposite.getTimeEditor().getEditorInput()
						.getName());
	}
}
