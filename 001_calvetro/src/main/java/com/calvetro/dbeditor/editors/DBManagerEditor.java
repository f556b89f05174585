/*
 * Editor for a single sequence file. It loads information about the file in a cancelable progress
 * dialog, then lays out a sequence list, a sequence viewer and a motif viewer side by side. The
 * loaded SequenceFileInfo is the shared state, and updateComposites pushes it to the list and
 * refreshes the file explorer. Dialogs are created with this editor as owner, and public getters
 * and setters expose the search options, the selected file and the modified flag.
 * createPartControl depends on init having run first, because loadFile reads the file that init
 * took from the input.
 */
package com.calvetro.dbeditor.editors;

import com.calvetro.dbmanager.DBManagerEditorToolbar;
import com.calvetro.dbmanager.FileSequenceLoaderComposite;
import com.calvetro.dbmanager.dialogs.DBManagerEditDialog;
import com.calvetro.dbmanager.dialogs.DBManagerMotifDialog;
import com.calvetro.dbmanager.dialogs.DBManagerSearchDialog;
import com.calvetro.dbmanager.dialogs.DBManagerSearchMultipleDialog;
import com.calvetro.dbmanager.dialogs.DBManagerSequenceList;
import com.calvetro.dbmanager.dialogs.DBManagerShowSequenceDialog;
import com.calvetro.dbmanager.dialogs.MotifViewerComposite;
import com.calvetro.dbmanager.runnables.ExportSequencesRunnable;
import com.calvetro.dbmanager.runnables.FindMotifsRunnable;
import com.calvetro.dbmanager.runnables.MotifRange;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.javabiotoolkit.io.FASTAReader;
import com.calvetro.utils.SequenceFileInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

public class DBManagerEditor extends EditorPart {
	public static final String ID = "com.calvetro.gydbpro.editors.DBManagerEditor";

	/**
	 * File being edited; init takes it from the input, and setSelectedFile can replace it without
	 * reloading anything.
	 */
	private File inputFile;
	private boolean caseSensative;
	private boolean regularExpression;
	private boolean ambiguous;

	/**
	 * Set through setModified. While it is true, isDirty reports the editor dirty and isModified
	 * blocks the search dialogs with a warning.
	 */
	private boolean modified = false;
	private boolean debug = false;

	/**
	 * Result of the last successful load; it stays null if loading failed or was cancelled before
	 * it was assigned.
	 */
	private SequenceFileInfo fileInfo;

	private DBManagerSequenceList sequenceListComposite;

	/**
	 * Export modes passed to the motif runnables; REPORT also switches the default output
	 * extension to .txt in exportMotifs.
	 */
	public final static int MOTIF_EXPORT_NOEXPORT = 0;
	public final static int MOTIF_EXPORT_FULL = 1;
	public final static int MOTIF_EXPORT_TRIM = 2;
	public final static int MOTIF_EXPORT_REPORT = 3;

