/*
 * Loads three plug-in icons when the class is first initialised and keeps each descriptor and its
 * created image as a static constant shared across the application. Creating these images requires
 * an SWT display to exist when the class is first touched.
 */
package com.calvetro.dbeditor;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Shared image descriptors and images.
 * 
 */
public class SeqEditorImages {
	public static final ImageDescriptor COLOURPAL_VIEW_DESC = Activator.getImageDescriptor("icons/colback_props.gif");
	public static final Image COLOURPAL_VIEW = COLOURPAL_VIEW_DESC.createImage();
	
	public static final ImageDescriptor PINVIEW_VIEW_DESC = Activator.getImageDescriptor("icons/pinned_ovr@2x.png");
	public static final Image PINVIEW_VIEW = PINVIEW_VIEW_DESC.createImage();
	
	public static final ImageDescriptor FILTER_DESC = Activator.getImageDescriptor("icons/filter.png");
	public static final Image FILTER = FILTER_DESC.createImage();
}
