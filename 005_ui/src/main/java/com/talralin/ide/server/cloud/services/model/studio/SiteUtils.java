package com.talralin.ide.server.cloud.services.model.studio;

import com.talralin.ide.server.cloud.services.model.Site;
import com.talralin.ide.server.cloud.syncing.CloudVirtualFileManager;
import com.talralin.ide.server.cloud.syncing.ICloudDeployer.Endpoint;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

/**
 * Finds the site of a workspace file and the file managers of a site.
 */
public final class SiteUtils
{
	/**
	 * Site does not override equals or hashCode, so each Site instance gets its own managers.
	 */
	private static final Map<Site, CloudVirtualFileManager> PUBLIC_MANAGERS = new HashMap<Site, CloudVirtualFileManager>();

	private static final Map<Site, CloudVirtualFileManager> STAGING_MANAGERS = new HashMap<Site, CloudVirtualFileManager>();

	private SiteUtils()
	{
	}

	/**
	 * @param file
	 * @return the site of the signed-in user whose local project holds the file, or null
	 */
	public static StudioSite getSite(IFile file)
	{
		return getSite(file.getProject());
	}

	/**
	 * @param project
	 * @return the site of the signed-in user linked to the project, or null
	 */
	public static StudioSite getSite(IProject project)
	{
		// The cast needs the sites array itself to be a StudioSite[].
		for (StudioSite site : (StudioSite[]) CloudModel.getModel().getUser().getSites().getItems())
		{
			// Written this way round, so a site with no linked project gives false, not an
			// exception.
			if (project.equals(site.getProject().getLocalProject()))
			{
				return site;
			}
		}
		return null;
	}

	/**
	 * @param site
	 * @return the manager of the site's public files
	 */
	public static synchronized CloudVirtualFileManager findCloudVFM(Site site)
	{
		// Synchronized because HashMap.computeIfAbsent is not thread-safe alone; two callers for
		// one site get the same manager.
		return PUBLIC_MANAGERS.computeIfAbsent(site, s -> new CloudVirtualFileManager(s, Endpoint.PUBLIC));
	}

	/**
	 * @param site
	 * @return the manager of the site's staging files
	 */
	public static synchronized CloudVirtualFileManager findStagingCloudVFM(Site site)
	{
		return STAGING_MANAGERS.computeIfAbsent(site, s -> new CloudVirtualFileManager(s, Endpoint.STAGING));
	}

	/**
	 * @param site
	 * @return a new manager of the site's public files
	 */
	public static CloudVirtualFileManager generateCloudVFM(Site site)
	{
		// Not cached, unlike findCloudVFM: each call gives a separate manager.
		return new CloudVirtualFileManager(site, Endpoint.PUBLIC);
	}
}
