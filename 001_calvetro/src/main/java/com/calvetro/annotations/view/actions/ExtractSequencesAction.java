/*
 * Extracts sequences for the annotations checked in the view. It shows a message and stops when
 * none are checked; otherwise it opens an options dialog and, on OK, schedules a user-visible,
 * long-priority ExtractSequencesJob.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.dialog.ExrtactSequencesDialog;
import com.calvetro.commons.SharedImages;
import com.calvetro.dbeditor.jobs.ExtractSequencesJob;

import java.util.Collection;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;

public class ExtractSequencesAction extends AnnotationViewAction {

	static final String actionTitle = "Extract Sequences ";

	public ExtractSequencesAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, SharedImages.ARROWRIGHT_DESC);
	}

	@Override
	public void updateStatus() {

	}

	@Override
	public void run() {
		// Without a current model, the action does nothing.
		if (annotationView.getCurrentModel() != null) {
			Collection<IAnnotatedFeature> selections = annotationView.getCheckedAnnotations();
			if (selections.size() == 0) {
				MessageDialog.openInformation(annotationView.getShell(), "Extract Sequences",
						"No Annotation is checked in the viewer, Please check/select annotaions before trying to extract.");
				return;
			}

			ExrtactSequencesDialog dil = new ExrtactSequencesDialog(annotationView.getShell(), annotationView);
			// The checked collection only decides whether the dialog opens; the job receives the
			// dialog's extract options and the view itself.
			if (dil.open() == Dialog.OK) {
				ExtractSequencesJob extractSequencesJob = new ExtractSequencesJob(dil.getExtractOptions(), annotationView);
				extractSequencesJob.setUser(true);
				extractSequencesJob.setPriority(Job.LONG);
				extractSequencesJob.schedule();
				System.out.println("Result");
			}

		}
	}

}
