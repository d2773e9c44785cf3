package com.talralin.host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.osgi.launch.EquinoxFactory;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/**
 * Host kit: stands in for the running IDE host. Starts an embedded Equinox framework and, on its
 * system BundleContext, the platform's own runtime and preference services, as the host starts them.
 * Each plug-in activator is started with the context of a bundle of its own, whose symbolic name is
 * the plug-in's ID. As the workbench does, it runs every UIJob on the UI thread of the host's display.
 */
public class HostKit
{
	private static final Map<BundleActivator, Bundle> PLUGINS = new HashMap<BundleActivator, Bundle>();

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
			// the workbench hands each UIJob its display; UIJob.run cancels itself without one
			Job.getJobManager().addJobChangeListener(new JobChangeAdapter()
			{
				public void scheduled(IJobChangeEvent event)
				{
					if (event.getJob() instanceof UIJob && ((UIJob) event.getJob()).getDisplay() == null)
					{
						((UIJob) event.getJob()).setDisplay(Display.getDefault());
					}
				}
			});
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
	 * Installs and starts a bundle (a manifest only) whose symbolic name is the plug-in's ID, and
	 * starts the plug-in activator with that bundle's context.
	 */
	public static synchronized void startPlugin(String pluginId, BundleActivator a)
	{
		try
		{
			Manifest manifest = new Manifest();
			Attributes attributes = manifest.getMainAttributes();
			attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
			attributes.putValue(Constants.BUNDLE_MANIFESTVERSION, "2"); //$NON-NLS-1$
			attributes.putValue(Constants.BUNDLE_SYMBOLICNAME, pluginId);
			ByteArrayOutputStream jar = new ByteArrayOutputStream();
			new JarOutputStream(jar, manifest).close();
			Bundle bundle = start().installBundle("hostkit:" + pluginId, new ByteArrayInputStream(jar.toByteArray())); //$NON-NLS-1$
			bundle.start();
			a.start(bundle.getBundleContext());
			PLUGINS.put(a, bundle);
		}
		catch (Exception e)
		{
			throw new IllegalStateException("plug-in did not start: " + a.getClass().getName(), e);
		}
	}

	/**
	 * Stops a plug-in activator with its bundle's context, then uninstalls the bundle.
	 */
	public static synchronized void stopPlugin(BundleActivator a)
	{
		try
		{
			Bundle bundle = PLUGINS.remove(a);
			a.stop(bundle.getBundleContext());
			bundle.uninstall();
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
			PLUGINS.clear();
			framework = null;
			services = null;
			context = null;
		}
	}
}
