/*
 * Shows a modal dialog that collects sort options for a DBManagerEditor: natural sort or a
 * file-given order, the order file itself, whether to act on all open documents, and whether to
 * keep the original documents. createDialogArea builds the widgets and keeps the two radios
 * consistent when an order file is picked. The Sort button ends the dialog through the standard OK
 * path, and okPressed adds nothing to it.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DBManagerSortDialog extends Dialog {

	public static final String TITLE = "Sort sequences";
	
	/**
	 * Used only to start the file browser in the folder of the editor's selected file.
	 */
	private DBManagerEditor	fastaEditor;

	private Text				textSortFile;
	private Button				buttonSortNatural;
	private Button				buttonSortFile;
	private Button				buttonAllDocuments;
	private Button				buttonCopies;

	public DBManagerSortDialog(Shell parentShell, DBManagerEditor fastaEditor) {
		super(parentShell);
		this.fastaEditor = fastaEditor;
	}

	@Override
	public void create() {
		super.create();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Three columns: a radio or label, the order-file field, and Browse; rows that need the
		// full width span all three.
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		compositeParent.setLayout(layout);

		buttonSortNatural = new Button(compositeParent, SWT.RADIO);
		buttonSortNatural.setSelection(true);
		buttonSortNatural.setText("Alphanumeric natural sort: \nOrder alphabetically but respecting numerical order if necessary");
		buttonSortNatural.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 3, 1));

		buttonSortFile = new Button(compositeParent, SWT.RADIO);
		buttonSortFile.setText("Use an ordering file:");
		textSortFile = new Text(compositeParent, SWT.BORDER | SWT.READ_ONLY | SWT.SINGLE);
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, false, false, 1, 1);
		layoutData.widthHint = 300;
		textSortFile.setLayoutData(layoutData);
		Button buttonOpenSortFile = new Button(compositeParent, SWT.PUSH);
		buttonOpenSortFile.setText("Browse");
		buttonOpenSortFile.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fileDialog = new FileDialog(getShell(), SWT.SINGLE | SWT.OPEN);
				// Starts browsing next to the editor's selected file, so getSelectedFile must
				// return a file whenever Browse is pressed.
				fileDialog.setFilterPath(fastaEditor.getSelectedFile().getParent());
				String path = fileDialog.open();
				// A null path means the user cancelled, which leaves the field and both radios
				// unchanged.
				if (path != null)  {
					textSortFile.setText(path);
					// Setting an SWT radio's selection in code does not deselect its siblings or
					// fire events, so both radios are set by hand to keep exactly one selected.
					buttonSortNatural.setSelection(false);
					buttonSortFile.setSelection(true);
				}
			}
		});

		// The empty label fills the first column so the hint on the next label starts under the
		// order-file field.
		Label label = new Label(compositeParent, SWT.NONE);
		label.setText("");
		label = new Label(compositeParent, SWT.WRAP);
		label.setText("Use a plain-text file containing one sequence name per line.");
		label.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1));
		
		Label labelSeparator = new Label(compositeParent, SWT.SEPARATOR | SWT.HORIZONTAL);
		labelSeparator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, false, false, 3, 1));
		
		buttonAllDocuments = new Button(compositeParent, SWT.CHECK);
		buttonAllDocuments.setText("Do in all opened documents");
		layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 3, 1);
		layoutData.verticalIndent = 10;
		buttonAllDocuments.setLayoutData(layoutData);
		
		buttonCopies = new Button(compositeParent, SWT.CHECK);
		buttonCopies.setText("Do not delete original documents and create copies.");
		// Keeping copies is the default, so the originals stay unless the user unticks this box.
		buttonCopies.setSelection(true);
		layoutData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 3, 1);
		buttonCopies.setLayoutData(layoutData);

		return compositeParent;
	}

	@Override
	protected void okPressed() {
		super.okPressed();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Reusing OK_ID keeps the standard OK handling, so Sort calls okPressed and closes the
		// dialog with the OK return code; only the label differs.
		createButton(parent, IDialogConstants.OK_ID, "Sort", true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		// The title is set before the superclass configures the shell.
		newShell.setText(TITLE);
		super.configureShell(newShell);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		return super.createButtonBar(parent);
	}
}
