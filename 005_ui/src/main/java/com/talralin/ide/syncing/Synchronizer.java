package com.talralin.ide.syncing;

import com.talralin.ide.core.io.ConnectionException;
import com.talralin.ide.core.io.IVirtualFile;
import com.talralin.ide.core.io.IVirtualFileManager;
import com.talralin.ide.core.io.VirtualFileManagerException;
import com.talralin.ide.core.io.sync.VirtualFileManagerSyncPair;
import com.talralin.ide.core.io.sync.VirtualFileSyncPair;
import com.talralin.ide.core.ui.io.file.ProjectFileManager;
import com.talralin.ide.server.cloud.syncing.CloudVirtualFileManager;

import java.io.IOException;

import org.osgi.service.prefs.BackingStoreException;

/**
 * Syncs files between a client (local) file manager and a server file manager.
 */
public class Synchronizer
{
	private IVirtualFileManager clientFileManager;

	private IVirtualFileManager serverFileManager;

	/**
	 * @param fileManager
	 *            the manager of the local files
	 */
	public void setClientFileManager(IVirtualFileManager fileManager)
	{
		clientFileManager = fileManager;
	}

	/**
	 * @param fileManager
	 *            the manager of the remote files
	 */
	public void setServerFileManager(IVirtualFileManager fileManager)
	{
		serverFileManager = fileManager;
	}

	/**
	 * Puts each pair's local file into its remote file, creating the remote folders first, then
	 * disconnects. A project uploaded to a cloud site keeps that connection as its last one.
	 * 
	 * @param pairs
	 * @throws ConnectionException
	 * @throws VirtualFileManagerException
	 * @throws IOException
	 * @throws BackingStoreException
	 *             if the project's settings cannot keep the connection
	 */
	public void upload(VirtualFileSyncPair[] pairs) throws ConnectionException, VirtualFileManagerException,
			IOException, BackingStoreException
	{
		try
		{
			for (VirtualFileSyncPair pair : pairs)
			{
				// Each file's folders are made before it is put. createFolders makes the topmost
				// missing folder first.
				createFolders(pair.getDestinationFile().getParentFile());
				serverFileManager.putFile(pair.getSourceFile(), pair.getDestinationFile(), null);
			}
		}
		finally
		{
			// Disconnects even when a put fails partway through the pairs.
			serverFileManager.disconnect();
		}
		// The connection is recorded only when every pair uploaded without an exception, and only
		// for a project-to-cloud upload. A failed upload leaves the earlier connection in place.
		if (clientFileManager instanceof ProjectFileManager && serverFileManager instanceof CloudVirtualFileManager)
		{
			ProjectSynchronizationUtils.setLastCloudSyncConnection(((ProjectFileManager) clientFileManager).getProject(),
					new VirtualFileManagerSyncPair(clientFileManager, serverFileManager));
		}
	}

	private void createFolders(IVirtualFile folder) throws ConnectionException, VirtualFileManagerException
	{
		// Recursion stops at a null parent or an existing folder. With only /a present, /a/b/c
		// creates /a/b, then /a/b/c.
		if (folder != null && !folder.exists())
		{
			createFolders(folder.getParentFile());
			serverFileManager.createLocalDirectory(folder);
		}
	}
}
