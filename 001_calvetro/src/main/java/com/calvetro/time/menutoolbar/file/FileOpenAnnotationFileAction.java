/*
 * Lets the user pick a GFF or GTF file and adds its features to the time editor as one annotation
 * set, behind a cancellable progress dialog. run() only obtains the path, and run(File) does the
 * work in a forked runnable. It parses with GFFUtils, turns each row into a Feature using the
 * parsed headers, gathers them in a FeaturesModel named after the file, then passes its annotation
 * set to the editor. Errors are printed to the console, not shown to the user.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.csvUtils.GFFUtils;
import com.calvetro.primers.Feature;
import com.calvetro.primers.FeaturesModel;
import com.calvetro.time.TimeMainComposite;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

public class FileOpenAnnotationFileAction extends Action {
	private TimeMainComposite callbackComposite;

	public FileOpenAnnotationFileAction(TimeMainComposite mainComposite) {
		super("Open Annotations file...", AS_PUSH_BUTTON);
		this.callbackComposite = mainComposite;
	}

	@Override
	public void run() {
		// Set the dialog properties
		FileDialog dialog = new FileDialog(callbackComposite.getShell(), SWT.OPEN);
		dialog.setText("Select GFF/GTF File");
		dialog.setFilterExtensions(new String[] { "*.gff", "*.gtf" });

		// Show the dialog
		String res = dialog.open();
		// open() returns null when the dialog is cancelled, so nothing is loaded.
		if (res != null) {
			
			run(new File(res));
		}

	}

	public void run(File filePath) {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {

					// -1 is IProgressMonitor.UNKNOWN, which gives an indeterminate bar while the
					// row count is not yet known.
					monitor.beginTask("Loading Features ", -1);
					GFFUtils gffUtils = (GFFUtils) GFFUtils.createNewUtils(filePath, false, true);
					gffUtils.parse();
					List<List<String>> model = gffUtils.getModel(false, false);

					// Once parsing is done, the second beginTask switches to one unit of work per
					// record.
					monitor.beginTask("Building Features Model", model.size());
					FeaturesModel featureModel = new FeaturesModel(filePath.getName());
					for (List<String> record : model) {
						Feature ann = FeaturesModel.createFeature(record, gffUtils.getHeaders());
						featureModel.addFeature(ann);
						monitor.worked(1);
					}
					// This is reached only if every row converts; an exception on any row skips
					// it, so no partial set is added.
					callbackComposite.getTimeEditor().addAnnotationSet(featureModel.getAnnotationSet());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					monitor.done();
				}
			}
		};

		ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(callbackComposite.getShell());
		try {
			// fork=true runs the runnable off the UI thread, and cancelable=true shows a Cancel
			// button.
			progressMonitorDialog.run(true, true, runnable);
		} catch (InvocationTargetException | InterruptedException e) {
			e.printStackTrace();
		}

	}
}
