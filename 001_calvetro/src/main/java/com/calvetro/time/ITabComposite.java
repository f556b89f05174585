package com.calvetro.time;

import java.io.File;

/**
 * Edit and tool actions a tab supports; each canX gates whether the matching action is enabled.
 */
public interface ITabComposite {
	
	public String getDescription();	
	public File getFile();
	public void setFile(File file);
	
	/* SAVE ACTION */
	public boolean canSave();
	
	/* SAVE AS ACTION */
	public boolean canSaveAs();
	
	/* UNDO ACTION */
	public boolean canUndo();
	public void undo();
	
	/* REDO ACTION */
	public boolean canRedo();
	public void redo();
	
	/* CUT ACTION */
	public boolean canCut();
	public void cut();
	
	/* COPY ACTION */
	public boolean canCopy();
	public void copy();
	
	/* PASTE ACTION */
	public boolean canPaste();
	public void paste();
	
	/* LOCK/UNLOCK ACTION */
	public boolean canLockUnlock();
	public boolean isLocked();
	public void switchLock();
	
	/* TRANSLATE ACTION */
	public boolean canTranslate();
	
	/* CHANGE GEOMETRY ACTION */
	public boolean canChangeGeometry();
	
	/* CHANGE ORIENTATION ACTION */
	public boolean canChangeOrientation();
	
	/* FIND ORFs */
	public boolean canFindORFs();
	/* FIND MOTIFs */
	public boolean canFindMotifs();
	
}
