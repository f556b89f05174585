/*
 * Save drop-down of the annotation view: the constructor creates one set of save, save-as, export
 * and sequence-extraction actions bound to the view, and onCreateMenu places save and save-as, a
 * named separator, then the GFF export of the selection into the menu that ActionMenu caches.
 * onMenuDisplay does nothing, so the items are not refreshed when the menu opens.
 */
package com.calvetro.annotations.view.menus;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.actions.AnnotationViewSaveAction;
import com.calvetro.annotations.view.actions.ExportCSVAction;
import com.calvetro.annotations.view.actions.ExportGFFAction;
import com.calvetro.annotations.view.actions.ExtractSequencesAction;
import com.calvetro.annotations.view.actions.SaveAsAction;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class ExportMenu extends ActionMenu {


	AnnotationView annotationView;
	static String title = "Save Annotation";
	
	AnnotationViewSaveAction saveAction;
	SaveAsAction saveAsAction;
	
	ExportCSVAction exportAllCSVAction;
	ExportGFFAction exportAllGFFAction;
	
	ExportCSVAction exportSelectionCSVAction;
	ExportGFFAction exportSelectionGFFAction;
	
	ExtractSequencesAction extarctSequencesAction;
	
	public ExportMenu(AnnotationView annotationView) {
		super(title);
		// The save-as icon is taken from the workbench shared images, which requires a running
		// workbench at construction time.
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_ETOOL_SAVEAS_EDIT));
		this.annotationView = annotationView;
		saveAction = new AnnotationViewSaveAction(annotationView);
		saveAsAction = new SaveAsAction(annotationView);
		exportAllCSVAction = new ExportCSVAction(annotationView,false);
		exportAllGFFAction = new ExportGFFAction(annotationView,false);
		exportSelectionCSVAction = new ExportCSVAction(annotationView,true);
		exportSelectionGFFAction = new ExportGFFAction(annotationView,true);
		extarctSequencesAction = new ExtractSequencesAction(annotationView);
	}

	@Override
	public Menu onCreateMenu(Control parent) {
		MenuManager manager = new MenuManager();
		manager.add(saveAction);
		manager.add(saveAsAction);
		// Named separator that doubles as a group marker, so contributions can later be added to
		// the "Export Annotation" group.
		manager.add(new Separator("Export Annotation"));
		manager.add(exportSelectionGFFAction);
		return manager.createContextMenu(parent);
	}

	@Override
	void onMenuDisplay() {
	}
	

}
