/*
 * Asks for one or more motifs and runs a motif search either in the editor the dialog was opened
 * for or in every open editor with a fixed editor ID. okPressed reads the multi-line text and the
 * regular-expression checkbox, and it rejects an empty text while keeping the dialog open. It then
 * splits the text with parseMotifList and calls findMotifs on each target editor with export mode
 * 0. An IOException from an editor is shown in an error box, and the dialog closes once all
 * targets have been tried.
 */
package com.calvetro.dbmanager.dialogs;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbmanager.DBManagerEditorUtils;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.utils.SequenceFileInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorReference;

public class DBManagerMotifDialog extends Dialog {

	public static final String TITLE = "Find motifs";

	/**
	 * The editor searched when the all-documents box is unchecked; it is supplied by the
	 * constructor.
	 */
	private DBManagerEditor fastaEditor;

	private Text textMotif;
	private Button buttonRegexp;
	private Button buttonDoInAllOpenedDocuments;

	public DBManagerMotifDialog(Shell parentShell, DBManagerEditor fastaEditor) {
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

		// Two columns: labels on the left and inputs on the right.
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;

		compositeParent.setLayout(layout);

		Label label = new Label(compositeParent, SWT.NONE);
		label.setText("Motifs (one per line):");

		textMotif = new Text(compositeParent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL
				| SWT.V_SCROLL);
		GridData layoutData = new GridData(SWT.FILL, SWT.BEGINNING, true, false,
				1, 1);
		layoutData.heightHint = 100;
		layoutData.widthHint = 400;
		textMotif.setLayoutData(layoutData);

		// This empty label fills the left cell so that the checkbox lands in the right column
		// under the text box.
		new Label(compositeParent, SWT.NONE);
		buttonRegexp = new Button(compositeParent, SWT.CHECK);
		buttonRegexp.setText("Regular expression");
		buttonRegexp.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true,
				false, 1, 1));

		new Label(compositeParent, SWT.NONE);
		buttonDoInAllOpenedDocuments = new Button(compositeParent, SWT.CHECK);
		buttonDoInAllOpenedDocuments.setText("Do in all opened documents.");
		buttonDoInAllOpenedDocuments.setLayoutData(new GridData(SWT.BEGINNING,
				SWT.BEGINNING, true, false, 1, 1));

		return compositeParent;
	}

	@Override
	protected void okPressed() {
		String motif = textMotif.getText();
		boolean regexp = buttonRegexp.getSelection();
		
		// Only a truly empty text is rejected, and returning before super.okPressed keeps the
		// dialog open; a text made only of blank lines passes and yields an empty motif list.
		if (motif.isEmpty()) {
			MessageDialog.openWarning(getShell(), TITLE, "Motif cannot be empty");
			return;
		}
		
		int exportMode = 0;
		
		List<SequenceFileInfo> listFileInfo = new ArrayList<SequenceFileInfo>();
		listFileInfo.add(fastaEditor.getSequenceFileInfo());
		
		// When this box is checked, the targets are the editor references with this ID instead of
		// fastaEditor alone.
		if (buttonDoInAllOpenedDocuments.getSelection()) {
			listFileInfo = DBManagerEditorUtils.getAllOpenedEditorSequenceFileInfo();
			IEditorReference[] editorReferences = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.DBManagerEditor");
			
			// An IOException in one editor shows an error box and the loop moves on, so one
			// failure does not stop the search in the other editors.
			for (IEditorReference ref : editorReferences) {
				DBManagerEditor editor = (DBManagerEditor) ref.getEditor(false);
				
				try {
					// The motif text is parsed again for each editor, so each call gets its own
					// list.
					editor.findMotifs(parseMotifList(motif), regexp, exportMode);
				} catch (IOException e) {
					MessageDialog.openError(getShell(), TITLE, "Error during operation: " + e.getMessage());
				}
			}
		}else {

		try {
			fastaEditor.findMotifs(parseMotifList(motif), regexp, exportMode);
		} catch (IOException e) {			
			MessageDialog.openError(getShell(), TITLE, e.getMessage());
		}
		}
		
		// Reached after either branch, including after an error box, so the dialog closes once the
		// search attempts are done.
		super.okPressed();
	}
	
	/**
	 * Splits on "\n" or "\r\n" and drops blank lines. Kept lines are not trimmed. Example: "ATG\n  \n TATA"
	 * gives ["ATG", " TATA"].
	 */
	private List<String> parseMotifList(String motifText) {
		List<String> listMotifs = new ArrayList<String>();
		
		String[] tokens = motifText.split("\r?\n");
		
		for (String t : tokens) {
			if (t.trim().isEmpty()) {
				continue;
			}
			
			listMotifs.add(t);
		}
		
		return listMotifs;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Labelled "Find" but kept as OK_ID, so pressing it still goes through okPressed.
		createButton(parent, IDialogConstants.OK_ID, "Find", true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(TITLE);
		super.configureShell(newShell);
	}

	@Override
	protected Control createButtonBar(Composite parent) {
		return super.createButtonBar(parent);
	}

}
