/*
 * Provides a search-and-replace panel tied to one DBManagerEditor. "Replace all" gathers
 * SequenceFileInfo from either that editor or every open editor. It passes them with the search
 * and replace terms and the exact, case and regexp and copy flags to a
 * FileSearchReplaceInfileRunnable run under a progress dialog. It then reports the match count for
 * a single file, or opens a results dialog for several, and refreshes the owning editor.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.dbmanager.runnables.FileSearchReplaceInfileRunnable;
import com.calvetro.utils.SequenceFileInfo;

import java.lang.reflect.InvocationTargetException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DBManagerReplaceComposite extends Composite {
	
	private Text textSearch, textReplace;
	private Button buttonExact, buttonCase, buttonRegexp, buttonReplaceAll, buttonAllDocuments, buttonCopy;
	/**
	 * Both the default replace target and the editor refreshed after every run, even when all open
	 * documents were processed.
	 */
	private DBManagerEditor fastaEditor;
	
	
	public DBManagerReplaceComposite(Composite parent, int style, DBManagerEditor fastaEditor) 
	{
		super(parent, style);
		
		this.fastaEditor = fastaEditor;
		
		GridLayout layout = new GridLayout(2,false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		setLayout(layout);
		
		Label labelSearch = new Label(this, SWT.NONE);
		labelSearch.setText("Search: ");
		GridData layoutData = new GridData();
		labelSearch.setLayoutData(layoutData);
		
		textSearch = new Text(this, SWT.BORDER| SWT.SINGLE);
		layoutData = new GridData();
		layoutData.widthHint = 200;
		textSearch.setLayoutData(layoutData);
		textSearch.forceFocus();

		Label labelReplace = new Label(this, SWT.NONE);
		labelReplace.setText("Replace: ");
		layoutData = new GridData();
		labelReplace.setLayoutData(layoutData);
		
		textReplace = new Text(this, SWT.BORDER| SWT.SINGLE);
		layoutData = new GridData();
		layoutData.widthHint = 200;
		textReplace.setLayoutData(layoutData);

		Group groupOptions = createGroupOptions(this, SWT.NONE);
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		layoutData.verticalIndent = 10;
		groupOptions.setLayoutData(layoutData);

		buttonAllDocuments = new Button(this, SWT.CHECK);
		buttonAllDocuments.setText("Do in all opened documents");
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		layoutData.verticalIndent = 10;
		buttonAllDocuments.setLayoutData(layoutData);
		
		buttonCopy = new Button(this, SWT.CHECK);
		buttonCopy.setText("Do not modify original file and create copies.");
		// Copy mode is on by default, so originals stay untouched unless the user unchecks it.
		buttonCopy.setSelection(true);
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		buttonCopy.setLayoutData(layoutData);
		
		Composite compositeActions = createCompositeActions(this, SWT.NONE);
		layoutData = new GridData();
		layoutData.horizontalSpan = 2;
		layoutData.verticalIndent = 10;
		compositeActions.setLayoutData(layoutData);

		// Must follow the widget creation above, because it dereferences buttonReplaceAll.
		addListeners();
		
	}
	
	private Group createGroupOptions(Composite parent, int style)
	{
		Group composite = new Group(parent, style);
		composite.setText("Options");
		GridLayout layout = new GridLayout(1,false);
		composite.setLayout(layout);
		
		buttonExact = new Button(composite, SWT.CHECK);
		buttonExact.setText("Exact term");
		GridData layoutData = new GridData();
		buttonExact.setLayoutData(layoutData);
		
		buttonCase = new Button(composite, SWT.CHECK);
		buttonCase.setText("Case sensitive");
		layoutData = new GridData();
		buttonCase.setLayoutData(layoutData);

		buttonRegexp = new Button(composite, SWT.CHECK);
		buttonRegexp.setText("Regular expression");
		layoutData = new GridData();
		buttonRegexp.setLayoutData(layoutData);
		
		return composite;
	}
	
	private Composite createCompositeActions(Composite parent, int style)
	{
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout(2,false);
		composite.setLayout(layout);
			
		buttonReplaceAll = new Button(composite, SWT.PUSH);
		buttonReplaceAll.setText("Replace all");
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		buttonReplaceAll.setLayoutData(layoutData);
		
		return composite;
	}
	
	
	private void addListeners()
	{
		buttonReplaceAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) 
			{
				try {
					replaceAll();
				} catch (InvocationTargetException e1) {
					MessageDialog.openError(getShell(), "Replace", e1.getMessage());
					e1.printStackTrace();
				} catch (InterruptedException e1) {
				}
			}
		});
	}
	
	
	private void replaceAll() throws InvocationTargetException, InterruptedException 
	{
		List<SequenceFileInfo> listFileInfo = new ArrayList<>();
		
		if (buttonAllDocuments.getSelection()) {
			
			// One entry per open editor instance, in the order the helper returns them.
			for (DBManagerEditor ed : DBManagerEditorUtils.getAllOpenedEditorInstances()) {
				listFileInfo.add(ed.getSequenceFileInfo());
			}
			
		} else {
			listFileInfo.add(fastaEditor.getSequenceFileInfo());
		}
		
		
		// The flags go in as regexp, case, exact, copy; this order has to match the runnable
		// constructor's parameters.
		FileSearchReplaceInfileRunnable runnable = new FileSearchReplaceInfileRunnable(
				listFileInfo, 
				textSearch.getText(), 
				textReplace.getText(), 
				buttonRegexp.getSelection(), 
				buttonCase.getSelection(),
				buttonExact.getSelection(), 
				buttonCopy.getSelection());

		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
		// Blocks until the forked, cancelable run ends; cancelling throws InterruptedException,
		// which skips the report and refresh below.
		dialog.run(true, true, runnable);
		

		// Also true in all-documents mode with a single open editor; with none open, the list is
		// empty and the results dialog branch is taken.
		if (listFileInfo.size() == 1) {
			MessageDialog.openInformation(getShell(), 
					"Replace", NumberFormat.getInstance().format(
							runnable.getReplacementReport().get(0).getMatchCount()) + " replacements done.");
		} else {
			DBManagerReplaceResultsDialog dialog2 = new DBManagerReplaceResultsDialog(getShell(), runnable.getReplacementReport());
			dialog2.open();
		}

		fastaEditor.updateComposites();
	}
	

	/**
	 * Overrides Composite focus handling to send focus to the search field with the caret at
	 * position 0, and returns whether that field accepted focus.
	 */
	public boolean forceFocus() 
	{
		textSearch.setSelection(0);
		return textSearch.setFocus(); 
	}
	
	
}
