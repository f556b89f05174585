/*
 * Provides the initial perspective layout and adds no views to it.
 */
package com.calvetro.dbeditor;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
	}

}
