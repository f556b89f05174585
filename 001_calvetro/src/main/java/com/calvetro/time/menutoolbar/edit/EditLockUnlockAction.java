/*
 * Check-box action that toggles the lock state of the selected tab and keeps its own checked state
 * and label in line with that tab.
 */
package com.calvetro.time.menutoolbar.edit;

import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.time.TimeMainComposite;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

public class EditLockUnlockAction extends Action {

	TimeEditor timeEditor;


	public EditLockUnlockAction(TimeEditor timeEditor) {
		super("Unlocked",IAction.AS_CHECK_BOX);
		this.timeEditor=timeEditor;
	}
	
	@Override
	public void run() {
		TimeMainComposite callbackComposite = timeEditor.getTimeComposite();
		if(callbackComposite.getSelectedTabControl()!=null && callbackComposite.getSelectedTabControl().canLockUnlock()){
			callbackComposite.getSelectedTabControl().switchLock();
			// The state is read back from the tab after switchLock, so the check mark and the
			// Locked or Unlocked label match the result. Nothing changes when there is no tab or
			// it cannot lock.
			setChecked(callbackComposite.getSelectedTabControl().isLocked());
			if(callbackComposite.getSelectedTabControl().isLocked()){
				setText("Locked");
			} else {
				setText("Unlocked");
			}
		}
	}

}
