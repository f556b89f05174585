package com.calvetro.e3utils;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The program's one preference store: the instance-scope node of bundle com.calvetro.dbeditor,
 * which is also the store behind the plug-in's getPreferenceStore(). The key "workspace" holds the
 * folder the file explorer shows.
 */
public class PreferenceManager {

	/**
	 * This is the same node as the plug-in's preference store, so values put here are also read
	 * there.
	 */
	private static final String NODE = "com.calvetro.dbeditor";

	private static PreferenceManager instance;

	private IEclipsePreferences preferences;

	private PreferenceManager() {
		preferences = InstanceScope.INSTANCE.getNode(NODE);
	}

	/**
	 * Synchronized, so concurrent first calls create one instance only.
	 */
	public static synchronized PreferenceManager getInstance() {
		if (instance == null) {
			instance = new PreferenceManager();
		}
		return instance;
	}

	/**
	 * The stored value of key, or def when there is none.
	 */
	public String get(String key, String def) {
		return preferences.get(key, def);
	}

	/**
	 * Stores value under key and writes the store to disk.
	 */
	public void put(String key, String value) {
		preferences.put(key, value);
		try {
			// Each put is written to disk at once. On failure the error is only printed, and the
			// value stays in memory for this session.
			preferences.flush();
		} catch (BackingStoreException e) {
			e.printStackTrace();
		}
	}
}
