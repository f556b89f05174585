/*
 * Builds a flat, wrapping SWT toolbar for a sequence-file editor, and the editor places it through
 * getToolBar. Two drop-down items, File and sequence-name management, each pop up their own menu
 * just below the item. Three push items each open a dialog on the editor's selected file. Every
 * dialog action follows the same order: build the dialog, open it, then refresh the file explorer
 * view so it re-reads its input. All listeners capture the editor passed to the constructor, so
 * they read its selected file when clicked, not when the toolbar is built.
 */
package com.calvetro.dbmanager;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbeditor.views.FileExplorer;
import com.calvetro.dbmanager.dialogs.DBManagerFindMotifSingleDialog;
import com.calvetro.dbmanager.dialogs.DBManagerFindORFsSingleDialog;
import com.calvetro.dbmanager.dialogs.DBManagerOrientationSingleDialog;
import com.calvetro.dbmanager.dialogs.DBManagerSearchSingleDialog;
import com.calvetro.dbmanager.dialogs.DBManagerSortSingleDialog;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.time.editor.actions.TimeEditorOpenAction;

import java.util.Arrays;
import java.util.HashSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Wraps one ToolBar; the string constants below are the labels shown on its items and menu
 * entries.
 */
public class DBManagerEditorToolbar {
	private ToolBar toolBar;
	/**
	 * In SWT item text a doubled ampersand shows as one literal '&' instead of marking a mnemonic,
	 * so "Search && Replace" displays with a single ampersand.
	 */
	private final String MENU_FILE = "File";
    private final String MENU_FILE_OPEN = "Load file";
    private final String MENU_FILE_SAVE_AS = "Save copy";
    private final String MENU_FILE_CLOSE = "Close";
    private final String MENU_FILE_CLOSE_ALL = "Close all";
    private final String MENU_SEARCH = "Manage sequence names";
    private final String MENU_SEARCH_SEARCH = "Search && Replace";
    private final String MENU_SEARCH_SEARCH_MULTI = "Search multiple terms";
    private final String MENU_SEARCH_REPLACE = "Replace";
    private final String MENU_SEARCH_SORT = "Sort";
    private final String MENU_SEARCH_EDIT = "Edit";
    private final String MENU_MOTIFS = "Find motifs";
    private final String MENU_ORFs = "Find ORFs && translate";
    private final String MENU_ORFs_CURRENT_FILE = "Find ORFs && Translate";
    private final String MENU_ORFs_FOLDER = "In multimple files contained in a folder";
    private final String MENU_ORIENTATION = "Orientation";
    private final String MENU_ORIENTATION_CURRENT_FILE = "In current file";
    private final String MENU_ORIENTATION_FOLDER = "In multiple files contained in a folder";
    private final String MENU_SORT = "Sort";
    private final String MENU_SORT_CURRENT_FILE = "In current file";
    private final String MENU_SORT_FOLDER = "In multiple files contained in a folder";

