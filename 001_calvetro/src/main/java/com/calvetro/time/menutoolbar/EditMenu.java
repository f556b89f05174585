/*
 * Builds the drop-down menu of edit commands for a time editor and runs it. The constructor
 * creates all items disabled. Each item gets an Arm listener that writes a hint to the composite's
 * status line, and a selection listener that runs a newly created edit action against the editor.
 * showMenu refreshes enablement, lock state and label from the currently selected tab control. It
 * then pops the menu up and blocks in a nested event loop until the menu is hidden. The public
 * undo, redo, cut, copy, paste and lockUnlock methods fire the same selection listeners from code.
 */
package com.calvetro.time.menutoolbar;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.menutoolbar.edit.EditCopyAction;
import com.calvetro.time.menutoolbar.edit.EditCutAction;
import com.calvetro.time.menutoolbar.edit.EditLockUnlockAction;
import com.calvetro.time.menutoolbar.edit.EditPasteAction;
import com.calvetro.time.menutoolbar.edit.EditRedoAction;
import com.calvetro.time.menutoolbar.edit.EditUndoAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

public class EditMenu {

	private Menu menu;
	private MenuItem undoMenuItem;
	private MenuItem redoMenuItem;
	private MenuItem cutMenuItem;
	private MenuItem copyMenuItem;
	private MenuItem pasteMenuItem;
    private MenuItem lockUnlockMenuItem;
	/**
	 * Supplies the shell the menu is created on, the status line and the selected tab control that
	 * is queried each time the menu opens.
	 */
	private TimeMainComposite callbackComposite;

    public EditMenu(final TimeEditor timeEditor) {

        callbackComposite = timeEditor.getTimeComposite();

		// Items are added to this menu in creation order, so the separators here set the visible
		// grouping.
		menu = new Menu(callbackComposite.getShell());
        undoMenuItem = new MenuItem(menu, SWT.PUSH);
		undoMenuItem.setText("Undo");
		undoMenuItem.setEnabled(false);

        redoMenuItem = new MenuItem(menu, SWT.PUSH);
		redoMenuItem.setText("Redo");
		redoMenuItem.setEnabled(false);

        new MenuItem(menu, SWT.SEPARATOR);

		cutMenuItem = new MenuItem(menu, SWT.PUSH);
		cutMenuItem.setText("Cut");
		cutMenuItem.setEnabled(false);

        copyMenuItem = new MenuItem(menu, SWT.PUSH);
		copyMenuItem.setText("Copy");
		copyMenuItem.setEnabled(false);

        pasteMenuItem = new MenuItem(menu, SWT.PUSH);
		pasteMenuItem.setText("Paste");
		pasteMenuItem.setEnabled(false);

        new MenuItem(menu, SWT.SEPARATOR);

        // A CHECK item, so its selection shows the lock state; showMenu also switches its label
        // between "Locked" and "Unlocked".
        lockUnlockMenuItem = new MenuItem(menu, SWT.CHECK);
        lockUnlockMenuItem.setText("Unlocked");
        lockUnlockMenuItem.setEnabled(false);
        lockUnlockMenuItem.setSelection(false);

		// Add listener to update status line text
		for (final MenuItem mi : menu.getItems()) {
			// Arm fires when an item is highlighted; separators are included in the loop and get
			// an empty message.
			mi.addListener(SWT.Arm, new Listener() {

				public void handleEvent(Event event) {
					callbackComposite.setStatusMessage(getMenuItemStatusLineMessage(mi));
				}
			});
		}

		// Add selection listeners to actions
        undoMenuItem.addSelectionListener(new SelectionAdapter() {

                    public void widgetSelected(SelectionEvent event) {
                        // A new action object is created for each selection, so no action state is
                        // kept between clicks.
                        new EditUndoAction(timeEditor).run();
                    }
        });
        redoMenuItem.addSelectionListener(new SelectionAdapter() {

                    public void widgetSelected(SelectionEvent event) {
                        new EditRedoAction(timeEditor).run();
                    }
        });
        cutMenuItem.addSelectionListener(new SelectionAdapter() {

                    public void widgetSelected(SelectionEvent event) {
                        new EditCutAction(timeEditor).run();
                    }

                });
        copyMenuItem.addSelectionListener(new SelectionAdapter() {

                    public void widgetSelected(SelectionEvent event) {
                        new EditCopyAction(timeEditor).run();
                    }
                });
        pasteMenuItem.addSelectionListener(new SelectionAdapter() {

                    public void widgetSelected(SelectionEvent event) {
                        new EditPasteAction(timeEditor).run();
                    }
                });
        lockUnlockMenuItem.addSelectionListener(new SelectionAdapter() {

                    public void widgetSelected(SelectionEvent event) {
                        new EditLockUnlockAction(timeEditor).run();
                    }
        });
    }

