/*
 * Supplies the Annotation drop-down with an item that runs AnnotationFileOpenAction and two
 * cascades, View/Hide and Close Annotation Set. Before each showing, both submenus are rebuilt
 * from the composite's annotation set names and the selected tab. Each submenu item carries a
 * set's name as its text, which the shared listeners pass back to the composite. When there are no
 * sets or no selected tab, each cascade holds one disabled placeholder, and isEmptyView keeps
 * those placeholders from being rebuilt on every opening.
 */
package com.calvetro.time.menutoolbar;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.time.ITimeTab;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.menutoolbar.file.AnnotationFileOpenAction;

import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ViewAnnotationsMenu extends TimeMenu{
	private Menu viewMenu;
	private Menu closeMenu;
	private MenuItem viewMenuItem;

	private MenuItem openAnnotationsMenuItem;
	private Action openAnnotationsAction;

	private MenuItem closeMenuItem;

	/**
	 * True while the placeholder submenus are installed; it is reset to false after a real list is
	 * built, so the next empty state rebuilds the placeholders once.
	 */
	boolean isEmptyView = false;
	
	public ViewAnnotationsMenu(TimeEditor timeEditor) {
		super(timeEditor);
	}

	/**
	 * create menu items here to add them to the menubar.
	 */
	protected void fillMenuItems(){
		// This runs from TimeMenu's constructor before this class's field initializers. The fields
		// set here therefore must not be given initializers, or those would overwrite these values
		// after super() returns.
		openAnnotationsMenuItem = new MenuItem(menu, SWT.PUSH);
		openAnnotationsMenuItem.setText("Open annotations file");
		openAnnotationsAction = new AnnotationFileOpenAction(timeEditor);
		// The key matches MENU_ITEM_STATUS_LINE_MSGKEY, which TimeMenu reads when an item is armed
		// to set the status line.
		openAnnotationsMenuItem.setData("MenuItemStatusLineMessage", "Open annotations/features GTF File");

		new MenuItem(menu, SWT.SEPARATOR);

		// Its submenu is attached only in beforeShowMenu, just before the menu becomes visible.
		viewMenuItem = new MenuItem(menu, SWT.CASCADE);
		viewMenuItem.setText("View/Hide");
		viewMenuItem.setData("MenuItemStatusLineMessage", "View or Hide an annotations/features set associated to the current opened sequence");

		closeMenuItem = new MenuItem(menu, SWT.CASCADE);
		closeMenuItem.setText("Close Annotation Set");
		closeMenuItem.setData("MenuItemStatusLineMessage", "Remove an associated/opened annotations/features set");

		openAnnotationsMenuItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				openAnnotationsAction.run(); 
			}
		});
	}
	

	/**
	 * This method is called just before the menu is shown.
	 */
	protected void beforeShowMenu(){
		try{
			final TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
			Set<String> annotationSets = callbackComposite.getAllAnnotationSetsNames();
			ITimeTab selectedTab = callbackComposite.getSelectedTabControl();
			// Either condition leaves nothing to list, because each View item needs the selected
			// tab to decide its enabled and checked state.
			if (annotationSets.isEmpty() || selectedTab == null) {
				//There is no data so we will put a disabled placeholder item on each sub menu.
				if(!isEmptyView){
					// Disposing the old submenu also disposes its items, so rebuilding does not
					// leak widgets.
					if (viewMenu != null) viewMenu.dispose();
					viewMenu = new Menu(viewMenuItem);
					MenuItem emptyView = new MenuItem(viewMenu, SWT.PUSH);
					emptyView.setText("No Opened Annotations");
					emptyView.setEnabled(false);
					viewMenuItem.setMenu( viewMenu );
					
					if (closeMenu != null) closeMenu.dispose();
					closeMenu = new Menu(closeMenuItem);
					MenuItem emptyClose = new MenuItem(closeMenu, SWT.CHECK | SWT.PUSH);
					emptyClose.setText("No Opened Annotations");
					emptyClose.setEnabled(false);
					closeMenuItem.setMenu( closeMenu );
					isEmptyView = true;
				}
			}else{
				if (viewMenu != null) viewMenu.dispose();
				viewMenu = new Menu(viewMenuItem);
				
				if (closeMenu != null) closeMenu.dispose();
				closeMenu = new Menu(closeMenuItem);
				// One listener serves every View item; the clicked item's text names the set to
				// toggle.
				SelectionListener openAction = new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						MenuItem source = (MenuItem)e.getSource();
						callbackComposite.showHideAnnotationSet(source.getText());
					}
					
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				};

				SelectionListener closeAction = new SelectionListener() {
					public void widgetSelected(SelectionEvent e) {
						MenuItem source = (MenuItem)e.getSource();
						callbackComposite.closeAnnotationSet(source.getText());
					}
					
					public void widgetDefaultSelected(SelectionEvent e) {
					}
				};

				
				// Each set name yields one check item in View and one push item in Close. For
				// example, with sets "genes" and "repeats" where the tab can show only "genes",
				// View lists "genes" enabled and "repeats" disabled, while Close lists both.
				for(String keySet: annotationSets){
					MenuItem newViewItem = new MenuItem(viewMenu, SWT.CHECK);
					newViewItem.setText(keySet);
					newViewItem.addSelectionListener(openAction);
					// enabled if the tab can show the set, checked if the tab is showing it
					newViewItem.setEnabled(selectedTab.canShowAnnotaionSet(keySet));
					newViewItem.setSelection(selectedTab.isShowingAnnotaionSet(keySet));
					
					MenuItem newCloseItem = new MenuItem(closeMenu, SWT.PUSH);
					newCloseItem.setSelection(true);
					newCloseItem.setText(keySet);
					newCloseItem.addSelectionListener(closeAction);
				}
				viewMenuItem.setMenu( viewMenu );
				closeMenuItem.setMenu( closeMenu );
				isEmptyView = false;
			}
		}catch (Exception excep) {
			// The exception is only printed, so showMenu still opens the menu with whatever
			// submenus are attached at that point.
			excep.printStackTrace();
		}
	}
}
