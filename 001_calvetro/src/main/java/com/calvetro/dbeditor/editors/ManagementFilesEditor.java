/*
 * Editor that hosts three file-management tools, join, split and sort, each in its own tab inside
 * a scrolled area. The tab strip starts collapsed, so only the selected tool shows. The Show
 * methods select a tab and rename the part after it, and ShowAll makes the strip visible again.
 * While the editor is open it listens to part activations in the window and refreshes the file
 * explorer view when WorkspaceUtils reports an active instance of this editor; dispose removes
 * that listener. The Show methods depend on createPartControl having run, since they use
 * tabFolder.
 */
package com.calvetro.dbeditor.editors;

import com.calvetro.dbeditor.editors.management.ImportOrJoinSequencesComposite;
import com.calvetro.dbeditor.editors.management.SortSequencesComposite;
import com.calvetro.dbeditor.editors.management.SplitSequencesComposite;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;

public class ManagementFilesEditor extends EditorPart {
	public static final String ID = "com.calvetro.gydbpro.editors.ManagementFilesEditor";

	private File[] inputFiles;
	
	// Each option of submenu files folder management has a composite wrapped
	// in a scrolled composite for small screens
	private ImportOrJoinSequencesComposite joinFilesComposite;
	private SplitSequencesComposite splitFilesComposite;
	private SortSequencesComposite sortSequencesComposite;
	private CTabFolder tabFolder;
	private CTabItem tabJoinFiles;
	private CTabItem tabSplitFiles;
	private CTabItem tabSortSequences;
	/**
	 * Both fields are kept so that dispose can remove exactly the listener that was added.
	 */
	private IPartService partService;
	private IPartListener2 partListener;

	@Override
	public void doSave(IProgressMonitor monitor) {

	}

	@Override
	public void doSaveAs() {

	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		// The input must be a ManagementFilesEditorInput, or this cast fails.
		inputFiles = ((ManagementFilesEditorInput)input).getInputFiles();
		// This name is replaced by the tab's text whenever a Show method runs.
		setPartName("Files and folders");		
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
		tabFolder = new CTabFolder(parent, SWT.NULL);
		
		// Option 1: Join Sequences		
		tabJoinFiles = new CTabItem(tabFolder, SWT.NULL);
		tabJoinFiles.setText("Join Sequences");
		ScrolledComposite sc2 = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		joinFilesComposite = new ImportOrJoinSequencesComposite(sc2, SWT.NULL);
		sc2.setContent(joinFilesComposite);
		// The content is given its preferred size, so the scrolled composite shows scroll bars
		// when the tab area is smaller than that.
		joinFilesComposite.setSize(joinFilesComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));		
		tabJoinFiles.setControl(sc2);

		// Option 2: Split Sequences
		tabSplitFiles = new CTabItem(tabFolder, SWT.NULL);
		tabSplitFiles.setText("Split Sequences");
		ScrolledComposite sc3 = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		splitFilesComposite = new SplitSequencesComposite(sc3, SWT.NULL);
		sc3.setContent(splitFilesComposite);
		splitFilesComposite.setSize(splitFilesComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		tabSplitFiles.setControl(sc3);

		// Option 3: Sort Sequences
		tabSortSequences = new CTabItem(tabFolder, SWT.NULL);
		tabSortSequences.setText("Sort Sequences");
		ScrolledComposite sc1 = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		sortSequencesComposite = new SortSequencesComposite(sc1, SWT.NULL);
		sc1.setContent(sortSequencesComposite);
		sortSequencesComposite.setSize(sortSequencesComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		tabSortSequences.setControl(sc1);
		
		// Join is the initial tab. A height of 0 hides the tab headers until ShowAll restores the
		// default height.
		tabFolder.setSelection(0);		
		tabFolder.setTabHeight(0);
		
		addPartListener();
	}

	@Override
	public void setFocus() {

	}
	
	private void addPartListener() {
		// Uses the part service of the active window, so an active workbench window must exist
		// when the controls are created.
		IPartService ip = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getService(IPartService.class);
		
		partService = ip;
		partListener = new IPartListener2() {
			@Override
			public void partActivated(IWorkbenchPartReference partRef) {
				// Fires when any part is activated; the refresh happens only when an instance of
				// this editor is reported active.
				if (WorkspaceUtils.getActiveEditorReference(ManagementFilesEditor.ID) != null) {
					activateEditor();
				}
			}

			@Override
			public void partBroughtToTop(IWorkbenchPartReference partRef) {		
			}
		

			@Override
			public void partClosed(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partDeactivated(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partHidden(IWorkbenchPartReference partRef) {
				
			}

			@Override
			public void partInputChanged(IWorkbenchPartReference partRef) {
				
			}

			@Override
			public void partOpened(IWorkbenchPartReference partRef) {
			}

			@Override
			public void partVisible(IWorkbenchPartReference partRef) {
			}

		};
		ip.addPartListener(partListener);
	}

	@Override
	public void dispose() {
		// Guards against dispose being called before createPartControl, when no listener was
		// registered.
		if (partService != null && partListener != null) {
			partService.removePartListener(partListener);
		}
		super.dispose();
	}

	private void activateEditor() {
		WorkspaceUtils.updateViews(new String[] {FileExplorerBasic.ID});
		
	}

	public void ShowSplitFilesTab() {
		tabFolder.setSelection(tabSplitFiles);
		// The part name follows the selected tab, for example Split Sequences.
		setPartName(tabSplitFiles.getText());
	}

	public void ShowSortSequencesTab() {
		tabFolder.setSelection(tabSortSequences);
		setPartName(tabSortSequences.getText());
		
	}

	public void ShowJoinFilesTab() {
		tabFolder.setSelection(tabJoinFiles);
		setPartName(tabJoinFiles.getText());
		
	}
	
	public void ShowAll(){
		// Restores the tab strip hidden in createPartControl, so the user can switch between all
		// three tools.
		tabFolder.setTabHeight(SWT.DEFAULT);
	}	
}
