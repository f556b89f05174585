package com.calvetro.commons.model;

import java.io.File;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Makes a List or a Text a drop target for files of the desktop or the file explorer. A List
 * gets every accepted path that it does not hold yet; a Text gets the first accepted path. The
 * mode says which paths are accepted.
 */
public class DropManager {
	/** A CSV file */
	private static final int MODE_CSV_FILE = 3;
	/** A folder */
	private static final int MODE_FOLDER = 4;
	/** Files or folders */
	private static final int MODE_PATH = 5;
	/** Folders only, as the inputs of a list */
	private static final int MODE_FOLDERS = 9;

	private final Control control;
	private final int mode;

	/**
	 * @param control
	 *            a List or a Text
	 * @param operations
	 *            the DND.DROP_* operations allowed
	 * @param mode
	 *            one of the MODE_* values
	 */
	public DropManager(Control control, int operations, int mode) {
		this.control = control;
		this.mode = mode;

		DropTarget target = new DropTarget(control, operations);
		target.setTransfer(new Transfer[] { FileTransfer.getInstance() });
		target.addDropListener(new DropTargetAdapter() {
			// DROP_DEFAULT and DROP_MOVE become DROP_COPY when the source allows copying,
			// otherwise DROP_NONE, which refuses the drop. DROP_LINK is left as it is.
			@Override
			public void dragEnter(DropTargetEvent event) {
				// The files are copied (their paths taken), never moved.
				if (event.detail == DND.DROP_DEFAULT || event.detail == DND.DROP_MOVE)
					event.detail = (event.operations & DND.DROP_COPY) != 0 ? DND.DROP_COPY : DND.DROP_NONE;
			}

			@Override
			public void dragOperationChanged(DropTargetEvent event) {
				// Re-applied when the user changes the operation with modifier keys during the
				// drag.
				dragEnter(event);
			}

			@Override
			public void drop(DropTargetEvent event) {
				// FileTransfer delivers the paths as a String[]; other data is ignored.
				if (event.data instanceof String[])
					addPaths((String[]) event.data);
			}
		});
	}

	private void addPaths(String[] paths) {
		for (String path : paths) {
			if (!accepts(new File(path)))
				continue;

			// Duplicates are found by exact string, so two spellings of the same path are both
			// added. A control that is neither List nor Text is left unchanged.
			if (control instanceof List) {
				List list = (List) control;
				if (list.indexOf(path) == -1)
					list.add(path);
			} else if (control instanceof Text) {
				Text text = (Text) control;
				text.setText(path);
				text.setSelection(path.length());
				// A Text takes only the first accepted path, and the rest of the drop is ignored.
				// The caret goes to the end.
				return;
			}
		}
	}

	private boolean accepts(File file) {
		switch (mode) {
		case MODE_CSV_FILE:
			// Checks only for a regular file, not its extension.
			return file.isFile();
		case MODE_FOLDER:
		case MODE_FOLDERS:
			return file.isDirectory();
		// Any other mode, MODE_PATH included, accepts any existing file or folder.
		default:
			return file.exists();
		}
	}
}
