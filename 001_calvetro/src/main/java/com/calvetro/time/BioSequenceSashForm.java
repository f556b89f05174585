/*
 * Abstract split pane that shows one biological sequence and, in a second pane, a tabbed
 * AnnotationsComposite. It stores the sequence's file and working directory. Annotation results
 * come in as tabs through addAnnotationsTab. showHideAnnotationSet links an annotation set to the
 * workbench AnnotationView and closes the set's tab if one is open. Subclasses supply the
 * sequence, the annotations composite and selection.
 */
package com.calvetro.time;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.dbeditor.editors.TimeSequence;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.javabiotoolkit.Annotation;
import com.calvetro.javabiotoolkit.BioSequence;
import com.calvetro.time.annotations_composite.AnnotationsComposite;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

public abstract class BioSequenceSashForm extends SashForm implements ITimeTab {
	
	protected static final NumberFormat numberFormat = NumberFormat.getInstance();
	protected File file;
	protected File directory;
	protected TimeMainComposite callbackComposite;
	protected TimeSequence timeSequence;
	protected AnnotationsComposite annotationsComposite;
	
	/**
	 * Only the time sequence is kept here; subclasses must assign annotationsComposite, or the
	 * methods that use it fail or do nothing.
	 */
	public BioSequenceSashForm(final TimeSequence timeSequence, TimeMainComposite callbackComposite, Composite parent, int style) {
		super(parent, style);
		this.timeSequence = timeSequence;
	}
	
	@Override
	public File getFile() {
		return file;
	}
	
	@Override
	public File getDirectory() {
		return directory;
	}
	
	@Override
	public void setFile(File file) {
		this.file = file;
	}
	
	/**
	 * A file is turned into its parent folder, then the loop climbs to a readable ancestor; a
	 * missing path leaves the directory unchanged.
	 */
	@Override
	public void setDirectory(File f) {
		if (f.exists()) {
			if (f.isFile()) {
				f = f.getParentFile();
			}
			if (f.isDirectory()) {
				while (!f.canRead()) {
					f = f.getParentFile();
				}
			}
			this.directory = f;
		}
	}
	
	public abstract BioSequence getSequence();
	
	public abstract AnnotationsComposite getAnnotationsComposite();
	
	public abstract void select(List<Annotation> annotations);
	
	/**
	 * Does nothing until a subclass has created the annotations pane. Clearing a maximized control
	 * makes both panes visible again, so the new tab can be seen.
	 */
	public void addAnnotationsTab(String tabTitle, List<Annotation> annotations, boolean saveSet) {
		if (annotationsComposite != null) {
			annotationsComposite.addAnnotationsTab(tabTitle, annotations);
			if (getMaximizedControl() != null) {
				setMaximizedControl(null);
			}
		}
	}
	
	public void addAnnotationsTab(String tabTitle, List<Annotation> annotations) {
		this.addAnnotationsTab(tabTitle, annotations, false);
	}

	@Override
	public void showHideAnnotationSet(
			IAnnotationSet annotationSet) {
		// The view is opened first and then looked up, so it exists before it receives the set;
		// any failure here is swallowed, and closing the tab below still happens.
		try {
			String seqName = this.getSequence().getSeqName();
			WorkspaceUtils.showView("com.calvetro.annotations.view.AnnotationView");
			AnnotationView annotatinoView = (AnnotationView) WorkspaceUtils.findView("com.calvetro.annotations.view.AnnotationView");
			annotationSet.setActiveSequnce(seqName);
			if (annotatinoView != null) {
				annotatinoView.setAnnotationModel(annotationSet);
			}
		} catch (Exception e) {
			//Silent
		}
		this.getSequence().getSeqName();
		// Tabs are matched by their title text, so this closes the tab whose title equals the
		// set's name.
		if (annotationsComposite.isShowingAnnotaionSet(annotationSet.getAnnotationSetName())) {
			annotationsComposite.closeOpenedAnnotation(annotationSet.getAnnotationSetName());
		}
	}

	@Override
	public boolean isShowingAnnotaionSet(String keySet) {
		return this.annotationsComposite.isShowingAnnotaionSet(keySet);
	}
	
	/**
	 * For subclasses.
	 */
	@Override
	public void deleteSelection() {
		
	}

	public TimeSequence getTimeSequence() {
		return this.timeSequence;
	}
}
