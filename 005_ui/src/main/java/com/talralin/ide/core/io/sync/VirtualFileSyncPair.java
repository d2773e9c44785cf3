package com.talralin.ide.core.io.sync;

import com.talralin.ide.core.io.IVirtualFile;

/**
 * A local file and the remote file it syncs with.
 */
public class VirtualFileSyncPair
{
	private IVirtualFile sourceFile;

	private IVirtualFile destinationFile;

	private String relativePath;

	/**
	 * Flags as passed by the caller; this class neither reads nor changes them.
	 */
	private int syncState;

	/**
	 * @param sourceFile
	 *            the local file
	 * @param destinationFile
	 *            the remote file
	 * @param relativePath
	 *            the path of both below their managers' folders
	 * @param syncState
	 *            the sync type flags
	 */
	public VirtualFileSyncPair(IVirtualFile sourceFile, IVirtualFile destinationFile, String relativePath, int syncState)
	{
		// Nothing is checked; a null file or path is kept as given.
		this.sourceFile = sourceFile;
		this.destinationFile = destinationFile;
		this.relativePath = relativePath;
		this.syncState = syncState;
	}

	public IVirtualFile getSourceFile()
	{
		return sourceFile;
	}

	public IVirtualFile getDestinationFile()
	{
		return destinationFile;
	}
}
