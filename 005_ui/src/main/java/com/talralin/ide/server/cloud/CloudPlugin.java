package com.talralin.ide.server.cloud;

import com.talralin.ide.core.ui.SWTUtils;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The cloud plug-in.
 */
public class CloudPlugin extends AbstractUIPlugin
{
	/**
	 * PLUGIN_ID
	 */
	public static final String PLUGIN_ID = "com.talralin.ide.server.cloud"; //$NON-NLS-1$

	/**
	 * Static, so it is shared by every caller in the class loader; null outside start and stop.
	 */
	private static CloudPlugin plugin;

	/**
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		// Set only after the superclass has started, so getDefault stays null until then.
		plugin = this;
	}

	/**
	 * @see org.eclipse.ui.plugin.AbstractUIPlugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before the superclass stops, so callers during shutdown see null.
		plugin = null;
		super.stop(context);
	}

	/**
	 * getDefault
	 * 
	 * @return the started plug-in, or null
	 */
	public static CloudPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Loads an image from the plug-in's classpath, once per path.
	 * 
	 * @param path
	 *            the image's path in the plug-in, e.g. icons/warning.png
	 * @return the image, or null where none is found
	 */
	public static Image getImage(String path)
	{
		// Goes by the class, not getDefault, so it does not need the plug-in to be started.
		return SWTUtils.getImage(CloudPlugin.class, "/" + path); //$NON-NLS-1$
	}
}
