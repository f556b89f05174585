/*
 * Builds the view's in-panel toolbar from five actions tied to the annotation view. Each action is
 * forced to show its text and is split from the next by a separator. During revise-edits mode the
 * view can grey out four of them, while the revise action itself stays enabled so the mode can be
 * left again. A nested helper pairs a drop-down tool item with a pop-up menu shown beneath it.
 */
package com.calvetro.annotations.view;

import com.calvetro.annotations.view.actions.ExtractSequencesAction;
import com.calvetro.annotations.view.actions.ReviseEditsAction;
import com.calvetro.annotations.view.actions.SearchAndCheckAction;
import com.calvetro.annotations.view.actions.ShowHideFiltersAction;
import com.calvetro.annotations.view.actions.ViewRefreshAction;
import com.calvetro.annotations.view.menus.ExportMenu;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class AnnotationViewToolBar {
	AnnotationView annotationView;
	ToolBarManager toolbarManager;
	ViewRefreshAction refreshTable;
	ShowHideFiltersAction showHideFilters;
	Action searchAction;
	ExportMenu exportMenu;
	ExtractSequencesAction extarctSequencesAction;
	ReviseEditsAction reviseEditsAction;

	/**
	 * Only stores the view: no items are built and toolbarManager stays null, so createToolBar and
	 * toggleReviseEditsView need the ToolBarManager constructor.
	 */
	public AnnotationViewToolBar(AnnotationView annotationView,
			ToolBar toolBar) {
		this.annotationView = annotationView;

	}

	public AnnotationViewToolBar(AnnotationView annotationView,
			ToolBarManager toolbarManager) {
		this.toolbarManager = toolbarManager;
		this.annotationView = annotationView;
		createToolBar();
	}

	/**
	 * MODE_FORCE_TEXT makes each item show its label even when its action has an image; the final
	 * update(true) makes the manager create widgets for all the added items.
	 */
	public void createToolBar() {

		showHideFilters = new ShowHideFiltersAction(annotationView);
		ActionContributionItem item = new ActionContributionItem(showHideFilters);
		item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		toolbarManager.add(item);
		toolbarManager.add(new Separator());

		searchAction = new SearchAndCheckAction(annotationView);
		item = new ActionContributionItem(searchAction);
		item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		toolbarManager.add(item);
		toolbarManager.add(new Separator());

		exportMenu = new ExportMenu(this.annotationView);
		item = new ActionContributionItem(exportMenu);
		item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		toolbarManager.add(item);
		toolbarManager.add(new Separator());

		extarctSequencesAction = new ExtractSequencesAction(this.annotationView);
		item = new ActionContributionItem(extarctSequencesAction);
		item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		toolbarManager.add(item);
		toolbarManager.add(new Separator());

		reviseEditsAction = new ReviseEditsAction(this.annotationView);
		item = new ActionContributionItem(reviseEditsAction);
		item.setMode(ActionContributionItem.MODE_FORCE_TEXT);
		toolbarManager.add(item);
		toolbarManager.update(true);

	}

	class DropdownMenuToolItem {
		Shell parent;
		Menu popup;
		ToolItem toolitem;

		public DropdownMenuToolItem(final Shell parent, final ToolBar toolbar) {

			// Create the dropdown tool item
			toolitem = new ToolItem(toolbar, SWT.DROP_DOWN);
			this.parent = parent;

			// Create top level menu
			popup = new Menu(parent, SWT.POP_UP);

			toolitem.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					/*
					 * Display the dropdown menu below the tool item.
					 */
					Rectangle r = toolitem.getBounds();
					Point p = toolbar.toDisplay(r.x, r.y + r.height);
					popup.setLocation(p);
					popup.setVisible(true);
				}
			});
		}
	}

	/**
	 * Passing true disables filters, search, export and extract, and false enables them again; the
	 * fields are set by createToolBar, which must already have run.
	 */
	public void toggleReviseEditsView(boolean active) {
		showHideFilters.setEnabled(!active);
		searchAction.setEnabled(!active);
		exportMenu.setEnabled(!active);
		extarctSequencesAction.setEnabled(!active);
	}
}
