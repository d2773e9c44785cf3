package com.talralin.ide.core;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;

/**
 * Plug-in helpers.
 */
public final class PluginUtils
{
	private PluginUtils()
	{
	}

	/**
	 * @param plugin
	 *            a plug-in, or null
	 * @return true if the plug-in's bundle is active
	 */
	public static boolean isPluginLoaded(Plugin plugin)
	{
		// A null plug-in or bundle gives false instead of throwing. Any state but ACTIVE, STARTING
		// included, counts as not loaded.
		return plugin != null && plugin.getBundle() != null && plugin.getBundle().getState() == Bundle.ACTIVE;
	}
}
