package com.calvetro.dbeditor.actions.fileExplorer;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.dbeditor.editors.DBManagerEditorInput;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.javabiotoolkit.exceptions.FastaReaderNotParsedException;
import com.calvetro.javabiotoolkit.io.FASTAReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Opens each selected file that parses as FASTA with at least one record in its own Multi-FASTA
 * Manager editor, skipping files already open.
 */
public class FastaEditorFileOpenAction extends Action implements ActionFactory.IWorkbenchAction {

	private FileExplorerBasic fileExplorer;

	public FastaEditorFileOpenAction(FileExplorerBasic fileExplorer) {
		setText("Open with Multi-FASTA Manager");
		this.fileExplorer = fileExplorer;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.actions.ActionFactory.IWorkbenchAction#dispose()
	 */
	@Override
	public void dispose() {

	}

	@Override
	public void run() {
		List<File> validFastaFiles = new ArrayList<File>();

		// Without an explorer there is no selection and no shell for the warning, so the action
		// silently does nothing.
		if (fileExplorer == null)
			return;

		File[] selectedFiles = fileExplorer.getSelectedFiles();

		if (selectedFiles != null && selectedFiles.length != 0) {
			// Keep only parseable fasta files that are not already open in an editor
			for (File fastaFile : selectedFiles) {

				try {

					// Every file is fully parsed here just to check that it holds records, so
					// large selections pay the full parse cost before any editor opens.
					FASTAReader reader = new FASTAReader(fastaFile);
					reader.parse();
					if (reader.getFastaRecords().size() > 0 && !fileIsOpen(fastaFile)) {
						validFastaFiles.add(fastaFile);
					}
				} catch (FastaReaderNotParsedException exception) {
					// Unreadable or unparseable files are only logged and left out, so one bad
					// file does not stop the rest of the selection from opening.
					exception.printStackTrace();
				} catch (FileNotFoundException exception) {
					exception.printStackTrace();
				} catch (IOException exception) {
					exception.printStackTrace();
				}

			}
			// Called even when every file was rejected; an empty array then opens nothing and the
			// user sees no message.
			openFastaFile(validFastaFiles.toArray(new File[validFastaFiles.size()]));

		} else {
			MessageDialog.openWarning(fileExplorer.getSite().getShell(), "Open worksheet", "No fasta file selected");
		}
	}

	/**
	 * Each file gets a separate editor; a failure on one is logged and the loop moves on to the
	 * next.
	 */
	private void openFastaFile(File[] fastaFiles) {
		for (File f : fastaFiles) {

			try {
				DBManagerEditorInput input = new DBManagerEditorInput(f, false);
				WorkspaceUtils.openEditor(input, "com.calvetro.gydbpro.editors.DBManagerEditor");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}

	}

	/**
	 * Compares by absolute path, so two different File objects naming the same location count as
	 * the same open file.
	 */
	private boolean fileIsOpen(File filePath) {

		IEditorReference[] refs = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.DBManagerEditor");
		if (refs == null)
			return false;

		DBManagerEditor f = null;
		for (IEditorReference r : refs) {
			// Passing false means the editor is not restored, so this yields null for an editor
			// reference that has not been materialised yet.
			f = (DBManagerEditor) r.getEditor(false);

			if (f.getSelectedFile().getAbsolutePath().equals(filePath.getAbsolutePath())) {
				return true;
			}
		}
		return false;

	}
}
