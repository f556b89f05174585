package com.calvetro.time.menutoolbar;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A drop-down menu shown under a toolbar item. Subclasses create the items in fillMenuItems and
 * refresh sub menus in beforeShowMenu.
 */
public abstract class TimeMenu {
	/**
	 * Data key holding a menu item's status line text; an item without it shows an empty message.
	 */
	protected static final String MENU_ITEM_STATUS_LINE_MSGKEY = "MenuItemStatusLineMessage";

	TimeEditor timeEditor;

	public TimeMenu(TimeEditor timeEditor) {
		//Create the menu items
		this.timeEditor = timeEditor;
		final TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		menu = new Menu(callbackComposite.getShell());
		// Runs during the superclass constructor, before subclass field initialisers. Fields those
		// initialisers assign, such as isEmptyView, are reset after it returns.
		fillMenuItems();
		// Only top-level items get an Arm listener; items added later or in sub menus show no
		// status message.
		for (final MenuItem mi : menu.getItems()) {
			mi.addListener(SWT.Arm, new Listener() {
				public void handleEvent(Event e) {
					callbackComposite.setStatusMessage(getMenuItemStatusLineMessage(mi));
				}
			});
		}
	}

	/**
	 * creates the MenuItem objects and sets their callbacks.
	 */
	protected abstract void fillMenuItems();

	/**
	 * this method returns the status line message of a menu item with providing even the empty string if no status line message exists (i.e. data object of the menu item with the MENU_ITEM_STATUS_LINE_MSGKEY
	 * key is null).
	 * 
	 * A specific definition of the MenuItem is thus not necessary. The status line message can be provide in the following way: menuItem.setData(MENU_ITEM_STATUS_LINE_MSGKEY,"my status line message");
	 * 
	 * @param menuItem
	 * @return
	 */
	private String getMenuItemStatusLineMessage(MenuItem menuItem) {
		String toolTipsMsg = (String) menuItem.getData(MENU_ITEM_STATUS_LINE_MSGKEY);
		if (toolTipsMsg == null) {
			toolTipsMsg = "";
		}
		return toolTipsMsg;
	}

	protected Menu menu;

	boolean isEmptyView = false;

	public void showMenu(Point p, ToolItem parentToolItem) {
		beforeShowMenu();
				// Moves the menu 4 pixels lower on Mac.
				if (SWT.getPlatform().equals("carbon") || SWT.getPlatform().equals("cocoa")) {
					p.y += 4;
				}
				menu.setLocation(p);
				menu.setVisible(true);

				// Run a local event loop so that the parent tool item stays
				// selected while the menu is visible.
				while (!menu.isDisposed() && menu.isVisible()) {
					// Blocks the caller until the menu closes or is disposed.
					if (!menu.getDisplay().readAndDispatch()) {
						// no pending event: keep the parent tool item pressed while waiting.
						parentToolItem.setSelection(true);
						menu.getDisplay().sleep();
					}
				}
				// the menu was closed: release the parent tool item
				if(!menu.isDisposed()){
					parentToolItem.setSelection(false);
				}
	}
	
	/**
	 * this method is called before the menu is shown. Therefore the items of sub menus and/or their enabled state can be added/changed.
	 */
	protected abstract void beforeShowMenu();

}
