package com.talralin.ide.core.io;

/**
 * A file or folder as a virtual file manager sees it.
 */
public interface IVirtualFile
{
	/**
	 * @return true if the file can be read
	 */
	boolean canRead();

	/**
	 * @return the full path of the file in its manager
	 */
	String getAbsolutePath();

	/**
	 * @return the last segment of the path
	 */
	String getName();

	/**
	 * @return the folder holding this file, or null at the root
	 */
	IVirtualFile getParentFile();

	/**
	 * @return true if the manager cloaks this file
	 */
	boolean isCloaked();

	/**
	 * @return true for a folder
	 */
	boolean isDirectory();

	/**
	 * @return true for a file
	 */
	boolean isFile();

	/**
	 * @return true for a symbolic link
	 */
	boolean isLink();

	/**
	 * @return true if the file exists in its manager
	 * @throws ConnectionException
	 *             if the manager cannot connect
	 */
	boolean exists() throws ConnectionException;

	/**
	 * @return the unix permission bits
	 */
	long getPermissions();

	/**
	 * @param permissions
	 *            the unix permission bits
	 * @return false if the permissions could not be set
	 */
	boolean setPermissions(long permissions);

	/**
	 * @return the manager this file belongs to
	 */
	IVirtualFileManager getFileManager();
}
