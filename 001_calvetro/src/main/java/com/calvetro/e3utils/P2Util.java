/*
 * Update check on startup. A real check needs a p2 update site (a server that cannot be had here)
 * and the p2 bundles (core, engine, metadata, repository, operations), which this program does not
 * ship. So this class only looks up the p2 provisioning agent service in the bundle context, by its
 * service name (no p2 compile dependency), and returns quietly when there is none, as is the case
 * for this program. When an agent is found, the absence of an update site is logged.
 */
package com.calvetro.e3utils;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Startup check for updates through p2.
 */
public class P2Util {

	/**
	 * Service name of org.eclipse.equinox.p2.core.IProvisioningAgent.
	 */
	private static final String PROVISIONING_AGENT_SERVICE = "org.eclipse.equinox.p2.core.IProvisioningAgent";

	/**
	 * Looks for updates of the running program. Returns without doing anything when there is no
	 * bundle context (not running in OSGi) or no provisioning agent.
	 */
	public static void checkForUpdate(BundleContext context, String pluginId, IPreferenceStore store) {
		// The context is null when the program runs without OSGi.
		if (context == null) {
			return;
		}
		// The service is looked up by its name string. A null reference means no provisioning
		// agent is registered.
		ServiceReference<?> reference = context.getServiceReference(PROVISIONING_AGENT_SERVICE);
		if (reference == null) {
			return;
		}
		// Logged at INFO level in the bundle's own log. Nothing is shown to the user.
		ILog.of(context.getBundle()).log(new Status(IStatus.INFO, pluginId,
				"Update check skipped: no update site is configured for this program"));
	}
}
