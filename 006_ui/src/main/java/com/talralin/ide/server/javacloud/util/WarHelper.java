package com.talralin.ide.server.javacloud.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Builds a .war from a web project: the web content folder at the archive's root and the compiled
 * classes under WEB-INF/classes.
 */
public class WarHelper
{
	private String webContentPath;
	private String classesPath;
	private String contextName;

	/**
	 * @param webContentPath
	 *            the web content folder, relative to the project root
	 * @param classesPath
	 *            the compiled classes folder, relative to the project root
	 * @param contextName
	 *            the context the archive is built for (public or staging)
	 */
	public WarHelper(String webContentPath, String classesPath, String contextName)
	{
		this.webContentPath = webContentPath;
		this.classesPath = classesPath;
		this.contextName = contextName;
	}

	/**
	 * Writes the archive.
	 * 
	 * @param warFile
	 *            the .war to write
	 * @param projectRoot
	 *            the project's folder
	 * @throws IOException
	 *             when the web content folder is missing or a file cannot be read or written
	 */
	public void create(File warFile, File projectRoot) throws IOException
	{
		File webContent = new File(projectRoot, webContentPath);
		// Only the web content folder is required. A missing classes folder just leaves
		// WEB-INF/classes out.
		if (!webContent.isDirectory())
		{
			throw new FileNotFoundException(webContent.getAbsolutePath());
		}
		Manifest manifest = new Manifest();
		// JarOutputStream writes this manifest as the first entry, META-INF/MANIFEST.MF.
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0"); //$NON-NLS-1$
		// Every entry name written so far. Web content is added first, so its files win over
		// classes with the same path.
		Set<String> names = new HashSet<String>();
		JarOutputStream out = new JarOutputStream(new FileOutputStream(warFile), manifest);
		try
		{
			add(out, names, webContent, ""); //$NON-NLS-1$
			File classes = new File(projectRoot, classesPath);
			if (classes.isDirectory())
			{
				// Parent directory entries come before their contents. Both are skipped when the
				// web content already made them, for example its own WEB-INF/.
				addDirectory(out, names, "WEB-INF/"); //$NON-NLS-1$
				addDirectory(out, names, "WEB-INF/classes/"); //$NON-NLS-1$
				add(out, names, classes, "WEB-INF/classes/"); //$NON-NLS-1$
			}
		}
		finally
		{
			// Closed even when a copy fails, in which case the file on disk holds only what was
			// written so far.
			out.close();
		}
	}

	private void add(JarOutputStream out, Set<String> names, File dir, String prefix) throws IOException
	{
		File[] children = dir.listFiles();
		// listFiles returns null for an unreadable folder or an I/O error, and such a folder adds
		// nothing.
		if (children == null)
		{
			return;
		}
		for (File child : children)
		{
			// Entry names always use '/', whatever the platform's separator.
			String name = prefix + child.getName();
			if (child.isDirectory())
			{
				addDirectory(out, names, name + "/"); //$NON-NLS-1$
				add(out, names, child, name + "/"); //$NON-NLS-1$
			}
			else if (names.add(name))
			{
				out.putNextEntry(new JarEntry(name));
				// The copy fills the current entry and leaves the stream open for the next one.
				Files.copy(child.toPath(), out);
			}
		}
	}

	private void addDirectory(JarOutputStream out, Set<String> names, String name) throws IOException
	{
		if (names.add(name))
		{
			out.putNextEntry(new JarEntry(name));
		}
	}
}
