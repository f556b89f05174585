/*
 * A workbench action labelled for sequence restriction in fasta files; the label is assigned in
 * the constructor and dispose has no resources to release.
 */
package com.calvetro.dbeditor.actions.editor;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class MotifsRestrictionAction extends Action implements ActionFactory.IWorkbenchAction {

	public MotifsRestrictionAction() {
		setText("Sequence restriction in fasta files");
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
