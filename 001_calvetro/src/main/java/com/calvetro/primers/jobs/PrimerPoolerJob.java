/*
 * Background job that runs a prepared primer pooler and, unless the pooler reports that it was
 * cancelled, shows the result in the pooler view. setPrimerPoolerMain and setMainEditor must be
 * called before scheduling; setMainEditor also renames the job after the editor input. The pooler
 * runs on the job thread, and the view update is queued to the UI thread.
 */
package com.calvetro.primers.jobs;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.primers.PrimerPooler;
import com.calvetro.primers.view.PrimerPoolerView;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class PrimerPoolerJob extends Job {

	static final String JOB_NAME = "Primer Pooler";

	TimeMainComposite callbackComposite;
	PrimerPooler poolerMain;

	public PrimerPoolerJob() {
		super(JOB_NAME);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		try {
			monitor.beginTask("PrimerPooler ", -1);
			poolerMain.run(monitor);
			monitor.done();
			if (!poolerMain.isCanceled()) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						try {
							WorkspaceUtils
									.showView("com.calvetro.primers.view.PrimerPoolerView");
							PrimerPoolerView viewPart = (PrimerPoolerView) WorkspaceUtils
									.findView("com.calvetro.primers.view.PrimerPoolerView");
							if (viewPart != null) {
								// The view receives both the pooler, which holds the results, and
								// the composite.
								viewPart.updateInput(poolerMain,
										callbackComposite);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			monitor.done();
		}
		// Failures are only printed; the job returns OK on every path.
		return Status.OK_STATUS;
	}

	public void setMainEditor(TimeMainComposite callbackComposite) {
		this.callbackComposite = callbackComposite;
		setName(JOB_NAME
				+ " : "
				+ callbackComposite.getTimeEditor().getEditorInput()
						.getName());
	}

	public void setPrimerPoolerMain(PrimerPooler poolerMain) {
		this.poolerMain = poolerMain;
	}
}
