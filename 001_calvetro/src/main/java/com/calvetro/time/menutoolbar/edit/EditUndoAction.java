/*
 * Undo action: when run, it takes the editor's main composite and tells its selected tab control
 * to undo. It does nothing when no tab is selected.
 */
package com.calvetro.time.menutoolbar.edit;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class EditUndoAction extends Action {

	private TimeEditor timeEditor;
	
	public EditUndoAction(TimeEditor timeEditor) {
		super("Undo",IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
	}

	
	@Override
	public void run() {
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		// The undo only happens when the tab reports it can undo, so this action is a no-op
		// otherwise.
		if (callbackComposite.getSelectedTabControl()!=null && callbackComposite.getSelectedTabControl().canUndo()) {
			callbackComposite.getSelectedTabControl().undo();
		}
		
	}
}
