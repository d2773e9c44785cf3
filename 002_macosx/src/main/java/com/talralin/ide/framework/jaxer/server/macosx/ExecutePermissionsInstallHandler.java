package com.talralin.ide.framework.jaxer.server.macosx;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.update.core.BaseInstallHandler;
import org.eclipse.update.core.ContentReference;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.IFeatureContentConsumer;
import org.eclipse.update.core.IPluginEntry;
import org.eclipse.update.core.ISite;
import org.eclipse.update.internal.core.UpdateCore;

/**
 * This sets the proper file permissions on executable files in the Jaxer install bundle.
 * 
 * @see org.eclipse.update.core.BaseInstallHandler
 */
public class ExecutePermissionsInstallHandler extends BaseInstallHandler
{
	/**
	 * A preferences variable to keep track of whether or not the Windows firewall dialog
	 * was already shown.
	 */
	public static final String JAXER_CONFIGURE_FIREWALL_SHOWN = "com.talralin.ide.framework.jaxer.preferences.JAXER_CONFIGURE_FIREWALL_SHOWN"; //$NON-NLS-1$

	private IFeature targetFeature;

	public void completeInstall(IFeatureContentConsumer consumer) throws CoreException {
		super.completeInstall(consumer);

		// Anything thrown past this point is only logged, so the permission and firewall steps can
		// never make the install fail.
		try
		{
			targetFeature = consumer.getFeature();
			warn("Install Completed. Feature is: " + targetFeature.getVersionedIdentifier().getIdentifier()); //$NON-NLS-1$
			warn("Install site URL: " + targetFeature.getSite().getURL().toExternalForm()); //$NON-NLS-1$

			// Find the plugin entry bundle for our platform first. If it can't be found, then there is no resource
			// that needs to be executable
			// We set executable bits on the JaxerServer proxy plugin fragments. TODO: listen for the corresponding
			// delete events and remove those files.
			setBundlePermissions("com.talralin.ide.framework.jaxer.server.macosx", targetFeature); //$NON-NLS-1$
			// Both bundles are tried on every OS; a bundle missing from the feature is only logged
			// and skipped.
			setBundlePermissions("com.talralin.ide.framework.jaxer.server.linux", targetFeature);

			// show the Windows firewall dialog. We run the ConfigureFirewall application in the plugin's resources
			// folder
			if (Platform.getOS().equals(Platform.OS_WIN32))
			{
				final Preferences preferences = UpdateCore.getPlugin().getPluginPreferences();
				boolean alreadyRun = preferences.getBoolean(JAXER_CONFIGURE_FIREWALL_SHOWN);
				if (!alreadyRun)
				{
					// The flag is saved before the launch, so the firewall tool is offered at most
					// once, even if starting it fails.
					preferences.setValue(JAXER_CONFIGURE_FIREWALL_SHOWN, true);
					UpdateCore.getPlugin().savePluginPreferences();
					
					IPluginEntry pluginEntry = findEntry("com.talralin.ide.framework.jaxer.server.win32", feature);
					String pluginPath;
					try
					{
						pluginPath = getPluginPath(pluginEntry, "resources/ConfigureFirewall.exe", targetFeature);
						// Launched without waiting; its exit status and output are never read.
						Runtime.getRuntime().exec(new String[] { pluginPath });
					}
					catch (MalformedURLException e)
					{
						log(e);
					}
					catch (IOException e)
					{
						log(e);
					}
				}
			}
		}
		catch (Exception ex)
		{
			// swallow everything
			warn("Exception: " + ex.getMessage()); //$NON-NLS-1$
		}
	}
	
