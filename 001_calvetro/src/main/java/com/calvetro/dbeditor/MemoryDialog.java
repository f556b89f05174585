/*
 * Warns the user that memory may be too small for an operation. showDialog reads a memory figure
 * from DetectAppParameters and opens the dialog synchronously on the UI thread. The dialog shows a
 * message whose link tries to open the application's install location, where the configuration
 * file can be edited. A single Close button dismisses it.
 */
package com.calvetro.dbeditor;

import com.calvetro.e3utils.DetectAppParameters;
import com.calvetro.e3utils.WorkspaceUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * MemoryDialog class that displays a Dialog suggesting user to change memory parameters
 * 
 */

public class MemoryDialog extends Dialog {

	/**
	 * Megabyte figure shown in the message; showDialog supplies it from getXms.
	 */
	private int memory;
	
	/**
	 * Groups thousands, so 4096 is shown as "4,096" (the separator depends on the default locale).
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("###,###");
	
	public MemoryDialog(Shell parentShell, int memory) {
		super(parentShell);
		this.memory = memory;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite compositeParent = (Composite) super.createDialogArea(parent);
		compositeParent.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite composite = new Composite(compositeParent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		getShell().setText("Out of Memory Problem");
		try {
			// If the install-location property does not parse as a URL, the exception is printed
			// and the dialog area is returned without the message or link.
			final URL url = new URL(System.getProperty("eclipse.home.location")); //$NON-NLS-1$
			Link link = new Link(composite, SWT.NONE);
			// Link turns the text between the a tags into the single clickable part that fires the
			// listener below.
			link.setText(new StringBuilder()
			.append("The current memory configuration (").append(decimalFormat.format(memory)).append("MB) may be insufficient for this operation \n")
			.append("Please, <a>click here to edit the configuration file named SeqEditor.ini</a> to allocate a larger memory size \n")
			.append("depending on your system's physical available memory.\n\n")
			.append("You can edit the -XmxNNm parameter, where NN represents the maximum amount of memory (in MB) \n")
			.append("assigned to this application.\n\n")
			.append("Larger memory sizes than 4.000MB can only be set in 64 bit operating systems.\n\n")
			.append("Finally, you must restart the application for applying your new settings.\n\n")
			.append("Also this could be that your search space is to large to fit the current memory configuration.\n")
			.append("Try to add more search constrains. This would decrease the time and memory required for the search.")
			.toString());
			
			link.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					try {
						// getPath drops the URL scheme, so file:/opt/app/ launches /opt/app/. If
						// that fails, the raw property value is tried, and both failures are
						// printed.
						Program.launch(url.getPath());
					} catch (Exception ex) {
						try {
							Program.launch(System.getProperty("eclipse.home.location")); //$NON-NLS-1$
						} catch (Exception ex2) {
							ex2.printStackTrace();
						}
						ex.printStackTrace();
					}
				}
			});
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		return compositeParent;
	}
	
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// The one button uses the cancel id with a Close label and is the default button, so
		// pressing Enter closes the dialog.
		createButton(parent, IDialogConstants.CANCEL_ID, "Close",
				true);
	}

	/**
	 * Safe to call from a worker thread: syncExec runs the dialog on the UI thread, and the caller
	 * waits because a JFace dialog's open blocks until it closes.
	 */
	public static void showDialog() {	
		final DetectAppParameters dap = new DetectAppParameters();
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {				
				MemoryDialog dialogMemory = new MemoryDialog(WorkspaceUtils.getShell(), dap.getXms());				
				dialogMemory.open();
			}				
		});
	}
	
}
