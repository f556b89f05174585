/*
 * Editor input that carries an array of files for a multi-file editor, shown under the fixed name
 * and tooltip "Join files".
 */
package com.calvetro.dbeditor.editors;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class ManagementFilesEditorInput implements IEditorInput
{
	/**
	 * Held as given, without copying; may be null, and getInputFiles returns this same array.
	 */
	private java.io.File[] inputFiles;

	public ManagementFilesEditorInput(File[] file)
	{
		this.inputFiles = file;
	}

	@Override
	public boolean exists()
	{
		// Returning false keeps this input out of the workbench's recently opened files list.
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor()
	{
		return null;
	}

	@Override
	public String getName()
	{
		return "Join files";
	}

	@Override
	public IPersistableElement getPersistable()
	{
		// With no persistable element, an editor open on this input is not restored on the next
		// workbench start.
		return null;
	}

	@Override
	public String getToolTipText()
	{
		return "Join files";
	}

	@Override
	public Object getAdapter(Class adapter)
	{
		return null;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (super.equals(obj))
			return true;
		if (obj instanceof File[])
			return true;
		return false;
	}

	@Override
	public int hashCode()
	{
		// A constant, so every instance has the same hash code.
		return "Join file".hashCode();
	}

	public File[] getInputFiles()
	{
		return inputFiles;
	}

	public void setInputFile(File[] inputFiles)
	{
		this.inputFiles = inputFiles;
	}
}
