/*
 * Runs ExecutePermissionsInstallHandler the way an update install does, against plug-in folders
 * laid out in a temporary update site, and checks the file modes it leaves. Each plug-in lists
 * bin/jaxer as executable in permissions.properties; the tests expect the bundle named by
 * JaxerServerProvider and the linux server bundle to get the execute bit on that file only, a
 * win32 bundle to be skipped, and an install to write one new log in the temp directory readable
 * and writable by its owner alone.
 */
package com.talralin.ide.framework.jaxer.server.macosx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;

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
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.talralin.host.HostKit;

class ExecutePermissionsInstallHandlerTest
{
	/**
	 * JUnit gives each test its own empty directory, so plug-ins laid out by one test never reach
	 * another.
	 */
	@TempDir
	Path site;

	@BeforeAll
	static void host()
	{
		HostKit.start();
	}

	/** Lays out plugins/id_1.0.0 with bin/jaxer marked executable in permissions.properties and a plain readme. */
	private Path plugin(String id) throws Exception
	{
		Path dir = site.resolve("plugins/" + id + "_1.0.0");
		Files.createDirectories(dir.resolve("bin"));
		Files.writeString(dir.resolve("bin/jaxer"), "#!/bin/sh\n");
		Files.writeString(dir.resolve("readme.txt"), "text");
		Files.writeString(dir.resolve("permissions.properties"), "permissions.executable=bin/jaxer\n");
		return dir;
	}

	/** Drives the handler as the Update Manager does: initialize, then completeInstall with the feature's consumer. */
	private void install(String... bundleIds) throws Exception
	{
		Site updateSite = new Site();
		// The content provider and the site are tied to each other both ways before the feature
		// uses them.
		SiteFileContentProvider siteContent = new SiteFileContentProvider(site.toUri().toURL());
		siteContent.setSite(updateSite);
		updateSite.setSiteContentProvider(siteContent);
		Feature feature = new Feature();
		feature.setFeatureIdentifier("com.talralin.ide.framework.jaxer");
		feature.setFeatureVersion("1.0.0");
		feature.setSite(updateSite);
		for (String id : bundleIds)
		{
			PluginEntry entry = new PluginEntry();
			entry.setVersionedIdentifier(new VersionedIdentifier(id, "1.0.0"));
			feature.addPluginEntryModel(entry);
			// the site maps each plug-in's archive to its installed folder
			ArchiveReference archive = new ArchiveReference();
			archive.setPath("plugins/" + id + "_1.0.0.jar");
			// The URL is relative; resolve below turns it into a folder under the temporary site.
			archive.setURLString("plugins/" + id + "_1.0.0/");
			archive.resolve(site.toUri().toURL(), null);
			updateSite.addArchiveReferenceModel(archive);
		}
		feature.setFeatureContentProvider(new FeatureExecutableContentProvider(site.resolve("features/jaxer_1.0.0/").toUri().toURL()));
		FeatureExecutableContentConsumer consumer = new FeatureExecutableContentConsumer();
		consumer.setFeature(feature);
		ExecutePermissionsInstallHandler handler = new ExecutePermissionsInstallHandler();
		handler.initialize(IInstallHandler.HANDLER_ACTION_INSTALL, feature, null, new InstallMonitor(new NullProgressMonitor()));
		handler.completeInstall(consumer);
	}

	/** chmod runs in a child process the handler never waits for. */
	private static boolean becomesExecutable(File f) throws InterruptedException
	{
		// At most 50 polls 100 ms apart, so it waits about 5 seconds before giving up and
		// returning what canExecute then reports.
		for (int i = 0; i < 50 && !f.canExecute(); i++)
		{
			Thread.sleep(100);
		}
		return f.canExecute();
	}

	@Test
	void installSetsExecuteBitOnTheProvidersBundleOnly() throws Exception
	{
		String bundle = new JaxerServerProvider().getBundleID();
		Path dir = plugin(bundle);
		install(bundle);
		assertTrue(becomesExecutable(dir.resolve("bin/jaxer").toFile()));
		// The readme, not listed in permissions.properties, must stay non-executable.
		assertFalse(dir.resolve("readme.txt").toFile().canExecute());
	}

	@Test
	void linuxBundleIsAlsoHandledAndOtherBundlesAreLeftAlone() throws Exception
	{
		Path linux = plugin("com.talralin.ide.framework.jaxer.server.linux");
		Path other = plugin("com.talralin.ide.framework.jaxer.server.win32");
		install("com.talralin.ide.framework.jaxer.server.linux", "com.talralin.ide.framework.jaxer.server.win32");
		assertTrue(becomesExecutable(linux.resolve("bin/jaxer").toFile()));
		// Checked without polling, after the linux file has already turned executable.
		assertFalse(other.resolve("bin/jaxer").toFile().canExecute());
	}

	@Test
	void eachInstallLogsToANewFileOnlyItsUserCanReadOrWrite() throws Exception
	{
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		// Snapshot of the temp directory's names before the install; the new log is found by
		// difference.
		List<String> logs = new ArrayList<String>(List.of(tmp.list()));
		// No bundle IDs, so only the log is expected to appear.
		install();
		List<String> added = new ArrayList<String>(List.of(tmp.list()));
		added.removeAll(logs);
		// Other new files in the shared temp directory are dropped by prefix; exactly one match
		// must remain.
		added.removeIf(name -> !name.startsWith("studio_install_handler"));
		assertEquals(1, added.size());
		Path log = tmp.toPath().resolve(added.get(0));
		assertEquals("rw-------", PosixFilePermissions.toString(Files.getPosixFilePermissions(log)));
		assertTrue(Files.readString(log).startsWith("Install Completed. Feature is: com.talralin.ide.framework.jaxer\n"));
		// Deleted so the temp directory does not gather logs across runs.
		Files.delete(log);
	}
}
