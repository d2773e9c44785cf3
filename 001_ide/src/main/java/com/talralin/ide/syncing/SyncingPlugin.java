/*
 * Keeps the running plug-in instance in a static field. start publishes it after the framework
 * start, and stop clears it before the framework stop, so getDefault returns null outside that
 * window.
 */
package com.talralin.ide.syncing;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The syncing plug-in.
 */
public class SyncingPlugin extends Plugin
{
	private static SyncingPlugin plugin;

	/**
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
	}

	/**
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception
	{
		plugin = null;
		super.stop(context);
	}

	/**
	 * @return the started plug-in, or null
	 */
	public static SyncingPlugin getDefault()
	{
		return plugin;
	}
}
