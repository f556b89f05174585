/*
 * Saves the active provider's annotation set to a path the user picks in a save dialog, which
 * opens on the set's current source file. The chosen path and the set's current file name are
 * handed to SaveAnnotationSetJob, which is scheduled as an Eclipse job. If the dialog is
 * cancelled, no job is scheduled.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.IAnnotatedProvider;
import com.calvetro.dbeditor.jobs.SaveAnnotationSetJob;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.time.menutoolbar.file.ConvenienceDialogs;
import com.calvetro.e3utils.PreferenceManager;

import java.io.File;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class SaveAsAction extends AnnotationViewAction{

	static final String actionTitle = "Save as";
	
	public SaveAsAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ETOOL_SAVEAS_EDIT_DISABLED));
	}
	
	@Override
	public void updateStatus() {
		
	}
	
	@Override
	public void run() {
		File filePath = null;
		
		try{
			filePath = new File(annotationView.getActiveAnnotatedProvider().getAnnotationManager().getAnnotationSet().getSourceFile());
			// This call throws when the source path has no parent folder, so that case also goes
			// to the fallback below.
			filePath.getParentFile().getPath();
		}catch(Exception e){
			// A set with no source file starts the dialog in the workspace folder.
			filePath = new File(PreferenceManager.getInstance().get("workspace",System.getProperty("user.home") ));
		}
		FileDialog saveAsFileDialog = ConvenienceDialogs.saveAsAnnotationFile(WorkspaceUtils.getShell(), 
				filePath.getName(), filePath.getParentFile());
		// Returns null when the user cancels.
		String newFilePath = saveAsFileDialog.open();
		if(newFilePath != null){
			boolean confirmOk = true;
			if(confirmOk) {
				IAnnotatedProvider annotatedProvider = annotationView.getActiveAnnotatedProvider();
				// The job receives the old file name and the full new path.
				SaveAnnotationSetJob saveJob = new SaveAnnotationSetJob(annotatedProvider, 
						filePath.getName(), newFilePath);
				// setUser marks the job as user-started, so the platform reports its progress, and
				// LONG priority lets shorter jobs run first.
				saveJob.setUser(true);
				saveJob.setPriority(Job.LONG);
				saveJob.schedule();
			}
		}
	}
}
