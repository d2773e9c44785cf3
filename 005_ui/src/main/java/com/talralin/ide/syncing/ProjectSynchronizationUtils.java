package com.talralin.ide.syncing;

import com.talralin.ide.core.io.sync.VirtualFileManagerSyncPair;
import com.talralin.ide.core.ui.io.file.ProjectFileManager;
import com.talralin.ide.server.cloud.services.model.studio.SiteUtils;
import com.talralin.ide.server.cloud.services.model.studio.StudioSite;
import com.talralin.ide.server.cloud.syncing.CloudVirtualFileManager;
import com.talralin.ide.server.cloud.syncing.ICloudDeployer.Endpoint;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The cloud sync connections of a project: the managers of its site's public and staging files, and
 * the connection the project was last uploaded with, kept in the project's settings.
 */
public final class ProjectSynchronizationUtils
{
	/**
	 * The property of the change event sent when a project is uploaded to its site
	 */
	public static final String LAST_CLOUD_SYNC_CONNECTION = "lastCloudSyncConnection"; //$NON-NLS-1$

	/**
	 * The project-scope preferences node; values kept here are stored in the project's settings.
	 */
	private static final String QUALIFIER = "com.talralin.ide.syncing"; //$NON-NLS-1$

	/**
	 * Events fired below set the project as their source, not this class.
	 */
	private static final PropertyChangeSupport LISTENERS = new PropertyChangeSupport(ProjectSynchronizationUtils.class);

	/**
	 * The site area a connection goes to
	 */
	public enum CLOUD_DOMAIN
	{
		/**
		 * Mirrors ICloudDeployer.Endpoint; getCloudDomain maps one to the other.
		 */
		PUBLIC, STAGING
	}

	private ProjectSynchronizationUtils()
	{
	}

	/**
	 * @param project
	 * @return the serialized connection the project was last uploaded to its site with, or null
	 */
	public static String getLastCloudSyncConnection(IProject project)
	{
		// Null when the project has never been uploaded to a site.
		return new ProjectScope(project).getNode(QUALIFIER).get(LAST_CLOUD_SYNC_CONNECTION, null);
	}

	/**
	 * Keeps the connection on the project and tells the listeners.
	 * 
	 * @param project
	 * @param connection
	 *            the connection the project was uploaded with
	 * @throws BackingStoreException
	 */
	public static void setLastCloudSyncConnection(IProject project, VirtualFileManagerSyncPair connection)
			throws BackingStoreException
	{
		// The old value is read before it is overwritten, so the event carries both.
		// PropertyChangeSupport sends no event when old and new values are equal and non-null.
		String oldValue = getLastCloudSyncConnection(project);
		String newValue = connection.toSerializableString();
		IEclipsePreferences node = new ProjectScope(project).getNode(QUALIFIER);
		node.put(LAST_CLOUD_SYNC_CONNECTION, newValue);
		// Flush writes the settings out. If it throws BackingStoreException, the listeners are
		// never told.
		node.flush();
		LISTENERS.firePropertyChange(new PropertyChangeEvent(project, LAST_CLOUD_SYNC_CONNECTION, oldValue, newValue));
	}

	/**
	 * @param project
	 * @param s
	 *            a connection serialized by VirtualFileManagerSyncPair.toSerializableString
	 * @return the project's manager paired with the cloud manager the text describes, or null where
	 *         the text is not one
	 */
	public static VirtualFileManagerSyncPair fromSerializableString(IProject project, String s)
	{
		try
		{
			// The empty constructor is used so that all settings come from the text.
			CloudVirtualFileManager manager = new CloudVirtualFileManager();
			manager.fromSerializableString(s);
			return new VirtualFileManagerSyncPair(new ProjectFileManager(project), manager);
		}
		catch (RuntimeException e)
		{
			return null;
		}
	}

	/**
	 * @param connection
	 * @return the site area the connection goes to, or null for a connection to no cloud site
	 */
	public static CLOUD_DOMAIN getCloudDomain(VirtualFileManagerSyncPair connection)
	{
		// Also gives null when the destination manager is null.
		if (!(connection.getDestinationFileManager() instanceof CloudVirtualFileManager))
		{
			return null;
		}
		Endpoint endpoint = ((CloudVirtualFileManager) connection.getDestinationFileManager()).getEndpoint();
		// Any endpoint other than STAGING counts as PUBLIC.
		return (endpoint == Endpoint.STAGING) ? CLOUD_DOMAIN.STAGING : CLOUD_DOMAIN.PUBLIC;
	}

	/**
	 * @param project
	 * @return the project paired with its site's public files, or null where no site is linked
	 */
	public static VirtualFileManagerSyncPair getPublicCloudSyncConnection(IProject project)
	{
		StudioSite site = SiteUtils.getSite(project);
		return (site == null) ? null : new VirtualFileManagerSyncPair(new ProjectFileManager(project), SiteUtils
				.findCloudVFM(site));
	}

	/**
	 * @param project
	 * @return the project paired with its site's staging files, or null where no site is linked
	 */
	public static VirtualFileManagerSyncPair getStagingCloudSyncConnection(IProject project)
	{
		StudioSite site = SiteUtils.getSite(project);
		return (site == null) ? null : new VirtualFileManagerSyncPair(new ProjectFileManager(project), SiteUtils
				.findStagingCloudVFM(site));
	}

	/**
	 * @param listener
	 *            told of LAST_CLOUD_SYNC_CONNECTION changes; the event's source is the project
	 */
	public static void addPropertyChangeListener(PropertyChangeListener listener)
	{
		LISTENERS.addPropertyChangeListener(listener);
	}

	/**
	 * @param listener
	 */
	public static void removePropertyChangeListener(PropertyChangeListener listener)
	{
		LISTENERS.removePropertyChangeListener(listener);
	}
}
