package com.calvetro.time;

import java.io.File;

/**
 * Contract for a tab in the main window: its file and folder, which edit actions it allows, and
 * annotation set display.
 */
public interface ITimeTab {
	
	public String getDescription();
	public File getFile();
	public File getDirectory();
	public void setFile(File file);
	public void setDirectory(File f);
	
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
	
	/**
	 * Opens the set in the annotation view and closes its tab here if one with that name is
	 * already shown.
	 */
	public void showHideAnnotationSet(IAnnotationSet annotationSet);
	public boolean canShowAnnotaionSet(String keySet);
	public boolean isShowingAnnotaionSet(String keySet);
	public void update();
	public void deleteSelection();
	
}
