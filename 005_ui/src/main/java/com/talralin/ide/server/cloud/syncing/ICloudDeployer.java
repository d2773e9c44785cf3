package com.talralin.ide.server.cloud.syncing;

/**
 * Deploys to a cloud site.
 */
public interface ICloudDeployer
{
	/**
	 * Where on the site files go: its public area or its staging area.
	 */
	enum Endpoint
	{
		/**
		 * These names are written into stored connections by name() and read back by valueOf.
		 * Renaming one breaks connections already kept on projects.
		 */
		PUBLIC, STAGING
	}
}
