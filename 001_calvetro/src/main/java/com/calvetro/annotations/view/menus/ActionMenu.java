/*
 * Base for toolbar actions that open a drop-down: the action is its own menu creator, builds its
 * SWT menu once through the subclass hook onCreateMenu and caches it until it is disposed, and a
 * listener attached at creation calls onMenuDisplay every time the menu is shown. Pressing the
 * tool item reuses the same cached menu, and dispose detaches the listener and drops the menu so
 * the next getMenu builds a fresh one.
 */
package com.calvetro.annotations.view.menus;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

public abstract class ActionMenu extends Action implements
		IMenuCreator {

	private Menu menu;
	MenuListener menuListener;
	
	public ActionMenu(String actionMenuTitle) {
		super(actionMenuTitle, IAction.AS_DROP_DOWN_MENU);
		setMenuCreator(this);
		menuListener = new MenuListener() {

			@Override
			public void menuShown(MenuEvent e) {
				onMenuDisplay();
			}

			@Override
			public void menuHidden(MenuEvent e) {				
			}
		};
	}
	
	@Override
	public void dispose() {
		if (menu!=null && !menu.isDisposed()){
			menu.removeMenuListener(menuListener);
			menu.dispose();
			menu = null;
		}
	}

	/**
	 * Shows the drop-down menu below the tool item that was pressed.
	 */
	public void runWithEvent(Event event) {
		if (event.widget instanceof ToolItem) {
			ToolItem toolItem = (ToolItem) event.widget;
			Control control = toolItem.getParent();

			Menu menu = getMenu(control);
			Rectangle bounds = toolItem.getBounds();
			// Bottom-left corner of the item relative to its toolbar, e.g. bounds x=40, y=0,
			// height=22 give (40, 22); toDisplay turns it into screen coordinates, which
			// setLocation expects.
			Point topLeft = new Point(bounds.x, bounds.y + bounds.height);
			menu.setLocation(control.toDisplay(topLeft));
			menu.setVisible(true);
		}
	}

	@Override
	public Menu getMenu(Control parent) {
		if (menu == null || menu.isDisposed()) {
			menu = onCreateMenu(parent);
			menu.addMenuListener(menuListener);
		}
		return menu;
	}

	public Menu getMenu(Menu parent) {
		throw new UnsupportedOperationException(" public Menu getMenu(final Menu parent) not implemented yet");
	}

	abstract Menu onCreateMenu(Control parent);
	
	abstract void onMenuDisplay();

}
