/*
 * Edit drop-down of the annotation view offering undo, redo and search-and-check; the three
 * actions are built once in the constructor from the shared view and reused each time ActionMenu
 * rebuilds the menu after disposal, and nothing happens when the menu is shown.
 */
package com.calvetro.annotations.view.menus;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.annotations.view.actions.RedoAction;
import com.calvetro.annotations.view.actions.SearchAndCheckAction;
import com.calvetro.annotations.view.actions.UndoAction;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class EditMenu extends ActionMenu {

	private Menu menu;
	AnnotationView annotationView;
	UndoAction undoAction;
	RedoAction redoAction;
	SearchAndCheckAction searchAction;
	
	public EditMenu(AnnotationView annotationView) {
		super("Edit");
		// The icon comes from the workbench shared images, so PlatformUI must already have a
		// running workbench when this menu is constructed.
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_DEF_VIEW));
		this.annotationView = annotationView;
		undoAction = new UndoAction(annotationView);
		redoAction = new RedoAction(annotationView);
		searchAction = new SearchAndCheckAction(annotationView);
	}
	
	@Override
	Menu onCreateMenu(Control parent) {
		MenuManager manger = new MenuManager();
		manger.add(undoAction);
		manger.add(redoAction);
		manger.add(new Separator());
		manger.add(searchAction);
		return manger.createContextMenu(parent);
	}

	@Override
	void onMenuDisplay() {
	}

}
