/*
 * Extends the basic file explorer view with a sequence-editor entry in the context menu and with
 * TimeEditor-aware opening. openSystemEditor first lets the base class try; GTF/GFF/GFF3
 * annotation files are then loaded into the active TimeEditor, and other files either bring
 * forward a TimeEditor already showing them or are opened in a new one.
 */
package com.calvetro.dbeditor.views;

import com.calvetro.dbeditor.actions.fileExplorer.SequenceEditorOpenAction;
import com.calvetro.dbeditor.editors.TimeEditor;
import com.calvetro.dbeditor.editors.TimeEditorInput;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.fileExplorerBasic.FileExplorerBasic;
import com.calvetro.time.editor.actions.TimeEditorOpenAction;
import com.calvetro.time.menutoolbar.file.AnnotationFileOpenAction;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

public class FileExplorer extends FileExplorerBasic {

	protected class FindOrfsAction extends Action implements ActionFactory.IWorkbenchAction {

		public FindOrfsAction() {
			setText("Find ORFs in file");
		}

		public void dispose() {

		}

		@Override
		public void run() {

		}

	}

	public FileExplorer() {
		super();
		ID = "com.calvetro.dbeditor.views.FileExplorer";
	}

	@Override
	protected void createContextMenu() {
		super.createContextMenu();
	}

	protected void insertItemIntoContextMenu() {
		popup.add(new SequenceEditorOpenAction(this));
	}

	@Override
	public boolean openSystemEditor(File selectedFile)
			throws InvocationTargetException, IllegalArgumentException, FileNotFoundException, IOException,
			InterruptedException, PartInitException {

		// A true from the base class means the file was handled there, so nothing else runs.
		if (super.openSystemEditor(selectedFile)) {
			return true;
		}

		String extension = FilenameUtils.getExtension(selectedFile.getName());
		// The test is case-sensitive, so "x.GFF" is not treated as annotation and falls through to
		// the TimeEditor path.
		if (extension.equals("gtf") || extension.equals("gff") || extension.equals("gff3")) {
			// Annotations need an active TimeEditor holding the reference sequences; without one
			// the user is told to open a FASTA file first, and true is returned either way.
			IEditorReference ref = WorkspaceUtils.getActiveEditorReference("com.calvetro.gydbpro.editors.TimeEditor");
			if (ref != null) {
				TimeEditor editor = (TimeEditor) ref.getEditor(false);

				editor.getEditorInput().getName();
				boolean confirmed = true; // function for user confirmation of file match

				if (confirmed) {
					AnnotationFileOpenAction openAction = new AnnotationFileOpenAction(editor,
							selectedFile.getAbsolutePath());
					openAction.run();
				}
			} else {
				MessageDialog.openInformation(WorkspaceUtils.getShell(), "Open GFF/GFT",
						"Can not load annotatino files without frist open a fasta file with reference sequeunces.\nSelect and open first a fasta file then try to open the annotation file.");
			}
			return true;
		}

		IEditorReference[] refs = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.TimeEditor");

		if (refs != null) {

			for (IEditorReference r : refs) {
				// Matching is by file location, as TimeEditorInput compares inputs.
				if (new TimeEditorInput(selectedFile).equals(r.getEditorInput())) {
					WorkspaceUtils.activateEditor(r);
					return true;
				}
			}
		}
		// No editor showed this file, so a new TimeEditor is opened; the method then returns false
		// even though the open was started.
		TimeEditorOpenAction action = new TimeEditorOpenAction(selectedFile.getAbsolutePath());
		action.run();
		return false;

	}

}
