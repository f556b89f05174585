/*
 * Configures the main window across its lifecycle. The constructor fixes the file explorer view
 * identifier. preWindowOpen sizes the window to the primary monitor and sets its title.
 * postWindowOpen shows the explorer when a workspace preference exists, checks for updates and
 * hides the primers view. preWindowShellClose closes DB manager editors before the superclass
 * decides whether the shell may close.
 */
package com.calvetro.dbeditor;

import com.calvetro.e3utils.P2Util;
import com.calvetro.e3utils.PreferenceManager;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.utils.Constants;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class ApplicationWorkbenchWindowAdvisor extends WorkbenchWindowAdvisor {

	public ApplicationWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		super(configurer);
		// Sets the shared static identifier before any window opens; postWindowOpen later passes
		// it to showView.
		FileExplorerBasic.ID = "com.calvetro.dbeditor.views.FileExplorer";
	}

	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		return new ApplicationActionBarAdvisor(configurer);
	}

	public void preWindowOpen() {
		final Display display = Display.getCurrent();
		Monitor monitor = display.getPrimaryMonitor();
		Rectangle rect = monitor.getBounds();
		
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();

		// The initial size is the primary monitor's full bounds, for example 1920 by 1080.
		configurer.setInitialSize(new Point(rect.width, rect.height));
		configurer.setShowCoolBar(false);
		configurer.setShowStatusLine(true);
		configurer.setShowProgressIndicator(true);
		// The title joins the module name, " GPRO v" and the version.
		configurer.setTitle(new StringBuilder().append( Constants.MODULE_NAME).append(" ").append("GPRO").append(" v")
				.append(Constants.APP_VERSION).toString());
		
		
	}
	
	@Override
	public boolean preWindowShellClose() {
			//Close the open DB manager editors
			org.eclipse.ui.IEditorReference[] editorRefs = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.DBManagerEditor");
			// The lookup may return null or an empty array, in which case no editor is closed.
			if (editorRefs != null && editorRefs.length > 0) {
				for(IEditorReference ref : editorRefs)
					WorkspaceUtils.closeEditor(ref, false);
			}
		return super.preWindowShellClose();
	}
	
	

	@Override
	public void postWindowOpen() {
		super.postWindowOpen();

		// An unset preference yields the empty default, so only a nonempty workspace value opens
		// the explorer.
		String defaultWorkspace = PreferenceManager.getInstance().get("workspace", "");
		if (defaultWorkspace == null)
			defaultWorkspace = PreferenceManager.getInstance().get("workspace", "");

	
		if (defaultWorkspace != null && !defaultWorkspace.isEmpty()) {

			try {
				WorkspaceUtils.showView(FileExplorerBasic.ID);
			} catch (PartInitException e1) {
				// A view that fails to initialise is only reported on standard error, and startup
				// continues.
				System.err.println("Cannot open File explorer");
			}

		}
		
		// The update check uses the bundle context and preference store held by Activator.
		P2Util.checkForUpdate(Activator.bundleContext, "com.calvetro.dbeditor",
				Activator.getDefault().getPreferenceStore());
		
		// Hide Primers view
		WorkspaceUtils.hideView("com.calvetro.primers.view.PrimersView");
	}
}
