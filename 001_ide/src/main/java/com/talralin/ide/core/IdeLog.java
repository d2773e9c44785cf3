package com.talralin.ide.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Writes errors to a plug-in's log.
 */
public final class IdeLog
{
	private IdeLog()
	{
	}

	/**
	 * @param plugin
	 *            the plug-in whose log gets the error
	 * @param message
	 */
	public static void logError(Plugin plugin, String message)
	{
		logError(plugin, message, null);
	}

	/**
	 * Logs to the plug-in's log once it is started, else to standard error.
	 * 
	 * @param plugin
	 *            the plug-in whose log gets the error, or null
	 * @param message
	 * @param th
	 *            the cause, or null
	 */
	public static void logError(Plugin plugin, String message, Throwable th)
	{
		// With a null plug-in or a bundle that is not yet active, its log is not used, so the
		// message goes to standard error.
		if (PluginUtils.isPluginLoaded(plugin))
		{
			// The status names the plug-in's bundle as its origin.
			plugin.getLog().log(new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), message, th));
		}
		else
		{
			System.err.println(message);
			if (th != null)
			{
				th.printStackTrace();
			}
		}
	}
}