	/**
	 * Items are added in a fixed order (File, name management, motifs, ORFs, orientation), and
	 * that order is their left-to-right order on the toolbar.
	 */
	public DBManagerEditorToolbar(final DBManagerEditor fastaEditor, Composite parent, int style) {
		// SWT.WRAP lets items flow onto extra rows when the editor is too narrow to fit them on
		// one.
		toolBar = new ToolBar(parent, SWT.FLAT | SWT.WRAP);

		// Mac platforms use the system font one point larger, others use SansSerif 9
		try {
			// Both fonts are created before the platform test; an exception anywhere in this block
			// only prints a message and leaves the toolbar on its default font.
			Font sysFont = fastaEditor.getSite().getShell().getDisplay().getSystemFont();
			FontData sysFontData = sysFont.getFontData()[0];
			Font fontForMac = new Font(fastaEditor.getSite().getShell().getDisplay(),
					 sysFontData.getName(), sysFontData.getHeight() + 1, sysFontData.getStyle());
			Font f = new Font(fastaEditor.getSite().getShell().getDisplay(),
					"SansSerif", 9, SWT.NORMAL);

			// "carbon" and "cocoa" are the SWT platform names on macOS.
			if (SWT.getPlatform().equals("carbon") || SWT.getPlatform().equals("cocoa"))
				toolBar.setFont(fontForMac);
			else
				toolBar.setFont(f);
		}
		catch (Exception ex) {
			System.err.println("Failed loading font for menubar");
		}

		// Check font availability
		FontData[] fontList = fastaEditor.getSite().getShell().getDisplay().getFontList(null, true);
		// A set keeps each font family name once, even when the display reports it for several
		// variants.
		HashSet<String> fontSet = new HashSet<String>();
		for (FontData fd : fontList) {
			fontSet.add(fd.getName());
		}
		String[] fontNames = fontSet.toArray(new String[fontSet.size()]);
		// The names end up in alphabetical order in fontNames.
		Arrays.sort(fontNames);

		// File popup list
		final ToolItem menuFile = new ToolItem(toolBar, SWT.DROP_DOWN);
		menuFile.setText(MENU_FILE);

		// The popup is never shown by SWT on its own; the item's selection listener below places
		// it and makes it visible.
		final Menu menuFilePopup = new Menu(fastaEditor.getSite().getShell(), SWT.POP_UP);
		MenuItem menuFilePopupOpen = new MenuItem(menuFilePopup, SWT.PUSH);
		menuFilePopupOpen.setText(MENU_FILE_OPEN);
		menuFilePopupOpen.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A new open action is created on every click, so it keeps no state between uses.
				TimeEditorOpenAction action = new TimeEditorOpenAction();
				action.run();
			}
		});
		MenuItem menuFilePopupSaveAs = new MenuItem(menuFilePopup, SWT.PUSH);
		menuFilePopupSaveAs.setText(MENU_FILE_SAVE_AS);
		menuFilePopupSaveAs.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fastaEditor.doSaveAs();
			}
		});
		MenuItem menuFilePopupClose = new MenuItem(menuFilePopup, SWT.PUSH);
		menuFilePopupClose.setText(MENU_FILE_CLOSE);
		menuFilePopupClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fastaEditor.closeEditor();
			}
		});
		MenuItem menuFilePopupCloseAll = new MenuItem(menuFilePopup, SWT.PUSH);
		menuFilePopupCloseAll.setText(MENU_FILE_CLOSE_ALL);
		menuFilePopupCloseAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Closes every open editor of this type, including the one that owns this toolbar.
				DBManagerEditorUtils.closeAllOpenedEditorInstances();
			}
		});
		// The handler does not check e.detail, so a click on the item body and a click on its
		// arrow both open the menu.
		menuFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getBounds gives the item's rectangle in toolbar coordinates; its bottom-left
				// corner is converted to screen coordinates. For example, an item at x=40, y=0,
				// height 22 places the menu at toolbar point (40, 22), shifted by the toolbar's
				// screen position.
				Rectangle r = menuFile.getBounds(); 
				Point p = toolBar.toDisplay(r.x, r.y + r.height); 
				menuFilePopup.setLocation(p);
				menuFilePopup.setVisible(true);
			}
		});

		final ToolItem menuSearch = new ToolItem(toolBar, SWT.DROP_DOWN);
		menuSearch.setText(MENU_SEARCH);

		final Menu menuSearchPopup = new Menu(fastaEditor.getSite().getShell(), SWT.POP_UP);
		MenuItem menuSearchPopupSearch = new MenuItem(menuSearchPopup, SWT.PUSH);
		menuSearchPopupSearch.setText(MENU_SEARCH_SEARCH);
		menuSearchPopupSearch.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This dialog is parented to the workspace shell, while the other dialogs use the
				// editor site's shell; the explorer refresh runs only after open() returns.
				DBManagerSearchSingleDialog dialog = new DBManagerSearchSingleDialog(WorkspaceUtils.getShell(), fastaEditor.getSelectedFile());
				dialog.open();
				refreshFileExplorer();
			}
		});
		// A CASCADE entry; selecting it opens the sort dialog on the editor's selected file.
		MenuItem menuSearchSort = new MenuItem(menuSearchPopup, SWT.CASCADE);
		menuSearchSort.setText(MENU_SEARCH_SORT);
		menuSearchSort.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DBManagerSortSingleDialog dialog = new DBManagerSortSingleDialog(fastaEditor.getSite().getShell(), fastaEditor.getSelectedFile());
				dialog.open();
				refreshFileExplorer();
			}
		});
		menuSearch.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Rectangle r = menuSearch.getBounds(); 
				Point p = toolBar.toDisplay(r.x, r.y + r.height); 
				menuSearchPopup.setLocation(p);
				menuSearchPopup.setVisible(true);
			}
		});

		// Push items run their dialog directly, with no menu.
		final ToolItem menuMotifs = new ToolItem(toolBar, SWT.PUSH);
		menuMotifs.setText(MENU_MOTIFS);
		menuMotifs.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DBManagerFindMotifSingleDialog dialog = new DBManagerFindMotifSingleDialog(fastaEditor.getSite().getShell(), fastaEditor.getSelectedFile());
				dialog.open();
				refreshFileExplorer();
			}
		});

		final ToolItem menuOrfs = new ToolItem(toolBar, SWT.PUSH);
		menuOrfs.setText(MENU_ORFs);
		menuOrfs.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DBManagerFindORFsSingleDialog dialog = new DBManagerFindORFsSingleDialog(fastaEditor.getSite().getShell(), fastaEditor.getSelectedFile());
				dialog.open();
				refreshFileExplorer();
			}
		});

		final ToolItem menuOrientation = new ToolItem(toolBar, SWT.PUSH);
		menuOrientation.setText(MENU_ORIENTATION);
		menuOrientation.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DBManagerOrientationSingleDialog dialog = new DBManagerOrientationSingleDialog(fastaEditor.getSite().getShell(), fastaEditor.getSelectedFile());
				dialog.open();
				refreshFileExplorer();
			}
		});
	}

	public ToolBar getToolBar() {
		return toolBar;
	}
	
	/**
	 * Looks up the explorer view by its ID and asks it to re-read its input, so files the dialogs
	 * wrote appear in it.
	 */
	private void refreshFileExplorer() {
		FileExplorer explorer = (FileExplorer) WorkspaceUtils.findView(FileExplorer.ID);
		explorer.updateInput();
	}
}
