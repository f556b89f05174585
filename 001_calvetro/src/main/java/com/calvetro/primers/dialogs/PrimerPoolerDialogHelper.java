/*
 * Lets the user edit the threshold in a PrimerPooler's argument object and then reruns the
 * pooler's interaction step in the background. The static factory returns the dialog typed as a
 * plain Dialog. On OK the text is parsed as a double. A bad number shows an error and keeps the
 * dialog open. Otherwise the threshold is stored and a Job calls run_interaction; unless
 * cancelled, the UI thread then opens the pooler view and refreshes it.
 */
package com.calvetro.primers.dialogs;

import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.primers.PrimerPooler;
import com.calvetro.primers.view.PrimerPoolerView;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;

public class PrimerPoolerDialogHelper {

	public static class PrimerPoolerThresholdDialog extends Dialog {
		PrimerPooler poolerMain;
		Text txt;

		public PrimerPoolerThresholdDialog(Shell parentShell,
				PrimerPooler poolerMain) {
			super(parentShell);
			this.poolerMain = poolerMain;
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			shell.setText("Primer Pooler");
		}

		@Override
		protected Control createDialogArea(Composite workArea) {
			Composite parent = (Composite) super.createDialogArea(workArea);
			GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
			gd.widthHint = 150;
			Composite composite = new Composite(parent, SWT.NONE);

			composite.setLayout(new GridLayout(2, false));
			composite.setLayoutData(gd);

			Label label = new Label(composite, SWT.NONE);
			gd = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
			label.setLayoutData(gd);
			label.setText("New Threshold Value");

			txt = new Text(composite, SWT.BORDER);
			gd = new GridData(SWT.LEFT, SWT.BEGINNING, true, false, 1, 1);
			txt.setLayoutData(gd);
			// Prefills the field with the current threshold, so pressing OK without editing reruns
			// the interaction with the same value.
			txt.setText(poolerMain.getPrimerPoolerArgs().getThreshold() + "");

			return composite;
		}

		@Override
		protected void okPressed() {
			double threshold;
			try {
				threshold = Double.parseDouble(txt.getText());
			} catch (NumberFormatException e) {
				MessageDialog.openError(getShell(), "Primer Pooler",
						"The threshold value must be a number.");
				// Returning before super.okPressed keeps the dialog open so the value can be
				// corrected; no job is scheduled.
				return;
			}
			// The threshold is written before the job is built and scheduled, so run_interaction
			// sees the new value.
			poolerMain.getPrimerPoolerArgs().setThreshold(threshold);

			Job newPrimerJob = new Job("Primer Pooler Interaction : "
					+ poolerMain.getPrimerPoolerArgs().getResultName()) {

				protected IStatus run(IProgressMonitor monitor) {
					try {
						monitor.beginTask("PrimerPooler ", IProgressMonitor.UNKNOWN);
						poolerMain.run_interaction(monitor);
						monitor.done();
						if (!monitor.isCanceled()) {
							// Showing and refreshing the view must happen on the SWT UI thread, so
							// it is posted with asyncExec instead of running on the job's worker
							// thread.
							Display.getDefault().asyncExec(new Runnable() {
								public void run() {
									try {
										WorkspaceUtils.showView("com.calvetro.primers.view.PrimerPoolerView");
										final PrimerPoolerView viewPart = (PrimerPoolerView) WorkspaceUtils
												.findView("com.calvetro.primers.view.PrimerPoolerView");
										// findView can return null, for example if showView
										// failed; in that case nothing is refreshed.
										if (viewPart != null) {
											viewPart.updateInput();
										}
									} catch (PartInitException e) {
										e.printStackTrace();
									}
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
						// A failure is reported through the job's ERROR status, carrying the
						// exception, rather than through a dialog.
						return new Status(IStatus.ERROR, "com.calvetro.dbeditor",
								"Primer Pooler interaction failed", e);
					} finally {
						// done() runs again here so the monitor is also ended on the exception
						// path, where the call inside the try is skipped.
						monitor.done();
					}
					return Status.OK_STATUS;
				}

			};
			newPrimerJob.setPriority(Job.LONG);
			newPrimerJob.schedule();
			// The dialog closes right after scheduling and does not wait for the job to finish.
			super.okPressed();
		}

	}

	public static Dialog getPrimerPoolerThresholdDialog(Shell parentShell,
			PrimerPooler poolerMain) {
		return new PrimerPoolerThresholdDialog(parentShell, poolerMain);
	}
}
