/*
 * Check-box toolbar action that switches the view's revise-edits mode on and off, showing a yellow
 * warning icon while the mode is on.
 */
package com.calvetro.annotations.view.actions;

import com.calvetro.annotations.view.AnnotationView;
import com.calvetro.commons.SharedImages;

import org.eclipse.jface.action.IAction;

public class ReviseEditsAction extends AnnotationViewAction {

	static final String actionTitle = "Revise Edits ";
	boolean onlySelection;
	boolean active = false;

	public ReviseEditsAction(AnnotationView annotationView) {
		super(annotationView, actionTitle, SharedImages.LOG_WARNNING_DESC, IAction.AS_CHECK_BOX);
		setToolTipText("Revise and correct features' coordinates affected by editing the reference sequence");
	}

	@Override
	public void updateStatus() {

	}

	@Override
	public void run() {
		// active starts false, so the first run turns the mode on; the icon is swapped before the
		// view is told, and each run passes the new state to the view.
		active = !active;
		if (active) {
			setImageDescriptor(SharedImages.WARNNING_YELLOW_DESC);
		}
		else {
			setImageDescriptor(SharedImages.LOG_WARNNING_DESC);
		}
		annotationView.setReviseEditsViewMode(active);
	}

}
