package com.talralin.ide.core.ui.io.file;

/**
 * The default permissions of new remote files and folders.
 */
public final class FilePrefUtils
{
	private FilePrefUtils()
	{
	}

	/**
	 * @return the permissions of a new file: rw-r--r--
	 */
	public static long getFilePermission()
	{
		// Octal literal: 0644 is 420 in decimal.
		return 0644;
	}

	/**
	 * @return the permissions of a new folder: rwxr-xr-x
	 */
	public static long getDirectoryPermission()
	{
		// Octal literal: 0755 is 493 in decimal.
		return 0755;
	}
}
