/*
 * Builds the drop-down File menu for a time editor. It holds one action per command and routes
 * menu clicks to them. The constructor creates the items, fixes which ones start disabled, and
 * attaches status-line hints on Arm and selection handlers. Several handlers check the selected
 * tab control again before running, because the public methods at the end fire those same handlers
 * from code without opening the menu. showMenu refreshes enablement from the selected tab control,
 * then blocks in a nested event loop while the menu is visible.
 */
package com.calvetro.time.menutoolbar;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.menutoolbar.file.AnnotationFileOpenAction;
import com.calvetro.time.menutoolbar.file.FileCloseAction;
import com.calvetro.time.menutoolbar.file.FileSaveAction;
import com.calvetro.time.menutoolbar.file.FileSaveAsAction;
import com.calvetro.time.menutoolbar.file.PrintAction;
import com.calvetro.time.menutoolbar.file.TimeAddNewSequenceAction;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

public class FileMenu {

	private TimeMainComposite callbackComposite;
	private Menu menu;

	private MenuItem newSequenceMenuItem;
	/**
	 * Kept as the concrete type because the handler calls runN or runP on it, which plain Action
	 * does not offer.
	 */
	private TimeAddNewSequenceAction newSequenceAction;
    private Action openFileAction;

    private MenuItem openAnnotationsMenuItem;
    private Action openAnnotationsAction;

	private MenuItem saveMenuItem;
	private Action saveAction;

	private MenuItem saveAsMenuItem;
	private Action saveAsAction;

	private MenuItem printMenuItem;
	private Action printAction;

	private MenuItem closeMenuItem;
	private Action closeAction;

