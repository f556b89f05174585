/*
 * Paste action: when run, it takes the editor's main composite and tells its selected tab control
 * to paste. It does nothing when no tab is selected.
 */
package com.calvetro.time.menutoolbar.edit;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class EditPasteAction extends Action{

	TimeEditor timeEditor;
	
	public EditPasteAction(TimeEditor timeEditor) {
		super("Paste",IAction.AS_PUSH_BUTTON);
		this.timeEditor = timeEditor;
	}
	
	@Override
	public void run() {
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		// The paste only happens when the tab reports it can paste, so this action is a no-op
		// otherwise.
		if (callbackComposite.getSelectedTabControl()!=null && callbackComposite.getSelectedTabControl().canPaste()) {
			callbackComposite.getSelectedTabControl().paste();
		}
	}
}
