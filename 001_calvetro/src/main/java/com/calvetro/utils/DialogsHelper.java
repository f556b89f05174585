package com.calvetro.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

/**
 * Builds statuses for ErrorDialog.
 */
public class DialogsHelper {

	/**
	 * Error status whose children are the stack frames of t, so ErrorDialog lists them in its
	 * Details pane.
	 */
	public static MultiStatus createMultiStatus(String message, Throwable t, String pluginId) {
		// A null throwable gives a status with no children.
		StackTraceElement[] stackTrace = t != null ? t.getStackTrace() : new StackTraceElement[0];
		IStatus[] children = new IStatus[stackTrace.length];
		for (int i = 0; i < stackTrace.length; i++) {
			children[i] = new Status(IStatus.ERROR, pluginId, stackTrace[i].toString());
		}
		if (message == null) {
			// The message defaults to the throwable's text, or to "" when both are null.
			message = t != null ? t.toString() : "";
		}
		return new MultiStatus(pluginId, IStatus.ERROR, children, message, t);
	}
}
