package com.calvetro.utils;

/**
 * Application-wide names and preference keys.
 */
public final class Constants {

	/**
	 * Program name shown first in the window title.
	 */
	public static final String MODULE_NAME = "SeqEditor";

	/**
	 * Version shown in the window title; the same as the bundle version.
	 */
	public static final String APP_VERSION = "1.0.0";

	/**
	 * Preference key of the folder the file explorer shows.
	 */
	public static final String PREFERENCES_WORKSPACE = "workspace";

	/**
	 * Private so the class is never instantiated; it only holds constants.
	 */
	private Constants() {
	}
}
