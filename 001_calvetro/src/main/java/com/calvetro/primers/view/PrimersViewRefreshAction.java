/*
 * Toolbar refresh action that rebuilds the primers view's input through updateInput each time it
 * runs.
 */
package com.calvetro.primers.view;

import com.calvetro.commons.SharedImages;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.actions.ActionFactory;

public class PrimersViewRefreshAction extends Action implements ActionFactory.IWorkbenchAction {
	
	PrimersView primersView;

	public PrimersViewRefreshAction(PrimersView primersView) {
		setImageDescriptor(SharedImages.REFRESH_DESC);
		setToolTipText("Refresh");
		this.primersView = primersView;
	}
	
	@Override
	public void dispose() {
		
	}
	
	@Override
	public void run() {
		primersView.updateInput();
	}

}
