package com.talralin.host;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Host kit: stands in for the host's extension registry (in a running IDE the OSGi registry bundle
 * reads every plug-in's plugin.xml). A real registry made without OSGi
 * (RegistryFactory.createRegistry), made the default one so that Platform.getExtensionRegistry()
 * and createExecutableExtension work, and loaded with the plugin.xml of each part on the
 * classpath; the platform's own bundles (a plugin.xml beside a Bundle-SymbolicName) are left out.
 */
public final class HostRegistry
{
	private static IExtensionRegistry registry;

	private HostRegistry()
	{
	}

	/**
	 * Makes and loads the registry once.
	 * 
	 * @return the default extension registry
	 */
	public static synchronized IExtensionRegistry start()
	{
		if (registry != null)
		{
			return registry;
		}
		try
		{
			Object token = new Object();
			final IExtensionRegistry r = RegistryFactory.createRegistry(null, token, null);
			for (URL url : Collections.list(HostRegistry.class.getClassLoader().getResources("plugin.xml"))) //$NON-NLS-1$
			{
				if (isBundle(url))
				{
					continue;
				}
				String name = new URL(url, ".").toString(); //$NON-NLS-1$
				InputStream in = url.openStream();
				try
				{
					r.addContribution(in, ContributorFactorySimple.createContributor(name), false, url.toString(), null, token);
				}
				finally
				{
					in.close();
				}
			}
			RegistryFactory.setDefaultRegistryProvider(() -> r);
			registry = r;
			return r;
		}
		catch (Exception e)
		{
			throw new IllegalStateException("host registry did not start", e);
		}
	}

	private static boolean isBundle(URL pluginXml)
	{
		try (InputStream in = new URL(pluginXml, "META-INF/MANIFEST.MF").openStream()) //$NON-NLS-1$
		{
			return new Manifest(in).getMainAttributes().getValue("Bundle-SymbolicName") != null; //$NON-NLS-1$
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
