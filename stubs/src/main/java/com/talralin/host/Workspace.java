/*
 * Turns a folder on disk into Eclipse resource handles: each Handler keeps its project's handler,
 * its file and its project-relative path, and getFile, getFolder, getParent and members build new
 * handles from the project folder.
 */
package com.talralin.host;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

/**
 * Host kit: stands in for the Eclipse workspace (org.eclipse.core.resources, which needs the
 * started ResourcesPlugin). A project is a folder on disk; IProject, IFolder and IFile are
 * java.lang.reflect.Proxy instances over the real interfaces, answering only the calls the project
 * makes: getName, getFullPath, getProjectRelativePath, getLocation, getRawLocation,
 * getLocationURI, getProject, getParent (null for a project), getType, exists, isAccessible,
 * isOpen, getFile, getFolder, members, create, open, getContents, setContents, hasNature,
 * getAdapter, equals, hashCode, toString. Any other call throws UnsupportedOperationException.
 */
public final class Workspace
{
	private Workspace()
	{
	}

	/**
	 * @param folder
	 *            the project's folder; its name is the project's name
	 * @param natures
	 *            the nature ids hasNature answers true for
	 * @return the project
	 */
	public static IProject project(File folder, String... natures)
	{
		Handler project = new Handler(null, folder.getAbsoluteFile(), natures, Path.EMPTY, IResource.PROJECT);
		return (IProject) project.proxy;
	}

	private static final class Handler implements InvocationHandler
	{
		final Handler project;
		final File file;
		final String[] natures;
		final IPath path;
		final int type;
		final Object proxy;

		Handler(Handler project, File file, String[] natures, IPath path, int type)
		{
			this.project = (project == null) ? this : project;
			this.file = file;
			this.natures = natures;
			this.path = path;
			this.type = type;
			Class<?> face = (type == IResource.PROJECT) ? IProject.class : (type == IResource.FOLDER) ? IFolder.class : IFile.class;
			this.proxy = Proxy.newProxyInstance(Workspace.class.getClassLoader(), new Class<?>[] { face }, this);
		}

		Object child(Object relative, int childType)
		{
			IPath p = (relative instanceof IPath) ? (IPath) relative : new Path((String) relative);
			IPath full = path.append(p);
			return new Handler(project, new File(project.file, full.toOSString()), null, full, childType).proxy;
		}

		public Object invoke(Object self, Method method, Object[] args) throws Throwable
		{
			String name = method.getName();
			switch (name)
			{
				case "equals":
					return args[0] != null && Proxy.isProxyClass(args[0].getClass())
							&& Proxy.getInvocationHandler(args[0]) instanceof Handler
							&& ((Handler) Proxy.getInvocationHandler(args[0])).type == type
							&& ((Handler) Proxy.getInvocationHandler(args[0])).file.equals(file);
				case "hashCode":
					return file.hashCode();
				case "toString":
					return ((type == IResource.PROJECT) ? "P" : (type == IResource.FOLDER) ? "F" : "L") + getFullPath();
				case "getName":
					return file.getName();
				case "getFullPath":
					return getFullPath();
				case "getProjectRelativePath":
					return path;
				case "getLocation":
				case "getRawLocation":
					return Path.fromOSString(file.getAbsolutePath());
				case "getLocationURI":
					return file.toURI();
				case "getProject":
					return project.proxy;
				case "getParent":
					if (type == IResource.PROJECT)
						return null;
					return (path.segmentCount() == 1) ? project.proxy : project.child(path.removeLastSegments(1), IResource.FOLDER);
				case "getType":
					return type;
				case "exists":
				case "isAccessible":
				// isOpen is true whenever the folder exists and open does nothing, unlike Eclipse,
				// where a project can exist while closed.
				case "isOpen":
					return (type == IResource.FILE) ? file.isFile() : file.isDirectory();
				case "getFile":
					return child(args[0], IResource.FILE);
				case "getFolder":
					return child(args[0], IResource.FOLDER);
				case "members":
					return members();
				case "create":
					create(args);
					return null;
				case "open":
					return null;
				case "getContents":
					if (!file.isFile())
						throw fail("Resource does not exist: " + getFullPath());
					return new FileInputStream(file);
				case "setContents":
					if (!file.isFile())
						throw fail("Resource does not exist: " + getFullPath());
					write(args[0]);
					return null;
				case "hasNature":
					// A missing project gives false here, whereas Eclipse's hasNature throws
					// CoreException for a project that does not exist or is not open.
					return natures != null && Arrays.asList(natures).contains(args[0]);
				case "getAdapter":
					return Platform.getAdapterManager().getAdapter(self, (Class<?>) args[0]);
			}
			throw new UnsupportedOperationException("Workspace stand-in: " + method);
		}

		IPath getFullPath()
		{
			return Path.ROOT.append(project.file.getName()).append(path);
		}

		IResource[] members() throws CoreException
		{
			File[] files = file.listFiles();
			if (files == null)
				throw fail("Resource does not exist: " + getFullPath());
			Arrays.sort(files);
			IResource[] resources = new IResource[files.length];
			for (int i = 0; i < files.length; i++)
			{
				resources[i] = (IResource) child(files[i].getName(), files[i].isDirectory() ? IResource.FOLDER : IResource.FILE);
			}
			return resources;
		}

		void create(Object[] args) throws CoreException, IOException
		{
			if (file.exists())
				throw fail("Resource already exists: " + getFullPath());
			if (type == IResource.FILE)
			{
				if (!file.getParentFile().isDirectory())
					throw fail("Parent does not exist: " + getFullPath());
				write(args[0]);
			}
			else
			{
				// mkdirs also makes missing parent folders, unlike Eclipse's IFolder.create, which
				// fails when the parent does not exist.
				file.mkdirs();
			}
		}

		void write(Object source) throws IOException
		{
			InputStream in = (source instanceof byte[]) ? new ByteArrayInputStream((byte[]) source) : (InputStream) source;
			try
			{
				Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
			finally
			{
				in.close();
			}
		}

		CoreException fail(String message)
		{
			return new CoreException(new Status(IStatus.ERROR, "org.eclipse.core.resources", message));
		}
	}
}
