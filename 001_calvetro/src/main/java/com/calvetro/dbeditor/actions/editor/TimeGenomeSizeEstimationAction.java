/*
 * A workbench action labelled for k-mer based genome size estimation; the constructor sets its
 * label and dispose has no resources to release.
 */
package com.calvetro.dbeditor.actions.editor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class TimeGenomeSizeEstimationAction extends Action implements ActionFactory.IWorkbenchAction {

	public TimeGenomeSizeEstimationAction() {
		setText("K-mer based genome size estimation");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.actions.ActionFactory.IWorkbenchAction#dispose()
	 */
	@Override
	public void dispose() {

	}

	@Override
	public void run() {
	}

}
