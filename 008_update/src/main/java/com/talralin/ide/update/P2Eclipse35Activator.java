/*
 * Records the running plugin instance and its OSGi bundle context in static fields on start and
 * clears them on stop, so the static getters return them only while the bundle is active.
 */
package com.talralin.ide.update;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class P2Eclipse35Activator extends Plugin
{

	/**
	 * PLUGIN_ID
	 */
	public static final String PLUGIN_ID = "com.talralin.ide.update.eclipse35"; //$NON-NLS-1$

	private static P2Eclipse35Activator plugin;
	private static BundleContext context;
	
	/**
	 * start
	 * 
	 * @param context
	 * @throws Exception
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns, so a failed base start leaves both fields unset.
		P2Eclipse35Activator.plugin = this;
		P2Eclipse35Activator.context = context;
	}

	/**
	 * stop
	 * 
	 * @param context
	 * @throws Exception
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// Cleared before super.stop, so the getters return null from here on.
		P2Eclipse35Activator.plugin = null;
		P2Eclipse35Activator.context = null;
		super.stop(context);
	}

	/**
	 * getDefault
	 * 
	 * @return
	 */
	public static P2Eclipse35Activator getDefault()
	{
		return plugin;
	}
	
	/**
	 * getContext
	 * 
	 * @return
	 */
	public static BundleContext getContext()
	{
		// Null before start or after stop.
		return context;
	}
}
