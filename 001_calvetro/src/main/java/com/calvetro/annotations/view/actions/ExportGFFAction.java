/*
 * Exports the checked annotations of the current model to a file chosen in a save dialog, using a
 * background SaveAnnotationSetJob. It shows an information dialog and stops when nothing is
 * checked, and proposes a path based on the active set's source file. Nothing is scheduled when
 * the dialog is cancelled.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.commons.SharedImages;
import com.calvetro.dbeditor.jobs.SaveAnnotationSetJob;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.time.menutoolbar.file.ConvenienceDialogs;
import com.calvetro.e3utils.PreferenceManager;

import java.io.File;
import java.util.Set;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.FileDialog;

public class ExportGFFAction extends AnnotationViewAction {

	static final String actionTitle = "Export Checked";
	boolean onlySelection;

	public ExportGFFAction(AnnotationView annotationView, boolean onlySelection) {
		super(annotationView, actionTitle, SharedImages.ARROWRIGHT_DESC);
		this.onlySelection = onlySelection;
	}

	@Override
	public void updateStatus() {

	}

	@Override
	public void run() {
		// Without a current model, run does nothing and shows no message.
		if (annotationView.getCurrentModel() != null) {
			Set<IAnnotatedFeature> selections = annotationView.getCheckedAnnotations();
			if (selections.size() == 0) {
				MessageDialog.openInformation(annotationView.getShell(), "Export Annotations",
						"No Annotation is checked in the viewer, Please check/select annotaions before trying to export.");
				return;
			}

			File filePath = null;
			// Any failure in this chain, including a source file with no parent directory
			// (getParentFile returns null, so getPath throws), falls back to the workspace
			// preference, which defaults to the user's home directory.
			try {
				filePath = new File(annotationView.getActiveAnnotatedProvider().getAnnotationManager()
						.getAnnotationSet().getSourceFile());
				filePath.getParentFile().getPath();
			} catch (Exception e) {

				filePath = new File(PreferenceManager.getInstance().get("workspace", System.getProperty("user.home")));
			}
			filePath = new File(ConvenienceDialogs.suggestSafeName(filePath.getAbsolutePath()));
			FileDialog saveAsFileDialog = ConvenienceDialogs.saveAsAnnotationFile(WorkspaceUtils.getShell(),
					filePath.getName(), filePath.getParentFile());
			String newFilePath = saveAsFileDialog.open();

			// open returns null when the user cancels, so nothing is saved then.
			if (newFilePath != null) {
				// The job receives the checked set, the chosen path and the name of the manager's
				// current set.
				SaveAnnotationSetJob saveJob = new SaveAnnotationSetJob(annotationView.getActiveAnnotatedProvider(),
						annotationView.getActiveAnnotatedProvider().getAnnotationManager().getAnnotationSet()
								.getAnnotationSetName(),
						selections, newFilePath);
				saveJob.setUser(true);
				saveJob.setPriority(Job.LONG);
				saveJob.schedule();
			}
		}
	}

}
