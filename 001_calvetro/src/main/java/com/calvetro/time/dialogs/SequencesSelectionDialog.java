/*
 * Dialog in which the user checks sequence names from one or more open TimeEditor sources; on OK
 * the checked names become IInputSequenceSource objects. With a callback composite, only that
 * editor's sequences are listed. Without one, a list of every opened editor chooses which editor's
 * names fill the virtual checkbox table. The checked names for each source are saved in
 * selectionPerSeq, keyed by editor input name, whenever the source changes and once more at OK, so
 * checks survive switching sources. getSelection holds results only after OK, and cancel empties
 * it.
 */
package com.calvetro.time.dialogs;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeSequence;
import com.calvetro.javabiotoolkit.exceptions.InvalidSequenceCharacterException;
import com.calvetro.javabiotoolkit.exceptions.SequenceTooLongException;
import com.calvetro.primers.IInputSequenceSource;
import com.calvetro.time.TimeMainComposite;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

public class SequencesSelectionDialog extends Dialog {
	
	/**
	 * The table is created with SWT.VIRTUAL, so rows are filled on demand: updateElement puts the
	 * element at the same index of the array input into that row. The input must be an Object[],
	 * otherwise the cast in inputChanged fails.
	 */
	private class MyLazyContentProvider implements ILazyContentProvider {
		  private TableViewer viewer;
		  private Object[] elements;

		  public MyLazyContentProvider(TableViewer viewer) {
		    this.viewer = viewer;
		  }

		  public void dispose() {
		  }

		  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		    this.elements = (Object[]) newInput;
		  }

