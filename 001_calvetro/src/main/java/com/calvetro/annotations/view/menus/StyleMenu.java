/*
 * Color drop-down of the annotation view, holding selection by term and applying colours to the
 * editor with a separator between; both actions are created once against the shared view and
 * reused by every menu ActionMenu builds.
 */
package com.calvetro.annotations.view.menus;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.actions.ApplyColorToEditorAction;
import com.calvetro.annotations.view.actions.SelectByTermAction;
import com.calvetro.commons.SharedImages;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class StyleMenu extends ActionMenu {

	AnnotationView annotationView;
	static String title = "Color";
	
	SelectByTermAction selectByTermAction = null;
	ApplyColorToEditorAction applyColorToEditorAction = null;
	
	
	public StyleMenu(AnnotationView annotationView) {
		super(title);
		setImageDescriptor(SharedImages.SQUARERED_DESC);
		this.annotationView = annotationView;
		selectByTermAction = new SelectByTermAction(annotationView);
		applyColorToEditorAction = new ApplyColorToEditorAction(annotationView);
	}

	@Override
	public Menu onCreateMenu(Control parent) {
		MenuManager manager = new MenuManager();
		manager.add(selectByTermAction);
		// An unnamed separator, so unlike the named ones in the other menus it offers no group
		// name for later contributions.
		manager.add(new Separator());
		manager.add(applyColorToEditorAction);
		return manager.createContextMenu(parent);
	}

	@Override
	void onMenuDisplay() {
	}
	

}