	private SashForm sashForm;
	private MotifViewerComposite motifViewerComposite;
	private FileSequenceLoaderComposite showComposite;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
		// The input must be a DBManagerEditorInput, or this cast throws ClassCastException before
		// any control is built.
		inputFile = ((DBManagerEditorInput) input).getInputFile();
	}

	private void loadFile(final File inputFile) {
		setPartName(inputFile.getName());
		// The file is loaded with a dialog with progress monitor that shows
		// a cancel button

		try {
			ProgressMonitorDialog monitor = new ProgressMonitorDialog(WorkspaceUtils.getShell());
			// The first true runs the work off the UI thread and the second enables the cancel
			// button; run returns only when the runnable has ended.
			monitor.run(true, true, new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask("Loading file. Please, wait...", /* IProgressMonitor.UNKNOWN */-1);
					try {
						fileInfo = new SequenceFileInfo(inputFile);
						fileInfo.printInfo();
					} catch (IOException e) {
						// The IOException is wrapped so that the dialog rethrows it to the catch
						// below, which shows its message as a warning.
						throw new InvocationTargetException(e.getCause());
					} finally {
						monitor.done();
					}
				}
			});

		} catch (InvocationTargetException e1) {
			MessageDialog.openWarning(WorkspaceUtils.getShell(), "Error found", e1.getMessage());

		} catch (InterruptedException e1) {
			MessageDialog.openInformation(WorkspaceUtils.getShell(), "Interrupted", "Operation cancelled by user request");
		}

		// Runs even after an error or a cancel; updateComposites then does nothing if fileInfo was
		// never set.
		updateComposites();

	}

	@Override
	public void createPartControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.makeColumnsEqualWidth = true;
		composite.setLayout(layout);

		// Adding toolbar
		DBManagerEditorToolbar editorToolbar = new DBManagerEditorToolbar(this, composite, SWT.NULL);
		ToolBar toolBar = editorToolbar.getToolBar();
		toolBar.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 1, 1));

		// Three panes from left to right: sequence list, sequence viewer and motif viewer. The
		// weight arrays follow this order of creation.
		sashForm = new SashForm(composite, SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		sashForm.SASH_WIDTH = 5;

		sequenceListComposite = new DBManagerSequenceList(sashForm, SWT.BORDER, this);
		showComposite = new FileSequenceLoaderComposite(sashForm, SWT.BORDER);
		motifViewerComposite = new MotifViewerComposite(sashForm, SWT.NONE, this);
		motifViewerComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		// Motif viewer is hidden until motifs are searched
		sashForm.setWeights(new int[] { 1, 3, 0 });

		// The load runs only after every pane exists, because updateComposites at its end feeds
		// the list pane.
		loadFile(inputFile);

		// The list receives fileInfo again here, including a null value if the load failed.
		sequenceListComposite.setSequenceFileInfo(fileInfo);
	}

	public FileSequenceLoaderComposite getShowComposite() {
		return showComposite;
	}

	public DBManagerSequenceList getListComposite() {
		return sequenceListComposite;
	}

	public void openSequence(String sequenceName) {
		// Loads the named sequence from the current file into the viewer pane.
		showComposite.setFile(getSelectedFile(), sequenceName);
	}

	public void highlightSequence(int start, int end) {
		// Passes start and end straight to the viewer, which places the caret over that range.
		showComposite.setCaretAt(start, end);
	}

	public void updateComposites() {
		// Only acts after a successful load. It refreshes the file explorer view and then hands
		// the list the same fileInfo object again.
		if (fileInfo != null) {
			try {
				FileExplorerBasic fileExplorer = (FileExplorerBasic) WorkspaceUtils.findView(FileExplorerBasic.ID);
				fileExplorer.updateInput();
			} catch (Exception e) {
				// File explorer refresh failures are ignored
			}

			sequenceListComposite.setSequenceFileInfo(fileInfo);
		}
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean getDebug() {
		return debug;
	}

	public void findMotifs(List<String> motif, boolean regexp, int exportMode) throws IOException {
		// The motif pane is made visible before the search runs, so results appear without a
		// further layout change.
		showMotifViewer(true);

		try {
			// Export is always disabled here; only the motif ranges are collected
			exportMode = MOTIF_EXPORT_NOEXPORT;
			// Searches only the current file; fileInfo must be non-null here, or the isFASTQ call
			// throws NullPointerException.
			FindMotifsRunnable runnable = new FindMotifsRunnable(new File[] { inputFile }, null, motif, regexp, fileInfo.isFASTQ(), exportMode);
			ProgressMonitorDialog monitor = new ProgressMonitorDialog(getSite().getShell());
			// If the user cancels, the InterruptedException is swallowed and the viewer keeps its
			// previous model.
			monitor.run(true, true, runnable);

			Map<String, List<MotifRange>> listMotifRanges = runnable.getFileMotifRanges();
			// The ranges gathered by the runnable replace the motif viewer's whole model.
			motifViewerComposite.setModel(listMotifRanges);
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getSite().getShell(), "Find motifs", e.getMessage());
			e.printStackTrace();
		} catch (InterruptedException e) {
		}
	}

	public void exportMotifs(int exportMode, Map<String, List<MotifRange>> mapMotifRanges) throws InvocationTargetException, InterruptedException {
		FileDialog dialog = new FileDialog(getSite().getShell(), SWT.SAVE);
		// The default output name comes from the loaded file: reads.fasta gives reads.fasta, or
		// reads.txt in REPORT mode, and a name with no extension gets none added.
		String intialOutputName = fileInfo.getInputFile().getName();
		String outputBasename = FilenameUtils.getBaseName(intialOutputName);
		String outputExtension = FilenameUtils.getExtension(intialOutputName);
		if (!outputExtension.isEmpty()) {
			outputExtension = "." + outputExtension;
		}
		if (exportMode == MOTIF_EXPORT_REPORT) {
			// Export motif as report
			outputExtension = ".txt";
		}
		dialog.setFileName(outputBasename + outputExtension);
		dialog.setText("Select output destination");
		String path = dialog.open();
		// A null path means the save dialog was cancelled, so nothing is exported.
		if (path != null) {
			// Reads sequences from the selected file and writes them with the given ranges to the
			// chosen path in the given mode.
			ExportSequencesRunnable runnable = new ExportSequencesRunnable(getSelectedFile(), mapMotifRanges, new File(path), exportMode);

			ProgressMonitorDialog monitor = new ProgressMonitorDialog(getSite().getShell());
			// Failures and cancellation in the export propagate to the caller as the declared
			// exceptions, unlike in findMotifs.
			monitor.run(true, true, runnable);
		}
	}

	public void showMotifViewer(boolean show) {
		if (show) {
			// Weights 1:3:1 give the motif pane a fifth of the width, and 1:3:0 hides it
			// completely.
			sashForm.setWeights(new int[] { 1, 3, 1 });
		}
		else {
			sashForm.setWeights(new int[] { 1, 3, 0 });
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {

	}

	@Override
	public void doSaveAs() {

	}

	@Override
	public void setFocus() {

	}

	public FASTAReader getFastaReader() {
		// Casts the current input; returns null when that input was built without a reader.
		return ((DBManagerEditorInput) getEditorInput()).getFastaReader();
	}

	public boolean isModified() {
		// Has a side effect: when the document is modified, it warns the user before returning
		// true, so callers can use it as a guard.
		if (modified) {
			MessageDialog.openWarning(getSite().getShell(), "Modified document", "Please, save document before this operation");
		}

		return modified;
	}

	public void setModified(boolean mod) {
		modified = mod;
		// Firing PROP_DIRTY makes the workbench query isDirty again and update the dirty marker.
		firePropertyChange(PROP_DIRTY);
	}

	public void setEditorTitle(String title) {
		setPartName(title);
	}

	public boolean setPartNewName(String newName) {
		// Rejects null or empty names and reports that through the return value, leaving the part
		// name unchanged.
		if ((newName == null) || (newName.length() == 0)) {
			return false;
		}

		setPartName(newName);

		return true;
	}

	@Override
	public boolean isDirty() {
		if (modified)
			return true;
		else
			return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	public void closeEditor() {
		WorkspaceUtils.closeEditor((IEditorPart) getEditorSite().getPart(), true);
	}

	public void openSearchDialog() {
		// Search dialogs open only on an unmodified document; otherwise isModified has already
		// shown the warning.
		if (!isModified()) {
			DBManagerSearchDialog dialog = new DBManagerSearchDialog(WorkspaceUtils.getShell(), this);
			dialog.open();
		}
	}

	public void openSearchMultiDialog() {
		if (!isModified()) {
			DBManagerSearchMultipleDialog dialog = new DBManagerSearchMultipleDialog(getSite().getShell(), this);
			dialog.open();
			updateComposites();
		}
	}

	/**
	 * Unlike the search dialogs, replace and edit open without the modified check, and both
	 * refresh the panes afterward.
	 */
	public void openReplaceDialog() {
		DBManagerSearchDialog dialog = new DBManagerSearchDialog(WorkspaceUtils.getShell(), this,
				1);
		dialog.open();
		updateComposites();
	}

	public void openEditDialog() {
		DBManagerEditDialog dialog = new DBManagerEditDialog(WorkspaceUtils.getShell(), this);
		dialog.open();
		updateComposites();
	}

	public void openMotifDialog() {
		DBManagerMotifDialog dialog = new DBManagerMotifDialog(WorkspaceUtils.getShell(), this);
		dialog.open();
	}

	public File getSelectedFile() {
		return inputFile;
	}
	
	public SequenceFileInfo getSequenceFileInfo() {
		return fileInfo;
	}

	public void setSelectedFile(File selectedFile) {
		// Only swaps the reference; fileInfo and the panes still describe the previous file,
		// because nothing is reloaded here.
		this.inputFile = selectedFile;
	}

	public void openViewDialog() {
		DBManagerShowSequenceDialog dialog = new DBManagerShowSequenceDialog(getSite().getShell(), this);
		dialog.open();
	}

	public boolean getCaseSensative() {
		return caseSensative;
	}

	public void setCaseSensative(boolean caseSensative) {
		this.caseSensative = caseSensative;
	}

	public boolean getRegularExpression() {
		return regularExpression;
	}

	public void setRegularExpression(boolean regularExpression) {
		this.regularExpression = regularExpression;
	}

	public boolean getAmbiguous() {
		return ambiguous;
	}

	public void setAmbiguous(boolean ambiguous) {
		this.ambiguous = ambiguous;
	}
}
