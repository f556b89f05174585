/*
 * Closes one named annotation set from the annotation view. It offers to save unsaved changes
 * through two dialogs, then removes the set from the provider's annotation manager. When the
 * closed set was the manager's current one, it also hides the whole view.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.IAnnotatedProvider;
import com.calvetro.dbeditor.jobs.SaveAnnotationSetJob;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.time.IAnnotationSet;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

public class AnnotationViewCloseAction extends Action {

	static final String actionTitle = "Close";
	AnnotationView annotationView;
	IAnnotatedProvider annotatedProvider;
	String annotationSetName;

	public AnnotationViewCloseAction(AnnotationView annotationView) {
		this.annotationView = annotationView;
	}

	/**
	 * The set is looked up by this name on every run; a name with no matching set gives null, and
	 * run then does nothing.
	 */
	public AnnotationViewCloseAction(AnnotationView annotationView, IAnnotatedProvider annotatedProvider,
			String annotationSetName) {
		this(annotationView);
		setToolTipText("Close annotation view");
		this.annotatedProvider = annotatedProvider;
		this.annotationSetName = annotationSetName;
	}

	@Override
	public void run() {
		// Decided before the removal below, so the identity comparison reflects the manager's
		// current set as it was on entry.
		boolean closeLater = false;
		IAnnotationSet annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet(annotationSetName);
		if (annotationSet != null && annotationSet == annotatedProvider.getAnnotationManager().getAnnotationSet()) {
			closeLater = true;
		}
		if (annotationSet != null && annotationSet.canSave()) {
			final boolean confirmOk = MessageDialog.openQuestion(WorkspaceUtils.getShell(), "Close Annotation",
					"There is un saved chanes in this file, Do you want save now ? ");
			if (confirmOk) {
				// A save needs a yes to the question and an OK to this overwrite warning; the job
				// is given the provider and the set name, not the set object.
				final boolean confirmOkOverride = MessageDialog.openConfirm(WorkspaceUtils.getShell(),
						"Save Annotation",
						"SeqEditor does not keep track of comments inside GFF files, so any prevoius comments will be lost by this action, as it will override the prevoius file.\nDo you want to continue ? if not you can save as new file instead.");
				if (confirmOkOverride) {
					SaveAnnotationSetJob saveJob = new SaveAnnotationSetJob(annotatedProvider, annotationSetName);
					saveJob.setUser(true);
					saveJob.setPriority(Job.LONG);
					saveJob.schedule();
				}
			}
		}
		if (annotationSet != null) {
			// The set is removed whether or not the user chose to save. schedule() returns at
			// once, so a save job runs after this removal. A set with no unsaved changes is removed too.
			annotatedProvider.getAnnotationManager().removeAnnotationSet(annotationSet);
		}
		if (closeLater) {
			// The view is hidden by its id only after the set has been removed from the manager.
			WorkspaceUtils.hideView("com.calvetro.annotations.view.AnnotationView");
		}
	}

}
