/*
 * Loads a fixed set of PNG images from resources beside this class into one shared JFace
 * ImageRegistry and hands them out by key. createImageRegistry builds a new registry on the given
 * display and puts every image under its constant. get builds the registry on the current display
 * the first time it finds none, then looks the key up. The registry is static, so every caller
 * shares the same images.
 */
package com.calvetro.time.img;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class TimeImageRegistry {
	/**
	 * Stays null until createImageRegistry runs; get treats null as the signal to build it. A
	 * second call to createImageRegistry replaces this reference with a new registry.
	 */
	private static ImageRegistry imageRegistry;
	/**
	 * Each constant is both the resource name passed to getResourceAsStream and the key the image
	 * is stored under, so callers pass these constants to get.
	 */
	public static final String STR_ICON_512 = "icon_512x512.png";
	public static final String STR_ICON_256 = "icon_256x256.png";
	public static final String STR_ICON_128 = "icon_128x128.png";
	public static final String STR_ICON_96 = "icon_96x96.png";
	public static final String STR_ICON_64 = "icon_64x64.png";
	public static final String STR_ICON_48 = "icon_48x48.png";
	public static final String STR_ICON_32 = "icon_32x32.png";
	public static final String STR_ICON_24 = "icon_24x24.png";
	public static final String STR_ICON_16 = "icon_16x16.png";
	public static final String STR_MENU_DROP_DOWN_BLACK = "label_menu_drop_down_black_12x12.png";
	public static final String STR_MENU_DROP_DOWN_GREY = "label_menu_drop_down_grey_9x6.png";
	public static final String STR_EXPORT_ARROW = "label_export_arrow_12x12.png";
	public static final String STR_CHECKBOX_CHECKED = "label_checkbox_checked_12x12.png";
	public static final String STR_CHECKBOX_UNCHECKED = "label_checkbox_unchecked_12x12.png";

	/**
	 * Class.getResourceAsStream resolves each relative name against this class's package, so the
	 * PNGs must sit in com/calvetro/time/img on the classpath. All fourteen images are decoded up
	 * front on the given display.
	 */
	public static void createImageRegistry(Display display) {
		imageRegistry = new ImageRegistry(display);
		imageRegistry.put(STR_ICON_512, new Image(display, TimeImageRegistry.class.getResourceAsStream(STR_ICON_512)));
		imageRegistry.put(STR_ICON_256, new Image(display, TimeImageRegistry.class.getResourceAsStream(STR_ICON_256)));
		imageRegistry.put(STR_ICON_128, new Image(display, TimeImageRegistry.class.getResourceAsStream(STR_ICON_128)));
		imageRegistry.put(STR_ICON_96, new Image(display, TimeImageRegistry.class.getResourceAsStream(STR_ICON_96)));
		imageRegistry.put(STR_ICON_64, new Image(display, TimeImageRegistry.class.getResourceAsStream(STR_ICON_64)));
		imageRegistry.put(STR_ICON_48, new Image(display, TimeImageRegistry.class.getResourceAsStream(STR_ICON_48)));
		imageRegistry.put(STR_ICON_32, new Image(display, TimeImageRegistry.class.getResourceAsStream(STR_ICON_32)));
		imageRegistry.put(STR_ICON_24, new Image(display, TimeImageRegistry.class.getResourceAsStream(STR_ICON_24)));
		imageRegistry.put(STR_ICON_16, new Image(display, TimeImageRegistry.class.getResourceAsStream(STR_ICON_16)));
		imageRegistry.put(STR_MENU_DROP_DOWN_BLACK,
				new Image(display, TimeImageRegistry.class.getResourceAsStream(STR_MENU_DROP_DOWN_BLACK)));
		imageRegistry.put(STR_MENU_DROP_DOWN_GREY,
				new Image(display, TimeImageRegistry.class.getResourceAsStream(STR_MENU_DROP_DOWN_GREY)));
		imageRegistry.put(STR_EXPORT_ARROW,
				new Image(display, TimeImageRegistry.class.getResourceAsStream(STR_EXPORT_ARROW)));
		imageRegistry.put(STR_CHECKBOX_CHECKED,
				new Image(display, TimeImageRegistry.class.getResourceAsStream(STR_CHECKBOX_CHECKED)));
		imageRegistry.put(STR_CHECKBOX_UNCHECKED,
				new Image(display, TimeImageRegistry.class.getResourceAsStream(STR_CHECKBOX_UNCHECKED)));
	}

	/**
	 * Display.getCurrent returns null when called off the SWT UI thread, so the first call should
	 * come from that thread. ImageRegistry.get returns null for a key that was never put.
	 */
	public static Image get(String key) {
		if (imageRegistry == null) {
			createImageRegistry(Display.getCurrent());
		}
		return imageRegistry.get(key);
	}
}
