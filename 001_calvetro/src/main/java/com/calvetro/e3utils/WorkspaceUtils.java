package com.calvetro.e3utils;

import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Shortcuts to the shell, views and editors of the workbench window. They act on the active
 * window's active page; off the UI thread, where there is no active window, on the first window.
 */
public class WorkspaceUtils {

	/**
	 * Shell of the workbench window, or null before a window exists.
	 */
	public static Shell getShell() {
		IWorkbenchWindow window = getWindow();
		// getWindow falls back to the first window, so this is null only when no window exists.
		return window != null ? window.getShell() : null;
	}

	/**
	 * The open view with that id, or null when it is not open.
	 */
	public static IViewPart findView(String viewId) {
		IWorkbenchPage page = getPage();
		return page != null ? page.findView(viewId) : null;
	}

	/**
	 * Opens the view (or brings it to the front when open).
	 */
	public static void showView(String viewId) throws PartInitException {
		IWorkbenchPage page = getPage();
		if (page != null) {
			// Does nothing when there is no page, without an error.
			page.showView(viewId);
		}
	}

	/**
	 * Closes the view when it is open.
	 */
	public static void hideView(String viewId) {
		IWorkbenchPage page = getPage();
		if (page == null) {
			return;
		}
		IViewPart view = page.findView(viewId);
		if (view != null) {
			page.hideView(view);
		}
	}

	/**
	 * Re-reads the content of the listed views that are open.
	 */
	public static void updateViews(String[] viewIds) {
		for (String viewId : viewIds) {
			IViewPart view = findView(viewId);
			// Only views that are file explorers are re-read. Other open views with a listed id
			// are left as they are.
			if (view instanceof FileExplorerBasic) {
				((FileExplorerBasic) view).updateInput();
			}
		}
	}

	public static IEditorPart openEditor(IEditorInput input, String editorId) throws PartInitException {
		IWorkbenchPage page = getPage();
		// Null when there is no page. Otherwise the page opens the editor or activates the one
		// already open for that input.
		return page != null ? page.openEditor(input, editorId) : null;
	}

	/**
	 * All open editors with that id, or null when there are none.
	 */
	public static IEditorReference[] getEditorReference(String editorId) {
		IWorkbenchPage page = getPage();
		if (page == null) {
			return null;
		}
		// A null input with MATCH_ID matches on the editor id alone.
		IEditorReference[] refs = page.findEditors(null, editorId, IWorkbenchPage.MATCH_ID);
		// An empty array becomes null, so callers test for null rather than for length.
		return refs.length > 0 ? refs : null;
	}

	/**
	 * The active editor when its id is editorId, otherwise null.
	 */
	public static IEditorReference getActiveEditorReference(String editorId) {
		IWorkbenchPage page = getPage();
		if (page == null || page.getActiveEditor() == null) {
			return null;
		}
		// Maps the active part to its reference, which carries the registered id.
		IWorkbenchPartReference ref = page.getReference(page.getActiveEditor());
		if (ref instanceof IEditorReference && ref.getId().equals(editorId)) {
			return (IEditorReference) ref;
		}
		return null;
	}

	public static IEditorPart getActiveEditor() {
		IWorkbenchPage page = getPage();
		return page != null ? page.getActiveEditor() : null;
	}

	/**
	 * Brings the editor to the front and gives it the focus, restoring it if needed.
	 */
	public static void activateEditor(IEditorReference ref) {
		IWorkbenchPage page = getPage();
		// getEditor(true) creates an editor that has not been restored yet. It can still return
		// null when that fails.
		IEditorPart editor = ref.getEditor(true);
		if (page != null && editor != null) {
			page.activate(editor);
		}
	}

	public static void closeEditor(IEditorReference ref, boolean save) {
		IWorkbenchPage page = getPage();
		if (page != null) {
			page.closeEditors(new IEditorReference[] { ref }, save);
		}
	}

	public static void closeEditor(IEditorPart editor, boolean save) {
		IWorkbenchPage page = getPage();
		if (page != null) {
			page.closeEditor(editor, save);
		}
	}

	private static IWorkbenchWindow getWindow() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		// getActiveWorkbenchWindow is null off the UI thread or when no window is active, hence
		// the fallback to the first window.
		if (window == null && workbench.getWorkbenchWindowCount() > 0) {
			window = workbench.getWorkbenchWindows()[0];
		}
		return window;
	}

	private static IWorkbenchPage getPage() {
		IWorkbenchWindow window = getWindow();
		return window != null ? window.getActivePage() : null;
	}
}
