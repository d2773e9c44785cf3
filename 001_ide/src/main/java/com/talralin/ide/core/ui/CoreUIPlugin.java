package com.talralin.ide.core.ui;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The core UI plug-in.
 */
public class CoreUIPlugin extends AbstractUIPlugin
{
	/**
	 * PLUGIN_ID
	 */
	public static final String PLUGIN_ID = "com.talralin.ide.core.ui"; //$NON-NLS-1$

	private static CoreUIPlugin plugin;

	/**
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Set after super.start, so getDefault returns null until startup has finished.
		plugin = this;
	}

	/**
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before super.stop, so callers during shutdown already see null.
		plugin = null;
		super.stop(context);
	}

	/**
	 * getDefault
	 * 
	 * @return the started plug-in, or null
	 */
	public static CoreUIPlugin getDefault()
	{
		return plugin;
	}
}
