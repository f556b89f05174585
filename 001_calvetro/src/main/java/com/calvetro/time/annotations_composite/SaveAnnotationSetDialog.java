package com.calvetro.time.annotations_composite;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks the name of a new annotation set (the title of its annotations tab). OK is enabled only
 * while the name is not blank; the name is kept after the dialog closes.
 */
public class SaveAnnotationSetDialog extends Dialog {

	private Text setNameText;
	/**
	 * Never null, as setInitSetName maps null to ""; the trim in createButtonsForButtonBar relies
	 * on it.
	 */
	private String setName = "";

	public SaveAnnotationSetDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Name shown when the dialog opens. Call before open().
	 */
	public void setInitSetName(String name) {
		setName = name == null ? "" : name;
	}

	/**
	 * The name typed by the user, trimmed. Meaningful after open() returned Window.OK.
	 */
	public String getSetName() {
		return setName;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Annotation set");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogComposite = (Composite) super.createDialogArea(parent);
		dialogComposite.setLayout(new GridLayout(2, false));

		Label setNameLabel = new Label(dialogComposite, SWT.NONE);
		setNameLabel.setText("Name of the annotation set:");

		setNameText = new Text(dialogComposite, SWT.BORDER);
		GridData setNameTextData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		setNameTextData.widthHint = 250;
		setNameText.setLayoutData(setNameTextData);
		// The text is set before the listener is added, so the listener, which needs the OK
		// button, does not run before the button bar exists.
		setNameText.setText(setName);
		setNameText.selectAll();
		setNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// A name of only spaces keeps OK disabled.
				getButton(IDialogConstants.OK_ID).setEnabled(!setNameText.getText().trim().isEmpty());
			}
		});
		return dialogComposite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// The listener runs only on later edits, so the first OK state comes from the initial
		// name: an empty name leaves OK disabled until something is typed.
		getButton(IDialogConstants.OK_ID).setEnabled(!setName.trim().isEmpty());
	}

	@Override
	protected void okPressed() {
		// The text widget is disposed on close, so the name is read now.
		setName = setNameText.getText().trim();
		super.okPressed();
	}
}
