/*
 * Builds an SWT form where the user drops input folders and an output folder, enters name terms
 * with match options, and presses Proceed to start a folder copy. The constructor stacks four
 * sections top to bottom with FormAttachments, each 800 pixels wide and 20 pixels apart. The
 * create methods store the widgets they build in fields so later handlers can read them. Proceed
 * first runs validate(), which checks the input list, the terms and the output path. Then run()
 * hands every list item, the output path and the four check box states to a CopyFoldersJob and
 * schedules it in the background.
 */
package com.calvetro.dbeditor.editors.management;

import com.calvetro.commons.model.DropManager;
import com.calvetro.dbeditor.jobs.management.CopyFoldersJob;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Panel to copy the folders whose names match the filter terms into an output folder
 */
public class JoinFoldersComposite extends Composite
{
	private Button buttonAddTerm;
	private Button buttonRemoveTerm;
	/**
	 * Check box whose state run() passes to the job as its own boolean, next to the three match
	 * options; its label says the original folders are deleted after copying.
	 */
	private Button buttonRemove;
	private Button buttonClear;

	/**
	 * Match option check boxes that are read only in run(), where each selection state is passed
	 * to the job as a separate boolean.
	 */
	private Button buttonExact;
	private Button buttonRegexp;
	private Button buttonCase;

	private Text textTerm;
	/**
	 * Filled by dropping folders onto it through the DropManager attached below; its items are
	 * passed to the job as they stand when run() calls getItems().
	 */
	private List listInput;
	private Text textOutput;
	private List listTerms;