	/**
	 * Matches the item by identity against the stored fields; any other item, such as a separator,
	 * gets the empty string.
	 */
	private String getMenuItemStatusLineMessage(MenuItem menuItem) {
		String statusMessage = "";

        if (menuItem == undoMenuItem) {
			statusMessage = "Undo last action";
		} else if (menuItem == redoMenuItem) {
			statusMessage = "Redo last action";
		} else if (menuItem == cutMenuItem) {
			statusMessage = "Cut selection";
		} else if (menuItem == copyMenuItem) {
			statusMessage = "Copy selection";
		} else if (menuItem == pasteMenuItem) {
			statusMessage = "Paste selection";
        } else if (menuItem == lockUnlockMenuItem) {
            statusMessage = "Lock / Unlock sequence";
		}

		return statusMessage;
	}

	public void showMenu(Point point, ToolItem parentToolItem) {

		// If possible, disable menu items as appropriate
        try {
            // getSelectedTabControl is called again on every line; if it returns null, the first
            // call throws and the catch below disables every item.
            undoMenuItem.setEnabled(callbackComposite.getSelectedTabControl().canUndo());
            redoMenuItem.setEnabled(callbackComposite.getSelectedTabControl().canRedo());
			cutMenuItem.setEnabled(callbackComposite.getSelectedTabControl().canCut());
			copyMenuItem.setEnabled(callbackComposite.getSelectedTabControl().canCopy());
			pasteMenuItem.setEnabled(callbackComposite.getSelectedTabControl().canPaste());
            lockUnlockMenuItem.setEnabled(callbackComposite.getSelectedTabControl().canLockUnlock());
            lockUnlockMenuItem.setSelection(callbackComposite.getSelectedTabControl().isLocked());
            // The label is set to match the check state, so the item reads "Locked" when checked.
            if (callbackComposite.getSelectedTabControl().isLocked()) {
                lockUnlockMenuItem.setText("Locked");
            } else {
                lockUnlockMenuItem.setText("Unlocked");
            }
        } catch (NullPointerException exception) {
            // no currentTab found - all items are disabled
            lockUnlockMenuItem.setEnabled(false);
            lockUnlockMenuItem.setSelection(false);
            lockUnlockMenuItem.setText("Unlocked");
            undoMenuItem.setEnabled(false);
            redoMenuItem.setEnabled(false);
			cutMenuItem.setEnabled(false);
			copyMenuItem.setEnabled(false);
			pasteMenuItem.setEnabled(false);
        }

		// Display menu
		if (SWT.getPlatform().equals("carbon") || SWT.getPlatform().equals("cocoa")) // better positioning code for mac
																						// and
																						// cocoa
			point.y += 4;
		menu.setLocation(point);
		menu.setVisible(true);
		// Nested event loop: showMenu does not return until the menu is hidden, and item handlers
		// run inside this loop while the tool item is held pressed.
		while (menu.isVisible()) {
			if (!menu.getDisplay().readAndDispatch()) {
				parentToolItem.setSelection(true);
				menu.getDisplay().sleep();
			}
		}
		// Releases the tool item once the menu has closed.
		parentToolItem.setSelection(false);

	}

	public void undo() {
		// Runs the same listener as a menu click, through notifyListeners with an empty Event.
		undoMenuItem.notifyListeners(SWT.Selection, new Event());
	}

    public void redo() {
        redoMenuItem.notifyListeners(SWT.Selection, new Event());
    }

    public void cut() {
		cutMenuItem.notifyListeners(SWT.Selection, new Event());
	}

	public void copy() {
		copyMenuItem.notifyListeners(SWT.Selection, new Event());
	}

	public void paste() {
		pasteMenuItem.notifyListeners(SWT.Selection, new Event());
	}

    public void lockUnlock() {
        lockUnlockMenuItem.notifyListeners(SWT.Selection, new Event());
    }
}
