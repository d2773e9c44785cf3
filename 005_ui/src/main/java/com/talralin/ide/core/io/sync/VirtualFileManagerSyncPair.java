package com.talralin.ide.core.io.sync;

import com.talralin.ide.core.io.IVirtualFileManager;

/**
 * A project's local file manager paired with the remote one it syncs with.
 */
public class VirtualFileManagerSyncPair
{
	private IVirtualFileManager sourceFileManager;

	private IVirtualFileManager destinationFileManager;

	/**
	 * @param sourceFileManager
	 *            the project's local manager
	 * @param destinationFileManager
	 *            the remote manager
	 */
	public VirtualFileManagerSyncPair(IVirtualFileManager sourceFileManager, IVirtualFileManager destinationFileManager)
	{
		this.sourceFileManager = sourceFileManager;
		this.destinationFileManager = destinationFileManager;
	}

	/**
	 * @return the name of the remote site
	 */
	public String getNickName()
	{
		// The pair is named after the remote manager; the local manager's nickname is not read
		// here.
		return destinationFileManager.getNickName();
	}

	public IVirtualFileManager getDestinationFileManager()
	{
		return destinationFileManager;
	}

	/**
	 * The local manager comes from the project, so the remote manager's settings stand for the pair.
	 * 
	 * @return the pair as a string for the project's settings
	 */
	public String toSerializableString()
	{
		return destinationFileManager.toSerializableString();
	}
}
