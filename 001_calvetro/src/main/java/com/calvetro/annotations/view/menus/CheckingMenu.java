/*
 * Check drop-down of the annotation view, built on ActionMenu; both actions are created once in
 * the constructor against the shared view, so every rebuild of the menu reuses the same action
 * objects.
 */
package com.calvetro.annotations.view.menus;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.actions.CheckByColorAction;
import com.calvetro.annotations.view.actions.SelectByMultiCriteriaAction;
import com.calvetro.commons.SharedImages;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class CheckingMenu extends ActionMenu {

	AnnotationView annotationView;
	static String title = "Check";
	
	CheckByColorAction selectByColorAction = null;
	SelectByMultiCriteriaAction selectByMultiCriteriaAction = null;
	
	
	public CheckingMenu(AnnotationView annotationView) {
		super(title);
		setImageDescriptor(SharedImages.CHECKENABLED_DESC);
		this.annotationView = annotationView;
		selectByColorAction = new CheckByColorAction(annotationView);
		selectByMultiCriteriaAction = new SelectByMultiCriteriaAction(annotationView);
	}

	@Override
	public Menu onCreateMenu(Control parent) {
		MenuManager manager = new MenuManager();
		manager.add(selectByColorAction);
		manager.add(selectByMultiCriteriaAction);
		// Named separator that also serves as a group marker, so later contributions can be
		// appended under the group "Export".
		manager.add(new Separator("Export"));
		return manager.createContextMenu(parent);
	}

	@Override
	void onMenuDisplay() {
	}
	

}
