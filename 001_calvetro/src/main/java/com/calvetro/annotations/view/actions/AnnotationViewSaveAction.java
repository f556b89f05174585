/*
 * Toolbar Save action that asks the user to accept overwriting the source file. On OK it schedules
 * a user-visible, long-priority SaveAnnotationSetJob built from the annotation view. Its
 * updateStatus is empty, so TOOLBAR_STATUS notifications leave the action unchanged.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.dbeditor.jobs.SaveAnnotationSetJob;
import com.calvetro.e3utils.WorkspaceUtils;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class AnnotationViewSaveAction extends AnnotationViewAction {

	static final String actionTitle = "Save";

	public AnnotationViewSaveAction(AnnotationView annotationView) {
		super(annotationView, actionTitle,
				PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ETOOL_SAVE_EDIT));
		// Shared workbench icon shown while the action is disabled.
		this.setDisabledImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_ETOOL_SAVE_EDIT_DISABLED));
		setToolTipText("Save Current set of annotation");
	}

	@Override
	public void run() {
		final boolean confirmOk = MessageDialog.openConfirm(WorkspaceUtils.getShell(), "Save Annotation",
				"SeqEditor does not keep track of comments inside GFF files, so any prevoius comments will be lost by this action, as it will override the prevoius file.\nDo you want to continue ? if not you can save as new file instead.");
		if (confirmOk) {
			SaveAnnotationSetJob saveJob = new SaveAnnotationSetJob(annotationView);
			saveJob.setUser(true);
			saveJob.setPriority(Job.LONG);
			saveJob.schedule();
		}

	}

	@Override
	public void updateStatus() {
		
	}

}
