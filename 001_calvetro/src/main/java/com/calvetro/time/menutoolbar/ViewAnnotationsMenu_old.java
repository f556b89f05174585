/*
 * Builds and shows a popup menu for the annotation sets of a TimeMainComposite. The constructor
 * creates the fixed items once: an entry to open a file, a separator, and two cascades, View/Hide
 * and Remove Set. Each showMenu call rebuilds both cascade submenus from the composite's current
 * set names and its selected tab, places the menu, and runs the display's event loop until the
 * menu closes, keeping the calling tool item pressed meanwhile. Status-line text is stored on
 * items with setData and shown when an item is armed.
 */
package com.calvetro.time.menutoolbar;

import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.menutoolbar.file.FileOpenAnnotationFileAction;

import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

public class ViewAnnotationsMenu_old {

	private TimeMainComposite callbackComposite;
	
	private Menu menu;
	
	
	/**
	 * Submenus of the two cascades; showMenu disposes the old ones before it builds their
	 * replacements.
	 */
	private Menu viewMenu;
	private Menu closeMenu;
	private MenuItem viewMenuItem;
	
	private MenuItem openAnnotationsMenuItem;		
	private Action openAnnotationsAction;
	
	private MenuItem closeMenuItem;
	
	public ViewAnnotationsMenu_old(final TimeMainComposite timeMainComposite)
	{
		callbackComposite = timeMainComposite;
		/** ************** Create menu ************** */
		menu = new Menu(callbackComposite.getShell());
		
		openAnnotationsMenuItem = new MenuItem(menu, SWT.PUSH);
		openAnnotationsMenuItem.setText("Open annotations file");
		openAnnotationsAction = new FileOpenAnnotationFileAction(this.callbackComposite);
		openAnnotationsMenuItem.setData(MENU_ITEM_STATUS_LINE_MSGKEY, "Open annotations/features GTF File");
		
		
		
		new MenuItem(menu, SWT.SEPARATOR);	
				
		viewMenuItem = new MenuItem(menu, SWT.CASCADE);		
		viewMenuItem.setText("View/Hide");
		viewMenuItem.setData(MENU_ITEM_STATUS_LINE_MSGKEY, "View or Hide an annotations/features set associated to the current opened sequence");
		
		closeMenuItem = new MenuItem(menu, SWT.CASCADE);		
		closeMenuItem.setText("Remove Set");
		closeMenuItem.setData(MENU_ITEM_STATUS_LINE_MSGKEY, "Remove an associated/opened annotations/features set");
		
		
		/** *** Add status line message for each menu item *** */
		/*** menu effects ***/
		for (final MenuItem mi : menu.getItems()) {
			// Only the top-level items that exist at this point get this listener, so the submenu
			// items built later in showMenu show no status message.
			mi.addListener(SWT.Arm, new Listener() {
				public void handleEvent(final Event event) {
					callbackComposite.setStatusMessage(getMenuItemStatusLineMessage(mi));
				}
			});
		}
		
		openAnnotationsMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				openAnnotationsAction.run();
			}
		});
		
	}
	/**
	 * Key under which each item's status-line text is stored with setData.
	 */
	static String MENU_ITEM_STATUS_LINE_MSGKEY = "MenuItemStatusLineMessage"; //$NON-NLS-1$
	/**
	 * Items with no stored text, such as the separator, give an empty string instead of null.
	 */
	private String getMenuItemStatusLineMessage(final MenuItem menuItem) {
		String toolTipsMsg = (String) menuItem.getData(MENU_ITEM_STATUS_LINE_MSGKEY);
		if (toolTipsMsg == null) {
			toolTipsMsg = ""; //$NON-NLS-1$
		}
		return toolTipsMsg;
	}
	
	/**
	 * True while the submenus hold the disabled placeholder, so that later calls with no sets skip
	 * rebuilding it.
	 */
	boolean isEmptyView = false;
	public void showMenu(Point point, ToolItem parentToolItem) {
		
			
			try{
			Set<String> anotationSets = callbackComposite.getAllAnnotationSetsNames();
			ITimeTab selectedTab = callbackComposite.getSelectedTabControl();
			// Sets are listed only when at least one exists and a tab is selected; otherwise the
			// placeholder branch runs.
			if(!anotationSets.isEmpty() && selectedTab!=null){		
				if(viewMenu!=null){
					viewMenu.dispose();
				}
				viewMenu = new Menu(viewMenuItem);
				
				if(closeMenu!=null){
					closeMenu.dispose();
				}
				closeMenu = new Menu(closeMenuItem);
				
				
				
				// Both handlers pass the clicked item's text as the set name, so each item's text
				// must be exactly the set key.
				SelectionListener openAction = new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						MenuItem source = (MenuItem) e.getSource();
						callbackComposite.showHideAnnotationSet(source.getText());
					}
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				};

				SelectionListener closeAction = new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						MenuItem source = (MenuItem) e.getSource();
						callbackComposite.closeAnnotationSet(source.getText());
					}
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				};
				
				for (String keySet : anotationSets) {									
					MenuItem newViewItem = new MenuItem(viewMenu, SWT.CHECK);
					newViewItem.setText(keySet);					
					newViewItem.addSelectionListener(openAction);
					// Enabled and checked states come from the selected tab, so a set that the tab
					// cannot show appears greyed out.
					boolean enabled = selectedTab.canShowAnnotaionSet(keySet);
					newViewItem.setEnabled(enabled);					
					boolean selected = selectedTab.isShowingAnnotaionSet(keySet);					
					newViewItem.setSelection(selected);
					
					MenuItem newCloseItem = new MenuItem(closeMenu, SWT.PUSH);
					newCloseItem.setSelection(true);
					newCloseItem.setText(keySet);					
					newCloseItem.addSelectionListener(closeAction);
				}
				
				viewMenuItem.setMenu(viewMenu);
				closeMenuItem.setMenu(closeMenu);
				isEmptyView = false;
				
			}else{
				if(!isEmptyView){
					if(viewMenu!=null){
						viewMenu.dispose();
					}
					viewMenu = new Menu(viewMenuItem);
					MenuItem emptyView = new MenuItem(viewMenu, SWT.PUSH);
					emptyView.setText("No Opened Annotations");
					emptyView.setEnabled(false);
					
					viewMenuItem.setMenu(viewMenu);
					
					if(closeMenu!=null){
						closeMenu.dispose();
					}
					closeMenu = new Menu(closeMenuItem);
					MenuItem emptyClose = new MenuItem(closeMenu, SWT.CHECK | SWT.PUSH);
					emptyClose.setText("No Opened Annotations");
					emptyClose.setEnabled(false);
					
					closeMenuItem.setMenu(closeMenu);
					isEmptyView = true;
				}
				
			}
			
			}catch(Exception e){
				// the menu is still shown if the annotation submenus cannot be rebuilt
			}
		
			/*** menu effects ***/
			if (SWT.getPlatform().equals("carbon") || SWT.getPlatform().equals("cocoa")) { //$NON-NLS-1$ //$NON-NLS-2$
				// On the Mac platforms the menu moves 4 pixels down; the change is made to the
				// caller's Point.
				point.y += 4;
			}
			menu.setLocation(point);

			/*** menu effects ***/
			menu.setVisible(true);
			// This loop blocks until the menu is hidden or disposed. When no event is pending, the
			// tool item is held selected and the thread sleeps until the next event.
			while (!menu.isDisposed() && menu.isVisible()) {
				if (!menu.getDisplay().readAndDispatch()) {
					parentToolItem.setSelection(true);
					menu.getDisplay().sleep();
				}
			}
			// The tool item is released after the menu closes, unless the menu has been disposed.
			if (!menu.isDisposed()) {
				parentToolItem.setSelection(false);
			}
	}
}
