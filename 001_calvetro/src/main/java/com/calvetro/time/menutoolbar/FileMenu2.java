/*
 * Builds a pop-up menu of sequence commands for a TimeEditor and shows it under a tool item. The
 * constructor creates every item and its listener once. Most listeners call back into the editor
 * (sorting, renaming) or, when the selected tab is a FastaFileFastaReaderTabComposite, into that
 * tab to add filter or statistics panels. Enablement is recomputed each time the menu opens, from
 * the type of the currently selected tab, and showMenu runs a nested event loop until the menu
 * closes. The public save, close and new-sequence methods let other callers reach the same actions
 * without opening the menu.
 */
package com.calvetro.time.menutoolbar;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.time.BioSequenceSashForm;
import com.calvetro.time.TimeMainComposite;
import com.calvetro.time.menutoolbar.file.DeleteSelectionAction;
import com.calvetro.time.menutoolbar.file.FileCloseAction;
import com.calvetro.time.menutoolbar.file.FileSaveAction;
import com.calvetro.time.menutoolbar.file.FileSaveAsAction;
import com.calvetro.time.menutoolbar.file.PrintAction;
import com.calvetro.time.menutoolbar.file.TimeAddNewSequenceAction;
import com.calvetro.time.tab_composite.FastaFileFastaReaderTabComposite;

import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolItem;

public class FileMenu2
{
	/**
	 * Composite of the editor, fetched once in the constructor; the listeners and showMenu query
	 * its selected tab at event time rather than caching the tab.
	 */
	private TimeMainComposite callbackComposite;
	/**
	 * Pop-up menu parented to the composite's shell; all top-level items, including the Sort,
	 * Search and Filter, and Statistics cascades, hang from it.
	 */
	private Menu menu;
	private MenuItem newSequenceMenuItem;
	private TimeAddNewSequenceAction newSequenceAction;
	private Action openFileAction;
	/**
	 * The save actions have no menu item; they are reached only through save() and saveAs().
	 */
	private Action saveAction;
	private Action saveAsAction;
	private MenuItem printMenuItem;
	private Action printAction;
	private MenuItem closeMenuItem;
	private Action closeAction;


