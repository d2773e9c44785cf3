package com.talralin.ide.core.ui.io.file;

import com.talralin.ide.core.io.IVirtualFile;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 * The local file manager of a workspace project: its folder on disk.
 */
public class ProjectFileManager extends LocalFileManager
{
	private IProject project;

	/**
	 * @param project
	 */
	public ProjectFileManager(IProject project)
	{
		super(LocalProtocolManager.getInstance());
		this.project = project;
		// The project must have a location on the local disk; that folder becomes the base path.
		setBasePath(project.getLocation().toOSString());
	}

	/**
	 * @return the project
	 */
	public IProject getProject()
	{
		return project;
	}

	/**
	 * @param resource
	 *            a resource of a project
	 * @return the resource as a file of its project's manager
	 */
	public static IVirtualFile convertResourceToFile(IResource resource)
	{
		// Builds a new manager for each call, so two resources never share a manager object.
		return new ProjectFileManager(resource.getProject()).createVirtualFile(resource.getLocation().toOSString());
	}
}
