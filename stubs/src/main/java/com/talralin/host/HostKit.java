package com.talralin.host;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Host kit: stands in for the running IDE host. Starts an embedded Equinox framework (no bundles
 * installed) and, on its system BundleContext, the platform's own runtime and preference services,
 * as the host starts them; plug-in activators are started and stopped with that context.
 */
public class HostKit
{
	private static Framework framework;

	private static BundleContext context;

	private static BundleActivator[] services;

	/**
	 * Starts the framework and the runtime and preference services once.
	 * 
	 * @return the host's BundleContext
	 */
	public static synchronized BundleContext start()
	{
		if (context != null)
		{
			return context;
		}
		try
		{
			File storage = Files.createTempDirectory("hostkit").toFile();
			storage.deleteOnExit();
			Map<String, String> config = new HashMap<String, String>();
			config.put(Constants.FRAMEWORK_STORAGE, storage.getAbsolutePath());
			config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
			// no instance area: instance and project preferences stay in memory
			config.put("osgi.instance.area", "@none"); //$NON-NLS-1$ //$NON-NLS-2$
			Framework f = new EquinoxFactory().newFramework(config);
			f.start();
			BundleContext c = f.getBundleContext();
			BundleActivator[] s = new BundleActivator[] { new org.eclipse.core.internal.runtime.PlatformActivator(),
					new org.eclipse.core.internal.preferences.Activator() };
			for (BundleActivator a : s)
			{
				a.start(c);
			}
			framework = f;
			services = s;
			context = c;
			return c;
		}
		catch (Exception e)
		{
			throw new IllegalStateException("host kit did not start", e);
		}
	}

	/**
	 * Starts a plug-in activator with the host's context.
	 */
	public static void startPlugin(BundleActivator a)
	{
		try
		{
			a.start(start());
		}
		catch (Exception e)
		{
			throw new IllegalStateException("plug-in did not start: " + a.getClass().getName(), e);
		}
	}

	/**
	 * Stops a plug-in activator with the host's context.
	 */
	public static void stopPlugin(BundleActivator a)
	{
		try
		{
			a.stop(start());
		}
		catch (Exception e)
		{
			throw new IllegalStateException("plug-in did not stop: " + a.getClass().getName(), e);
		}
	}

	/**
	 * Stops the services and the framework.
	 */
	public static synchronized void stop()
	{
		if (context == null)
		{
			return;
		}
		try
		{
			for (int i = services.length - 1; i >= 0; i--)
			{
				services[i].stop(context);
			}
			framework.stop();
			framework.waitForStop(10000);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("host kit did not stop", e);
		}
		finally
		{
			framework = null;
			services = null;
			context = null;
		}
	}
}
