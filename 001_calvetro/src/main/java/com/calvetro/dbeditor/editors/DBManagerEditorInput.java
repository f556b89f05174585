/*
 * Editor input that wraps the file a DBManagerEditor opens, together with a temporary flag and an
 * optional FASTA reader. The workbench takes its name and absolute path for the tab label and
 * tooltip, and a null persistable means it cannot be saved and restored.
 */
package com.calvetro.dbeditor.editors;

import com.calvetro.javabiotoolkit.io.FASTAReader;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class DBManagerEditorInput implements IEditorInput {

	private File inputFile;
	private boolean temporary;
	private FASTAReader fastaReader;

	/**
	 * Leaves fastaReader null, so getFastaReader returns null for inputs built this way.
	 */
	public DBManagerEditorInput(File inputFile, boolean temporary) {
		this.inputFile = inputFile;
		this.temporary = temporary;
	}

	public DBManagerEditorInput(File inputFile, boolean temporary, FASTAReader fastaReader) {
		this.inputFile = inputFile;
		this.temporary = temporary;
		this.fastaReader = fastaReader;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return inputFile.getName();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return inputFile.getAbsolutePath();
	}

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		// Equal to itself by identity, or to a File with the same absolute path. Another input
		// over the same file is not equal unless it is the same object.
		if (super.equals(obj)) {
			return true;
		}

		if (obj instanceof File) {
			return (inputFile.getAbsolutePath().equals(((File) obj).getAbsolutePath()));
		}

		return false;
	}

	@Override
	public int hashCode() {
		// The hash is derived from the absolute form of the file rather than from this object.
		return inputFile.getAbsoluteFile().hashCode();
	}

	public File getInputFile() {
		return inputFile;
	}

	public void setInputFile(File inputFile) {
		this.inputFile = inputFile;
	}

	public boolean isTemporary() {
		return temporary;
	}

	public void setTemporary(boolean temporary) {
		this.temporary = temporary;
	}

	public FASTAReader getFastaReader() {
		return fastaReader;
	}

}
