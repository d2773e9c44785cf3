/*
 * Lays out a minimal update site on disk: one plugin folder with a script, a readme and a
 * permissions.properties that names only the script. It then wires an update Site, an archive
 * reference to that folder, a Feature with one plugin entry and a content consumer, and runs
 * ExecutePermissionsInstallHandler through initialize and completeInstall. Because the permission
 * change happens asynchronously, the example polls before printing. It ends by printing both
 * files' execute bits and the newest handler log found in the temp directory.
 */
package com.talralin.examples;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.update.core.ArchiveReference;
import org.eclipse.update.core.Feature;
import org.eclipse.update.core.IInstallHandler;
import org.eclipse.update.core.InstallMonitor;
import org.eclipse.update.core.PluginEntry;
import org.eclipse.update.core.Site;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.internal.core.FeatureExecutableContentConsumer;
import org.eclipse.update.internal.core.FeatureExecutableContentProvider;
import org.eclipse.update.internal.core.SiteFileContentProvider;

import com.talralin.host.HostKit;
import com.talralin.ide.framework.jaxer.server.macosx.ExecutePermissionsInstallHandler;
import com.talralin.ide.framework.jaxer.server.macosx.JaxerServerProvider;

/**
 * 002_macosx: installs the Jaxer server bundle into a temporary site as the Update Manager does and
 * prints which of its files the install handler made executable.
 */
public class MacosxInstallExample
{
	public static void main(String[] args) throws Exception
	{
		HostKit.start();
		String bundle = new JaxerServerProvider().getBundleID();
		System.out.println("JaxerServerProvider.getBundleID(): " + bundle);

		Path site = Files.createTempDirectory("jaxer-site");
		// The folder name, bundle id plus "_1.0.0", matches the versioned identifier given to the
		// plugin entry below.
		Path plugin = site.resolve("plugins/" + bundle + "_1.0.0");
		Files.createDirectories(plugin.resolve("bin"));
		Files.writeString(plugin.resolve("bin/jaxer"), "#!/bin/sh\necho jaxer\n");
		Files.writeString(plugin.resolve("readme.txt"), "Jaxer server\n");
		// readme.txt is left out of this list, so its execute bit shows what an unlisted file
		// looks like after the install.
		Files.writeString(plugin.resolve("permissions.properties"), "permissions.executable=bin/jaxer\n");

		Site updateSite = new Site();
		SiteFileContentProvider siteContent = new SiteFileContentProvider(site.toUri().toURL());
		siteContent.setSite(updateSite);
		updateSite.setSiteContentProvider(siteContent);
		ArchiveReference archive = new ArchiveReference();
		// The archive path, named as a .jar, maps to the unpacked plugin folder; it is resolved
		// against the site's URL.
		archive.setPath("plugins/" + bundle + "_1.0.0.jar");
		archive.setURLString("plugins/" + bundle + "_1.0.0/");
		archive.resolve(site.toUri().toURL(), null);
		updateSite.addArchiveReferenceModel(archive);

		Feature feature = new Feature();
		feature.setFeatureIdentifier("com.talralin.ide.framework.jaxer");
		feature.setFeatureVersion("1.0.0");
		feature.setSite(updateSite);
		PluginEntry entry = new PluginEntry();
		entry.setVersionedIdentifier(new VersionedIdentifier(bundle, "1.0.0"));
		feature.addPluginEntryModel(entry);
		feature.setFeatureContentProvider(new FeatureExecutableContentProvider(site.resolve("features/jaxer_1.0.0/").toUri().toURL()));
		FeatureExecutableContentConsumer consumer = new FeatureExecutableContentConsumer();
		consumer.setFeature(feature);

		ExecutePermissionsInstallHandler handler = new ExecutePermissionsInstallHandler();
		// initialize with the install action must come before completeInstall; no install
		// configuration is passed.
		handler.initialize(IInstallHandler.HANDLER_ACTION_INSTALL, feature, null, new InstallMonitor(new NullProgressMonitor()));
		handler.completeInstall(consumer);

		// chmod runs in a child process the handler does not wait for
		File jaxer = plugin.resolve("bin/jaxer").toFile();
		// Polls at most 50 times, 100 ms apart, about 5 s, and stops as soon as the script is
		// executable; if it never becomes so, false is printed.
		for (int i = 0; i < 50 && !jaxer.canExecute(); i++)
		{
			Thread.sleep(100);
		}
		System.out.println("site: " + site);
		System.out.println("bin/jaxer executable: " + jaxer.canExecute());
		System.out.println("readme.txt executable: " + plugin.resolve("readme.txt").toFile().canExecute());
		// Sorting by modification time ascending puts the newest matching log last, which is the
		// one printed.
		File[] logs = new File(System.getProperty("java.io.tmpdir")).listFiles((d, name) -> name.startsWith("studio_install_handler"));
		Arrays.sort(logs, Comparator.comparingLong(File::lastModified));
		System.out.println("handler log: " + logs[logs.length - 1]);
		HostKit.stop();
	}
}
