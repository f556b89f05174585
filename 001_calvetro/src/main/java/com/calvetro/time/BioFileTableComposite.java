/*
 * Abstract SWT composite for file-browsing tabs that remember a working directory.
 */
package com.calvetro.time;

import java.io.File;

import org.eclipse.swt.widgets.Composite;

public abstract class BioFileTableComposite extends Composite implements ITimeTab {
	
	protected File directory;
	
	public BioFileTableComposite(Composite parent, int style) {
		super(parent, style);
	}
	
	@Override
	public void setDirectory(File f) {
		if (f.exists()) {
			if (f.isFile()) {
				f = f.getParentFile();
			}
			if (f.isDirectory()) {
				// Climbs to the nearest readable ancestor folder; a path that does not exist
				// leaves the directory unchanged.
				while (!f.canRead()) {
					f = f.getParentFile();
				}
			}
			this.directory = f;
		}
	}
	
}
