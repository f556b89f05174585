/*
 * Writes one annotation set of the active editor to a GFF or GTF file, either back to its source
 * file or to a new file, with an optional subset of features to export. The constructors choose
 * the set (the default set when the name is null), the target file name, whether the file is
 * created, and the selection. run passes the stored file name to runSaveAction, which picks a
 * writer, writes the features grouped by sequence while reporting progress, and closes the file. A
 * feature is written only if its Start is not after its End and, when a selection exists, it is in
 * the selection.
 */
package com.calvetro.dbeditor.jobs;

import com.calvetro.annotations.IAnnotatedFeature;
import com.calvetro.annotations.model.GFF3Model;
import com.calvetro.annotations.model.SequenceFeaturesModel;
import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.IAnnotatedProvider;
import com.calvetro.annotations.writer.GFFModelWriter;
import com.calvetro.annotations.writer.GTFModelWriter;
import com.calvetro.annotations.writer.ModelWriter;
import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.dbeditor.editors.TimeSequence;
import com.calvetro.time.IAnnotationSet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SaveAnnotationSetJob extends Job {

	/**
	 * Null means every feature of the set is written.
	 */
	Set<IAnnotatedFeature> selections = null;
	IAnnotationSet annotationSet;
	IAnnotatedProvider annotatedProvider;
	/**
	 * Used as the task size: the set's feature count, or the selection size for exports.
	 */
	int totalWork = 100;
	
	@Deprecated
	public SaveAnnotationSetJob(AnnotationView annotationView) {
		super("Save Annotation");
		annotatedProvider =  annotationView.getActiveAnnotatedProvider();
		this.annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet();
		this.totalWork = annotationSet.getModel().getFeatureCollection().size();
		this.annotatinFileName = annotationSet.getSourceFile();
	}

	@Deprecated
	public SaveAnnotationSetJob(AnnotationView annotationView, String annotatinFileName) {
		super("Save As Annotation");
		// Save-as paths create the target file and choose the format from its extension.
		createFile = true;
		annotatedProvider =  annotationView.getActiveAnnotatedProvider();
		this.annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet();
		this.totalWork = annotationSet.getModel().getFeatureCollection().size();
		this.annotatinFileName = annotatinFileName;
	}

	public SaveAnnotationSetJob(IAnnotatedProvider annotatedProvider, String annotationSetName) {
		super("Save Annotation");
		this.annotatedProvider =  annotatedProvider;
		if (annotationSetName == null)
			this.annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet();
		else 
			this.annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet(annotationSetName);
		this.totalWork = annotationSet.getModel().getFeatureCollection().size();
		this.annotatinFileName = annotationSet.getSourceFile();
	}

	public SaveAnnotationSetJob(IAnnotatedProvider annotatedProvider, String annotationSetName , String newAnnotationSetFileName) {
		super("Save As Annotation");
		createFile = true;
		this.annotatedProvider =  annotatedProvider;
		if (annotationSetName == null)
			this.annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet();
		else 
			this.annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet(annotationSetName);
		this.totalWork = annotationSet.getModel().getFeatureCollection().size();
		this.annotatinFileName = newAnnotationSetFileName;
	}

	public SaveAnnotationSetJob(IAnnotatedProvider annotatedProvider, String annotationSetName , Set<IAnnotatedFeature> selections, String newAnnotationSetFileName) {
		super("Export Annotations");
		createFile = true;
		this.selections = selections;
		this.annotatedProvider =  annotatedProvider;
		if (annotationSetName == null)
			this.annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet();
		else 
			this.annotationSet = annotatedProvider.getAnnotationManager().getAnnotationSet(annotationSetName);
		// This constructor needs a non-null selection, because it reads the selection's size here.
		this.totalWork = selections.size();
		this.annotatinFileName = newAnnotationSetFileName;
	}
	
	
	/**
	 * These initialisers run before every constructor body, even though they are written after the
	 * constructors, so the values the constructors assign are kept.
	 */
	String annotatinFileName = null; 
	boolean createFile = false;
	
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		return runSaveAction ( monitor , annotatinFileName);
	}

	protected IStatus runSaveAction(IProgressMonitor monitor, String annotatinFileName) {

		List<IAnnotatedFeature> hasErrors = new ArrayList<IAnnotatedFeature>();
		monitor.beginTask("Save to : "+annotatinFileName, totalWork);

		TimeEditor editor = (TimeEditor) annotatedProvider;
		TimeEditorInput input = (TimeEditorInput) editor.getEditorInput();
		File outputFile = new File(annotatinFileName);
		// createNewFile returns false without error when the file already exists, so an existing
		// target goes on to be written.
		if(createFile) {
			try {
				outputFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return new Status(IStatus.ERROR, "com.calvetro.dbeditor", "Can not create new file  : "+annotatinFileName);
			}
		}
		// For a plain save, the set's source file must already exist.
		if(!outputFile.exists()) {
			return new Status(IStatus.ERROR, "com.calvetro.dbeditor", "Can not locate input file  : "+annotatinFileName);
		}
		ModelWriter writer = null;
		// When creating, an extension of gff or gff3 (in any case) gives GFF and anything else
		// gives GTF; otherwise a GFF3Model gives GFF.
		if(createFile) {
			if(isGFF(annotatinFileName))
				writer = new GFFModelWriter(outputFile, annotationSet.getModel());
			else 
				writer = new GTFModelWriter(outputFile, annotationSet.getModel());
		} else {
			if(annotationSet.getModel() instanceof GFF3Model) 
				writer = new GFFModelWriter(outputFile, annotationSet.getModel());
			else
				writer = new GTFModelWriter(outputFile, annotationSet.getModel());
		}
		
		try {
			writer.open();
		} catch (IOException e1) {
			e1.printStackTrace();
			return new Status(IStatus.ERROR, "com.calvetro.dbeditor", "Can not open file  : "+annotatinFileName, e1);
		}
		// One report of 100 units per 100 written features, so 250 written features report 200
		// units.
		int reportIn = 100;
		int countToReportIn = reportIn;
		try {
			// Only models of this type have their features written; for any other model the file
			// is opened and closed with no features.
			if(annotationSet.getModel() instanceof SequenceFeaturesModel) {
				// Output follows the editor's sequence order, then the set's other sequences in
				// the order of its features, so every feature of the set is written.
				Set<String> seqNames = new LinkedHashSet<String>();
				for(TimeSequence seq: input.getSequences())
					seqNames.add(seq.getSequenceName());
				for(IAnnotatedFeature feature: annotationSet.getModel().getFeatureCollection())
					seqNames.add(feature.getAttribute("SeqName").toString());
				for(String seqName: seqNames) {
					// Null means the set has no features on this sequence.
					List<IAnnotatedFeature> list = ((SequenceFeaturesModel)annotationSet.getModel()).getFeatureCollection(seqName);
					if(list != null) {
						monitor.subTask("Writing feature for : "+seqName);
						for(IAnnotatedFeature feature: list) {
							if (toWrite(feature)) {
								writer.write(feature);
								if (monitor.isCanceled()) {
									// The writer is cancelled before returning, and close is not
									// reached.
									writer.cancel();
									return Status.CANCEL_STATUS;
								}
								// report progress once every reportIn written features
								if(--countToReportIn == 0) {
									monitor.worked(100);
									countToReportIn = reportIn;
								}
							}
						}
					}
				}
			}
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			return new Status(IStatus.ERROR, "com.calvetro.dbeditor", "Can not write file  : "+annotatinFileName, e);
		}
		monitor.done();
		return Status.OK_STATUS;
	}
	private boolean toWrite(IAnnotatedFeature feature) {
		// A feature whose bases were all deleted (Start after End) is left out, as the view hides it.
		if ((int) feature.getAttribute("Start") > (int) feature.getAttribute("End"))
			return false;
		if(selections != null) {
			if(selections.contains(feature)) {
				return true;
			} else return false;
		}
		return true;
	}
	
	/**
	 * The extension is the text after the last dot: "a.GFF3" gives true, while "a.gtf" and a name
	 * with no extension give false.
	 */
	public boolean isGFF(String selectedFile) {
		if (!FilenameUtils.getExtension(selectedFile ).equalsIgnoreCase("gff") && !FilenameUtils.getExtension(selectedFile ).equalsIgnoreCase("gff3")) 
			return false;
		return true;
	}
}
