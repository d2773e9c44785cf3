package com.talralin.ide.core.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * A file manager for one site: a local folder or a remote server.
 */
public interface IVirtualFileManager
{
	/**
	 * @return the name the user gave the site
	 */
	String getNickName();

	/**
	 * @return the folder the manager starts in
	 */
	String getBasePath();

	/**
	 * Connects to the site.
	 * 
	 * @throws ConnectionException
	 */
	void connect() throws ConnectionException;

	/**
	 * Drops the connection to the site.
	 */
	void disconnect();

	/**
	 * @param path
	 * @return a file of this manager at the path
	 */
	IVirtualFile createVirtualFile(String path);

	/**
	 * @param path
	 * @return a folder of this manager at the path
	 */
	IVirtualFile createVirtualDirectory(String path);

	/**
	 * Creates the folder in this manager unless it exists.
	 * 
	 * @param directoryFile
	 * @return true if the folder is there afterwards
	 * @throws ConnectionException
	 * @throws VirtualFileManagerException
	 */
	boolean createLocalDirectory(IVirtualFile directoryFile) throws ConnectionException, VirtualFileManagerException;

	/**
	 * @param file
	 * @return the content of the file
	 * @throws ConnectionException
	 * @throws VirtualFileManagerException
	 */
	InputStream getStream(IVirtualFile file) throws ConnectionException, VirtualFileManagerException;

	/**
	 * Copies a file of another manager into a file of this one.
	 * 
	 * @param localFile
	 *            the source
	 * @param remoteFile
	 *            the target in this manager
	 * @param monitor
	 *            told of the bytes sent, or null
	 * @throws ConnectionException
	 * @throws VirtualFileManagerException
	 * @throws IOException
	 */
	void putFile(IVirtualFile localFile, IVirtualFile remoteFile, IFileProgressMonitor monitor) throws ConnectionException,
			VirtualFileManagerException, IOException;

	/**
	 * @param minimum
	 *            the connections kept open
	 * @param maximum
	 *            the most connections opened at once
	 */
	void setPoolSizes(int minimum, int maximum);

	/**
	 * Cancels the running transfer.
	 */
	void cancel();

	/**
	 * @return a copy of this manager's settings
	 */
	IVirtualFileManager cloneManager();

	/**
	 * @return the settings as a string for the preferences
	 */
	String toSerializableString();

}
