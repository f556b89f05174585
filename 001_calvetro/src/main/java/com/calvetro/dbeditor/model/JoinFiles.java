/*
 * Joins named files into one output by deleting any existing output and then appending each input
 * in order.
 */
package com.calvetro.dbeditor.model;

import com.calvetro.dbeditor.model.management.ManagementUtils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;

public class JoinFiles {

	public JoinFiles() {
		
	}
	
	public boolean join(String[] joinFiles, String outputFile) {
		
		
		if (joinFiles.length == 0) {
			System.out.println("Error. Invalid join file number");
			return false;
		}

		File output = new File(outputFile);
		if (output.exists()) {
			output.delete();
		}
		
		for (String fileName : joinFiles) {
			try {
				ManagementUtils.appendFile(new File(fileName), output);
			} catch (Exception e) {
				// A failed append opens an error dialog, so this must run on the SWT UI thread,
				// and the loop goes on; join still returns true, reporting false only for an empty
				// list.
				MessageDialog.openError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Join files", "Failed appending '" + FilenameUtils.getName(fileName) + "' to '" + FilenameUtils.getName(output.getName()) + "'");
			}
		}
		
		
		return true;
	}
}
