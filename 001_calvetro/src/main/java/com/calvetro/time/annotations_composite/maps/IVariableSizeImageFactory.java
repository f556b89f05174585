/*
 * Contract for producing an SWT Image at a caller-chosen size while reporting to a progress
 * monitor; one overload takes only a width, another width and height.
 */
package com.calvetro.time.annotations_composite.maps;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public interface IVariableSizeImageFactory {
	public int monitorTotalWork();

	public Image getImage(int width, Display parentDisplay,
			IProgressMonitor monitor, boolean fork);
	public Image getImage(int width, int height,Display parentDisplay,
			IProgressMonitor monitor, boolean fork);

	public int getImageHeight(int width, Display parentDisplay,
			IProgressMonitor monitor, boolean fork);
}
