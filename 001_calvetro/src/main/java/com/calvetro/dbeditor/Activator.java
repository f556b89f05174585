package com.calvetro.dbeditor;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Plug-in class of bundle com.calvetro.dbeditor.
 */
public class Activator extends AbstractUIPlugin {

	private static final String PLUGIN_ID = "com.calvetro.dbeditor";

	private static Activator plugin;

	/**
	 * Context of the running bundle; null outside OSGi or before start.
	 */
	public static BundleContext bundleContext;

	@Override
	public void start(BundleContext context) throws Exception {
		// plugin and bundleContext are set only after super.start returns.
		super.start(context);
		plugin = this;
		bundleContext = context;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// stop clears the statics before super.stop, the reverse of start.
		plugin = null;
		bundleContext = null;
		super.stop(context);
	}

	/**
	 * The running plug-in; null until the bundle has started.
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Image at path, relative to the bundle root (for example "icons/filter.png"). Outside OSGi the
	 * path is looked up on the class path. Never null: a missing image gives the platform's
	 * "missing image" descriptor, so the static image tables can always be built.
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		ImageDescriptor descriptor = null;
		// imageDescriptorFromPlugin needs the bundle to have started; before that the class path
		// lookup below is the only source.
		if (plugin != null) {
			descriptor = imageDescriptorFromPlugin(PLUGIN_ID, path);
		}
		if (descriptor == null) {
			// The same path is tried as a class path resource, so the icons also load when the
			// program runs outside OSGi.
			URL url = Activator.class.getClassLoader().getResource(path);
			if (url != null) {
				descriptor = ImageDescriptor.createFromURL(url);
			}
		}
		return descriptor != null ? descriptor : ImageDescriptor.getMissingImageDescriptor();
	}
}