	public JoinFoldersComposite(Composite parent, int style)
	{
		super(parent, style);

		FormLayout formLayout = new FormLayout();
		formLayout.marginHeight = 40;
		formLayout.marginWidth = 40;

		setLayout(formLayout);

		FormData layoutData = new FormData();

		Composite compositeHelp = createHelpComposite(this, SWT.NONE);

		layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		layoutData.width = 800;
		compositeHelp.setLayoutData(layoutData);

		Composite compositeInput = createInputComposite(this, SWT.NONE);

		layoutData = new FormData();
		// Attached 20 pixels below the help text and aligned with its left edge; each section
		// below hangs off the one above in the same way, so reordering the sections means rewiring
		// these attachments.
		layoutData.top = new FormAttachment(compositeHelp, 20);
		layoutData.left = new FormAttachment(compositeHelp, 0, SWT.LEFT);
		layoutData.width = 800;
		compositeInput.setLayoutData(layoutData);

		Group filterGroup = createFilterGroup(this, SWT.NONE);

		layoutData = new FormData();
		layoutData.top = new FormAttachment(compositeInput, 20);
		layoutData.left = new FormAttachment(0, 0);
		layoutData.width = 800;
		filterGroup.setLayoutData(layoutData);

		Composite compositeOutput = createOutputComposite(this, SWT.NONE);

		layoutData = new FormData();
		layoutData.top = new FormAttachment(filterGroup, 20);
		layoutData.left = new FormAttachment(filterGroup, 0, SWT.LEFT);
		layoutData.width = 800;
		compositeOutput.setLayoutData(layoutData);

		Button buttonRun = new Button(this, SWT.PUSH);
		buttonRun.setText("Proceed");

		layoutData = new FormData();
		// Placed 30 pixels under the output section and left-aligned with it.
		layoutData.top = new FormAttachment(compositeOutput, 30);
		layoutData.left = new FormAttachment(compositeOutput, 0, SWT.LEFT);
		buttonRun.setLayoutData(layoutData);

		buttonRun.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Each validation check shows its own error dialog, so a failing check only needs
				// to stop here; any exception thrown while building or scheduling the job appears
				// as an error dialog showing the exception message.
				if (!validate())
				{
					return;
				}
				try
				{
					run();
				}
				catch (Exception ex)
				{
					MessageDialog.openError(getShell(), "Join folders", ex.getMessage());
				}
			}
		});
	}

	/**
	 * Builds a two-column grid with the label and the path field on one row, then the
	 * delete-originals check box spanning both columns 10 pixels lower. The field is read-only, so
	 * the user cannot type into it; it is meant to be filled through the DropManager attached to
	 * it.
	 */
	private Composite createOutputComposite(Composite parent, int style)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		Label labelOutput = new Label(composite, SWT.NONE);
		labelOutput.setText("Drop here output folder:");

		labelOutput.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 1, 1));

		textOutput = new Text(composite, SWT.READ_ONLY | SWT.BORDER | SWT.SINGLE);

		textOutput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		new DropManager(textOutput, 1, 4);

		buttonRemove = new Button(composite, SWT.CHECK);
		buttonRemove.setText("Delete the original folders");
		GridData layoutData;

		layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1);
		layoutData.verticalIndent = 10;
		buttonRemove.setLayoutData(layoutData);

		return composite;
	}


	/**
	 * Builds a two-column grid: a label across both columns, then the 80-pixel-high input list
	 * beside a column of Select all, Select none and Delete selected buttons. The list allows
	 * multiple selection, so these buttons can act on several items at once.
	 */
	private Composite createInputComposite(Composite parent, int style)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		Label labelInput = new Label(composite, SWT.NONE);
		labelInput.setText("Drop here input local folders:");

		labelInput.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false, 2, 1));

		listInput = new List(composite, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);

		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		layoutData.heightHint = 80;

		listInput.setLayoutData(layoutData);

		new DropManager(listInput, 1, 9);

		Composite compositeButtons = new Composite(composite, SWT.NONE);
		compositeButtons.setLayout(new GridLayout(1, false));

		Button buttonSelectAll = new Button(compositeButtons, SWT.PUSH);
		buttonSelectAll.setText("Select all");
		buttonSelectAll.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				listInput.selectAll();
			}
		});

		Button buttonSelectNone = new Button(compositeButtons, SWT.PUSH);
		buttonSelectNone.setText("Select none");
		buttonSelectNone.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				listInput.deselectAll();
			}
		});

		Button buttonDeleteSelected = new Button(compositeButtons, SWT.PUSH);
		buttonDeleteSelected.setText("Delete selected");
		buttonDeleteSelected.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Removes every selected item in one call; when nothing is selected the index
				// array is empty and the list stays unchanged.
				listInput.remove(listInput.getSelectionIndices());
			}
		});

		return composite;
	}

	/**
	 * Returns a composite holding one multi-line label with the usage steps, which the constructor
	 * places at the top of the form.
	 */
	private Composite createHelpComposite(Composite parent, int style)
	{
		Composite composite = new Composite(parent, SWT.NONE);

		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		composite.setLayout(layout);

		FormData layoutData = new FormData();

		StringBuilder sbuilder = new StringBuilder();
		sbuilder.append("Join folders is a module that selects folders from distinct parent folders matching a name criteria and\n");
		sbuilder.append("then it copies the selected folders and their contents in a new parent folder output specific for the selection.\n");
		sbuilder.append("The tool searches parent folders even if they have multiple distinct levels of subfolders (i.e. folders\n");
		sbuilder.append("within olders, and so on). The procedure is the following:\r\n");
		sbuilder.append("\t 1. Join all parent folders you want to process in a single root folder.\n");
		sbuilder.append("\t 2. Drop parent folder from directory viewer.\n");
		sbuilder.append("\t 3. Enter filter name terms.\n");
		sbuilder.append("\t 4. Drop output folder from directory viewer.\n");
		sbuilder.append("\t 5. Finally, press 'Proceed'.\n");

		Label textHelp = new Label(composite, SWT.NONE);
		textHelp.setText(sbuilder.toString());

		layoutData = new FormData();
		layoutData.top = new FormAttachment(composite, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(composite, 10);
		textHelp.setLayoutData(layoutData);


		return composite;
	}

	/**
	 * Lays out the term entry row (label, 440-pixel text field and Add), the 80-pixel term list
	 * with Delete and Clear stacked to its right, and a row of three match-option check boxes
	 * under the list. The term list is created without SWT.MULTI, so it is single-select and
	 * Delete removes at most one item.
	 */
	private Group createFilterGroup(Composite parent, int style)
	{
		Group group = new Group(parent, style);
		group.setText("Filter options:");

		FormLayout layout = new FormLayout();
		layout.marginHeight = 20;
		layout.marginWidth = 10;
		group.setLayout(layout);

		Label labelFilter = new Label(group, SWT.NONE);
		labelFilter.setText("By name: ");

		FormData layoutData = new FormData();
		layoutData.top = new FormAttachment(0, 0);
		layoutData.left = new FormAttachment(0, 0);
		labelFilter.setLayoutData(layoutData);

		textTerm = new Text(group, SWT.BORDER | SWT.SINGLE);

		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelFilter, 4, SWT.CENTER);
		layoutData.left = new FormAttachment(labelFilter, 4);
		layoutData.width = 440;

		textTerm.setLayoutData(layoutData);

		buttonAddTerm = new Button(group, SWT.PUSH);
		buttonAddTerm.setText("Add");

		layoutData = new FormData();
		layoutData.top = new FormAttachment(textTerm, 0, SWT.CENTER);
		layoutData.left = new FormAttachment(textTerm, 10);
		buttonAddTerm.setLayoutData(layoutData);

		buttonAddTerm.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (textTerm.getText().isEmpty())
				{
					return;
				}

				// Only an empty field is rejected before this point; the text is trimmed as it is
				// added, and duplicates are accepted. Afterwards the field is cleared and
				// refocused for the next term, and the new last item is selected.
				listTerms.add(textTerm.getText().trim());
				textTerm.setText("");
				textTerm.setFocus();

				listTerms.setSelection(listTerms.getItemCount() - 1);
			}
		});

		listTerms = new List(group, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

		layoutData = new FormData();
		layoutData.top = new FormAttachment(labelFilter, 10);
		layoutData.left = new FormAttachment(labelFilter, 4);
		layoutData.width = 430;
		layoutData.height = 80;
		listTerms.setLayoutData(layoutData);


		buttonRemoveTerm = new Button(group, SWT.PUSH);
		buttonRemoveTerm.setText("Delete");

		layoutData = new FormData();
		layoutData.top = new FormAttachment(listTerms, 0, SWT.TOP);
		layoutData.left = new FormAttachment(listTerms, 10);
		buttonRemoveTerm.setLayoutData(layoutData);

		buttonRemoveTerm.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (listTerms.getItemCount() == 0 || listTerms.getSelectionCount() == 0)
				{
					return;
				}

				// The index is read before removal so that the item just above can be selected
				// afterwards: removing index 3 selects index 2, while removing index 0 leaves
				// nothing selected.
				int firstRemoveIndex = listTerms.getSelectionIndices()[0];

				listTerms.remove(listTerms.getSelectionIndices());

				if (firstRemoveIndex > 0)
				{
					listTerms.setSelection(firstRemoveIndex - 1);
				}
			}
		});

		buttonClear = new Button(group, SWT.PUSH);
		buttonClear.setText("Clear");

		layoutData = new FormData();
		layoutData.top = new FormAttachment(buttonRemoveTerm, 0);
		layoutData.left = new FormAttachment(buttonRemoveTerm, 0, SWT.LEFT);
		buttonClear.setLayoutData(layoutData);

		buttonClear.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				listTerms.removeAll();
			}
		});

		buttonExact = new Button(group, SWT.CHECK);
		buttonExact.setText("Exact term");

		layoutData = new FormData();
		layoutData.top = new FormAttachment(listTerms, 10);
		layoutData.left = new FormAttachment(labelFilter, 4);
		buttonExact.setLayoutData(layoutData);

		buttonRegexp = new Button(group, SWT.CHECK);
		buttonRegexp.setText("Regular expresion");

		layoutData = new FormData();
		layoutData.top = new FormAttachment(listTerms, 10);
		layoutData.left = new FormAttachment(buttonExact, 15);
		buttonRegexp.setLayoutData(layoutData);

		buttonCase = new Button(group, SWT.CHECK);
		buttonCase.setText("Case sensitive");

		layoutData = new FormData();
		layoutData.top = new FormAttachment(listTerms, 10);
		layoutData.left = new FormAttachment(buttonRegexp, 15);
		buttonCase.setLayoutData(layoutData);

		return group;
	}

	/**
	 * Runs all three checks without stopping at the first failure, so each failing check shows its
	 * own dialog in the order input, terms, output. With an empty input list and no terms the user
	 * sees two dialogs before this returns false.
	 */
	private boolean validate()
	{
		boolean valid = true;
		if (!validateInput())
		{
			valid = false;
		}

		if (!validateTerms())
		{
			valid = false;
		}

		if (!validateOutput())
		{
			valid = false;
		}

		return valid;
	}

	private boolean validateInput()
	{
		if (listInput.getItemCount() == 0)
		{
			MessageDialog.openError(getShell(), "Join folders", "Input folders cannot be empty");
			return false;
		}
		return true;
	}

	/**
	 * Rejects an empty path first, then any path for which File.isDirectory returns false, such as
	 * a missing path or a plain file.
	 */
	private boolean validateOutput()
	{
		if (textOutput.getText().isEmpty())
		{
			MessageDialog.openError(getShell(), "Join folders", "Output folder can not be empty");
			return false;
		}
		else if (!(new File(textOutput.getText())).isDirectory())
		{
			MessageDialog.openError(getShell(), "Join folders", "Output folder must be a directory");
			return false;
		}

		// Reached only for a valid directory; puts the caret after the last character of the path.
		textOutput.setSelection(textOutput.getText().length());

		return true;
	}

	private boolean validateTerms()
	{
		if (listTerms.getItemCount() == 0)
		{
			MessageDialog.openError(getShell(), "Join folders", "Must insert one term at least");
			return false;
		}
		return true;
	}

	/**
	 * Validates again before reading the widgets, then builds the job from the widget state at
	 * this moment.
	 */
	private void run()
	{
		if (!validate())
		{
			return;
		}

		CopyFoldersJob job = new CopyFoldersJob("Copy folders", listInput.getItems(), new File(textOutput.getText()),
				listTerms.getItems(), buttonRemove.getSelection(), buttonExact.getSelection(), buttonRegexp.getSelection(),
				buttonCase.getSelection());

		// setUser(true) marks the job as started by the user, so the Eclipse Jobs framework can
		// show its progress. schedule() queues it for a background thread, so this method returns
		// before any folder is copied.
		job.setUser(true);
		job.schedule();
	}



}
