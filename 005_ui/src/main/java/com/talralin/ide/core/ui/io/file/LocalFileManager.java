/*
 * Implements the virtual file manager for the local disk. Files and directories are LocalFile
 * objects over plain java.io.File paths, streams are file streams, and connect, disconnect and
 * cancel do nothing. The base path is the only state beyond what VirtualManagerBase keeps.
 * cloneManager copies it along with the nickname, and toSerializableString joins the two with
 * "%%%%".
 */
package com.talralin.ide.core.ui.io.file;

import com.talralin.ide.core.io.IFileProgressMonitor;
import com.talralin.ide.core.io.IVirtualFile;
import com.talralin.ide.core.io.IVirtualFileManager;
import com.talralin.ide.core.io.ProtocolManager;
import com.talralin.ide.core.io.VirtualFileManagerException;
import com.talralin.ide.core.io.VirtualManagerBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The file manager of the local disk, over java.io.File; paths are the files' absolute paths.
 */
public class LocalFileManager extends VirtualManagerBase
{
	/**
	 * Empty until setBasePath is called; paths given to createVirtualFile don't resolve against
	 * it.
	 */
	private String basePath = ""; //$NON-NLS-1$

	/**
	 * @param protocolManager
	 */
	LocalFileManager(ProtocolManager protocolManager)
	{
		super(protocolManager);
	}

	public String getBasePath()
	{
		return basePath;
	}

	/**
	 * @param basePath
	 *            the folder the manager starts in
	 */
	public void setBasePath(String basePath)
	{
		this.basePath = basePath;
	}

	/**
	 * The local disk needs no connection.
	 * 
	 * @see com.talralin.ide.core.io.IVirtualFileManager#connect()
	 */
	public void connect()
	{
	}

	/**
	 * @see com.talralin.ide.core.io.IVirtualFileManager#disconnect()
	 */
	public void disconnect()
	{
	}

	public IVirtualFile createVirtualFile(String path)
	{
		// Files and directories are built the same way; whether one is a directory is known only
		// from the disk.
		return new LocalFile(this, new File(path));
	}

	public IVirtualFile createVirtualDirectory(String path)
	{
		return new LocalFile(this, new File(path));
	}

	/**
	 * @see com.talralin.ide.core.io.IVirtualFileManager#createLocalDirectory(com.talralin.ide.core.io.IVirtualFile)
	 */
	public boolean createLocalDirectory(IVirtualFile directoryFile)
	{
		File folder = new File(directoryFile.getAbsolutePath());
		// mkdirs returns false when the folder already exists, so isDirectory makes an existing
		// folder count as success, while a file in the way still fails.
		return folder.mkdirs() || folder.isDirectory();
	}

	/**
	 * @see com.talralin.ide.core.io.IVirtualFileManager#getStream(com.talralin.ide.core.io.IVirtualFile)
	 */
	public InputStream getStream(IVirtualFile file) throws VirtualFileManagerException
	{
		try
		{
			// A missing or unreadable file raises FileNotFoundException, which reaches the caller
			// wrapped in a VirtualFileManagerException.
			return new FileInputStream(file.getAbsolutePath());
		}
		catch (IOException e)
		{
			throw new VirtualFileManagerException(e);
		}
	}

	/**
	 * @see com.talralin.ide.core.io.VirtualManagerBase#putStream(java.io.InputStream,
	 *      com.talralin.ide.core.io.IVirtualFile, com.talralin.ide.core.io.IFileProgressMonitor)
	 */
	public void putStream(InputStream input, IVirtualFile targetFile, IFileProgressMonitor monitor) throws IOException
	{
		// Replaces any existing target, and its parent folder must already exist. The input is
		// read to its end but is not closed here.
		long bytes = Files.copy(input, new File(targetFile.getAbsolutePath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (monitor != null)
		{
			// The monitor hears of the whole copy only once, after it has ended.
			monitor.bytesTransferred(bytes);
			monitor.done();
		}
	}

	/**
	 * A copy on the local disk is not cancelled.
	 * 
	 * @see com.talralin.ide.core.io.IVirtualFileManager#cancel()
	 */
	public void cancel()
	{
	}

	/**
	 * @see com.talralin.ide.core.io.IVirtualFileManager#cloneManager()
	 */
	public IVirtualFileManager cloneManager()
	{
		LocalFileManager manager = new LocalFileManager(getProtocolManager());
		manager.setNickName(getNickName());
		// The clone is a plain LocalFileManager, even when this manager is a ProjectFileManager.
		manager.basePath = basePath;
		return manager;
	}

	/**
	 * @see com.talralin.ide.core.io.IVirtualFileManager#toSerializableString()
	 */
	public String toSerializableString()
	{
		// For example, nickname "Site" and base path "/p" give "Site%%%%/p".
		return getNickName() + "%%%%" + basePath; //$NON-NLS-1$
	}

}
