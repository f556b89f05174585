package com.calvetro.fileExplorerBasic;

import com.calvetro.e3utils.PreferenceManager;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * File explorer view: a tree of the workspace folder (preference "workspace", the user's home
 * when unset), folders first. Double-clicking opens the item with openSystemEditor; subclasses add
 * their entries to the context menu in insertItemIntoContextMenu.
 */
public class FileExplorerBasic extends ViewPart {

	/**
	 * Id of the view; the program sets it to the id its explorer view is registered with.
	 */
	public static String ID = "com.calvetro.fileExplorerBasic.FileExplorerBasic";

	/**
	 * Extensions of documents opened with the program the system associates with them.
	 */
	private static final List<String> SYSTEM_EXTENSIONS = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt",
			"pptx", "odt", "ods", "odp", "htm", "html", "png", "jpg", "jpeg", "gif", "bmp", "svg", "zip", "gz");

	/**
	 * Context menu of the tree, rebuilt each time it is shown.
	 */
	protected MenuManager popup;

	private TreeViewer fileViewer;
	private File workspace;

	/**
	 * Tools write their files from modal dialogs and from jobs without refreshing the tree, so it is
	 * re-read when the window is active again and when a user job ends.
	 */
	private final Listener activateListener = e -> updateInput();
	/**
	 * Job events arrive on the job's thread. asyncExec moves the re-read onto the UI thread that
	 * owns the tree.
	 */
	private final IJobChangeListener jobListener = new JobChangeAdapter() {
		@Override
		public void done(IJobChangeEvent event) {
			// System jobs are ignored, so background platform work does not re-read the folder.
			if (!event.getJob().isSystem())
				PlatformUI.getWorkbench().getDisplay().asyncExec(() -> updateInput());
		}
	};

	@Override
	public void createPartControl(Composite parent) {
		fileViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		fileViewer.setContentProvider(new FileContentProvider());
		fileViewer.setLabelProvider(new FileLabelProvider());
		fileViewer.setComparator(new FileComparator());
		// Callers refresh with File objects built from their own paths
		fileViewer.setComparer(new FileComparer());
		fileViewer.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (element instanceof File) {
					try {
						openSystemEditor((File) element);
					} catch (Exception e) {
						e.printStackTrace();
						MessageDialog.openError(getSite().getShell(), "Open file",
								"Cannot open " + ((File) element).getName() + ":\n" + e.getMessage());
					}
				}
			}
		});
		// Other parts and commands receive the selected File objects through the site.
		getSite().setSelectionProvider(fileViewer);

		createContextMenu();
		// The first read happens before the listeners are added, so the tree has its input when
		// they first fire.
		updateInput();
		// The listener is removed in dispose. Each activation of the window re-reads the workspace
		// preference.
		getSite().getShell().addListener(SWT.Activate, activateListener);
		Job.getJobManager().addJobChangeListener(jobListener);
	}

	@Override
	public void dispose() {
		Job.getJobManager().removeJobChangeListener(jobListener);
		// The shell can already be disposed when the whole window closes.
		if (!getSite().getShell().isDisposed())
			getSite().getShell().removeListener(SWT.Activate, activateListener);
		super.dispose();
	}

	@Override
	public void setFocus() {
		fileViewer.getControl().setFocus();
	}

	/**
	 * Builds the context menu: the subclass entries, then Refresh.
	 */
	protected void createContextMenu() {
		popup = new MenuManager("#PopupMenu");
		// The menu is emptied before each showing and rebuilt in menuAboutToShow. Without this,
		// entries would be added again on every showing.
		popup.setRemoveAllWhenShown(true);
		popup.addMenuListener(new IMenuListener() {
			@Override
			public void menuAboutToShow(IMenuManager manager) {
				insertItemIntoContextMenu();
				// Contributions registered below through registerContextMenu go into this
				// additions group.
				popup.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
				popup.add(new Action("Refresh") {
					@Override
					public void run() {
						updateInput();
					}
				});
			}
		});
		Menu menu = popup.createContextMenu(fileViewer.getControl());
		fileViewer.getControl().setMenu(menu);
		// Registering the menu lets other plug-ins contribute entries for the selected files.
		getSite().registerContextMenu(popup, fileViewer);
	}

	/**
	 * Adds entries to the context menu (popup) each time it is shown; none here.
	 */
	protected void insertItemIntoContextMenu() {
	}

	/**
	 * Opens a tree item: a folder is expanded or collapsed, a document of a known type (pdf, office,
	 * html, image, archive) is opened with its system program. Returns false for any other file,
	 * which is left to the subclass.
	 */
	public boolean openSystemEditor(File f)
			throws InvocationTargetException, IOException, InterruptedException, PartInitException {
		if (f.isDirectory()) {
			// Toggles the folder: it expands when collapsed and collapses when expanded.
			fileViewer.setExpandedState(f, !fileViewer.getExpandedState(f));
			return true;
		}
		// The match ignores case, so "Report.PDF" counts as pdf. A name without an extension gives
		// an empty string and is not matched.
		String extension = FilenameUtils.getExtension(f.getName()).toLowerCase(Locale.ROOT);
		if (SYSTEM_EXTENSIONS.contains(extension)) {
			// launch returns false when the system has no program for the file.
			if (!Program.launch(f.getAbsolutePath())) {
				MessageDialog.openWarning(getSite().getShell(), "Open file",
						"No program found to open " + f.getName());
			}
			return true;
		}
		return false;
	}

	/**
	 * Selected files and folders of the tree; empty when nothing is selected.
	 */
	public File[] getSelectedFiles() {
		List<?> selection = fileViewer.getStructuredSelection().toList();
		// Every tree element is a File, as the content provider returns only File objects.
		return selection.toArray(new File[selection.size()]);
	}

	public TreeViewer getFileViewer() {
		return fileViewer;
	}

	/**
	 * Reads the workspace preference again and shows that folder; when it is the folder already
	 * shown, the tree is refreshed and keeps its expanded folders.
	 */
	public void updateInput() {
		// The field is set even before the tree exists, so getWorkspace sees the new folder.
		workspace = readWorkspace();
		if (fileViewer == null || fileViewer.getControl().isDisposed()) {
			return;
		}
		// Both sides are absolute Files from readWorkspace, so equal paths compare equal here.
		if (workspace.equals(fileViewer.getInput())) {
			// refresh keeps the expanded folders and the selection. setInput would rebuild the
			// tree collapsed.
			fileViewer.refresh();
		} else {
			fileViewer.setInput(workspace);
		}
		setContentDescription(workspace.getAbsolutePath());
	}

	/**
	 * The folder the tree shows.
	 */
	public File getWorkspace() {
		if (workspace == null) {
			workspace = readWorkspace();
		}
		return workspace;
	}

	private File readWorkspace() {
		// An empty string and an unset key are treated alike.
		String path = PreferenceManager.getInstance().get("workspace", "");
		if (path == null || path.isEmpty()) {
			path = System.getProperty("user.home");
		}
		// Absolute, so equality with the viewer input and the comparer's paths hold.
		return new File(path).getAbsoluteFile();
	}

	/**
	 * Children of a folder, without hidden files.
	 */
	private static class FileContentProvider implements ITreeContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			return getChildren(inputElement);
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			File[] files = ((File) parentElement).listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return !pathname.isHidden();
				}
			});
			// listFiles is null for an unreadable folder or a plain file, and that shows as no
			// children.
			return files != null ? files : new File[0];
		}

		@Override
		public Object getParent(Object element) {
			return ((File) element).getParentFile();
		}

		@Override
		public boolean hasChildren(Object element) {
			// Each visible folder is listed to decide whether it gets an expander, so empty or
			// unreadable folders get none.
			return ((File) element).isDirectory() && getChildren(element).length > 0;
		}
	}

	private static class FileLabelProvider extends LabelProvider {

		@Override
		public String getText(Object element) {
			return ((File) element).getName();
		}

		@Override
		public Image getImage(Object element) {
			String key = ((File) element).isDirectory() ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_FILE;
			return PlatformUI.getWorkbench().getSharedImages().getImage(key);
		}
	}

	/**
	 * Folders before files, then by name.
	 */
	private static class FileComparator extends ViewerComparator {

		@Override
		public int category(Object element) {
			// Categories sort first, 0 before 1. Within a category the default comparator orders
			// by label, which is the name.
			return ((File) element).isDirectory() ? 0 : 1;
		}
	}

	/**
	 * Files are the same item when their absolute paths are equal.
	 */
	private static class FileComparer implements IElementComparer {

		@Override
		public boolean equals(Object a, Object b) {
			if (a instanceof File && b instanceof File) {
				// File.equals compares path strings, so a relative and an absolute File of one
				// item would differ without getAbsoluteFile.
				return ((File) a).getAbsoluteFile().equals(((File) b).getAbsoluteFile());
			}
			return a == null ? b == null : a.equals(b);
		}

		@Override
		public int hashCode(Object element) {
			// Hashes the same absolute File that equals compares, so the hash agrees with equals.
			return element instanceof File ? ((File) element).getAbsoluteFile().hashCode() : element.hashCode();
		}
	}
}
