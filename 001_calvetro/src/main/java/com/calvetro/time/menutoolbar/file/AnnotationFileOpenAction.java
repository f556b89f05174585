/*
 * Loads an annotation file into the editor. run shows a file dialog, pre-filled when a path was
 * given to the constructor, and records the chosen path and format flags in fields. run2 then
 * parses the file on a background thread under a cancelable progress dialog. The parser is picked
 * from those flags, and its result is wrapped in an AnnotationSet named after the file. That set
 * is handed to the editor on the UI thread, where it also becomes the annotation manager's source,
 * and the annotation viewer is shown after a load that ends without an exception.
 */
package com.calvetro.time.menutoolbar.file;

import com.calvetro.annotations.model.SequenceFeaturesModel;
import com.calvetro.annotations.parser.AnnotationAugustusParser;
import com.calvetro.annotations.parser.AnnotationGFF3Parser;
import com.calvetro.annotations.parser.AnnotationGTFParser;
import com.calvetro.annotations.parser.IAnnotationParser;
import com.calvetro.annotations.view.dialog.AnnotationFileOpenDialog;
import com.calvetro.csvUtils.GFFUtils;
import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.primers.Feature;
import com.calvetro.primers.FeaturesModel;
import com.calvetro.time.AnnotationSet;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.menutoolbar.AnnotationViewerShowAction;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class AnnotationFileOpenAction extends Action {
	TimeEditor timeEditor;
	/**
	 * This holds the path from the last dialog and is null until a file is chosen. Each run
	 * overwrites it, so the next dialog opens with the previous choice.
	 */
	String selectedFile = null;
	/**
	 * This is set from the dialog and picks the GFF3 parser over GTF, but only when isAugustus is
	 * false.
	 */
	boolean isGFF=false;
	boolean isAugustus=false;
	
	public AnnotationFileOpenAction(TimeEditor timeEditor) {
		super("Open Annotations file...",IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
	}
	
	public AnnotationFileOpenAction(TimeEditor timeEditor,String file) {
		super("Open Annotations file...",IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
		this.selectedFile = file;
	}
	
	@Override
	public void run() {
		// Both branches do the same work, except the second passes the current path so the dialog
		// opens with it.
		if (selectedFile == null ) {
			TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
			
			AnnotationFileOpenDialog csvDialog = new AnnotationFileOpenDialog(callbackComposite.getShell(), null);		
			csvDialog.open();
			
			selectedFile=csvDialog.getSelectedFile();
			isGFF=csvDialog.isGFF();
			isAugustus = csvDialog.isAugustusModel();
			csvDialog.close();
		} else {
			TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
			
			AnnotationFileOpenDialog csvDialog = new AnnotationFileOpenDialog(callbackComposite.getShell(),selectedFile);		
			csvDialog.open();
			
			selectedFile=csvDialog.getSelectedFile();	
			isGFF=csvDialog.isGFF();
			isAugustus = csvDialog.isAugustusModel();
			csvDialog.close();
		}
		
		// A null path, such as when the dialog yields no file, ends the action without loading
		// anything.
		if(selectedFile!=null){			
			run2(new File(selectedFile));
		}
	
	}
	
	@Deprecated
	private void run(File filePath) {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				
				try {
					monitor.beginTask("Loading Features ", IProgressMonitor.UNKNOWN);
					GFFUtils gffUtils = (GFFUtils) GFFUtils.createNewUtils(filePath, false, true);
					gffUtils.parse();
					List<List<String>> model = gffUtils.getModel(false, false);
					monitor.beginTask("Building Features Model", model.size());
					FeaturesModel featureModel = new FeaturesModel(filePath.getName());
					for (List<String> record: model) {
						Feature ann = FeaturesModel.createFeature(record, gffUtils.getHeaders());
						featureModel.addFeature(ann);
						monitor.worked(1);
					}					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					monitor.done();
				}
				
			}
		};
		
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(callbackComposite.getShell());
		try {
			progressMonitorDialog.run(true, true, runnable);
		} catch (InvocationTargetException | InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void run2(File filePath) {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				
				try {
					final IAnnotationParser parser ;
					SequenceFeaturesModel currentModel = null;
					// Augustus takes precedence: when isAugustus is true the GFF flag is ignored.
					// Otherwise isGFF true picks GFF3 and false picks GTF.
					if(isAugustus){
						parser = new AnnotationAugustusParser((TimeEditorInput)timeEditor.getEditorInput());
						currentModel=(SequenceFeaturesModel)parser.read(filePath.getPath(),monitor);
						
					} else {
						if (isGFF) {
							parser = new AnnotationGFF3Parser((TimeEditorInput)timeEditor.getEditorInput());
						} else {
							parser = new AnnotationGTFParser((TimeEditorInput)timeEditor.getEditorInput());
						}
						currentModel=(SequenceFeaturesModel)parser.read(filePath.getPath(),monitor);
					}
					
					final AnnotationSet annotationSet = new AnnotationSet();
					annotationSet.setSourceFile(filePath.getPath());
					annotationSet.setAnnotationSetName(filePath.getName());
					annotationSet.setFeatureModel(currentModel);
					
					TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
					// The runnable runs off the UI thread because fork is true, so the editor
					// changes are posted to the display thread. syncExec makes the worker wait
					// until the set is registered.
					callbackComposite.getDisplay().syncExec(new Runnable() {

						@Override
						public void run() {
							timeEditor.addAnnotationSet(annotationSet);
							// The set is added to the editor before its name is made the
							// annotation source.
							timeEditor.getAnnotationManager().setAnnotationSource(annotationSet.getAnnotationSetName());
						}
					});
					
				} catch (OperationCanceledException e) {
					e.printStackTrace();
					// A cancel from the parser becomes an InterruptedException, which the dialog
					// rethrows to run2. Any other failure is wrapped in an
					// InvocationTargetException.
					throw new InterruptedException();
				} catch (Exception e) {
					e.printStackTrace();
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
				
			}
		};
		
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(callbackComposite.getShell());
		try {
			// Both fork and cancelable are true. The viewer is shown only when run returns
			// normally; a thrown exception skips it and is only printed.
			progressMonitorDialog.run(true, true, runnable);
			AnnotationViewerShowAction showAction = new AnnotationViewerShowAction(true);
			showAction.run();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
}
