/*
 * A workbench action labelled for sequence primers and probes in fasta files; the constructor sets
 * its label and dispose has no resources to release.
 */
package com.calvetro.dbeditor.actions.editor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class MotifsPrimersAction extends Action implements ActionFactory.IWorkbenchAction {

	public MotifsPrimersAction() {
		setText("Sequence primers/probes in fasta files");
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