	/**
	 * Sets the executable bit on the content of the given bundle within our feature that requires it.
	 * 
	 * @param bundleId
	 * @param targetFeature
	 */
	private void setBundlePermissions(String bundleId, IFeature targetFeature)
	{
		IPluginEntry pluginEntry = findEntry(bundleId, feature);
		if (pluginEntry != null)
		{
			// we should be able to select specific content from this bundle now, and we should be able
			// to set executable bits on binary files.
			String pluginPath;
			try
			{
				ContentReference[] contentsToInstall = feature.getFeatureContentProvider()
						.getPluginEntryContentReferences(pluginEntry, monitor);

				// Only content whose permission value is nonzero gets chmod; all other files are
				// left as installed.
				for (int i = 0; i < contentsToInstall.length; i++)
				{
					ContentReference contentReference = contentsToInstall[i];

					// it's zero if no executable bit
					// TODO integrate this with the facilities we have in place in the parent class
					// to force files to be overwritten (this should do the same)
					if (contentReference.getPermission() != 0)
					{
						warn("found content reference that needs executable bit set: " //$NON-NLS-1$
								+ contentReference.getIdentifier());
						warn("content reference isLocalReference: " + contentReference.isLocalReference()); //$NON-NLS-1$
						warn("content reference url: " + contentReference.toString()); //$NON-NLS-1$
						// The file path is rebuilt from the site location rather than taken from
						// the content reference URL.
						pluginPath = getPluginPath(pluginEntry, contentReference.getIdentifier(), targetFeature);
						setExecutableBit(contentReference, pluginPath);
					}
				}
			}
			catch (CoreException e)
			{
				log(e);
			}
		}
		else
		{
			warn("Unable to find the plugin entry for " + bundleId + ". Can't force executable permission."); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Finds the proper declaration for the bundle ID that's passed in.
	 * 
	 * @param entryId
	 * @param targetFeature
	 * @return the matching plugin entry, or null if none matches
	 */
	private IPluginEntry findEntry(String entryId, IFeature targetFeature)
	{
		// Matches on the bare identifier and ignores the version; the first matching entry wins,
		// and null means no match.
		IPluginEntry[] entries = targetFeature.getPluginEntries();
		for (int i = 0; i < entries.length; i++)
		{ // $codepro.audit.disable forLoopVariableNeverModified
			// it doesn't seem to be returning the raw string representation of the versioned
			// identifier like the doc suggests, just format it this way for now
			String id = entries[i].getVersionedIdentifier().getIdentifier();
			warn("Testing Entry ID: " + id); //$NON-NLS-1$
			if (id.equals(entryId))
			{
				return entries[i];
			}
		}
		return null;
	}

	/**
	 * Builds the local file path of the given content inside the plugin's directory on the feature's site.
	 * 
	 * @param pluginEntry
	 * @param contentKey
	 * @param targetFeature
	 * @return String, or null if there is no site or the URL is malformed
	 */
	private String getPluginPath(IPluginEntry pluginEntry, String contentKey, IFeature targetFeature)
	{
		try
		{
			// this is the eclipse user's local download site. For us, it should give us the
			// locally installed location of every plugin.
			ISite site = targetFeature.getSite();
			if (site != null)
			{
				String pluginPath = "plugins/"; //$NON-NLS-1$
				log("default plugin path is " + pluginPath); //$NON-NLS-1$
				log("pluginEntry.getVersionedIdentifier() is " + pluginEntry.getVersionedIdentifier().toString()); //$NON-NLS-1$
				// Resolved against the site URL. For example, site file:/opt/app/ and a versioned
				// identifier whose string form is com.x_1.0.0 give /opt/app/plugins/com.x_1.0.0.
				URL newURL = new URL(site.getURL(), pluginPath + pluginEntry.getVersionedIdentifier().toString());

				pluginPath = newURL.getFile();

				log("contentKey is " + contentKey); //$NON-NLS-1$

				// Adds exactly one separator before the content key, so key bin/run gives
				// /opt/app/plugins/com.x_1.0.0/bin/run when the separator is /.
				pluginPath += (pluginPath.endsWith(File.separator) ? contentKey : (File.separator + contentKey));

				log("pluginPath is " + pluginPath); //$NON-NLS-1$
				return pluginPath;
			}
			else
			{
				log("No site"); //$NON-NLS-1$
				return null;
			}
		}
		catch (MalformedURLException e)
		{
			log(e);
			return null;
		}
	}
	
	private void log(String message)
	{
		// TODO We should pipe this out into Eclipse's log for this plugin as well.
		warn(message);
	}

	private void setExecutableBit(ContentReference reference, String filePath)
	{
		warn("Setting executable bit for: " + filePath); //$NON-NLS-1$
		// A null path means no location could be built; the path is logged first, so the log still
		// shows the null.
		if (filePath == null)
		{
			return;
		}
		try
		{
			// force +x (execute bit) on for all users
			Process process = Runtime.getRuntime().exec(new String[]{"/bin/chmod", "a+x", filePath}); //$NON-NLS-1$ //$NON-NLS-2$
			// Both chmod streams are drained on their own threads so the child cannot stall on a
			// full pipe; the process itself is never waited for.
			Thread chmodOutput = new StreamConsumer(process.getInputStream());
			chmodOutput.setName("chmod output reader"); //$NON-NLS-1$
			chmodOutput.start();
			Thread chmodError = new StreamConsumer(process.getErrorStream());
			chmodError.setName("chmod error reader"); //$NON-NLS-1$
			chmodError.start();
		}
		catch (IOException ioe)
		{
			log(ioe);
		}
	}
	
	private File logFile;
	
	private void warn(String message)
	{
		File file = getLogFile();
		// Messages are silently dropped when the log file could not be created.
		if (file != null && file.exists()) {
			FileWriter writer = null;
			try {
				// Opened in append mode and closed after every message, so earlier entries are kept.
				writer = new FileWriter(file, true);
				writer.write(message + "\n");
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (writer != null) writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	private File getLogFile() {
		if (logFile == null) {
			// Created lazily, only once per handler, as a new file of its own in the temp directory
			// that only this user can read or write.
			try {
				logFile = Files.createTempFile("studio_install_handler", ".log").toFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return logFile;
	}
	
	private void log(Exception e)
	{
		// An exception without a message is logged as the text null.
		warn(e.getMessage());
	}

	/**
	 * This could be generalized for any thread, but for our purposes it's used for reading output from chmod.
	 */
	public static class StreamConsumer extends Thread
	{
		InputStream is;

		byte[] buf;

		/**
		 * @param inputStream
		 */
		public StreamConsumer(InputStream inputStream)
		{
			// Daemon, so a reader blocked on an open stream does not keep the JVM alive.
			setDaemon(true);
			is = inputStream;
			buf = new byte[512];
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run()
		{
			try
			{
				// $codepro.audit.disable closeWhereCreated
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuffer sb = new StringBuffer();
				String line;
				// Output is buffered until end of stream and printed once, in a single message.
				while ((line = br.readLine()) != null)
				{
					sb.append(line).append("\n"); //$NON-NLS-1$
				}
				
				String output = sb.toString();
				System.out.println("install handler output: " + output); //$NON-NLS-1$
			}
			catch (IOException e)
			{
				// ignore
			}
		}
	}
}
