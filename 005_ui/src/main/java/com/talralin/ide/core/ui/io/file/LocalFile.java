/*
 * Wraps one absolute java.io.File as a virtual file of the local disk, answering most queries
 * straight from the file and asking its LocalFileManager whether it is cloaked. Permissions are
 * mapped between unix bit masks and java.nio PosixFilePermission sets through each permission's
 * ordinal.
 */
package com.talralin.ide.core.ui.io.file;

import com.talralin.ide.core.io.IVirtualFile;
import com.talralin.ide.core.io.IVirtualFileManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.Set;

/**
 * A file of the local disk.
 */
public class LocalFile implements IVirtualFile
{
	private LocalFileManager manager;

	private File file;

	/**
	 * @param manager
	 * @param file
	 */
	LocalFile(LocalFileManager manager, File file)
	{
		this.manager = manager;
		// Made absolute once, resolving a relative path against the working directory of that
		// moment.
		this.file = file.getAbsoluteFile();
	}

	public boolean canRead()
	{
		return file.canRead();
	}

	public String getAbsolutePath()
	{
		return file.getAbsolutePath();
	}

	public String getName()
	{
		return file.getName();
	}

	public IVirtualFile getParentFile()
	{
		File parent = file.getParentFile();
		// The parent shares this file's manager, and it is null at the root.
		return (parent == null) ? null : new LocalFile(manager, parent);
	}

	public boolean isCloaked()
	{
		return manager.isCloaked(this);
	}

	public boolean isDirectory()
	{
		return file.isDirectory();
	}

	public boolean isFile()
	{
		return file.isFile();
	}

	public boolean isLink()
	{
		return Files.isSymbolicLink(file.toPath());
	}

	public boolean exists()
	{
		return file.exists();
	}

	/**
	 * @return the unix permission bits, or 0 where the file system has none
	 */
	public long getPermissions()
	{
		long bits = 0;
		try
		{
			for (PosixFilePermission permission : Files.getPosixFilePermissions(file.toPath()))
			{
				// Ordinals run from OWNER_READ at 0 to OTHERS_EXECUTE at 8, so shifting 0400 right
				// by the ordinal gives the octal bit. For example, owner write is 0400>>1, which
				// is 0200.
				bits |= 0400 >> permission.ordinal();
			}
		}
		catch (Exception e)
		{
			// no unix permissions here
		}
		return bits;
	}

	public boolean setPermissions(long permissions)
	{
		Set<PosixFilePermission> set = new HashSet<PosixFilePermission>();
		for (PosixFilePermission permission : PosixFilePermission.values())
		{
			// The inverse of getPermissions: 0755 gives all owner permissions plus read and
			// execute for group and others, and bits above 0777 are ignored.
			if ((permissions & (0400 >> permission.ordinal())) != 0)
			{
				set.add(permission);
			}
		}
		try
		{
			Files.setPosixFilePermissions(file.toPath(), set);
			return true;
		}
		catch (Exception e)
		{
			// Also false where the file system has no posix permissions.
			return false;
		}
	}

	public IVirtualFileManager getFileManager()
	{
		return manager;
	}
}