		  public void updateElement(int index) {
		    this.viewer.replace(this.elements[index], index);
		  }
		}

	static String DIALOG_TITLE = "Select Sequences";

	/**
	 * Null when the one-argument constructor is used; createDialogArea then reassigns it to
	 * whichever editor's sequences are currently shown.
	 */
	TimeMainComposite callbackComposite;
	CheckboxTableViewer sequencesTableViewer = null;
	List<TimeEditor> openedEditors = null;
	org.eclipse.swt.widgets.List sourcesTableViewer;
	Collection<IInputSequenceSource> inputSelection = new ArrayList<IInputSequenceSource>();
	/**
	 * Checked elements per source, keyed by editor input name; editors with equal names share one
	 * entry.
	 */
	HashMap<String,Object[]> selectionPerSeq = new HashMap<String, Object[]>();
	/**
	 * Name of the source whose sequences the table currently shows; it stays null if no editor is
	 * open.
	 */
	String currentSelected = null;
	public SequencesSelectionDialog(Shell shell, TimeMainComposite callbackComposite) {
		super(shell);
		this.callbackComposite = callbackComposite;
	}

	public SequencesSelectionDialog(Shell shell) {
		super(shell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(DIALOG_TITLE);
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayout(new GridLayout(4, false));

		
		// The grid has four columns; in two-table mode each widget spans two, so the labels sit
		// side by side and so do the source list and the sequence table.
		int span = 4;
		if(callbackComposite == null) {
			span = 2;
			Label lblTitle = new Label(compositeParent, SWT.NONE);
			lblTitle.setText("Select Source : ");
	        GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, span , 1);
	        lblTitle.setLayoutData(layoutData);
		}
		
		Label lblTitle = new Label(compositeParent, SWT.NONE);
		lblTitle.setText("Select Sequences");
        GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, false, false, span , 1);
        lblTitle.setLayoutData(layoutData);
		
		if(callbackComposite == null) {
			//We have 2 tables
			sourcesTableViewer = new org.eclipse.swt.widgets.List(compositeParent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
	        layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, span, 1);
	        layoutData.widthHint = 300;
	        layoutData.heightHint = 400;
	        sourcesTableViewer.setLayoutData(layoutData);
			
			//first remplir la liste des sources
			openedEditors = TimeEditor.getOpened();
			for(TimeEditor editor: openedEditors) {
				String inputName = editor.getEditorInput().getName();
				sourcesTableViewer.add(inputName);
			}
			// The first editor is shown by default so the table is not empty; with no opened
			// editors callbackComposite stays null and no input is set.
			if(openedEditors.size() > 0) {
				callbackComposite = openedEditors.get(0).getTimeComposite();
				currentSelected = openedEditors.get(0).getEditorInput().getName();
			}
		}
		else {
			// In single-source mode openedEditors holds only the callback's editor, so okPressed
			// visits just that one.
			openedEditors = new ArrayList<TimeEditor>();
			openedEditors.add(callbackComposite.getTimeEditor());
			currentSelected = callbackComposite.getTimeEditor().getEditorInput().getName();
		}
		
		
		
		Table table = new Table(compositeParent, SWT.VIRTUAL | SWT.BORDER | SWT.CHECK | SWT.MULTI);
		// setAllChecked works directly on each TableItem and only touches items whose state
		// differs from the requested one.
		sequencesTableViewer = new CheckboxTableViewer(table) {
			public void setAllChecked(boolean state) {
		        for (TableItem item : getTable().getItems()) {
		            if (item.getChecked() != state) {
		                item.setChecked(state);
		            }
		        }
		    }
		};

        layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, span, 1);
        layoutData.widthHint = 200;
        layoutData.heightHint = 400;
        layoutData.horizontalIndent = 5;
        sequencesTableViewer.getTable().setLayoutData(layoutData);
		
		sequencesTableViewer.setContentProvider(new MyLazyContentProvider(sequencesTableViewer));
		// The viewer looks elements up in a hash table, so sequence names are matched by equals
		// and hashCode.
		sequencesTableViewer.setUseHashlookup(true);
		if(callbackComposite != null) {
			// A virtual table needs both the input array and an explicit item count: the count
			// sets the number of rows and the lazy provider fills them.
			sequencesTableViewer.setInput(callbackComposite.getSequenceNames().toArray());
			sequencesTableViewer.setItemCount(callbackComposite.getSequenceNames().size());
		}
		
		if(sourcesTableViewer != null) {
			sourcesTableViewer.addSelectionListener(new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Saves the outgoing source's checks before setInput replaces the rows and
					// their states.
					selectionPerSeq.put(currentSelected, sequencesTableViewer.getCheckedElements());
					String newSelection = sourcesTableViewer.getSelection()[0];
					// The selection index maps into openedEditors because the list was filled in
					// the same order; getSelection()[0] is valid for a SINGLE list.
					TimeEditor selectedEditor = openedEditors.get(sourcesTableViewer.getSelectionIndex());
					callbackComposite = selectedEditor.getTimeComposite();
					sequencesTableViewer.setInput(callbackComposite.getSequenceNames().toArray());
					sequencesTableViewer.setItemCount(callbackComposite.getSequenceNames().size());
					currentSelected = newSelection;
					// Every row is materialized with replace before setCheckedElements, so that a
					// virtual row not yet shown still has an item to receive its check. For
					// example, with three names where the first and third were checked, rows 0–2
					// are replaced, then those two are checked again.
					if(selectionPerSeq.containsKey(newSelection)) {
						Object[] names = (Object[]) sequencesTableViewer.getInput();
						for(int i = 0; i < names.length; i++) {
							sequencesTableViewer.replace(names[i], i);
						}
						sequencesTableViewer.setCheckedElements(selectionPerSeq.get(newSelection));
					}
					
				}
				
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
				}
			});
		}
		
		// Context menu for the sequence table offering check, uncheck and invert operations on all
		// rows or on the highlighted rows.
		MenuManager contextMenuManager = new MenuManager();
		Action checkAll = new Action() {
			public void run()
			{
				// The progress service comes from the active workbench part and shows a busy
				// cursor while the operation runs.
				IWorkbenchSiteProgressService siteService =
						(IWorkbenchSiteProgressService) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart().getSite().getAdapter(IWorkbenchSiteProgressService.class);
				 
				try {
					// The operation runs off the UI thread, so syncExec sends the widget changes
					// back to the display thread; failures are only printed.
					siteService.busyCursorWhile(m -> {
						getShell().getDisplay().syncExec(() -> {
							sequencesTableViewer.setAllChecked(true);
						});
					});
				} catch (InvocationTargetException | InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		checkAll.setText("Check All");
		Action checkSelection = new Action() {
			public void run()
			{
				// Acts on the highlighted rows, not on all rows.
				IStructuredSelection selections = sequencesTableViewer.getStructuredSelection();
				Iterator it = selections.iterator();
				while(it.hasNext()) {
					sequencesTableViewer.setChecked(it.next(), true);						
				}
			}
		};
		checkSelection.setText("Check Selection");
		Action unCheckAll = new Action() {
			public void run()
			{
				sequencesTableViewer.setAllChecked(false);
			}
		};
		unCheckAll.setText("unCheck All");
		Action unCheckSelection = new Action() {
			public void run()
			{
				IStructuredSelection selections = sequencesTableViewer.getStructuredSelection();
				Iterator it = selections.iterator();
				while(it.hasNext()) {
					sequencesTableViewer.setChecked(it.next(), false);						
				}
			}
		};
		unCheckSelection.setText("unCheck Selection");
		Action revertCheckAll = new Action() {
			public void run()
			{
				// Inverts every check: remember the checked rows, check all, then uncheck the
				// remembered ones. For rows A, B, C with only A checked, B and C end up checked.
				Object[] os = sequencesTableViewer.getCheckedElements();
				sequencesTableViewer.setAllChecked(true);
				for(Object o : os) {
					sequencesTableViewer.setChecked(o, false);
				}
			}
		};
		revertCheckAll.setText("Revert Check All");
		Action revertCheckSelection = new Action() {
			public void run()
			{
				// Toggles each highlighted row on its own.
				IStructuredSelection selections = sequencesTableViewer.getStructuredSelection();
				Iterator it = selections.iterator();
				while(it.hasNext()) {
					Object element = it.next();
					sequencesTableViewer.setChecked(element, !sequencesTableViewer.getChecked(element));						
				}
			}
		};
		revertCheckSelection.setText("Revert Check Selection");
		
		contextMenuManager.add(checkAll);
		contextMenuManager.add(unCheckAll);
		contextMenuManager.add(new Separator());
		contextMenuManager.add(checkSelection);
		contextMenuManager.add(unCheckSelection);
		contextMenuManager.add(new Separator());
		contextMenuManager.add(revertCheckAll);
		contextMenuManager.add(revertCheckSelection);
		
		Menu contextMenu = contextMenuManager.createContextMenu(compositeParent);
		sequencesTableViewer.getTable().setMenu(contextMenu);

		
		return compositeParent;
	}
	
	/**
	 * Holds results only after okPressed has filled it; cancel leaves it empty.
	 */
	public Collection<IInputSequenceSource> getSelection() {
		return inputSelection;
	}

	@Override
	public void create() {
		super.create();
		Button okBtn = this.getButton(OK);
		okBtn.setEnabled(true);
		okBtn.setText("Select");
	}
	
	@Override
	protected void okPressed() {
		// Stores the table's current checks under the shown source, since they are saved otherwise
		// only when the source changes.
		selectionPerSeq.put(currentSelected, sequencesTableViewer.getCheckedElements());
		// Editors never shown in the table have no entry in selectionPerSeq and add nothing.
		for(TimeEditor e: openedEditors) {
			TimeMainComposite source = e.getTimeComposite();
			String sourceName = e.getEditorInput().getName();
			Object[] selection = selectionPerSeq.get(sourceName);
			if(selection != null) {
				for (Object seqName : selectionPerSeq.get(sourceName)) {
					// Wraps one TimeSequence; on the first getSequence call it reads the sequence
					// string and caches it in seqStr, rethrowing read or parse errors as
					// IllegalArgumentException.
					class IInputSequenceSourceBioSource implements IInputSequenceSource {
						
				        TimeSequence timeSequence;
				        String seqName;
				        String seqStr;
				        String sourceName;
						public IInputSequenceSourceBioSource(TimeSequence timeSequence, String seqName, String sourceName) {
							this.timeSequence = timeSequence;
							this.seqName = seqName;
							this.sourceName = sourceName;
						}
						@Override
						public String getSequence() {
							if (seqStr == null) {
								try {
									seqStr = timeSequence.getBioSequence().getSequenceStringBuilder().toString();
								} catch (IOException | InvalidSequenceCharacterException
										| SequenceTooLongException e) {
									e.printStackTrace();
									throw new IllegalArgumentException(e);
								}
							}
							return seqStr;
						}

						@Override
						public String getSequenceName() {
							return seqName;
						}
						
						public String getSourceName() {
							return sourceName;
						}
					}
					// The name is resolved against the editor it was checked in, so equal names in
					// different sources stay separate.
					inputSelection.add(new IInputSequenceSourceBioSource(source.getTimeSequence((String)seqName), (String)seqName, sourceName));
				}
			}
			
		}
		super.okPressed();		
		close();
	}
	
	@Override
	protected void cancelPressed() {
		// Empties the results so that getSelection is empty after cancel.
		inputSelection.clear();
		super.cancelPressed();
	}
	
	

}
