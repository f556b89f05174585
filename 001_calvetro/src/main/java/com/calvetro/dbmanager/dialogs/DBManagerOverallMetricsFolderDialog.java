/*
 * Shows a modal JFace dialog that wraps one DBManagerOverallMetricsSingleComposite. The dialog
 * builds the composite with no input file, so it opens in folder mode and has no RUN or Close
 * buttons of its own. The dialog's OK button starts the composite's run. Once run returns, whether
 * it finished, failed or was stopped by validation, the dialog closes.
 */
package com.calvetro.dbmanager.dialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DBManagerOverallMetricsFolderDialog extends Dialog {
	public static final String TITLE = "Overall metrics";

	
	private DBManagerOverallMetricsSingleComposite composite;
	
	public DBManagerOverallMetricsFolderDialog(Shell parentShell) 
	{
		super(parentShell);
	}

	@Override
	public void create() 
	{
		super.create();
	} 

	@Override
	protected Control createDialogArea(Composite parent) 
	{
		Composite container = (Composite)super.createDialogArea(parent);
		
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		container.setLayout(layout);
		
		// A null input file preselects the folder radio and skips the composite's own RUN/Close
		// buttons, so the callback composite never needs setting here.
		composite = new DBManagerOverallMetricsSingleComposite(container, SWT.BORDER, null);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		
		return container;
	}
	
	@Override
	protected void okPressed() 
	{
		try {
			// Blocks until the progress dialog finishes the runnable; a validation failure returns
			// normally, so the dialog still closes below.
			composite.run();
		} catch (InvocationTargetException e) {
			// The cause holds the runnable's own exception, which InvocationTargetException wraps.
			MessageDialog.openError(getShell(), TITLE, "Error: "+e.getCause());
			e.printStackTrace();
		} catch (InterruptedException e) {
			
		}
		
		super.okPressed();
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) 
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
				
	}
	
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(TITLE);
		super.configureShell(newShell);
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		Control comp = super.createButtonBar(parent);
		
		
		return comp;
	}
	
	
}
