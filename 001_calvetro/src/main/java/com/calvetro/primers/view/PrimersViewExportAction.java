/*
 * Toolbar drop-down action whose menu offers CSV, Fasta and GFF export, each item calling the
 * matching method on the PrimersView. The menu is built lazily on first request and reused until
 * it is disposed. Clicking the button body opens the same menu as the arrow does.
 */
package com.calvetro.primers.view;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class PrimersViewExportAction extends Action implements IMenuCreator {

	PrimersView primersView;
	
	private Menu menu;

	public PrimersViewExportAction(PrimersView primersView) {
		// AS_DROP_DOWN_MENU gives the tool item an arrow; setMenuCreator(this) below makes JFace
		// ask this class for that menu.
		super("Export", IAction.AS_DROP_DOWN_MENU);
		setImageDescriptor(PlatformUI.getWorkbench().getSharedImages()
				.getImageDescriptor(ISharedImages.IMG_ETOOL_SAVE_EDIT));
		setToolTipText("Export Result");
		this.primersView = primersView;
		setMenuCreator(this);
	}

	@Override
	public void dispose() {
		// Clearing the field makes the next getMenu call build a fresh menu.
		if (menu != null) {
			menu.dispose();
			menu = null;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void runWithEvent(Event event) {
		if (event.widget instanceof ToolItem) {
			ToolItem toolItem = (ToolItem) event.widget;
			Control control = toolItem.getParent();
			Menu menu = getMenu(control);
			Rectangle bounds = toolItem.getBounds();
			// The menu is placed just under the tool item. An item at (40, 0) with height 22 gives
			// the point (40, 22), which toDisplay converts to screen coordinates.
			Point topLeft = new Point(bounds.x, bounds.y + bounds.height);
			menu.setLocation(control.toDisplay(topLeft));
			menu.setVisible(true);
		}
	}
	
	@Override
	public Menu getMenu(Control parent) {
		// The menu is rebuilt if it was never created or has since been disposed, for example
		// after dispose().
		if (menu == null || menu.isDisposed()) {
			menu = new Menu(parent);

			MenuItem item;

			item = new MenuItem(menu, SWT.NONE);
			item.setText("Export Result to CSV");
			item.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					primersView.exportToCsv();
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			
			item = new MenuItem(menu, SWT.NONE);
			item.setText("Export Result to Fasta");
			item.addSelectionListener(new SelectionListener() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					primersView.exportToFasta();
				}
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});

			item = new MenuItem(menu, SWT.NONE);
			item.setText("Export Result to GFF");
			item.addSelectionListener(new SelectionListener() {
					
				@Override
				public void widgetSelected(SelectionEvent e) {
					primersView.exportToGFF();
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
			
			
		}
		return menu;
	}

	@Override
	public Menu getMenu(Menu parent) {
		// Returning null means the action has no cascading submenu when placed inside another
		// menu.
		return null;
	}

}
