package com.talralin.ide.server.cloud.services.model.studio;

import org.eclipse.core.resources.IProject;

/**
 * The project of a site, linked to a local workspace project when it is deployed to the site.
 */
public class StudioProject
{
	private IProject	localProject;

	/**
	 * @return the linked workspace project, or null
	 */
	public IProject getLocalProject()
	{
		return localProject;
	}

	/**
	 * @param localProject
	 *            the workspace project deployed to the site
	 */
	public void setLocalProject(IProject localProject)
	{
		// SiteUtils.getSite finds sites through this link; null unlinks the site.
		this.localProject = localProject;
	}
}
