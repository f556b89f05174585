/*
 * Background job that runs a separate singleplex primer search for each input sequence,
 * registering each search with the provider, then shows the results in the primers view. setInput
 * and setMainEditor must be called before scheduling; setMainEditor supplies the provider and the
 * composite whose editor feeds the view, and it renames the job. The searches run one after
 * another on the job thread, and the view update is queued to the UI thread.
 */
package com.calvetro.primers.jobs;

import com.calvetro.dbeditor.MemoryDialog;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.primers.IPrimersProvider;
import com.calvetro.primers.InputSeqArgs;
import com.calvetro.primers.SingleplexPrimerSearch;
import com.calvetro.primers.view.PrimersView;
import com.calvetro.time.TimeMainComposite;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.primer3.libprimer3.P3GlobalSettings;

public class SingleplexPrimerSearchJob extends Job {

	static final String JOB_NAME = "Singleplex Search";

	TimeMainComposite callbackComposite;
	IPrimersProvider primersProvider;
	Collection<P3GlobalSettings> inputSeqP3GlobalSettings;
	Collection<InputSeqArgs> inputSeqArgs;

	public SingleplexPrimerSearchJob() {
		super(JOB_NAME);
	}

	public void setInput(Collection<InputSeqArgs> inputSeqArgs) {
		this.inputSeqArgs = inputSeqArgs;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			monitor.beginTask("Singleplex Primer Search ", -1);
			// An empty collection runs no search but still refreshes the view. A null collection
			// throws and yields an error status.
			for (InputSeqArgs inputSeqArg : inputSeqArgs) {
				monitor.subTask("Start Search For "
						+ inputSeqArg.getSequanceName());
				SingleplexPrimerSearch primerFinder = new SingleplexPrimerSearch(
						inputSeqArg);
				primersProvider.addPrimerSearch(primerFinder);
				primerFinder.getPrimers(monitor);
				// beginTask was given -1, IProgressMonitor.UNKNOWN, so these ticks mark progress
				// without a known total.
				monitor.worked(1);
			}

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
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			monitor.done();
		} catch (OutOfMemoryError e) {
			// OutOfMemoryError is caught apart from Exception; the job shows the memory dialog and
			// ends as cancelled.
			e.printStackTrace();
			MemoryDialog.showDialog();
			return Status.CANCEL_STATUS;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Other failures return an error status that keeps the exception as its cause, unlike
			// the multiplex job, which keeps only the message.
			return new Status(IStatus.ERROR, "com.calvetro.dbeditor", JOB_NAME
					+ " failed", ex);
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
