/*
 * Static helpers for the workbench's open sequence-database editors, which are found by editor ID,
 * plus SWT pickers that write the chosen path into a text field and a filter that lists a folder's
 * visible regular files.
 */
package com.calvetro.dbmanager;

import com.calvetro.dbeditor.editors.DBManagerEditor;
import com.calvetro.e3utils.WorkspaceUtils;
import com.calvetro.utils.SequenceFileInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorReference;

public class DBManagerEditorUtils {
	/**
	 * Adds whatever getEditor(false) returns without restoring editors, so the list can hold null
	 * entries for editors not yet restored, unlike the next method.
	 */
	public static List<DBManagerEditor> getAllOpenedEditorInstances() {
		List<DBManagerEditor> listEditors = new ArrayList<DBManagerEditor>();
	
		IEditorReference[] editors = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.DBManagerEditor");
		for (IEditorReference ref : editors) {
			listEditors.add((DBManagerEditor)ref.getEditor(false));
		}
		
		return listEditors;
	}
	
	public static List<SequenceFileInfo> getAllOpenedEditorSequenceFileInfo() {
		List<SequenceFileInfo> listFileInfo = new ArrayList<SequenceFileInfo>();

		IEditorReference[] editors = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.DBManagerEditor");
		for (IEditorReference ref : editors) {
			// An editor that has not been restored gives null here and is skipped.
			DBManagerEditor editor = (DBManagerEditor) ref.getEditor(false);
			if (editor != null) {
				listFileInfo.add(editor.getSequenceFileInfo());
			}
		}
		
		return listFileInfo;
	}

	public static void closeAllOpenedEditorInstances() {
		IEditorReference[] editors = WorkspaceUtils.getEditorReference("com.calvetro.gydbpro.editors.DBManagerEditor");
		for (IEditorReference ref : editors) {
			// getEditor(true) restores each editor that has not been restored yet, so it can be
			// closed too.
			DBManagerEditor editor = (DBManagerEditor) ref.getEditor(true);
			if (editor != null) {
				editor.closeEditor();
			}
		}
	}

	/**
	 * Sums each file's sequence count; an empty list gives 0, and counts 3 and 5 give 8.
	 */
	public static int getTotalSequenceCount(List<SequenceFileInfo> listFileInfo) {
		int count = 0;
		
		for (SequenceFileInfo fi : listFileInfo) {
			count += fi.getSequenceCount();
		}
		
		return count;
	}

	/**
	 * singleFile picks a file dialog, otherwise a folder dialog. On cancel, open() returns null
	 * and the text stays unchanged. Moving the caret to the end keeps the tail of a long path
	 * visible.
	 */
	public static void browseFile(Shell shell, Text textControl, boolean singleFile) {
		if(singleFile) {
			FileDialog dialog = new FileDialog(shell, SWT.OPEN);
			String res = dialog.open();
			if(res != null) {
				textControl.setText(res);
				textControl.setSelection(res.length());
			}
		}
		else {
			DirectoryDialog dialog = new DirectoryDialog(shell, SWT.OPEN);
			String res = dialog.open();
			if(res != null) {
				textControl.setText(res);
				textControl.setSelection(res.length());
			}
		}
	}
	
	public static void browseOutputFolder(Shell shell, Text textControl) {
		DirectoryDialog dialog = new DirectoryDialog(shell, SWT.SAVE);
		String res = dialog.open();
		if(res != null) {
			textControl.setText(res);
			textControl.setSelection(res.length());
		}
	}
	
	/**
	 * Keeps regular files whose name does not start with '.', so subfolders and hidden files are
	 * left out. listFiles returns null when the path is not a readable directory.
	 */
	public static File[] getFilesFromFolder(String filePath) {
		File[] files = new File(filePath).listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				if(pathname.isFile() && !pathname.getName().startsWith("."))
					return true;
				else
					return false;
			}}
		);
		
		return files;
	}
}