    public FileMenu(final TimeEditor timeEditor) {
		callbackComposite = timeEditor.getTimeComposite();
		menu = new Menu(callbackComposite.getShell());

		// New sequence and Open annotations are never disabled by this class; save, save as, print
		// and close start disabled and are enabled only by showMenu.
		newSequenceMenuItem = new MenuItem(menu, SWT.PUSH);
		newSequenceMenuItem.setText("New sequence");
        newSequenceAction = new TimeAddNewSequenceAction(timeEditor);

        openAnnotationsMenuItem = new MenuItem(menu, SWT.PUSH);
        openAnnotationsMenuItem.setText("Open annotations file");
        openAnnotationsAction = new AnnotationFileOpenAction(timeEditor);

        // Separators are kept as unused locals only so they are created in this position in the
        // menu.
        @SuppressWarnings("unused")
		final MenuItem dummyItem0 = new MenuItem(menu, SWT.SEPARATOR);

		saveMenuItem = new MenuItem(menu, SWT.PUSH);
		saveMenuItem.setText("Save");
		saveMenuItem.setEnabled(false);
		saveAction = new FileSaveAction(timeEditor);

		saveAsMenuItem = new MenuItem(menu, SWT.PUSH);
		saveAsMenuItem.setText("Save as...");
		saveAsMenuItem.setEnabled(false);
		saveAsAction = new FileSaveAsAction(timeEditor);

		@SuppressWarnings("unused")
		final MenuItem dummyItem1 = new MenuItem(menu, SWT.SEPARATOR);

		printMenuItem = new MenuItem(menu, SWT.PUSH);
		printMenuItem.setText("Print...");
		printMenuItem.setEnabled(false);
		printAction = new PrintAction(timeEditor);

		@SuppressWarnings("unused")
		final MenuItem dummyItem2 = new MenuItem(menu, SWT.SEPARATOR);

		closeMenuItem = new MenuItem(menu, SWT.PUSH);
		closeMenuItem.setText("Close");
		closeMenuItem.setEnabled(false);
		closeAction = new FileCloseAction(timeEditor);

		// Add listener to update status line text
		for (final MenuItem mi : menu.getItems()) {
			mi.addListener(SWT.Arm, new Listener() {

				public void handleEvent(final Event event) {
					callbackComposite.setStatusMessage(getMenuItemStatusLineMessage(mi));
				}
			});
		}

		// Add selection listeners to actions
		newSequenceMenuItem.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent e) {
				// The composite's sequence type decides between runN and runP; the same test picks
				// the status-line text for this item.
				if (FileMenu.this.callbackComposite.isNucleotideSequence())
					newSequenceAction.runN();
				else
					newSequenceAction.runP();
			}
		});

        openAnnotationsMenuItem.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(final SelectionEvent event) {
                openAnnotationsAction.run();
            }
        });


        saveMenuItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent event) {
				// This repeats the enablement check because save() and saveAs() fire the handler
				// even when the menu was never shown.
				if ((callbackComposite.getSelectedTabControl() != null)
						&& callbackComposite.getSelectedTabControl().canSave()) {
					saveAction.run();
				}
			}
		});

		saveAsMenuItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent event) {
				if ((callbackComposite.getSelectedTabControl() != null)
						&& callbackComposite.getSelectedTabControl().canSaveAs()) {
					saveAsAction.run();
				}
			}
		});

        printMenuItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent event) {
				if (callbackComposite.getSelectedTabControl() != null) {
					printAction.run();
				}
			}
		});

		closeMenuItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent event) {
				if (callbackComposite.getSelectedTabControl() != null) {
					try {
						// Only a cancelled close is swallowed; any other exception from the action
						// propagates out of the handler.
						closeAction.run();
					} catch (final OperationCanceledException e) {
						// Close was cancelled - nothing to do
					}
				}
			}
		});

	}

	private String getMenuItemStatusLineMessage(final MenuItem menuItem) {
		String statusMessage = "";

		if (menuItem == newSequenceMenuItem)
        {
            if (callbackComposite.isNucleotideSequence())
				statusMessage = "Create an empty nucleotide sequence";
			else
				statusMessage = "Create an empty peptide sequence";
		} else if (menuItem == saveMenuItem) {
			statusMessage = "Save sequence to its current file";
		} else if (menuItem == saveAsMenuItem) {
			statusMessage = "Save sequence to a new file";
		} else if (menuItem == printMenuItem) {
			statusMessage = "Print sequence";
		} else if (menuItem == closeMenuItem) {
			statusMessage = "Close sequence";
        } else if (menuItem == openAnnotationsMenuItem) {
            statusMessage = "Open annotations file GTF/GFF format";
        }

        return statusMessage;

	}

	public void showMenu(final Point point, final ToolItem parentToolItem) {

        try {
            // A null tab control throws here, so close is enabled only when a tab control exists
            // and canSave and canSaveAs return without throwing.
            saveMenuItem.setEnabled(callbackComposite.getSelectedTabControl().canSave());
            saveAsMenuItem.setEnabled(callbackComposite.getSelectedTabControl().canSaveAs());
            closeMenuItem.setEnabled(true);
            // Printing is offered only when the selected control is a BioSequenceSashForm.
            printMenuItem.setEnabled(callbackComposite.getSelectedTabControl() instanceof BioSequenceSashForm);
        } catch (final Exception exception) {
            saveMenuItem.setEnabled(false);
            saveAsMenuItem.setEnabled(false);
            closeMenuItem.setEnabled(false);
            printMenuItem.setEnabled(false);
        }

        // Display menu
        if (SWT.getPlatform().equals("carbon") || SWT.getPlatform().equals("cocoa")) // better positioning code for mac
																						// and cocoa
			point.y += 4;
		menu.setLocation(point);
		menu.setVisible(true);
		// The loop also stops if the menu is disposed while events are dispatched, and the tool
		// item is then left as it is.
		while (!menu.isDisposed() && menu.isVisible()) {
			if (!menu.getDisplay().readAndDispatch()) {
				parentToolItem.setSelection(true);
				menu.getDisplay().sleep();
			}
		}
		// Skipped after disposal, so the tool item's selection is reset only when the menu still
		// exists.
		if (!menu.isDisposed())
			parentToolItem.setSelection(false);

	}

	/**
	 * Both this method and newPeptideSequence fire the same handler; the sequence type comes from
	 * the composite, not from which method is called.
	 */
	public void newNucleotideSequence() {
		newSequenceMenuItem.notifyListeners(SWT.Selection, new Event());
	}

	public void newPeptideSequence() {
		newSequenceMenuItem.notifyListeners(SWT.Selection, new Event());
	}

	public void openFastaFile() {
	}

	public void save() {
		saveMenuItem.notifyListeners(SWT.Selection, new Event());
	}

	public void saveAs() {
		saveAsMenuItem.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * The handler still requires a selected tab control, so a close fired from code does nothing
	 * when no tab is selected.
	 */
	public void close() {
		closeMenuItem.notifyListeners(SWT.Selection, new Event());
	}
}