	/**
	 * Creates all items in display order, then wires the listeners that use fields set along the
	 * way, such as the new-sequence, print and close items. The editor must already have its time
	 * composite, since the menu's shell is taken from it.
	 */
	public FileMenu2(final TimeEditor timeEditor)
	{
		this.callbackComposite = timeEditor.getTimeComposite();
		this.menu = new Menu(this.callbackComposite.getShell());

		this.newSequenceMenuItem = new MenuItem(this.menu, SWT.PUSH);
		this.newSequenceMenuItem.setText("Add New Sequence");
		this.newSequenceAction = new TimeAddNewSequenceAction(timeEditor);

		MenuItem delSeqMenuItem = new MenuItem(this.menu, SWT.PUSH);
		delSeqMenuItem.setText("Delete Selected Sequence");
			
		this.printMenuItem = new MenuItem(this.menu, SWT.PUSH);
		this.printMenuItem.setText("Print...");
		// Starts disabled; showMenu and the menuShown listener set its real state each time the
		// menu opens.
		this.printMenuItem.setEnabled(false);
		this.printAction = new PrintAction(timeEditor);

		this.saveAction = new FileSaveAction(timeEditor);
		this.saveAsAction = new FileSaveAsAction(timeEditor);

		
		new MenuItem(this.menu, SWT.SEPARATOR);
		final MenuItem sortMenuItem = new MenuItem(this.menu, SWT.CASCADE);
		sortMenuItem.setText("Sort");

		// Menu(MenuItem) makes a drop-down sub-menu; subMenu is then reused as a variable for the
		// next cascades, each new Menu being attached to its item before the variable moves on.
		Menu subMenu = new Menu(sortMenuItem);
		sortMenuItem.setMenu(subMenu);

		final MenuItem  sortbyNameMenuItem = new MenuItem(subMenu, SWT.CASCADE);
		sortbyNameMenuItem.setText("Sort by Name");
		
		final MenuItem  sortbyLengthMenuItem = new MenuItem(subMenu, SWT.CASCADE);
		sortbyLengthMenuItem.setText("Sort by Length");
		    sortbyLengthMenuItem.addSelectionListener(new SelectionListener(){
			        public void widgetDefaultSelected(SelectionEvent e) {}
		          
			        public void widgetSelected(SelectionEvent e){
			          timeEditor.doSort(TimeEditor.SortBy.SequenceLength, TimeEditor.SortType.Natural,TimeEditor.SortDirection.Ascending);
			        }
			});

		// Second sub-menu, created from sortMenuItem but attached to Sort by Name, holds the two
		// name-sort variants.
		subMenu = new Menu(sortMenuItem);
		sortbyNameMenuItem.setMenu(subMenu);
		

		final MenuItem  sortAlphanSubItem = new MenuItem(subMenu, SWT.PUSH);
		sortAlphanSubItem.setText("Sort Alphabetic");

		sortAlphanSubItem.addSelectionListener(new SelectionListener(){
			        public void widgetDefaultSelected(SelectionEvent e) {}
		          
			        public void widgetSelected(SelectionEvent e){
			          // Aplha and AlphaNumeric both sort by name ascending; they differ only in
			          // the SortType passed to doSort.
			          timeEditor.doSort(TimeEditor.SortBy.SequenceName, TimeEditor.SortType.Aplha,TimeEditor.SortDirection.Ascending);
			        }
			});
		
		final MenuItem  sortAlphaNumbericnSubItem = new MenuItem(subMenu, SWT.PUSH);
		sortAlphaNumbericnSubItem.setText("Sort Alphanumeric");
		    sortAlphaNumbericnSubItem.addSelectionListener(new SelectionListener(){
			        public void widgetDefaultSelected(SelectionEvent e) {}
		          
			        public void widgetSelected(SelectionEvent e){
			          timeEditor.doSort(TimeEditor.SortBy.SequenceName, TimeEditor.SortType.AlphaNumeric,TimeEditor.SortDirection.Ascending);
			        }
			});

		final MenuItem renameMenuItem = new MenuItem(this.menu, SWT.PUSH);
		renameMenuItem.setText("Rename");
		renameMenuItem.setEnabled(true);
		    renameMenuItem.addSelectionListener(new SelectionListener(){
			        public void widgetDefaultSelected(SelectionEvent e) {}
		          
			        public void widgetSelected(SelectionEvent e){
			          timeEditor.doRename();
			        }
			});
		
		
		final MenuItem searchFilternItem = new MenuItem(this.menu, SWT.CASCADE);
	    searchFilternItem.setText("Search and Filter");
	    subMenu = new Menu(searchFilternItem);
	    searchFilternItem.setMenu(subMenu);
	    

	    final MenuItem menuItemSplit = new MenuItem(subMenu, SWT.PUSH);
	    menuItemSplit.setText("Split by sequence names");
	    menuItemSplit.addSelectionListener(new SelectionListener(){
	        public void widgetDefaultSelected(SelectionEvent e) {}
            public void widgetSelected(SelectionEvent e){
            	// Filter commands act only on a FASTA reader tab; with any other tab the click
            	// does nothing, which matches menuShown disabling these items in that case.
            	if( FileMenu2.this.callbackComposite.getSelectedTabControl() instanceof FastaFileFastaReaderTabComposite ){
            		FastaFileFastaReaderTabComposite fastaTab = (FastaFileFastaReaderTabComposite)FileMenu2.this.callbackComposite.getSelectedTabControl();
            		fastaTab.addCompositeFilterNamesSingle();
            	}
            }           
		});
		
	    final MenuItem menuItemFilterBlocks = new MenuItem(subMenu, SWT.PUSH);
	    menuItemFilterBlocks.setText("Filter into blocks of N sequences");
	    
	    menuItemFilterBlocks.addSelectionListener(new SelectionListener(){
	        public void widgetDefaultSelected(SelectionEvent e) {}
            public void widgetSelected(SelectionEvent e){
            	if( FileMenu2.this.callbackComposite.getSelectedTabControl() instanceof FastaFileFastaReaderTabComposite ){
            		FastaFileFastaReaderTabComposite fastaTab = (FastaFileFastaReaderTabComposite)FileMenu2.this.callbackComposite.getSelectedTabControl();
            		fastaTab.addCompositeSplitBlocksSingle();
            	}
            }           
		});
	    
	    final MenuItem menuItemFilterLength = new MenuItem(subMenu, SWT.PUSH);
	    menuItemFilterLength.setText("Filter sequences by length");
	    menuItemFilterLength.addSelectionListener(new SelectionListener(){
	        public void widgetDefaultSelected(SelectionEvent e) {}
            public void widgetSelected(SelectionEvent e){
            	if( FileMenu2.this.callbackComposite.getSelectedTabControl() instanceof FastaFileFastaReaderTabComposite ){
            		FastaFileFastaReaderTabComposite fastaTab = (FastaFileFastaReaderTabComposite)FileMenu2.this.callbackComposite.getSelectedTabControl();
            		fastaTab.addCompositeSplitLengthSingle();
            	}
            }           
		});
	    
	    final MenuItem menuItemFilterSizeN = new MenuItem(subMenu, SWT.PUSH);
	    menuItemFilterSizeN.setText("Filter subsequences of size N");
	    menuItemFilterSizeN.addSelectionListener(new SelectionListener(){
	        public void widgetDefaultSelected(SelectionEvent e) {}
            public void widgetSelected(SelectionEvent e){
            	if( FileMenu2.this.callbackComposite.getSelectedTabControl() instanceof FastaFileFastaReaderTabComposite ){
            		FastaFileFastaReaderTabComposite fastaTab = (FastaFileFastaReaderTabComposite)FileMenu2.this.callbackComposite.getSelectedTabControl();
            		fastaTab.addCompositeSubsequencesSingle();
            	}
            }           
		});

		final MenuItem statisticsnItem = new MenuItem(this.menu, SWT.CASCADE);
		statisticsnItem.setText("Statistics");

		subMenu = new Menu(statisticsnItem);
		statisticsnItem.setMenu(subMenu);

		final MenuItem  overallMetricsnSubItem = new MenuItem(subMenu, SWT.PUSH);
		overallMetricsnSubItem.setText("Overall Mertics");
		            
		    overallMetricsnSubItem.addSelectionListener(new SelectionListener(){
		        public void widgetDefaultSelected(SelectionEvent e) {}
	            public void widgetSelected(SelectionEvent e){
	            	if( FileMenu2.this.callbackComposite.getSelectedTabControl() instanceof FastaFileFastaReaderTabComposite ){
	            		FastaFileFastaReaderTabComposite fastaTab = (FastaFileFastaReaderTabComposite)FileMenu2.this.callbackComposite.getSelectedTabControl();
	            		fastaTab.addCompositeOverallMetricsSingle();
	            	}
	            }           
		    });

		new MenuItem(this.menu, SWT.SEPARATOR);

	    new MenuItem(this.menu, SWT.SEPARATOR);
		this.closeMenuItem = new MenuItem(this.menu, SWT.PUSH);
		this.closeMenuItem.setText("Close");
		this.closeMenuItem.setEnabled(false);
		// Close starts disabled like print; showMenu enables it before the menu appears.
		this.closeAction = new FileCloseAction(timeEditor);

		// Show a status line hint when a top-level item is armed
		for (MenuItem mi : this.menu.getItems()) 
		{
			// Each top-level item reports its hint on Arm; items with no specific text pass an
			// empty string to the status line.
			mi.addListener(SWT.Arm, new Listener() {
				@Override
				public void handleEvent(Event event) 
				{
					FileMenu2.this.callbackComposite.setStatusMessage(FileMenu2.this.getMenuItemStatusLineMessage(mi));
				}
			});
		}
		
		this.newSequenceMenuItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				 // The sequence type is read from the composite at click time, so the same item
				 // creates a nucleotide or peptide sequence depending on the current data.
				 if(callbackComposite.isNucleotideSequence())
				 {
					newSequenceAction.runN();
			     }
			     else
			     {
			    	newSequenceAction.runP();
			     }
			}
		});

		delSeqMenuItem.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Deletes the selected records, as the record list's right-click "Delete Selection..." does
				if (FileMenu2.this.callbackComposite.getSelectedTabControl() instanceof FastaFileFastaReaderTabComposite)
					new DeleteSelectionAction(timeEditor).run();
			}
		});

		
		this.printMenuItem.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Print runs only when some tab is selected; a null selection means there is
				// nothing to print.
				if (FileMenu2.this.callbackComposite.getSelectedTabControl()!=null)
					printAction.run();
			}
		});

		this.closeMenuItem.addSelectionListener(new SelectionAdapter() 
		{
			@Override
			public void widgetSelected(SelectionEvent event)
			{
				if (FileMenu2.this.callbackComposite.getSelectedTabControl()!=null)
				{
					try
					{
						// An OperationCanceledException from the close action is swallowed, so
						// cancelling ends the command quietly instead of escaping the SWT
						// listener.
						closeAction.run();
					}
					catch (OperationCanceledException e) 
					{
					}
				}
			}
		});

		this.menu.addMenuListener(new MenuListener() 
		{
			@Override
			public void menuHidden(MenuEvent e) {
			}

			@Override
			public void menuShown(MenuEvent e) 
			{
				// Recomputed on every opening: a FASTA reader tab enables the sort, filter,
				// statistics and new-sequence items and disables print; any other tab, or a null
				// selection, flips each of these.
				if( FileMenu2.this.callbackComposite.getSelectedTabControl() instanceof FastaFileFastaReaderTabComposite ){
					printMenuItem.setEnabled(false);
					sortMenuItem.setEnabled(true);
					searchFilternItem.setEnabled(true);
					newSequenceMenuItem.setEnabled(true);
					menuItemFilterBlocks.setEnabled(true);
					menuItemFilterLength.setEnabled(true);
					menuItemFilterSizeN.setEnabled(true);
					menuItemSplit.setEnabled(true);
					statisticsnItem.setEnabled(true);
				}else {
					printMenuItem.setEnabled(true);
					sortMenuItem.setEnabled(false);
					searchFilternItem.setEnabled(false);
					newSequenceMenuItem.setEnabled(false);
					menuItemFilterBlocks.setEnabled(false);
					menuItemFilterLength.setEnabled(false);
					menuItemFilterSizeN.setEnabled(false);
					menuItemSplit.setEnabled(false);
					statisticsnItem.setEnabled(false);
				}	
			}
		});
	}

	/**
	 * Compares by identity against the stored item fields; any other top-level item, such as
	 * Rename or Sort, yields an empty string. The new-sequence hint follows the composite's
	 * current sequence type.
	 */
	private String getMenuItemStatusLineMessage(MenuItem menuItem)
	{
	  if (menuItem == this.newSequenceMenuItem)
	  {
	    if (this.callbackComposite.isNucleotideSequence())
	      return "Create an empty nucleotide sequence";
	    return "Create an empty peptide sequence";
	  }
	  if (menuItem == this.printMenuItem)
	    return "Print sequence";
	  if (menuItem == this.closeMenuItem)
	    return "Close sequence";
	  
	  return "";
	}

	/**
	 * Opens the menu at point and blocks in a nested event loop until it closes or is disposed.
	 * The print state set here can be overwritten by the menuShown listener, which sets print
	 * again from the tab type. If reading the tab throws, close and print are both disabled.
	 */
	public void showMenu(Point point, ToolItem parentToolItem)
	{
		try
		{
			this.closeMenuItem.setEnabled(true);
			this.printMenuItem.setEnabled(this.callbackComposite.getSelectedTabControl() instanceof BioSequenceSashForm);
		}
		catch (Exception exception)
		{
			this.closeMenuItem.setEnabled(false);
			this.printMenuItem.setEnabled(false);
		}

		// Shift the menu down slightly on macOS platforms
		if (SWT.getPlatform().equals("carbon") || SWT.getPlatform().equals("cocoa"))
			point.y += 4;

		this.menu.setLocation(point);
		this.menu.setVisible(true);
		// Keep the tool item pressed while the menu is open
		while ((!this.menu.isDisposed()) && (this.menu.isVisible()))
		{
			// When no event is pending, the tool item is re-selected before sleeping; sleep
			// returns once another event arrives, and the loop re-checks the menu.
			if (!this.menu.getDisplay().readAndDispatch())
			{
				parentToolItem.setSelection(true);
				this.menu.getDisplay().sleep();
			}
		}
		// After the menu closes, the tool item is released; this is skipped if the menu was
		// disposed meanwhile.
		if (!this.menu.isDisposed())
			parentToolItem.setSelection(false);
	}

	/**
	 * Fires the new-sequence item's selection listener, so the nucleotide or peptide choice comes
	 * from the composite's current type, as with a click.
	 */
	public void newNucleotideSequence()
	{
		this.newSequenceMenuItem.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Takes the same route as newNucleotideSequence, through the item's selection listener.
	 */
	public void newPeptideSequence()
	{
		this.newSequenceMenuItem.notifyListeners(SWT.Selection, new Event());
	}

	public void openFastaFile()
	{
	}

	public void save()
	{
		this.saveAction.run();
	}

	public void saveAs()
	{
		this.saveAsAction.run();
	}

	/**
	 * Goes through the close item's listener so its null-tab check and cancel handling apply.
	 */
	public void close()
	{
		this.closeMenuItem.notifyListeners(SWT.Selection, new Event());
	}
}
